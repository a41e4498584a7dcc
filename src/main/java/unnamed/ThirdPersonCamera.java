package unnamed;

/**
 * The player's camera: it stays at the player's eye, turns with angleY and tilts with tiltY.
 */
public final class ThirdPersonCamera extends Camera {
	public static float axisX = 1.0F;
	public static float axisY;
	public static float axisZ;

	private Entity owner;
	private float[] eye = new float[] { 0.0F, 24.0F, 0.0F };
	private float zoomedFov;

	public ThirdPersonCamera(Entity owner) {
		super(owner);
		this.owner = owner;
		this.tiltX = this.tiltY = this.tiltZ = 0.0F;
	}

	/** Turns to the yaw and tilt given and looks from the point given. */
	public void setFollow(float tilt, float yaw, float x, float y, float z) {
		this.tiltY = tilt;
		this.angleY = yaw;
		this.placeAt(x, y, z);
	}

	/** The eye's offset from the player's feet. */
	public void setOffset(float x, float y, float z) {
		this.eye[0] = x;
		this.eye[1] = y;
		this.eye[2] = z;
	}

	/** Zooms the view to fov degrees, or back to the camera's own. */
	public void setZoom(float fov, boolean zoom) {
		// 0 marks no zoom, so resetZoom acts only after a zoomed call.
		this.zoomedFov = zoom ? fov : 0.0F;
		this.fovCurrent = this.fovTarget = fov;
		// A zero aspect falls back to 1 to keep the projection defined.
		this.projection.setPerspective(fov, this.aspect > 0.0F ? this.aspect : 1.0F, this.nearPlane, this.farPlane);
	}

	public void resetZoom() {
		if (this.zoomedFov != 0.0F) {
			this.setZoom(this.fovDegrees, false);
		}
	}

	/** Eye at the player, turned by angleY about axis Y, tilted by tiltY and any shake. */
	public void updateTransform() {
		float[] feet = this.owner.quaternion;
		this.setPosition(feet[0] + this.eye[0], feet[1] + this.eye[1], feet[2] + this.eye[2]);
		float shake = 0.0F;
		// Shake shrinks by 0.7 a frame and stops below 0.1: an amplitude of 1.0 shakes for 7
		// frames.
		if (this.shakeAmplitude > 0.1F) {
			shake = (MathUtil.random.nextFloat() - 0.5F) * this.shakeAmplitude;
			this.shakeAmplitude *= 0.7F;
		}

		// Yaw about world Y comes first, then tilt about the local axis, so the tilt follows the
		// heading.
		this.rotateAxis(this.angleY, 0.0F, 1.0F, 0.0F);
		this.rotateAxisLocal(this.tiltY + shake, axisX, axisY, axisZ);
		super.updateTransform();
	}
}
