package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A character: the player or an enemy soldier. It has a camera, health and armor, a state
 * (1 inactive, 2 idle, 4 busy, 8 throwing, 16 moving, 32 dead), the keys of this tick as bits,
 * and its move for the frame, which walkable boxes constrain.
 */
public class Entity extends Actor2 {
	/**
	 * There is one path for all characters: each findPath call refills it.
	 */
	private static Vector path = new Vector();

	public int state = 2;
	public Camera camera;
	public Stats vitals = new Stats();
	public float armorRatio;
	public float maxSpeed;
	public float curSpeed;
	public boolean inCombo;
	public boolean inScene;
	public boolean ready;
	public int currentPlane;

	// move interpolation: interpFrom runs up to interpLimit, deltaOut is this frame's step
	public boolean interpolating;
	public float interpFrom;
	public float interpLimit;
	public float deltaOut;
	public boolean wasMoved;
	public byte collisionFlags;
	public State pendingTween;

	// input and facing
	public int pressedKeys;
	public int heldKeys;
	public int releasedKeys;
	public byte facing;
	public byte prevFacing;
	public byte queuedPlan;
	public float[] forwardVec = new float[4];
	public float[] strafeVec = new float[4];
	public float yaw;
	public float yawOffset;
	public float posX;
	public float posY;
	public float posZ;
	public int actionPhase;
	public int stateStep;
	public int prevState;
	public int entityId;
	public int sceneId;
	public int spawnMode;
	public int spawnStep;
	public boolean hidden;
	public boolean hasTarget;
	public String worldName;
	public Hud hud;

	// what an enemy soldier works with
	public int idleFrame;
	public int defaultMode;
	public long flagBits;
	public Hittable floor;
	public boolean busy;
	public boolean alerted;
	public SceneNode attachment;
	public float[] heading = new float[4];
	public BoundingBox bounds = new BoundingBox((byte) 0);
	public float cameraY;
	public float cameraPitch;
	public float camVelocity;
	public Timer2 stopwatch = new Timer2();
	public Timer2 stopwatch2 = new Timer2();
	public Timer2 hitTimer = new Timer2();
	public long hitDuration = 500L;
	public AnimationController animator;
	/** Time at which a delayed start alerts this character; -1 for none. */
	private long wakeTime = -1L;
	private Timer2 attackTimer = new Timer2();

	// the view of the player from the enemy that looked last
	public float[] up = new float[4];
	public float distance;
	public float cosAngle;
	public float sinAngle;
	public float along;
	public byte sector;

	public Entity() {
		// This is called from the constructor, so an override runs before the subclass's own field
		// initializers.
		this.camera = this.createCamera();
		// A new character faces -z.
		this.heading[2] = -1.0F;
		this.forwardVec[2] = -1.0F;
		this.strafeVec[2] = -1.0F;
	}

	/** The camera this character sees through. */
	protected Camera createCamera() {
		return new DefaultGroup(this);
	}

	public void tick(Game game, int time) {
		this.onFrame(game, time);
	}

	/** An enemy's frame: behaviour, timers, move and animation. */
	public void onFrame(Game game, int time) {
		if (this.state != 32) {
			this.updateBehavior();
		} else if (this.stateCode == 2 && this.inScene) {
			// once the death animation has ended: the arena brings the body back, the story
			// takes it out of play
			if (Game.gameMode == 1) {
				this.updateInteraction();
				// A body comes back only if its health is above 0 again; it returns idle, then is
				// alerted.
				if (this.vitals.health > 0) {
					this.state = 2;
					this.alert();
				}
			} else {
				this.unregister();
				this.inScene = false;
			}
		}

		// The order matters: a wake-up alerts first, the move is applied before the animation is
		// chosen, and the camera follows the final position.
		this.tickTimers();
		this.updatePhysics();
		this.updateAnimation();
		super.tick(game, time);
		this.updateLinks();
	}

	public void render(Scene scene) {
		this.onRender(scene);
	}

	public void onRender(Scene scene) {
		super.render(scene);
	}

	// ----- damage -----

	/**
	 * A negative amount is damage, of which armorRatio comes off armor when armored; a positive
	 * amount heals up to 100.
	 */
	public void applyDamage(int amount, boolean armored) {
		if (amount >= 0) {
			// Health never goes above 100 from healing. Damage below has no floor, so health can
			// fall below 0.
			this.vitals.health = Math.min(100, this.vitals.health + amount);
			return;
		}

		// For example, with amount -40, armorRatio 0.5 and armor 10, 20 would be absorbed but only
		// 10 is, so armor drops to 0 and health loses 30.
		int absorbed = armored ? (int) (-amount * this.armorRatio) : 0;
		if (absorbed > this.vitals.armor) {
			absorbed = this.vitals.armor;
		}

		this.vitals.armor -= absorbed;
		this.vitals.health += amount + absorbed;
	}

	public void onHit() {
		this.onHit(PlayerWeapons.instance);
	}

	/** The reaction to a hit from the player; being hit also alerts. */
	public void onHit(PlayerWeapons attacker) {
		// The alert comes first; if checkDeath then finds the character dead, it sets state 32 on
		// top of it.
		this.alert();
		this.checkDeath(attacker);
	}

	/** Goes for the player from now on. */
	public void alert() {
		this.alerted = true;
		// Only an idle character starts moving; other states stay as they are.
		if (this.state == 2) {
			this.state = 16;
		}
	}

	public void updateInteraction() {
	}

	public void unregister() {
	}

	public void checkDeath(PlayerWeapons player) {
		if (this.vitals.health <= 0) {
			this.state = 32;
		}
	}

	/** Pushed back against its facing. */
	public void applyImpulse(float strength) {
		this.move(-this.heading[0] * strength, 0.0F, -this.heading[2] * strength);
	}

	public void ignite() {
		this.startCooldown();
	}

	public void startCooldown() {
		this.hitTimer.start(this.hitDuration);
	}

	/** The point is inside the body: 5 to each side and 33 up from the feet. */
	public boolean intersects3D(float x, float y, float z) {
		float[] p = this.quaternion;
		// The body is a box 10 wide on x and z, from 1 below the feet to 33 above them.
		return x >= p[0] - 5.0F && x <= p[0] + 5.0F && z >= p[2] - 5.0F && z <= p[2] + 5.0F
				&& y >= p[1] - 1.0F && y <= p[1] + 33.0F;
	}

	/** A zone starts this character after the delay: it then goes for the player. */
	public void setTime(long delay) {
		this.wakeTime = Game.instance.time + delay;
	}

	// ----- state -----

	public void setState(byte state) {
		this.state = state;
	}

	/** Shows a character saved dead: in place, not acting. */
	public void show() {
		this.state = 32;
		this.active = true;
		this.flags |= 9L;
		this.setPendingFrame(7);
	}

	/** Back to idle and unhurt, where it stands. */
	public void reset() {
		this.state = 2;
		this.vitals.health = 100;
		this.flags &= ~0x200000000000L;
		this.resetMovement();
		this.clearInput();
	}

	/** Back to its first place, unhurt and idle. */
	public void respawn() {
		this.reset();
		this.floor = null;
		this.placeAt(this.posX, this.posY, this.posZ);
		this.syncPosition();
	}

	/** Characters outside any spawner are live from the start of the level and wait, idle. */
	public void onStart() {
		// The player, and a character that is already live, are left alone, so a second call does
		// not add it to the scene twice.
		if (this.listener == null && this != Game.instance.player && !this.active) {
			this.setup();
			Game.instance.scene.addEntity(this);
			// setup alerts the character; this undoes that so it waits.
			this.alerted = false;
			this.state = 2;
		}
	}

	public void onInit() {
		this.posX = this.quaternion[0];
		this.posY = this.quaternion[1];
		this.posZ = this.quaternion[2];
	}

	/** A spawned enemy goes for the player at once. */
	public void setup() {
		super.setup();
		// reset puts the state at 2 before alert, so alert then switches it to 16.
		this.reset();
		this.inScene = true;
		this.alert();
	}

	public void writeState(RecordOutputStream out) throws IOException {
		this.save(out);
	}

	public void readState(RecordInputStream in) throws IOException {
		this.restore(in);
	}

	// ----- input and movement -----

	public void clearInput() {
		this.pressedKeys = 0;
		this.heldKeys = 0;
		this.releasedKeys = 0;
	}

	public void resetMovement() {
		this.curSpeed = 0.0F;
		this.deltaOut = 0.0F;
		this.interpolating = false;
		this.deltaX = this.deltaY = this.deltaZ = 0.0F;
	}

	public void resetMotion() {
		this.interpolating = false;
		this.interpFrom = 0.0F;
	}

	public void clearTargets() {
		this.hasTarget = false;
		this.queuedPlan = 0;
	}

	/** Starts the frame with no move. */
	public void clearFrame() {
		this.deltaX = this.deltaY = this.deltaZ = 0.0F;
	}

	public byte translateInput(int keys) {
		return 0;
	}

	/** The direction bits of the keys down now. */
	public byte getStateFlags() {
		return this.translateInput(this.pressedKeys | this.heldKeys);
	}

	public void turnTo(byte direction) {
		this.facing = direction;
		this.updateOrientation();
	}

	public void updateOrientation() {
	}

	/** One step of the move: along the strafe vector by this frame's speed. */
	public void advanceSequence() {
		this.updateSpeed();
		this.deltaX = this.strafeVec[0] * this.deltaOut;
		this.deltaZ = this.strafeVec[2] * this.deltaOut;
		this.hasTarget = true;
	}

	/** The speed of this frame, in deltaOut. */
	public void updateSpeed() {
		this.deltaOut = this.maxSpeed;
	}

	/** Moves toward the point on x and z by speed, and by dy up. */
	public void translateBy(float[] point, float speed, float dy) {
		float dx = point[0] - this.quaternion[0];
		float dz = point[2] - this.quaternion[2];
		float length = MathUtil.length2D(dx, dz);
		// The step is held to speed. For example, a point 30 and 40 away with speed 5 gives a
		// length of 50 and a step of 3 and 4.
		if (length > speed) {
			dx = dx * speed / length;
			dz = dz * speed / length;
		}

		this.deltaX = dx;
		this.deltaY = dy;
		this.deltaZ = dz;
		// At zero distance the heading stays as it was.
		if (length > 0.0F) {
			this.heading[0] = dx / length;
			this.heading[2] = dz / length;
		}
	}

	public boolean allowMove(float x, float y, float z) {
		return true;
	}

	/** The walkable box under the feet. */
	public Hittable findFloor() {
		return Game.instance.scene.findHittableAt(this.quaternion[0], this.quaternion[1] + 1.0F, this.quaternion[2]);
	}

	/**
	 * Applies the frame's move: a box the body is in keeps it inside and out of its obstacles and
	 * its hit boxes; a move into a neighbouring box is allowed as long as that box's obstacles allow
	 * it. The body then stands on the floor of its box.
	 */
	public void updatePhysics() {
		// With no move and a known floor the whole pass is skipped. A null floor forces the pass
		// on the first frame.
		if (this.deltaX == 0.0F && this.deltaZ == 0.0F && this.floor != null) {
			return;
		}

		float[] p = this.quaternion;
		BoundingBox box = (BoundingBox) this.findFloor();
		if (box != null) {
			BoundingBox next = (BoundingBox) Game.instance.scene.findHittableAt(p[0] + this.deltaX, p[1] + 1.0F, p[2] + this.deltaZ);
			if (next != null && next != box) {
				// Moving into a different box, that box's obstacles decide.
				next.constrainActor(this, p[0] + this.deltaX, p[1] + 1.0F, p[2] + this.deltaZ);
				box = next;
			} else {
				// Staying within the same box drops the vertical move.
				this.deltaY = 0.0F;
				box.interact(this, p[0], p[1], p[2]);
			}
		} else if (!PlayerWeapons.noClip) {
			box = (BoundingBox) Game.instance.scene.findHittableAt(p[0] + this.deltaX, p[1] + 1.0F, p[2] + this.deltaZ);
			if (box == null) {
				this.deltaX = this.deltaZ = 0.0F;
			}
		}

		if (box != null && box.hitTest(p[0] + this.deltaX, p[1] + 1.0F, p[2] + this.deltaZ)) {
			this.deltaX = this.deltaZ = 0.0F;
		}

		if ((this.deltaX != 0.0F || this.deltaZ != 0.0F) && this.allowMove(this.deltaX, 0.0F, this.deltaZ)) {
			this.move(this.deltaX, 0.0F, this.deltaZ);
			this.wasMoved = true;
		} else if (this.deltaX == 0.0F && this.deltaZ == 0.0F && this.hasTarget) {
			// A blocked move toward a target sets bit 2; nothing here clears it.
			this.collisionFlags |= 2;
		}

		this.floor = box;
		if (box != null) {
			float ground = box.minY;
			if (box.solid) {
				// On a slope, ground rises along x or z from the unflipped edge. For example, with
				// minX 0, x at 10 and slope 0.5, ground is minY + 5.
				ground += box.flipX == 0.0F ? (p[0] - (box.flipZ == 0.0F ? box.minX : box.maxX)) * box.slope
						: (p[2] - (box.flipZ == 0.0F ? box.minZ : box.maxZ)) * box.slope;
			}

			if (ground != p[1]) {
				this.move(0.0F, ground - p[1], 0.0F);
			}
		}

		// The frame's move is used up, so the next frame starts with none.
		this.deltaX = this.deltaY = this.deltaZ = 0.0F;
	}

	/** The camera follows the body. */
	public void updateLinks() {
		this.camera.updateMatrices();
	}

	public void syncPosition() {
		this.updateMatrices();
		this.getPosition(this.cachedPosition);
		this.updateLinks();
	}

	public void tickTimers() {
		if (this.wakeTime >= 0L && Game.instance.time >= this.wakeTime) {
			// The wake-up fires once.
			this.wakeTime = -1L;
			this.alert();
		}
	}

	// ----- animation -----

	public void setAnimation(int plan) {
		this.setPendingFrame(plan);
	}

	/** Plan 1 while moving, the idle plan otherwise. */
	public void updateAnimation() {
		if (this.state == 32) {
			return;
		}

		int plan = this.inCombo ? 1 : this.idleFrame;
		// The plan is set only when it changes, so the animation does not restart every frame.
		if (this.currentPlan == null || this.currentPlan.minIndex != plan) {
			this.setPendingFrame(plan);
		}
	}

	public void stopAnimation() {
		this.inCombo = false;
		this.setPendingFrame(this.idleFrame);
	}

	public void playRunAnimation() {
		this.inCombo = true;
		this.setPendingFrame(1);
	}

	public void initWeapons() {
		this.clearInput();
		this.resetMovement();
	}

	public void applyQueuedHealth() {
		if (this.vitals.health > 100) {
			this.vitals.health = 100;
		}
	}

	public void removeDeadStuff() {
		this.attachment = null;
	}

	public void updateCameraHeight() {
	}

	public void updateCameraHeight2() {
		this.updateCameraHeight();
	}

	// ----- behaviour of an enemy -----

	/** Whether the player can be hit from here: alive, alerted, within 200 and in sight. */
	public boolean isHittable(Game game, PlayerWeapons player, int direction, float angle) {
		return this.state != 32 && player.state != 32 && this.alerted && player.distance < 200.0F;
	}

	public void onAttacked(Game game, PlayerWeapons player) {
	}

	/**
	 * An alerted enemy turns to the player and attacks when it can hit, otherwise walks toward the
	 * player along the level's nav mesh, from triangle center to triangle center, until it is 25
	 * from the player.
	 */
	public void updateBehavior() {
		PlayerWeapons player = PlayerWeapons.instance;
		if (!this.alerted || player == null) {
			this.inCombo = false;
			return;
		}

		float[] p = this.quaternion;
		float[] target = player.quaternion;
		float range = MathUtil.length2D(target[0] - p[0], target[2] - p[2]);
		// At zero range the heading stays as it was.
		if (range > 0.0F) {
			this.heading[0] = (target[0] - p[0]) / range;
			this.heading[2] = (target[2] - p[2]) / range;
		}

		this.applyQueuedHealth();
		if (this.isHittable(Game.instance, player, 1 << player.sector, player.cosAngle)) {
			this.inCombo = false;
			this.attack(player);
			return;
		}

		// it stops short of the player's body, at the reach of 25 that PlayerWeapon.isHittable gives
		if (range < 25.0F) {
			this.inCombo = false;
			return;
		}

		NavMesh mesh = Game.instance.navMesh;
		float[] goal = target;
		// Element 1 of the path is taken as the next step. With no path, or fewer than two
		// triangles, the enemy heads straight for the player.
		if (mesh != null && mesh.findPath(path, p[0], p[2], target[0], target[2]) != null && path.size() > 1) {
			NavTriangle next = (NavTriangle) path.elementAt(1);
			// scratch is a shared buffer; translateBy reads only its x and z.
			goal = MathUtil.scratch;
			goal[0] = (float) next.centerX;
			// The triangle's centerY is used as the world z.
			goal[2] = (float) next.centerY;
		}

		this.inCombo = true;
		// A speed of zero or less falls back to 1.
		this.translateBy(goal, this.maxSpeed > 0.0F ? this.maxSpeed : 1.0F, 0.0F);
	}

	/** Every 800 ms a flame goes from the chest toward the player's chest. */
	public void attack(PlayerWeapons player) {
		// The first attack comes at once; after that the timer must run out first.
		if (this.attackTimer.isRunning()) {
			this.attackTimer.tick();
			return;
		}

		this.attackTimer.start(800L);
		float[] p = this.quaternion;
		float[] target = player.quaternion;
		float dx = target[0] - p[0];
		float dy = target[1] - p[1];
		float dz = target[2] - p[2];
		float length = MathUtil.length3D(dx, dy, dz);
		if (length > 0.0F && GrenadeManager.instance != null) {
			// The flame starts 20 above the feet and travels along the unit direction.
			GrenadeManager.instance.spawnParticle(false, p[0], p[1] + 20.0F, p[2], dx / length, dy / length, dz / length, 20.0F, 10);
		}
	}

	public void release() {
		this.camera = null;
		super.release();
	}

	public void onIdle() {
	}

	public void onReset() {
	}

	public void onEnter() {
	}

	public boolean isPaused() {
		return false;
	}
}
