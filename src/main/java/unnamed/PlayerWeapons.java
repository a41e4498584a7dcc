/*
 * Runs a keyboard-controlled entity that holds up to five weapons (only the AK when Config.demo is
 * set), health, armor, lives, score and kills, and keeps the HUD in step with them. onAttach
 * builds the weapons from level counts or from values that readState stored, and onRestore places
 * the entity, applies saved values and turns the static switches on or off by difficulty. Each
 * frame, onFrame ticks the current weapon and runs the updateWeapon state machine, which turns key
 * bits into facing, speed, camera moves and firing. onFrame then runs the save and nav-mesh
 * timers, physics and the flight and blast of up to four grenades. Other code reaches this object
 * through PlayerWeapons.instance, and the entity also shares Hud.instance, GrenadeManager.instance
 * and the static switches godMode, infiniteAmmo, noClip and fastFire.
 */
package unnamed;

import com.gardelin.engine.framework.IUMidletBase;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

public final class PlayerWeapons extends Entity {
    public static PlayerWeapons instance;
    /**
     * Loaded only when Config.demo is off; after loading it gets state 64 in place of finishSetup,
     * which is the state handleFire waits in for a key release.
     */
    public ChargeShot grenade;
    public AkEntity ak;
    /**
     * Set the first time updateWeapon sees state 32; while true, onFrame stops ticking the current
     * weapon and links and onRender stops drawing it. resetHealth clears it.
     */
    private boolean dead;
    /**
     * Runs only in state 16 with weapon slot 0; when it runs out after holdDuration, throwState
     * becomes 1.
     */
    private Timer2 holdTimer;
    /**
     * Stays null when Config.demo is set, as do knife, mp5 and grenade.
     */
    public CaptureState rifle;
    private KnifeEntity knife;
    public Mp5Entity mp5;
    /**
     * Index 0 to 4 for knife, rifle, ak, mp5 and grenade as switchWeapon and selectWeapon assign
     * it; it also picks the speed cap in updateWeapon and, at 1, hands camera keys to state 1024.
     */
    private int weaponSlot;
    /**
     * onDirectionChange zooms to 15 for 1 and to 70 for 2 and ignores any other value; the
     * constructor starts it at 2.
     */
    public byte zoomMode;
    /**
     * The weapon that onRender draws, onFrame ticks and firing activates; it stays null until the
     * first switch assigns it.
     */
    public Actor current;
    public int kills;
    /**
     * Counts down saveInterval; tickTimers saves on expiry and restarts it.
     */
    private Timer2 saveTimer;
    /**
     * The constructor gives it a 1000 ms duration; onFrame re-checks navMesh each time it expires
     * while running.
     */
    private Timer2 navMeshTimer;
    public static boolean noClip;
    public int score;
    public static boolean godMode;
    public NavMesh navMesh;
    /**
     * Allocated with three entries in the constructor and filled by readState; onRestore sends it
     * to camera.setPosition.
     */
    private float[] savedCameraPosition;
    private float[] savedPosition;
    private short savedAk;
    private int savedScore;
    private short savedGrenade;
    private short savedArmor;
    private int savedKills;
    private short savedHealth;
    /**
     * Holds the saved camera.angleY: readState fills savedRecoilX, Y, Z and W from tiltX, tiltY,
     * angleY and tiltZ in that order, and onRestore copies them back the same way.
     */
    private float savedRecoilZ;
    private short savedRifle;
    private boolean savedGodMode;
    private boolean savedInfAmmo;

    /**
     * Static, so every instance shares it: state 16 sets it to 0 or 1, and updateSpeed reads it to
     * choose a 0.8 or 1.2 speed step per call.
     */
    private static byte throwState;
    /**
     * Holds the rifle's ammo value: with the write order reserve, ammo, maxAmmo, readState fills
     * savedRifleRot with reserve, savedRifleSlot with ammo and savedRifle with maxAmmo; the Mp5,
     * grenade and AK fields follow the same pattern.
     */
    private short savedRifleSlot;
    private short savedRifleRot;
    private short savedMp5Rot;
    private short savedGrenadeRot;
    private short savedGrenadeSlot;
    private short savedAkSlot;
    private short savedLives;
    private short savedMp5Slot;
    /**
     * Milliseconds that slot 0 must keep moving in state 16 before throwState switches to 1.
     */
    private static long holdDuration = 1300L;
    private short savedMp5;
    private byte savedWeaponSlot;
    private float savedRecoilW;
    private float savedRecoilY;
    private short savedExtraLives;
    private float savedRecoilX;
    private short savedAkRot;
    /**
     * Play time carried over from a save; onFrame adds it to Game.instance.time for the HUD clock,
     * and fresh starts set it to 0.
     */
    private long savedTime;
    /**
     * Nesting counter: beginPause adds one, endPause takes one away, and updateWeapon does nothing
     * while it is nonzero; onRestore forces it back to 0.
     */
    public int pauseCount;
    /**
     * Heading passed to rotateY; only single-direction facings change it, so diagonals keep the
     * last one.
     */
    private float facingYaw;
    public int aimStep;
    /**
     * Set by onEnter; handleFire and canFire do nothing while it is false.
     */
    public boolean active;
    public static boolean fastFire;
    public static boolean infiniteAmmo;
    /**
     * Set by readState so that onAttach takes saved ammo and armor and skips the default weapon
     * choice; onRestore clears it only when mp5 exists.
     */
    private boolean restored = false;
    /**
     * While true, firing is suppressed; a fresh press of bit 0x80 or 0x1000 clears it, but nothing
     * fires on that same frame.
     */
    public boolean blocked;
    /**
     * When set, updateOrientation clears it and zeroes prevFacing so the strafe vector and heading
     * are recomputed for any nonzero facing.
     */
    public boolean dirty;
    /**
     * Ticked only in state 8 by updateThrow.
     */
    private Timer2 shootTimer;
    /**
     * Milliseconds between automatic saves, restarted after each expiry.
     */
    private long saveInterval = 3000L;
    /**
     * Entries 0 and 1 are the first two setFollow arguments, and entries 2 to 4 are the offset
     * added to the position and passed to yawLeft, yawRight and setOffset; onRestore overwrites
     * entry 1 with yawOffset.
     */
    private final float[] cameraOffset = new float[] {0.0F, -180.0F, 0.0F, 24.0F, 0.0F};

    /**
     * Only ORs bits into flags and never clears any.
     */
    public final void markStateChanged() {
        super.flags |= 335544320L;
    }

    /**
     * Each weapon is built in a fixed order: load, reset, loadAssets, then either saved ammo
     * (after readState) or the level count from Game.instance, then finishSetup. The grenade takes
     * state 64 instead of finishSetup, and demo builds load only the AK.
     */
    public final void onAttach(Game game) {
        super.flags |= 0x4002001800022L;
        if (!Config.demo) {
            this.rifle = (CaptureState)SceneNode.load(Game.instance, "/entities/rifle.sia");
            this.rifle.reset();
            this.rifle.loadAssets();
            // Given how readState fills the fields, setAmmo receives reserve, maxAmmo and ammo in
            // that order.
            if (restored) this.rifle.setAmmo(savedRifleRot, savedRifle, savedRifleSlot);
            else this.rifle.setCount(Game.instance.rifleCount);
            this.rifle.finishSetup();
        }

        this.ak = (AkEntity)SceneNode.load(Game.instance, "/entities/AK.sia");
        this.ak.reset();
        this.ak.loadAssets();
        if (this.restored) {
            this.ak.setAmmo(savedAkRot, savedAk, savedAkSlot);
        } else {
            this.ak.setCount(Game.instance.akCount);
        }
        this.ak.finishSetup();
        if (!Config.demo) {
            this.knife = (KnifeEntity)SceneNode.load(Game.instance, "/entities/knife.sia");
            this.knife.reset();
            this.knife.loadAssets();
            // The knife gets count -1 whether or not a save was read.
            this.knife.setCount(-1);
            this.knife.finishSetup();

            this.mp5 = (Mp5Entity)SceneNode.load(Game.instance, "/entities/MP5.sia");
            this.mp5.reset();
            this.mp5.loadAssets();
            if (restored) this.mp5.setAmmo(savedMp5Rot, savedMp5, savedMp5Slot);
            else this.mp5.setCount(Game.instance.mp5Count);
            this.mp5.finishSetup();

            this.grenade = (ChargeShot)SceneNode.load(Game.instance, "/entities/grenade.sia");
            this.grenade.reset();
            this.grenade.loadAssets();
            if (restored) this.grenade.setAmmo(savedGrenadeRot, savedGrenade, savedGrenadeSlot);
            else this.grenade.setCount(Game.instance.grenadeCount);
            this.grenade.state = 64;
        }

        if (this.restored) {
            this.vitals.armor = this.savedArmor;
        } else {
            this.vitals.armor = Game.instance.startArmor;
        }

        // A restored entity gets its weapon from onRestore; otherwise demo builds start on slot 2
        // (AK) and full builds on slot 3 (MP5).
        if (!this.restored) {
            if (Config.demo) this.switchWeapon(2);
            else {
                this.switchWeapon(3);
            }
        }

        if (!this.restored) {
            this.setState((byte)4);
            this.initWeapons();

            // Zeroing savedTime makes the HUD clock show the game time alone on a fresh start.
            savedTime = 0L;
        }

        if (Hud.instance != null) {
            Hud.instance.health = this.vitals.health;
            Hud.instance.armor = this.vitals.armor;
            if (current != null) Hud.instance.reserveAmmo = current.reserve;
            Hud.instance.score = this.score;
            // The HUD grenade count is the grenade's maxAmmo, which is the same value onRestore
            // shows from savedGrenade.
            if (!Config.demo) Hud.instance.grenadeCount = instance.grenade.maxAmmo;
        }

        // Starts the periodic save countdown that tickTimers watches; onRestore restarts it as
        // well.
        saveTimer.start(saveInterval);
    }

    /**
     * With gameMode 0 and no save, a pending respawn restores only health and clears kills and
     * score, keeping ammo; otherwise resetWeapons refills counts and vitals. A reset request then
     * forces fixed ammo, lives and vitals and clears all four static switches. With gameMode 1,
     * ammo and lives are fixed before resetWeapons runs.
     */
    public final void onUpdateState() {
        if (Game.gameMode == 0) {
            if (!IUMidletBase.instance.hasSavedGame()) {
                if (Game.instance.respawnPending) {
                    this.vitals.health = 100;
                    Hud.instance.health = 100;
                    kills = score = 0;
                    Hud.instance.kills = kills;
                    Hud.instance.score = score;
                }
                else this.resetWeapons();
            }

            // Runs after the branch above, so on a reset these fixed values override anything
            // resetWeapons set.
            if (Game.resetRequested) {
                if (!Config.demo) {
                    this.rifle.ammo = 5;
                    this.mp5.ammo = 7;
                    this.grenade.ammo = 0;
                    this.rifle.maxAmmo = 2;
                    this.mp5.maxAmmo = 7;
                    this.grenade.maxAmmo = 0;
                    this.rifle.setCount(Game.instance.rifleCount);
                    this.mp5.setCount(Game.instance.mp5Count);
                    this.grenade.setCount(Game.instance.grenadeCount);
                }
                this.ak.ammo = 30;
                this.ak.maxAmmo = 15;
                this.ak.setCount(Game.instance.akCount);
                this.vitals.lives = 0;
                this.vitals.extraLives = 0;
                this.vitals.health = 100;
                this.vitals.armor = 100;
                this.kills = 0;
                this.score = 0;
                Hud.instance.score = this.score;
                Hud.instance.kills = this.kills;
                Hud.instance.health = 100;
                Hud.instance.armor = 100;
                infiniteAmmo = false;
                godMode = false;
                noClip = false;
                fastFire = false;
            }
        } else if (Game.gameMode == 1) {
            if (!Config.demo) {
                this.rifle.ammo = 5;
                this.mp5.ammo = 7;
                this.grenade.ammo = 0;
            }
            this.ak.ammo = 30;
            this.vitals.lives = 0;
            this.vitals.extraLives = 0;
            this.resetWeapons();
        }
        // Demo builds always end on slot 2; full builds use slot 3 on a fresh start or the slot
        // stored by readState.
        if (Config.demo) {
            this.switchWeapon(2);
        } else {
            if (!IUMidletBase.instance.hasSavedGame()) this.switchWeapon(3);
            else this.switchWeapon(this.savedWeaponSlot);
        }
    }

    /**
     * Also clears dead and returns to state 2 with zero speed, so the weapon renders and ticks
     * again.
     */
    public final void resetHealth() {
        this.vitals.health = 100;
        Hud.instance.health = this.vitals.health;
        this.dead = false;
        this.resetState();
    }

    /**
     * Has two paths: a kind-4 current weapon is activated while a fire bit is held and launched
     * when the bit is released, and any other weapon fires whenever canFire agrees.
     */
    private void handleFire() {
        // charged weapons (grenade) are held and thrown on release
        if (this.current.kind == 4) {
            if (active) {
                // A blocked charge weapon ignores this frame; a fresh press only unblocks it for
                // the next frame.
                if (this.blocked) {
                    if (((this.pressedKeys & 0x80) != 0) || ((this.pressedKeys & 0x1000) != 0)) {
                        this.blocked = false; return;
                    }
                    else return;
                }
                // In state 2, holding 0x80 or 0x1000 with ammo left and the weapon ready calls
                // activate and shows the hint.
                if (this.current.state == 2) {
                    if (((this.heldKeys & 0x80) != 0 || (this.heldKeys & 0x1000) != 0)
                            && this.current.hasAmmo() && this.current.isReady()) {
                        this.current.activate();
                        Hud.instance.showHint();
                        return;
                    }
                } else if (this.current.state == 64) {
                    // A charged grenade waits, with the hint shown, until the fire key is let go.
                    if (((this.releasedKeys & 0x80) == 0) && ((this.releasedKeys & 0x1000) == 0)) {
                        Hud.instance.showHint();
                        return;
                    }
                    if (((this.releasedKeys & 0x80) != 0) || ((this.releasedKeys & 0x1000) != 0)) {
                        // The launch origin is the camera orientation moved by the weapon offset
                        // plus chargeOffset; entries 3, 7 and 11 of the copied matrix are its
                        // translation and serve as the start point.
                        ChargeShot chg = (ChargeShot)this.current;
                        chg.chargeSource.select(chg.chargeIndex);
                        SceneNode.sharedMatrix.setIdentity();
                        SceneNode.sharedMatrix.multiply(PlayerWeapons.instance.camera.orientation);
                        SceneNode.sharedMatrix.translate(chg.offset[0] + chg.chargeOffset[0], chg.offset[1] + chg.chargeOffset[1], chg.offset[2] + chg.chargeOffset[2]);
                        SceneNode.sharedMatrix.copyTo(MathUtil.camMatrix);
                        // With a target set, aimDir keeps whatever MathUtil.aimDir already holds.
                        if (chg.target == null) {
                            // no target: aim straight ahead of the camera
                            SceneNode.sharedMatrix.setIdentity();
                            SceneNode.sharedMatrix.multiply(PlayerWeapons.instance.camera.orientation);
                            SceneNode.sharedMatrix.translate(0.0F, 0.0F, -200.0F);
                            SceneNode.sharedMatrix.copyTo(MathUtil.worldMatrix);
                            // The direction is the point 200 units ahead minus the origin,
                            // normalized, so the distance only fixes which way it points.
                            MathUtil.aimDir[0] = MathUtil.worldMatrix[3] - MathUtil.camMatrix[3];
                            MathUtil.aimDir[1] = MathUtil.worldMatrix[7] - MathUtil.camMatrix[7];
                            MathUtil.aimDir[2] = MathUtil.worldMatrix[11] - MathUtil.camMatrix[11];
                            MathUtil.normalize(MathUtil.aimDir);
                        }

                        GrenadeManager gm = GrenadeManager.instance;
                        // Takes the first of the four grenade slots that is not visible; when all
                        // four are in flight nothing launches, but the charge still restarts
                        // below.
                        for (int i = 0; i < 4; i++) {
                            if (!gm.grenades[i].visible) {
                                // Each launch sets damage to 120, and onFrame later uses it in the
                                // blast.
                                gm.grenades[i].damage = 120;
                                gm.grenades[i].launch(MathUtil.camMatrix[3], MathUtil.camMatrix[7], MathUtil.camMatrix[11], MathUtil.aimDir[0], MathUtil.aimDir[1], MathUtil.aimDir[2]);
                                break;
                            }
                        }

                        if (Hud.instance != null) Hud.instance.refresh();

                        chg.restart();
                        Hud.instance.updateHud();
                        return;
                    }
                }
            }
        } else {
            if (this.canFire()) {
                this.current.activate();
            }
        }
    }

    /**
     * Accepts every position.
     */
    public final boolean allowMove(float x, float y, float z) {
        return true;
    }

    /**
     * Reloads the current weapon when it is one of the five weapon types; a current weapon of any
     * other type does nothing.
     */
    private void reloadCurrent() {
        if (this.current instanceof AkEntity) {
            this.current.reload();
            return;
        }
        if (this.current instanceof ChargeShot) {
            this.current.reload();
            return;
        }
        if (this.current instanceof Mp5Entity) {
            this.current.reload();
            return;
        }
        if (this.current instanceof CaptureState) {
            this.current.reload();
            return;
        }
        if (this.current instanceof KnifeEntity) {
            this.current.reload();
        }
    }

    /**
     * Returns true when the current weapon should fire this frame. Holding bit 0x80 or 0x1000
     * fires when ammo remains and the weapon is ready. For slots other than 0, releasing either
     * bit also fires if the weapon is ready and reloaded. An empty weapon starts a reload on
     * either path instead of firing.
     */
    private boolean canFire() {
        if (!this.active) return false;
        if (this.blocked) {
            if (((this.pressedKeys & 0x80) != 0) || ((this.pressedKeys & 0x1000) != 0))
            this.blocked = false;
            return false;
        }
        if (((this.heldKeys & 0x80) != 0) || ((this.heldKeys & 0x1000) != 0)) {
            if (this.current.hasAmmo()) {
                if (this.current.isReady()) return true;
            } else this.reloadCurrent();
        }
        // Slot 0 fires only while a key is held and never on release.
        if (this.weaponSlot == 0) return false;
        if (((this.releasedKeys & 0x80) != 0) || ((this.releasedKeys & 0x1000) != 0)) {
            if (this.current.hasAmmo()) {
                if (this.current.isReady() && this.current.isReloaded()) return true;
            } else this.reloadCurrent();
        }
        return false;
    }

    /**
     * Puts the entity back in state 2 with no combo and zero speed; pausing, selectPlan and
     * updateThrow all rely on it.
     */
    public final void resetState() {
        this.state = 2;
        this.inCombo = false;
        this.maxSpeed = 0.0F;
        this.curSpeed = 0.0F;
    }

    /**
     * Plan 2 clears input, movement, state and targets; every other plan goes to Entity.
     */
    public final void selectPlan(int plan) {
        switch (plan) {
            case 2:
                this.actionPhase = 2;
                this.clearInput();
                this.resetMovement();
                this.resetState();
                this.clearTargets();
                return;
            default:
                super.selectPlan(plan);
                return;
        }
    }

    public final void onIdle() {}

    /**
     * State machine run once per frame from onFrame: 2 waits for direction keys, 4 waits for the
     * weapon, 8 runs the shot timer, 16 moves, 32 marks death and 1024 moves only the camera. Any
     * other state just reads input.
     */
    public final void updateWeapon() {
        if (this.pauseCount != 0) return;
        if (!Game.instance.ready) return;
        this.clearFrame();
        switch (this.state) {
            case 2:
                this.handleInput();
                this.inCombo = false;
                byte flags;
                // A nonzero value equal to facing starts movement in state 16, with a speed cap by
                // slot: 6.5 for slot 0, 7.0 for slots 1 and 2, 7.5 for slots 3 and 4. A different
                // nonzero value calls turnTo instead, and movement is tried again next frame.
                if ((flags = super.getStateFlags()) != 0) {
                    if (flags == this.facing) {
                        switch (this.weaponSlot) {
                            case 0:
                                this.maxSpeed = 6.5F;
                                break;
                            case 1:
                                this.maxSpeed = 7.0F;
                                break;
                            case 2:
                                this.maxSpeed = 7.0F;
                                break;
                            case 3:
                                this.maxSpeed = 7.5F;
                                break;
                            case 4:
                                this.maxSpeed = 7.5F;
                                break;
                        }
                        this.inCombo = true;
                        this.state = 16;
                    } else this.turnTo(flags);
                }
                this.handleFire();
                break;
            case 4:
                this.handleInput();
                // Leaves state 4 only once the current weapon itself reaches state 2.
                if (this.current.state == 2) {
                    this.resetState();
                }
                break;
            case 8:
                this.handleInput();
                this.updateThrow();
                break;
            case 16:
                this.handleInput();
                switch (this.weaponSlot) {
                    // With slot 0, holdTimer starts on the first moving frame; after 1300 ms
                    // throwState becomes 1, so steps grow to 1.2 and the cap rises from 6.5 to
                    // 7.0. Other slots keep throwState at 0.
                    case 0:
                        if (!this.holdTimer.isRunning()) {
                            this.holdTimer.start(holdDuration);
                            throwState = 0;
                        }
                        this.holdTimer.tick();
                        if (this.holdTimer.isExpired()) {
                            throwState = 1;
                            this.maxSpeed = 7.0F;
                        }
                        break;
                    default:
                        throwState = 0;
                        break;
                }
                // queuedPlan holds the direction flags stored at the end of the previous frame;
                // while it is nonzero the entity turns toward it and advances, and a zero value
                // ends movement through resetState.
                if (this.queuedPlan != 0) {
                    if (this.queuedPlan != this.facing)
                    this.turnTo(this.queuedPlan);
                    this.advanceSequence();
                } else this.resetState();
                if (this.canFire()) this.current.activate();
                this.queuedPlan = super.getStateFlags();
                break;
            case 32:
                // Only sets dead once and skips input, so no further action runs in state 32.
                if (dead) return;
                dead = true;
                return;
            // Entered when switchWeapon selects slot 1: every direction bit turns or tilts the
            // camera at the slow rate and the entity does not move, while firing still runs.
            case 1024:
                this.handleInput();
                if ((this.releasedKeys & 0x100) != 0) {
                    this.camera.turnLeft();
                    this.clearAngle();
                }
                if ((this.releasedKeys & 0x400) != 0) {
                    this.camera.turnRight();
                    this.clearAngle();
                }
                if ((this.releasedKeys & 0x4000) != 0) {
                    this.camera.tiltUpSlow();
                    this.clearAngle();
                }
                if ((this.releasedKeys & 0x10000) != 0) {
                    this.camera.tiltDownSlow();
                    this.clearAngle();
                }
                if (((this.releasedKeys & 8) != 0) || ((this.releasedKeys & 0x200) != 0)) {
                    this.camera.tiltUpSlow();
                    this.clearAngle();
                }
                if (((this.releasedKeys & 0x20) != 0) || ((this.releasedKeys & 0x800) != 0)) {
                    this.camera.turnLeft();
                    this.clearAngle();
                }
                if (((this.releasedKeys & 0x40) != 0) || ((this.releasedKeys & 0x2000) != 0)) {
                    this.camera.turnRight();
                    this.clearAngle();
                }
                if (((this.releasedKeys & 0x10) != 0) || ((this.releasedKeys & 0x8000) != 0)) {
                    this.camera.tiltDownSlow();
                    this.clearAngle();
                }
                this.handleFire();
                break;
            default:
                this.handleInput();
                break;
        }
    }

    public final byte getStateFlags() {
        return super.getStateFlags();
    }

    /**
     * Maps key bits to direction bits 8, 4, 2 and 1, and opposite pairs cancel. Example: 0x10 with
     * 0x100 gives 8|2 = 10; 0x10 with 8 gives 0; 0x100 with 0x400 gives 0, because the mask
     * 0xfffffffd clears the 2 bit.
     */
    public final byte translateInput(final int keys) {
        byte result = 0;
        if ((keys & 0x10) != 0 || (keys & 0x8000) != 0) {
            result = 8;
        }
        if ((keys & 8) != 0 || (keys & 0x200) != 0) {
            if ((result & 8) != 0) result = 0;
            else result = 4;
        }
        if ((keys & 0x100) != 0) result |= 0x2;
        if ((keys & 0x400) != 0) {
            if ((result & 2) != 0) result &= 0xfffffffd;
            else result |= 0x1;
        }
        return result;
    }

    /**
     * Resets input, movement and targets and advances one step, then re-enables firing with
     * blocked cleared.
     */
    public final void onEnter() {
        this.clearInput();
        this.resetMovement();
        this.resetState();
        this.clearTargets();
        this.advanceSequence();
        this.active = true;
        this.blocked = false;
        if (IUMidletBase.active && this.hud != null) {
            this.hud.reset();
        }
    }

    /**
     * Always reports true.
     */
    public final boolean isPaused() {
        return true;
    }

    /**
     * Acts only while shootTimer runs. On expiry, resetState sets state 2 and zero speed, and the
     * next line overrides the state with 0.
     */
    public final void updateThrow() {
        if (this.shootTimer.isRunning()) {
            this.shootTimer.tick();
            if (this.shootTimer.isExpired()) {
                this.resetState();
                this.state = 0;
            }
        }
    }

    /**
     * Counts a kill, then checks this entity's own health. At 0 or below it spends a life and
     * refills health to 100, or with no lives left enters state 32 and hides the HUD. Otherwise it
     * pushes the camera back along forwardVec with up to 0.05 of random offset per axis and tilts
     * it by 1.5.
     */
    public final void onShoot() {
        this.kills++;
        Hud.instance.kills = this.kills;
        if (this.vitals.health <= 0) {
            if (this.vitals.lives > 0) {
                this.vitals.lives--;
                this.vitals.health = 100;
                Hud.instance.health = this.vitals.health;
                return;
            }
            this.state = 32;
            Hud.instance.hideAll();
            return;
        }
        // Example: forwardVec[0] = 1 and nextInt giving 3 move x by -(1 + 0.03) * 1.2 = -1.236.
        instance.camera.translate(-(instance.forwardVec[0] + MathUtil.random.nextInt(6) * 0.01f) * 1.2f, 0.0f, -(instance.forwardVec[2] + MathUtil.random.nextInt(6) * 0.01f) * 1.2f);
        instance.camera.tiltX += 1.5f;
    }

    /**
     * Negative amounts are damage and positive amounts heal up to 100. With flag set, armor
     * absorbs absDmg times armorRatio (0.4 from the constructor), capped at the current armor, yet
     * armor itself drops by 2 per hit. Example: amount -50, flag true, armor 100 gives halfDmg 20,
     * armor 98 and a health loss of 30.
     */
    public final void applyDamage(int amount, boolean flag) {
        if (amount < 0) {
            int absDmg = -amount;
            int halfDmg = 0;
            if (flag) {
                halfDmg = (int)(absDmg * this.armorRatio);
            }
            if (this.vitals.armor < halfDmg) halfDmg = this.vitals.armor;
            this.vitals.armor -= 2;
            // When armor goes below zero, one extraLife is spent to refill it to 100; with none
            // left it stays at 0.
            if (this.vitals.armor < 0) {
                if (this.vitals.extraLives > 0) {
                    this.vitals.extraLives--;
                    this.vitals.armor = 100;
                } else this.vitals.armor = 0;
            }
            this.vitals.health -= (absDmg - halfDmg);
            // Health is clamped at 0; state 32 is entered elsewhere, in onShoot.
            if (this.vitals.health <= 0) this.vitals.health = 0;
            if (Hud.instance != null) {
                Hud.instance.health = this.vitals.health;
                Hud.instance.armor = this.vitals.armor;
            }
            return;
        }
        this.vitals.health += amount;
        if (this.vitals.health > 100) this.vitals.health = 100;
        if (Hud.instance != null) {
            Hud.instance.health = this.vitals.health;
        }
    }

    /**
     * The entity is followed by a ThirdPersonCamera, which onRestore and handleInput cast to.
     */
    protected final Camera createCamera() {
        return new ThirdPersonCamera(this);
    }

    /**
     * Recomputes forwardVec from camera.angleY on every call, but the strafe vector and heading
     * only when facing differs from prevFacing. Each single direction maps to a strafe direction
     * and a heading offset; the diagonal codes 5, 6, 9 and 10 keep both and only update
     * prevFacing.
     */
    public final void updateOrientation() {
        if (this.dirty) {
            this.dirty = false;
            this.prevFacing = 0;
        }
        this.yaw = this.camera.angleY;
        // Example: yaw 0 gives forwardVec (cos 90, 0, -sin 90) = (0, 0, -1).
        this.forwardVec[0] = MathUtil.cos(this.yaw + 90.0F);
        this.forwardVec[1] = 0.0F;
        this.forwardVec[2] = -MathUtil.sin(this.yaw + 90.0F);
        this.forwardVec[3] = 0.0F;
        if (this.prevFacing == this.facing) return;
        switch (this.facing) {
            case 1:
                this.strafeVec[0] = MathUtil.cos(this.yaw);
                this.strafeVec[2] = -MathUtil.sin(this.yaw);
                this.facingYaw = this.yaw + 90.0F;
                break;
            case 2:
                this.strafeVec[0] = MathUtil.cos(this.yaw + 180.0F);
                this.strafeVec[2] = -MathUtil.sin(this.yaw + 180.0F);
                this.facingYaw = this.yaw - 90.0F;
                break;
            case 4:
                this.strafeVec[0] = MathUtil.cos(this.yaw + 90.0F);
                this.strafeVec[2] = -MathUtil.sin(this.yaw + 90.0F);
                this.facingYaw = this.yaw + 180.0F;
                break;
            case 5:
            case 6:
            case 9:
            case 10:
                // diagonal directions keep the previous heading
                break;
            case 8:
                this.strafeVec[0] = MathUtil.cos(this.yaw - 90.0F);
                this.strafeVec[2] = -MathUtil.sin(this.yaw - 90.0F);
                this.facingYaw = this.yaw;
                break;
            // Facing 0, which clearAngle sets, lands here and gets the same result as code 4.
            default:
                this.strafeVec[0] = MathUtil.cos(this.yaw + 90.0F);
                this.strafeVec[2] = -MathUtil.sin(this.yaw + 90.0F);
                this.facingYaw = this.yaw + 180.0F;
                break;
        }
        this.prevFacing = this.facing;
        rotateY(this.facingYaw, 0.0F, 1.0F, 0.0F);
    }

    /**
     * While interpolating, the new value is interpFrom times maxSpeed, capped at interpLimit.
     * Example: interpFrom 2 with maxSpeed 7 gives 14; with interpLimit 10 it caps, deltaOut is 8,
     * and the cap ends interpolation, marks a move and releases pendingTween.
     */
    public final void updateSpeed() {
        if (interpolating) {
            deltaOut = 0.0f;
            float calcSpeed = interpFrom * maxSpeed;
            if (calcSpeed > interpLimit) {
                calcSpeed = interpLimit;
                this.wasMoved = true;
                this.collisionFlags |= 1;
                interpolating = false;
                if (pendingTween != null) {pendingTween.state = 1; pendingTween = null;}
            }
            deltaOut = calcSpeed - interpFrom;
            interpFrom = calcSpeed;
            return;
        }
        // The check comes before the add, so the speed can pass maxSpeed for one call. Example:
        // cap 6.5 with 0.8 steps gives 5.6, 6.4, 7.2, and the next call sets it to 6.5.
        if (curSpeed < maxSpeed) {
            switch (throwState) {
                case 0:
                    curSpeed += 0.8F;
                    break;
                case 1:
                    curSpeed += 1.2F;
                    break;
                default:
                    curSpeed += 0.8F;
                    break;
            }
        }
        else curSpeed = maxSpeed;
        deltaOut = curSpeed;
    }

    /**
     * Grenades render even while dead; only the current weapon is hidden.
     */
    public final void onRender(Scene scene) {
        Scene.current.applyCamera(this);
        if (!dead) {
            if (this.current != null) {
                this.current.render(scene);
            }
        }
        GrenadeManager.instance.render(scene);
    }

    /**
     * Per-frame order: weapon tick and links (while alive), updateWeapon, clearing per-frame
     * flags, timers, the nav-mesh check, physics, particles, grenades, then the world tick and HUD
     * clock.
     */
    public final void onFrame(Game game, int frame_ms) {
        final PlayerWeapons self = this;

        if (!dead) {
            if (this.current != null) {
                this.current.tick(game, frame_ms);
            }
            updateLinks();
        }
        updateWeapon();
        // These flags are cleared after updateWeapon and before updatePhysics, so the values they
        // get later in the frame are what the next updateWeapon sees.
        this.wasMoved = false;
        this.hasTarget = false;
        this.collisionFlags = 0;
        this.tickTimers();

        if (self.navMeshTimer.isRunning()) {
            self.navMeshTimer.tick();
            if (self.navMeshTimer.isExpired()) {
                // refresh the nav mesh the player stands on
                if (self.navMesh == null) {
                    self.navMesh = Game.instance.findNavMesh(self.quaternion[0], self.quaternion[2]);
                }
                if (self.navMesh.findContainingTriangle(self.quaternion[0], self.quaternion[2]) == null) {
                    self.navMesh = Game.instance.findNavMesh(self.quaternion[0], self.quaternion[2]);
                }
            }
        }
        self.updatePhysics();

        GrenadeManager man = GrenadeManager.instance;
        // Updates all ten particles every frame, whether or not a grenade is active.
        for (byte i = 0; i < 10; i++) {
            man.particles[i].update();
        }

        for (int index = 0; index < 4; ++index) {
            if (!man.grenades[index].visible) {
                continue;
            }
            final Bullet g = man.grenades[index];
            g.quaternion[0] += g.velX;
            g.quaternion[2] += g.velZ;
            final float[] position = g.quaternion;
            // The position uses the constant-acceleration step velY + gravity/2 before velY gains
            // gravity. Example: velY 6 with gravity -1 raises y by 5.5 and leaves velY at 5.
            position[1] = (float)(position[1] + (g.velY + 0.5 * Bullet.gravity));
            g.velY += Bullet.gravity;
            final float horizontalSpeed = MathUtil.length2D(g.velX, g.velZ);
            // Bullet.gravity is static, so the value chosen from this grenade's speeds applies to
            // the next grenade in the loop and to the next frame.
            if (g.velY > horizontalSpeed) {
                Bullet.gravity = -2.0f;
            }
            else {
                Bullet.gravity = -1.0f;
            }
            // Horizontal speed shrinks by friction each frame; after a landing sets friction to
            // 0.5, it halves every frame.
            g.tmpZ = g.velZ;
            g.tmpZ *= g.friction;
            g.velZ = g.tmpZ;
            g.tmpX = g.velX;
            g.tmpX *= g.friction;
            g.velX = g.tmpX;
            // The containing hittable is looked up once and then kept until the grenade moves into
            // another one.
            if (g.hitShape == null) {
                g.hitShape = Game.instance.scene.findHittableAt(g.quaternion[0], g.quaternion[1], g.quaternion[2]);
            }
            if (g.hitShape != null) {
                final float nextX = g.quaternion[0] + g.velX;
                final float nextY = g.quaternion[1] + g.velY;
                final float nextZ = g.quaternion[2] + g.velZ;
                // A next position still inside the current box hits one of its children, when one
                // is found there.
                final boolean containsPoint3D = ((BoundingBox)g.hitShape).intersects3D(g.quaternion[0] + g.velX, g.quaternion[1] + g.velY, g.quaternion[2] + g.velZ);
                if (containsPoint3D) {
                    g.hitPoint = ((BoundingBox)g.hitShape).findChildAt(g.quaternion[0] + g.velX, g.quaternion[1] + g.velY, g.quaternion[2] + g.velZ);
                    if (g.hitPoint != null) {
                        g.onCollide(g.hitPoint);
                    }
                }
                else {
                    // A next position inside a different hittable collides against the old box's
                    // child at that point, then adopts the new box.
                    Hittable newHit = null;
                    newHit = Game.instance.scene.findHittableAt(nextX, nextY, nextZ);
                    if (newHit != null) {
                        g.hitPoint = ((BoundingBox)g.hitShape).findChildAt(g.quaternion[0] + g.velX, g.quaternion[1] + g.velY, g.quaternion[2] + g.velZ);
                        if (g.hitPoint != null) {
                            g.onCollide(g.hitPoint);
                        }
                        g.hitShape = newHit;
                    }
                    else {
                        // bounce off the walls of the current box
                        final BoundingBox bawks = (BoundingBox)g.hitShape;
                        if (g.quaternion[0] + g.velX <= bawks.minX || g.quaternion[0] + g.velX >= bawks.maxX) {
                            if (g.velX < 0.0f) {
                                g.quaternion[0] = bawks.minX;
                            }
                            if (g.velX > 0.0f) {
                                g.quaternion[0] = bawks.maxX;
                            }
                            g.velX *= 0.45f;
                            g.velX = -g.velX;
                        }
                        // A rising grenade bounces back down at 0.45 of its speed; a falling one
                        // lands on minY, stops vertically and gets friction 0.5.
                        if (g.quaternion[1] + g.velY <= bawks.minY || g.quaternion[1] + g.velY >= bawks.maxY) {
                            if (g.velY > 0.0f) {
                                g.velY *= 0.45f;
                                g.velY = -g.velY;
                            }
                            else if (g.velY <= 0.0f) {
                                g.quaternion[1] = bawks.minY;
                                g.velY = 0.0f;
                                g.friction = 0.5f;
                            }
                        }
                        // The Z check uses strict < and >, while the X and Y checks also bounce on
                        // an exact touch.
                        if (g.quaternion[2] + g.velZ < bawks.minZ || g.quaternion[2] + g.velZ > bawks.maxZ) {
                            if (g.velZ > 0.0f) {
                                g.quaternion[2] = bawks.maxZ;
                            }
                            if (g.velZ < 0.0f) {
                                g.quaternion[2] = bawks.minZ;
                            }
                            g.velZ *= 0.45f;
                            g.velZ = -g.velZ;
                        }
                    }
                }
            }
            g.translate(g.velX, g.velY, g.velZ);
            g.position.writeTo(g.orientation);
            g.resetOrientation();
            // The grenade's final orientation is composed onto the shared Bullet.pivot orientation
            // after its local transform has been applied.
            Bullet.pivot.orientation.multiply(g.orientation);
            // explode one second after launch
            if (System.currentTimeMillis() - g.spawnTime > 1000L) {
                g.fading = true;
                g.lastBounce = System.currentTimeMillis();
                // Every in-scene actor not in state 32 and closer than range takes -damage; for
                // this class's applyDamage, flag false means armor absorbs nothing. Each such
                // actor then gets knockback and onHit, and the grenade is hidden so its slot can
                // launch again.
                final Vector actors = Game.instance.scene.actors;
                for (int i = 0, size2 = actors.size(); i < size2; i++) {
                    Entity thing = (Entity) actors.elementAt(i);
                    if (thing.inScene && thing.state != 32
                            && MathUtil.distanceTo(thing.quaternion[0], thing.quaternion[1], thing.quaternion[2], g.quaternion) < g.range) {
                        thing.applyDamage(-g.damage, false);
                        thing.applyImpulse(g.knockback);
                        thing.onHit();
                    }
                }
                g.visible = false;
            }
        }

        final Vector list = Game.instance.scene.actors;
        for (int size3 = list.size(), index = 0; index < size3; ++index) {
            list.elementAt(index);
        }
        // frameTime follows the game time after the world tick.
        Game.instance.tickWorld();
        MathUtil.frameTime = Game.instance.time;
        if (MathUtil.frameTime < 144000L * 250L) {
            // The HUD clock is the current game time plus the time carried over from a save.
            if (Hud.instance != null) Hud.instance.time = Game.instance.time + savedTime;
        }
    }

    /**
     * The save timer, started on each level load and restore, saves the game when it runs out and
     * starts again, in the story mode.
     */
    public final void tickTimers() {
        super.tickTimers();
        this.saveTimer.tick();
        if (this.saveTimer.isExpired()) {
            // No save is made while in state 32 or outside gameMode 0, but the timer restarts
            // either way.
            if (Game.gameMode == 0 && this.state != 32) {
                Game.instance.saveState();
            }
            this.saveTimer.start(this.saveInterval);
        }
    }

    /** The player starts a level at its node named "start", in that node's plane. */
    public final void respawn() {
        final SceneNode start = Game.instance.scene.findByName("start");
        if (start != null) {
            this.posX = start.quaternion[0];
            this.posY = start.quaternion[1];
            this.posZ = start.quaternion[2];
            this.currentPlane = start.layer;
        }
        super.respawn();
    }

    public final void endPause() {
        --this.pauseCount;
    }

    /**
     * Also stops movement, so a paused entity does not keep its speed.
     */
    public final void beginPause() {
        ++this.pauseCount;
        this.resetState();
    }

    /**
     * Restored values are held in the saved fields until onAttach or onRestore applies them.
     * restored tells onAttach to use saved ammo in place of the level defaults. The read order must
     * be kept in step with writeState.
     */
    public final void readState(RecordInputStream stream) throws IOException {
        this.restored = true;
        if (!Config.demo) {
            this.savedGodMode = stream.readBoolean();
            this.savedRifleRot = stream.readShort();
            this.savedRifleSlot = stream.readShort();
            this.savedRifle = stream.readShort();
            this.savedMp5Rot = stream.readShort();
            this.savedMp5Slot = stream.readShort();
            this.savedMp5 = stream.readShort();
            this.savedGrenadeRot = stream.readShort();
            this.savedGrenadeSlot = stream.readShort();
            this.savedGrenade = stream.readShort();
        }
        this.savedInfAmmo = stream.readBoolean();
        this.savedWeaponSlot = stream.readByte();
        // The scene id that writeState writes is read and discarded, which keeps the following
        // fields aligned.
        stream.readInt();
        // Position and camera values are applied only in onRestore, after the scene is ready.
        this.savedPosition[0] = stream.readFloat();
        this.savedPosition[1] = stream.readFloat();
        this.savedPosition[2] = stream.readFloat();
        this.savedCameraPosition[0] = stream.readFloat();
        this.savedCameraPosition[1] = stream.readFloat();
        this.savedCameraPosition[2] = stream.readFloat();
        this.savedRecoilX = stream.readFloat();
        this.savedRecoilY = stream.readFloat();
        this.savedRecoilZ = stream.readFloat();
        this.savedRecoilW = stream.readFloat();
        this.savedAkRot = stream.readShort();
        this.savedAkSlot = stream.readShort();
        this.savedAk = stream.readShort();
        this.savedHealth = stream.readShort();
        this.savedArmor = stream.readShort();
        this.savedScore = stream.readShort();
        this.savedKills = stream.readShort();
        // Becomes savedTime, which onFrame adds to the game time for the HUD clock.
        this.savedTime = stream.readLong();
        this.savedLives = stream.readShort();
        this.savedExtraLives = stream.readShort();
    }

    /**
     * Writes in the order readState reads. Both sides skip the first block when Config.demo is
     * set, so writer and reader must agree on that flag.
     */
    @Override
    public final void writeState(RecordOutputStream stream) throws IOException {
        if (!Config.demo) {
            stream.writeBoolean(godMode);
            stream.writeShort(this.rifle.reserve);
            stream.writeShort(this.rifle.ammo);
            stream.writeShort(this.rifle.maxAmmo);
            stream.writeShort(this.mp5.reserve);
            stream.writeShort(this.mp5.ammo);
            stream.writeShort(this.mp5.maxAmmo);
            stream.writeShort(this.grenade.reserve);
            stream.writeShort(this.grenade.ammo);
            stream.writeShort(this.grenade.maxAmmo);
        }
        stream.writeBoolean(infiniteAmmo);
        stream.writeByte(weaponSlot);
        stream.writeInt(this.sceneId);
        stream.writeFloat(this.quaternion[0]);
        stream.writeFloat(this.quaternion[1]);
        stream.writeFloat(this.quaternion[2]);
        stream.writeFloat(this.camera.quaternion[0]);
        stream.writeFloat(this.camera.quaternion[1]);
        stream.writeFloat(this.camera.quaternion[2]);
        stream.writeFloat(this.camera.tiltX);
        stream.writeFloat(this.camera.tiltY);
        stream.writeFloat(this.camera.angleY);
        stream.writeFloat(this.camera.tiltZ);
        stream.writeShort(this.ak.reserve);
        stream.writeShort(this.ak.ammo);
        stream.writeShort(this.ak.maxAmmo);
        stream.writeShort(this.vitals.health);
        stream.writeShort(this.vitals.armor);
        stream.writeShort(this.score);
        stream.writeShort(this.kills);
        // Stores the HUD clock, which already includes any earlier savedTime.
        stream.writeLong(Hud.instance.time);
        stream.writeShort(this.vitals.lives);
        stream.writeShort(this.vitals.extraLives);
    }

    /**
     * Stops animation and clears targets, input and movement, but leaves vitals and weapons alone.
     */
    public final void onReset() {
        this.setAnimation(0);
        this.stopAnimation();
        this.clearTargets();
        this.clearInput();
        this.resetMovement();
    }

    /**
     * Returns at once while Game.instance.loading is set. With a save in gameMode 0, it rebuilds
     * each existing weapon from saved ammo, applies vitals, switches, weapon, position and camera,
     * and restarts the save timer. With no save, it places the entity at posX, posY and posZ and
     * sets up the follow camera. Both paths then apply difficulty switches, select the scene plan,
     * unpause and reset the view.
     */
    public final void onRestore() {
        if (Game.instance.loading) return;
        this.spawnMode = 1;
        this.spawnStep = 0;
        if (IUMidletBase.instance.hasSavedGame()) {
            if (Game.gameMode == 0) {
                final PlayerWeapons self = this;
                // Applies the same flag bits as onAttach.
                self.flags |= 0x4002001800022L;
                if (self.rifle != null) {
                    self.rifle.reset();
                    self.rifle.setAmmo(self.savedRifleRot, self.savedRifle, self.savedRifleSlot);
                    self.rifle.finishSetup();
                }
                if (self.ak != null) {
                    self.ak.reset();
                    self.ak.setAmmo(self.savedAkRot, self.savedAk, self.savedAkSlot);
                    self.ak.finishSetup();
                }
                if (self.knife != null) {
                    self.knife.reset();
                    self.knife.setCount(-1);
                    self.knife.finishSetup();
                }

                if (self.mp5 != null) {
                    self.mp5.reset();
                    self.mp5.setAmmo(self.savedMp5Rot, self.savedMp5, self.savedMp5Slot);
                    self.mp5.finishSetup();
                }
                if (self.grenade != null) {
                    self.grenade.reset();
                    self.grenade.setAmmo(self.savedGrenadeRot, self.savedGrenade, self.savedGrenadeSlot);
                    // The grenade gets state 64 instead of finishSetup, as in onAttach.
                    self.grenade.state = 64;
                }
                self.vitals.lives = self.savedLives;
                self.vitals.extraLives = self.savedExtraLives;
                self.vitals.armor = self.savedArmor;
                self.vitals.health = self.savedHealth;
                infiniteAmmo = self.savedInfAmmo;
                godMode = self.savedGodMode;
                self.switchWeapon(self.savedWeaponSlot);
                self.posX = self.savedPosition[0];
                self.posY = self.savedPosition[1];
                self.posZ = self.savedPosition[2];
                self.quaternion[0] = self.posX;
                self.quaternion[1] = self.posY;
                self.quaternion[2] = self.posZ;
                // Position goes to posX, posY, posZ, the quaternion and placeAt, then
                // syncPosition.
                self.placeAt(self.savedPosition[0], self.savedPosition[1], self.savedPosition[2]);
                self.syncPosition();
                self.camera.setPosition(self.savedCameraPosition[0], self.savedCameraPosition[1], self.savedCameraPosition[2]);
                self.camera.tiltX = self.savedRecoilX;
                self.camera.tiltY = self.savedRecoilY;
                self.camera.angleY = self.savedRecoilZ;
                self.camera.tiltZ = self.savedRecoilW;
                self.camera.updateMatrices();
                self.score = self.savedScore;
                self.kills = self.savedKills;
                // Clearing restored here makes the next onAttach use level defaults again.
                if ((self.mp5 != null) && (self.restored == true)) {
                    self.restored = false;
                }
                if (Hud.instance != null) {
                    if (self.vitals != null) {
                        Hud.instance.health = self.vitals.health;
                        Hud.instance.armor = self.vitals.armor;
                    }
                    if (self.current != null) {
                        Hud.instance.reserveAmmo = self.current.reserve;
                        // grenadeCount shows savedGrenade, the saved maxAmmo, and is set only when
                        // a current weapon exists.
                        if (!Config.demo) Hud.instance.grenadeCount = self.savedGrenade;
                    }
                    Hud.instance.score = self.score;
                    Hud.instance.kills = self.kills;
                }
                self.saveTimer.start(self.saveInterval);
                this.resetState();
            }
            // Camera mode 1 applies to any saved game, whatever the gameMode.
            this.camera.mode = 1;
        } else {
            if (Game.gameMode == 0) {
                if (Hud.instance != null && Config.demo) Hud.instance.weaponMode = 2;
            }
            final PlayerWeapons self = this;
            self.quaternion[0] = this.posX;
            self.quaternion[1] = this.posY;
            self.quaternion[2] = this.posZ;
            self.placeAt(self.quaternion[0], self.quaternion[1], self.quaternion[2]);
            // Entry 1 of cameraOffset takes yawOffset before the follow camera is set around the
            // position.
            self.cameraOffset[1] = this.yawOffset;
            ((ThirdPersonCamera)self.camera).setFollow(self.cameraOffset[0],
                    self.cameraOffset[1],
                    self.cameraOffset[2] + self.quaternion[0],
                    self.cameraOffset[3] + self.quaternion[1],
                    self.cameraOffset[4] + self.quaternion[2]);
            ((ThirdPersonCamera)self.camera).setOffset(self.cameraOffset[2], self.cameraOffset[3], self.cameraOffset[4]);
            self.syncPosition();
        }
        // Every path ends in state 2, whatever state was reached before.
        this.state = 2;
        if (Game.gameMode == 0) {
            if (!IUMidletBase.instance.hasSavedGame()) {
                // Difficulty 1 with no save restarts the clock and HUD; demo builds force
                // infiniteAmmo on, and full builds clear infiniteAmmo and godMode.
                if (Game.instance.levelInfo.difficulty == 1) {
                    savedTime = 0L;
                    Hud.instance.reset();
                    if (Config.demo) infiniteAmmo = true;
                    else {
                        infiniteAmmo = false;
                        godMode = false;
                    }
                }
                noClip = false;
                fastFire = false;
            }
            // Difficulties 2 and 3 turn their switches on even when a save was restored,
            // overriding the values read from it.
            if (Game.instance.levelInfo.difficulty == 2) {
                godMode = true;
                infiniteAmmo = true;
                fastFire = true;
            }
            else if (Game.instance.levelInfo.difficulty == 3) {
                infiniteAmmo = true;
                godMode = true;
                fastFire = true;
                noClip = true;
            }
            this.syncPosition();
            Game.instance.levelLoader.selectPlan(this.sceneId);
        }
        else if (Game.gameMode == 1) {
            infiniteAmmo = true;
            godMode = true;
            Game.instance.levelLoader.selectPlan(this.sceneId);
            savedTime = 0L;
            Hud.instance.reset();
            Hud.instance.weaponMode = this.weaponSlot;
        }
        this.pauseCount = 0;
        final SceneNode disableObj;
        // In the level whose id equals Levels.names[2], the scene object with this fixed id has
        // bit 0 of its flags cleared.
        if (Game.instance.levelInfo.levelId.equals(Levels.names[2]) && (disableObj = Game.instance.scene.findById(2009000101)) != null) {
            disableObj.flags &= ~1L;
        }
        if (Game.instance.levelLoader.activePortal != null) {
            Game.instance.levelLoader.activePortal.update(this);
        }
        this.resetView();
        // gameMode 1 sets the ThirdPersonCamera axis to Z; every other mode uses X.
        if (Game.gameMode == 1) {
            ThirdPersonCamera.axisX = 0.0f;
            ThirdPersonCamera.axisY = 0.0f;
            ThirdPersonCamera.axisZ = 1.0f;
        }
        else {
            ThirdPersonCamera.axisX = 1.0f;
            ThirdPersonCamera.axisY = 0.0f;
            ThirdPersonCamera.axisZ = 0.0f;
        }
    }

    /**
     * Null checks let it run in demo builds, where only the AK exists; health and armor are
     * refilled to 100 and kills and score cleared.
     */
    private void resetWeapons() {
        if (rifle != null) this.rifle.setCount(Game.instance.rifleCount);
        if (ak != null) this.ak.setCount(Game.instance.akCount);
        if (mp5 != null) this.mp5.setCount(Game.instance.mp5Count);
        if (grenade != null) this.grenade.setCount(Game.instance.grenadeCount);

        this.vitals.health = 100;
        this.vitals.armor = 100;
        kills = 0;
        score = 0;
        Hud.instance.score = this.score;
        Hud.instance.kills = this.kills;
        Hud.instance.health = 100;
        Hud.instance.armor = this.vitals.armor;
        if (Hud.instance != null) if (current != null) Hud.instance.reserveAmmo = current.reserve;
    }

    /**
     * Zoom 15 passes true and zoom 70 passes false to setZoom, and both clear the facing
     * afterward.
     */
    public final void onDirectionChange() {
        switch (this.zoomMode) {
            case 1:
                this.camera.setZoom(15.0f, true);
                this.clearAngle();
                return;
            case 2:
                this.camera.setZoom(70.0f, false);
                this.clearAngle();
                break;
        }
    }

    /**
     * Always returns 0. An edge on 0x40000 steps to the next weapon, skipping slot 1 unless
     * godMode and slot 2 unless infiniteAmmo, and wraps 5 to 0. Example: from slot 0 with both
     * off, 1 becomes 2 and then 3. From slot 4, 5 wraps to 0.
     */
    private byte handleInput() {
        // cycle through the available weapons
        if ((AppState.pressedEdge & 0x40000) != 0) {
            if (Config.demo) return 0;
            int weapon = this.weaponSlot;
            if (++weapon == 1 && !godMode) ++weapon;
            if (weapon == 2 && !infiniteAmmo) weapon++;
            if (weapon >= 5) weapon = 0;
            this.switchWeapon(weapon);
        }
        // An edge on 0x80000 levels the camera's X and Y tilt.
        if ((AppState.pressedEdge & 0x80000) != 0) {
            this.camera.tiltX = 0.0f;
            this.camera.tiltY = 0.0f;
        }

        // A release moves the camera, except in slot 1 where state 1024 handles these keys; a
        // press without a release this frame resets the zoom. The same pattern repeats for the
        // next three key groups.
        if (((releasedKeys & 0x20) != 0) || ((releasedKeys & 0x800) != 0)) {
            if (this.weaponSlot != 1) {
                camera.yawLeft(cameraOffset[2], cameraOffset[3], cameraOffset[4]);
                clearAngle();
            }
            if (Game.instance.levelLoader.activePortal != null) Game.instance.levelLoader.activePortal.update(this);
        }
        else if (((pressedKeys & 0x20) != 0) || ((pressedKeys & 0x800) != 0)) {
            ((ThirdPersonCamera)this.camera).resetZoom();
        }

        if (((releasedKeys & 0x40) != 0) || ((releasedKeys & 0x2000) != 0)) {
            if (this.weaponSlot != 1) resetView();
            if (Game.instance.levelLoader.activePortal != null) Game.instance.levelLoader.activePortal.update(this);
        }
        else if (((pressedKeys & 0x40) != 0) || ((pressedKeys & 0x2000) != 0)) {
            ((ThirdPersonCamera)this.camera).resetZoom();
        }

        if ((releasedKeys & 0x4000) != 0) {
            if (this.weaponSlot != 1) {
                camera.tiltUp();
                clearAngle();
            }
        }
        else if ((pressedKeys & 0x4000) != 0) {
            ((ThirdPersonCamera)this.camera).resetZoom();
        }
        if ((releasedKeys & 0x10000) != 0) {
            if (this.weaponSlot != 1) {
                camera.tiltDown();
                clearAngle();
            }
        }
        else if ((pressedKeys & 0x10000) != 0) {
            ((ThirdPersonCamera)this.camera).resetZoom();
        }
        return 0;
    }

    /**
     * Turns the camera with yawRight using the cameraOffset offset, then clears facing.
     */
    private void resetView() {
        this.camera.yawRight(this.cameraOffset[2], this.cameraOffset[3], this.cameraOffset[4]);
        this.clearAngle();
    }

    /**
     * Demo builds assign the weapon here once the AK exists; full builds go through selectWeapon.
     * Slot 1 enters camera-only state 1024 without telling the HUD; other slots return to state 2
     * and switch the HUD.
     */
    private void switchWeapon(final int weap) {
        int weapon = weap;
        if (Config.demo) {
            Hud.instance.weaponMode = weapon;
            if (this.ak != null) {
                this.weaponSlot = weapon;
                switch (weapon) {
                case 0: if (this.current != null) this.current.onEquip(this.knife); else { this.current = this.knife; } break;
                case 1: if (this.current != null) this.current.onEquip(this.rifle); else { this.current = this.rifle; } break;
                case 2: if (this.current != null) this.current.onEquip(this.ak); else { this.current = this.ak; } break;
                case 3: if (this.current != null) this.current.onEquip(this.mp5); else { this.current = this.mp5; } break;
                case 4: if (this.current != null) this.current.onEquip(this.grenade); else { this.current = this.grenade; this.current.state = 2; } break;
                default: break;
                }
            }
        } else selectWeapon(weapon);
        if (weapon == 1) {
            this.state = 1024;
            return;
        }
        this.state = 2;
        if (Hud.instance != null) {
            Hud.instance.switchTo(weapon);
        }
    }

    /**
     * Facing 0 takes the default branch in updateOrientation, so the heading turns 180 degrees
     * from the camera yaw unless prevFacing is already 0.
     */
    private void clearAngle() {
        this.facing = 0;
        this.updateOrientation();
    }

    /**
     * The camera shift moves by the same delta, so the camera keeps its distance from the entity.
     */
    public final void move(float dx, float dy, float dz) {
        super.quaternion[0] += dx;
        super.quaternion[1] += dy;
        super.quaternion[2] += dz;
        this.translate(dx, dy, dz);
        final Camera camera = this.camera;
        camera.shiftX += dx;
        final Camera camera2 = this.camera;
        camera2.shiftY += dy;
        final Camera camera3 = this.camera;
        camera3.shiftZ += dz;
    }

    /**
     * The HUD mode always changes, but the slot changes only when knife, rifle, ak and mp5 all
     * exist. The new weapon goes to the current weapon's onEquip; current itself is assigned here
     * only while it is null, and a grenade taken that way gets state 2.
     */
    public final void selectWeapon(int weapon) {
        Hud.instance.weaponMode = weapon;
        if (this.knife == null) return;
        if (this.rifle == null) return;
        if (this.ak == null) return;
        if (this.mp5 == null) return;
        this.weaponSlot = weapon;
        switch (weapon) {
        case 0: if (this.current != null) this.current.onEquip(this.knife); else { this.current = this.knife; } break;
        case 1: if (this.current != null) this.current.onEquip(this.rifle); else { this.current = this.rifle; } break;
        case 2: if (this.current != null) this.current.onEquip(this.ak); else { this.current = this.ak; } break;
        case 3: if (this.current != null) this.current.onEquip(this.mp5); else { this.current = this.mp5; } break;
        case 4: if (this.current != null) this.current.onEquip(this.grenade); else { this.current = this.grenade; this.current.state = 2; } break;
        default: break;
        }
    }

    static {
        float[] multipliers = new float[] { 1.0F, 1.1F, 1.2F, 1.3F, 1.4F, 1.5F };
    }

    /**
     * Sets up the camera projection, state, timers and GrenadeManager.instance; setting instance
     * here is what lets static access reach this object.
     */
    public PlayerWeapons() {
        super();
        this.armorRatio = 0.4f;
        PlayerWeapons.instance = this;
        this.hidden = false;
        this.worldName = "mars";
        this.zoomMode = 2;
        this.stateStep = 0;
        this.prevState = -1;
        this.actionPhase = 2;
        this.holdTimer = new Timer2();
        this.entityId = 20085018;
        this.inScene = true;
        new Timer2();
        if (this.camera != null) {
            final PlayerWeapons self = this;
            final Displayable screen = AppContext.instance;
            self.camera.setViewport(0, self.camera.viewportOffsetY, self.camera.viewportWidth, self.camera.viewportHeight);
            final Camera view = self.camera;
            // Aspect is the screen width over the viewport height. Example: 240 by 320 gives 0.75.
            final float aspect = (float)screen.getWidth() / self.camera.viewportHeight;
            final float far = 2500.0f;
            final float near = 0.1f;
            final float fov = 70.0f;
            view.nearPlane = near;
            view.farPlane = far;
            view.fovDegrees = fov;
            view.aspect = aspect;
            // halfHeight is tan(35 degrees) times aspect. Example: with aspect 0.75, that is about
            // 0.700 * 0.75 = 0.525.
            view.halfHeight = (float)Math.tan(fov / 2.0f * MathUtil.degToRad()) * aspect;
            view.projection.setPerspective(fov, aspect, near, far);
            view.fovCurrent = fov;
            view.fovTarget = fov;
            final Camera camera2 = self.camera;
            final Camera camera3 = self.camera;
            final float n = 70.0f;
            camera3.fovCurrent = n;
            camera2.fovTarget = n;
        }
        this.state = 2;
        this.flags |= 0x4022001800002L;
        this.score = 0;
        this.kills = 0;
        this.shootTimer = new Timer2();
        this.saveTimer = new Timer2();
        this.navMeshTimer = new Timer2();
        this.navMeshTimer.setDuration(1000L);
        // Only the first constructed object creates the shared grenade manager; later ones reuse
        // it.
        if (GrenadeManager.instance == null) GrenadeManager.instance = new GrenadeManager();
        this.savedPosition = new float[3];
        this.savedCameraPosition = new float[3];
    }
}
