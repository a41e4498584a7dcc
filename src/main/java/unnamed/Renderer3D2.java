package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;

public final class Renderer3D2 extends Renderer3D {
	public final void onEvent(Entity actor) {
		Camera cam = actor.camera;
		Transformable camera = (Transformable) cam;
		Camera2 projection = (Camera2) cam.projection;

		projection.applyLookAt((Matrix4) camera.orientation, worldTrans);
		// Converts degrees to 4096 units per full turn, so 60 degrees gives 682 after truncation.
		int angle = (int) (projection.angle * 4096.0F / 360.0);
		this.layout.setPerspective(16, 5120, angle);
	}

	public final Camera2 getWorld() {
		return new Camera2();
	}

	public final Matrix4 getNext() {
		return new Matrix4();
	}

	public final Config2 getConfig() {
		return new Config2();
	}

	/**
	 * Only FigureGroup targets are drawn, and any other target is ignored. A null matrix draws
	 * with the world transform alone.
	 */
	public final void enter(GameObject target, Matrix4 matrix) {
		if (target instanceof FigureGroup) {
			FigureGroup group = (FigureGroup) target;
			if (matrix != null) {
				AffineTrans affine = this.viewTrans;
				float[] elements = matrix.elements;
				// The matrix is read as row-major 4x4. Translation uses elements 3, 7 and 11
				// scaled by sortDepth, rotation is scaled by unitScale, and both are truncated to
				// int.
				affine.m03 = (int) (elements[3] * sortDepth);
				affine.m13 = (int) (elements[7] * sortDepth);
				affine.m23 = (int) (elements[11] * sortDepth);
				affine.m00 = (int) (elements[0] * unitScale);
				affine.m01 = (int) (elements[1] * unitScale);
				affine.m02 = (int) (elements[2] * unitScale);
				affine.m10 = (int) (elements[4] * unitScale);
				affine.m11 = (int) (elements[5] * unitScale);
				affine.m12 = (int) (elements[6] * unitScale);
				affine.m20 = (int) (elements[8] * unitScale);
				affine.m21 = (int) (elements[9] * unitScale);
				affine.m22 = (int) (elements[10] * unitScale);
				// set must come before mul, because mul composes into modelTrans in place.
				this.modelTrans.set(this.worldTrans);
				this.modelTrans.mul(this.viewTrans);
			} else {
				this.viewTrans.setIdentity();
				this.modelTrans.set(this.worldTrans);
			}

			this.layout.setAffineTrans(this.modelTrans);
			group.render(this, this.layout);
		}
	}

	public final void reset() {
		this.graphics3D.flush();
	}
}
