// Stand-in for the phone's 3D renderer, shipped by this project because no registry serves the real one.
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    Light light;
    int shading;
    boolean semiTransparent;
    Texture texture;

    public Effect3D() {
    }

    public Effect3D(Light light, int shading, boolean isEnableTrans, Texture tex) {
        this.light = light;
        this.shading = shading;
        this.semiTransparent = isEnableTrans;
        this.texture = tex;
    }

    public void setShadingType(int t) {
        shading = t;
    }

    public void setSemiTransparentEnabled(boolean b) {
        semiTransparent = b;
    }
}
