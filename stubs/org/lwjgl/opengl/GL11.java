// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package org.lwjgl.opengl;

import java.util.ArrayList;
import java.util.List;

import host.Drawn;

/** No real rendering: colour and vertices are collected and each glEnd adds a shape to host.Drawn. */
public final class GL11 {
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

    /** Plain: push depth of glPushMatrix / glPushAttrib (0 when balanced). */
    public static int matrixDepth, attribDepth;

    public static void glPushMatrix() { matrixDepth++; }
    public static void glPopMatrix() { matrixDepth--; }
    public static void glPushAttrib(int mask) { attribDepth++; }
    public static void glPopAttrib() { attribDepth--; }
    public static void glTranslatef(float x, float y, float z) {}
    public static void glTranslated(double x, double y, double z) {}
    public static void glRotatef(float angle, float x, float y, float z) {}
    public static void glScalef(float x, float y, float z) {}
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
