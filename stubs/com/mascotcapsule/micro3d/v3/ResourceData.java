// Stand-in for the phone's 3D renderer, shipped by this project because no registry serves the real one.
package com.mascotcapsule.micro3d.v3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a whole resource; IOException when it is missing. */
final class ResourceData {
    private ResourceData() {
    }

    static byte[] read(Class owner, String name) throws IOException {
        if (name == null) throw new IOException();
        InputStream in = owner.getResourceAsStream(name);
        if (in == null) throw new IOException(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
