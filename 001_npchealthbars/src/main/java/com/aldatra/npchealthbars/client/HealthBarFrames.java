package com.aldatra.npchealthbars.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Utilidades de render para los frames de los temas Vanilla+, Ornate,
 * Monarch y Astral.
 * <p>
 * Cada frame se dibuja con un stretch de 3 segmentos: las puntas izquierda y
 * derecha conservan su ancho y la seccion central se estira para llenar el
 * ancho intermedio. La capa de accent se tine con el color recibido.
 */
public final class HealthBarFrames {

    /**
     * Resource domain for every frame texture below.
     */
    private static final String DOMAIN = "dadnpchealthbars";

    // ===== Vanilla+ =====
    private static final ResourceLocation WORLD_VP_BASE    = rl("world_vanilla_plus_base.png");
    private static final ResourceLocation WORLD_VP_ACCENT  = rl("world_vanilla_plus_accent.png");

    // ===== Ornate =====
    private static final ResourceLocation WORLD_OR_BASE    = rl("world_ornate_base.png");
    private static final ResourceLocation WORLD_OR_ACCENT  = rl("world_ornate_accent.png");

    // Boss frame art. Los ornamentos tienen 4 frames de animacion en columnas.
    private static final ResourceLocation BOSS_VP_BASE     = rl("boss_vanilla_plus_base.png");
    private static final ResourceLocation BOSS_VP_ACCENT   = rl("boss_vanilla_plus_accent.png");
    private static final ResourceLocation BOSS_VP_EMISSIVE = rl("boss_vanilla_plus_emissive.png");
    private static final ResourceLocation BOSS_VP_ORNAMENT = rl("boss_vanilla_ornament.png");
    private static final ResourceLocation BOSS_OR_BASE     = rl("boss_ornate_base.png");
    private static final ResourceLocation BOSS_OR_ACCENT   = rl("boss_ornate_accent.png");
    private static final ResourceLocation BOSS_OR_EMISSIVE = rl("boss_ornate_emissive.png");
    private static final ResourceLocation BOSS_OR_ORNAMENT = rl("boss_ornate_ornament.png");
    private static final ResourceLocation BOSS_MO_BASE     = rl("boss_monarch_base.png");
    private static final ResourceLocation BOSS_MO_ACCENT   = rl("boss_monarch_accent.png");
    private static final ResourceLocation BOSS_MO_EMISSIVE = rl("boss_monarch_emissive.png");
    private static final ResourceLocation BOSS_MO_ORNAMENT = rl("boss_monarch_ornament.png");
    private static final ResourceLocation BOSS_AS_BASE     = rl("boss_astral_base.png");
    private static final ResourceLocation BOSS_AS_ACCENT   = rl("boss_astral_accent.png");
    private static final ResourceLocation BOSS_AS_EMISSIVE = rl("boss_astral_emissive.png");
    private static final ResourceLocation BOSS_AS_ORNAMENT = rl("boss_astral_ornament.png");
    // Alpha del brillo por frame de animacion.
    private static final float[] EMISSIVE_ALPHA = {0.3F, 0.58F, 0.9F, 0.58F};

    private static ResourceLocation rl(String file) {
        return new ResourceLocation(DOMAIN, "textures/gui/healthbars/frames/" + file);
    }

    private HealthBarFrames() {}

    /**
     * Margen horizontal base del frame a cada lado del rectangulo de relleno.
     */
    public static float padX(byte theme, boolean boss) {
        // Returns the unscaled value. draw shrinks it on narrow bars. It is 0 for themes without a
        // spec.
        Spec s = spec(theme, boss);
        return s == null ? 0f : s.padX;
    }

    public static float padY(byte theme, boolean boss) {
        Spec s = spec(theme, boss);
        return s == null ? 0f : s.padY;
    }

    /**
     * Renderiza el frame alrededor del relleno. Usa un stretch de 3 particiones:
     * las puntas izquierda y derecha mantienen su ancho y el medio se estira.
     *
     * @param theme   id compacto del theme
     * @param boss    true para usar las variantes boss_* de la textura
     * @param fillX   borde izquierdo del rectangulo de relleno (sin padding)
     * @param fillY   borde superior del rectangulo de relleno
     * @param fillW   ancho real de relleno de la barra
     * @param fillH   altura real de relleno de la barra
     * @param accent  RGB sin alpha con el que tineamos la variante de accent
     * @param alpha   opacidad 0..1 (fade level)
     */
    public static void draw(byte theme, boolean boss, float fillX, float fillY,
                            float fillW, float fillH, int accent, float alpha) {
        // Theme 0 or below means no frame.
        if (theme <= 0 || alpha <= 0f) return;
        Spec spec = spec(theme, boss);
        if (spec == null) return;

        // Las barras mas angostas que spec.minBarWidth reciben un frame mas chico.
        float ratio = fillW / Math.max(1f, spec.minBarWidth);
        float scale = Math.max(0.48f, Math.min(1.0f, ratio));
        float padX    = spec.padX    * scale;
        float padY    = spec.padY    * (0.72f + 0.28f * scale);
        float capRend = spec.capRender * scale;

        float drawX = fillX - padX;
        float drawY = fillY - padY;
        float drawW = fillW + padX * 2f;
        float drawH = fillH + padY * 2f;

        // The finally block restores the pushed GL state even if a bind or draw throws partway.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_TEXTURE_BIT);
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // Layer 1: base sprite a color blanco.
            bind(spec.base);
            GL11.glColor4f(1f, 1f, 1f, clamp01(alpha));
            drawThreeSlice(drawX, drawY, drawW, drawH,
                    spec.texW, spec.texH, spec.capTex, capRend);

            // Layer 2: accent sprite tineado con la misma estrategia 3-partes.
            bind(spec.accent);
            setColor(accent, alpha * 0.96f);
            drawThreeSlice(drawX, drawY, drawW, drawH,
                    spec.texW, spec.texH, spec.capTex, capRend);

            if (boss) {
                // The frame advances every 150 ms, so a full cycle takes 600 ms.
                int emissiveFrame = (int) ((System.currentTimeMillis() / 150L) & 3L);
                drawBossEmissive(theme, spec, drawX, drawY, drawW, drawH, capRend, accent, alpha, emissiveFrame);
                drawBossOrnament(theme, fillX, fillY, fillW, fillH, accent, alpha, emissiveFrame);
            }
        } finally {
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopAttrib();
        }
    }

    private static void drawBossEmissive(byte theme, Spec spec, float x, float y, float w,
                                         float h, float cap, int accent, float alpha, int frame) {
        ResourceLocation emission = emissive(theme);
        if (emission == null) return;
        // Additive blending makes the glow brighten what lies under it. Normal blending is
        // restored for the layers that follow.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        bind(emission);
        setColor(lighten(accent, 0.34f),
                RenderSafety.emissiveAlpha(alpha * EMISSIVE_ALPHA[frame]));
        drawThreeSlice(x, y, w, h, spec.texW, spec.texH, spec.capTex, cap);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void drawBossOrnament(byte theme, float fillX, float fillY, float fillW,
                                         float fillH, int accent, float alpha, int frame) {
        ResourceLocation tex = ornament(theme);
        if (tex == null) return;
        float size = ornamentSize(theme);
        // The ornament is centered on the fill and raised by 34% of its size above the fill top.
        // Theme 1 sits 1 px lower.
        float x = fillX + fillW * 0.5f - size * 0.5f;
        float y = fillY - size * 0.34f + (theme == 1 ? 1f : 0f);
        bind(tex);
        setColor(lighten(accent, 0.24f), alpha);
        drawSpriteFrame(x, y, size, size, frame, 4);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        // Second additive pass of the same frame adds the glow over the tinted ornament.
        setColor(lighten(accent, 0.60f),
                alpha * EMISSIVE_ALPHA[frame] * 0.92f);
        drawSpriteFrame(x, y, size, size, frame, 4);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static ResourceLocation emissive(byte theme) {
        if (theme == 1) return BOSS_VP_EMISSIVE;
        if (theme == 2) return BOSS_OR_EMISSIVE;
        if (theme == 3) return BOSS_MO_EMISSIVE;
        if (theme == 4) return BOSS_AS_EMISSIVE;
        return null;
    }

    private static ResourceLocation ornament(byte theme) {
        if (theme == 1) return BOSS_VP_ORNAMENT;
        if (theme == 2) return BOSS_OR_ORNAMENT;
        if (theme == 3) return BOSS_MO_ORNAMENT;
        if (theme == 4) return BOSS_AS_ORNAMENT;
        return null;
    }

    private static float ornamentSize(byte theme) {
        if (theme == 1) return 16f;
        if (theme == 2) return 22f;
        if (theme == 3) return 24f;
        if (theme == 4) return 24f;
        return 0f;
    }

    /**
     * Argument order is texW, texH, capTex, capRender, padX, padY, minBarWidth. Themes 3 and 4
     * exist only as boss frames. A null result makes draw a no-op and the pads 0.
     */
    private static Spec spec(byte theme, boolean boss) {
        if (theme == 1) {
            if (boss) return new Spec(BOSS_VP_BASE, BOSS_VP_ACCENT,
                    80, 24, 16, 10f, 10f, 7f, 140f);
            return new Spec(WORLD_VP_BASE, WORLD_VP_ACCENT,
                    48, 16, 10, 7f, 7f, 4f, 54f);
        }
        if (theme == 2) {
            if (boss) return new Spec(BOSS_OR_BASE, BOSS_OR_ACCENT,
                    96, 28, 20, 13f, 13f, 8f, 140f);
            return new Spec(WORLD_OR_BASE, WORLD_OR_ACCENT,
                    60, 18, 14, 9f, 9f, 5f, 62f);
        }
        if (boss && theme == 3) return new Spec(BOSS_MO_BASE, BOSS_MO_ACCENT,
                104, 30, 22, 15f, 15f, 9f, 140f);
        if (boss && theme == 4) return new Spec(BOSS_AS_BASE, BOSS_AS_ACCENT,
                96, 30, 18, 12f, 12f, 9f, 140f);
        return null; // theme desconocido o sin variante fuera de boss
    }

    private static void bind(ResourceLocation rl) {
        Minecraft mc = Minecraft.func_71410_x();
        // With no client or texture manager this returns without binding.
        if (mc == null || mc.func_110434_K() == null) return;
        mc.func_110434_K().func_110577_a(rl);
    }

    private static void setColor(int rgb, float alpha) {
        GL11.glColor4f(
                ((rgb >> 16) & 0xFF) / 255f,
                ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f,
                clamp01(alpha));
    }

    /**
     * Stretch de 3 segmentos: izquierda (capTex pixeles de textura), medio
     * (estirado para llenar lo restante), derecha (capTex pixeles de textura).
     * <p>
     * El ancho de cada punta se limita al 42% del ancho total para que no se
     * solapen en barras angostas.
     */
    private static void drawThreeSlice(float x, float y, float w, float h,
                                       int texW, int texH, int capTex, float capRender) {
        // Limiting each cap to 42% of w keeps the caps from overlapping. For capRender 7: w = 20
        // gives cap 7 and mid 6; w = 10 gives cap 4.2 and mid 1.6.
        float cap = Math.min(capRender, w * 0.42f);
        float mid = Math.max(0f, w - cap * 2f);
        // For a 48 px texture with capTex 10: uCap ≈ 0.208 and uRight ≈ 0.792.
        float uCap = ((float) capTex) / texW;
        float uRight = ((float) (texW - capTex)) / texW;
        // slice izquierda
        drawQuad(x, y, cap, h, 0f, 0f, uCap, 1f);
        // slice centro (estirado desde capTex hasta texW - capTex)
        if (mid > 0f) {
            drawQuad(x + cap, y, mid, h, uCap, 0f, uRight, 1f);
        }
        // slice derecha
        drawQuad(x + w - cap, y, cap, h, uRight, 0f, 1f, 1f);
    }

    private static void drawSpriteFrame(float x, float y, float w, float h,
                                        int frame, int frames) {
        // Frame f of n columns covers u f/n..(f+1)/n. Frame 2 of 4 gives 0.5..0.75.
        float u0 = (float) frame / frames;
        float u1 = (float) (frame + 1) / frames;
        drawQuad(x, y, w, h, u0, 0f, u1, 1f);
    }

    private static void drawQuad(float x, float y, float w, float h,
                                 float u0, float v0, float u1, float v1) {
        // Vertices go bottom-left, bottom-right, top-right, top-left. v0 maps to the top edge.
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(u0, v1);
        GL11.glVertex2f(x, y + h);
        GL11.glTexCoord2f(u1, v1);
        GL11.glVertex2f(x + w, y + h);
        GL11.glTexCoord2f(u1, v0);
        GL11.glVertex2f(x + w, y);
        GL11.glTexCoord2f(u0, v0);
        GL11.glVertex2f(x, y);
        GL11.glEnd();
    }

    private static float clamp01(float f) {
        return f < 0f ? 0f : f > 1f ? 1f : f;
    }

    private static int lighten(int rgb, float amount) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // amount is not clamped. The callers pass at most 0.60, which keeps each channel at 255 or
        // below.
        r += (int) ((255 - r) * amount);
        g += (int) ((255 - g) * amount);
        b += (int) ((255 - b) * amount);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * texW and capTex are texture pixels. capRender, padX and padY are screen units at scale 1.
     */
    private static final class Spec {
        final ResourceLocation base;
        final ResourceLocation accent;
        final int texW, texH;
        final int capTex;
        final float capRender;
        final float padX;
        final float padY;
        final float minBarWidth;

        Spec(ResourceLocation base, ResourceLocation accent,
             int texW, int texH, int capTex, float capRender,
             float padX, float padY, float minBarWidth) {
            this.base = base;
            this.accent = accent;
            this.texW = texW;
            this.texH = texH;
            this.capTex = capTex;
            this.capRender = capRender;
            this.padX = padX;
            this.padY = padY;
            this.minBarWidth = minBarWidth;
        }
    }
}
