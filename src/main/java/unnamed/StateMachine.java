package unnamed;

/**
 * Per-node state holder; knows the node it belongs to.
 */
public class StateMachine {
	public SceneNode owner;

	public StateMachine(SceneNode owner) {
		// Set once here; no method of this class changes it.
		this.owner = owner;
	}
}
