/*
 * Keeps the best score, best level and sound switch in static fields loaded from and saved to the
 * archive entry "two", and wraps a Session used for three kinds of fetch. The constructor sets the
 * shared SaveData and mode, creates the Session from the save id, and reloads the stored values.
 * Each request method checks three SaveData keys against the game config before fetching with the
 * key that mode selects.
 */
package unnamed;

import java.io.IOException;

public final class SettingsStore {
    public static SettingsStore instance;

    public Session session;

    public String primaryKey;

    public String secondaryKey;

    public static int bestScore = 0;

    public static int bestLevel = 0;

    public static boolean soundOn = false;

    public static SaveData store;

    public static byte mode;

    static SettingsData settings;

    public SettingsStore(String name, byte action) {
        store = new SaveData(name);
        // mode is static, so the action of the most recently built store decides which key the
        // requests of every instance use.
        mode = action;

        if (action == 4) {
            settings = new SettingsData();
            settings.load();
        }

        // After the Session is created, action 4 also sets store.defaultKey from the SettingsData
        // loaded above.
        session = new Session(String.valueOf(store.id), this);

        if (action == 4)
            store.defaultKey = settings.value;

        // Only the first store built becomes instance; later ones leave it as it is.
        if (instance == null)
            instance = this;

        loadSettings();
    }

    public static void loadSettings() {
        try {
            // Record layout: int best score, int best level, then one boolean byte.
            if (Archive.exists("two")) {
                Archive arch = new Archive("two");
                ArchiveEntry entry = arch.open("two");
                RecordInputStream in = new RecordInputStream(entry);
                try {
                    bestScore = RecordInputStream.readInt();
                    bestLevel = RecordInputStream.readInt();
                    // On an IOException mid-read, fields already read keep their new values and
                    // the rest keep their old ones; the exception is printed, not rethrown.
                    soundOn = RecordInputStream.readBoolean();
                } finally {
                    arch.close();
                    in.close();
                }
            } else {
                // With no archive yet, one is written holding 0, 0 and a false byte, matching the
                // field defaults, so the next load can read it.
                Archive arch = new Archive("two");
                ArchiveEntry entry = arch.open("two");
                RecordOutputStream out = new RecordOutputStream(entry);
                out.writeInt(0);
                out.writeInt(0);
                out.writeByte(0);
                out.close();
                arch.close();
            }
        } catch (IOException io) { io.printStackTrace(); }
    }

    public static void saveSettings() {
        Archive arch = new Archive("two");
        ArchiveEntry entry = arch.open("two");
        RecordOutputStream out = new RecordOutputStream(entry);
        try {
            // Writes the same order loadSettings reads; an IOException is printed and the archive
            // is still closed.
            out.writeInt(bestScore);
            out.writeInt(bestLevel);
            out.writeBoolean(soundOn);
            out.close();
        } catch (IOException io) {
            io.printStackTrace();
        }
        arch.close();
    }

    // Each request always ends with an exception.
    public final SettingsException requestByIndex(int areas) throws SettingsException {
        // Any failing check throws SettingsException(0) before a fetch is made.
        if (!Game.instance.config.matches(String.valueOf(store.key1), "3")) throw new SettingsException(0);
        if (!Game.instance.config.matches(String.valueOf(store.key2), "4")) throw new SettingsException(0);
        if (!Game.instance.config.matches(String.valueOf(store.key3), "5")) throw new SettingsException(0);

        // Mode 4 uses primaryKey, mode 2 secondaryKey, and any other mode the store's defaultKey.
        if (mode == 4) session.fetchByIndex(areas, primaryKey);
    else if (mode == 2) {
            session.fetchByIndex(areas, secondaryKey);
        }
        else session.fetchByIndex(areas, store.defaultKey);
        throw new SettingsException(0);
    }

    /**
     * Same checks and key choice as requestByIndex, fetching by the store's hashIndex.
     */
    public final SettingsException requestByHash() throws SettingsException {
        if (!Game.instance.config.matches(String.valueOf(store.key1), "3")) throw new SettingsException(0);
        if (!Game.instance.config.matches(String.valueOf(store.key2), "4")) throw new SettingsException(0);
        if (!Game.instance.config.matches(String.valueOf(store.key3), "5")) throw new SettingsException(0);

        if (mode == 4) session.fetchByHash(store.hashIndex, primaryKey);
    else if (mode == 2) {
            session.fetchByHash(store.hashIndex, secondaryKey);
        } else session.fetchByHash(store.hashIndex, store.defaultKey);
        throw new SettingsException(0);
    }

    /**
     * Same checks and key choice as requestByIndex, fetching by the store's keyIndex.
     */
    public final SettingsException requestByKey() throws SettingsException {
        if (!Game.instance.config.matches(String.valueOf(store.key1), "3")) throw new SettingsException(0);
        if (!Game.instance.config.matches(String.valueOf(store.key2), "4")) throw new SettingsException(0);
        if (!Game.instance.config.matches(String.valueOf(store.key3), "5")) throw new SettingsException(0);

        if (mode == 4) session.fetchByKey(store.keyIndex, primaryKey);
    else if (mode == 2) {
            session.fetchByKey(store.keyIndex, secondaryKey);
        } else session.fetchByKey(store.keyIndex, store.defaultKey);
        throw new SettingsException(0);
    }
}
