package unnamed;

public final class DistanceCuller {
	public Object userData;

	private ShipGroup owner;
	public int state;
	public float[] position;
	public float cullRadius;
	public float extent;

	public DistanceCuller(ShipGroup shipGroup) {
		this.position = new float[4];
		this.state = 0;
		this.owner = shipGroup;
	}

	public final void cullAndRender(Game game, Actor2 actor) {
		float distance;
		if ((distance = MathUtil.distanceFrom(game.player.quaternion,
				this.position)) <= 100.0F && (actor.objectFlags & 256L) == 0L) {
			this.owner.tryLaunch(game, actor);
		} else {
			actor.placeAtVector(this.position);
			actor.setRadius(this.cullRadius);
			actor.draw();
		}
	}
}
