package unnamed;

/**
 * Something a zone can start after a delay.
 */
public abstract interface Switchable
{
  /**
   * delay is relative to now; Toggle adds it to the game time.
   */
  public abstract void setTime(long delay);
}
