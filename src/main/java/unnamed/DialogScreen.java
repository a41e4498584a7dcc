package unnamed;

/**
 * Screen node that adds message items to the current scene's root.
 */
public final class DialogScreen extends SceneNode
{
    /**
     * Captures the root of the scene current at construction; later scene changes are not
     * followed.
     */
    public DialogScreen() { world = Scene.current.createModel(); }

    /** Creates a hidden sprite for the text and adds it to the root.
      @param text Message text. */
    public final void showMessage(String text)
    {        
        // The sprite is added hidden; something else has to make it visible.
        TexturedEffect msg = Scene.current.createSprite(true, text, 0);  
        msg.setVisible(false);
        world.add(msg);
    }
}
