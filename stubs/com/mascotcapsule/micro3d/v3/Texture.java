// Stand-in for the phone's 3D renderer, shipped by this project because no registry serves the real one.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/** Holds the texture resource bytes; reads width/height when they form a BMP. */
public class Texture {
    byte[] data;
    boolean forModel;
    int width, height;

    public Texture(String name, boolean isForModel) throws IOException {
        data = ResourceData.read(getClass(), name);
        forModel = isForModel;
        if (data.length >= 26 && data[0] == 'B' && data[1] == 'M') {
            width = le32(data, 18);
            height = le32(data, 22);
        }
    }

    private static int le32(byte[] b, int o) {
        return (b[o] & 0xFF) | ((b[o + 1] & 0xFF) << 8) | ((b[o + 2] & 0xFF) << 16) | ((b[o + 3] & 0xFF) << 24);
    }
}
