package unnamed;

/**
 * Timer callback: PeriodicTask calls tick on every period.
 */
public abstract interface Tickable
{
  /**
   * Takes no time argument; an implementation reads the clock itself if it needs one.
   */
  public abstract void tick();
}
