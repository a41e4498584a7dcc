/*
 * Point hit tests in 2D and 3D, and an interaction callback for actors.
 */
package unnamed;

public abstract interface Hittable
{
  public abstract boolean intersects2D(float x, float z);

  public abstract void interact(Actor2 actor, float x, float y, float z);

  public abstract boolean intersects3D(float x, float y, float z);
}
