/*
 * Box trigger read from level data that fires when the player's x and z lie inside its bounds.
 * linkObjects turns stored ids into entity references once the scene is built, and tick checks the
 * player each frame. A normal zone, while armed, starts its linked entities and disarms after the
 * first one unless toggled. An inverted zone disarms and reloads the game unless the world is the
 * first named level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ZoneTrigger extends SceneNode implements Updatable
{
    /**
     * Bounds are inclusive on x and z; the y entries are read but tick never tests them.
     */
    private float[] minBounds = new float[3], maxBounds = new float[3];
    /**
     * Each link pairs an entity id with the time value passed to it; links stays null when the
     * data has none.
     */
    private int[][] links;
    private Entity[] linkedObjects;
    /**
     * armed starts true and only disableLinks clears it; toggled keeps the zone armed after it
     * fires.
     */
    private  boolean armed = true, toggled, inverted;
    public final void linkObjects(Game game)
    {
        this.flags &= ~0x2000000000L;
        if (this.links != null)
        {
            this.linkedObjects = new Entity[this.links.length];
            LevelScene scene = Game.instance.scene;
            for (int i = 0; i < this.links.length; i++)
            {
                int id = this.links[i][0];
                SceneNode node = scene.findById(id);
                // A node is linked only if it is an Entity whose gridY equals the id; otherwise
                // its slot stays null and tick skips it.
                if (((node instanceof Entity))&&(node.gridY == id))
                {
                    this.linkedObjects[i] = ((Entity)node);
                }
            }
        }
        // The mask -10 clears flags 0x1 and 0x8.
        this.flags &= -10L;
    }
    public final void resetState()
    {
    }
    public final void release()
    {
        super.release();
        this.minBounds = null;
        this.maxBounds = null;
        this.links = null;
        this.linkedObjects = null;
    }
    public final void readData(DataInputStream dataInputStream)
            throws IOException
    {
        if (!Group2.parsing) {
            return;
        }
        // Only a byte of exactly 1 sets toggled.
        this.toggled = (dataInputStream.readByte() == 1);
        this.inverted = dataInputStream.readBoolean();
        this.minBounds[0] = dataInputStream.readFloat();
        this.minBounds[1] = dataInputStream.readFloat();
        this.minBounds[2] = dataInputStream.readFloat();
        this.maxBounds[0] = dataInputStream.readFloat();
        this.maxBounds[1] = dataInputStream.readFloat();
        this.maxBounds[2] = dataInputStream.readFloat();
        int count;
        // With zero links, links stays null and linkObjects builds no array.
        if ((count = dataInputStream.readInt()) == 0) {
            return;
        }
        this.links = new int[count][2];
        for (int j = 0; j < count; j++)
        {
            this.links[j][0] = dataInputStream.readInt();
            this.links[j][1] = dataInputStream.readInt();
        }
    }
    public final void tick(Game game, int delta)
    {
        PlayerWeapons player = PlayerWeapons.instance;
        // Inclusive test: a player at x equal to maxBounds[0] still counts as inside.
        if (player.quaternion[0] < this.minBounds[0]) {
            return;
        }
        if (player.quaternion[0] > this.maxBounds[0]) {
            return;
        }
        if (player.quaternion[2] < this.minBounds[2]) {
            return;
        }
        if (player.quaternion[2] > this.maxBounds[2]) {
            return;
        }
        if (!this.inverted)
        {
            Entity entity;
            int count = this.linkedObjects == null ? 0 : this.linkedObjects.length;
            if (this.armed)
            {
                for (int i = 0; i < count; i++) {
                    if ((entity = this.linkedObjects[i]) != null) {
                        // Switchable entities are reset to time 0 and do not disarm the zone;
                        // other entities must be active and not in state 1 or 32.
                        if ((entity instanceof Switchable))
                        {
                            ((Switchable)entity).setTime(0L);
                        }
                        else if ((entity.active) && (entity.state != 1) && (entity.state != 32))
                        {

                            entity.setTime(this.links[i][1]);
                            // Without toggled the zone disarms after the first entity it starts,
                            // but the loop still runs over the remaining links in this call.
                            if (!this.toggled) {
                                this.disableLinks();
                            }
                        }
                    }
                }
            }
            return;
        }
        this.disableLinks();
        // No reload happens in the level named first in Levels.names.
        if (!Game.current.world.name.equals(Levels.names[0]))
        {
            Game.current.reload(false);
        }
    }

    public final void render(Scene context)
    {
    }
    /**
     * Disarms the zone so it starts nothing more, clears flags 0x1, 0x8 and 0x80, and sets flag
     * 0x2000000000, which linkObjects clears.
     */
    private void disableLinks()
    {
        this.armed = false;
        this.flags &= -10L;
        this.flags &= -129L;
        this.flags |= 0x2000000000L;
    }
}
