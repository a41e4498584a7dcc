package unnamed;

public class SceneObject extends Transformable {
   public int state;
   public PlayerWeapons player;
   public boolean visible;

   public float radius;
   public float speedX;
   public float speedY;
   public float speedZ;

   public GameObject owner;
   public Hittable hitShape;
   public Hittable hitPoint;

   /**
    * The player always starts as the hit source, which update passes to what it hits.
    */
   public SceneObject(GameObject owner) {
      this.owner = owner;
      this.player = PlayerWeapons.instance;
   }

   /**
    * Drops every reference this object holds, so nothing may use the object after this call.
    */
   public void clearRefs() {
      this.player = null;
      this.owner = null;
      this.hitShape = null;
      this.hitPoint = null;
   }
}
