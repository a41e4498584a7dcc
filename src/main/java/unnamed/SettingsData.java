package unnamed;

import com.gardelin.engine.framework.IUMidletBase;

/**
 * The "SettingsData" application property of the running MIDlet.
 */
public class SettingsData {
	public String value;

	public SettingsData() {
	}

	/** Reads the property; value stays null when no MIDlet is running. */
	public void load() {
		IUMidletBase midlet = IUMidletBase.instance;
		// getAppProperty returns null when neither descriptor nor manifest has the property.
		this.value = midlet != null ? midlet.getAppProperty("SettingsData") : null;
	}
}
