/*
 * Runs a combat entity that carries a child weapon model chosen by weaponType. readData derives
 * weaponType from level flag bits, and onAttach uses it to load the model and the starting frame.
 * Each updateBehavior call measures this entity against the PlayerWeapons singleton and writes the
 * projected distance, cosine, sine and a twelve-way sector onto that object. It then runs
 * per-state logic or defers to Entity. Damage passes through armor in applyDamage, checkDeath
 * turns health at or below zero into state 32 and adds to the shared score, and respawn relocates
 * to a random nav-mesh triangle in game mode 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class PlayerWeapon extends Entity {

    /**
     * Holds 0, 1 or 2 from readData. Types 0 and 1 load the AK model, type 2 the saber model, and
     * every frame hook picks weapon frames by this value.
     */
    public byte weaponType;
    /**
     * Checked in state 4096: while it is not running, updateBehavior stops the animation.
     */
    private Timer2 healthTimer;
    private Timer2 fireTimer;
    private Game level;
    /**
     * Reassigned to PlayerWeapons.instance at the start of every updateBehavior call.
     */
    private PlayerWeapons owner;
    public WeaponEntity weaponModel;
    private CycleIterator inputHandler;
    private GameObject shaderModel;
    /**
     * Snapshot taken by enterBusyState and put back by restoreState. Frame 8 and state 8 are never
     * saved, so entering the busy state again keeps the values to return to.
     */
    private int savedAnim;
    private int savedState;
    /**
     * Scene id read by readData. When updateInteraction's delay ends, that node is marked
     * collected and placed 10 units above this entity.
     */
    private int targetId;

    /**
     * Set to true by the first negative applyDamage and never cleared here.
     */
    public boolean active;
    /**
     * Static scratch list for respawn's floor probe. It is emptied before each query and replaced
     * by every constructor call.
     */
    private static Vector hitList;

    // Health
    public float baseHealth;
    /**
     * Staged by queueHealth and copied into vitals only by applyQueuedHealth. The byte cast keeps
     * the low 8 bits, so 200 becomes -56.
     */
    private boolean healthPending;
    private byte pendingHealth;

    /**
     * Starts at 100 health with armorRatio 0.5, so armor absorbs half of armored damage. level is
     * captured from Game.instance here, and unregister later removes the entity from that
     * instance's scene.
     */
    public PlayerWeapon() {
        baseHealth = 100.0f;
        kind = 1;
        armorRatio = 0.5f;
        flags |= 0x2001800000L;
        maxSpeed = 0.5f;
        cachedPosition = new float[4];
        idleFrame = 0;
        defaultMode = 1;
        animator = new AnimationController(this);
        fireTimer = new Timer2();
        level = Game.instance;
        healthTimer = new Timer2();
        inputHandler = new CycleIterator(this, true);

        active = false;
        hitList = new Vector();
    }

    /**
     * The shader model is drawn only outside headless mode, because onAttach loads it only then.
     */
    public final void render(Scene renderer) {
        if (!Config.headless) {
            renderer.draw(shaderModel, orientation);
        }
        super.render(renderer);
    }

    public final void refreshView() {
        getPosition(cachedPosition);
    }

    public final void onFrameStart() {}

    /**
     * Raises maxSpeed to 4.5, loads and attaches the weapon model, enables its world if present
     * and enters state 4. It then calls onAttacked, which acts only when stateCode is 2.
     */
    public final void onAttach(Game game) {
        flags |= 0x1800000L;
        maxSpeed = 4.5f;
        // Type 1 sets idleFrame 0 without forcing a frame. Type 2 applies frame 5 and any other
        // type applies frame 0 immediately.
        if (weaponType == 1) {
            weaponModel = (WeaponEntity) SceneNode.load(Game.instance, "/entities/weapon_mr_AK.sia");
            idleFrame = 0;
        } else if (weaponType == 2) {
            weaponModel = (WeaponEntity) SceneNode.load(Game.instance, "/entities/weapon_mr_SABER.sia");
            setPendingFrame(5);
            applyPendingTrack();
            idleFrame = 5;
        } else {
            weaponModel = (WeaponEntity) SceneNode.load(Game.instance, "/entities/weapon_mr_AK.sia");
            setPendingFrame(0);
            applyPendingTrack();
            idleFrame = 0;
        }
        if (weaponModel != null) {
            weaponModel.flags |= 0x10800000L;
            addChild(weaponModel);
            if (weaponModel.world != null) {
                weaponModel.world.setEnabled(true);
            }
        }
        setState((byte) 4);
        if (!Config.headless) {
            shaderModel = GameObject.load("/models/shader.sia");
        }
        onAttacked(game, Game.instance.player);
        if (Game.gameMode == 1) {
            flagBits |= 0x40L;
        }
        // The same flagBits bit makes unregister count a kill.
        if ((flagBits & 0x80000000L) != 0L) {
            flags |= 0x40000000000000L;
        }
    }

    /**
     * Restores 100 health but leaves armor as it is. Dropping floor makes the next
     * updateCameraHeight search for it again.
     */
    public final void resetState() {
        vitals.health = 100;
        inputHandler.clear();
        floor = null;
        setScale(1.4f, 1.4f, 1.4f);
    }

    // ----- Health overrides -----

    public final void queueHealth(int value) {
        healthPending = true;
        pendingHealth = (byte) value;
    }

    public final void applyQueuedHealth() {
        // The base queued updates run first, so the staged health is written after them.
        super.applyQueuedHealth();
        if (healthPending) {
            healthPending = false;
            vitals.health = pendingHealth;
        }
    }

    // ----- Serialization -----

    public final void readData(DataInputStream stream) throws IOException {
        // Reads only while the loader's parsing flag is on; otherwise nothing is consumed and the
        // stream position is unchanged.
        if (Group2.parsing) {
            Group2 settings = LevelLoader.currentSpace;
            byte temp;
            // A positive byte is a label index resolved through the current space. Zero or a
            // negative value leaves label untouched.
            if ((temp = stream.readByte()) > 0) {
                label = settings.lookup(temp);
            }
            if (label != null && !disposed) {
                attachTemplate(label);
            }
            flagBits = stream.readLong();

            // The bits are tested in priority order: 0x100000 beats 0x400000, which beats
            // 0x200000. With none set, weaponType keeps its prior value, which is 0 on a new
            // object. Type 2 also sets flag bit 8.
            if ((flagBits & 0x100000L) != 0L) {
                weaponType = 0;
            } else if ((flagBits & 0x400000L) != 0L) {
                weaponType = 1;
            } else if ((flagBits & 0x200000L) != 0L) {
                weaponType = 2;
                flagBits |= 8L;
            }

            // Bit 1 means three animator offset floats follow. The int targetId is read last in
            // either case, so the stream must follow this order.
            if ((flagBits & 1L) != 0L) {
                animator.offsetX = stream.readFloat();
                animator.offsetY = stream.readFloat();
                animator.offsetZ = stream.readFloat();
            }
            targetId = stream.readInt();
        }
    }

    /**
     * Frames 160 to 880 inclusive count as combo: motion is reset and speed becomes 0.6. Any other
     * frame, such as 881, clears combo and sets speed to 0.
     */
    public final void updateMoveFlag() {
        if (160 <= frameIndex && frameIndex <= 880) {
            resetMotion();
            inCombo = true;
            maxSpeed = 0.6f;
            return;
        }
        inCombo = false;
        maxSpeed = 0.0f;
    }

    /**
     * Only negative amounts do anything. With armor, the absorbed share is damage times
     * armorRatio, truncated and capped at current armor. For example, amount -30, ratio 0.5 and
     * armor 10 give 15, capped to 10, so armor drops to 0 and health drops by 20.
     */
    public final void applyDamage(int amount, boolean armored) {
        if (amount < 0) {
            active = true;
            if (Game.gameMode == 0) {
                Game.instance.scene.addEntity(this);
                deactivate();
            }
            int damage = -amount;
            int absorbed = 0;
            if (armored) {
                absorbed = (int) ((float) damage * armorRatio);
            }
            if (vitals.armor < absorbed) {
                absorbed = vitals.armor;
            }
            vitals.armor -= absorbed;
            vitals.health -= damage - absorbed;
        }
    }

    /**
     * At health 0 or below, this clears mask 9 on the weapon model (respawn sets it again) and
     * adds one to the PlayerWeapons score, copying it to the HUD if one exists. It then enters
     * state 32 on frame 7 with motion stopped and busy cleared. Otherwise the entity goes into
     * enterBusyState.
     */
    public final void checkDeath(PlayerWeapons player) {
        removeDeadStuff();
        updateCameraHeight2();
        if (vitals.health <= 0) {
            PlayerWeapon self = this;
            if (weaponModel != null) {
                self.weaponModel.flags &= ~9L;
            }
            {
                PlayerWeapons.instance.score += 1;
                if (Hud.instance != null) {
                    Hud.instance.score = PlayerWeapons.instance.score;
                }
            }
            self.state = 32;
            if (Game.gameMode == 0) {
                self.flags |= 0x200000000000L;
                if (Game.gameMode == 0) {
                    Game.instance.scene.addEntity(self);
                }
            }
            self.setPendingFrame(7);
            self.inCombo = false;
            self.maxSpeed = 0.0f;
            self.busy = false;
            return;
        }
        enterBusyState();
    }

    /**
     * Mode 0 uses the base respawn and mode 1 restores 100 health and relocates. Any other mode
     * does nothing.
     */
    public final void respawn() {
        switch (Game.gameMode) {
            case 0:
                super.respawn();
                break;
            case 1:
                {
                    PlayerWeapon self = this;
                    self.vitals.health = 100;
                    BoundingBox box = null;

                    self.animator.reset();
                    // Without a nav mesh or triangle array, mode 1 only resets health and the
                    // animator and keeps the position.
                    if (Game.instance.navMesh != null && Game.instance.navMesh.triangles != null) {
                        BoundingBox hitBox;
                        // Try random nav nodes until one has floor geometry under it
                        for (; box == null; box = hitBox) {
                            // Each try takes a random triangle centre, maps centerX and centerY to
                            // world X and Z, and collects the boxes over that point. The loop ends
                            // once the last box examined is non-null.
                            NavTriangle node = Game.instance.navMesh.triangles[MathUtil.random.nextInt(Game.instance.navMesh.triangles.length)];
                            MathUtil.scratch[0] = node.centerX;
                            MathUtil.scratch[1] = 0.0f;
                            MathUtil.scratch[2] = node.centerY;
                            LevelScene scene = Game.instance.scene;
                            hitList.removeAllElements();
                            LevelScene.collectHits(scene.grid, MathUtil.scratch[0], MathUtil.scratch[2], hitList);
                            int size = hitList.size();
                            float minY = 1000.0f;
                            hitBox = null;
                            for (int i = 0; i < size; ++i) {
                                // minY ends as the lowest box bottom under 1000, while hitBox is
                                // left on the last list element rather than the lowest box.
                                if ((hitBox = (BoundingBox) hitList.elementAt(i)).minY < minY) {
                                    minY = hitBox.minY;
                                }
                            }
                            // Spawn height is minY + 6 only when that last box is non-solid;
                            // otherwise Y stays 0. For example, a lowest minY of 12 gives Y 18.
                            if (hitBox != null && !hitBox.solid) {
                                MathUtil.scratch[1] = minY + 6.0f;
                            }
                        }
                        self.floor = null;
                        self.floor = self.findFloor();
                        self.placeAt(MathUtil.scratch[0], MathUtil.scratch[1], MathUtil.scratch[2]);
                        // Restores mask 9 that checkDeath and unregister clear. Type 1 keeps its
                        // current frame; type 2 gets frame 5 and the others get frame 0.
                        self.weaponModel.flags |= 9L;
                        if (self.weaponType == 2) {
                            self.setPendingFrame(5);
                            self.applyPendingTrack();
                        } else if (self.weaponType != 1) {
                            self.setPendingFrame(0);
                            self.applyPendingTrack();
                        }
                        self.inCombo = false;
                        self.maxSpeed = 0.0f;
                        self.busy = true;
                        self.stopAnimation();
                    }
                    break;
                }
        }
    }

    /**
     * Resets combat state, removes the entity from the captured level's scene and clears several
     * flag bits. In game mode 0 the entity is added back to Game.instance.scene right after.
     */
    public final void unregister() {
        if (weaponModel != null) {
            weaponModel.flags &= ~9L;
        }
        inCombo = false;
        maxSpeed = 0.0f;
        busy = false;
        state = 0;
        hud = null;
        alerted = false;
        level.scene.removeEntity(this);
        flags &= 0xFFF7FFFFFFFFFFFFL;
        flags &= ~8L;
        flags &= ~2L;
        flags &= 0xFFFFFFFFEFFFFFFFL;
        flags &= ~9L;
        flags &= ~0x80L;
        flags &= ~0x100000L;
        attachment = null;
        // Needs Hud.instance to be non-null when this bit is set, since the kill count is copied
        // to it.
        if ((flagBits & 0x80000000L) != 0L) {
            Hud.instance.kills = ++PlayerWeapons.instance.kills;
        }
        if (Game.gameMode == 0) {
            Game.instance.scene.addEntity(this);
        }
    }

    /**
     * Frame 8 is the busy body frame. The weapon model goes to frame 8 for types 0 and 1, and to
     * frame 7 for any other type.
     */
    public final void enterBusyState() {
        if (currentPlan.minIndex != 8) {
            savedAnim = currentPlan.minIndex;
        }
        if (state != 8) {
            savedState = state;
        }
        setPendingFrame(8);
        if (weaponType == 0 || weaponType == 1) {
            weaponModel.setPendingFrame(8);
        } else {
            weaponModel.setPendingFrame(7);
        }
    }

    /**
     * In stateCode 2, a 1000 stopwatch started once is ticked on each call. When it finishes, the
     * animation stops and respawn runs.
     */
    public final void updateInteraction() {
        if (stateCode == 2) {
            if (!stopwatch.isStarted()) {
                stopwatch.start(1000L);
            }
            stopwatch.tick();
            if (stopwatch.isFinished()) {
                stopAnimation();
                respawn();
                SceneNode node;
                // The result is cast to MovableObject, so targetId must name such a node. It is
                // placed at this entity's x, y + 10, z from quaternion[0..2].
                if ((node = Game.getActiveLevel().scene.findById(targetId)) != null) {
                    ((MovableObject) node).collected = true;
                    ((MovableObject) node).hasPlacement = true;
                    node.flags |= 0x80L;
                    node.flags |= 0x9L;
                    node.placeAt(quaternion[0], quaternion[1] + 10.0f, quaternion[2]);
                }
            }
        }
    }

    public final void updateTimers() {
        if (fireTimer.isStarted()) {
            fireTimer.tick();
            fireTimer.isFinished();
        }
    }

    /**
     * The weapon idle frame is 0 for types 0 and 1 and 4 for type 2. Other types leave the model
     * frame unchanged.
     */
    public final void updateAnimation() {
        super.updateAnimation();
        if (weaponType == 0) {
            weaponModel.setPendingFrame(0);
        } else if (weaponType == 1) {
            weaponModel.setPendingFrame(0);
        } else if (weaponType == 2) {
            weaponModel.setPendingFrame(4);
        }
    }

    public final void stopAnimation() {
        super.stopAnimation();
        if (weaponType == 0) {
            weaponModel.setPendingFrame(0);
        } else if (weaponType == 1) {
            weaponModel.setPendingFrame(0);
        } else if (weaponType == 2) {
            weaponModel.setPendingFrame(4);
        }
    }

    /**
     * Passes only if the base check passes, direction has a bit in mask 0x3803, and
     * updateBehavior's stored distance is under 25. For example, direction 4 fails the mask and
     * 0x800 passes it.
     */
    public final boolean isHittable(Game game, PlayerWeapons player, int direction, float angle) {
        if (!super.isHittable(game, player, direction, angle)) {
            return false;
        }
        if ((direction & 0x3803) == 0) {
            return false;
        }
        if (player.distance >= 25.0f) {
            return false;
        }
        return true;
    }

    /**
     * Acts only in stateCode 2: it enters state 4096, where updateBehavior stops the animation
     * while healthTimer is idle. It also returns body and weapon to their idle frames.
     */
    public final void onAttacked(Game game, PlayerWeapons player) {
        if (stateCode == 2) {
            PlayerWeapon self = this;
            state = 4096;
            self.setPendingFrame(self.idleFrame);
            self.inCombo = false;
            self.maxSpeed = 0.0f;
            if (self.weaponType == 0) {
                self.weaponModel.setPendingFrame(0);
            } else if (self.weaponType == 1) {
                self.weaponModel.setPendingFrame(0);
            } else if (self.weaponType == 2) {
                self.weaponModel.setPendingFrame(4);
            }
            inCombo = false;
            maxSpeed = 0.0f;
        }
    }

    public final void onIdle() {
    }

    /**
     * The weapon run frame is 1 for types 0 and 1 and 5 for type 2.
     */
    public final void playRunAnimation() {
        super.playRunAnimation();
        if (weaponType == 0) {
            weaponModel.setPendingFrame(1);
        } else if (weaponType == 1) {
            weaponModel.setPendingFrame(1);
        } else if (weaponType == 2) {
            weaponModel.setPendingFrame(5);
        }
    }

    /**
     * After this, updateBehavior, unregister and the frame hooks dereference nulled fields, so
     * they must not run again.
     */
    public final void release() {
        super.release();
        healthTimer.release();
        healthTimer = null;
        fireTimer.release();
        fireTimer = null;
        level = null;
        owner = null;
        weaponModel = null;
        inputHandler = null;
        shaderModel = null;
    }

    /**
     * Reverses enterBusyState's snapshot, but only in stateCode 2.
     */
    public final void restoreState() {
        if (stateCode == 2) {
            setPendingFrame(savedAnim);
            state = savedState;
        }
    }

    /**
     * While interpolating, interpFrom advances by maxSpeed but is clamped at interpLimit. Reaching
     * the limit sets collision bit 1, ends interpolation and completes any pending tween with
     * state 1. For example, interpFrom 9, speed 4.5 and limit 10 give deltaOut 1.
     */
    public final void updateSpeed() {
        if (interpolating) {
            deltaOut = 0.0f;
            float value;
            if ((value = interpFrom + maxSpeed) > interpLimit) {
                value = interpLimit;
                wasMoved = true;
                collisionFlags = (byte) (collisionFlags | 1);
                interpolating = false;
                if (pendingTween != null) {
                    pendingTween.state = 1;
                    pendingTween = null;
                }
            }
            deltaOut = value - interpFrom;
            interpFrom = value;
            return;
        }
        deltaOut = maxSpeed;
    }

    /**
     * Restarts stopwatch2 at 200 on every call, whatever first is. updateBehavior ticks it only
     * while busy.
     */
    public final void onTick(boolean first) {
        stopwatch2.start(200L);
    }

    public final void startCooldown() {
        hitTimer.start(hitDuration);
    }

    /**
     * cameraY is Y + 70 minus the floor height. A solid box is a ramp whose height is slope times
     * the distance from its min or max edge, along X when flipX is 0 and along Z otherwise, plus
     * minY + 3. For example, Y 10, minY 0, slope 0.5 and offset 4 give top 5 and cameraY 75.
     * Non-solid boxes use friction as the height.
     */
    public final void updateCameraHeight() {
        if (floor == null) {
            floor = findFloor();
            if (floor == null) {
                return;
            }
        }
        if (((BoundingBox) floor).solid) {
            BoundingBox box = (BoundingBox) floor;
            float top;
            if (box.flipX == 0.0f) {
                float temp;
                if (box.flipZ == 0.0f) {
                    temp = (quaternion[0] - box.minX) * box.slope;
                } else {
                    temp = (quaternion[0] - box.maxX) * box.slope;
                }
                top = temp + box.minY + 3.0f;
            } else {
                float temp;
                if (box.flipZ == 0.0f) {
                    temp = (quaternion[2] - box.minZ) * box.slope;
                } else {
                    temp = (quaternion[2] - box.maxZ) * box.slope;
                }
                top = temp + box.minY + 3.0f;
            }
            cameraY = quaternion[1] + 70.0f - top;
        } else {
            cameraY = quaternion[1] + 70.0f - ((BoundingBox) floor).friction;
        }
        // Below 70, the pitch jumps up by the shortfall at once. Above 70, it sinks by camVelocity
        // each call while camVelocity grows by 0.3 up to 6; when the next step would cross 70, it
        // snaps to 70 and the velocity resets.
        if (cameraY < 70.0f) {
            cameraPitch = cameraPitch + 70.0f - cameraY;
        } else {
            if (cameraY - camVelocity > 70.0f) {
                cameraPitch -= camVelocity;
                if (camVelocity < 6.0f) {
                    camVelocity += 0.3f;
                    return;
                }
                return;
            }
            cameraPitch = cameraPitch + 70.0f - cameraY;
            camVelocity = 0.0f;
        }
    }

    public final void updateBehavior() {
        owner = PlayerWeapons.instance;
        PlayerWeapons player = owner;
        PlayerWeapon self = this;
        PlayerWeapons p = player;
        // p.up receives the positional difference, and distance is that offset projected on the
        // player's forwardVec, not its straight length.
        MathUtil.subtract(self.quaternion, p.quaternion, p.up);
        p.distance = MathUtil.dot(p.forwardVec, p.up);
        p.cosAngle = MathUtil.dotXZ(p.forwardVec, self.heading);
        p.sinAngle = MathUtil.crossXZ(p.forwardVec, self.heading);
        p.sector = (byte) 0;
        // Sectors split the angle between the player's forwardVec and this heading at cos 15°, 45°
        // and 75°. Sector 0 is within 15°, sector 6 is past 165°, and the cross-product sign picks
        // 1 to 5 or 7 to 11. For example, cos 0.5 with a negative sine gives sector 2.
        if (p.cosAngle >= 0.965925826) {
            p.sector = (byte) 0;
        } else if (p.cosAngle >= 0.707106781) {
            if (p.sinAngle >= 0.0f) {
                p.sector = (byte) 11;
            } else {
                p.sector = (byte) 1;
            }
        } else if (p.cosAngle >= 0.258819045) {
            if (p.sinAngle >= 0.0f) {
                p.sector = (byte) 10;
            } else {
                p.sector = (byte) 2;
            }
        } else if (p.cosAngle >= -0.258819045) {
            if (p.sinAngle >= 0.0f) {
                p.sector = (byte) 9;
            } else {
                p.sector = (byte) 3;
            }
        } else if (p.cosAngle >= -0.707106781) {
            if (p.sinAngle >= 0.0f) {
                p.sector = (byte) 8;
            } else {
                p.sector = (byte) 4;
            }
        } else if (p.cosAngle >= -0.965925826) {
            if (p.sinAngle >= 0.0f) {
                p.sector = (byte) 7;
            } else {
                p.sector = (byte) 5;
            }
        } else {
            p.sector = (byte) 6;
        }
        p.along = p.distance * p.cosAngle;
        MathUtil.scale(self.heading, p.along, MathUtil.vec);
        MathUtil.subtract(MathUtil.vec, p.up, MathUtil.vec);
        MathUtil.normalize(MathUtil.vec);

        // The animator, hit timer, stopwatch2 and bounds advance only while busy. respawn sets
        // busy and checkDeath clears it.
        if (busy) {
            animator.update();
            if (hitTimer.isStarted()) {
                hitTimer.tick();
                hitTimer.isFinished();
            }
            if (stopwatch2.isStarted()) {
                stopwatch2.tick();
                stopwatch2.isFinished();
            }
            updateBounds();
        }

        // States 2, 1024, 2048 and 4096 replace the base behavior. In state 1024 the entity moves
        // by cachedPosition at 2.0, which refreshView fills.
        switch (state) {
            case 2:
                updateTimers();
                return;
            case 1024:
                {
                    PlayerWeapon self2 = this;
                    self2.translateBy(self2.cachedPosition, 2.0f, 0.0f);
                    self2.playRunAnimation();
                    return;
                }
            case 2048:
                return;
            case 4096:
                {
                    PlayerWeapon self2 = this;
                    if (!healthTimer.isStarted()) {
                        self2.stopAnimation();
                    }
                    return;
                }
            default:
                super.updateBehavior();
                return;
        }
    }

    /**
     * The box is 10 units wide in X and Z around the position. It is 16.5 tall when the plan's
     * minIndex is 1 and 33 tall otherwise.
     */
    public final void updateBounds() {
        if (bounds != null) {
            bounds.minX = quaternion[0] - 5.0f;
            bounds.minY = quaternion[1];
            bounds.minZ = quaternion[2] - 5.0f;
            bounds.maxX = quaternion[0] + 5.0f;
            if (currentPlan.minIndex == 1) {
                bounds.maxY = quaternion[1] + 16.5f;
            } else {
                bounds.maxY = quaternion[1] + 33.0f;
            }
            bounds.maxZ = quaternion[2] + 5.0f;
        }
    }

    /**
     * Pauses the animator, and in game mode 0 also re-adds the entity to the scene.
     */
    public final void deactivate() {
        animator.paused = true;
        if (Game.gameMode == 0) {
            Game.instance.scene.addEntity(this);
        }
    }
}
