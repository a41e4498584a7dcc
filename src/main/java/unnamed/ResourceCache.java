package unnamed;

import java.util.Hashtable;

/**
 * Shared cache of loaded resources keyed by path.
 */
public class ResourceCache {
	private static ResourceCache instance;

	/**
	 * Static, so every instance and any direct access share one table.
	 */
	public static Hashtable cache = new Hashtable();

	private ResourceCache() {
	}

	public static ResourceCache getInstance() {
		if (instance == null) instance = new ResourceCache();
		return instance;
	}

	/** Stores value under key; a null value is ignored. */
	public void put(String key, Object value) {
		// Hashtable rejects null keys and values; this check skips them instead.
		if (key != null && value != null) cache.put(key, value);
	}
}
