package unnamed;

/**
 * Build-time switches.
 */
public final class Config {
	/** Distribution channel; picks the home page URL. */
	public static int channel;
	public static boolean demo;
	public static boolean headless;
	public static boolean compactHud;

	public Config() {
	}

	/** True when both values are non-null and equal. */
	public boolean matches(String value, String expected) {
		// If either value is null, the result is false.
		return value != null && expected != null && value.equals(expected);
	}
}
