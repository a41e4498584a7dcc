package unnamed;

/**
 * Local transform of a node: translation, rotation and scale, written into a matrix on demand.
 */
public final class Config2 {
	public float[] translation = new float[4];
	public Quaternion rotation = new Quaternion();
	/**
	 * A scale of 1 on each axis leaves the size unchanged.
	 */
	public float[] scale = new float[] { 1.0F, 1.0F, 1.0F };

	/** Writes translation * rotation * scale into dest. */
	public final void writeTo(Matrix4 dest) {
		// setTransform takes its arguments in this order: translation, scale, rotation.
		dest.setTransform(this.translation, this.scale, this.rotation);
	}

	public final void setScale(float x, float y, float z) {
		this.scale[0] = x;
		this.scale[1] = y;
		this.scale[2] = z;
	}
}
