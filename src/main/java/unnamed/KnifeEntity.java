package unnamed;

/**
 * The knife, slot 0; its reserve is unlimited. It reaches a soldier that stands about 30 away to
 * shoot.
 */
public final class KnifeEntity extends Actor {
	public KnifeEntity() {
		this.magazineSize = 1;
		this.damage = 50;
		// Range 35 leaves 5 units over the 30 at which a soldier stops to shoot.
		this.range = 35.0F;
		this.fireDelay = 400L;
		this.kind = 0;
	}
}
