/*
 * Reads an animation record: a skipped int, the id, then a flag byte that, when 1, names an action
 * table file turned into one AnimationFrame per entry in items. Each frame shares the loaded table
 * and gets start and length values scaled by Game.instance.frameScale, so Game.instance must exist
 * before reading.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;

import java.io.DataInputStream;

/**
 * Loader for animations kept in an action table file.
 */
public final class AnimationLoader extends Loader
{
    public final void readBody(DataInputStream dataStream)
    {
        // Any failure, including a checked IOException, is rethrown unchecked through rethrow,
        // since readBody declares no exceptions.
        try 
        {                                   
            dataStream.readInt();
            id = dataStream.readInt();
            
            // 1: the frames come from an action table file
            if (dataStream.readByte() == 1) 
            {                
                String filename = dataStream.readUTF();
                ActionTable table = AnimationFrame.loadTable(filename);         
                int size = dataStream.readInt();
                // Presizing lets setElementAt fill slots by index; when the flag byte is not 1,
                // items is left as it was.
                items.setSize(size);
                
                for (int i = 0; i < size; i++) 
                {            
                    AnimationFrame frame = new AnimationFrame();
                    dataStream.readInt();
                    frame.minIndex = dataStream.readInt();
                    frame.enabled = dataStream.readByte() == 1;
                    // A zero byte means a string follows and any other value an int; both are read
                    // only to keep the stream aligned.
                    if (dataStream.readByte() == 0) dataStream.readUTF();
                    else dataStream.readInt();
                    frame.table = table;
                    
                    // Frames of the prior actions
                    int totalFrames = 0;
                    for (int action = 0; action < i; action++)   
                    totalFrames += table.getNumFrames(action);
                    
                    // The prior actions' counts are summed before a single integer division, so
                    // remainders are not lost per action: a sum of 131070 with frameScale 3 gives
                    // 2 * 3 = 6, and any sum below 65535 gives 0.
                    totalFrames = totalFrames / 0xFFFF; 
                    frame.frameCount = totalFrames * Game.instance.frameScale;                  
                    
                    // Divide the num frames and scale them
                    frame.maxIndex = table.getNumFrames(i);
                    frame.maxIndex = (frame.maxIndex/0xFFFF) * Game.instance.frameScale;

                    items.setElementAt(frame, i);
                }
            }
        } 

        catch(Throwable thrown) 
        { throw rethrow(thrown); }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    { throw (T) thrown; }
}
