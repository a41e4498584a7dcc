/*
 * Holds an object's local transform (a config with translation, rotation and scale), a matrix
 * built from it and a four-float world point. setPosition and translate change only the
 * translation, while placeAt and move also keep the world point in step. resetOrientation
 * recomputes the point from the matrix, so the matrix must be rewritten from the transform first.
 * The constructor needs Scene.current set, since it asks the scene for the transform and the
 * matrix.
 */
package unnamed;

public class Transformable {
   public Config2 position;
   public Matrix4 orientation;
   public float[] quaternion;

   protected Transformable() {
      Scene scene = Scene.current;
      this.position = scene.createTransform();
      this.orientation = scene.createMatrix();
      this.quaternion = new float[4];
   }

   /**
    * out must hold at least three floats.
    */
   public final void getPosition(float[] out) {
      System.arraycopy(this.position.translation, 0, out, 0, 3);
   }

   public final void setPosition(float x, float y, float z) {
      float[] values = this.position.translation;
      values[0] = x;
      values[1] = y;
      values[2] = z;
   }

   public final void translate(float dx, float dy, float dz) {
      float[] values = this.position.translation;
      values[0] += dx;
      values[1] += dy;
      values[2] += dz;
   }

   public final void applyRotation(float[] values) {
      this.position.rotation.copyTo(values);
   }

   public final void rotateAxis(float angle, float axisX, float axisY, float axisZ) {
      this.position.rotation.rotate(angle, axisX, axisY, axisZ);
   }

   public final void rotateAxisLocal(float angle, float axisX, float axisY, float axisZ) {
      // Static scratch rotation shared by every caller; it is composed into this transform before
      // anyone else can reuse it.
      Quaternion rotation = Matrix4.rotation;
      rotation.setAxisAngle(angle, axisX, axisY, axisZ);
      this.position.rotation.postMultiply(rotation);
   }

   public final void placeAtVector(float[] point) {
      this.placeAt(point[0], point[1], point[2]);
   }

   public final void placeAt(float x, float y, float z) {
      this.quaternion[0] = x;
      this.quaternion[1] = y;
      this.quaternion[2] = z;
      this.setPosition(x, y, z);
   }

   public void move(float dx, float dy, float dz) {
      this.quaternion[0] += dx;
      this.quaternion[1] += dy;
      this.quaternion[2] += dz;
      this.translate(dx, dy, dz);
   }

   // transforms the origin by the orientation matrix into the world point
   public final void resetOrientation() {
      this.quaternion[2] = 0.0F;
      this.quaternion[1] = 0.0F;
      this.quaternion[0] = 0.0F;
      // A w of 1 makes the matrix translation count, so the point becomes the object's world
      // position.
      this.quaternion[3] = 1.0F;
      this.orientation.transformVertices(this.quaternion);
   }

   public final void setScale(float x, float y, float z) {
      this.position.setScale(x, y, z);
   }
}
