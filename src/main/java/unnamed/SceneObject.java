package unnamed;

public class SceneObject extends Transformable {
   public int state;
   public PlayerWeapons texture;
   public boolean visible;

   public float radius;
   public float speedX;
   public float speedY;
   public float speedZ;

   public GameObject owner;
   public Hittable hitShape;
   public Hittable hitPoint;

   /**
    * Texture always starts as the player weapons instance, and update uses it as the hit source.
    */
   public SceneObject(GameObject owner) {
      this.owner = owner;
      this.texture = PlayerWeapons.instance;
   }

   /**
    * Drops every reference this object holds, so nothing may use the object after this call.
    */
   public void clearRefs() {
      this.texture = null;
      this.owner = null;
      this.hitShape = null;
      this.hitPoint = null;
   }
}
