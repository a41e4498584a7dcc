package unnamed;

import java.util.Vector;

/**
 * A box in the level that reacts to the player: state 0 waits for the player, 1 runs its steps,
 * 2 is done.
 */
public abstract class Trigger extends SceneNode {
	public float[] minBounds;
	public float[] maxBounds;
	public Vector steps;
	public int state;
	public boolean looping;

	public void dispose() {
		this.minBounds = null;
		this.maxBounds = null;
		// steps may be null; the Vector is emptied, not dropped.
		if (this.steps != null) {
			this.steps.removeAllElements();
		}
	}

	public void release() {
		// Drops its own references before the base release runs.
		this.dispose();
		super.release();
	}
}
