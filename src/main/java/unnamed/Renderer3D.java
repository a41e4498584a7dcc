/*
 * Implements the Scene drawing calls on the MascotCapsule micro3d v3 API. render clears the screen
 * to black and binds Graphics3D; draw converts float matrices into fixed-point AffineTrans values
 * and renders figure groups through one FigureLayout; renderOverlay flushes and releases.
 * applyCamera fills the world transform and perspective that every later draw combines with the
 * object matrix. The class also acts as the factory for models, animations, sprites, matrices and
 * transforms.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class Renderer3D extends Scene {
   public Graphics3D graphics3D;
   /**
    * Fixed-point scale for rotation elements: micro3d AffineTrans treats 4096 as 1.0, so 0.5
    * becomes 2048.
    */
   public static int unitScale;
   /**
    * Scale for translation elements, so an offset of 12.3 becomes 123.
    */
   public static int sortDepth;
   public FigureLayout layout;
   public AffineTrans worldTrans;
   public AffineTrans viewTrans;
   public AffineTrans modelTrans;
   private int screenWidth;
   private int screenHeight;
   static {
      new AffineTrans();
      unitScale = 4096;
      sortDepth = 10;
   }

   public Renderer3D() {
      // Set first because Transformable constructors get their transform and matrix from
      // Scene.current.
      Scene.current = this;
      this.graphics3D = new Graphics3D();
      Displayable display = AppContext.instance;
      this.screenWidth = display.getWidth();
      this.screenHeight = display.getHeight();
      this.worldTrans = new AffineTrans();
      this.viewTrans = new AffineTrans();
      this.modelTrans = new AffineTrans();
      this.layout = new FigureLayout();
      // Projection centre is the screen middle; for example, 240x320 gives (120, 160).
      this.layout.setCenter(this.screenWidth >> 1, this.screenHeight >> 1);
   }

   /**
    * Must come before the draw calls; renderOverlay flushes and releases the binding afterwards.
    */
   public final void render(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.graphics3D.bind(graphics);
   }

   public final void renderOverlay(Graphics graphics) {
      this.graphics3D.flush();
      this.graphics3D.release(graphics);
   }

   /**
    * Returns the loader even when the resource is missing or reading fails, so callers get an
    * empty or partly filled track, never null.
    */
   public final Loader loadTrack(String path) {
      AnimationLoader loader = new AnimationLoader();
      InputStream in;
      if ((in = loader.getClass().getResourceAsStream(path)) != null) {
         DataInputStream stream = new DataInputStream(in);

         try {
            ResourceHeader.skipHeader(stream);
            loader.readBody(stream);
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      return loader;
   }

   public final GameObject createModel() {
      return new FigureGroup();
   }

   /**
    * Only kind 5 is supported; any other kind gives null. Models are cached by name, so a repeat
    * call with the same name returns the cached model and ignores source.
    */
   public final Animation createAnimation(String name, String source, int kind) {
      if (kind != 5) {
         return null;
      } else {
         ResourceCache cache = ResourceCache.getInstance();
         FigureModel animation;
         if ((animation = (FigureModel)ResourceCache.cache.get(name)) == null) {
            animation = new FigureModel(name, source);
            cache.put(name, animation);
         }

         return animation;
      }
   }

   /**
    * The flag and kind arguments are not used.
    */
   public final TexturedEffect createSprite(boolean flag, String path, int kind) {
      return new TexturedEffect(path);
   }

   /**
    * The look-at result goes into worldTrans, which all later draws share. The view angle is
    * converted from degrees to 4096 units per turn, so 60 becomes 682; near and far clip distances
    * are 16 and 5120.
    */
   public final void applyCamera(Entity actor) {
      Camera cam = actor.camera;
      Camera2 projection = cam.projection;

      projection.applyLookAt(cam.orientation, worldTrans);
      int angle = (int) (projection.angle * 4096.0F / 360.0);
      this.layout.setPerspective(16, 5120, angle);
   }

   public final Camera2 createProjection() {
      return new Camera2();
   }

   public final Matrix4 createMatrix() {
      return new Matrix4();
   }

   public final Config2 createTransform() {
      return new Config2();
   }

   /**
    * Targets that are not FigureGroups are ignored. viewTrans is scratch overwritten on every
    * call.
    */
   public final void draw(GameObject target, Matrix4 matrix) {
      if (target instanceof FigureGroup) {
         FigureGroup group = (FigureGroup) target;
         if (matrix != null) {
            AffineTrans affine = this.viewTrans;
            float[] elements = matrix.elements;
            // Translation sits in elements 3, 7 and 11 of the row-major matrix, and rotation and
            // scale in the rest.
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
            // modelTrans is worldTrans multiplied by the object transform, placing the object and
            // then viewing it through the camera set by applyCamera.
            this.modelTrans.set(this.worldTrans);
            this.modelTrans.mul(this.viewTrans);
         } else {
            // Without a matrix, the figure is drawn with the camera transform alone.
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
