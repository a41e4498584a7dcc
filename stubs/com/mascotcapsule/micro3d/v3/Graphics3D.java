// Stand-in for the phone's 3D renderer, shipped by this project because no registry serves the real one.
package com.mascotcapsule.micro3d.v3;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Draws plain outlines only: a small rectangle at each figure's origin and a 4-sided
 * polygon for each command-list quad. Draw calls are queued; flush() paints them.
 */
public class Graphics3D {
    private static final int FIGURE_COLOR = 0x00FF00;
    private static final int COMMAND_COLOR = 0xFFFF00;

    private Graphics bound;
    private int viewWidth, viewHeight;
    // each entry: int[] { color, kind (0 = rect, 1 = polygon), coordinates... }
    private final Vector queue = new Vector();

    public Graphics3D() {
    }

    public void bind(Graphics g) {
        bound = g;
        viewWidth = g.getClipWidth();
        viewHeight = g.getClipHeight();
    }

    public void release(Graphics g) {
        bound = null;
    }

    public void flush() {
        Graphics g = bound;
        if (g != null) {
            int oldColor = g.getColor();
            for (int i = 0; i < queue.size(); i++) {
                int[] e = (int[]) queue.elementAt(i);
                g.setColor(e[0]);
                if (e[1] == 0) {
                    g.drawRect(e[2], e[3], e[4], e[5]);
                } else {
                    for (int k = 0; k < 4; k++) {
                        int n = (k + 1) & 3;
                        g.drawLine(e[2 + k * 2], e[3 + k * 2], e[2 + n * 2], e[3 + n * 2]);
                    }
                }
            }
            g.setColor(oldColor);
        }
        queue.removeAllElements();
    }

    /**
     * Draws only a box at the model origin and ignores effect, unlike the real renderer, which
     * draws the shaded, textured model.
     */
    public void renderFigure(Figure fig, int x, int y, FigureLayout layout, Effect3D effect) {
        if (fig == null || layout == null) return;
        float[] v = toView(layout.trans, 0, 0, 0);
        if (!(v[2] > layout.zNear && v[2] < layout.zFar)) return;
        float f = focal(layout);
        int sx = round(layout.centerX + v[0] * f / v[2]) + x;
        int sy = round(layout.centerY + v[1] * f / v[2]) + y;
        int half = Math.max(2, round(200f * f / v[2]));
        queue.addElement(new int[] { FIGURE_COLOR, 0, sx - half, sy - half, half * 2, half * 2 });
    }

    /**
     * Reads twelve coordinates from fixed offsets as one quad outline, unlike the real call, which
     * interprets the command words.
     */
    public void drawCommandList(Texture tex, int x, int y, FigureLayout layout, Effect3D effect, int[] cmd) {
        if (layout == null || cmd == null || cmd.length < 14) return;
        float f = focal(layout);
        int[] e = new int[10];
        e[0] = COMMAND_COLOR;
        e[1] = 1;
        for (int k = 0; k < 4; k++) {
            int o = 2 + k * 3;
            float[] v = toView(layout.trans, cmd[o], cmd[o + 1], cmd[o + 2]);
            if (!(v[2] > layout.zNear)) return;
            e[2 + k * 2] = round(layout.centerX + v[0] * f / v[2]) + x;
            e[3 + k * 2] = round(layout.centerY + v[1] * f / v[2]) + y;
        }
        queue.addElement(e);
    }

    /** Applies t (fixed point 4096 = 1.0 rotation, plain translation) to a point. */
    private static float[] toView(AffineTrans t, int px, int py, int pz) {
        if (t == null) return new float[] { px, py, pz };
        return new float[] {
            (t.m00 * (float) px + t.m01 * (float) py + t.m02 * (float) pz) / 4096f + t.m03,
            (t.m10 * (float) px + t.m11 * (float) py + t.m12 * (float) pz) / 4096f + t.m13,
            (t.m20 * (float) px + t.m21 * (float) py + t.m22 * (float) pz) / 4096f + t.m23 };
    }

    /** Focal length in pixels: (viewport height / 2) / tan(angle / 2), angle in 4096 per turn. */
    private float focal(FigureLayout layout) {
        int h = viewHeight > 0 ? viewHeight : layout.centerY * 2;
        double halfAngle = layout.angle * Math.PI / 4096.0;
        double tan = Math.tan(halfAngle);
        if (!(tan > 1e-6)) tan = 1e-6;
        return (float) ((h / 2.0) / tan);
    }

    /** Nearest int (CLDC 1.1 has no Math.round). */
    private static int round(float v) {
        return (int) Math.floor(v + 0.5f);
    }
}
