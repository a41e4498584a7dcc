// Stand-in for the phone's 3D renderer, shipped by this project because no registry serves the real one.
package com.mascotcapsule.micro3d.v3;

/** Screen centre, perspective (angle in 4096 units per full turn) and the view transform. */
public class FigureLayout {
    int centerX, centerY;
    int zNear = 1, zFar = 32767;
    int angle = 682;
    AffineTrans trans;

    public FigureLayout() {
    }

    public void setCenter(int cx, int cy) {
        centerX = cx;
        centerY = cy;
    }

    public void setPerspective(int zNear, int zFar, int angle) {
        this.zNear = zNear;
        this.zFar = zFar;
        this.angle = angle;
    }

    /** Keeps the reference; it is read when a draw call is made. */
    public void setAffineTrans(AffineTrans t) {
        trans = t;
    }
}
