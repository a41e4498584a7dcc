package unnamed;

import java.util.Hashtable;

/**
 * Registry of named classes and string properties.
 */
public class Settings {
	public Hashtable table = new Hashtable();

	public Settings() {
	}

	/** Registers a class under a type name; a null class removes the name. */
	public void register(String key, Class c) {
		// Hashtable refuses null values, so a null class means removal.
		if (c == null) this.table.remove(key);
		else this.table.put(key, c);
	}

	/** Returns the string stored under key, or null when absent or not a string. */
	public String getString(String key) {
		Object value = this.table.get(key);
		// Classes and strings share one table; each getter filters by type, so a key yields only
		// one kind.
		return value instanceof String ? (String) value : null;
	}

	/** Returns the class registered under key, or null. */
	public Class lookup(String key) {
		Object value = this.table.get(key);
		return value instanceof Class ? (Class) value : null;
	}
}
