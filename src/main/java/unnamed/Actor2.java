package unnamed;

/**
 * A body that moves and collides: its move for this frame (deltaX, deltaY, deltaZ), its radius,
 * and the spawn bookkeeping of the spawner that owns it.
 */
public class Actor2 extends SceneNode {
	/** Height added above a spawn direction. */
	public static float offset;

	public float deltaX;
	public float deltaY;
	public float deltaZ;
	public float radius = 5.0F;
	/** The world position as last cached. */
	public float[] cachedPosition = new float[4];
	public SpawnPoint spawn;
	/** Times spawned, against spawnLimit. */
	public int count;
	/** Time waited before a timed spawn. */
	public long elapsed;
	public boolean pooled;

	public Actor2() {
		// A body stays off until setup makes it live.
		this.active = false;
	}

	public void setRadius(float radius) {
		// A radius of zero or less is ignored, and the old one stays.
		if (radius > 0.0F) {
			this.radius = radius;
		}
	}

	/** Refreshes the transform at the current place, ready to draw. */
	public void draw() {
		this.updateMatrices();
	}

	/** Makes the body live: it ticks and draws. */
	public void setup() {
		this.active = true;
		this.disposed = false;
		// refresh sets this count back to 0.
		this.count++;
		this.flags |= 9L;
		// refresh also clears this bit, along with one more.
		this.flags &= ~0x8000000000000L;
	}

	/** Forgets the spawn bookkeeping before a level is loaded again. */
	public void refresh() {
		this.active = false;
		this.count = 0;
		this.elapsed = 0L;
		this.spawn = null;
		this.flags &= ~0x8008000000000L;
	}

	public void onIdle() {
	}

	public void setZoom(float fov, boolean zoom) {
	}
}
