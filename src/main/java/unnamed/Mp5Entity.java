/*
 * Fixes its magazine, damage, range, shot delay and kind 3.
 */
package unnamed;

/**
 * The MP5, slot 3.
 */
public final class Mp5Entity extends Actor {
	public Mp5Entity() {
		this.magazineSize = 30;
		this.damage = 15;
		this.range = 250.0F;
		this.fireDelay = 900L;
		this.kind = 3;
	}
}
