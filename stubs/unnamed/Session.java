// Stand-in for the carrier billing client, shipped by this project because no registry serves the real one.
package unnamed;

/**
 * Always answers unpaid: nothing in the program sets {@link #paid}; only a test's own code may.
 * Each fetch records the request and returns {@link #paid}. No network, no key generation.
 */
public class Session {
    public static boolean paid = false;

    public static final int KIND_INDEX = 1;
    public static final int KIND_HASH = 2;
    public static final int KIND_KEY = 3;

    public String id;
    public SettingsStore owner;

    public int requestCount;
    public int lastKind;
    public int lastIndex;
    public String lastKey;

    public Session(String id, SettingsStore owner) {
        this.id = id;
        this.owner = owner;
    }

    public boolean fetchByIndex(int index, String key) {
        return record(KIND_INDEX, index, key);
    }

    public boolean fetchByHash(int hashIndex, String key) {
        return record(KIND_HASH, hashIndex, key);
    }

    public boolean fetchByKey(int keyIndex, String key) {
        return record(KIND_KEY, keyIndex, key);
    }

    private boolean record(int kind, int index, String key) {
        requestCount++;
        lastKind = kind;
        lastIndex = index;
        lastKey = key;
        return paid;
    }
}
