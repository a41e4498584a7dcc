package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The heads-up display drawn over the 3D frame: player stats, weapon and ammo, plus timed text,
 * image and status message overlays. The last constructed instance is the shared one.
 */
public class Hud extends Renderable {
	/**
	 * Set by each constructor, so a new Hud replaces the shared one.
	 */
	public static Hud instance;

	/** The grenade meter. */
	public static Meter meter = new Meter();

	public static class Meter {
		public int value, offset;
	}

	public static class TextBox {
		public boolean active;
		public String text;
	}

	private static final String[] WEAPON_NAMES = { "KNIFE", "RIFLE", "AK", "MP5", "GRENADE" };

	public TextBox textBox = new TextBox();

	/** Elapsed level time in milliseconds. */
	public long time;
	public int health, armor, score, kills, weaponMode;
	/** Reserve ammo of the current weapon. */
	public int reserveAmmo;
	public int grenadeCount, pendingCount;
	/** Rounds in the magazine. */
	public int displayAmmo;
	public boolean visible = true;

	private long textEnd;
	public Image image;
	private long imageEnd;
	private String message;
	private long messageEnd;

	public Hud() {
		instance = this;
	}

	/** Shows text in the text box for 2000 ms; kind is not used. */
	public void showText(String text, int kind) {
		this.textBox.text = text;
		this.textBox.active = true;
		// Clock.now time. Only update clears the text once it runs out; draw never checks the
		// time.
		this.textEnd = Clock.now() + 2000L;
	}

	/** Shows the image at path centred for 2000 ms; a failed load leaves no image. */
	public void showImage(String path, int kind) {
		// Cleared first so a failed load does not leave the previous image up. The timer is set
		// either way.
		this.image = null;
		try {
			this.image = Image.createImage(path);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		this.imageEnd = Clock.now() + 2000L;
	}

	/**
	 * Plays the sound resource at path; a non-zero loops is passed to setLoopCount (-1 loops
	 * forever). Failures are printed only, since the device may have no sound.
	 */
	public void playSound(String path, byte loops) {
		try {
			// An earlier player for the same path is closed first, so repeats restart the sound
			// instead of stacking players.
			Object old = Effect.playing.get(path);
			if (old instanceof Player) {
				((Player) old).close();
				Effect.playing.remove(path);
			}
			InputStream in = this.getClass().getResourceAsStream(path);
			if (in == null) throw new IOException("no resource " + path);
			// Chosen from the file extension alone: anything not ending in .mid is played as WAV.
			String type = path.toLowerCase().endsWith(".mid") ? "audio/midi" : "audio/x-wav";
			Player player = Manager.createPlayer(in, type);
			player.realize();
			// With 0 the player keeps its default loop count.
			if (loops != 0) player.setLoopCount(loops);
			Effect.playing.put(path, player);
			player.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Shows a status message by id for 1000 ms: 1 zoom, 10 reload. */
	public void showMessage(int id) {
		if (id == 1) this.message = "ZOOM";
		else if (id == 10) this.message = "RELOAD";
		else this.message = "MSG " + id;
		this.messageEnd = Clock.now() + 1000L;
	}

	/**
	 * Lists rewards for 2000 ms, one "item id x amount" line each: the first half of rewards holds
	 * item ids, the second half the amounts. A null or empty list shows nothing.
	 */
	public void showItems(int kind, int[] rewards) {
		if (rewards == null) return;
		// rewards {7, 9, 2, 5} gives "ITEM 7 x2" and "ITEM 9 x5". With an odd length the last
		// entry is ignored, and a single entry shows nothing.
		int n = rewards.length / 2;
		if (n == 0) return;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			if (i > 0) sb.append('\n');
			sb.append("ITEM ").append(rewards[i]).append(" x").append(rewards[i + n]);
		}
		this.showText(sb.toString(), kind);
	}

	/** Shows the grenade throw hint for 1000 ms. */
	public void showHint() {
		this.textBox.text = "THROW";
		this.textBox.active = true;
		this.textEnd = Clock.now() + 1000L;
	}

	public void refresh() {
		// Overwrites grenadeCount from the meter on every refresh, so a value set directly lasts
		// only until the next update.
		this.grenadeCount = meter.value;
	}

	public void updateHud() {
		this.refresh();
	}

	public void switchTo(int weapon) {
		this.weaponMode = weapon;
	}

	public void setVisible(boolean v) {
		this.visible = v;
	}

	public void hideAll() {
		this.visible = false;
		this.clearText();
	}

	/** Zeroes the time and clears any message, text or image. */
	public void reset() {
		this.time = 0L;
		this.clearText();
		this.image = null;
		this.message = null;
	}

	private void clearText() {
		this.textBox.active = false;
		this.textBox.text = null;
	}

	/** Keeps the grenade count on the meter and lets timed texts run out. */
	public void update() {
		this.refresh();
		long now = Clock.now();
		if (this.textBox.active && now >= this.textEnd) this.clearText();
		if (this.image != null && now >= this.imageEnd) this.image = null;
		if (this.message != null && now >= this.messageEnd) this.message = null;
	}

	public void draw(Graphics g) {
		if (!this.visible) return;

		int x0 = g.getClipX();
		int y0 = g.getClipY();
		int w = g.getClipWidth();
		int h = g.getClipHeight();
		Font font = Font.getDefaultFont();
		int fh = font.getHeight();
		g.setFont(font);
		g.setColor(0xFFFFFF);

		int left = x0 + 2;
		int right = x0 + w - 2;
		int top = y0 + 2;
		int bottom = y0 + h - 2;
		int cx = x0 + w / 2;

		g.drawString("HP " + this.health + "  AR " + this.armor, left, top, Graphics.TOP | Graphics.LEFT);
		g.drawString("SC " + this.score + "  K " + this.kills, left, top + fh, Graphics.TOP | Graphics.LEFT);
		g.drawString(formatTime(this.time), right, top, Graphics.TOP | Graphics.RIGHT);

		// A mode outside the name table shows no weapon name.
		String weapon = this.weaponMode >= 0 && this.weaponMode < WEAPON_NAMES.length ? WEAPON_NAMES[this.weaponMode] : "";
		g.drawString(weapon, left, bottom - fh, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(this.displayAmmo + "/" + this.reserveAmmo, left, bottom, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("G " + this.grenadeCount, right, bottom, Graphics.BOTTOM | Graphics.RIGHT);

		if (this.textBox.active && this.textBox.text != null) {
			String text = this.textBox.text;
			int lines = 1;
			for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') lines++;
			// Centred on the middle of the upper third, but never above the top edge.
			int y = y0 + h / 6 - lines * fh / 2;
			if (y < y0) y = y0;
			int start = 0;
			// The <= keeps a trailing newline as an empty last line. The loop ends once start
			// passes the end of the text.
			while (start <= text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) end = text.length();
				g.drawString(text.substring(start, end), cx, y, Graphics.TOP | Graphics.HCENTER);
				y += fh;
				start = end + 1;
			}
		}

		int cy = y0 + h / 2;
		int messageY = cy;
		if (this.image != null) {
			g.drawImage(this.image, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
			// The message moves under the image with a 2 pixel gap.
			messageY = cy + this.image.getHeight() / 2 + 2;
		}
		if (this.message != null) {
			g.drawString(this.message, cx, messageY, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** Formats milliseconds as m:ss. */
	private static String formatTime(long ms) {
		long secs = ms / 1000L;
		// A negative time shows 0:00. 75000 ms gives 1:15 and 5000 ms gives 0:05.
		if (secs < 0L) secs = 0L;
		long s = secs % 60L;
		return (secs / 60L) + (s < 10L ? ":0" : ":") + s;
	}
}
