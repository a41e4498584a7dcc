package com.gardelin.engine.framework;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import unnamed.AppState;
import unnamed.Renderable;

/**
 * IUMidletbase is the default app MIDlet for uR engine. It extends from
 * basic MIDlet and adds some game-engine related enhancement to it. 
 */
public abstract class IUMidletBase extends MIDlet
{ 
    public static IUMidletBase instance;
    public static boolean active = true;
    public String homeUrl; 
    
    /**
     * createState runs from the superclass constructor, before any subclass field initialisers
     * have run.
     */
    public IUMidletBase(){  instance = this; createState(); }
    
    /** Creates the application state; called from the constructor. */
    public abstract AppState createState();
    
    /** Releases any open records before exit. */
    public abstract void releaseRecords();   
    
    /** Returns the renderable object for the given frame value.
      @return Renderable object. */
    public abstract Renderable getRenderable(int skipFrames);
    
    /** Handles a key press.
      @param keyCode Code of the key pressed. */
    public abstract void keyPressed(byte keyCode);

    /** Handles a key release.
      @param keyCode Code of the key released. */
    public abstract void keyReleased(byte keyCode);

    /** Handles a held key.
      @param keyCode Code of the key being held. */
    public abstract void keyHeld(byte keyCode);

    /** Updates the game. This method is implemented by subclasses. */
    public abstract void update();
    
    /** Tells whether a saved game exists to be resumed. Can be overriden.
     @return True if a save exists. */
    public boolean hasSavedGame(){ return false; }
    
    /** Tests storage access. Can be overriden; the base returns true.
     @return Status. */
    public boolean checkStorage() { return true; }
    
    /**
     * Hook for resuming; the base does nothing.
     */
    public void onResume() {}
    
    /** Destroys the MIDlet through destroy app and notifies the MIDlet. */
    public void quit() 
    {
        releaseRecords();
        // Exceptions from destroyApp are printed so notifyDestroyed is always called.
        try { destroyApp(false); }
        catch (Exception e) { e.printStackTrace(); }
        notifyDestroyed();
    }
    
    /** Opens the home page in the browser, then quits. */
    public void openWebsite()
    {
        // The URL is assigned just before use, so the null check below always passes.
        this.homeUrl = "http://wap.studio.example";
        
        if(this.homeUrl != null)
        try { this.platformRequest(this.homeUrl); quit(); }
        catch (ConnectionNotFoundException ex) { ex.printStackTrace(); }
        
        // Also reached after a successful request, so quit can run twice.
        quit();
     }
}
