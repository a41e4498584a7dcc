/*
 * Poses every figure of a FigureGroup from a shared ActionTable, with minIndex as the action.
 * loadTable fetches tables through ResourceCache, and computeScore steps an index and packs it
 * with direction codes.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;

import java.io.IOException;

public final class AnimationFrame extends SearchHeuristic {
	public ActionTable table;
	public int frameCount;

	public static ActionTable loadTable(String path) {
		ActionTable table = null;
		ResourceCache.getInstance();
		Object obj;
		// On a miss the table is built and cached under the path; an IOException leaves it null.
		if ((obj = ResourceCache.cache.get(path)) == null) {
			try {
				table = new ActionTable(path);
			} catch (IOException err) {
				err.printStackTrace();
			}

			ResourceCache.getInstance().put(path, table);
		} else {
			table = (ActionTable) obj;
		}

		return table;
	}

	public final int computeScore(int value, int direction, int step) {
		int oldDirection = direction;
		if (direction <= 0) {
			if ((value += step) > this.maxIndex) {
				value = this.maxIndex;
				if (this.enabled) {
					direction = 1;
				} else {
					direction = 2;
				}
			}
		} else if (this.enabled) {
			direction = 0;
			value = 0;
		}

		// The value sits from bit 4, the new direction in bits 2–3 and the old one in bits 0–1.
		// For example, value 5, step 3, maxIndex 6 and enabled give 6<<4 | 1<<2 | 0 = 100.
		return value << 4 | direction << 2 | oldDirection;
	}

	public final void apply(GameObject target, int tick) {
		FigureGroup body;
		int size = (body = (FigureGroup) target).figures.size();

		for (int i = 0; i < size; ++i) {
			FigureModel fm;
			if ((fm = (FigureModel) body.figures.elementAt(i)) != null) {
				fm.figure.setPosture(this.table, this.minIndex,
						(tick + this.frameCount) / Game.instance.frameScale << 16);
			}
		}

	}
}
