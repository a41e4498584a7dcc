/*
 * A weapon actor whose updateState acts on its state code: 2 only runs the shake cooldown, 4
 * completes once subState reaches 2, 8 hands the player over to the actor given to onEquip, 16
 * runs a 500 charge wait before setting zoomMode back to 1, and 32 runs the reload. onEquip,
 * finishFiring, resetStateFlags and resetState move it into states 8, 16 and 32, and each sets
 * pendingState from the three byte codes set in the constructor. hitScan fires a particle along
 * the camera's forward direction and arms the cooldown that state 2 later runs down.
 */
package unnamed;

/**
 * The scoped rifle, slot 1: state selects the phase and stage steps through the
 * reload sequence while in phase 32.
 */
public final class CaptureState extends Actor {
    /**
     * Byte codes 0, 1 and 2 that are stored in pendingState and passed to changeState.
     */
    private byte STATE_IDLE;
    private byte STATE_ARMED;
    private byte STATE_FIRING;
    /**
     * Measures the 500 wait of state 16; disposed and nulled by releaseTimers.
     */
    private Timer2 chargeTimer;
    /**
     * Started for 150 by hitScan and run down by updateCooldown only while state is 2.
     */
    private Timer2 cooldownTimer;

    public CaptureState() {
        this.STATE_IDLE = 0;
        this.STATE_ARMED = 1;
        this.STATE_FIRING = 2;
        this.priority = 1;
        this.flags |= 137438953472L;
        this.coords = new float[4];
        this.slot = 0;
        this.chargeTimer = new Timer2();
        // magazineSize 5 is the most one reload can load; fireDelay 1500 is the pause that reload
        // stage 8 starts; range 50 is passed to spawnParticle by hitScan.
        this.magazineSize = 5;
        this.fireDelay = 1500L;
        this.range = 50.0F;
        this.cooldownTimer = new Timer2();
        this.kind = 2;
    }

    public final void updateCooldown() {
        // The camera shakes once the short cooldown timer started in hitScan runs out.
        if (this.cooldownTimer.isRunning()) {
            this.cooldownTimer.tick();
            if (this.cooldownTimer.isExpired()) {
                PlayerWeapons.instance.camera.shakeAmplitude += MathUtil.random.nextFloat() * 4.0F;
            }
        }
    }

    public final void updateState() {
        Game engine = Game.instance;
        switch (this.state) {
            case 2:
                this.updateCooldown();
                return;
            case 4: {
                Actor actor = this;
                if (actor.subState == 2) {
                    actor.onComplete();
                }
                return;
            }
            // Handoff, run once subState reaches 2 after onEquip has set state 8.
            case 8: {
                Game engine2 = engine;
                CaptureState capture = this;
                if (capture.subState == 2) {
                    // The next weapon is handed to the weapons and updated twice before the
                    // link is dropped; actors suspended in onEquip are then refreshed.
                    capture.weapons.current = capture.target;
                    // finishFiring on the target moves it into its own ready state before its two
                    // ticks; for a CaptureState target that is state 16 with pendingState ARMED.
                    capture.target.finishFiring();
                    capture.target.tick(engine2, engine2.step);
                    capture.target.tick(engine2, engine2.step);
                    capture.target = null;
                    capture.weapons.state = 2;
                    // This weapon then goes to state 16 itself, and resetStateFlags also calls
                    // changeState with STATE_ARMED.
                    capture.resetStateFlags();
                    Actor.refreshAll();
                }
                return;
            }
            case 16: {
                CaptureState capture = this;
                if (capture.subState == 2) {
                    // Started only when not already running, so repeated calls during the wait
                    // don't restart it; each call ticks it once.
                    if (!capture.chargeTimer.isRunning()) {
                        capture.chargeTimer.start(500L);
                    }
                    capture.chargeTimer.tick();
                    // On expiry it completes, sets zoomMode back to 1 with the direction
                    // refreshed, and shows HUD message 1 when a HUD exists.
                    if (capture.chargeTimer.isExpired()) {
                        capture.onComplete();
                        PlayerWeapons weapons = capture.weapons;
                        weapons.zoomMode = 1;
                        capture.weapons.onDirectionChange();
                        if (Hud.instance != null) {
                            Hud.instance.showMessage(1);
                        }
                    }
                }
                return;
            }
            // Reload set up by resetState: stage 8 waits for subState 2 and starts the pause,
            // stage 2 runs the pause down and moves to stage 16, and stage 16 loads ammo and
            // returns to stage 8.
            case 32:
                switch (this.stage) {
                    case 2: {
                        CaptureState capture = this;
                        if (capture.pauseTimer.isRunning()) {
                            capture.pauseTimer.tick();
                            if (capture.pauseTimer.isExpired()) {
                                // pendingState changes from FIRING, set by resetState, to ARMED as
                                // the pause ends.
                                capture.pendingState = capture.STATE_ARMED;
                                capture.stage = 16;
                            }
                        }
                        return;
                    }
                    case 8: {
                        Actor actor = this;
                        if (actor.subState == 2) {
                            // The pause lasts fireDelay, 1500 on pauseTimer, before stage 16 is
                            // reached.
                            actor.pauseTimer.start(actor.fireDelay);
                            actor.stage = 2;
                        }
                        return;
                    }
                    case 16: {
                        Actor actor = this;
                        if (actor.subState == 2) {
                            PlayerWeapons weapons = actor.weapons;
                            weapons.zoomMode = 1;
                            actor.weapons.onDirectionChange();
                            if (Hud.instance != null) {
                                Hud.instance.showMessage(1);
                            }
                            // Loads up to magazineSize from reserve: reserve 12 gives ammo 5 and
                            // leaves 7; reserve 3 gives ammo 3 and leaves 0; reserve exactly 5
                            // takes the else branch and also ends at ammo 5 and reserve 0.
                            if (actor.reserve > actor.magazineSize) {
                                actor.ammo = actor.magazineSize;
                                actor.reserve -= actor.magazineSize;
                            } else {
                                actor.ammo = actor.reserve;
                                actor.reserve = 0;
                            }
                            // The HUD's shown ammo is updated only when a HUD exists.
                            if (Hud.instance != null) {
                                Hud.instance.displayAmmo = actor.ammo;
                            }
                            actor.stage = 8;
                            actor.onComplete();
                        }
                        return;
                    }
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void resetState() {
        // A reload already under way is not restarted; its stage and pause are left as they are.
        if (this.state == 32) {
            return;
        }
        PlayerWeapons weapons = this.weapons;
        // zoomMode 2 is set here and in onEquip; reload stage 16 and the end of state 16 set it
        // back to 1.
        weapons.zoomMode = 2;
        this.weapons.camera.set(0, this.weapons.camera.eyeX, this.weapons.camera.eyeY, this.weapons.camera.eyeZ);
        this.weapons.onDirectionChange();
        if (Hud.instance != null) {
            Hud.instance.showMessage(10);
        }
        this.state = 32;
        this.stage = 8;
        this.pendingState = this.STATE_FIRING;
    }

    public final void finishFiring() {
        super.finishFiring();
        // State 16 makes the following updateState calls run the 500 charge wait.
        this.state = 16;
        this.pendingState = this.STATE_ARMED;
    }

    public final void onEquip(Actor actor) {
        // Held until the state 8 handoff in updateState installs it as the current weapon and
        // clears this link.
        this.target = actor;
        this.pendingState = this.STATE_FIRING;
        PlayerWeapons weapons = this.weapons;
        weapons.zoomMode = 2;
        this.weapons.camera.set(0, this.weapons.camera.eyeX, this.weapons.camera.eyeY, this.weapons.camera.eyeZ);
        this.weapons.onDirectionChange();
        Actor.suspendAll();
        this.state = 8;
    }

    public final void renderOverlay(Scene container) {
        // The container is always reset; in state 2 nothing is drawn on it afterwards.
        container.reset();
        if (this.state != 2) {
            super.renderOverlay(container);
        }
    }

    public final void resetStateFlags() {
        this.state = 16;
        this.changeState(this.STATE_ARMED);
    }

    public final void hitScan() {
        super.hitScan();
        // Matrix A is the camera orientation with no extra offset and matrix B is the same moved
        // 200 along -Z; the shared SceneNode matrix and MathUtil scratch arrays are overwritten by
        // this call.
        SceneNode.sharedMatrix.setIdentity();
        SceneNode.sharedMatrix.multiply(PlayerWeapons.instance.camera.orientation);
        SceneNode.sharedMatrix.translate(0.0F, 0.0F, 0.0F);
        SceneNode.sharedMatrix.copyTo(MathUtil.matrixA);
        SceneNode.sharedMatrix.setIdentity();
        SceneNode.sharedMatrix.multiply(PlayerWeapons.instance.camera.orientation);
        SceneNode.sharedMatrix.translate(0.0F, 0.0F, -200.0F);
        SceneNode.sharedMatrix.copyTo(MathUtil.matrixB);
        // Entries 3, 7 and 11 hold the translation, so B minus A is the orientation applied to (0,
        // 0, -200) with any translation of the orientation cancelled; an identity orientation
        // gives (0, 0, -200), normalized to (0, 0, -1).
        MathUtil.tmpB[0] = MathUtil.matrixB[3] - MathUtil.matrixA[3];
        MathUtil.tmpB[1] = MathUtil.matrixB[4 + 3] - MathUtil.matrixA[4 + 3];
        MathUtil.tmpB[2] = MathUtil.matrixB[2 * 4 + 3] - MathUtil.matrixA[2 * 4 + 3];
        MathUtil.normalize(MathUtil.tmpB);
        // The particle starts at A's translation and travels along that unit direction with range
        // 50.
        GrenadeManager.instance.spawnParticle(true, MathUtil.matrixA[3], MathUtil.matrixA[4 + 3], MathUtil.matrixA[2 * 4 + 3], MathUtil.tmpB[0], MathUtil.tmpB[1], MathUtil.tmpB[2], this.range, 101);
        // The shake from updateCooldown follows the shot once this 150 cooldown runs out.
        this.cooldownTimer.start(150L);
    }

    /**
     * Both timers are null afterwards, so updateState and hitScan must not run after this.
     */
    public final void releaseTimers() {
        // The base class releases its timers first, then this class disposes both of its own.
        super.releaseTimers();
        this.chargeTimer.dispose();
        this.chargeTimer = null;
        this.cooldownTimer.dispose();
        this.cooldownTimer = null;
    }
}
