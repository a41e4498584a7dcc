/*
 * Level tree node naming the main, secondary and navigation files that LevelLauncher loads.
 */
package unnamed;

public final class ResourceNode
{
  public String name;
  public String mainFile;
  public String secondaryFile;
  public String navFile;
  public ResourceNode[] children;
  public byte[] data;

  public ResourceNode(Scene2 world)
  {
  }
}
