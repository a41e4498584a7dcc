/*
 * Textured sprite drawn through a Micro3D command list. The constructor fills a fixed parameter
 * array, takes the texture size from the file name, loads the texture and prepares an Effect3D
 * with semi-transparency enabled. render draws only after setVisible(true). The first construction
 * in the process also times the texture load for AppContext.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

public final class TexturedEffect extends Sprite implements Placeable{

	private int[] drawParams         = new int[26];
	private String pngExtension      = ".png";
	private String bmpExtension      = ".bmp";
	private char nameDelimiter       = '_';
	private char dotChar             = '.';
	private char lowerXChar          = 'x';
	private char upperXChar          = 'X';
	private Texture texture;
	private Effect3D effect;
	private boolean visible          = false;
	
	public
	TexturedEffect(String texturePath){
		
		drawParams[0] |= 0xFE000001;
		drawParams[1] |= 0x04013240;
		drawParams[2]  = -100;
		drawParams[3]  =  100;
		drawParams[4]  =    0;
		drawParams[5]  = -100;
		drawParams[6]  = -100;
		drawParams[7]  =    0;
		drawParams[8]  =  100;
		drawParams[9]  = -100;
		drawParams[10] =    0;
		drawParams[11] =  100;
		drawParams[12] =  100;
		drawParams[13] =    0;
		drawParams[14] =    0;
        
		drawParams[15] =  0;
		drawParams[16] =  4096;
        
		drawParams[25] = -2147483648;
		
		try{
			
			String pngPath = texturePath;
			
			// A .png name is rewritten to .bmp, so the .bmp file is the one loaded.
			if ( pngPath.endsWith(this.pngExtension) ){

				pngPath = pngPath.substring( 0,pngPath.length() - this.pngExtension.length() );
				pngPath = pngPath + this.bmpExtension;
			}

			// Width lies between the last '_' and the last 'x', and height between that 'x' and
			// the last '.'; if the last lowercase 'x' comes before the '_', the last 'X' is used.
			// Example: tex_64x32.png becomes tex_64x32.bmp with width 64 and height 32, so entries
			// 20 and 22 become 31 and entries 21 and 23 become 63.
			int nLeftIndex = pngPath.lastIndexOf( this.nameDelimiter );
			int nDotIndex  = pngPath.lastIndexOf( this.dotChar       );
			int nTextureW = 0;
			int nTextureH = 0;
			int nXIndex   = pngPath.lastIndexOf( this.lowerXChar );
            
			if ( nXIndex < nLeftIndex ) nXIndex = pngPath.lastIndexOf( this.upperXChar );

			nTextureW = Integer.valueOf( pngPath.substring( nLeftIndex + 1, nXIndex ) ).intValue();
			nTextureH = Integer.valueOf( pngPath.substring( nXIndex   + 1, nDotIndex ) ).intValue();
			
			
			this.drawParams[17] = 0;
			this.drawParams[18] = 0;
			this.drawParams[19] = 0;
			this.drawParams[20] = nTextureH - 1;
			this.drawParams[21] = nTextureW - 1;
			this.drawParams[22] = nTextureH - 1;
			this.drawParams[23] = nTextureW - 1;
			this.drawParams[24] = 0;
			
			// Only the first construction records the start time and, after the load, appends the
			// elapsed time to usedLabel; the initialized flag makes later constructions skip both.
			if ( AppContext.instance.initialized == false ) AppContext.instance.frameStartTime = Clock.now();
			
			this.texture = new Texture(pngPath, true);
			if ( AppContext.instance.initialized == false ){
				
				AppContext.instance.initialized = true;
				AppContext context = AppContext.instance;
				context.frameDuration = Clock.now();
				context.usedLabel = new StringBuffer().append( context.usedLabel ).append( context.frameDuration - context.frameStartTime ).toString();
			}
            
			
			
		}catch ( IOException ioe ) {
			
			// A failed load is only printed: texture stays null, and the effect is still created.
			ioe.printStackTrace();
		}
		this.effect = new Effect3D( null, 0, true, null );
		this.effect.setShadingType( 0 );
		this.effect.setSemiTransparentEnabled(true);
		
	}
	
	public 
	final void setVisible(boolean visible){ this.visible = visible; }

	public 
	final void render(Renderer3D painter, FigureLayout layout){

		if (this.visible){ painter.graphics3D.drawCommandList( this.texture, 0, 0, layout, this.effect, this.drawParams ); }
	}
}
