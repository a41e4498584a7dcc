package unnamed;

import java.util.Vector;

/**
 * The objects of the level being played: every node that ticks and draws, the characters that
 * are live, the walkable boxes, and the planes (rooms) currently shown.
 */
public final class LevelScene {
	/** Level nodes: props, triggers, characters and the player. */
	public Vector objects = new Vector();
	/** The level's characters; weapons reach those in the scene (inScene). */
	public Vector actors = new Vector();
	/** Walkable boxes, each with its obstacles as children. */
	public Vector grid = new Vector();
	/** Spawns counted while their actor stays pooled. */
	public int pendingCount;
	public boolean loading;
	public boolean prepared;
	private int planes;

	/**
	 * Nodes are only dropped from the lists, not released; unload releases them first.
	 */
	public final void clear() {
		this.objects.removeAllElements();
		this.actors.removeAllElements();
		for (int i = 0; i < this.grid.size(); ++i) {
			((BoundingBox) this.grid.elementAt(i)).dispose();
		}

		this.grid.removeAllElements();
		this.pendingCount = 0;
		this.planes = 0;
		this.prepared = false;
	}

	/** Releases every node of the level before another one loads. */
	public final void unload() {
		// The player is neither released nor kept in the list, so it carries over into the next
		// level.
		for (int i = this.objects.size() - 1; i >= 0; --i) {
			SceneNode node = (SceneNode) this.objects.elementAt(i);
			if (node != Game.instance.player && !node.disposed) {
				node.release();
			}
		}

		this.clear();
	}

	public final void beginLoading() {
		this.loading = true;
		this.prepared = false;
	}

	/** Attaches every node and resolves the links between them once both spaces are read. */
	public final void endLoading() {
		int count = this.objects.size();
		for (int i = 0; i < count; ++i) {
			SceneNode node = (SceneNode) this.objects.elementAt(i);
			// In one pass, a node's linkObjects runs before the nodes after it are attached.
			node.onAttach(Game.instance);
			if (node instanceof Updatable) {
				((Updatable) node).linkObjects(Game.instance);
			}
		}

		this.loading = false;
	}

	public final void reserve(int count) {
		this.objects.ensureCapacity(this.objects.size() + count);
	}

	public final void add(SceneNode node) {
		// The contains check is a linear search. A node already present is not added again.
		if (!this.objects.contains(node)) {
			this.objects.addElement(node);
		}
	}

	public final void addBox(BoundingBox box) {
		this.grid.addElement(box);
	}

	/** Starts every node and the spawners once the player is placed. */
	public final void prepare() {
		int count = this.objects.size();
		for (int i = 0; i < count; ++i) {
			((SceneNode) this.objects.elementAt(i)).onStart();
		}

		LevelLoader loader = Game.instance.levelLoader;
		// Spawner timers move forward before the loader starts.
		loader.advanceTimers();
		loader.onStart();

		this.prepared = true;
	}

	public final void clearPlanes() {
		this.planes = 0;
	}

	public final void addPlane(int plane) {
		// A plane outside 0 to 31 cannot be a bit of an int and is ignored.
		if (plane >= 0 && plane < 32) {
			this.planes |= 1 << plane;
		}
	}

	/** With no plane selected every plane shows. */
	public final boolean isPlaneShown(int plane) {
		// With planes 0b100 only plane 2 shows, along with any plane outside 0 to 31.
		return this.planes == 0 || plane < 0 || plane >= 32 || (this.planes & 1 << plane) != 0;
	}

	public final SceneNode findByName(String name) {
		int count = this.objects.size();
		for (int i = 0; i < count; ++i) {
			SceneNode node = (SceneNode) this.objects.elementAt(i);
			if (name.equals(node.name)) {
				return node;
			}
		}

		return null;
	}

	public final SceneNode findById(int id) {
		int count = this.objects.size();
		for (int i = 0; i < count; ++i) {
			SceneNode node = (SceneNode) this.objects.elementAt(i);
			// gridY serves as the node's id here.
			if (node.gridY == id) {
				return node;
			}
		}

		return null;
	}

	/** The walkable box holding the point, or null outside every box. */
	public final Hittable findHittableAt(float x, float y, float z) {
		int count = this.grid.size();
		for (int i = 0; i < count; ++i) {
			BoundingBox box = (BoundingBox) this.grid.elementAt(i);
			// Where boxes overlap, the first box in grid order wins.
			if (box.intersects3D(x, y, z)) {
				return box;
			}
		}

		return null;
	}

	/** Adds to out every box of the grid whose floor area holds the point. */
	public static void collectHits(Vector grid, float x, float z, Vector out) {
		int count = grid.size();
		for (int i = 0; i < count; ++i) {
			BoundingBox box = (BoundingBox) grid.elementAt(i);
			if (box.intersects2D(x, z)) {
				out.addElement(box);
			}
		}
	}

	/** Adds a character; adding one twice keeps one entry. */
	public final void addEntity(Actor2 actor) {
		if (!this.actors.contains(actor)) {
			this.actors.addElement(actor);
		}

		this.add(actor);
	}

	public final void removeEntity(Actor2 actor) {
		this.actors.removeElement(actor);
	}

	public final boolean canSpawn() {
		return this.prepared && !this.loading;
	}

	/**
	 * One bit per 30 degree sector around the player's facing, bit 0 straight ahead: set where the
	 * point 30 units away lies outside every walkable box.
	 */
	public final int blockMaskA(PlayerWeapons player) {
		int mask = 0;
		for (int i = 0; i < 12; ++i) {
			// cachedPosition is used as the facing vector and quaternion as the position. At i = 3
			// the facing is turned 90 degrees.
			MathUtil.rotateAboutY(MathUtil.tmpA, player.cachedPosition, 0.0F, (float) (i * 30));
			MathUtil.scale(MathUtil.tmpA, 30.0F, MathUtil.tmpA);
			MathUtil.add(MathUtil.tmpA, player.quaternion, MathUtil.tmpA);
			// The point is tested one unit above the player's height.
			if (this.findHittableAt(MathUtil.tmpA[0], player.quaternion[1] + 1.0F, MathUtil.tmpA[2]) == null) {
				mask |= 1 << i;
			}
		}

		return mask;
	}

	/** Sectors, as in blockMaskA, where a live character already stands within 40 units. */
	public final int blockMaskB(PlayerWeapons player) {
		int mask = 0;
		int count = this.actors.size();
		for (int n = 0; n < count; ++n) {
			Entity actor = (Entity) this.actors.elementAt(n);
			// 1600 is 40 squared. Dead characters, state 32, are skipped.
			if (actor.state == 32 || MathUtil.distanceSq(actor.quaternion, player.quaternion) > 1600.0F) {
				continue;
			}

			MathUtil.subtract(actor.quaternion, player.quaternion, MathUtil.tmpB);
			MathUtil.normalize(MathUtil.tmpB);
			float cos = MathUtil.dotXZ(player.cachedPosition, MathUtil.tmpB);
			float angle = MathUtil.arcDeg((double) cos);
			// A negative cross product puts the character on the other side, so angles cover the
			// full 0 to 360 range.
			if (MathUtil.crossXZ(player.cachedPosition, MathUtil.tmpB) < 0.0F) {
				angle = 360.0F - angle;
			}

			// Adding 15 centres each sector on its direction: 14 degrees gives sector 0, 16 gives
			// 1, and 350 gives 12, wrapped to 0.
			mask |= 1 << ((int) ((angle + 15.0F) / 30.0F) % 12);
		}

		return mask;
	}

	/** Ticks every active node except the player, which the game ticks itself. */
	public final void update(Game game, int step) {
		// The size is read again on each pass, so nodes added during a tick are ticked in the same
		// pass.
		for (int i = 0; i < this.objects.size(); ++i) {
			SceneNode node = (SceneNode) this.objects.elementAt(i);
			if (node.active && !node.disposed && node != game.player) {
				node.tick(game, step);
			}
		}
	}

	/** Draws the nodes whose bits 0 and 3 are set and whose plane is shown. */
	public final void render(Scene scene) {
		int count = this.objects.size();
		for (int i = 0; i < count; ++i) {
			SceneNode node = (SceneNode) this.objects.elementAt(i);
			// Mask 9 means flag bits 0 and 3 are both set.
			if ((node.flags & 9L) == 9L && !node.disposed && this.isPlaneShown(node.layer)) {
				node.render(scene);
			}
		}
	}
}
