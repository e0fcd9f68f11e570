package com.aldatra.npchealthbars.client;

public final class HitFlashSmoothing051 {
    private HitFlashSmoothing051() {}

    /**
     * The window is 220 for strength of 0.18 or more, otherwise 120. t is the share of the window
     * still remaining before flashUntil. The alpha fades in over the first 15% of the window and
     * fades out with smoothstep(t). It is 0 once now reaches flashUntil.
     */
    public static float alpha(long now, long flashUntil, float strength, float startAlpha) {
        long duration = strength >= 0.18F ? 220L : 120L;
        long remaining = flashUntil - now;
        if (remaining <= 0 || startAlpha <= 0) return 0.0F;
        float t = clamp01((float)remaining / duration);
        float fadeIn = clamp01((1.0F - t) / 0.15F);
        return clamp01(startAlpha * smoothstep(fadeIn) * smoothstep(t));
    }

    private static float smoothstep(float v) {
        v = clamp01(v);
        return v * v * (3.0F - 2.0F * v);
    }

    private static float clamp01(float v) { return v < 0 ? 0 : v > 1 ? 1 : v; }
}
