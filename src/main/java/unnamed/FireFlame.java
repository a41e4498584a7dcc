/*
 * A short-lived flame projectile. launch places it and points it along a direction, then sets its
 * scale, damage and per-axis speed and makes it visible. Each update call moves it in small
 * sub-steps and, after every sub-step, checks level geometry and then either actors or the player.
 * render draws a one-frame impact sprite when update flagged a hit, then hides the flame. The
 * sprite is a static field shared by every instance, so it holds the pose of whichever flame
 * updated last.
 */
package unnamed;

import java.util.Vector;

public final class FireFlame extends SceneObject {
   /**
    * Lifetime timer, started by launch with 2500 and ticked once per movement sub-step; when it
    * reports expiry the flame is hidden.
    */
   private Timer2 timer;
   /**
    * Chooses both the scale set in launch and the target tested in update: actors when true, the
    * player when false.
    */
   private boolean fromPlayer;
   /**
    * Impact sprite created by the first constructor call and reused by all flames; render switches
    * between its two layers.
    */
   private static DialogScreen sharedSprite;
   /**
    * Hit flags are set by update and read by render, which draws the matching impact and clears
    * both through reset.
    */
   private boolean hitWorld;
   private boolean hitEnemy;
   /**
    * Scale pairs: launch gives the first axis the large value and the other two axes the side
    * value.
    */
   private static float bigScale = 45.0F;
   private static float bigScaleSide = 11.25F;
   private static float smallScale = 30.0F;
   private static float smallScaleSide = 5.0F;
   /**
    * Per-axis limit of one movement sub-step, set in launch to ten times the absolute direction
    * component.
    */
   private float extentX;
   private float extentY;
   private float extentZ;
   private float[] scaleVector;

   public FireFlame(GameObject owner) {
      super(null);
      // Hidden until launch, so update does nothing before then.
      this.visible = false;
      this.timer = new Timer2();
      this.setScale(bigScale, bigScale, bigScale);
      this.scaleVector = new float[3];
      // The sprite is built only while the field is null; clearRefs nulls it, so the next
      // constructor rebuilds it.
      if (sharedSprite == null) {
         sharedSprite = new DialogScreen();
         sharedSprite.showMessage("/textures/fireflamew_36x34.png");
         sharedSprite.showMessage("/textures/fireflamem_36x34.png");
         sharedSprite.updateTransform();
         sharedSprite.resetOrientation();
         sharedSprite.world.getLayer(0).setVisible(true);
      }
   }

   /**
    * Damage is kept in the inherited state field and applied negated on a hit. Speed is kept in
    * radius and multiplied into each raw direction component, so the direction's length scales the
    * speed too.
    */
   public final void launch(float x, float y, float z, float dirX, float dirY, float dirZ, float speed, int damage, boolean fromPlayer) {
      this.fromPlayer = fromPlayer;
      this.state = damage;
      this.timer.start(2500L);
      this.setPosition(x, y, z);
      // invLength is used only for the pitch; the direction is not normalized for speed or
      // extents.
      float invLength = 1.0F / MathUtil.length3D(dirX, dirY, dirZ);
      // arcDeg receives the normalized dirX, which is the same for +Z and -Z, so the signs of dirZ
      // and dirX decide whether that angle is used as is, negated, or offset by 180 degrees.
      float yawBase = MathUtil.arcDeg((double)(dirX * (1.0F / MathUtil.length2D(dirX, dirZ))));
      float yaw;
      if (dirZ < 0.0F) {
         if (dirX < 0.0F) {
            yaw = yawBase;
         } else {
            yaw = -yawBase;
         }
      } else if (dirX < 0.0F) {
         yaw = 180.0F - yawBase;
      } else {
         yaw = yawBase + 180.0F;
      }

      // Yaw is applied first, then the local turns are post-multiplied in this order, so
      // reordering them changes the final pose.
      this.rotateAxis(yaw, 0.0F, 1.0F, 0.0F);
      this.rotateAxisLocal(-90.0F, 1.0F, 0.0F, 0.0F);
      this.rotateAxisLocal(90.0F, 0.0F, 0.0F, 1.0F);
      float pitch = MathUtil.arcDeg((double)(dirY * invLength));
      // Negated unless dirY is positive, so a level shot with dirY 0 takes the negated branch.
      if (!(dirY > 0.0F)) {
         pitch = -pitch;
      }

      this.rotateAxisLocal(pitch, 1.0F, 0.0F, 0.0F);
      if (fromPlayer) {
         this.scaleVector[0] = bigScale;
         this.scaleVector[1] = bigScaleSide;
         this.scaleVector[2] = bigScaleSide;
      } else {
         this.scaleVector[0] = smallScale;
         this.scaleVector[1] = smallScaleSide;
         this.scaleVector[2] = smallScaleSide;
      }

      // Applies the chosen scale, then rebuilds the matrix and the world point, so the flame
      // starts at (x, y, z) with this pose before its first update.
      this.position.setScale(this.scaleVector[0], this.scaleVector[1], this.scaleVector[2]);
      this.position.writeTo(this.orientation);
      this.resetOrientation();
      this.radius = speed;
      // Example: direction (0.6, 0, 0.8) gives extents 6, 0 and 8. A zero component gives a zero
      // extent but also zero speed on that axis, so the step loop marks that axis done at once.
      this.extentX = Math.abs(dirX) * 10.0F;
      this.extentY = Math.abs(dirY) * 10.0F;
      this.extentZ = Math.abs(dirZ) * 10.0F;
      // With speed 25 and dirX 1, speedX is 25 and update moves X in sub-steps of 10, 10 and 5.
      this.speedX = dirX * this.radius;
      this.speedY = dirY * this.radius;
      this.speedZ = dirZ * this.radius;
      this.visible = true;
   }

   private void reset() {
      this.visible = false;
      this.hitWorld = false;
      this.hitEnemy = false;
      this.timer.stop();
   }

   public final void update() {
      // The whole speed vector is travelled within one call; nothing scales it by frame time.
      if (this.visible) {
         // slots 0-2 hold the remaining movement, slots 4-6 the current step
         MathUtil.work[0] = this.speedX;
         MathUtil.work[1] = this.speedY;
         MathUtil.work[2] = this.speedZ;
         MathUtil.work[4] = 0.0F;
         MathUtil.work[5] = 0.0F;
         MathUtil.work[6] = 0.0F;
         boolean doneX = false;
         boolean doneY = false;
         boolean doneZ = false;

         // move in steps no longer than the extent on each axis, checking hits after every step
         while(!doneX || !doneY || !doneZ) {
            if (MathUtil.work[0] > 0.0F) {
               if (MathUtil.work[0] > this.extentX) {
                  MathUtil.work[4] = this.extentX;
                  MathUtil.work[0] -= this.extentX;
               } else {
                  MathUtil.work[4] = MathUtil.work[0];
                  MathUtil.work[0] = 0.0F;
                  doneX = true;
               }
            } else if (MathUtil.work[0] < 0.0F) {
               if (MathUtil.work[0] < -this.extentX) {
                  MathUtil.work[4] = -this.extentX;
                  MathUtil.work[0] += this.extentX;
               } else {
                  MathUtil.work[4] = MathUtil.work[0];
                  MathUtil.work[0] = 0.0F;
                  doneX = true;
               }
            } else {
               MathUtil.work[4] = 0.0F;
               doneX = true;
            }

            if (MathUtil.work[1] > 0.0F) {
               if (MathUtil.work[1] > this.extentY) {
                  MathUtil.work[5] = this.extentY;
                  MathUtil.work[1] -= this.extentY;
               } else {
                  MathUtil.work[5] = MathUtil.work[1];
                  MathUtil.work[1] = 0.0F;
                  doneY = true;
               }
            } else if (MathUtil.work[1] < 0.0F) {
               if (MathUtil.work[1] < -this.extentY) {
                  MathUtil.work[5] = -this.extentY;
                  MathUtil.work[1] += this.extentY;
               } else {
                  MathUtil.work[5] = MathUtil.work[1];
                  MathUtil.work[1] = 0.0F;
                  doneY = true;
               }
            } else {
               MathUtil.work[5] = 0.0F;
               doneY = true;
            }

            if (MathUtil.work[2] > 0.0F) {
               if (MathUtil.work[2] > this.extentZ) {
                  MathUtil.work[6] = this.extentZ;
                  MathUtil.work[2] -= this.extentZ;
               } else {
                  MathUtil.work[6] = MathUtil.work[2];
                  MathUtil.work[2] = 0.0F;
                  doneZ = true;
               }
            } else if (MathUtil.work[2] < 0.0F) {
               if (MathUtil.work[2] < -this.extentZ) {
                  MathUtil.work[6] = -this.extentZ;
                  MathUtil.work[2] += this.extentZ;
               } else {
                  MathUtil.work[6] = MathUtil.work[2];
                  MathUtil.work[2] = 0.0F;
                  doneZ = true;
               }
            } else {
               MathUtil.work[6] = 0.0F;
               doneZ = true;
            }

            float stepX = MathUtil.work[4];
            float stepY = MathUtil.work[5];
            float stepZ = MathUtil.work[6];
            // Expiry hides the flame, but the current sub-step still moves and checks for hits;
            // the later sub-steps are skipped.
            if (this.visible && !this.hitWorld && !this.hitEnemy) {
               if (this.timer.isRunning()) {
                  this.timer.tick();
                  if (this.timer.isExpired()) {
                     this.visible = false;
                  }
               }

               // quaternion is read from the matrix, which is only rewritten from the position
               // further down, after the hit checks.
               this.translate(stepX, stepY, stepZ);
               this.resetOrientation();
               // The containing shape is cached across sub-steps and calls; while none is found,
               // this step cannot register a world hit.
               if (this.hitShape == null) {
                  this.hitShape = Game.instance.scene.findHittableAt(this.quaternion[0], this.quaternion[1], this.quaternion[2]);
               }

               if (this.hitShape != null) {
                  // Inside the cached shape, a child at the point means solid geometry was
                  // reached.
                  if (((BoundingBox)this.hitShape).intersects3D(this.quaternion[0], this.quaternion[1], this.quaternion[2])) {
                     this.hitPoint = ((BoundingBox)this.hitShape).findChildAt(this.quaternion[0], this.quaternion[1], this.quaternion[2]);
                     if (this.hitPoint != null) {
                        this.hitWorld = true;
                     }
                  } else {
                     Hittable nextShape;
                     if ((nextShape = Game.instance.scene.findHittableAt(this.quaternion[0], this.quaternion[1], this.quaternion[2])) != null) {
                        // The child lookup uses the new shape; with no child found the flame
                        // moves on to it, otherwise it counts as a world hit.
                        this.hitPoint = ((BoundingBox)nextShape).findChildAt(this.quaternion[0], this.quaternion[1], this.quaternion[2]);
                        if (this.hitPoint == null) {
                           this.hitShape = nextShape;
                        } else {
                           this.hitWorld = true;
                        }
                     } else {
                        // Leaving the cached shape with no other shape at the point also counts as
                        // hitting the world.
                        this.hitWorld = true;
                     }
                  }
               }

               // Rebuilds the matrix and copies it into the shared sprite, so render draws the
               // impact at this flame's latest pose.
               this.position.writeTo(this.orientation);
               sharedSprite.orientation.copyFrom(this.orientation);
               if (this.fromPlayer) {
                  Vector entities = Game.instance.scene.actors;
                  int count = entities.size();

                  for(int index = 0; index < count; ++index) {
                     Entity entity;
                     // Only the first live entity that is not dead (state 32) and contains the point
                     // takes damage; the loop stops after one hit.
                     if ((entity = (Entity)entities.elementAt(index)).inScene && entity.state != 32 && entity.intersects3D(this.quaternion[0], this.quaternion[1], this.quaternion[2])) {
                        this.hitEnemy = true;
                        // Damage is passed negated, as applyDamage takes negative amounts as harm.
                        entity.applyDamage(-this.state, false);
                        entity.onHit(this.player);
                        entity.ignite();
                        break;
                     }
                  }
               } else {
                  // An enemy flame that reaches the player resets at once without setting
                  // hitEnemy, so render draws no impact for it.
                  if (PlayerWeapons.instance.intersects3D(this.quaternion[0], this.quaternion[1], this.quaternion[2])) {
                     Hud.instance.setVisible(true);
                     PlayerWeapons.instance.applyDamage(-this.state, true);
                     this.player.onShoot();
                     this.reset();
                  }
               }
            }
         }

      }
   }

   /**
    * Each flag draws once, and reset clears both, so an impact lasts a single render call. If one
    * sub-step set both flags, only the layer-0 world impact is drawn.
    */
   public final void render(Scene scene) {
      if (this.hitWorld) {
         sharedSprite.world.getLayer(0).setVisible(true);
         sharedSprite.world.getLayer(1).setVisible(false);
         scene.draw(sharedSprite.world, sharedSprite.orientation);
         this.reset();
      }

      if (this.hitEnemy) {
         sharedSprite.world.getLayer(0).setVisible(false);
         sharedSprite.world.getLayer(1).setVisible(true);
         scene.draw(sharedSprite.world, sharedSprite.orientation);
         this.reset();
      }

   }

   /**
    * Destroys the static sprite shared by all flames; the next constructor recreates it because of
    * its null check.
    */
   public final void clearRefs() {
      super.clearRefs();
      this.timer.dispose();
      this.timer = null;
      this.scaleVector = null;
      sharedSprite.destroy();
      sharedSprite = null;
   }
}
