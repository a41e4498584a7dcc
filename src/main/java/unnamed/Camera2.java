/*
 * Turns a Matrix4 into a look-at setup for a Micro3D AffineTrans, and keeps a perspective matrix
 * for callers to copy. applyLookAt runs a fixed point and two fixed directions through the source
 * matrix, scales them to integer Vector3D values and passes them to lookAt. copyProjection copies
 * out whatever setPerspective last built.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class Camera2 {
    private Matrix4          projection;
    public float             angle;
    /**
     * Eye coordinates are multiplied by 10 and then truncated to int, so a transformed x of 0.37
     * becomes 3.
     */
    private static int       positionScale  = 10;
    /**
     * Target and up directions are multiplied by 4096, so a unit forward of (0, 0, -1) becomes (0,
     * 0, -4096).
     */
    private static int       directionScale = 4096;

    /**
     * Holds the homogeneous point (0, 0, 0, 1); its transformed x, y and z become the eye
     * position.
     */
    private float[]          rotationQuat   = { 0.0F, 0.0F, 0.0F, 1.0F };
    private float[]          upVector       = { 0.0F, 1.0F, 0.0F, 0.0F };
    private float[]          forwardVector  = { 0.0F, 0.0F, -1.0F, 0.0F };

    private Vector3D         eyePosition;
    private Vector3D         targetPosition;
    private Vector3D         upPosition;

    public Camera2() {
        projection = new Matrix4();

        // These starting values last only until the first applyLookAt call overwrites all three
        // vectors.
        eyePosition    = new Vector3D(   0,    0,  512);
        targetPosition = new Vector3D(   0,    0, -4096);
        upPosition     = new Vector3D(   0, -4096,   0);
    }

    public void copyProjection(Matrix4 transform) {
        transform.copyFrom(projection);
    }

    public void applyLookAt(Matrix4 src, AffineTrans dest) {
        // The arrays are reset on every call because the transform leaves its result in them, and
        // the next call would otherwise transform the previous output again.
        rotationQuat[0] = 0.0F;
        rotationQuat[1] = 0.0F;
        rotationQuat[2] = 0.0F;
        rotationQuat[3] = 1.0F;

        upVector[0] = 0.0F;
        upVector[1] = 1.0F;
        upVector[2] = 0.0F;
        upVector[3] = 0.0F;

        forwardVector[0] = 0.0F;
        forwardVector[1] = 0.0F;
        forwardVector[2] = -1.0F;
        forwardVector[3] = 0.0F;

        src.transformVertices(rotationQuat);
        src.transformVertices(upVector);
        src.transformVertices(forwardVector);

        // The (int) cast truncates toward zero, so -0.99 * 10 gives -9, not -10.
        eyePosition.x    = (int) (rotationQuat[0] * positionScale);
        eyePosition.y    = (int) (rotationQuat[1] * positionScale);
        eyePosition.z    = (int) (rotationQuat[2] * positionScale);

        // The target is the scaled direction itself, not eye plus direction: with an identity
        // matrix the eye is (0, 0, 0) and the target is (0, 0, -4096).
        targetPosition.x = (int) (forwardVector[0] * directionScale);
        targetPosition.y = (int) (forwardVector[1] * directionScale);
        targetPosition.z = (int) (forwardVector[2] * directionScale);

        upPosition.x     = (int) (upVector[0] * directionScale);
        upPosition.y     = (int) (upVector[1] * directionScale);
        upPosition.z     = (int) (upVector[2] * directionScale);

        dest.lookAt(eyePosition, targetPosition, upPosition);
    }

    public void setPerspective(float angle, float aspect, float near, float far) {
        this.angle = angle;
        projection.setPerspective(angle, aspect, near, far);
    }
}
