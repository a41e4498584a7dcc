package com.gardelin.game.framework;

import com.gardelin.engine.framework.IUMidlet;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

import unnamed.Config;
import unnamed.Game;
import unnamed.Renderable;

public class IGFps3DMidlet extends IUMidlet
{
    /**
     * Drawing is done by the current level; no Renderable is returned.
     */
    public final Renderable getRenderable(int frames) 
    { 
        Game.current().render(frames); 
        return null; 
    }
    
    public final void keyPressed(byte keyCode)
    { 
        Game.current().keyPressed(keyCode); 
    }
    
    public final void keyReleased(byte keyCode)
    { 
        Game.current().keyReleased(keyCode); 
    }
    
    protected void startApp()
    {  
       // The level class is loaded lazily once; the running flag stops a resume from starting the
       // context again.
       if(!appContext.running) appContext.startEngine(levelClass == null ? (levelClass = loadClass("unnamed.Game")) : levelClass);
    }
    
    public final boolean hasSavedGame()
    {
        // The flag is cleared first so that hasSave reflects only what checkSave sets on this
        // call.
        try { Game.instance.hasSave = false; Game.instance.checkSave(); }
        catch (IOException ex) { ex.printStackTrace(); }
        return Game.instance.hasSave;
    }
    
    /**
     * Clears pending and hasSave after resuming so stale values are not acted on.
     */
    public final void onResume() 
    { 
        Game.resume(); 
        Game.instance.pending = null; 
        Game.instance.hasSave = false; 
    }
    
    public final void keyHeld(byte keyCode)
    { 
        Game.instance.keyHeld(keyCode);
    }
    
    public final void update() 
    { 
        Game.current().update();    
    }
    
    /** Opens the URL of the current channel with the mobile browser, then quits. */
    public final void openWebsite()
    {
        
    // Each channel value picks its home page; any unlisted value falls back to the default.
    if(Config.channel == 3)
       homeUrl2 = "http://portal1.example";
    
    else if(Config.channel == 4)
        homeUrl2 = "http://wap.portal2.example/game/home.do?fr=yxzx";
    
    else if(Config.channel == 2)
        homeUrl2 = "http://yx.portal3.example/wml/pdcs.jw?act=index&id=119";
    
    else if(Config.channel == 5)
        homeUrl2 = "http://wap.portal4.example";
    
    else homeUrl2 = "http://wap.studio.example";
        
        if(homeUrl2 != null)
        try { this.platformRequest(homeUrl2); quit(); }
        catch (ConnectionNotFoundException ex) { ex.printStackTrace(); }
        
        // Runs even after a successful request, so quit may be invoked twice.
        quit();
    }
    
    // Loads a class by name; XMessage and XConnection resolve to null
    private static Class loadClass(String className)
    {
       try { return className.equals("XMessage") || className.equals("XConnection") ? null : Class.forName(className); }
       catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } 
    }
    
    /** // ------------------------------------------------------------------
        // Class variables
        // ------------------------------------------------------------------
    */  
    private static Class levelClass;
}
