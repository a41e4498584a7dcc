package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Registry of the sound players started so far, keyed by resource path.
 */
public class Effect {
	public static Hashtable playing = new Hashtable();

	/** Stops and closes every registered player, then empties the registry. */
	public static void stopAll() {
		Enumeration players = playing.elements();
		while (players.hasMoreElements()) {
			Object obj = players.nextElement();
			// Values that are not players are skipped, yet they are still cleared below.
			if (obj instanceof Player) {
				Player player = (Player) obj;
				try {
					player.stop();
				} catch (MediaException ex) {
					ex.printStackTrace();
				}
				// The player is closed even when stop throws.
				player.close();
			}
		}
		// The registry is emptied after the loop, not while the enumeration runs.
		playing.clear();
	}
}
