/*
 * 4×4 float matrix stored row-major in elements, with translation in entries 3, 7 and 11, so
 * transformVertices treats points as column vectors. rotate, scale, translate and multiply all
 * post-multiply, giving this × other. The other factor is built in a static work matrix. this is
 * copied into a static scratch array first, because the product is written back into this. These
 * static buffers and the pivot arrays of invert are shared by every instance, so two such calls
 * must not run at once.
 */
package unnamed;

public final class Matrix4 {
	private static float[] scratch    = new float[16];
	public static Quaternion rotation = new Quaternion();
	private static Matrix4 workMatrix = new Matrix4();
	private static int[] pivotRows    = new int[4];
	private static int[] pivotCols    = new int[4];
	
    
	public float[] elements = new float[16];
    
    
	public Matrix4(){ this.setIdentity(); }

    
	/**
	 * The destination must hold at least 16 floats.
	 */
	public final void copyTo(float[] destination){
		System.arraycopy( this.elements, 0, destination, 0, 16 );
	}

  
    
    
	private static void swap(float[] elems,int i1,int i2){
		float f = elems[i1];
		elems[i1] = elems[i2];
		elems[i2] = f;
	}
    
	/**
	 * Entry r*4+c of output is row r of left dotted with column c of right; output must not be
	 * either input array.
	 */
	private static void multiply(float[] left,float[] right,float[] output){
        for (int r=0; r<4; r++){
			int idx = r<<2;
			for (int mtxCol=0; mtxCol<4; mtxCol++){
				output[idx + mtxCol] = left[idx+0] * right[mtxCol+0] + left[idx+1]  * right[mtxCol+4] + left[idx+2]  * right[mtxCol+8] + left[idx+3]  * right[mtxCol+12];
			}
		}
	}
    
	/**
	 * In-place Gauss-Jordan inversion with full pivoting. Each step takes the largest absolute
	 * entry of the remaining lower-right block, the first in scan order on ties, swaps it onto the
	 * diagonal and eliminates around it. Example: diag(2,4,1,1) pivots on 4 first, swaps to
	 * diag(4,2,1,1), inverts to diag(0.25,0.5,1,1), and the final loop restores
	 * diag(0.5,0.25,1,1).
	 */
	public final void invert(){
		float[] elems = this.elements;
    	
		for (int i=0; i<4; i++){
			
			float f = 0;
			for (int r=i; r<4; r++){
                
				for (int c=i; c<4; c++){
						
					float temp = elems[r*4 + c];
					if (temp < 0.0f){ temp = -temp; }
                        
					if (temp > f){
                            
						f = temp;
						pivotRows[i] = r;
						pivotCols[i] = c;
					}
				}
			}
            
			int j;
			if ( pivotRows     [i] != i ){ 
                
				j = pivotRows[i];
				swap(this.elements, (i<<2)+0, (j<<2)+0);
				swap(this.elements, (i<<2)+1, (j<<2)+1);
				swap(this.elements, (i<<2)+2, (j<<2)+2);
				swap(this.elements, (i<<2)+3, (j<<2)+3);
			}
			
			if ( pivotCols[i] != i ){
			
				j = pivotCols[i];
				swap(this.elements, 0 + i, 0 +  j);
				swap(this.elements, 4 + i, 4 +  j);
				swap(this.elements, 8 + i, 8 +  j);
				swap(this.elements, 12+ i, 12+ j);
			 }
            
			// Diagonal index of the pivot, which is replaced by its reciprocal.
			j = ((i << 2) + i);
			this.elements[j] = 1.0f / this.elements[j]; 
            
			for (int c = 0; c < 4; c++){
				if (c != i){
					this.elements[ (i << 2) + c] = this.elements[ (i << 2) + c] * this.elements[j]; 
				}
			}
			
			
			// Eliminates the pivot column from the other rows; the column itself is set by the
			// next loop.
			for (int r = 0; r < 4; r++){
				if (r != i){
					for (int c = 0; c < 4; c++){
						if (c != i){
							this.elements[ (r << 2) + c] -=  this.elements[ (r << 2) + i]  *  this.elements[ (i << 2) + c];
						}
					}
				}
			}
			
			
			for (int r = 0; r < 4; r++){
				if (r != i){
					this.elements[ (r << 2) + i] = -this.elements[j] *  this.elements[ (r << 2) + i];
				}
			}
            
		}
        
		// Undoes the swaps in reverse order, since each swap was made on an already swapped
		// matrix: column pivots swap rows and row pivots swap columns.
		for (int i = 3; i >= 0; i--){
			int k = pivotCols[i];
			if (k != i){
				
				swap(this.elements, (i << 2) + 0, (k << 2) + 0);
				swap(this.elements, (i << 2) + 1, (k << 2) + 1);
				swap(this.elements, (i << 2) + 2, (k << 2) + 2);
				swap(this.elements, (i << 2) + 3, (k << 2) + 3);
			}
            
			k = pivotRows[i];
			if (k != i){
				
				swap(this.elements, i + 0,  k + 0);
				swap(this.elements, i + 4,  k + 4);
				swap(this.elements, i + 8,  k + 8);
				swap(this.elements, i + 12, k + 12);
			}
		}
	}
    
	/**
	 * When mat is this, the scratch copy serves as both operands, so the result is the square of
	 * the old matrix.
	 */
	public final void multiply(Matrix4 mat){
		this.copyTo(scratch);
		multiply(scratch, mat == this ? scratch : mat.elements, this.elements);
	}
    
	private void multiplyBy(float[] mat){
		this.copyTo(scratch);
		multiply(scratch, mat, this.elements);
	}
 
	/**
	 * Post-multiplying makes the rotation act in the local frame, before any earlier transform.
	 */
	public final void rotate(float angle,float x,float y,float z){
        
		rotation.setAxisAngle(angle,x,y,z);
		workMatrix.fromQuaternion(rotation);
		this.multiplyBy(workMatrix.elements);        
	}

	/**
	 * Every work-matrix entry is rewritten because the shared matrix still holds whatever the
	 * previous rotate, scale or translate left there.
	 */
	public final void scale(float sX,float sY,float sZ){
		Matrix4 mat = workMatrix;
		mat.elements[0 ] = sX;
		mat.elements[5 ] = sY;
		mat.elements[10] = 1;
		mat.elements[15] = 1;
		mat.elements[3 ] = 0;
		mat.elements[2 ] = 0;
		mat.elements[1 ] = 0;
		mat.elements[7 ] = 0;
		mat.elements[6 ] = 0;
		mat.elements[4 ] = 0;
		mat.elements[11] = 0;
		mat.elements[9 ] = 0;
		mat.elements[8 ] = 0;
		mat.elements[14] = 0;
		mat.elements[13] = 0;
		mat.elements[12] = 0;
		this.multiplyBy(workMatrix.elements);
	}


    
	/**
	 * Post-multiplying moves points in the current local frame. Example: after scale(2, 2, 1),
	 * translate(1, 0, 0) shifts points 2 units in X.
	 */
	public final void translate(float x,float y,float z){
		Matrix4 mat = workMatrix;
		mat.elements[15] = 1;
		mat.elements[10] = 1;
		mat.elements[5 ] = 1;
		mat.elements[0 ] = 1;
		mat.elements[2 ] = 0;
		mat.elements[1 ] = 0;
		mat.elements[6 ] = 0;
		mat.elements[4 ] = 0;
		mat.elements[9 ] = 0;
		mat.elements[8 ] = 0;
		mat.elements[14] = 0;
		mat.elements[13] = 0;
		mat.elements[12] = 0;
        
		mat.elements[3 ] = x;
		mat.elements[7 ] = y;
		mat.elements[11] = z;
		this.multiplyBy(workMatrix.elements);
	}

	public final void copyFrom(Matrix4 other){ 	System.arraycopy( other.elements, 0, this.elements, 0, 16 );
	}

	public final void setIdentity(){
        
		elements[15] = 1;
		elements[10] = 1;
		elements[5 ] = 1;
		elements[0 ] = 1;
        
        
		elements[3 ] = 0;
		elements[2 ] = 0;
		elements[1 ] = 0;
		elements[7 ] = 0;
		elements[6 ] = 0;
		elements[4 ] = 0;
		elements[11] = 0;
		elements[9 ] = 0;
		elements[8 ] = 0;
		elements[14] = 0;
		elements[13] = 0;
		elements[12] = 0;
	}
    
	/**
	 * Shifting row left by 2 gives the row's first index.
	 */
	private float dotRow(float x,float y,float z,float w, int row){
		row <<= 2;
		return x * elements[row+0] + y * elements[row+1] + z * elements[row+2] + w * elements[row+3];
	}
    

	/**
	 * Each group of four floats is one column vector, transformed in place; one to three trailing
	 * floats are left untouched. The inputs go into locals first because every output needs all
	 * four originals.
	 */
	public final void transformVertices(float[] buff){
		int len = buff.length >> 2;

		for (int i = 0; i < len; i++){
			int idx = i << 2;
			float x = buff[idx + 0];
			float y = buff[idx + 1];
			float z = buff[idx + 2];
			float w = buff[idx + 3];
            
			buff[idx + 0] = dotRow(x,y,z,w, 0);
			buff[idx + 1] = dotRow(x,y,z,w, 1);
			buff[idx + 2] = dotRow(x,y,z,w, 2);
			buff[idx + 3] = dotRow(x,y,z,w, 3);
		}
	}
    
	/**
	 * fov is passed through tan of its value in degrees, and aspect scales only the X term.
	 * Example: fov 45, aspect 1.5, near 1, far 101 give entry 5 = 1, entry 0 ≈ 0.667, entry 10 =
	 * −1.02, entry 11 = −2.02; entry 14 = −1 makes w the negated Z.
	 */
	public final void setPerspective(float fov,float aspect,float near,float far){
        
		fov = (float)Math.tan(Math.toRadians(fov));
		float scaledFov = fov * aspect;
		float value = -1.0f / (far - near);
		
		elements[0 ] = 1.0f / scaledFov;
		elements[4 ] = 0.0f;
		elements[3 ] = 0.0f; 
        
		elements[2 ] = 0.0f;
		elements[1 ] = 0.0f;
		elements[5 ] = 1.0f / fov; 
        
		elements[9 ] = 0.0f;
		elements[8 ] = 0.0f;
		elements[7 ] = 0.0f; 
        
		elements[6 ] = 0.0f;
		elements[10] = (far + near) * value; 
		elements[11] =  far * 2.0f * near * value;
        
		elements[15] = 0.0f;
		elements[13] = 0.0f;
		elements[12] = 0.0f;
		elements[14] = -1.0f;
	}

	/**
	 * Sets all 16 entries. Because s divides out the length, a non-unit quaternion still gives a
	 * pure rotation; a zero quaternion gives non-finite entries.
	 */
	private void fromQuaternion(Quaternion q){
        
		float x = q.quat[0];
		float y = q.quat[1];
		float z = q.quat[2];
		float w = q.quat[3];
        
        
		float q0 = w * w;
		float q1 = x * x;
		float q2 = y * y;
		float q3 = z * z;
		
		 // s is 2 divided by the squared length of q
        float s = 2.0f / (q0 + q1 + q2 + q3);
		float r = x * y;
		float r2 = x * z;
		float r3 = y * z;
		float r4 = w * x;
		float r5 = w * y;
		float r6 = w * z;
        
		this.elements[0 ] = (float)(1.0- s * (q2 + q3));
		this.elements[1 ] = s * (r - r6);
		this.elements[2 ] = s * (r2 + r5);
		this.elements[3 ] = 0.0f;
        
        
		this.elements[4 ] = s * (r + r6);
		this.elements[5 ] = (float)(1.0- s * (q1 + q3));
		this.elements[6 ] = s * (r3 - r4);
		this.elements[7 ] = 0.0f;
        
        
		this.elements[8 ] = s * (r2 - r5);
		this.elements[9 ] = s * (r3 + r4);
		this.elements[10] = (float)(1.0- s * (q1 + q2));
		this.elements[11] = 0.0f;
        
        
		this.elements[12] = 0.0f;
		this.elements[13] = 0.0f;
		this.elements[14] = 0.0f;
		this.elements[15] = 1.0f;
	}

	/**
	 * Builds translation × rotation × scale: each scale multiplies one column, and the translation
	 * is neither scaled nor rotated. trans and scales need at least three entries.
	 */
	public final void setTransform(float[] trans,float[] scales,Quaternion rotat){
        
		this.fromQuaternion(rotat);
        
		this.elements[0 ] *= scales[0];
		this.elements[4 ] *= scales[0];
		this.elements[8 ] *= scales[0];
        
		this.elements[1 ] *= scales[1];
		this.elements[5 ] *= scales[1];
		this.elements[9 ] *= scales[1];
        
		this.elements[2 ] *= scales[2];
		this.elements[6 ] *= scales[2];
		this.elements[10] *= scales[2];
        
		this.elements[3 ] = trans[0];
		this.elements[7 ] = trans[1];
		this.elements[11] = trans[2];
	}
    
}
