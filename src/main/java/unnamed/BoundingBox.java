/*
 * Axis-aligned 3D box used for point tests and for stopping actor movement. A parent box, made by
 * the no-argument constructor, owns two lists of child boxes filled one stream record at a time.
 * Children made by the byte constructor have no lists, so the null checks below make them act as
 * leaves. Movement is limited by zeroing the actor's per-axis deltas: this box gates or restricts
 * the move, then each constraint child blocks the axes that would carry the actor into it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class BoundingBox implements Hittable{
	
	/**
	 * Filled by readConstraintBox; these children block movement and are searched by findChildAt.
	 * Null in child boxes and after dispose.
	 */
	private Vector constraintBoxes;
	/**
	 * Filled by readHitBox and read only by hitTest.
	 */
	private Vector hitBoxes;
    
	public boolean solid;
	public int typeId;	
	public float maxX;
	public float minX;
	public float maxZ;
	public float minZ;
	public float slope;
	public float friction;
	public float maxY;
	public float minY;
	public float flipX;
	public float flipZ;

	/**
	 * Shared by every box: setDirection stores a reference, so writing into normal changes it for
	 * every box with that direction.
	 */
	static private float[] negXNormal = new float[] {-1, 0, 0};
	static private float[] posXNormal = new float[] { 1, 0, 0};
	static private float[] negZNormal = new float[] { 0, 0,-1};
	static private float[] posZNormal = new float[] { 0, 0, 1};

	public float[] normal;
    
	// child boxes are created without lists of their own
	public BoundingBox(byte marker){}
    
	public BoundingBox(){
		constraintBoxes = new Vector();
		hitBoxes        = new Vector();
	}
	
	/**
	 * Rise over run, along X when flipX is zero and otherwise along Z; a nonzero flipZ reverses
	 * the sign. Example: minY 0, maxY 10, minX 0, maxX 20, both flips zero gives 10 / 20 = 0.5.
	 */
	public final void computeSlope(){
	    
        if (this.flipX == 0)
          if (this.flipZ == 0) this.slope = (this.maxY - this.minY) /  (this.maxX - this.minX);
          else                 this.slope = (this.maxY - this.minY) /  (this.minX - this.maxX);
        else
          if (this.flipZ == 0) this.slope = (this.maxY - this.minY) /  (this.maxZ - this.minZ);
          else                 this.slope = (this.maxY - this.minY) /  (this.minZ - this.maxZ);

	    // Raised only after the slope is taken, so the slope uses the old height; each further
	    // call adds another 30.
	    this.maxY += 30.0F;
	}
	
	/**
	 * Value 0 or any value outside 1 to 4 leaves normal as it was, which is null if it was never
	 * set.
	 */
	public final void setDirection(byte value){
		switch(value){
                case 0:
                    return;
                case 1:
                    this.normal = negXNormal;
                    return;
                case 2:
                    this.normal = posXNormal;
                    return;
                case 3:
                    this.normal = negZNormal;
                    return;
                case 4:
                    this.normal = posZNormal;
                    return;
		}
	}
	
	
	/**
	 * Reads an int, then six floats: minimum X, Y, Z and maximum X, Y, Z. The child's other fields
	 * keep their defaults. A read that throws does so before addElement, so no partial box is
	 * added. Call only on a box from the no-argument constructor.
	 */
	public final void readConstraintBox(DataInputStream stream) throws IOException{
        
		BoundingBox box = new BoundingBox((byte)0);
		box.typeId = stream.readInt();
		box.minX   = stream.readFloat();
		box.minY   = stream.readFloat();
		box.minZ   = stream.readFloat();
		box.maxX   = stream.readFloat();
		box.maxY   = stream.readFloat();
		box.maxZ   = stream.readFloat();
		this.constraintBoxes.addElement(box);
	
	}
    
	public final void readHitBox(DataInputStream stream) throws IOException{
		
		BoundingBox box = new BoundingBox((byte)0);
		box.typeId      = stream.readInt();
		box.minX        = stream.readFloat();
		box.minY        = stream.readFloat();
		box.minZ        = stream.readFloat();
		box.maxX        = stream.readFloat();
		box.maxY        = stream.readFloat();
		box.maxZ        = stream.readFloat();
		this.hitBoxes.addElement(box);
	}

	/**
	 * Bounds are inclusive, so a point on a face counts as inside.
	 */
	public final boolean intersects3D(float x,float y,float z){

		if (x < this.minX) return false;
        if (x > this.maxX) return false;
        if (y < this.minY) return false;
        if (y > this.maxY) return false;
        if (z < this.minZ) return false;
        if (z > this.maxZ) return false;
        
        return true;
	}
    
	public final boolean hitTest(float x,float y,float z){
		
		if (this.hitBoxes != null){
			
			int i = 0;
			int n = this.hitBoxes.size();
			while (i < n){
	
				BoundingBox box = (BoundingBox)this.hitBoxes.elementAt(i);
				if ( box.intersects3D(x,y,z) ) return true;
				i++;
			}
		}
		return false;
	}
  
	/**
	 * Returns false and leaves the actor untouched when the point is outside this box; otherwise
	 * each constraint child zeroes the deltas that would enter it.
	 */
	public final boolean constrainActor(Actor2 actor,float x,float y,float z){
		
        if (x < this.minX) return false;
        if (x > this.maxX) return false;
        if (y < this.minY) return false;
        if (y > this.maxY) return false;
        if (z < this.minZ) return false;
        if (z > this.maxZ) return false;
        
        
        if (this.constraintBoxes != null){
			
        	int count = this.constraintBoxes.size();
        	for (int i=0; i<count; i++){
        		
        		BoundingBox bbox = (BoundingBox)this.constraintBoxes.elementAt(i);
        		bbox.clampActor(actor);
        	}
        }
        
        return true;
	}
    
	/**
	 * First constraint child in read order that contains the point; null if none does or this box
	 * has no list.
	 */
	public final BoundingBox findChildAt(float x,float y,float z){
		
		if (this.constraintBoxes != null){
		
			int i = 0;
			int n = this.constraintBoxes.size();
			while (i < n){
			
				BoundingBox bbox = (BoundingBox)this.constraintBoxes.elementAt(i);
				if ( bbox.intersects3D(x,y,z) ) return bbox;
				i++;
			}
		}
		return null;
	}
	
    /**
     * Each axis is tested alone from the current position, so a blocked axis keeps the others and
     * the actor slides along the box. Example: actor at x 0, deltaX 5, box spanning x 3 to 10
     * already covering its y and z: x 5 is inside, so deltaX becomes 0.
     */
    private void clampActor(Actor2 actor){
                          
        if (this.intersects3D( actor.quaternion[0] + actor.deltaX,  actor.quaternion[1], actor.quaternion[2]) ) actor.deltaX = 0;
        if (this.intersects3D( actor.quaternion[0], actor.quaternion[1] + actor.deltaY, actor.quaternion[2]) ) actor.deltaY = 0;
        if (this.intersects3D( actor.quaternion[0], actor.quaternion[1], actor.quaternion[2] + actor.deltaZ) ) actor.deltaZ = 0;
    }

    /**
     * The reverse test for this box: a delta whose single-axis move would leave the box is zeroed,
     * keeping the actor inside; the children then block entry.
     */
    public final void interact(Actor2 actor,float x,float y,float z){
        
            if ( !this.intersects3D( actor.quaternion[0] + actor.deltaX,  actor.quaternion[1], actor.quaternion[2]) ) actor.deltaX = 0;
            if ( !this.intersects3D( actor.quaternion[0], actor.quaternion[1] + actor.deltaY, actor.quaternion[2]) ) actor.deltaY = 0;
            if ( !this.intersects3D( actor.quaternion[0], actor.quaternion[1], actor.quaternion[2] + actor.deltaZ) ) actor.deltaZ = 0;
            
            if (this.constraintBoxes != null){
            
                int count = this.constraintBoxes.size();
                for (int i=0; i<count; i++){
            
                    BoundingBox bbox = (BoundingBox)this.constraintBoxes.elementAt(i);
                    bbox.clampActor(actor);
                }
            }
	}
    
	public final boolean intersects2D(float x,float z){
        
        if (x < this.minX) return false;
        if (x > this.maxX) return false;
        if (z < this.minZ) return false;
        if (z > this.maxZ) return false;
        return true;
	}
	
	/**
	 * Children are disposed first so nested lists are released; afterwards hitTest gives false and
	 * findChildAt gives null.
	 */
	public final void dispose(){
		
		if (this.constraintBoxes != null){

			int i = 0;
			int n = this.constraintBoxes.size();
			while (i < n){
	
				BoundingBox box = (BoundingBox)this.constraintBoxes.elementAt(i);
				box.dispose();
				i++;
			}
			this.constraintBoxes.removeAllElements();
			this.constraintBoxes = null;
		}
		
		if (this.hitBoxes != null){
			
			int i = 0;
			int n = this.hitBoxes.size();
			while (i < n){
	
				BoundingBox box = (BoundingBox)this.hitBoxes.elementAt(i);
				box.dispose();
				i++;
			}
			this.hitBoxes.removeAllElements();
			this.hitBoxes = null;
		}
		
		this.normal = null;
	}

}
