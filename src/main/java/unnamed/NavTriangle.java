package unnamed;

/**
 * Triangle of a navigation mesh; its center is in mesh coordinates, which are world x and z.
 */
public final class NavTriangle {
	public int id;
	public int edgeA;
	public int edgeB;
	public int edgeC;
	public int vertexA;
	public int vertexB;
	public int vertexC;
	public int flags;
	/**
	 * centerX and centerZ give the world x and z of the center.
	 */
	public int centerX;
	public int centerY;
	public int centerZ;
	public boolean visited;
	public int parent;
}
