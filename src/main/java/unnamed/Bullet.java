package unnamed;

/**
 * A thrown grenade: it flies, bounces and blows up one second after the throw; then it fades.
 */
public final class Bullet extends SceneObject {
	public static float gravity = -1.0F;
	/** Shared frame the grenades' orientations are composed onto. */
	public static SceneObject pivot;

	public boolean fading;
	public int damage;
	public float velX;
	public float velY;
	public float velZ;
	public float tmpX;
	public float tmpZ;
	public float friction;
	public float range = 60.0F;
	public float knockback = 5.0F;
	public long spawnTime;
	public long lastBounce;

	public Bullet(GameObject model) {
		super(model);
		// The first grenade creates the pivot, and all later grenades share it.
		if (pivot == null) {
			pivot = new SceneObject(null);
		}
	}

	/** Throws from the point along the direction at 12 units a frame. */
	public void launch(float x, float y, float z, float dirX, float dirY, float dirZ) {
		this.placeAt(x, y, z);
		// The speed grows with the direction's length; a unit direction gives 12 per frame.
		this.velX = dirX * 12.0F;
		this.velY = dirY * 12.0F;
		this.velZ = dirZ * 12.0F;
		this.friction = 0.98F;
		this.hitShape = null;
		this.hitPoint = null;
		this.fading = false;
		this.visible = true;
		this.spawnTime = System.currentTimeMillis();
	}

	/** An obstacle sends the grenade back at 45% speed. */
	public void onCollide(Hittable obstacle) {
		// Only the horizontal motion turns back; velY keeps its sign.
		this.velX = -this.velX * 0.45F;
		this.velZ = -this.velZ * 0.45F;
		this.lastBounce = System.currentTimeMillis();
	}

	/** The blast shows for 400 ms where the grenade blew up. */
	public void render(Scene scene) {
		// The blast draws only within 400 ms of the last collision. Before any collision,
		// lastBounce is 0, so nothing is drawn.
		if (System.currentTimeMillis() - this.lastBounce > 400L) {
			this.fading = false;
			return;
		}

		scene.draw(this.owner, this.orientation);
	}
}
