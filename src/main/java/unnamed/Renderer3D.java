package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class Renderer3D extends Scene {
   public Graphics3D graphics3D;
   /**
    * The unit scale is 4096, and the screen center serves as the projection origin for figures.
    */
   public static int unitScale;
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
      Scene.current = this;
      this.graphics3D = new Graphics3D();
      Displayable display = AppContext.instance;
      this.screenWidth = display.getWidth();
      this.screenHeight = display.getHeight();
      this.worldTrans = new AffineTrans();
      this.viewTrans = new AffineTrans();
      this.modelTrans = new AffineTrans();
      this.layout = new FigureLayout();
      this.layout.setCenter(this.screenWidth >> 1, this.screenHeight >> 1);
   }

   /**
    * Clears the screen to black and binds 3D drawing; renderOverlay must run afterwards to flush
    * and release the graphics.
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

   public final Loader loadTexture(String path) {
      AnimationLoader loader = new AnimationLoader();
      InputStream in;
      // A missing resource yields an empty loader rather than null, and read errors are only
      // printed.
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

   public final GameObject getRoot() {
      return new FigureGroup();
   }

   public final Animation createAnimation(String name, String source, int kind) {
      // Only kind 5 gives an animation; animations are cached by name, so a second request with
      // the same name ignores its source.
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
    * The flag and kind arguments are ignored.
    */
   public final TexturedEffect createSprite(boolean flag, String path, int kind) {
      return new TexturedEffect(path);
   }
}
