package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene
{
    /**
     * The single active scene, shared globally.
     */
    public static Scene current;
    public abstract void render(Graphics _g);
    public abstract void renderOverlay(Graphics _g);
    public abstract void onEvent(Entity e1);
    public abstract void enter(GameObject _root, Matrix4 _transform);
    public abstract GameObject getRoot();
    public abstract Camera2 getWorld();

    public abstract TexturedEffect createSprite(boolean ui, String p, int d);
    public abstract Animation createAnimation(String loop_tag, String anim_tag, int flags);
    public abstract Loader loadTexture(String resource);

    public abstract Config2 getConfig();

    public abstract Matrix4 getNext();
    public abstract void reset();
}
