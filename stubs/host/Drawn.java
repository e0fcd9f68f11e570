// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the stand-in client "drew": GL shapes, filled rectangles and strings, in call order per list. */
public final class Drawn {
    private Drawn() {}

    /** One glBegin/glEnd block: the primitive mode, the colour current at glEnd, and its vertices (x, y, z). */
    public static final class Shape {
        public final int mode;
        public final float r, g, b, a;
        public final List<float[]> vertices;
        /** Where the model-view matrix put (0, 0, 0) when the shape was drawn (world bars: the bar's place relative to the camera). */
        public final float[] origin = org.lwjgl.opengl.GL11.origin();

        public Shape(int mode, float r, float g, float b, float a, List<float[]> vertices) {
            this.mode = mode;
            this.r = r; this.g = g; this.b = b; this.a = a;
            this.vertices = Collections.unmodifiableList(new ArrayList<float[]>(vertices));
        }

        /** Plain: the bounds of the vertices. */
        public float left() { return bound(0, true); }
        public float right() { return bound(0, false); }
        public float top() { return bound(1, true); }
        public float bottom() { return bound(1, false); }

        private float bound(int axis, boolean min) {
            float v = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
            for (float[] p : vertices) v = min ? Math.min(v, p[axis]) : Math.max(v, p[axis]);
            return v;
        }

        /** The colour as ARGB, each channel rounded from 0..1 to 0..255. */
        public int argb() {
            return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
        }

        private static int channel(float v) {
            int c = Math.round(v * 255f);
            return c < 0 ? 0 : c > 255 ? 255 : c;
        }

        @Override public String toString() {
            return "Shape(mode=" + mode + ", argb=" + Integer.toHexString(argb()) + ", vertices=" + vertices.size() + ")";
        }
    }

    /** A rectangle filled through Gui.func_73734_a. */
    public static final class Rect {
        public final int left, top, right, bottom, argb;

        public Rect(int left, int top, int right, int bottom, int argb) {
            this.left = left; this.top = top; this.right = right; this.bottom = bottom; this.argb = argb;
        }

        @Override public String toString() {
            return "Rect(" + left + "," + top + "," + right + "," + bottom + ", " + Integer.toHexString(argb) + ")";
        }
    }

    /** A string drawn through the FontRenderer. */
    public static final class Text {
        public final String text;
        public final int x, y, color;
        public final boolean shadow;
        /** Where the model-view matrix put (0, 0, 0) when the string was drawn. */
        public final float[] origin = org.lwjgl.opengl.GL11.origin();

        public Text(String text, int x, int y, int color, boolean shadow) {
            this.text = text; this.x = x; this.y = y; this.color = color; this.shadow = shadow;
        }

        @Override public String toString() {
            return "Text(\"" + text + "\" at " + x + "," + y + ", " + Integer.toHexString(color) + (shadow ? ", shadow" : "") + ")";
        }
    }

    public static final List<Shape> shapes = new ArrayList<Shape>();
    public static final List<Rect> rects = new ArrayList<Rect>();
    public static final List<Text> strings = new ArrayList<Text>();
    /** The host's own (vanilla) HUD boss bar, drawn when BOSSHEALTH is not cancelled: the boss's name per draw. */
    public static final List<String> vanillaBossBars = new ArrayList<String>();

    public static void clear() {
        shapes.clear();
        rects.clear();
        strings.clear();
        vanillaBossBars.clear();
    }

    /** Plain: the shapes drawn at a place (x, z relative to the camera, within half a block), in order. */
    public static List<Shape> shapesNear(double x, double z) {
        List<Shape> out = new ArrayList<Shape>();
        for (Shape s : shapes) if (near(s.origin, x, z)) out.add(s);
        return out;
    }

    /** Plain: the strings drawn at a place (x, z relative to the camera, within half a block), in order. */
    public static List<Text> stringsNear(double x, double z) {
        List<Text> out = new ArrayList<Text>();
        for (Text t : strings) if (near(t.origin, x, z)) out.add(t);
        return out;
    }

    private static boolean near(float[] origin, double x, double z) {
        return Math.abs(origin[0] - x) <= 0.5 && Math.abs(origin[2] - z) <= 0.5;
    }

    /** Plain: the filled part of a framed bar (the last shape covering back's inner height from its inner left), 0..1. */
    public static float fill(List<Shape> bar, Shape back) {
        float width = 0;
        for (Shape s : bar) {
            if (s.left() == back.left() + 1 && s.top() == back.top() + 1 && s.bottom() == back.bottom() - 1) width = s.right() - s.left();
        }
        return width / (back.right() - back.left() - 2);
    }

    /** The drawn strings' texts, in order. */
    public static List<String> texts() {
        List<String> out = new ArrayList<String>();
        for (Text t : strings) out.add(t.text);
        return out;
    }
}
