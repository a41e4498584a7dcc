package unnamed;

/**
 * Contract for objects that can be hit-tested in 2D or 3D and interacted with by an actor.
 */
public abstract interface Hittable
{
  public abstract boolean intersects2D(float paramFloat1, float paramFloat2);

  public abstract void interact(Actor2 paramActor2, float paramFloat1, float paramFloat2, float paramFloat3);

  public abstract boolean intersects3D(float paramFloat1, float paramFloat2, float paramFloat3);
}
