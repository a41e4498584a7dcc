package unnamed;

import com.gardelin.engine.framework.IUMidlet;
import com.gardelin.engine.framework.IUMidletBase;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The running game: the world, the level being played, the player and the loop that drives them.
 * States: 0 not started, 1 loading, 5 playing, 6 paused, 7 finished (the player is dead).
 */
public class Game extends GameEngine {
	public static Game instance;
	public static Game current;
	/** 0: the story, with saves; 1: the arena, where items and enemies come back. */
	public static int gameMode;
	public static boolean resetRequested;

	public LevelInfo levelInfo = new LevelInfo();
	public int rifleCount = 10;
	public int akCount = 90;
	public int mp5Count = 60;
	public int grenadeCount = 3;
	public int startArmor = 50;
	public boolean respawnPending;
	public int maxLevel;
	/** Set while restoring: the level loader then puts the saved objects back. */
	public boolean restoring;
	public Config config = new Config();
	public LevelLoader levelLoader;
	public NavMesh navMesh;
	public LoadingScreen loadingScreen = new LoadingScreen();
	public GrenadeManager grenadeManager;
	public SettingsStore settingsStore;
	public long time;
	/** Milliseconds per animation frame. */
	public int frameScale = 40;
	/** Milliseconds of the current tick. */
	public int step;
	public int state;
	public boolean loading;
	public boolean ready;
	public boolean hasSave;
	public Object pending;
	private int[] items = new int[16];
	private Graphics graphics;

	public Game() {
		// Both statics point at the newest game, and the three static accessors return current.
		Game.instance = Game.current = this;
		IUMidlet.registerClasses(IUMidlet.sharedSettings = new Settings());
		new Renderer3D();
		SceneNode.initSharedMatrix();
		new Hud();
		this.levelLoader = new LevelLoader(this);
	}

	public static Game current() {
		return current;
	}

	public static Game getCurrent() {
		return current;
	}

	public static Game getActiveLevel() {
		return current;
	}

	/**
	 * A registered type name gives its class; any other name is taken as a class of this package.
	 * Returns null when the class is missing or is not a node.
	 */
	public static SceneNode createNode(String type) {
		// A type registered in the shared settings wins over a class of the same name in this
		// package.
		Class nodeClass = IUMidlet.sharedSettings == null ? null : IUMidlet.sharedSettings.lookup(type);
		try {
			if (nodeClass == null) {
				nodeClass = Class.forName("unnamed." + type);
			}

			// newInstance needs a public no-argument constructor. A class that is not a node gives
			// null rather than a ClassCastException, and a missing class lands in the catch.
			return SceneNode.class.isAssignableFrom(nodeClass) ? (SceneNode) nodeClass.newInstance() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Resumes a paused game: play and the spawners go on. */
	public static void resume() {
		Game game = instance;
		if (game != null && game.state == 6) {
			game.state = 5;
			// Restarts the spawners that onPause stopped.
			game.levelLoader.run();
		}
	}

	/** Starts the game on the first tick, then runs the engine's states. */
	protected void updateState() {
		if (this.state == 0) {
			this.boot();
		}

		super.updateState();
	}

	private void boot() {
		this.state = 1;
		this.loading = true;
		this.loadingScreen.showing = true;
		this.settingsStore = new SettingsStore("mars", (byte) 0);
		this.scene = new LevelScene();
		this.world = new Scene2("mars", "Mars", true, "/world.sia");
		this.loadingScreen.setProgress(0, 5);
		InputStream in = Game.class.getResourceAsStream(this.world.path);
		try {
			DataInputStream stream = new DataInputStream(in);
			ResourceHeader.skipHeader(stream);
			this.world.read(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Levels.names follows the order of world.bones, the same index that reached turns into a
		// level number.
		Levels.names = new String[this.world.bones.size()];
		for (int i = 0; i < Levels.names.length; ++i) {
			Levels.names[i] = ((ResourceNode) this.world.bones.elementAt(i)).name;
		}

		this.player = (PlayerWeapons) SceneNode.load(this, "/entities/player.sia");
		this.grenadeManager = GrenadeManager.instance;
		ResourceNode level = this.world.rootBone;
		// The saved player is read before any level loads, because its stored level id decides
		// which level enterLevel opens.
		boolean restoring = IUMidletBase.instance.hasSavedGame();
		if (restoring) {
			Archive archive = this.world.openArchive();
			RecordInputStream stream = new RecordInputStream(archive.openEntry("player"));
			try {
				this.player.readState(stream);
				// An id that names no bone falls back to the root level.
				level = this.findLevel(RecordInputStream.readUTF2());
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.world.closeArchive();
			this.restoring = true;
		}

		this.enterLevel(level);
		// Spawners are restored only after enterLevel has created the level's nodes they refer to.
		if (restoring) {
			Archive archive = this.world.openArchive();
			if (archive.hasEntry("spawners")) {
				RecordInputStream stream = new RecordInputStream(archive.openEntry("spawners"));
				try {
					this.levelLoader.restore(stream);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			this.world.closeArchive();
		}

		// The player is attached and entered only once the level is loaded, and state 5 is set
		// last so no tick runs on a half-built level.
		this.loading = false;
		this.player.hud = Hud.instance;
		this.player.onAttach(this);
		this.player.onEnter();
		this.player.onRestore();
		this.ready = true;
		this.state = 5;
		SceneManager.ready = true;
	}

	private ResourceNode findLevel(String levelId) {
		for (int i = 0; i < this.world.bones.size(); ++i) {
			ResourceNode node = (ResourceNode) this.world.bones.elementAt(i);
			if (node.name.equals(levelId)) {
				return node;
			}
		}

		return this.world.rootBone;
	}

	/** Loads a level's files. */
	private void enterLevel(ResourceNode level) {
		this.world.currentNode = level;
		this.levelInfo.levelId = level.name;
		this.levelLoader.loadLevelData(level.mainFile, level.secondaryFile, level.navFile);
		this.reached(level);
	}

	/** Saves the level's number, counted from 1, as the best level when it is further. */
	private void reached(ResourceNode level) {
		// indexOf gives -1 for a node outside bones, so index 0 never raises the best level. The
		// third bone gives 3.
		int index = this.world.bones.indexOf(level) + 1;
		if (index > SettingsStore.bestLevel) {
			SettingsStore.bestLevel = index;
			SettingsStore.saveSettings();
		}
	}

	/** Whether a saved game is to be resumed: one exists, and no respawn replays the level. */
	public void checkSave() throws IOException {
		String name = this.world != null ? this.world.name : "mars";
		// While a respawn is pending, hasSave keeps whatever value it had before.
		if (Archive.exists(name) && !this.respawnPending) {
			Archive archive = new Archive(name);
			this.hasSave = archive.hasEntry("player");
			archive.close();
		}
	}

	/** Writes the player, the level's objects and its spawners under the world's name. */
	public void saveState() {
		Archive archive = this.world.openArchive();
		try {
			RecordOutputStream out = new RecordOutputStream(archive.openEntry("player"));
			this.player.writeState(out);
			out.writeUTF(this.levelInfo.levelId);
			out.close();
			// The entry named after the world holds the level's objects, next to the "player" and
			// "spawners" entries.
			out = new RecordOutputStream(archive.openEntry(this.world.name));
			this.world.save(out);
			out.close();
			out = new RecordOutputStream(archive.openEntry("spawners"));
			this.levelLoader.save(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.world.closeArchive();
	}

	/** Plays the level again from its files once this tick is over; its clock starts again. */
	public void reload(boolean keepTime) {
		// The node is only remembered here; enterLauncher loads it when no launcher is found.
		this.pending = this.world.currentNode;
	}

	/**
	 * Enters the launcher's level or, with none, the level that reload asked for. A pending respawn
	 * brings the player back to life there, health refilled.
	 */
	private void enterLauncher(LevelLauncher launcher) {
		if (launcher == null && this.pending != null) {
			launcher = new LevelLauncher();
			launcher.node = (ResourceNode) this.pending;
		}

		// Cleared in every case, so a launcher reached in the same tick wins over a reload.
		this.pending = null;
		if (launcher == null || launcher.node == null) {
			return;
		}

		this.state = 1;
		this.loadingScreen.showing = true;
		AppContext.instance.resetFade();
		this.levelInfo.levelId = launcher.node.name;
		launcher.run();
		this.reached(launcher.node);
		if (this.respawnPending) {
			this.player.resetHealth();
			this.player.onUpdateState();
			Hud.instance.setVisible(true);
			this.respawnPending = false;
		}
	}

	/** The mesh, the level's or one of its children, whose triangles hold the point. */
	public NavMesh findNavMesh(float x, float z) {
		NavMesh mesh = this.navMesh;
		// A null mesh is returned as is. When no child holds the point, the level's own mesh is
		// still returned.
		if (mesh == null || mesh.findContainingTriangle(x, z) != null) {
			return mesh;
		}

		for (int i = 0; i < mesh.children.size(); ++i) {
			NavMesh child = (NavMesh) mesh.children.elementAt(i);
			if (child.findContainingTriangle(x, z) != null) {
				return child;
			}
		}

		return mesh;
	}

	public void tickWorld() {
		this.time += this.step;
	}

	public void addItem(int id, int amount) {
		// ids must be 0 to 15, the size of items. Weapon ids 1, 3, 4 and 5 also raise the weapon's
		// reserve.
		this.items[id] += amount;
		PlayerWeapons player = this.player;
		Actor weapon = id == 1 ? (Actor) player.grenade : id == 3 ? (Actor) player.rifle
				: id == 4 ? (Actor) player.ak : id == 5 ? (Actor) player.mp5 : null;
		if (weapon != null) {
			weapon.setCount(weapon.reserve + amount);
			if (weapon == player.current && Hud.instance != null) {
				Hud.instance.reserveAmmo = weapon.reserve;
			}
		}
	}

	public int count(int id) {
		// Grenades are counted from the grenade weapon's reserve whenever it exists, not from
		// items.
		return id == 1 && this.player.grenade != null ? this.player.grenade.reserve : this.items[id];
	}

	public void keyPressed(byte key) {
		// key is a bit index 0 to 31. Java uses only the low five bits of the shift count.
		this.player.pressedKeys |= 1 << key;
	}

	public void keyReleased(byte key) {
		this.player.releasedKeys |= 1 << key;
	}

	public void keyHeld(byte key) {
		this.player.heldKeys |= 1 << key;
	}

	/**
	 * One tick of play: keys, the player, the level's nodes, portals and level launchers. Once the
	 * player is dead, the fire key plays the level again from its start.
	 */
	public void update() {
		// Either key bit 7 or bit 12 pressed while dead restarts the level. This runs before the
		// state 5 check, since a dead game is in state 7.
		if (this.state == 7 && (GameEngine.pressedEdge & 0x1080) != 0) {
			this.respawnPending = true;
			this.reload(false);
			this.enterLauncher(null);
			return;
		}

		if (this.state != 5) {
			return;
		}

		this.step = (int) GameEngine.frameDelta;
		// A long stall or a negative delta counts as 200 ms, so no tick moves nodes further than
		// one 200 ms step.
		if (this.step > 200 || this.step < 0) {
			this.step = 200;
		}

		PlayerWeapons player = this.player;
		// The player's key masks hold only this tick's keys. They are rebuilt from the engine's
		// edge masks below.
		player.pressedKeys = player.releasedKeys = player.heldKeys = 0;
		IUMidletBase midlet = IUMidletBase.instance;
		for (int bit = 0; bit < 32; ++bit) {
			if ((GameEngine.pressedEdge & 1 << bit) != 0) {
				midlet.keyPressed((byte) bit);
			}

			if ((GameEngine.releasedEdge & 1 << bit) != 0) {
				midlet.keyReleased((byte) bit);
			}

			if ((GameEngine.heldKeys & 1 << bit) != 0) {
				midlet.keyHeld((byte) bit);
			}
		}

		// The player ticks before the scene so other nodes see its new position. Planes are reset
		// afterwards, so only the player's current plane is drawn.
		player.tick(this, this.step);
		this.scene.update(this, this.step);
		this.levelLoader.tick(this, this.step);
		this.scene.clearPlanes();
		this.scene.addPlane(player.currentPlane);
		this.levelLoader.updatePortals(player);
		if (player.score > SettingsStore.bestScore) {
			SettingsStore.bestScore = player.score;
			SettingsStore.saveSettings();
		}

		// A dead player stops play here, before any level launcher can be entered.
		if (player.state == 32) {
			this.state = 7;
			return;
		}

		this.enterLauncher(this.levelLoader.findTriggerAt(player));
	}

	public void onPaint(Graphics graphics) {
		this.graphics = graphics;
		IUMidletBase.instance.getRenderable(1);
	}

	/** Draws the 3D view, the HUD, any fade and, while loading, the loading screen. */
	public void render(int frames) {
		Graphics g = this.graphics;
		// Nothing of the world is drawn while loading (states 0 and 1) or before the player
		// exists.
		if (this.state > 1 && this.player != null) {
			Renderer3D renderer = (Renderer3D) Scene.current;
			renderer.render(g);
			renderer.applyCamera(this.player);
			this.scene.render(renderer);
			this.player.render(renderer);
			renderer.renderOverlay(g);
			Hud.instance.update();
			Hud.instance.draw(g);
			// whole 32 pixel tiles only: the emulator's drawRGB does not clip
			AppContext.instance.paintFade(g, 0, 0, g.getClipWidth() & ~31, g.getClipHeight() & ~31);
		}

		if (this.loadingScreen.showing) {
			this.loadingScreen.draw(g);
		}
	}

	/** Hiding the game pauses play and the spawners. */
	public void onPause() {
		// Only a playing game pauses, so a finished game stays in state 7.
		if (this.state == 5) {
			this.state = 6;
			this.levelLoader.onPause();
		}
	}
}
