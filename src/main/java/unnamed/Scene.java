/*
 * Abstract rendering back end: subclasses draw the scene and overlay with a Graphics, set the
 * camera from an entity, and create models, projections, sprites, animations, tracks, transforms
 * and matrices.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene
{
    /**
     * Static handle to the active back end, null until assigned.
     */
    public static Scene current;
    public abstract void render(Graphics g);
    public abstract void renderOverlay(Graphics g);
    public abstract void applyCamera(Entity actor);
    public abstract void draw(GameObject target, Matrix4 matrix);
    public abstract GameObject createModel();
    public abstract Camera2 createProjection();

    public abstract TexturedEffect createSprite(boolean ui, String path, int kind);
    public abstract Animation createAnimation(String name, String source, int kind);
    public abstract Loader loadTrack(String resource);

    public abstract Config2 createTransform();

    public abstract Matrix4 createMatrix();
    public abstract void reset();
}
