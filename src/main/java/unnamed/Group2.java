package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A space: one level file, with its string table, its nodes, its walkable boxes and the events
 * that link its level launchers to other levels.
 * <p>
 * Layout after the resource header: an int string count and the strings; the int layer index; an
 * int node count, then per node its type name (UTF), the common node header (SceneNode.readState)
 * and the node's own fields (readData); an int box count, then per box its typeId, min x/y/z and
 * max x/y/z, solid, flipX, flipZ, friction, a direction byte, then its constraint boxes and its hit
 * boxes, each an int count followed by the boxes; last an int event count and per event the
 * trigger name, enabled, visible and the level node name.
 */
public class Group2 extends SceneNode {
	/** True while level files are read: node readers read their level fields only then. */
	public static boolean parsing;
	public static boolean reloading;

	public Vector items = new Vector();
	public int nodeCount;
	public LevelLoader loader;
	public int layerIndex;
	public ResourceNodeEvent[] events;
	private Game game;
	/**
	 * Empty until read, so lookup before reading gives null.
	 */
	private String[] strings = new String[0];

	public Group2(Game game, LevelLoader loader) {
		this.game = game;
		this.loader = loader;
	}

	/** A named space reads the level file of that name at once. */
	public Group2(Game game, LevelLoader loader, String name) {
		this(game, loader);
		this.name = name;
		DataInputStream stream = this.open(name);
		if (stream != null) {
			try {
				this.read(stream);
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Returns null when there is no such resource. */
	public DataInputStream open(String path) {
		// The name changes even when the resource is missing.
		this.name = path;
		InputStream in = Group2.class.getResourceAsStream(path);
		return in == null ? null : new DataInputStream(in);
	}

	/** Entries are 1-based; 0 or an index past the table gives null. */
	public String lookup(int index) {
		// Index 1 gives strings[0]. Index 0 means no string.
		return index > 0 && index <= this.strings.length ? this.strings[index - 1] : null;
	}

	public void read(DataInputStream stream) throws IOException {
		ResourceHeader.skipHeader(stream);
		this.strings = new String[stream.readInt()];
		for (int i = 0; i < this.strings.length; ++i) {
			this.strings[i] = stream.readUTF();
		}

		this.layerIndex = stream.readInt();
		this.nodeCount = stream.readInt();
		for (int i = 0; i < this.nodeCount; ++i) {
			String type = stream.readUTF();
			SceneNode node = Game.createNode(type);
			if (node == null) {
				// An unknown type stops the rest of the file, and the nodes read before it stay
				// registered.
				throw new IOException("unknown node type " + type);
			}

			// Every node takes the file's layer, both as its current layer and as its initial one.
			node.layer = node.initialLayer = (byte) this.layerIndex;
			// Order matters: common header, then the node's own fields, then onInit. onAttach
			// waits for setup, once every node exists.
			node.readState(stream);
			node.readData(stream);
			node.onInit();
			this.items.addElement(node);
			this.register(node);
		}

		int boxes = stream.readInt();
		for (int i = 0; i < boxes; ++i) {
			BoundingBox box = new BoundingBox();
			box.typeId = stream.readInt();
			box.minX = stream.readFloat();
			box.minY = stream.readFloat();
			box.minZ = stream.readFloat();
			box.maxX = stream.readFloat();
			box.maxY = stream.readFloat();
			box.maxZ = stream.readFloat();
			box.solid = stream.readBoolean();
			box.flipX = stream.readFloat();
			box.flipZ = stream.readFloat();
			box.friction = stream.readFloat();
			box.setDirection(stream.readByte());
			// The slope needs bounds and direction, so it is computed only after both are read,
			// and only for solid boxes.
			if (box.solid) {
				box.computeSlope();
			}

			for (int n = stream.readInt(); n > 0; --n) {
				box.readConstraintBox(stream);
			}

			for (int n = stream.readInt(); n > 0; --n) {
				box.readHitBox(stream);
			}

			// Without a game the box is still read, so the stream stays in step for the events
			// that follow.
			if (this.game != null) {
				this.game.scene.addBox(box);
			}
		}

		this.events = new ResourceNodeEvent[stream.readInt()];
		for (int i = 0; i < this.events.length; ++i) {
			ResourceNodeEvent event = new ResourceNodeEvent();
			event.triggerName = stream.readUTF();
			event.enabled = stream.readBoolean();
			event.visible = stream.readBoolean();
			event.nodeName = stream.readUTF();
			this.events[i] = event;
		}
	}

	/**
	 * Spawners, level launchers and portals go to the loader's lists; every other node joins the
	 * level scene, characters among its actors.
	 */
	private void register(SceneNode node) {
		// Without a loader or game the nodes live only in items.
		if (this.loader == null || this.game == null) {
			return;
		}

		// A node matching several types goes only to the first list that matches.
		if (node instanceof ShipGroup) {
			this.loader.groups.addElement(node);
		} else if (node instanceof LevelLauncher) {
			this.loader.triggers.addElement(node);
		} else if (node instanceof Portal) {
			this.loader.portals.addElement(node);
		} else if (node instanceof Entity) {
			this.game.scene.addEntity((Entity) node);
		} else {
			this.game.scene.add(node);
		}
	}

	/** Lets each node resolve its links once the space is complete. */
	public void setup() {
		for (int i = 0; i < this.items.size(); ++i) {
			SceneNode node = (SceneNode) this.items.elementAt(i);
			node.onAttach(this.game);
		}
	}

	public void destroy() {
		for (int i = 0; i < this.items.size(); ++i) {
			SceneNode node = (SceneNode) this.items.elementAt(i);
			// Already disposed nodes are skipped so none is released twice.
			if (!node.disposed) {
				node.release();
			}
		}

		this.items.removeAllElements();
		this.events = null;
		this.loader = null;
		this.game = null;
		super.destroy();
	}
}
