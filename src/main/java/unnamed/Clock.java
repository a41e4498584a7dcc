package unnamed;

/**
 * Milliseconds elapsed since init, based on System.currentTimeMillis.
 */
public final class Clock {
	private static long baseTime = System.currentTimeMillis();

	private Clock() {
	}

	/** Records the base time; before the first call the class load time serves as base. */
	public static void init() {
		// Calling init again restarts now() from zero.
		baseTime = System.currentTimeMillis();
	}

	public static long now() {
		return System.currentTimeMillis() - baseTime;
	}
}
