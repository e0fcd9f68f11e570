// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package org.lwjgl.opengl;

import java.util.ArrayList;
import java.util.List;

import host.Drawn;

/** No real rendering: colour and vertices are collected and each glEnd adds a shape to host.Drawn. */
public final class GL11 {
    /**
     * Records instead of rendering: matrix calls update a model-view matrix and its push stack,
     * and each glEnd adds one shape to host.Drawn with the current colour and untransformed
     * vertices, where LWJGL would transform and draw them.
     */
    private GL11() {}

    public static final int GL_CURRENT_BIT = 0x1;
    public static final int GL_DEPTH_BUFFER_BIT = 0x100;
    public static final int GL_ENABLE_BIT = 0x2000;
    public static final int GL_COLOR_BUFFER_BIT = 0x4000;
    public static final int GL_ALL_ATTRIB_BITS = 0xFFFFF;
    public static final int GL_QUADS = 0x7;
    public static final int GL_SRC_ALPHA = 0x302;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x303;
    public static final int GL_LIGHTING = 0xB50;
    public static final int GL_BLEND = 0xBE2;
    public static final int GL_TEXTURE_2D = 0xDE1;

    private static float red = 1f, green = 1f, blue = 1f, alpha = 1f;
    private static int mode = -1;
    private static final List<float[]> vertices = new ArrayList<float[]>();

    /** The model-view matrix (column-major, as GL keeps it) and its push stack. */
    private static double[] matrix = identity();
    private static final java.util.ArrayDeque<double[]> matrixStack = new java.util.ArrayDeque<double[]>();

    public static void glPushMatrix() { matrixStack.push(matrix.clone()); }
    /**
     * An empty stack gives the identity here, while real OpenGL reports a stack underflow and
     * keeps the matrix.
     */
    public static void glPopMatrix() { matrix = matrixStack.isEmpty() ? identity() : matrixStack.pop(); }
    public static void glPushAttrib(int mask) {}
    public static void glPopAttrib() {}
    public static void glTranslatef(float x, float y, float z) { glTranslated(x, y, z); }
    public static void glTranslated(double x, double y, double z) {
        for (int i = 0; i < 3; i++) matrix[12 + i] += matrix[i] * x + matrix[4 + i] * y + matrix[8 + i] * z;
    }
    public static void glRotatef(float angle, float x, float y, float z) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len == 0) return;
        double ux = x / len, uy = y / len, uz = z / len;
        double c = Math.cos(Math.toRadians(angle)), s = Math.sin(Math.toRadians(angle)), t = 1 - c;
        double[][] r = {
            {t * ux * ux + c, t * ux * uy - s * uz, t * ux * uz + s * uy},
            {t * ux * uy + s * uz, t * uy * uy + c, t * uy * uz - s * ux},
            {t * ux * uz - s * uy, t * uy * uz + s * ux, t * uz * uz + c}};
        double[] m = matrix.clone();
        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 3; row++) {
                matrix[col * 4 + row] = m[row] * r[0][col] + m[4 + row] * r[1][col] + m[8 + row] * r[2][col];
            }
        }
    }
    public static void glScalef(float x, float y, float z) {
        for (int i = 0; i < 3; i++) { matrix[i] *= x; matrix[4 + i] *= y; matrix[8 + i] *= z; }
    }

    /** Plain: where the current model-view matrix puts the point (0, 0, 0), i.e. where drawing now starts. */
    public static float[] origin() {
        return new float[] {(float) matrix[12], (float) matrix[13], (float) matrix[14]};
    }

    private static double[] identity() {
        return new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }
    /**
     * Enable, disable, blend, depth-mask and attribute calls are ignored here, unlike LWJGL.
     */
    public static void glEnable(int cap) {}
    public static void glDisable(int cap) {}
    public static void glBlendFunc(int src, int dst) {}
    public static void glDepthMask(boolean flag) {}

    public static void glColor4f(float r, float g, float b, float a) {
        red = r; green = g; blue = b; alpha = a;
    }

    public static void glBegin(int glMode) {
        mode = glMode;
        vertices.clear();
    }

    public static void glVertex2f(float x, float y) { vertices.add(new float[] {x, y, 0f}); }

    public static void glVertex3f(float x, float y, float z) { vertices.add(new float[] {x, y, z}); }

    public static void glEnd() {
        Drawn.shapes.add(new Drawn.Shape(mode, red, green, blue, alpha, vertices));
        vertices.clear();
        mode = -1;
    }
}
