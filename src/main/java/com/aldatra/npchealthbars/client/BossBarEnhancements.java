/*
 * Draws extra overlays on top of a boss bar. It adds separators that split the bar into segments
 * of a configured health amount and markers at the damage fraction. It also marks, for a short
 * time, the health fraction held just before the most recent drop. A small per-entity Recent
 * record, kept in a map accessed only through synchronized methods, holds the last seen health
 * fraction and the end of a 650 ms window after each drop. draw() saves all GL attributes and the
 * matrix before drawing and restores them in a finally block.
 */
package com.aldatra.npchealthbars.client;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL11;

public final class BossBarEnhancements {
    private static final Map<Integer, Recent> RECENT = new HashMap<Integer, Recent>();

    private BossBarEnhancements() {
    }

    public static void draw(int entityId, float left, float top, float width, float height, float nativeFill,
            float maxHealth, float healthPct, float damagePct, int fillColor, int edgeColor, long nowMs) {
        // When the feature is off, nothing is drawn and the Recent record is not updated either.
        if (!RenderSafety.highHpEnabled()) return;
        // Bars below one segment's worth of max health get no overlays at all, but their record
        // still follows health, so drops are tracked.
        if (maxHealth < RenderSafety.highHpSegmentHealth()) {
            updateRecent(entityId, healthPct, nowMs);
            return;
        }
        // Bars too small to draw on return before the record is updated, so a drop that happens
        // while the bar is this small is never marked.
        if (width < 32f || height < 5f) return;
        Recent recent = updateRecent(entityId, healthPct, nowMs);
        // The segment count is the max health divided by the segment health, rounded up, then
        // capped. For example, 2500 max health with 1000 per segment gives ceil(2.5) = 3 segments,
        // with separators at 1/3 and 2/3 of the inner width.
        int segments = (int) Math.ceil((double) maxHealth / RenderSafety.highHpSegmentHealth());
        segments = Math.min(RenderSafety.highHpMaxSegments(), segments);
        // All overlays are drawn inside a 1 px inset; w and h are kept at least 1 so a tiny bar
        // never gets zero or negative sizes.
        float inset = 1f;
        float x = left + inset;
        float y = top + inset;
        float w = Math.max(1f, width - inset * 2f);
        float h = Math.max(1f, height - inset * 2f);

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDepthMask(false);
            // Segment separators: a dark line with a thin highlight on taller bars.
            for (int i = 1; i < segments; i++) {
                // The loop runs from 1 to segments - 1, so a single segment draws no separator.
                // Flooring snaps each separator to a whole pixel column.
                float px = (float) Math.floor(x + w * ((double) i / segments));
                rect(px, y, px + 1f, y + h, 0xB9000000);
                // Because of the inset, the highlight appears only on bars whose outer height is
                // at least 7.
                if (h >= 5f) {
                    rect(px + 1f, y, px + 1.35f, y + h, 0x323E4857);
                }
            }

            // The damage marker needs the damage fraction to lead health by more than 0.006. This
            // keeps a marker from sitting on top of the fill edge when the two are nearly equal.
            if (RenderSafety.recentDamageMarker() && damagePct > healthPct + 0.006f) {
                marker(x, y, w, h, top, damagePct, edgeColor, 190);
            }
            if (RenderSafety.recentDamageMarker() && recent != null && nowMs < recent.until && recent.prev > healthPct + 0.003f) {
                // The alpha fades linearly over the window. With 650 ms left it is 235; with 325
                // ms left it is 0.5 × 235 = 117. It is held at no less than 60 until the window
                // ends.
                int alpha = (int)(235f * clamp01((recent.until - nowMs) / 650f));
                marker(x, y, w, h, top, recent.prev, edgeColor, Math.max(60, alpha));
            }
        } finally {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glDepthMask(true);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    /**
     * Synchronized because RECENT is a plain HashMap. A new record starts with prev 0 and until 0,
     * so it shows no marker. A drop of more than 0.0001 sets prev to the old fraction and opens a
     * 650 ms window. For example, 0.80 falling to 0.70 at time 1000 gives prev 0.80 and until
     * 1650. A rise only updates current and leaves any open window running. A second drop inside
     * the window moves prev to the latest pre-drop value.
     */
    private static synchronized Recent updateRecent(int entityId, float current, long nowMs) {
        Recent recent = RECENT.get(entityId);
        if (recent == null) {
            recent = new Recent();
            recent.current = current;
            RECENT.put(entityId, recent);
            return recent;
        }
        if (current < recent.current - 0.0001f) {
            recent.prev = recent.current;
            recent.until = nowMs + 650L;
        }
        recent.current = current;
        return recent;
    }

    public static synchronized void clear(int entityId) {
        RECENT.remove(entityId);
    }

    public static synchronized void clearAll() {
        RECENT.clear();
    }

    /**
     * Draws a 1 px line at pct across the inner height, plus a 3 px wide, 1 px tall tab just above
     * the bar's outer top. Both use the edge color lightened by 22% at the given alpha.
     */
    private static void marker(float x, float y, float w, float h, float outerTop, float pct, int edgeColor, int alpha) {
        float mx = x + w * clamp01(pct);
        int c = withAlpha(lighten(edgeColor, 0.22f), alpha);
        rect(mx - 0.5f, y, mx + 0.5f, y + h, c);
        rect(mx - 1.5f, outerTop - 1f, mx + 1.5f, outerTop, c);
    }

    /**
     * Unpacks an ARGB int into the GL color, then fills the rectangle as a single immediate-mode
     * quad.
     */
    private static void rect(float left, float top, float right, float bottom, int argb) {
        GL11.glColor4f(((argb >>> 16) & 0xFF) / 255f,
                       ((argb >>> 8) & 0xFF) / 255f,
                       (argb & 0xFF) / 255f,
                       ((argb >>> 24) & 0xFF) / 255f);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(left, bottom);
        GL11.glVertex2f(right, bottom);
        GL11.glVertex2f(right, top);
        GL11.glVertex2f(left, top);
        GL11.glEnd();
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    private static int withAlpha(int rgb, int alpha) {
        // The alpha is masked to 8 bits and any alpha already in rgb is discarded.
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }

    /**
     * Moves each channel the given share of the way toward 255. For example, a channel of 100 with
     * 0.22 becomes 100 + round(155 × 0.22) = 134. The input's alpha byte is dropped.
     */
    private static int lighten(int rgb, float amount) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        r += Math.round((255 - r) * amount);
        g += Math.round((255 - g) * amount);
        b += Math.round((255 - b) * amount);
        return (r << 16) | (g << 8) | b;
    }

    private static final class Recent {
        float current;
        float prev;
        long until;
    }
}
