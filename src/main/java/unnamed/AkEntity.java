/*
 * Gives the AK rifle its magazine size, damage, range and reload delay.
 */
package unnamed;

/**
 * The AK rifle, slot 2.
 */
public final class AkEntity extends Actor {
	public AkEntity() {
		this.magazineSize = 30;
		this.damage = 25;
		this.range = 300.0F;
		// Reloads pause this long between lowering the weapon and refilling it.
		this.fireDelay = 1200L;
		this.kind = 2;
	}
}
