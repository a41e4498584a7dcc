package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A passage between two planes (rooms): a player within its radius is in linkedPlane, and while
 * the player is in one of its planes both are shown. Mode 1 closes it. Its file holds the mode,
 * its own plane, the two planes it joins and the plane it leads into.
 */
public final class Portal extends SceneNode {
	public int mode;
	public int plane;
	public int planeA;
	public int planeB;
	public int linkedPlane;

	public void readData(DataInputStream stream) throws IOException {
		// Read order must match the file: mode, plane, planeA, planeB, linkedPlane, each a
		// four-byte int.
		this.mode = stream.readInt();
		this.plane = stream.readInt();
		this.planeA = stream.readInt();
		this.planeB = stream.readInt();
		this.linkedPlane = stream.readInt();
	}

	public void update(Actor2 actor) {
		// Only entities trigger it, a zero radius disables it, and the distance is compared
		// squared to avoid a square root.
		if (this.mode != 1 && actor instanceof Entity && this.radiusSquared > 0.0F
				&& MathUtil.distanceSq(actor.quaternion, this.quaternion) <= this.radiusSquared) {
			Game.instance.levelLoader.selectPortal((Entity) actor, this.linkedPlane);
		}
	}

	public void enablePlane(int plane) {
		Game.instance.scene.addPlane(plane);
	}
}
