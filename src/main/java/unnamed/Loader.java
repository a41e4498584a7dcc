/*
 * Abstract base holding an index, an id and a Vector of items.
 */
package unnamed;

import java.util.Vector;

public abstract class Loader extends ResourceHeader {
	public int index;
	public int id;
	public Vector items = new Vector();
}
