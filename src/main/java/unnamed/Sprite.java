package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

/**
 * Micro3D part of a model: draws itself with the renderer and the current layout.
 */
public abstract class Sprite {
	/**
	 * Starts visible; setVisible is the only method here that changes it.
	 */
	public boolean visible = true;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public abstract void render(Renderer3D renderer, FigureLayout layout);
}
