/*
 * Skips a resource's six-byte prefix and a block whose length is a signed byte; a length above 127
 * reads as negative, so nothing more is skipped.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ResourceHeader {
    public static void skipHeader(DataInputStream stream) throws IOException {
        stream.skip(6L);
        byte length;
        if ((length = stream.readByte()) > 0) {
            stream.skip((long)length);
        }

    }

    public void readBody(DataInputStream stream) {
    }
}
