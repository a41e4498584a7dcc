/*
 * Owns two fixed pools, ten FireFlame particles and four Bullet grenades that share one loaded
 * model. render draws the live entries, and spawnParticle hands each launch to an idle particle.
 * save and restore read and write the grenade pool in the same order, so a stored game can put
 * grenades back in flight. After destroy, no other method may be called because both pools are
 * null.
 */
package unnamed;

public final class GrenadeManager extends SceneNode {
    public static GrenadeManager instance;

    // particle pool
    public FireFlame[] particles;

    // throwable grenades
    public Bullet[]    grenades;

    private SceneNode  slotA;
    private SceneNode  slotB;

    public GrenadeManager() {
        // The size 10 is repeated in render, spawnParticle and destroy, so all four places must
        // change together.
        particles = new FireFlame[10];
        for (int i = 0; i < 10; i++) {
            particles[i] = new FireFlame(null);
        }

        GameObject grenadeModel = GameObject.load("/models/grenade_fly.sia");

        grenades = new Bullet[4];
        for (int i = 0; i < 4; i++) {
            grenades[i] = new Bullet(grenadeModel);
        }
    }

    public void render(Scene scene) {
        for (int i = 0; i < 10; i++) {
            if (particles[i].visible)
                particles[i].render(scene);
        }
        for (int i = 0; i < 4; i++) {
            // A visible grenade is drawn straight from its owner and orientation, and a hidden one
            // still renders while it is fading.
            if (grenades[i].visible)
                scene.draw(grenades[i].owner, grenades[i].orientation);
            else if (grenades[i].fading)
                grenades[i].render(scene);
        }
    }

    // spawn particle into a free slot
    public void spawnParticle(boolean fromPlayer, float x, float y, float z, float vx,
            float vy, float vz, float speed, int damage) {
        // The scan starts at slot 0, so the lowest idle slot is reused first.
        for (int i = 0; i < 10; i++) {
            if (!particles[i].visible) {
                particles[i].launch(x, y, z, vx, vy, vz, speed, damage, fromPlayer);
                return;
            }
        }
        // pool full - silently discard
    }

    /** Saves each grenade: whether it is in flight, then its place and speed. */
    public void save(RecordOutputStream out) throws java.io.IOException {
        for (int i = 0; i < 4; i++) {
            Bullet g = grenades[i];
            // Each grenade takes 1 byte when idle and 25 bytes in flight (the flag plus six 4-byte
            // floats), so this section is 4 to 100 bytes.
            out.writeBoolean(g.visible);
            if (g.visible) {
                out.writeFloat(g.quaternion[0]);
                out.writeFloat(g.quaternion[1]);
                out.writeFloat(g.quaternion[2]);
                out.writeFloat(g.velX);
                out.writeFloat(g.velY);
                out.writeFloat(g.velZ);
            }
        }
    }

    /** Throws the saved grenades again from where they were. */
    public void restore(RecordInputStream in) throws java.io.IOException {
        for (int i = 0; i < 4; i++) {
            grenades[i].visible = RecordInputStream.readBoolean();
            if (grenades[i].visible) {
                // The first three floats read become launch's first three arguments, and the next
                // three overwrite the velocity fields, in exactly the order save wrote them.
                grenades[i].launch(RecordInputStream.readFloat(), RecordInputStream.readFloat(), RecordInputStream.readFloat(), 0.0F, 0.0F, 0.0F);
                grenades[i].velX = RecordInputStream.readFloat();
                grenades[i].velY = RecordInputStream.readFloat();
                grenades[i].velZ = RecordInputStream.readFloat();
            }
        }
    }

    public void destroy() {
        GrenadeManager.instance = null;

        for (int i = 0; i < 10; i++) {
            // clearRefs runs on every element before the array is dropped.
            particles[i].clearRefs();
        }
        particles = null;

        for (int i = 0; i < 4; i++) {
            grenades[i].clearRefs();
        }
        grenades = null;

        if (slotA != null)
            slotA.destroy();
        if (slotB != null)
            slotB.destroy();
        slotA = null;
        slotB = null;
    }
}
