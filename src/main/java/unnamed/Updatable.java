/*
 * Callbacks for linking to game objects, rendering and resetting state.
 */
package unnamed;

public abstract interface Updatable
{
  public abstract void linkObjects(Game game);

  public abstract void render(Scene context);

  public abstract void resetState();
}
