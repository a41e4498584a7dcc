package unnamed;

/**
 * The knife, slot 0; its reserve is unlimited.
 */
public final class KnifeEntity extends Actor {
	public KnifeEntity() {
		this.magazineSize = 1;
		this.damage = 50;
		this.range = 30.0F;
		this.fireDelay = 400L;
		this.kind = 0;
	}
}
