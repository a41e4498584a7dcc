/*
 * Base game loop. start arms a PeriodicTask every 40 ms, and each tick takes the canvas's keys,
 * derives pressed, released and held bits, measures the frame time, runs updateState and requests
 * a repaint. updateState moves from state 0 to 7 at once, after which scene updates run whenever
 * SceneManager.ready is set. stop ends the ticking.
 */
package unnamed;

import com.gardelin.engine.framework.IUMidlet;

import javax.microedition.lcdui.Graphics;

public class GameEngine implements Tickable {
	public static long startTime;
	public static long frameDelta;
	public static int keyState;
	public static int pressedEdge;
	public static int releasedEdge;
	public static int heldKeys;
	private PeriodicTask timer;
	private long timerStart;
	private long timerPeriod;
	public static AppContext canvas;
	private long elapsedMs;
	private Runtime runtime;
	private boolean paused;
	private boolean started;
	private boolean active = true;
	public SceneManager sceneManager;
	public Settings cameraTask;
	public Scene2 world;
	private byte state = 0;
	public LevelScene scene;
	public PlayerWeapons player;

	public GameEngine() {
		// start replaces this with the context it is given.
		canvas = IUMidlet.appContext;
		this.timer = new PeriodicTask(this);
		this.runtime = Runtime.getRuntime();
		this.timerStart = 0L;
		this.timerPeriod = 40L;
		this.paused = true;
		this.started = true;
		this.sceneManager = new SceneManager();
		Clock.init();
	}

	public final void start(AppContext context, LevelScene scene) {
		GameEngine.canvas = context;
		this.scene = scene;
		GameEngine.startTime = System.currentTimeMillis();
		this.timer.start(0L, this.timerPeriod);
	}

	public void onPause() {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onPaint(Graphics graphics) {
	}

	protected void updateState() {
		switch (this.state) {
		case 0:
			// State 4 is overwritten at once, so the next call is in state 7.
			this.state = 4;
			this.state = 7;
			return;
		case 4:
			return;
		case 7:
			if (SceneManager.ready) {
				this.sceneManager.update();
			}

			return;
		default:
		}
	}

	public final void tick() {
		if (this.active) {
			int previous = GameEngine.keyState;
			GameEngine.keyState = GameEngine.canvas.takeKeys();
			// previous 101 and now 110 give pressed 010, released 001 and held 100.
			GameEngine.pressedEdge = (previous ^ GameEngine.keyState) & ~previous;
			GameEngine.releasedEdge = (previous ^ GameEngine.keyState) & previous;
			GameEngine.heldKeys = previous & GameEngine.keyState;
			AppState.pressedEdge = GameEngine.pressedEdge;
			long now;
			GameEngine.frameDelta = (now = System.currentTimeMillis()) - GameEngine.startTime;
			GameEngine.startTime = now;
			if (this.started) {
				this.updateState();
			}

			// elapsedMs grows by each frame's delta and drops to 0 on the tick after it passes
			// 2000.
			if (this.elapsedMs > 2000L) {
				this.elapsedMs = 0L;
			} else {
				this.elapsedMs += GameEngine.frameDelta;
			}

			GameEngine.canvas.repaint();
		}
	}

	public void onLoad() {
	}

	/** Stops the tick timer for good. */
	public final void stop() {
		// active guards against stopping twice and also makes later ticks do nothing.
		if (this.active) {
			this.active = false;
			this.timer.stop();
		}
	}
}
