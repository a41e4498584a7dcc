/*
 * Loads a Mascot Capsule figure with a texture shared through ResourceCache by path, and renders
 * it at offset 0, 0 of the given layout with its own Effect3D.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

public final class FigureModel extends Sprite implements Animation {
    public Figure figure;
    private Texture texture;
    private Effect3D effect;

    public FigureModel(String modelPath, String texturePath) {
        if (modelPath != null) {
            try {
                this.figure = new Figure(modelPath);
                ResourceCache resources = ResourceCache.getInstance();
                // A cached texture is reused; otherwise it is loaded as a model texture and cached
                // under the path. If the figure or the texture throws IOException, the rest of the
                // load is skipped.
                this.texture = (Texture) ResourceCache.cache.get(texturePath);
                if (this.texture == null) {
                    this.texture = new Texture(texturePath, true);
                    resources.put(texturePath, this.texture);
                }

                this.figure.setTexture(this.texture);
            } catch (IOException err) {
                err.printStackTrace();
            }
        }

        this.effect = new Effect3D();
    }

    public final void render(Renderer3D renderer, FigureLayout layout) {
        renderer.graphics3D.renderFigure(this.figure, 0, 0, layout, this.effect);
    }
}
