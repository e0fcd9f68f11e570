/*
 * Converts a packed RGB int to hue, saturation and value, raises the last two by a fixed gain plus
 * offset, and converts back with the hue unchanged. The top byte of the input is dropped from the
 * result.
 */
package com.aldatra.npchealthbars.client;

/**
 * Lifts saturation and value of a color without changing its hue.
 * Grayscale colors remain grayscale.
 */
public final class ColorPolish051 {
    private ColorPolish051() {
    }

    public static int vivid(int rgb) {
        int r = (rgb >> 16) & 255;
        int g = (rgb >> 8) & 255;
        int b = rgb & 255;

        float rf = r / 255.0F;
        float gf = g / 255.0F;
        float bf = b / 255.0F;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float delta = max - min;

        // Near-gray input has no usable hue, so only the value is raised; for example 0x808080
        // gives max 0.502, then 0.502 * 1.035 + 0.008 = 0.5275, times 255 rounds to 135, which
        // returns 0x878787.
        if (delta < 0.0001F) {
            int v = Math.max(0, Math.min(255, Math.round(Math.min(1.0F, max * 1.035F + 0.008F) * 255.0F)));
            return (v << 16) | (v << 8) | v;
        }

        float hue;
        // The hue sector depends on which channel is largest, and ties are resolved in the order
        // red, green, blue.
        if (max == rf) {
            // The remainder can be negative; it is moved into 0..360 after hue *= 60.
            hue = ((gf - bf) / delta) % 6.0F;
        } else if (max == gf) {
            hue = ((bf - rf) / delta) + 2.0F;
        } else {
            hue = ((rf - gf) / delta) + 4.0F;
        }
        hue *= 60.0F;
        if (hue < 0.0F) hue += 360.0F;

        // Because delta > 0 here, max is above 0, so this division is defined.
        float sat = delta / max;
        float val = max;

        // Boost saturation and value, capped at 1.
        sat = Math.min(1.0F, sat * 1.10F + 0.035F);
        val = Math.min(1.0F, val * 1.045F + 0.012F);

        // c is the chroma, x the middle component for the hue's position inside its 60-degree
        // sector, and m the amount added to every channel to reach the target value.
        float c = val * sat;
        float x = c * (1.0F - Math.abs((hue / 60.0F) % 2.0F - 1.0F));
        float m = val - c;

        float tr;
        float tg;
        float tb;
        // Each 60-degree sector fixes which channel gets c, which gets x and which gets 0.
        if (hue < 60.0F) {
            tr = c;
            tg = x;
            tb = 0.0F;
        } else if (hue < 120.0F) {
            tr = x;
            tg = c;
            tb = 0.0F;
        } else if (hue < 180.0F) {
            tr = 0.0F;
            tg = c;
            tb = x;
        } else if (hue < 240.0F) {
            tr = 0.0F;
            tg = x;
            tb = c;
        } else if (hue < 300.0F) {
            tr = x;
            tg = 0.0F;
            tb = c;
        } else {
            tr = c;
            tg = 0.0F;
            tb = x;
        }

        // The clamp keeps float rounding from pushing a channel outside 0..255.
        r = Math.max(0, Math.min(255, Math.round((tr + m) * 255.0F)));
        g = Math.max(0, Math.min(255, Math.round((tg + m) * 255.0F)));
        b = Math.max(0, Math.min(255, Math.round((tb + m) * 255.0F)));
        return (r << 16) | (g << 8) | b;
    }
}
