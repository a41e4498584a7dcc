package unnamed;

/**
 * Health, armor and lives of a character.
 */
public final class Stats {
	/**
	 * Health starts full at 100; armor and lives start at zero.
	 */
	public int health = 100;
	public int armor;
	public int lives;
	public int extraLives;
}
