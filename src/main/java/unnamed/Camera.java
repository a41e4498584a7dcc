/*
 * Perspective camera built on a movable actor. updateMatrices combines the projection with the
 * inverse of the actor's orientation into viewportMatrix, and projectPoint uses that matrix to
 * turn a world point into screen pixels. updateMatrices must therefore run after each move and
 * before projecting. Yaw and tilt calls step the angle fields, and the three tilts are clamped
 * together to ±90.
 */
package unnamed;

public class Camera extends Actor2 {
	public int screenWidth;
	public int screenHeight;
	public Camera2 projection;
	private Matrix4 tempMatrix;
	private Matrix4 cameraMatrix;
	private Matrix4 viewportMatrix;
	public byte mode;
	public byte flags;
	public int zoomLevel;
	/**
	 * viewportWidth, viewportHeight and viewportOffsetY place projected points on screen. They are
	 * separate from screenWidth and screenHeight, which feed only the projection's aspect.
	 */
	public int viewportOffsetY;
	public int viewportWidth;
	public int viewportHeight;
	public float angleY;
	private float yawStep;
	private float tiltStepSlow;
	private float yawSpeed;
	public float tiltStep;
	public float smoothing;
	public float damping;
	public float tiltX;
	public float tiltY;
	public float tiltZ;
	public float yawOffset;
	public float[] clipBuffer;
	public float fovDegrees;
	public float fovCurrent;
	public float fovTarget;
	public float nearPlane;
	public float farPlane;
	public float shakeAmplitude;
	public float shakePhase;
	public float shakeDecay;
	public float lightIntensity;
	public float lightAngle;
	public float fovMax;
	public float[] vecBuffer;
	public float aspect;
	public float halfHeight;
	public float shiftX;
	public float shiftY;
	public float shiftZ;
	public float eyeX;
	public float eyeY;
	public float eyeZ;

	public Camera() {
		this.angleY = 0.0F;
		this.zoomLevel = 0;
		this.viewportOffsetY = 50;
		this.viewportWidth = 240;
		this.viewportHeight = 220;
		this.yawStep = 0.5F;
		this.tiltStepSlow = 0.5F;
		this.yawSpeed = 2.0F;
		this.tiltStep = 3.0F;
		this.smoothing = 1.1F;
		this.damping = 0.3F;
		this.tiltX = -40.0F;
		this.tiltY = -40.0F;
		this.tiltZ = -40.0F;
		this.fovMax = 60.0F;
		this.vecBuffer = new float[4];
		// With no scene to take them from, the camera has scratch matrices and a projection of its
		// own.
		this.tempMatrix = new Matrix4();
		this.cameraMatrix = new Matrix4();
		this.viewportMatrix = new Matrix4();
		this.projection = new Camera2();
		this.initCamera();
	}

	public Camera(Entity actor) {
		this.angleY = 0.0F;
		this.zoomLevel = 0;
		this.viewportOffsetY = 50;
		this.viewportWidth = 240;
		this.viewportHeight = 220;
		this.yawStep = 0.5F;
		this.tiltStepSlow = 0.5F;
		this.yawSpeed = 2.0F;
		this.tiltStep = 3.0F;
		this.smoothing = 1.1F;
		this.damping = 0.3F;
		this.tiltX = -40.0F;
		this.tiltY = -40.0F;
		this.tiltZ = -40.0F;
		this.fovMax = 60.0F;
		this.vecBuffer = new float[4];
		// The matrices and projection come from Scene.current, which must already exist.
		Scene scene = Scene.current;

		this.tempMatrix = scene.createMatrix();
		this.cameraMatrix = scene.createMatrix();
		this.viewportMatrix = scene.createMatrix();
		this.projection = scene.createProjection();
		this.initCamera();
	}

	private void initCamera() {
		// GameEngine.canvas must be set first; for example, a 240×320 canvas gives aspect 0.75.
		this.screenWidth = GameEngine.canvas.getWidth();
		this.screenHeight = GameEngine.canvas.getHeight();
		this.nearPlane = 0.1F;
		this.farPlane = 100.0F;
		this.fovDegrees = 60.0F;
		this.mode = 1;
		this.projection.setPerspective(this.fovDegrees,
				(float) this.screenWidth / (float) this.screenHeight,
				this.nearPlane, this.farPlane);
		this.fovCurrent = this.fovTarget = this.fovDegrees;
		this.clipBuffer = new float[4];
	}

	public void setZoom(float fov, boolean zoom) {
	}

	public void onIdle() {
	}

	public void yawLeft(float x, float y, float z) {
		this.angleY += this.yawSpeed;
	}

	public void yawRight(float x, float y, float z) {
		this.angleY -= this.yawSpeed;
	}

	public void tiltUp() {
		// Only tiltY is tested, and on the clamp all three become 90: from 89 with step 3, 92
		// exceeds 90, so each is set to 90.
		if (this.tiltY + this.tiltStep > 90.0F) {
			this.tiltY = this.tiltX = this.tiltZ = 90.0F;
		} else {
			this.tiltX += this.tiltStep;
			this.tiltZ += this.tiltStep;
			this.tiltY += this.tiltStep;
		}
	}

	public void tiltDown() {
		// Prints a line to standard output on every call.
		System.out.println("rotate down -----------------");
		if (this.tiltY - this.tiltStep < -90.0F) {
			this.tiltY = this.tiltX = this.tiltZ = -90.0F;
		} else {
			this.tiltX -= this.tiltStep;
			this.tiltZ -= this.tiltStep;
			this.tiltY -= this.tiltStep;
		}
	}

	public final void turnLeft() {
		// Unlike yawLeft, this also totals the turn in yawOffset, and it moves by yawStep 0.5
		// rather than yawSpeed 2.
		this.angleY += this.yawStep;
		this.yawOffset += this.yawStep;
	}

	public final void turnRight() {
		this.angleY -= this.yawStep;
		this.yawOffset -= this.yawStep;
	}

	public final void tiltUpSlow() {
		if (this.tiltY + this.tiltStepSlow > 90.0F) {
			this.tiltY = this.tiltX = this.tiltZ = 90.0F;
		} else {
			this.tiltX += this.tiltStepSlow;
			this.tiltZ += this.tiltStepSlow;
			this.tiltY += this.tiltStepSlow;
		}
	}

	public final void tiltDownSlow() {
		if (this.tiltY - this.tiltStepSlow < -90.0F) {
			this.tiltY = this.tiltX = this.tiltZ = -90.0F;
		} else {
			this.tiltX -= this.tiltStepSlow;
			this.tiltZ -= this.tiltStepSlow;
			this.tiltY -= this.tiltStepSlow;
		}
	}

	/** Sets the mode and the eye point. */
	public final void set(int mode, float x, float y, float z) {
		this.mode = (byte) mode;
		this.eyeX = x;
		this.eyeY = y;
		this.eyeZ = z;
	}

	public final void setViewport(int x, int y, int width, int height) {
		// Only the stored size changes; the projection and the fields projectPoint uses stay as
		// they are.
		this.screenWidth = width;
		this.screenHeight = height;
	}

	public final void updateMatrices() {
		// The superclass refresh comes first so that the inverse is taken from the current
		// orientation.
		super.updateMatrices();
		this.projection.copyProjection(this.cameraMatrix);
		this.tempMatrix.copyFrom(this.orientation);
		this.tempMatrix.invert();
		this.viewportMatrix.copyFrom(this.cameraMatrix);
		this.viewportMatrix.multiply(this.tempMatrix);
	}

	public final void projectPoint(float[] points) {
		// points needs at least four elements; w is forced to 1 before the transform.
		points[3] = 1.0F;
		this.viewportMatrix.transformVertices(points);
		// A point whose w comes out 0 divides to infinity or NaN.
		points[0] /= points[3];
		points[1] /= points[3];
		// Coordinates from -1 to 1 map to 0 up to the viewport size, with y flipped. With the
		// defaults, x 0 gives 120 and y 0.5 gives (1 - 0.5) × 110 + 50 = 105.
		points[0] = (points[0] + 1.0F) * (float) this.viewportWidth / 2.0F;
		points[1] = (-points[1] + 1.0F) * (float) this.viewportHeight / 2.0F
				+ (float) this.viewportOffsetY;
	}
}
