/*
 * Holds one script step's data; execute passes it to the Hud by actionType: 0 shows text, 1 an
 * image, 2 plays a sound, any other value does nothing.
 */
package unnamed;

public final class ScriptStep
{
    
    public String resourceName;
    public long startTime;
    public int nextStep, actionType, actionArg, state, waitFor;
 
    public final void execute()
    {
        switch(actionType)
	{
	case 0: 
	    Hud.instance.showText(resourceName, actionArg); 
	    break;
		
	case 1: 
	    Hud.instance.showImage(resourceName, actionArg); 
	    break;
		
	case 2: 
            Hud.instance.playSound(resourceName, (byte)0); 
	    break; 
	}
    }
}
