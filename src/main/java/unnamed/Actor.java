package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A weapon in the player's hands. Its state: 2 ready, 4 firing, 8 being put away, 16 being drawn,
 * 32 reloading, 64 a grenade held. Each state waits for its animation to end (subState 2); a
 * reload goes through stages 8 (lowering), 2 (the fire delay) and 16 (refilling the magazine from
 * the reserve). ammo is what the magazine holds, reserve what is left outside it (-1: unlimited).
 */
public class Actor extends SceneNode {
	/**
	 * Every weapon built joins this list, and release takes it out again.
	 */
	private static Vector weaponsList = new Vector();
	/**
	 * This flag is shared by all weapons: while it is true, isReady is false for every one of
	 * them.
	 */
	private static boolean suspended;

	public PlayerWeapons weapons;
	public Actor target;
	public int stage = 8;
	/** 2 once the current animation has ended. */
	public int subState;
	public byte pendingState = -1;
	public Timer2 pauseTimer = new Timer2();
	public long fireDelay = 1000L;
	public int magazineSize = 30;
	public int ammo;
	public int reserve;
	public int maxAmmo;
	public float range = 300.0F;
	public int damage;
	public int priority;
	public int slot;
	public float[] coords;
	public byte idleAnim = 0;
	public byte baseAnim = 1;
	public byte chargeAnim = 2;
	public byte savedAnim;
	/** The muzzle, from the camera. */
	public float[] offset = new float[3];
	/** Where the weapon is held, from the camera. */
	public float[] anchor = new float[] { 0.0F, -6.0F, -20.0F };
	public Actor chargeSource = this;
	public int chargeIndex = 2;
	public int state = 2;

	public Actor() {
		weaponsList.addElement(this);
	}

	/** A weapon file holds the path of the weapon's model. */
	public void readData(DataInputStream stream) throws IOException {
		this.attachTemplate(stream.readUTF());
	}

	public void tick(Game game, int time) {
		// The state machine reads subState as the previous tick left it. An animation it queues
		// starts in this same tick, and the transform is set only after advance.
		this.updateState();
		this.advanceTimers();
		this.advance(game, time);
		this.updateTransform();
	}

	/** Held in front of the player's camera. */
	public void updateTransform() {
		PlayerWeapons owner = this.weapons != null ? this.weapons : PlayerWeapons.instance;
		if (owner == null || owner.camera == null) {
			super.updateTransform();
			return;
		}

		this.orientation.copyFrom(owner.camera.orientation);
		this.orientation.translate(this.anchor[0], this.anchor[1], this.anchor[2]);
	}

	/** Starts the queued animation and notes whether the running one has ended. */
	public void advanceTimers() {
		// A queued animation resets subState to 0. Without that, the next updateState would take
		// the new animation for the one that has just ended.
		this.subState = this.stateCode;
		if (this.pendingState >= 0) {
			this.setPendingFrame(this.pendingState);
			this.pendingState = -1;
			this.subState = 0;
		}
	}

	public void updateState() {
		switch (this.state) {
		case 2:
			this.prepare();
			return;
		case 4:
		case 16:
			if (this.subState == 2) {
				this.onComplete();
			}
			return;
		case 8:
			if (this.subState == 2) {
				Game game = Game.instance;
				// The current weapon changes before the next one is drawn, so that its restart
				// puts its own ammo on the HUD.
				this.weapons.current = this.target;
				this.target.restart();
				// Ticking once here starts the draw animation in this frame instead of the next.
				this.target.tick(game, game.step);
				this.target = null;
				this.weapons.state = 2;
				// Firing is suspended while the weapon is put away, and it comes back here, as the
				// drawing begins.
				this.releaseSlot();
			}
			return;
		case 32:
			switch (this.stage) {
			case 8:
				if (this.subState == 2) {
					// fireDelay also serves as the pause between lowering the weapon and refilling
					// it.
					this.pauseTimer.start(this.fireDelay);
					this.stage = 2;
				}
				return;
			case 2:
				this.pauseTimer.tick();
				if (this.pauseTimer.isExpired()) {
					this.pendingState = this.baseAnim;
					this.stage = 16;
				}
				return;
			case 16:
				if (this.subState == 2) {
					this.refill();
					this.stage = 8;
					this.onComplete();
				}
				return;
			default:
				return;
			}
		default:
			return;
		}
	}

	// ----- firing -----

	public boolean hasAmmo() {
		// A reserve of -1 means unlimited, so such a weapon always counts as loaded.
		return this.ammo > 0 || this.reserve < 0 || PlayerWeapons.infiniteAmmo;
	}

	public boolean isReady() {
		return this.state == 2 && !suspended;
	}

	public boolean isReloaded() {
		return this.state != 32;
	}

	/** Fires: one round goes, the firing animation starts and the shot is aimed. */
	public void activate() {
		this.state = 4;
		this.pendingState = this.chargeAnim;
		// With an unlimited reserve or infiniteAmmo, the magazine never goes down.
		if (!PlayerWeapons.infiniteAmmo && this.reserve >= 0) {
			this.decrementCount();
		}

		this.hitScan();
		this.showAmmo();
	}

	public void decrementCount() {
		--this.ammo;
	}

	/**
	 * The first live enemy within range whose body, at the height where the line of sight reaches
	 * it (held to its feet and its head, 33 above them), lies within about 18 degrees of the view
	 * takes the weapon's damage.
	 */
	public void hitScan() {
		if (this.damage <= 0 || this.weapons == null) {
			return;
		}

		Matrix4 view = this.weapons.camera.orientation;
		float[] m = view.elements;
		float eyeX = m[3];
		float eyeY = m[7];
		float eyeZ = m[11];
		// the view looks down -z of the camera matrix; this is its length across the ground
		float level = MathUtil.length2D(m[2], m[10]);
		Vector actors = Game.instance.scene.actors;
		for (int i = 0; i < actors.size(); ++i) {
			Entity enemy = (Entity) actors.elementAt(i);
			if (enemy.state == 32 || !enemy.inScene) {
				continue;
			}

			float dx = enemy.quaternion[0] - eyeX;
			float dz = enemy.quaternion[2] - eyeZ;
			// the line of sight's height at the enemy's distance
			float sightY = eyeY - m[6] * MathUtil.length2D(dx, dz) / level;
			// The aim height is held between the feet and 33 above them.
			float dy = Math.max(enemy.quaternion[1], Math.min(enemy.quaternion[1] + 33.0F, sightY)) - eyeY;
			float length = MathUtil.length3D(dx, dy, dz);
			// This tests the cosine between the unit direction and the view's forward (-m[2],
			// -m[6], -m[10]). The length > 0 test keeps an enemy at the eye point from dividing by
			// zero.
			if (length > 0.0F && length <= this.range && -(dx * m[2] + dy * m[6] + dz * m[10]) / length > 0.95F) {
				enemy.applyDamage(-this.damage, false);
				enemy.onHit(this.weapons);
				// Only one enemy is hit: the first in list order, which need not be the nearest.
				return;
			}
		}
	}

	// ----- switching -----

	/** Puts this weapon away; the next one is drawn when that ends. */
	public void onEquip(Actor next) {
		this.target = next;
		this.state = 8;
		this.pendingState = this.chargeAnim;
		Actor.suspendAll();
	}

	/** Draws the weapon. */
	public void restart() {
		this.state = 16;
		this.pendingState = this.baseAnim;
		this.showAmmo();
	}

	public void finishFiring() {
		this.restart();
	}

	public void onComplete() {
		this.state = 2;
		this.pendingState = this.idleAnim;
	}

	public void changeState(byte plan) {
		this.pendingState = plan;
	}

	public void releaseSlot() {
		Actor.refreshAll();
	}

	/** While a weapon is being put away no weapon fires. */
	public static void suspendAll() {
		suspended = true;
	}

	public static void refreshAll() {
		suspended = false;
	}

	public static void resetPool() {
		suspendAll();
	}

	// ----- ammo -----

	/** Starts a reload when the magazine is not full and the reserve has rounds. */
	public void reload() {
		this.resetState();
	}

	public void resetState() {
		// An unlimited reserve (-1) fails the reserve <= 0 test, so such a weapon never reloads.
		if (this.state == 32 || this.reserve <= 0 || this.ammo >= this.magazineSize) {
			return;
		}

		this.state = 32;
		this.stage = 8;
		this.pendingState = this.chargeAnim;
	}

	public void reset() {
		this.weapons = PlayerWeapons.instance;
		this.state = 2;
		this.stage = 8;
		this.ammo = 0;
		this.reserve = 0;
		this.target = null;
	}

	/** Shows the model and starts it on its idle animation. */
	public void loadAssets() {
		this.flags |= 0x10000009L;
		this.setPendingFrame(this.idleAnim);
		this.applyPendingTrack();
	}

	public void setAmmo(int reserve, int maxAmmo, int ammo) {
		this.setCount(reserve);
		this.maxAmmo = maxAmmo;
		this.ammo = ammo;
	}

	public void setCount(int reserve) {
		this.reserve = reserve;
	}

	/** Fills the magazine of a weapon just set up, unless it holds rounds already. */
	public void finishSetup() {
		// A weapon that already holds rounds keeps its count.
		if (this.ammo > 0) {
			this.showAmmo();
		} else {
			this.refill();
		}
	}

	/** Fills the magazine from the reserve. */
	public void refill() {
		// With an unlimited reserve the magazine always fills completely.
		if (this.reserve < 0) {
			this.ammo = this.magazineSize;
		} else {
			// For example, with a magazine of 30, ammo 12 and reserve 10, 10 rounds are taken,
			// leaving 22 and 0.
			int taken = Math.min(this.magazineSize - this.ammo, this.reserve);
			// When the magazine is full, or holds more than magazineSize, taken is 0 or negative,
			// and nothing moves.
			if (taken > 0) {
				this.ammo += taken;
				this.reserve -= taken;
			}
		}

		this.showAmmo();
	}

	public void showAmmo() {
		// Only the current weapon writes to the HUD.
		if (Hud.instance != null && this.weapons != null && this.weapons.current == this) {
			Hud.instance.displayAmmo = this.ammo;
			Hud.instance.reserveAmmo = this.reserve;
		}
	}

	/** Keeps the HUD on this weapon while it is ready. */
	public void prepare() {
		this.showAmmo();
	}

	/** Plays the current animation again from its start. */
	public void resetAnimation() {
		this.frameIndex = 0;
	}

	public void select(int plan) {
		this.setPendingFrame(plan);
	}

	// ----- drawing -----

	public void render(Scene scene) {
		this.renderOverlay(scene);
	}

	public void renderOverlay(Scene scene) {
		super.render(scene);
	}

	public void releaseTimers() {
		this.pauseTimer.dispose();
	}

	public void release() {
		this.releaseTimers();
		weaponsList.removeElement(this);
		super.release();
	}
}
