package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Trigger that runs a chain of script steps once the player enters its area.
 * */
public final class AreaTrigger extends Trigger
{
    public AreaTrigger()
    {
        minBounds = new float[3];
        maxBounds = new float[3]; 
        steps = new Vector();
        state = 0;
    }
    
    // Loading method
    public final void readData(DataInputStream reader) throws IOException
    {
 	// The leading byte and boolean are read only to advance the stream.
 	reader.readByte();
		
	reader.readBoolean();
	
        minBounds[0] = reader.readFloat();
	minBounds[1] = reader.readFloat();
	minBounds[2] = reader.readFloat();

	maxBounds[0] = reader.readFloat();
	maxBounds[1] = reader.readFloat();
	maxBounds[2] = reader.readFloat();

	// A value of 1 means looping, which also freezes the player while the chain runs.
	looping = reader.readByte() == 1; 
        int size = reader.readInt(); 
	steps.setSize(size); 
	
	for (int i = 0; i < size; i++) 
	{
	    ScriptStep step = new ScriptStep();
	    step.resourceName = reader.readUTF();
					
	    step.actionType = reader.readInt();
	    step.actionArg = reader.readInt();
					

	    // The int is read and discarded.
	    reader.readInt();				
	    step.waitFor = reader.readInt();		
	    // Index of the following step; -1 ends the chain.
	    step.nextStep = reader.readInt();
					
	    step.state = 0;				
	    steps.setElementAt(step, i);
        }
    }
    
    // Clears flag bit 0
    public final void clearFlag()
    { flags = flags & ( ~0x0001); }
    
    // Updates the area trigger script
    public final void tick(Game game, int time)
    {
	switch (state)
	{
	case 0: 
	    PlayerWeapons currPlayer = PlayerWeapons.instance;
	    boolean inTrigger = false;
			
	    // Only the first and third components are tested, so the height of the area is ignored.
	    if (currPlayer .quaternion[0] < minBounds[0] ) inTrigger = false;
	    else if (currPlayer.quaternion[0] > maxBounds[0] ) inTrigger = false;
	    else if (currPlayer.quaternion[2] < minBounds[2] ) inTrigger = false;
	    else if (currPlayer.quaternion[2] > maxBounds[2] ) inTrigger = false;
	    else inTrigger = true;

	    if (!inTrigger) break;
			
	    // With no steps activate fails, and the trigger stays in state 0 and keeps testing.
	    if(activate())
	    { state = 1; }
	    break;
		
	case 1:
	ScriptStep currStep = currentStep;
	boolean stepComplete = false;

	switch (currStep.state)
	{
	case 0: 
	    // Waits for the text box to close before timing the step
	    if (Hud.instance.textBox.active ) break;
	    currStep.state = 1;
	    currStep.startTime = Game.current().time;					
	    break;
		
	case 1:
	    // Any waitFor other than -1 completes the step at once, whatever its wait time.
	    if (currStep.waitFor != -1) { stepComplete = true; break; }
			    	
	    // actionArg is the wait time; -1 waits forever
	    if (currStep.actionArg == -1 ) break;
	    // Completes once elapsed time exceeds actionArg, e.g. start 1000 and arg 500 completes
	    // when time passes 1500.
	    if (Game.current().time - currStep.startTime > currStep.actionArg ) stepComplete = true;
	    break;
	}

	if (!stepComplete) break;
			
	if (!next()) 
	{
            state = 2; 
            // Unfreezes only in the looping case, which is the case where activate froze the
            // player.
            if(looping)
            PlayerWeapons.instance.endPause();
        }
	break;
		
	case 2:
	// Clears bit 0x80 every update while in the final state.
	flags = flags & (~0x0080);
        break;
        }	
    }
    
    // Starts the first step; false when there are no steps
    private boolean activate()
    {
        if (steps.size() <= 0) return false;
        if (looping) PlayerWeapons.instance.beginPause();
        currentStep = (ScriptStep) steps.elementAt(0);
        currentStep.execute();
        return true;
    }
    
    // Moves to the step the current one links to; false at the end of the chain
    private boolean next()
    {
        if (currentStep.nextStep == -1) return false;
        // nextStep must be a valid index into steps, or elementAt throws.
        currentStep = (ScriptStep) steps.elementAt(currentStep.nextStep);
        currentStep.execute();
        return true;
    }
    
    // Disposes the trigger
    public final void dispose()
    {
        super.dispose();
	// The step reference is dropped after the superclass cleanup.
	currentStep = null; 
    }
    /** // ------------------------------------------------------------------
        // Class variables
        // ------------------------------------------------------------------
    */
    private ScriptStep currentStep; 

}
