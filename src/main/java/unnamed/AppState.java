package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas base of the application context: holds the touch layout and the key codes that the key
 * map assigns. The layout is computed from the screen size, since nothing else sets it.
 */
public abstract class AppState extends Canvas {
	public static int screenWidth;
	public static int dpadTop;
	public static int zoneLeft;
	public static int zoneRight;
	public static int zoneTop;
	public static int edge1;
	public static int edge2;
	public static int edge3;
	public static int edge4;
	public static int edge5;
	public static int keyLeft;
	public static int keyRight;
	public static int keyExtra;
	public static int key1;
	public static int key2;
	public static int key3;
	public static int key4;
	public static int key5;
	public static int key6;
	/** Keys pressed since the previous tick, one bit per key map entry. */
	public static int pressedEdge;

	protected AppState() {
		// sizeChanged runs the layout again whenever the canvas is resized.
		this.layout(this.getWidth(), this.getHeight());
	}

	/**
	 * The bottom eighth is split into left and right halves; a column of the right quarter above
	 * it is split into six bands, from zoneTop down to dpadTop.
	 */
	public final void layout(int width, int height) {
		screenWidth = width;
		dpadTop = height - (height >> 3);
		zoneLeft = width - (width >> 2);
		zoneRight = width;
		zoneTop = height >> 3;
		// For 240x320: dpadTop 280, zoneTop 40, band 40, edges at 80, 120, 160, 200 and 240. Any
		// remainder left by the integer division goes to the last band, from edge5 down to
		// dpadTop.
		int band = (dpadTop - zoneTop) / 6;
		edge1 = zoneTop + band;
		edge2 = edge1 + band;
		edge3 = edge2 + band;
		edge4 = edge3 + band;
		edge5 = edge4 + band;
	}

	protected void sizeChanged(int width, int height) {
		this.layout(width, height);
	}
}
