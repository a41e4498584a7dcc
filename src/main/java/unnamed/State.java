package unnamed;

/**
 * A wait token: an owner keeps it until what it waits for ends, then sets state to 1.
 */
public abstract class State {
	/**
	 * Defaults to 0 while waiting; the owner sets 1 when done.
	 */
	public int state;

	public abstract int activate();
}
