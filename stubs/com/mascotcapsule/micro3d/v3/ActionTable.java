// Stand-in for the phone's 3D renderer, shipped by this project because no registry serves the real one.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/**
 * Reads big-endian data: an int action count, then one int per action giving that
 * action's frame count in 16.16 fixed point. An empty resource means zero actions.
 */
public class ActionTable {
    private int[] frames;

    public ActionTable(String name) throws IOException {
        byte[] b = ResourceData.read(getClass(), name);
        if (b.length == 0) {
            frames = new int[0];
            return;
        }
        if (b.length < 4) throw new IOException(name);
        int count = be32(b, 0);
        if (count < 0 || 4 + (long) count * 4 > b.length) throw new IOException(name);
        frames = new int[count];
        for (int i = 0; i < count; i++) frames[i] = be32(b, 4 + i * 4);
    }

    public int getNumFrames(int action) {
        if (action < 0 || action >= frames.length) return 0;
        return frames[action];
    }

    private static int be32(byte[] b, int o) {
        return ((b[o] & 0xFF) << 24) | ((b[o + 1] & 0xFF) << 16) | ((b[o + 2] & 0xFF) << 8) | (b[o + 3] & 0xFF);
    }
}
