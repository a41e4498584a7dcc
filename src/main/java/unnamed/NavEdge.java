package unnamed;

/**
 * Edge of a navigation mesh; -1 marks no triangle on that side.
 */
public final class NavEdge {
	/**
	 * When one side is -1, the edge has a single neighbouring triangle.
	 */
	public int triangleA;
	public int triangleB;
}
