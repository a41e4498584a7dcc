package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A node that shows a model and nothing more, such as the weapon an enemy carries; base of the
 * pickups. Its file holds the path of the model.
 */
public class WeaponEntity extends SceneNode {
	public void readData(DataInputStream stream) throws IOException {
		this.attachTemplate(stream.readUTF());
	}

	public void tick(Game game, int time) {
		// Timers run before the update on every tick; a subclass overrides either hook.
		this.updateTimers(game);
		this.onUpdate(game, time);
	}

	public void updateTimers(Game game) {
	}

	public void onUpdate(Game game, int time) {
		// The base tick keeps the node's default behaviour.
		super.tick(game, time);
	}
}
