package unnamed;

/**
 * Raised by a settings request; code tells the reason.
 */
public class SettingsException extends Exception {
	public int code;

	public SettingsException(int code) {
		// The code is the only detail carried; the message stays null.
		this.code = code;
	}
}
