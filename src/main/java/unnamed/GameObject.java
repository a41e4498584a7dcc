package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A model: its parts, its animation tracks and the default track and plan. Models are loaded from
 * /models/*.sia and shared by name between the nodes that show them.
 * <p>
 * Layout after the resource header: an int part count, then per part a kind byte (5: a figure,
 * then the figure and texture paths; 1: a sprite, then its texture path), an int track count and
 * one track path each, then the default track id and plan (-1 for none).
 */
public abstract class GameObject {
	/**
	 * Models cached by resource path; an entry stays until release drops its last owner.
	 */
	private static Hashtable loaded = new Hashtable();

	public String name;
	public Vector owners = new Vector();
	public Vector nodes = new Vector();
	public Vector tracks = new Vector();
	public int trackId = -1;
	public int frame = -1;
	public int defaultFrame = -1;
	public boolean enabled = true;

	/**
	 * Returns null when the resource is missing or cannot be read.
	 */
	public static GameObject load(String path) {
		InputStream in;
		if ((in = GameObject.class.getResourceAsStream(path)) == null) {
			return null;
		}

		Scene scene = Scene.current;
		GameObject model = scene.createModel();
		DataInputStream stream = new DataInputStream(in);
		try {
			ResourceHeader.skipHeader(stream);
			int parts = stream.readInt();
			for (int i = 0; i < parts; ++i) {
				// Any kind other than 5 is read as a sprite with a single texture path.
				if (stream.readByte() == 5) {
					String figure = stream.readUTF();
					// The figure path is read before the texture path, so the two reads cannot be
					// merged into the call.
					model.add(scene.createAnimation(figure, stream.readUTF(), 5));
				} else {
					model.add(scene.createSprite(false, stream.readUTF(), 0));
				}
			}

			int count = stream.readInt();
			for (int i = 0; i < count; ++i) {
				model.tracks.addElement(scene.loadTrack(stream.readUTF()));
			}

			model.trackId = stream.readInt();
			model.frame = stream.readInt();
			// defaultFrame starts as the file's plan; applyFlags can replace it later.
			model.defaultFrame = model.frame;
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A model that fails to read is not cached, so the next lookup tries the file again.
			return null;
		}

		model.name = path;
		loaded.put(path, model);
		return model;
	}

	/** Returns the model loaded under that name, loading it first when needed. */
	public static GameObject lookup(String name) {
		GameObject model = (GameObject) loaded.get(name);
		return model != null ? model : load(name);
	}

	/** Drops an owner; the model is forgotten once no owner is left. */
	public void release(Scene2 owner) {
		this.owners.removeElement(owner);
		// Removed only while the cache still holds this very model, so a newer model loaded under
		// the same name stays cached.
		if (this.owners.size() == 0 && this.name != null && loaded.get(this.name) == this) {
			loaded.remove(this.name);
		}
	}

	public void removeNode(SceneNode node) {
		this.nodes.removeElement(node);
	}

	/** A node with animation enabled (bit 28) and a stored plan starts new nodes on that plan. */
	public void applyFlags(long nodeFlags, int frame) {
		if ((nodeFlags & 268435456L) != 0L && frame >= 0) {
			this.defaultFrame = frame;
		}
	}

	public abstract Sprite getLayer(int index);

	public abstract void add(Animation part);

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
