package unnamed;

/**
 * Drives an enemy's hit reaction: while not paused, the idle animation comes back once the
 * reaction's animation has ended. The offset places the model on the body.
 */
public final class AnimationController {
	public Entity owner;
	public float offsetX;
	public float offsetY;
	public float offsetZ;
	public boolean paused;

	public AnimationController(Entity owner) {
		this.owner = owner;
	}

	public void reset() {
		this.paused = false;
	}

	public void update() {
		// Once the reaction animation has ended (stateCode 2), the idle animation returns. A dead
		// body keeps its pose.
		if (!this.paused && this.owner.stateCode == 2 && this.owner.state != 32) {
			this.owner.busy = false;
			this.owner.stopAnimation();
		}
	}
}
