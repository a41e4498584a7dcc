/*
 * Acts as the app's screen and input hub. Key and pointer events become bits in pressedKeys and
 * releasedKeys through a key map read from a resource or a built-in table. Each tick turns those
 * bits into newly pressed bits and then lets the static engine update; paint, pause, resume and
 * pointer events are also passed to that engine. A 32×32 tile of one color with alpha draws fade
 * overlays, and the alpha steps on each paint.
 */
package unnamed;

import com.gardelin.engine.framework.IUMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class AppContext extends AppState implements Tickable {
	public static GameEngine engine;

	private static IUMidlet midlet;
	public static AppContext instance;
	/**
	 * Bits of keys held now; a key or pointer press sets its bit and a release clears it.
	 */
	public int pressedKeys;
	/**
	 * Bits released since the last takeKeys call, kept only if they were held.
	 */
	public int releasedKeys;
	private static long lastTickTime;
	private static int prevKeys;
	/**
	 * Set to -minKey so that keyCode + keyOffset indexes keyMap from 0.
	 */
	private int keyOffset;
	private int[] keyMap;
	public boolean running;
	private byte fadeState;
	private int[] fadeBuffer;
	private int fadeColor;
	private int fadeAlpha;
	private byte fadeStep;
	// count, highest key code, lowest key code, then (key code, bit) pairs
	private static final int[] keyTable = new int[] { 20, 57, -11, -6, 0, -7, 1,
			-3, 5, -4, 6, -1, 3, -2, 4, -5, 7, -11, 2, 42, 17, 35, 19, 48, 18,
			49, 8, 50, 9, 51, 10, 52, 11, 53, 12, 54, 13, 55, 14, 56, 15, 57,
			16 };
	private Display display;
	public boolean paused;
	public long frameStartTime;
	public long frameDuration;
	public String usedLabel;
	public boolean initialized;
	private PeriodicTask timer;

	public AppContext(IUMidlet midlet) {
		this.fadeState = 0;
		this.usedLabel = "used:";
		AppContext.midlet = midlet;
		this.running = false;
		AppContext.instance = this;
		this.timer = new PeriodicTask(this);
		this.loadKeyMap("/system/key.sia");
		super.setFullScreenMode(true);
		this.fadeBuffer = new int[1024];
		this.display = Display.getDisplay(AppContext.midlet);
		this.display.setCurrent(this);
		this.paused = false;
	}

	private void fillBuffer(int alpha, int rgb) {
		int fillColor;
		// alpha 256 masks to 0, so the first paint after startFade packs to 0 and gets -536870912
		// (0xE0000000) in its place; in state 1, alpha 0 stays fully transparent.
		if ((fillColor = (alpha & 255) << 24 | 16777215 & rgb) == 0
				&& (this.fadeState & 2) != 0) {
			fillColor = -536870912;
		}

		for (int index = 0; index < 1024; ++index) {
			this.fadeBuffer[index] = fillColor;
		}

	}

	private void drawTiles(Graphics graphics, int x, int y, int width,
			int height) {
		// A tile shrinks only when the whole area is under 32 pixels on that axis; otherwise every
		// tile is drawn 32 wide and 32 high, every 32 pixels from x, y.
		int tileWidth = 32;
		if (width < 32) {
			tileWidth = width;
		}

		int tileHeight = 32;
		if (height < 32) {
			tileHeight = height;
		}

		int startY = y;
		int endX = x + width;
		int endY = y + height;

		for (; x < endX; x += 32) {
			for (; y < endY; y += 32) {
				// Scan length 32 matches the buffer's row width, and alpha processing is on so the
				// fill blends over what is already drawn.
				graphics.drawRGB(this.fadeBuffer, 0, 32, x, y, tileWidth, tileHeight, true);
			}

			y = startY;
		}

	}

	public final void startEngine(Class engineClass) {
		this.running = true;

		try {
			(AppContext.engine = (GameEngine) engineClass
					.newInstance()).start(this, null);
		} catch (InstantiationException err) {
			err.printStackTrace();
		} catch (IllegalAccessException err) {
			err.printStackTrace();
		}

	}

	public final void resetFade() {
		// Alpha is drawn at 0, 64, 128 and 192; the step to 256 on the fourth paint moves to state
		// 4.
		this.fadeStep = 64;
		this.fadeColor = 0;
		this.fadeAlpha = 0;
		this.fadeState = 1;
	}

	public final void startFade(int x, int y) {
		// Alpha is drawn at 256, 224 and so on down to 32 over eight paints; reaching 0 moves to
		// state 0.
		this.fadeStep = -32;
		this.fadeColor = 0;
		this.fadeAlpha = 256;
		this.fadeState = 2;
	}

	/**
	 * Each state draws a frame at the current alpha and steps it, and moves on once the alpha has
	 * run its course: state 1 goes to 4 at 256 and state 2 goes to 0 at 0. Any other state draws
	 * nothing.
	 */
	public final void paintFade(Graphics graphics, int x, int y, int width,
			int height) {
		if ((this.fadeState & 1) != 0) {
			this.fillBuffer(this.fadeAlpha, this.fadeColor);
			this.drawTiles(graphics, 0, 0, width, height);
			this.fadeAlpha += this.fadeStep;
			if (this.fadeAlpha >= 256) this.fadeState = 4;
		} else if ((this.fadeState & 2) != 0) {
			this.fillBuffer(this.fadeAlpha, this.fadeColor);
			this.drawTiles(graphics, 0, 0, width, height);
			this.fadeAlpha += this.fadeStep;
			if (this.fadeAlpha <= 0) this.fadeState = 0;
		}

	}

	protected final void paint(Graphics graphics) {
		if (AppContext.engine != null) {
			AppContext.engine.onPaint(graphics);
		}

	}

	protected final void showNotify() {
		// Held and released bits are cleared so nothing carries over from before the canvas was
		// shown.
		this.releasedKeys = 0;
		this.pressedKeys = 0;
		if (AppContext.engine != null) {
			AppContext.midlet.onResume();
		}
	}

	/**
	 * Stops the context: its timer and the engine's stop, and the engine is dropped. Safe to call
	 * again.
	 */
	public final void shutdown() {
		this.running = false;
		if (this.timer != null) {
			this.timer.stop();
			this.timer = null;
		}

		if (AppContext.engine != null) {
			AppContext.engine.stop();
			AppContext.engine = null;
		}
	}

	protected final void hideNotify() {
		this.releasedKeys = 0;
		this.pressedKeys = 0;
		if (AppContext.engine != null) {
			AppContext.engine.onPause();
		}

	}

	public final int takeKeys() {
		// Including released bits lets a press and release that both fall between two calls still
		// show up for one call.
		int keys = this.pressedKeys | this.releasedKeys;
		this.releasedKeys = 0;
		return keys;
	}

	public final int mapKey(int keyCode) {
		int index;
		// A code outside minKey..maxKey maps to 0 and is ignored. With the built-in table minKey
		// is -11, so code -7 reads index 4 and returns 1<<1 = 2.
		if ((index = keyCode + this.keyOffset) >= 0
				&& index < this.keyMap.length) {
			return this.keyMap[index];
		} else {
			return 0;
		}
	}

	protected final void keyPressed(int keyCode) {
		int bit = this.mapKey(keyCode);
		this.pressedKeys |= bit;
	}

	protected final void keyReleased(int keyCode) {
		int bit = this.mapKey(keyCode);
		// Only bits that were held are reported as released.
		this.releasedKeys |= bit & this.pressedKeys;
		this.pressedKeys &= ~bit;
	}

	protected final void pointerPressed(int x, int y) {
		int bit;
		// Below dpadTop the two screen halves act as keyLeft and keyRight; a tap exactly on the
		// middle column maps to neither.
		if (y > AppState.dpadTop) {
			if (x < AppState.screenWidth >> 1) {
				bit = this.mapKey(AppState.keyLeft);
				this.pressedKeys |= bit;
			} else if (x > AppState.screenWidth >> 1) {
				bit = this.mapKey(AppState.keyRight);
				this.pressedKeys |= bit;
			}
		}

		if (x > AppState.zoneLeft && x < AppState.zoneRight
				&& y > AppState.zoneTop) {
			// The first edge greater than y picks the key, which assumes edge1 through edge5 and
			// then dpadTop rise in that order.
			if (y < AppState.edge1) {
				bit = this.mapKey(AppState.key1);
				this.pressedKeys |= bit;
			} else if (y < AppState.edge2) {
				bit = this.mapKey(AppState.key2);
				this.pressedKeys |= bit;
			} else if (y < AppState.edge3) {
				bit = this.mapKey(AppState.key3);
				this.pressedKeys |= bit;
			} else if (y < AppState.edge4) {
				bit = this.mapKey(AppState.key4);
				this.pressedKeys |= bit;
			} else if (y < AppState.edge5) {
				bit = this.mapKey(AppState.key5);
				this.pressedKeys |= bit;
			} else if (y < AppState.dpadTop) {
				bit = this.mapKey(AppState.key6);
				this.pressedKeys |= bit;
			}
		}

		if (AppContext.engine != null) {
			AppContext.engine.onPointerPressed(x, y);
		}

	}

	protected final void pointerReleased(int x, int y) {
		int bit;
		if (y > AppState.dpadTop) {
			if (x < AppState.screenWidth >> 1) {
				bit = this.mapKey(AppState.keyLeft);
				this.releasedKeys |= bit & this.pressedKeys;
				this.pressedKeys &= ~bit;
			} else if (x > AppState.screenWidth >> 1) {
				bit = this.mapKey(AppState.keyRight);
				this.releasedKeys |= bit & this.pressedKeys;
				this.pressedKeys &= ~bit;
			}
		}

		if (x > AppState.zoneLeft && x < AppState.zoneRight
				&& y > AppState.zoneTop) {
			if (y < AppState.edge1) {
				bit = this.mapKey(AppState.key1);
				this.releasedKeys |= bit & this.pressedKeys;
				this.pressedKeys &= ~bit;
			} else if (y < AppState.edge2) {
				bit = this.mapKey(AppState.key2);
				this.releasedKeys |= bit & this.pressedKeys;
				this.pressedKeys &= ~bit;
			} else if (y < AppState.edge3) {
				bit = this.mapKey(AppState.key3);
				this.releasedKeys |= bit & this.pressedKeys;
				this.pressedKeys &= ~bit;
			} else if (y < AppState.edge4) {
				bit = this.mapKey(AppState.key4);
				this.releasedKeys |= bit & this.pressedKeys;
				this.pressedKeys &= ~bit;
			} else if (y < AppState.edge5) {
				bit = this.mapKey(AppState.key5);
				this.releasedKeys |= bit & this.pressedKeys;
				this.pressedKeys &= ~bit;
			} else if (y < AppState.dpadTop) {
				bit = this.mapKey(AppState.key6);
				this.releasedKeys |= bit & this.pressedKeys;
				this.pressedKeys &= ~bit;
			}
		}

		if (AppContext.engine != null) {
			AppContext.engine.onPointerReleased(x, y);
		}

	}

	private void loadKeyMap(String path) {
		InputStream input;
		// With no key resource the built-in keyTable is used; it sets only keyLeft and keyRight
		// and leaves key1 to key6 and keyExtra as they were.
		if ((input = this.getClass().getResourceAsStream(path)) == null) {
			int pos = 0;
			int count = AppContext.keyTable[pos++];
			int maxKey = AppContext.keyTable[pos++];
			int minKey = AppContext.keyTable[pos++];
			this.keyOffset = -minKey;
			this.keyMap = new int[maxKey - minKey + 1];

			for (int entry = 0; entry < count; ++entry) {
				int keyCode = AppContext.keyTable[pos++];
				int bitIndex = AppContext.keyTable[pos++];
				// Every key code must lie within minKey..maxKey, or the index falls outside
				// keyMap.
				this.keyMap[keyCode + this.keyOffset] = 1 << bitIndex;
				if (this.keyMap[keyCode + this.keyOffset] == 1) {
					AppState.keyLeft = keyCode;
				} else if (this.keyMap[keyCode + this.keyOffset] == 2) {
					AppState.keyRight = keyCode;
				}
			}

		} else {
			DataInputStream stream = new DataInputStream(input);

			try {
				// After a skipped header, the resource holds the count, the highest and lowest
				// code and then the pairs, all as ints in keyTable's order.
				ResourceHeader.skipHeader(stream);
				int count = stream.readInt();
				int maxKey = stream.readInt();
				int minKey = stream.readInt();
				this.keyOffset = -minKey;
				this.keyMap = new int[maxKey - minKey + 1];

				for (int entry = 0; entry < count; ++entry) {
					int keyCode = stream.readInt();
					int bitIndex = stream.readInt();
					this.keyMap[keyCode + this.keyOffset] = 1 << bitIndex;
					// Bits 0 and 1 mark the left and right keys, and bits 17, 18, 19, 8, 10, 14
					// and 16 mark keyExtra, key6 and key1 to key5 in that order.
					if (this.keyMap[keyCode + this.keyOffset] == 1) {
						AppState.keyLeft = keyCode;
					} else if (this.keyMap[keyCode + this.keyOffset] == 2) {
						AppState.keyRight = keyCode;
					} else if (this.keyMap[keyCode + this.keyOffset] == 131072) {
						AppState.keyExtra = keyCode;
					} else if (this.keyMap[keyCode + this.keyOffset] == 262144) {
						AppState.key6 = keyCode;
					} else if (this.keyMap[keyCode + this.keyOffset] == 524288) {
						AppState.key1 = keyCode;
					} else if (this.keyMap[keyCode + this.keyOffset] == 256) {
						AppState.key2 = keyCode;
					} else if (this.keyMap[keyCode + this.keyOffset] == 1024) {
						AppState.key3 = keyCode;
					} else if (this.keyMap[keyCode + this.keyOffset] == 16384) {
						AppState.key4 = keyCode;
					} else if (this.keyMap[keyCode + this.keyOffset] == 65536) {
						AppState.key5 = keyCode;
					}
				}

				stream.close();
			} catch (IOException err) {
				err.printStackTrace();
			}

		}
	}

	public final void tick() {
		int previous = AppContext.prevKeys;
		AppContext.prevKeys = this.takeKeys();
		// This keeps the bits set now but not on the last tick: previous 0110 and now 0011 give
		// 0101 & 1001 = 0001.
		AppState.pressedEdge = (previous ^ AppContext.prevKeys) & ~previous;
		AppContext.lastTickTime = System.currentTimeMillis();
		if (AppContext.engine != null) {
			AppContext.engine.updateState();
		}

	}
}
