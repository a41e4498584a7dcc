package unnamed;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet the way the emulator does, in MicroEmulator's headless mode with records in
 * memory, and lets a test press keys and wait for ticks. Each test class runs in a JVM of its own.
 */
public abstract class GameTestCase {
	protected static Game game;
	protected static PlayerWeapons player;

	@BeforeClass
	public static void start() throws Exception {
		// The static game outlives each test, so the MIDlet starts once per JVM.
		if (game == null) {
			// Started on its own thread so this method can poll for the game below.
			new Thread() {
				public void run() {
					org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
							"com.gardelin.game.framework.IGFps3DMidlet" });
				}
			}.start();
			// Waits up to 30 s (300 x 100 ms) for state 5.
			for (int i = 0; i < 300 && (Game.instance == null || Game.instance.state != 5); ++i) {
				Thread.sleep(100);
			}

			game = Game.instance;
			player = game.player;
		}
	}

	/** Holds the key for the time given, then lets it go. */
	protected static void press(int keyCode, long ms) throws InterruptedException {
		AppContext.instance.keyPressed(keyCode);
		Thread.sleep(ms);
		AppContext.instance.keyReleased(keyCode);
		// The 120 ms pause lets the release register before the next press.
		Thread.sleep(120);
	}

	protected static void sleep(long ms) throws InterruptedException {
		Thread.sleep(ms);
	}

	/** Starts the game again from its save, and waits for its first tick. */
	protected static void restart() throws InterruptedException {
		PlayerWeapons before = player;
		game.state = 0;
		// game.player must also change, so the old player is not mistaken for the restarted one;
		// waits at least 10 s in all.
		for (int i = 0; i < 10000 && (game.state != 5 || game.player == before); ++i) {
			sleep(1);
		}

		player = game.player;
	}

	/** Stops the level's spawners, so that no enemy comes. */
	protected static void noSpawns() {
		// Clearing 0x80 on every group stops all spawners.
		for (int i = 0; i < game.levelLoader.groups.size(); ++i) {
			((ShipGroup) game.levelLoader.groups.elementAt(i)).flags &= ~0x80L;
		}
	}

	/** A level soldier, made live where given and left idle. */
	protected static Entity soldierAt(String name, float x, float z) {
		Entity soldier = (Entity) game.scene.findByName(name);
		soldier.placeAt(x, 0.0F, z);
		soldier.setup();
		// Not alerted and in state 2, so it stays idle until the test acts.
		soldier.alerted = false;
		soldier.state = 2;
		game.scene.addEntity(soldier);
		return soldier;
	}
}
