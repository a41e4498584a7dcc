/*
 * Spawns a group of member actors into the scene, keeping activeCount up to minCount and stopping
 * for good once spawnTotal reaches a positive maxCount. On each tick, the player entering a spawn
 * point's radius binds a member to that point and queues it, and when too few untouched points
 * remain, idle members queue by their own spawn delay; at most one queued member is spawned per
 * call, once cooldown has passed since the last spawn. readData fills settings, member names and
 * points from level data, onStart spawns members flagged to start, and save and restore carry
 * counts and surviving points across a saved game.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class ShipGroup extends SceneNode {
    /**
     * maxCount and minCount stay -1 unless readData finds their bits; with minCount -1, tick
     * returns early on every call, since activeCount never falls below it.
     */
    private int maxCount;

    private int minCount;

    /**
     * Raised by spawnEntity, compared with minCount in tick, and written by save.
     */
    private int activeCount;

    /**
     * Minimum time between spawns, and between moves of lastSpawnTime.
     */
    private int cooldown;

    /**
     * farDistance and nearDistance are raised to at least 30 and 15 in tryLaunch before use.
     */
    private float farDistance;

    private float nearDistance;

    /**
     * Presence mask read by readData that says which optional settings follow.
     */
    private int flags2;

    /**
     * Start of the span that tick adds to each waiting member's elapsed time.
     */
    public long lastSpawnTime;

    /**
     * Members waiting to spawn; tick spawns from the front.
     */
    public Vector ordered;

    public int quota;

    public int spawnMode;

    public int spawnTotal;

    /**
     * SpawnPoints in file order; an entry becomes null once used, and the save bitmask depends on
     * this order.
     */
    public Vector slots;

    /**
     * readData appends looked-up names, while tick, onStart, save and restore cast each entry to
     * Actor2, so actors must be in place before those run.
     */
    public Vector members;

    /**
     * Time of the last spawnEntity call.
     */
    public long nextSpawnTime;

    private String label2;

    /** Game time at which the spawner starts; -1 starts it at once. */
    public int startTime = -1;

    public long activatedAt;

    public ShipGroup() {
        new Random();
        maxCount = -1;
        minCount = -1;
        active = true;

        ordered = new Vector();
        slots = new Vector();
        members = new Vector();
    }

    public final void onAttach(Game engine) {
    }

    public final void tick(Game engine, int time) {
        long time1 = lastSpawnTime;
        long time2 = engine.time;

        if (members == null) return;
        if (!engine.scene.canSpawn()) return;

        // spawnTotal only grows, so once it reaches a positive maxCount the group spawns no more.
        if (maxCount > 0) {
            if (spawnTotal >= maxCount) return;
        }

        // The 128 bit of flags is cleared whenever activeCount has reached minCount, here and at
        // the end of tick.
        if (activeCount >= minCount) {
            flags &= -129L;
            return;
        }

        if (slots != null) {
            Transformable xf = engine.player;
            ShipGroup group = this;

            for (int i = 0; i < group.slots.size(); i++) {
                SpawnPoint point = null;

                if ((point = (SpawnPoint) group.slots.elementAt(i)) != null) {
                    Transformable xf1 = xf;

                    boolean flag = false;
                    // Both sides are squared, since readData squares the stored radius: a point
                    // with radius 12 fires when the squared distance is at most 144.
                    float distance4 = MathUtil.distanceSq(xf1.quaternion, point.position);

                    if (distance4 <= point.radiusSq) {
                        // hitCount rises on each call while the player stays inside, and marks the
                        // point as touched for the available count below.
                        point.hitCount += 1;
                        flag = true;
                    }

                    if (flag) {
                        Actor2 target = (Actor2) point.target;

                        // A point with no target takes the first member that is neither active nor
                        // queued; if none qualifies, the point stays and is tried again on later
                        // calls.
                        if (target == null) {
                            ShipGroup group2 = group;
                            Actor2 target2 = null;

                            for (int j = 0; j < group2.members.size(); j++) {
                                Actor2 members = (Actor2) group2.members.elementAt(j);

                                if ((members.active) || (members.flags & 0x8000000000000L) != 0L)
                                    continue;

                                target2 = members;
                                break;
                            }

                            if (target2 != null) {
                                // The 0x8000000000L bit together with spawn tells the spawn step
                                // to place the member at this point; the 0x8000000000000L bit
                                // marks it as queued so it is not queued twice.
                                target2.flags |= 0x8000000000L;
                                target2.spawn = point;
                                group.ordered.addElement(target2);

                                target2.flags |= 0x8000000000000L;

                                // A triggered point is cleared to null so it fires only once;
                                // save records that as a zero bit.
                                group.slots.setElementAt(null, i);
                            }
                        } else if ((!target.active) && ((target.spawnLimit <= 0) || (target.count < target.spawnLimit))) {
                            // The named target is used only while inactive and below spawnLimit,
                            // where 0 or less means no limit; if already queued it is only bound
                            // to this point, unless already bound, in which case the point is
                            // skipped and kept.
                            if ((target.flags & 0x8000000000000L) != 0L) {
                                if ((target.flags & 0x8000000000L) != 0L) {
                                    continue;
                                }
                                target.flags |= 0x8000000000L;
                                target.spawn = point;
                            } else {
                                target.flags |= 0x8000000000L;
                                target.spawn = point;
                                target.flags |= 0x8000000000000L;
                                group.ordered.addElement(target);
                            }

                            group.slots.setElementAt(null, i);
                        }
                    }
                }
            }
        }

        // Timed queueing runs only while some member is not yet in ordered.
        if (ordered.size() < members.size()) {
            int elapsed = (int) (time2 - time1);
            // remaining is how many spawns minCount still needs, available the points still
            // present and untouched; timed queueing runs only when remaining exceeds it, e.g.
            // minCount 4, activeCount 1 and two untouched points gives 3 > 2.
            int remaining = minCount - activeCount;
            int available = 0;

            for (int i = 0; i < slots.size(); i++) {
                SpawnPoint point = (SpawnPoint) slots.elementAt(i);
                if ((point == null) || (point.hitCount != 0))
                    continue;
                available++;
            }

            if (remaining > available) {
                int step = elapsed;
                ShipGroup group = this;
                // New timed entries are ordered only from startIndex on, so members queued
                // earlier, such as by points, stay ahead: with [P] queued and A (900) then B (700)
                // arriving, A is appended and B inserted before A, giving [P, B, A].
                int startIndex = ordered.size();

                for (int i = 0; i < group.members.size(); i++) {
                    Actor2 members = (Actor2) group.members.elementAt(i);
                    if ((members.active) || (members.flags & 0x8000000000000L) != 0L) continue;
                    if ((members.spawnLimit > 0) && (members.count >= members.spawnLimit)) continue;

                    // Each idle member builds up elapsed time and joins the queue once it reaches
                    // its spawnDelay.
                    members.elapsed += step;

                    if (members.elapsed < members.spawnDelay) continue;

                    int idx = startIndex;
                    Actor2 k2 = members;
                    boolean inserted = false;

                    k2.flags |= 0x8000000000000L;

                    // keep the queue sorted by elapsed time
                    int size = group.ordered.size();
                    if (size != 0) {
                        for (int k = idx; k < size; k++) {
                            Actor2 k3 = (Actor2) group.ordered.elementAt(k);
                            if (k3.elapsed > k2.elapsed) {
                                group.ordered.insertElementAt(k2, k);
                                inserted = true;
                                break;
                            }
                        }
                        if (inserted) continue;
                    }

                    group.ordered.addElement(k2);
                }
            }
        }

        // lastSpawnTime moves only after more than cooldown has passed, so the step added above
        // keeps growing until then.
        if (time2 - time1 > cooldown) {
            ordered.size();

            lastSpawnTime = time2;
        }

        // Waits until cooldown has passed since the last spawn: cooldown 2000, last spawn at 10000
        // and time 11500 give 1500, so nothing spawns yet.
        long time3 = time2 - nextSpawnTime;

        if (time3 < cooldown) {
            return;
        }

        int count = ordered.size();
        // At most one member spawns per call.
        if (count > 0) {
            Actor2 member = (Actor2) ordered.elementAt(0);
            // A bound member is placed by its point's attach before spawning; any other is spawned
            // wherever it already is, with no placement here.
            if (((member.flags & 0x8000000000L) != 0L) && (member.spawn != null)) {
                member.spawn.attach(engine, member);
                ordered.removeElementAt(0);
                member.spawn = null;
                spawnEntity(engine, member);
            } else {
                ordered.removeElementAt(0);
                spawnEntity(engine, member);
            }
        }

        if (maxCount > 0) {
            if (activeCount >= minCount) {
                flags &= -129L;
            }
        }
    }

    /**
     * Returns false at once if this direction's bit is in blocked; otherwise fills tmpA from the
     * target's cachedPosition, Actor2.offset and the angle, and tests the far distance before the
     * near one.
     */
    private boolean tryDirection(Game engine, Actor2 spawn, Actor2 target, float angle, float near, float far, int blocks, int blocked) {
        if ((blocked & blocks) != 0) {
            return false;
        }

        Actor2 target2 = target;
        Transformable xf = spawn;
        Game game = engine;
        float offset = Actor2.offset;

        MathUtil.rotateAboutY(MathUtil.tmpA, target2.cachedPosition, offset, angle);
        MathUtil.scale(MathUtil.tmpA, far, MathUtil.tmpB);
        MathUtil.add(MathUtil.tmpB, target2.quaternion, MathUtil.tmpB);

        // A candidate is accepted only where findHittableAt finds something there, and the spawn
        // is moved to it with placeAtVector.
        Hittable hit = game.scene.findHittableAt(MathUtil.tmpB[0], MathUtil.tmpB[1], MathUtil.tmpB[2]);

        if (hit != null) {
            xf.placeAtVector(MathUtil.tmpB);
            return true;
        }

        // Second try at the near distance along the same direction.
        MathUtil.scale(MathUtil.tmpA, near, MathUtil.tmpB);
        MathUtil.add(MathUtil.tmpB, target2.quaternion, MathUtil.tmpB);
        Hittable hit1 = game.scene.findHittableAt(MathUtil.tmpB[0], MathUtil.tmpB[1], MathUtil.tmpB[2]);

        if (hit1 != null) {
            xf.placeAtVector(MathUtil.tmpB);
            return true;
        }

        return false;
    }

    /**
     * Places spawn around the player, trying direction groups in a fixed order: front (0, 30,
     * 330), then the 60 to 120 and 240 to 300 groups in random order, then the back group (150 to
     * 210). One angle per group is drawn at random; if its bit is blocked or it fails, the next
     * group is tried, not another angle of the same group. Returns false without moving spawn when
     * nothing is found.
     */
    public final boolean tryLaunch(Game engine, Actor2 spawn) {

        PlayerWeapons target = engine.player;
        float minRange = this.nearDistance;
        // Distances are floored at 15 and 30, then pushed out by both radii: nearDistance 10,
        // farDistance 40 and radii 2 and 3 give 20 and 45.
        if (minRange < 15.0F) {
            minRange = 15.0F;
        }

        float minR = this.farDistance;
        if (minR < 30.0F) {
            minR = 30.0F;
        }

        float offsetSum = target.radius + spawn.radius;
        float closeThreshold = minRange + offsetSum;
        float farThreshold = minR + offsetSum;
        // A bit set in either mask blocks that direction.
        int blocked2 = engine.scene.blockMaskA(target);
        int blocked1 = engine.scene.blockMaskB(target);
        int fullMask = blocked2 | blocked1;

        // The front group is skipped only when every bit of 0x3803 is set in the mask.
        if ((fullMask & 0x3803) != 14339) {
            int s1 = MathUtil.random.nextInt(3);
            float f;
            int bits;

            switch (s1) {
                case 0:
                    f = 30.0F;
                    bits = 2;
                    break;
                case 1:
                    f = 330.0F;
                    bits = 2048;
                    break;
                default:
                    f = 0.0F;
                    bits = 1;
                    break;
            }

            if (tryDirection(engine, spawn, target, f, closeThreshold, farThreshold, bits, fullMask)) {
                return true;
            }
        }

        // A coin flip decides which side group is tried first.
        int s2 = MathUtil.random.nextInt(2);

        if (s2 == 0) {
            if ((fullMask & 0x1C) != 28) {
                int mask;
                float f2;
                int s3 = MathUtil.random.nextInt(3);

                switch (s3) {
                    case 0:
                        f2 = 60.0F;
                        mask = 4;
                        break;
                    case 1:
                        f2 = 90.0F;
                        mask = 8;
                        break;
                    default:
                        f2 = 120.0F;
                        mask = 16;
                        break;
                }

                if (tryDirection(engine, spawn, target, f2, closeThreshold, farThreshold, mask, fullMask)) {
                    return true;
                }
            }

            if ((fullMask & 0x700) != 1792) {
                int mask;
                float f2;
                int s3 = MathUtil.random.nextInt(3);

                switch (s3) {
                    case 0:
                        f2 = 300.0F;
                        mask = 1024;
                        break;
                    case 1:
                        f2 = 270.0F;
                        mask = 512;
                        break;
                    default:
                        f2 = 240.0F;
                        mask = 256;
                        break;
                }

                if (tryDirection(engine, spawn, target, f2, closeThreshold, farThreshold, mask, fullMask)) {
                    return true;
                }
            }
        } else {
            if ((fullMask & 0x700) != 1792) {
                int mask;
                float f2;
                int s3 = MathUtil.random.nextInt(3);

                switch (s3) {
                    case 0:
                        f2 = 300.0F;
                        mask = 1024;
                        break;
                    case 1:
                        f2 = 270.0F;
                        mask = 512;
                        break;
                    default:
                        f2 = 240.0F;
                        mask = 256;
                        break;
                }

                if (tryDirection(engine, spawn, target, f2, closeThreshold, farThreshold, mask, fullMask)) {
                    return true;
                }
            }

            if ((fullMask & 0x1C) != 28) {
                int mask;
                float f2;
                int s3 = MathUtil.random.nextInt(3);

                switch (s3) {
                    case 0:
                        f2 = 60.0F;
                        mask = 4;
                        break;
                    case 1:
                        f2 = 90.0F;
                        mask = 8;
                        break;
                    default:
                        f2 = 120.0F;
                        mask = 16;
                        break;
                }

                if (tryDirection(engine, spawn, target, f2, closeThreshold, farThreshold, mask, fullMask)) {
                    return true;
                }
            }
        }

        if ((fullMask & 0xE0) != 224) {
            int bits;
            float f;
            int s4 = MathUtil.random.nextInt(3);

            switch (s4) {
                case 0:
                    f = 180.0F;
                    bits = 64;
                    break;
                case 1:
                    f = 150.0F;
                    bits = 32;
                    break;
                default:
                    f = 210.0F;
                    bits = 128;
                    break;
            }

            if (tryDirection(engine, spawn, target, f, closeThreshold, farThreshold, bits, fullMask)) {
                return true;
            }
        }

        return false;

    }

    private void spawnEntity(Game engine, Actor2 spawn) {
        // save counts a member as spawned here only while its listener is this group.
        spawn.listener = this;
        spawn.setup();

        // Pooled spawns only raise the scene's pendingCount instead of being added.
        if (!spawn.pooled) {
            engine.scene.addEntity(spawn);
        } else {
            engine.scene.pendingCount++;
        }

        spawnTotal += 1;
        activeCount += 1;
        // elapsed restarts, so the member's next timed queueing waits its full spawnDelay again.
        spawn.elapsed = 0L;

        // Starts the cooldown used by tick before the next queued spawn; tick adds cooldown to
        // this time.
        nextSpawnTime = engine.time;
    }

    public final void readData(DataInputStream reader) throws IOException {
        Group2 stringTable = LevelLoader.currentSpace;
        spawnMode = reader.readInt();

        flags2 = reader.readInt();

        // Optional values follow in this fixed order, each only when its bit is set: maxCount
        // 0x4000, minCount 0x8000, quota 0x1000, cooldown 0x2000, farDistance 0x400, nearDistance
        // 0x800; absent ones keep their current values.
        if ((flags2 & 0x4000) != 0)
            maxCount = reader.readInt();
        if ((flags2 & 0x8000) != 0)
            minCount = reader.readInt();
        if ((flags2 & 0x1000) != 0)
            quota = reader.readInt();
        if ((flags2 & 0x2000) != 0)
            cooldown = reader.readInt();
        if ((flags2 & 0x400) != 0)
            farDistance = reader.readFloat();
        if ((flags2 & 0x800) != 0)
            nearDistance = reader.readFloat();

        int size = reader.readInt();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Bytes are signed, so only indices 1 to 127 are looked up; 0 and values read as
                // negative add no member.
                byte seg = reader.readByte();
                if (seg > 0) {
                    String key = stringTable.lookup(seg);
                    members.addElement(key);
                }
            }
        }

        size = reader.readInt();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                SpawnPoint points = new SpawnPoint(this);
                slots.addElement(points);

                // One int per point is read and discarded.
                reader.readInt();

                points.position[0] = reader.readFloat();
                points.position[1] = reader.readFloat();
                points.position[2] = reader.readFloat();
                points.radius = reader.readFloat();
                // The stored value is squared here, so it holds a distance: 12 becomes 144,
                // matching tick's squared-distance test.
                points.radiusSq = reader.readFloat();

                points.radiusSq *= points.radiusSq;

                byte seg = reader.readByte();
                if (seg > 0) {
                    // For an index of 0 or below the target stays unset, so tick lets the point
                    // take any free member.
                    points.target = stringTable.lookup(seg);
                }

            }
        }

        label2 = reader.readUTF();
    }

    /**
     * Members flagged 0x100000000 spawn at start, at their bound point if one names them,
     * otherwise at a launch position around the target; while restoring, where they were saved.
     */
    public final void onStart() {
        super.onStart();

        for (int i = 0; i < members.size(); i++) {
            Actor2 m = (Actor2) members.elementAt(i);
            // one that the save restored dead is not brought back to life
            if ((m.flags & 0x100000000L) != 0L && !(Game.instance.restoring && (m.flags & 0x200000000000L) != 0L)) {
                Actor2 actor2 = m;
                ShipGroup group = this;
                SpawnPoint boundPoint = null;

                if (slots != null) {
                    // The first slot whose target is this member is its bound point.
                    for (int i1 = 0; i1 < group.slots.size(); i1++) {
                        SpawnPoint point = (SpawnPoint) group.slots.elementAt(i1);
                        if (point.target == actor2) {
                            boundPoint = point;
                            break;
                        }
                    }
                }

                if (Game.instance.restoring) {
                    // restored from the save, it stays where it was saved
                } else if (boundPoint != null)
                    boundPoint.attach(Game.instance, m);
                else
                    tryLaunch(Game.instance, m);
                // Spawned whether or not tryLaunch found a place, and counted in spawnTotal and
                // activeCount.
                spawnEntity(Game.instance, m);
            }
        }
    }

    /**
     * Save layout: the adjusted active count (only when minCount > 0), then one count per member,
     * then the slot bitmask in 32-bit words. restore must read the same layout.
     */
    public final void save(RecordOutputStream writer) throws IOException {
        if (minCount > 0) {
            // Members currently active and spawned by this group are subtracted: activeCount 5
            // with two such members writes 3.
            int m = activeCount;

            for (int i = 0; i < members.size(); i++) {
                Actor2 actor2 = (Actor2) members.elementAt(i);
                if ((actor2.active) && (actor2.listener == this)) {
                    m--;
                }
            }

            writer.writeInt(m);
        }

        for (int i = 0; i < members.size(); i++) {
            Actor2 actor2 = (Actor2) members.elementAt(i);
            // An active member writes one less than its count, so 4 is written as 3.
            if (actor2.active) {
                writer.writeInt(actor2.count - 1);
            } else {
                writer.writeInt(actor2.count);
            }
        }

        // one bit per spawn point, set while the point is still present
        int size = slots.size();
        // 40 points give one full word for slots 0 to 31 and a last word with slots 32 to 39 in
        // bits 0 to 7; 32 points give exactly one word, and no points give none.
        int m = size / 32;
        int i = 0;
        for (int j = 0; j < m; j++) {
            int k = 0;
            for (int i2 = 0; i2 < 32; i2++) {
                SpawnPoint points = (SpawnPoint) slots.elementAt(i);i++;
                // Slot j*32+i2 goes into bit i2 of word j.
                k |= ((points == null ? 0 : 1) << i2);
            }
            writer.writeInt(k);
        }

        int m2 = size % 32;
        int k = 0;
        for (int i2 = 0; i2 < m2; i2++) {
            SpawnPoint points = (SpawnPoint) slots.elementAt(i);i++;
            k |= ((points == null ? 0 : 1) << i2);
        }
        if (m2 > 0) {
            writer.writeInt(k);
        }
    }

    /**
     * Reads the layout written by save; slots must already hold the same number of points as
     * when saved.
     */
    public final void restore(RecordInputStream reader) throws IOException {
        if (minCount > 0) {
            // Read only when minCount > 0, as in save, so minCount must match its value at save
            // time.
            activeCount = RecordInputStream.readInt();
        }

        for (int i = 0; i < members.size(); i++) {
            Actor2 members = (Actor2) this.members.elementAt(i);
            members.count = RecordInputStream.readInt();

            // A member whose count has reached its positive spawnLimit gets the 0x10000000000000L
            // bit.
            if ((members.spawnLimit > 0) && (members.count >= members.spawnLimit)) {
                members.flags |= 0x10000000000000L;
            }
        }

        int size = slots.size();
        int m = size / 32;
        int i = 0;

        for (int j = 0; j < m; j++) {
            int k = RecordInputStream.readInt();
            for (int i2 = 0; i2 < 32; i2++) {
                // Only cleared bits change anything: those slots become null, while set bits leave
                // the current entry, so a slot already null stays null.
                if (((k >> i2) & 0x1) == 0) {
                    slots.setElementAt(null, i);
                }
                i++;
            }
        }

        int m2 = size % 32;
        if (m2 > 0) {
            int k = RecordInputStream.readInt();
            for (int i2 = 0; i2 < m2; i2++) {
                if (((k >> i2) & 0x1) == 0) {
                    slots.setElementAt(null, i);
                }
                i++;
            }
        }
    }
}
