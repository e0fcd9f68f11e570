/*
 * Draws a thin outline frame with bevelled corners around a bar, only for style 1, in OpenGL
 * immediate mode. The outline uses the accent darkened by 24%, and bars at least 5 px tall also
 * get a faint lighter line just inside the top edge. Other styles, alpha at or below 0.001, or a
 * width or height of 2 or less draw nothing. padX and padY return zero for every input.
 */
package com.aldatra.npchealthbars.client;

import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class HealthBarFrames {
    private static final class Spec {
        final ResourceLocation base, accent; final int texW, texH, capTex; final float capRender, padX, padY, minBarWidth;
        Spec(ResourceLocation base, ResourceLocation accent, int texW, int texH, int capTex, float capRender, float padX, float padY, float minBarWidth) {
            this.base = base; this.accent = accent; this.texW = texW; this.texH = texH; this.capTex = capTex; this.capRender = capRender; this.padX = padX; this.padY = padY; this.minBarWidth = minBarWidth;
        }
    }

    private HealthBarFrames() {}

    public static float padX(byte style, boolean boss) { return 0F; }
    public static float padY(byte style, boolean boss) { return 0F; }

    public static void draw(byte style, boolean boss, float x, float y, float w, float h, int accent, float alpha) {
        if (style != 1 || alpha <= 0.001F || w <= 2F || h <= 2F) return;

        float a = clamp(alpha);
        // Each channel is scaled or blended toward 255: channel 200 darkens to
        // round(200*0.76)=152, and channel 100 lightens to round(100+155*0.16)=125.
        int shadow = darken(accent, 0.24F);
        int light = lighten(accent, 0.16F);

        GL11.glDisable(GL11.GL_TEXTURE_2D);

        color(shadow, a * 0.92F);
        // The top and bottom edges are inset 2 px at each end and the sides 2 px vertically; the
        // four 1 px squares below fill the diagonal gaps, cutting each corner.
        quad(x + 2F, y, x + w - 2F, y + 1F);
        quad(x + 2F, y + h - 1F, x + w - 2F, y + h);
        quad(x, y + 2F, x + 1F, y + h - 2F);
        quad(x + w - 1F, y + 2F, x + w, y + h - 2F);
        quad(x + 1F, y + 1F, x + 2F, y + 2F);
        quad(x + w - 2F, y + 1F, x + w - 1F, y + 2F);
        quad(x + 1F, y + h - 2F, x + 2F, y + h - 1F);
        quad(x + w - 2F, y + h - 2F, x + w - 1F, y + h - 1F);

        // The 5 px minimum keeps the highlight inside the outline.
        if (h >= 5F) {
            color(light, a * 0.34F);
            quad(x + 3F, y + 1F, x + w - 3F, y + 2F);
        }

        // White color and texturing are restored so later textured drawing is unaffected.
        GL11.glColor4f(1F, 1F, 1F, 1F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Alpha is clamped to 0 to 1; the top byte of rgb is ignored.
     */
    private static void color(int rgb, float a) { GL11.glColor4f(((rgb >> 16) & 255) / 255F, ((rgb >> 8) & 255) / 255F, (rgb & 255) / 255F, clamp(a)); }

    private static void quad(float x1, float y1, float x2, float y2) {
        // Empty or inverted quads are skipped, such as the top highlight when w is 6 or less.
        if (x2 <= x1 || y2 <= y1) return;
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex3f(x1, y2, 0F);
        GL11.glVertex3f(x2, y2, 0F);
        GL11.glVertex3f(x2, y1, 0F);
        GL11.glVertex3f(x1, y1, 0F);
        GL11.glEnd();
    }

    private static int darken(int rgb, float amount) {
        float k = 1F - clamp(amount);
        return (clamp255(Math.round(((rgb >> 16) & 255) * k)) << 16) | (clamp255(Math.round(((rgb >> 8) & 255) * k)) << 8) | clamp255(Math.round((rgb & 255) * k));
    }

    private static int lighten(int rgb, float amount) {
        float k = clamp(amount);
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        return (clamp255(Math.round(r + (255 - r) * k)) << 16) | (clamp255(Math.round(g + (255 - g) * k)) << 8) | clamp255(Math.round(b + (255 - b) * k));
    }

    private static float clamp(float v) { return Math.max(0F, Math.min(1F, v)); }
    private static int clamp255(int v) { return Math.max(0, Math.min(255, v)); }
}
