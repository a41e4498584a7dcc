/*
 * Holds one level's loaded content: bone records naming resource files, labelled Group2 nodes,
 * GameObjects it co-owns, and a root group whose items are searched by name. read parses a binary
 * description that opens with a string table, and after it every name is a 1-based index into that
 * table. save and restore write and read, in one fixed section order, the persistent state of the
 * movable objects, actors, triggers and toggles in Game.instance.scene, then the grenade pool.
 * Each section is a short count followed by records, so both sides must change together.
 * loadFromArchive restores from the archive entry named after this scene, and destroy tears down
 * every collection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Scene2 extends SceneNode {
    public String               title;

    /**
     * Set true only during the root-group step at the end of read, and false before and after it.
     */
    public boolean              loading;
    /**
     * Created by the first read that names a root group; a later read reloads this same object in
     * place instead of replacing it.
     */
    private Group2              rootNode;

    public String               path;
    public Vector               nodes;     // list of Group2 nodes
    public Vector               resources; // list of loaded GameObjects

    /**
     * Bones from every read call, in load order; the indices in a stream are relative to where
     * that call's batch starts.
     */
    public Vector               bones;
    public ResourceNode         rootBone;
    /**
     * Only when this is true does destroy release the archive.
     */
    private boolean             ownsArchive;
    private Archive             archive;
    /**
     * Holds the second int of the most recent stream passed to read.
     */
    public int                  tag;
    public ResourceNode         currentNode;

    /**
     * The archive and the root group stay null here; openArchive and read create them when they
     * are needed.
     */
    public Scene2(String name, String title, boolean hasArchive, String path) {
        this.loading = false;

        this.name = name;
        this.title = title;
        this.path = path;

        this.ownsArchive = hasArchive;
        this.nodes = new Vector();
        this.resources = new Vector();
        this.bones = new Vector();
    }

    public void clearContents() {
        if (nodes != null) {
            int last = nodes.size() - 1;
            // Walking from the end means removeElementAt never shifts an element that is still to
            // be visited; null entries are skipped and stay in the vector.
            for (int i = last; i >= 0; i--) {
                Group2 node = (Group2) nodes.elementAt(i);
                if (node != null) {
                    node.destroy();
                    nodes.removeElementAt(i);
                }
            }
        }

        if (rootNode != null) {
            rootNode.destroy();
            rootNode = null;
        }

        if (resources != null) {
            int last = resources.size() - 1;
            for (int i = last; i >= 0; i--) {
                GameObject resource = (GameObject) resources.elementAt(i);
                if (resource != null) {
                    // Releasing with this scene as owner pairs with the owners.addElement(this)
                    // done in read.
                    resource.release(this);
                    resources.removeElementAt(i);
                }
            }
        }
    }

    /**
     * A second call finds bones, nodes, resources, archive and rootNode already null and does no
     * further work.
     */
    public void destroy() {
        name = null;
        title = null;
        path = null;

        // Bones can point at each other through children, so each bone's child slots, file names
        // and data are cleared before the vector is emptied.
        if (bones != null) {
            for (int i = 0; i < bones.size(); i++) {
                ResourceNode boneNode = (ResourceNode) bones.elementAt(i);
                if (boneNode.children != null) {
                    for (int j = 0; j < boneNode.children.length; j++) {
                        boneNode.children[j] = null;
                    }
                }
                boneNode.mainFile = null;
                boneNode.secondaryFile = null;
                boneNode.navFile = null;
                boneNode.children = null;
                boneNode.data = null;
            }
            bones.removeAllElements();
        }
        bones = null;

        // With ownsArchive false, the archive is neither released nor dropped.
        if (ownsArchive && archive != null) {
            archive.release();
            archive = null;
        }

        // Runs while nodes and resources still exist, since clearContents walks them; they are
        // nulled only afterwards.
        clearContents();

        rootNode = null;
        nodes = null;
        resources = null;
    }

    /**
     * Stream layout: int bone count, int tag, int string count, that many UTF strings, then the
     * bone section if the count is positive, then a short-counted node list, a short-counted
     * resource list and a final root-group short. Every name field is a short holding a 1-based
     * string index, where 0 means none. Fields are read strictly in this order, so any change to
     * the writer must be mirrored here.
     */
    public void read(DataInputStream stream) throws IOException {
        int boneCount = stream.readInt();
        tag = stream.readInt();
        int strCount = stream.readInt();

        java.lang.String[] strings = new String[strCount];
        for (int i = 0; i < strCount; i++) {
            strings[i] = stream.readUTF();
        }

        // A bone count of zero or less skips the whole bone section, including the two shorts that
        // open it.
        if (boneCount > 0) {
            stream.readShort(); // unused
            short rootIndex = stream.readShort();

            // new bones are appended after the existing ones
            int baseIndex = this.bones.size();
            // --- read bones ---
            for (int i = 0; i < boneCount; i++) {
                // Each new bone receives this scene in its constructor.
                ResourceNode resourceNode = new ResourceNode(this);

                // Added before its fields are filled, so its position is exactly baseIndex + i,
                // which the child pass relies on.
                this.bones.addElement(resourceNode);

                // 1-based string indices, 0 = not set
                short nameIndex = stream.readShort();
                short mainIndex = stream.readShort();
                short secondaryIndex = stream.readShort();
                short navIndex = stream.readShort();

                // An index above the string count throws ArrayIndexOutOfBoundsException; index 3
                // reads strings[2].
                if (nameIndex > 0)
                    resourceNode.name = strings[nameIndex - 1];
                if (mainIndex > 0)
                    resourceNode.mainFile = strings[mainIndex - 1];
                if (secondaryIndex > 0)
                    resourceNode.secondaryFile = strings[secondaryIndex - 1];
                if (navIndex > 0)
                    resourceNode.navFile = strings[navIndex - 1];

                // Three bytes per bone are read and discarded, which makes each bone record 11
                // bytes.
                stream.readByte();
                stream.readByte();
                stream.readByte();
            }

            // Children are read in a second pass so a bone can point at any bone of this batch,
            // including later ones.
            for (int i = 0; i < boneCount; i++) {
                ResourceNode resourceNode = (ResourceNode) this.bones
                        .elementAt(i + baseIndex);
                // A child count of 0 leaves children and data null, which destroy checks for.
                int childrenCount = stream.readInt();
                if (childrenCount != 0) {

                    resourceNode.children = new ResourceNode[childrenCount];
                    // Holds one byte per child, at the same index as the child it belongs to.
                    resourceNode.data = new byte[childrenCount];

                    for (int j = 0; j < childrenCount; j++) {
                        short relIndex = stream.readShort();
                        // With 5 bones already loaded and relIndex 2, the child is bones element
                        // 7. Every bone of the batch already exists from the first pass, so a
                        // child may point forward.
                        resourceNode.children[j] = (ResourceNode) this.bones
                                .elementAt(relIndex + baseIndex);

                        resourceNode.data[j] = stream.readByte();
                    }
                }
            }

            // A negative root index leaves rootBone unchanged.
            if (rootIndex >= 0) {
                this.rootBone = (ResourceNode) bones.elementAt(rootIndex
                        + baseIndex);
            }
        }

        // The node list is read whether or not bones were present.
        int nodesCount = stream.readShort();
        // Game.instance must be set before read is called; its level loader is handed to every
        // group built here.
        Game game = Game.instance;
        LevelLoader loader = game.levelLoader;
        if (nodesCount > 0) {
            for (int i = 0; i < nodesCount; i++) {
                short lblIndex;
                // A label index of zero or less creates no group, but its short is still consumed.
                if ((lblIndex = stream.readShort()) > 0) {
                    String label = strings[lblIndex - 1];
                    Group2 group = new Group2(game, loader, label);
                    group.name = label;
                    nodes.addElement(group);
                    // Marks the group with the same flag bit that the root group receives below.
                    group.flags |= 0x20000000000L;
                }
            }
        }

        int resourcesCount = 0;
        if ((resourcesCount = stream.readShort()) > 0) {
            for (int i = 0; i < resourcesCount; i++) {
                short resIndex = stream.readShort();
                if (resIndex > 0) {
                    String resName = strings[resIndex - 1];
                    // A failed load gives nothing to register and is skipped; after the loop,
                    // world holds the result of the last attempt.
                    world = GameObject.load(resName);
                    if (world != null) {
                        // Registering this scene as an owner is what clearContents later undoes
                        // with release(this).
                        world.owners.addElement(this);
                        world.name = resName;
                        resources.addElement(world);
                    }
                }
            }
        }

        loading = true;

        short rootNodeIndex = stream.readShort();
        if (rootNodeIndex > 0) {
            String rootNodeName = strings[rootNodeIndex - 1];
            // An existing root group is re-read from a class resource of that name and keeps its
            // previous items; otherwise a new group is built from the name.
            if (rootNode != null) {
                // Holds the items from before the reload; after setup they are appended to
                // rootNode.items and then removed from this vector.
                Vector oldItems = rootNode.items;

                // re-read the existing root group from its resource
                Group2.reloading = true;
                InputStream resourceStream;
                // If no resource has that name, the read is skipped, but setup and the item
                // transfer still run.
                if ((resourceStream = rootNode.getClass().getResourceAsStream(rootNodeName)) != null) {
                    DataInputStream groupStream = new DataInputStream(resourceStream);
                    try {
                        rootNode.read(groupStream);
                        groupStream.close();
                    } catch (IOException e) {
                        // A read failure is printed rather than thrown, so the scene carries on
                        // with whatever the group managed to read.
                        e.printStackTrace();
                    }
                }
                // Cleared on both the found and not-found paths, before setup runs.
                Group2.reloading = false;
                rootNode.setup();

                for (int i = 0; i < oldItems.size(); i++) {
                    rootNode.items.addElement(oldItems.elementAt(i));
                }
                oldItems.removeAllElements();
            } else {
                rootNode = new Group2(game, loader, rootNodeName);
                rootNode.setup();
            }

            // The name and the flag are applied on both branches.
            rootNode.name = rootNodeName;
            rootNode.flags |= 0x20000000000L;
        }

        loading = false;
    }

    /**
     * Returns the first root-group item whose name equals the argument, setting a flag bit on it
     * first. Returns null when the name, root group or item list is null, or when nothing matches.
     * With duplicate names, only the earliest item is found and flagged.
     */
    public SceneNode findNode(String name) {
        if (name == null || rootNode == null || rootNode.items == null)
            return null;

        if (rootNode == null)
            return null;

        Vector items;
        if ((items = rootNode.items) == null)
            return null;

        for (int i = 0; i < items.size(); i++) {
            SceneNode node;
            if ((node = (SceneNode) items.elementAt(i)) != null
                    && name.equals(node.name)) {
                node.flags |= 0x80000000000L;
                return node;
            }
        }
        return null;
    }

    /**
     * Acts only on Actor2 items of the root group: each is set inactive and loses two flag bits,
     * while other items are left as they are.
     */
    public void clearFlags() {
        if (name == null && rootNode == null)
            return;

        if (rootNode == null)
            return;

        Vector items;
        if ((items = rootNode.items) == null)
            return;

        for (int i = 0; i < items.size(); i++) {
            SceneNode node;
            if ((node = (SceneNode) items.elementAt(i)) != null
                    && node instanceof Actor2) {
                Actor2 actor2D = (Actor2) node;
                actor2D.active = false;
                actor2D.flags &= ~0x8000000000L;
                actor2D.flags &= ~0x8000000000000L;
            }
        }
    }

    /**
     * The first call creates an archive from the scene name, and later calls reopen the same
     * instance. Every call therefore returns one shared object, and each call is to be matched by
     * closeArchive.
     */
    public Archive openArchive() {
        if (this.archive == null) {
            this.archive = new Archive(this.name);
        } else {
            Archive.open(this.archive);
        }

        return this.archive;
    }

    /**
     * Does nothing when no archive was ever opened.
     */
    public void closeArchive() {
        if (this.archive != null) {
            Archive.close(this.archive);
        }
    }

    /**
     * Writes five sections in order: collected movable objects, all actors, triggers in state 2,
     * persistent toggles, then grenades. The movable, trigger and toggle sections are counted in
     * one pass and written in a second pass with the same test, so the leading short matches the
     * records that follow.
     */
    public void save(RecordOutputStream out) throws IOException {

        // MovableObject state:
        int storedCount = 0;
        // out must be a DataOutputStream, or this cast throws ClassCastException.
        DataOutputStream stream = (DataOutputStream) out;
        int size = (int) Game.instance.scene.objects.size();
        int i;
        for (i = 0; i < size; i++) {
            SceneNode obj;
            obj = (SceneNode) Game.instance.scene.objects.elementAt(i);
            MovableObject object;
            // Only collected objects are saved, and restore treats every saved record as
            // collected.
            if (obj instanceof MovableObject
                    && ((object = (MovableObject) obj).collected)) {
                storedCount++;
            }
        }
        stream.writeShort(storedCount);
        for (i = 0; i < size; i++) {
            SceneNode obj;
            obj = (SceneNode) Game.instance.scene.objects.elementAt(i);
            if (obj instanceof MovableObject) {
                MovableObject object;
                if ((object = (MovableObject) obj).collected) {
                    stream.writeInt(obj.gridY);
                    stream.writeLong(obj.flags);
                    // A record is 13 bytes (int gridY, long flags, boolean), or 25 bytes when the
                    // three placement floats taken from quaternion[0..2] follow.
                    stream.writeBoolean(object.hasPlacement);
                    if (object.hasPlacement) {
                        stream.writeFloat(obj.quaternion[0]);
                        stream.writeFloat(object.quaternion[1]);
                        stream.writeFloat(object.quaternion[2]);
                    }
                }
            }
        }

        // Actor3 state:
        stream = (DataOutputStream) out;
        int actorCount = Game.instance.scene.actors.size();
        // Every actor is saved, so this section needs no counting pass.
        stream.writeShort(actorCount);
        for (int k = 0; k < actorCount; k++) {
            Entity actor_3 = (Entity) Game.instance.scene.actors.elementAt(k);
            stream.writeInt(actor_3.gridY);
            // When this flag bit is set the record ends after the boolean; otherwise a plan byte
            // and three floats follow.
            if ((actor_3.flags & 0x200000000000L) != 0L) {
                // flagged actors store only the flag
                stream.writeBoolean(true);
            } else {
                // others store pose and position
                stream.writeBoolean(false);
                // writeByte keeps only the low 8 bits, and an actor with no plan writes 0.
                stream.writeByte(actor_3.currentPlan == null ? 0 : actor_3.currentPlan.minIndex);
                stream.writeFloat(actor_3.quaternion[0]);
                stream.writeFloat(actor_3.quaternion[1]);
                stream.writeFloat(actor_3.quaternion[2]);
            }
        }

        // Trigger state:
        stream = (DataOutputStream) out;
        // i is reused here as the trigger count.
        i = 0;
        size = (int) Game.instance.scene.objects.size();
        for (int x = 0; x < size; x++) {
            SceneNode obj;
            obj = (SceneNode) Game.instance.scene.objects.elementAt(x);
            Trigger trigger;
            // Only triggers in state 2 are saved, as their gridY alone.
            if ((obj instanceof Trigger)
                    && (trigger = (Trigger) obj).state == 2) {
                i++;
            }
        }
        stream.writeShort(i);
        for (int j = 0; j < size; j++) {
            SceneNode obj;
            if ((obj = (SceneNode) Game.instance.scene.objects.elementAt(j)) instanceof Trigger) {
                if (((Trigger) obj).state == 2) {
                    stream.writeInt(obj.gridY);
                }
            }
        }

        // Toggle state:
        stream = (DataOutputStream) out;
        i = 0;
        size = (int) Game.instance.scene.objects.size();
        for (int x = 0; x < size; x++) {
            SceneNode obj;
            obj = (SceneNode) Game.instance.scene.objects.elementAt(x);
            Toggle toggle;
            // Each persistent toggle stores gridY, flags and its on state.
            if ((obj instanceof Toggle)
                    && (toggle = (Toggle) obj).persistent) {
                i++;
            }
        }
        stream.writeShort(i);
        for (int j = 0; j < size; j++) {
            SceneNode obj;
            if ((obj = (SceneNode) Game.instance.scene.objects.elementAt(j)) instanceof Toggle) {
                Toggle toggle;
                if ((toggle = (Toggle) obj).persistent) {
                    stream.writeInt(obj.gridY);
                    stream.writeLong(obj.flags);
                    stream.writeBoolean(toggle.on);
                }
            }
        }

        // The grenade section comes last, matching the last step of restore.
        Game.instance.grenadeManager.save(out);
    }

    /**
     * Reads the sections in the order save writes them. Records are matched to live objects by
     * gridY: a record is applied to every match and dropped if nothing matches. Each record is
     * read whole before matching, so the stream stays aligned.
     */
    public void restore(RecordInputStream in) throws IOException {

        // MovableObject loader:
        short objectCount;
        // When the object count exceeds Game.instance.maxLevel, maxLevel is raised to it.
        if ((objectCount = in.readShort()) > Game.instance.maxLevel) {
            Game.instance.maxLevel = (int) objectCount;
        }

        for (int n = 0; n < objectCount; n++) {
            int gridY = 0;
            gridY = in.readInt();

            long flags = 0;
            flags = in.readLong();

            boolean hasPlacement = false;
            hasPlacement = in.readBoolean();

            float x = 0.0F;
            float y = 0.0F;
            float z = 0.0F;

            if (hasPlacement) {
                x = in.readFloat();
                y = in.readFloat();
                z = in.readFloat();
            }

            int size = (int) Game.instance.scene.objects.size();
            for (int i = 0; i < size; i++) {
                SceneNode obj;
                obj = (SceneNode) Game.instance.scene.objects.elementAt(i);
                MovableObject object;
                // A match takes the saved flags and is marked collected; its placement changes
                // only when the record carried one.
                if ((obj instanceof MovableObject)
                        && (object = (MovableObject) obj).gridY == (int) gridY) {
                    object.flags = flags;
                    object.collected = true;
                    if (hasPlacement) {
                        object.hasPlacement = true;
                        object.placeAt(x, y, z);
                    }
                }
            }
        }

        // Actor3 loader:
        short actorCount;
        if ((actorCount = in.readShort()) > 0) {
            for (int n = 0; n < actorCount; n++) {
                int gridY = 0;
                gridY = in.readInt();

                boolean showActor = false;
                showActor = in.readBoolean();

                // Pose byte and three floats are read once per record, whether its gridY matches
                // no actor, one or several, so later records stay aligned.
                byte plan = 0;
                float x = 0.0F, y = 0.0F, z = 0.0F;
                if (!showActor) {
                    plan = in.readByte();
                    x = in.readFloat();
                    y = in.readFloat();
                    z = in.readFloat();
                }

                // Actors are scanned from the end, and each one with the saved gridY receives the
                // record.
                int size = Game.instance.scene.actors.size();
                for (int i = size - 1; i >= 0; i--) {
                    Entity actor_3;
                    if ((actor_3 = (Entity) Game.instance.scene.actors.elementAt(i)).gridY == (int) gridY) {
                        if (showActor == true) {
                            actor_3.flags |= 0x200000000000L;
                            actor_3.show();
                        } else {
                            actor_3.reset();
                            // readByte is signed, so a saved plan index of 200 comes back as -56;
                            // indices round-trip only from 0 to 127.
                            actor_3.selectPlan((int) plan);
                            actor_3.placeAt(x, y, z);
                        }
                    }
                }
            }
        }

        // Trigger loader:
        short triggerCount;
        // Triggers named here are set to state 2, and the rest keep the state they already have.
        if ((triggerCount = in.readShort()) > 0) {
            for (int n = 0; n < triggerCount; n++) {
                int gridY = 0;
                gridY = in.readInt();
                int size = (int) Game.instance.scene.objects.size();
                for (int i = 0; i < size; i++) {
                    SceneNode obj;
                    obj = (SceneNode) Game.instance.scene.objects.elementAt(i);
                    Trigger trigger;
                    if ((obj instanceof Trigger)
                            && (trigger = (Trigger) obj).gridY == (int) gridY) {
                        trigger.state = 2;
                    }
                }
            }
        }

        // Toggle loader:
        short toggleCount;
        if ((toggleCount = in.readShort()) > 0) {
            for (int n = 0; n < toggleCount; n++) {
                int gridY = 0;
                gridY = in.readInt();

                long flags = 0;
                flags = in.readLong();
                boolean on = false;
                on = in.readBoolean();

                int size = (int) Game.instance.scene.objects.size();
                for (int i = 0; i < size; i++) {
                    SceneNode obj;
                    obj = (SceneNode) Game.instance.scene.objects.elementAt(i);
                    Toggle toggle;
                    if ((obj instanceof Toggle)
                            && (toggle = (Toggle) obj).gridY == (int) gridY) {
                        // toggle runs once for every match, then again after the flags are
                        // restored if the saved on value is true. An on record therefore means two
                        // calls and an off record one.
                        toggle.toggle();
                        toggle.flags = flags;
                        if (on) {
                            toggle.toggle();
                        }
                    }
                }
            }
        }

        Game.instance.grenadeManager.restore(in);
    }

    /** Puts the saved state back into the level just loaded. */
    public void rebuild() throws IOException {
        loadFromArchive();
    }

    /** Forgets the spawn state of the root group's actors before another level loads. */
    public void reset() {
        clearFlags();
    }

    /**
     * Opens the archive and restores from the entry named after this scene if that entry exists; a
     * missing entry restores nothing and raises no error. The archive is closed in a finally
     * block, so it is closed even when restore throws.
     */
    public void loadFromArchive() throws IOException {

        Archive open = openArchive();
        try {
            if (open.hasEntry(this.name)) {
                ArchiveEntry entry = open.getEntry(this.name);
                RecordInputStream stream = new RecordInputStream(entry);
                try {
                    // The record stream is closed before the archive, even if restore fails.
                    restore(stream);
                } finally {
                    stream.close();
                }
            }
        } finally {
            closeArchive();
        }
    }
}
