// Stand-in for the phone's 3D renderer, shipped by this project because no registry serves the real one.
package com.mascotcapsule.micro3d.v3;

/**
 * 3x4 row-major matrix. Rotation part is fixed point (4096 = 1.0); column 3 is a plain
 * integer translation. View space of this stand-in: x right, y down, z depth forward.
 */
public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public AffineTrans() {
        setIdentity();
    }

    public void set(AffineTrans a) {
        m00 = a.m00; m01 = a.m01; m02 = a.m02; m03 = a.m03;
        m10 = a.m10; m11 = a.m11; m12 = a.m12; m13 = a.m13;
        m20 = a.m20; m21 = a.m21; m22 = a.m22; m23 = a.m23;
    }

    public void setIdentity() {
        m00 = 4096; m01 = 0; m02 = 0; m03 = 0;
        m10 = 0; m11 = 4096; m12 = 0; m13 = 0;
        m20 = 0; m21 = 0; m22 = 4096; m23 = 0;
    }

    /** this = this * a (both treated as 4x4 with last row 0 0 0 1). */
    public void mul(AffineTrans a) {
        long b00 = a.m00, b01 = a.m01, b02 = a.m02, b03 = a.m03;
        long b10 = a.m10, b11 = a.m11, b12 = a.m12, b13 = a.m13;
        long b20 = a.m20, b21 = a.m21, b22 = a.m22, b23 = a.m23;
        long r0 = m00, r1 = m01, r2 = m02;
        m00 = (int) ((r0 * b00 + r1 * b10 + r2 * b20) / 4096);
        m01 = (int) ((r0 * b01 + r1 * b11 + r2 * b21) / 4096);
        m02 = (int) ((r0 * b02 + r1 * b12 + r2 * b22) / 4096);
        m03 = (int) ((r0 * b03 + r1 * b13 + r2 * b23) / 4096) + m03;
        r0 = m10; r1 = m11; r2 = m12;
        m10 = (int) ((r0 * b00 + r1 * b10 + r2 * b20) / 4096);
        m11 = (int) ((r0 * b01 + r1 * b11 + r2 * b21) / 4096);
        m12 = (int) ((r0 * b02 + r1 * b12 + r2 * b22) / 4096);
        m13 = (int) ((r0 * b03 + r1 * b13 + r2 * b23) / 4096) + m13;
        r0 = m20; r1 = m21; r2 = m22;
        m20 = (int) ((r0 * b00 + r1 * b10 + r2 * b20) / 4096);
        m21 = (int) ((r0 * b01 + r1 * b11 + r2 * b21) / 4096);
        m22 = (int) ((r0 * b02 + r1 * b12 + r2 * b22) / 4096);
        m23 = (int) ((r0 * b03 + r1 * b13 + r2 * b23) / 4096) + m23;
    }

    /**
     * World-to-view transform of a camera at position, looking along the direction look,
     * with up direction up (directions of length about 4096, not points).
     */
    public void lookAt(Vector3D position, Vector3D look, Vector3D up) {
        // z axis: forward
        float zx = look.x, zy = look.y, zz = look.z;
        float len = (float) Math.sqrt(zx * zx + zy * zy + zz * zz);
        if (len == 0f) { zx = 0f; zy = 0f; zz = 1f; } else { zx /= len; zy /= len; zz /= len; }
        // y axis: down = -up, made orthogonal to forward
        float yx = -up.x, yy = -up.y, yz = -up.z;
        float d = yx * zx + yy * zy + yz * zz;
        yx -= d * zx; yy -= d * zy; yz -= d * zz;
        len = (float) Math.sqrt(yx * yx + yy * yy + yz * yz);
        if (len < 1e-3f) {
            // up parallel to look (or zero): pick any axis not parallel to forward
            if (Math.abs(zy) < 0.9f) { yx = 0f; yy = 1f; yz = 0f; } else { yx = 0f; yy = 0f; yz = 1f; }
            d = yx * zx + yy * zy + yz * zz;
            yx -= d * zx; yy -= d * zy; yz -= d * zz;
            len = (float) Math.sqrt(yx * yx + yy * yy + yz * yz);
        }
        yx /= len; yy /= len; yz /= len;
        // x axis: right = down x forward
        float xx = yy * zz - yz * zy;
        float xy = yz * zx - yx * zz;
        float xz = yx * zy - yy * zx;

        float px = position.x, py = position.y, pz = position.z;
        m00 = round(xx * 4096f); m01 = round(xy * 4096f); m02 = round(xz * 4096f);
        m10 = round(yx * 4096f); m11 = round(yy * 4096f); m12 = round(yz * 4096f);
        m20 = round(zx * 4096f); m21 = round(zy * 4096f); m22 = round(zz * 4096f);
        m03 = round(-(xx * px + xy * py + xz * pz));
        m13 = round(-(yx * px + yy * py + yz * pz));
        m23 = round(-(zx * px + zy * py + zz * pz));
    }

    /** Nearest int (CLDC 1.1 has no Math.round). */
    private static int round(float v) {
        return (int) Math.floor(v + 0.5f);
    }
}
