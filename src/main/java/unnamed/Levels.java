package unnamed;

/**
 * Level names in the order of the world file's level list.
 */
public class Levels {
	/**
	 * Starts empty, so any index into it fails until names are assigned.
	 */
	public static String[] names = new String[0];
}
