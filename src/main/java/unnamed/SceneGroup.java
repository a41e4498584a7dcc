/*
 * Draws this node's world through the scene. When flag bit 0x1000000 is set, it also renders each
 * child whose flags hold both bits 1 and 8. Ticking does nothing.
 */
package unnamed;

public class SceneGroup extends SceneNode{
    
    public final void render(Scene scene){
        
        scene.draw(this.world, null);
        if ( (this.flags & 0x1000000L) != 0L){
        	
            int count = this.childCount();
            for (int i=0; i<count; i++){
                
                SceneNode node = this.getChild(i);
                if ( (node.flags & 9L) == 9L) node.render(scene);
            }
        }
    }
    
    public final void tick(Game game,int time){}
    
}
