package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Something switched on and off, such as a door: shown while on. A zone can switch it after a
 * delay, once, from the state it starts in to the other. Its file holds the model index, whether
 * its state is saved, and whether it starts on.
 */
public final class Toggle extends Entity implements Switchable {
	public boolean persistent;
	public boolean on = true;
	private boolean startsOn;
	private long switchAt = -1L;

	public Toggle() {
		this.active = true;
	}

	public void readData(DataInputStream stream) throws IOException {
		byte model = stream.readByte();
		if (model > 0 && LevelLoader.currentSpace != null) {
			this.attachTemplate(LevelLoader.currentSpace.lookup(model));
		}

		this.persistent = stream.readBoolean();
		// A false starts-on flag flips the default on to off, which clears flag 8.
		if (!stream.readBoolean()) {
			this.toggle();
		}

		// Recorded after the flip, so the delayed switch knows the starting state.
		this.startsOn = this.on;
	}

	/** Flips on and off, from whatever state it holds. */
	public void toggle() {
		this.on = !this.on;
		if (this.on) {
			this.flags |= 8L;
		} else {
			this.flags &= ~8L;
		}
	}

	public void setTime(long delay) {
		this.switchAt = Game.instance.time + delay;
	}

	public void onFrame(Game game, int time) {
		if (this.switchAt >= 0L && game.time >= this.switchAt) {
			// Cleared first, so the switch fires once per setTime.
			this.switchAt = -1L;
			// Switches only while still in its starting state, so a repeated zone call cannot flip
			// it back.
			if (this.on == this.startsOn) {
				this.toggle();
			}
		}

		this.updateTransform();
	}

	public void onStart() {
	}
}
