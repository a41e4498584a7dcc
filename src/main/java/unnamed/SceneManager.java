package unnamed;

import com.gardelin.engine.framework.IUMidletBase;

/**
 * Runs the game's update once the game has loaded and set ready.
 */
public class SceneManager {
	public static boolean ready;

	public void update() {
		// Does nothing while no MIDlet instance exists.
		if (IUMidletBase.instance != null) {
			IUMidletBase.instance.update();
		}
	}
}
