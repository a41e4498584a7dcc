package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Reads an archive entry's record as a data stream.
 **/
public final class RecordInputStream extends InputStream
{
      
    // Opens the entry's record and skips its leading string
    public RecordInputStream(ArchiveEntry entry)
    {
        // The data stream is static, so opening a new RecordInputStream replaces the stream that
        // every instance reads.
        RecordStore store = entry.archive.store;
        // A failed open leaves no stream, so that reads throw rather than read an earlier record.
        dataStream = null;
        if(store != null)
        try
        {
            ByteArrayInputStream streamInput = new ByteArrayInputStream(store.getRecord(entry.recordId));
            dataStream = new DataInputStream( streamInput );
            // Skips the leading string stored in each record; the payload comes after it.
            dataStream.readUTF();
        }

        catch (RecordStoreNotOpenException ex) { ex.printStackTrace(); }
        catch (InvalidRecordIDException ex) { ex.printStackTrace(); }
        catch (RecordStoreException ex) { ex.printStackTrace();}
        catch (IOException ex) { ex.printStackTrace(); }
    }
    
    // Returns the amount of avaiable bytes to be read
    public final int available() throws IOException
    {
        // Every read after close, or after a failed open, throws IOException.
        if (dataStream == null) throw new IOException();
        return dataStream.available();
    }
    
    // Closes the current stream
    public final void close()throws IOException 
    {
        if (dataStream == null) throw new IOException(); 
        dataStream.close(); 
        // Nulled so that a second close throws IOException.
        dataStream = null;  
    }
    
    // Marks it
    public final void mark(int readLimit)
    { 
        if(dataStream != null)
	dataStream.mark(readLimit); 
    }
    
    // Checks if the marking is supported
    public final boolean markSupported()
    {
        if (dataStream == null) return false;
        return dataStream.markSupported(); 
    }
    
    // Generic, return read integer
    public final int read()throws IOException 
    {
        if (dataStream == null) throw new IOException(); 
        return dataStream.read();
    }
    
    // Reads into the buffer and returns the byte count
    public final int read(byte[] buffer)throws IOException 
    { 
        if (dataStream == null) throw new IOException(); 
        return dataStream.read(buffer);
    }
    
    // Reads into part of the buffer and returns the byte count
    public final int read(byte[] buffer, int offset, int length)throws IOException 
    { 
        if (dataStream == null) throw new IOException(); 
        return dataStream.read(buffer, offset, length);
    }
    
    // Return the read boolean
    public static boolean readBoolean()throws IOException 
    { 
        if (dataStream == null) throw new IOException(); 
        return dataStream.readBoolean(); 
     }
    
    // Return the read byte
    public static byte readByte()throws IOException 
    { 
        if (dataStream == null) throw new IOException(); 
        return dataStream.readByte(); 
     }
    
    // Return the read float
    public static float readFloat()throws IOException 
    { 
        if (dataStream == null) throw new IOException(); 
        return dataStream.readFloat(); 
    }
    
    // Return the read integer
    public static int readInt()throws IOException 
    { 
        if (dataStream == null) throw new IOException(); 
        return dataStream.readInt(); 
    }
    
    // Return the read long
    public static long readLong()throws IOException 
    { 
        if (dataStream == null) throw new IOException(); 
        return dataStream.readLong(); 
    }
    
    // Return the read short
    public static short readShort()throws IOException 
    { 
        if (dataStream == null) throw new IOException();  
        return dataStream.readShort(); 
    }
    
    // Return the read string
    public static String readUTF2()throws IOException 
    { 
        if (dataStream == null) throw new IOException(); 
        return dataStream.readUTF(); 
    }
  
    // Resets the current input stream
    public final void reset()throws IOException 
    { 
        if (dataStream == null) throw new IOException(); 
        dataStream.reset();
     }
    
    // Skips a certain number of bytes
    public final long skip(long count)throws IOException 
    { 
        if (dataStream == null) throw new IOException(); 
        return dataStream.skip(count); 
    }
    
    /** // ------------------------------------------------------------------
        // Class variables
        // ------------------------------------------------------------------
    */  
    private static DataInputStream dataStream;
}
