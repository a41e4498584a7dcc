// Stand-in for the phone's 3D renderer, shipped by this project because no registry serves the real one.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/** Holds the model resource bytes, its texture and its current posture. */
public class Figure {
    byte[] data;
    Texture texture;
    ActionTable postureTable;
    int postureAction;
    int postureFrame; // 16.16 fixed point

    public Figure(String name) throws IOException {
        // Keeps raw bytes; the real class parses the model.
        data = ResourceData.read(getClass(), name);
    }

    public void setTexture(Texture t) {
        texture = t;
    }

    public void setPosture(ActionTable table, int action, int frame) {
        postureTable = table;
        postureAction = action;
        postureFrame = frame;
    }
}
