/*
 * Abstract base for items that update and draw on a Graphics; zOrder starts at 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Renderable
{
    public int zOrder = 0;
    public abstract void update();
    public abstract void draw(Graphics g);
}
