/*
 * Scene node read from level data that holds a trigger box's extents and the level node to launch.
 * As a Runnable, run unloads the current scene, loads the node's main, secondary and navigation
 * files, restarts the player and fades in. LevelLoader collects these nodes in its triggers list,
 * tests actors against their boxes and sets their node from level events. Its own hit tests report
 * no hit.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

public class LevelLauncher extends SceneNode
  implements Hittable, Updatable, Runnable
{
  private byte options;
  public byte touchCount = 0;
  public ResourceNode node;
  public float extentX;
  public float extentZ;
  public float extentY;
  private float[] direction = new float[3];

  public final void linkObjects(Game game )
  {
  }

  public final void readData(DataInputStream dataInputStream)
    throws IOException
  {
    Group2 localGroup;
    // When Group2 is not parsing, one float is consumed and nothing else, so the template and
    // extents stay untouched.
    if (!Group2.parsing)
    {
      dataInputStream.readFloat();
      return;
    }
    localGroup = LevelLoader.currentSpace;
    byte i;
    // A positive byte is a template index looked up in the space being loaded; zero or less leaves
    // the template unset.
    if ((i = dataInputStream.readByte()) > 0)
      attachTemplate(localGroup.lookup(i));
    dataInputStream.readFloat();
    this.extentX = (dataInputStream.readFloat() / 1.0F);
    this.extentZ = (dataInputStream.readFloat() / 1.0F);
    this.extentY = (dataInputStream.readFloat() / 1.0F);
    options = dataInputStream.readByte();
    // Option bits 0x4, 0x8 and 0x40 each add a field that is read and discarded, which keeps the
    // stream aligned for the next record.
    if ((this.options & 0x4) != 0)
    {
      dataInputStream.readInt();
    }
    if ((this.options & 0x8) != 0)
    {
      dataInputStream.readInt();
    }
    if ((this.options & 0x40) != 0)
    {
      i = dataInputStream.readByte();
      localGroup.lookup(i);
    }
  }

  public void run()
  {
    Game localGame = Game.current;
    // Without a target node nothing is unloaded or loaded.
    if (node != null)
    {
      localGame.world.currentNode = node;
      localGame.scene.unload();
      localGame.levelLoader.refreshItems();
      localGame.world.reset();
      localGame.levelLoader.loadLevelData(node.mainFile, node.secondaryFile, node.navFile);
      localGame.player.tick(localGame, 0);
      localGame.player.active = true;
      AppContext.instance.startFade(0, 32);
      localGame.state = 5;
      localGame.time = 0;
      System.gc();
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
      repaintCanvas();
    }
  }

  public final void repaintCanvas()
  {
    ((Canvas)AppContext.instance).repaint();
  }

  /**
   * Only yaw is used: x and z get its sine and cosine and y is fixed at 1, so a yaw of 90 gives
   * about (1, 1, 0).
   */
  public final void setDirection(float pitch, float yaw, float roll)
  {
    this.direction[0] = ((float)Math.sin(Math.toRadians(yaw)));
    this.direction[2] = ((float)Math.cos(Math.toRadians(yaw)));
    this.direction[1] = 1.0F;
  }

  public final void interact(Actor2 actor, float x, float y, float z)
  {
  }

  public final boolean intersects2D(float x, float z)
  {
    return false;
  }

  public final boolean intersects3D(float x, float y, float z)
  {
    return false;
  }

  public final void release()
  {
  }
}
