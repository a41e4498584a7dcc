package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

import java.util.Vector;

/**
 * The Micro3D form of a model: a list of parts drawn one after another.
 */
public class FigureGroup extends GameObject {
	public Vector figures = new Vector();

	public Sprite getLayer(int index) {
		return (Sprite) this.figures.elementAt(index);
	}

	/** Null parts are skipped. */
	public void add(Animation part) {
		if (part != null) {
			this.figures.addElement(part);
		}
	}

	public void render(Renderer3D renderer, FigureLayout layout) {
		if (!this.enabled) {
			return;
		}

		int count = this.figures.size();
		for (int i = 0; i < count; ++i) {
			// Parts draw in the order they were added. A hidden part is skipped but keeps its
			// index for getLayer.
			Sprite part = (Sprite) this.figures.elementAt(i);
			if (part.visible) {
				part.render(renderer, layout);
			}
		}
	}
}
