/*
 * Places an actor at this point: when the player stands within 100 units and the actor lacks flag
 * 256, the owning group's tryLaunch takes it instead; otherwise it is positioned, sized and drawn
 * here.
 */
package unnamed;

public final class SpawnPoint {
	public Object target;

	private ShipGroup owner;
	public int hitCount;
	public float[] position;
	public float radius;
	public float radiusSq;

	public SpawnPoint(ShipGroup shipGroup) {
		this.position = new float[4];
		this.hitCount = 0;
		this.owner = shipGroup;
	}

	public final void attach(Game game, Actor2 actor) {
		if (MathUtil.distanceFrom(game.player.quaternion, this.position) <= 100.0F && (actor.flags & 256L) == 0L) {
			this.owner.tryLaunch(game, actor);
		} else {
			actor.placeAtVector(this.position);
			actor.setRadius(this.radius);
			actor.draw();
		}
	}
}
