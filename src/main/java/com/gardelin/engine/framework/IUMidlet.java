/*
 * Wraps a MIDlet with the engine's startup, storage and exit helpers. Construction sets the static
 * instance2, appContext and settings that other code and later calls rely on. registerClasses
 * fills a registry with type names mapped to classes, each loaded once and then cached.
 * checkStorage writes known values to a record archive, closes it, reopens it and reads them back
 * to report whether storage works. quit and openWebsite share one exit path: release the static
 * archive, shut down the running AppContext, then notify the platform.
 */
package com.gardelin.engine.framework;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

import unnamed.AppContext;
import unnamed.AppState;
import unnamed.Archive;
import unnamed.ArchiveEntry;
import unnamed.RecordInputStream;
import unnamed.RecordOutputStream;
import unnamed.Settings;

/**
 * IUMidlet extends the IUMidletBase to provide convenient implementations of 
 * some of the missing functionality. These are mainly things like, opening 
 * record stores, loading classes and other helper functions.
 */
public abstract class IUMidlet extends IUMidletBase
{       
    //Default properties
    public static AppContext appContext;
    /**
     * Created anew by each constructor call and read only by getName, so getName throws
     * NullPointerException if no instance has been constructed yet.
     */
    private static Settings settings;
    
    public static Settings sharedSettings;
    public static IUMidlet instance2;
    
    /**
     * Static archive that releaseRecords closes and nulls; checkStorage declares a local archive
     * with the same name and never touches this field.
     */
    public static Archive recordStore;
    public String homeUrl2;
       
    public IUMidlet()
    {
        // By now the IUMidletBase constructor has set instance and called createState, which does
        // not keep the AppContext it returns; the static appContext assigned below is a second,
        // separate instance.
        instance2 = this;
        appContext = new AppContext(this);
        settings = new Settings();
    }
    
    /** Registers the engine classes under their type names. */
    public static void registerClasses(Settings registry)
    {
        // Each class is loaded on the first call and cached in its static field, so later calls
        // reuse it; a missing class surfaces as NoClassDefFoundError from loadClass. The generic
        // and locator names load the same class name but through separate cache fields.
        registry.register("engine",  (engineClass == null ? (engineClass  = loadClass("unnamed.GameEngine"))  : engineClass));
        registry.register("game",    (gameClass == null ? (gameClass    = loadClass("unnamed.Game"))    : gameClass));
        registry.register("generic", (genericClass == null ? (genericClass = loadClass("unnamed.SceneNode")) : genericClass));
        registry.register("actor",   (actorClass == null ? (actorClass   = loadClass("unnamed.PlayerWeapon"))   : actorClass));
        registry.register("player",  (playerClass == null ? (playerClass  = loadClass("unnamed.PlayerWeapons"))  : playerClass));
        registry.register("spawner", (spawnerClass == null ? (spawnerClass = loadClass("unnamed.ShipGroup")) : spawnerClass));
        registry.register("locator", (locatorClass == null ? (locatorClass = loadClass("unnamed.SceneNode")) : locatorClass));
        registry.register("portal",  (portalClass == null ? (portalClass  = loadClass("unnamed.Portal"))  : portalClass));
        registry.register("gate",    (gateClass == null ? (gateClass    = loadClass("unnamed.LevelLauncher"))    : gateClass));
        registry.register("prop",    (propClass == null ? (propClass    = loadClass("unnamed.ItemPickup"))    : propClass));
        registry.register("notransgeneric", (notransGenericClass == null ? (notransGenericClass = loadClass("unnamed.SceneGroup")) : notransGenericClass));
    }
    
    /** Returns the game name from the settings.
      @return Game name. */
    public static String getName() 
    { 
        return settings.getString("name"); 
    }
    
    protected void destroyApp(boolean unconditional) {}
    protected void pauseApp() {}
    
    /** Creates the application state.
     @return New application context. */
    public final AppState createState() 
    {
        return new AppContext(this);
    }
    
    /** Tests whether the record store can be written and read back.
      @return True if succeeded, false otherwise. */
    public final boolean checkStorage()
    {             
        // These known values are written, then compared after reopening; any mismatch or
        // IOException leaves tempBool false.
        long tempLong = 63577148L;
        float tempFloat = 10.3F;
        String tempStr = "Studio Mars";
        boolean tempBool = false;
        
        String RECORD_STORE_NAME = "TicTacToe";
        String tempFileName = "TickTacToeContent";
        
        // This local shadows the static recordStore, so releaseRecords neither sees nor closes it;
        // this method closes it itself after writing and after reading.
        Archive recordStore = new Archive(RECORD_STORE_NAME);
        ArchiveEntry recStoreFile = recordStore.openEntry(tempFileName);
        
        RecordOutputStream os = new RecordOutputStream(recStoreFile);
        try 
        {
            os.writeBoolean(true);
            os.writeInt(1);
            os.writeShort(-30);
            os.writeLong(tempLong);
            os.writeFloat(tempFloat);
            os.writeUTF(tempStr);
        } 
        catch (IOException e) { e.printStackTrace(); }       
        finally
        {
            try { os.close(); }
            catch (IOException e) { e.printStackTrace(); }
        }
        
        // Closing and reopening the archive before reading makes the check cover data that
        // survived a close, not just an open handle.
        Archive.closeArchive(recordStore);
        recordStore = new Archive(RECORD_STORE_NAME);
        recStoreFile = recordStore.openEntry(tempFileName);

        RecordInputStream istr = new RecordInputStream(recStoreFile);

        try
        {
            Boolean b2 = new Boolean(istr.readBoolean());
            Boolean b1 = new Boolean(true);
            int  t2 = istr.readInt();
            // The short is read only to advance the stream to the long; its value is not compared.
            istr.readShort();
            long tempLong2 = istr.readLong();
            float tempFloat2 = istr.readFloat();
            // RecordInputStream's read methods are static and use the stream set by the most
            // recent constructor, which here is istr.
            String tempStr2 = istr.readUTF2();
            
            // The nested ifs act as one AND chain: the result is true only if the boolean, int,
            // long, float and string all match, so reading back 1 for the int but a different
            // string still returns false.
            if (b2.equals(b1))
            if(t2 == 1)
            if(tempLong2 == tempLong)
            if(tempFloat2 == tempFloat)
            if(tempStr2.equals(tempStr))
                tempBool = true;
        }
        catch(IOException e){ e.printStackTrace(); }
        finally
        {
            try { istr.close(); }
            catch(IOException e){ e.printStackTrace(); }
        }
    
        Archive.closeArchive(recordStore);
         
        return tempBool;       
    }
   
    /** Quits the MIDlet. */
    public final void quit() 
    {
        releaseRecords(); 
        
        // Shutdown needs both this class's static context and AppContext.instance to be set; the
        // ifs have no braces, so the second one guards only the shutdown call.
        if(appContext != null)
        if(AppContext.instance != null)
        AppContext.instance.shutdown();
        
        // destroyApp is empty here, but a subclass override runs before notifyDestroyed; its
        // exceptions are printed and do not stop the exit.
        try { destroyApp(false); }
        catch (Exception e) { e.printStackTrace(); }
        notifyDestroyed();
    }  

    /** Opens a URL with specified mobile browser. */
    public void openWebsite()
    {
        this.homeUrl2 = "http://wap.studio.example";
        
        if(this.homeUrl2 != null)
        try { this.platformRequest(this.homeUrl2); quit(); }
        catch (ConnectionNotFoundException ex) { ex.printStackTrace(); }
        
        quit();
    }
    
    /** Closes the open record archive, if any. */   
    public final void releaseRecords()
    { 
        // Nulling the field after close makes a second call, such as quit after an earlier
        // release, do nothing.
        if (recordStore != null) 
        { 
            recordStore.close(); 
            recordStore = null; 
        } 
    }
    
    // Loads a class by name; XMessage and XConnection resolve to null
    private static Class loadClass(String className)
    {
       // Wrapping ClassNotFoundException in NoClassDefFoundError lets callers use the result
       // inline without a try block; none of the names registered in this class hit the null case.
       try { return className.equals("XMessage") || className.equals("XConnection") ? null : Class.forName(className); }
       catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } 
    }

    // ------------------------------------------------------------------------
    // Class variables
    
    private static Class engineClass;
    private static Class gameClass;
    private static Class genericClass;
    private static Class actorClass;
    private static Class playerClass;
    private static Class spawnerClass;
    private static Class locatorClass;
    private static Class portalClass;
    private static Class gateClass;
    private static Class propClass;
    private static Class notransGenericClass;
}
