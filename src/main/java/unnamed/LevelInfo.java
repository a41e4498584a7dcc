package unnamed;

/**
 * The level being played: its id and the difficulty chosen for it (1 is the plain game).
 */
public final class LevelInfo {
	public String levelId;
	/**
	 * Starts at 1, so a level with no difficulty chosen plays the plain game.
	 */
	public int difficulty = 1;
}
