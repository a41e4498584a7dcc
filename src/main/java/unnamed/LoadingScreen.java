/*
 * Both setProgress and close end in update, which repaints and waits for the paint whenever a
 * canvas exists; draw clears to black, writes the percentage and fills the bar to match it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the progress of a level load as a bar; every step repaints the screen at once.
 */
public final class LoadingScreen extends Renderable {
	public boolean showing;
	public int progress;

	public void setProgress(int from, int to) {
		this.progress = to;
		this.update();
	}

	public void close() {
		this.showing = false;
		this.update();
	}

	public void update() {
		AppContext canvas = AppContext.instance;
		if (canvas != null) {
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	public void draw(Graphics g) {
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFFFFFF);
		g.drawString("LOADING " + this.progress + "%", width >> 1, (height >> 1) - 20,
				Graphics.HCENTER | Graphics.TOP);
		g.drawRect(10, height >> 1, width - 21, 10);
		// Fill width is the outline width times progress out of 100: a 240-wide clip gives a 219
		// outline, with 109 filled at 50.
		g.fillRect(10, height >> 1, (width - 21) * this.progress / 100, 10);
	}
}
