/*
 * Holds client-side layout options for HP text and the boss-bar name. They are read once from a
 * properties file under the config directory, on the first call to any public method. load uses
 * double-checked locking on a volatile flag, fills missing keys with defaults, parses each value
 * into a static field with clamping or a fallback, then rewrites the whole file with comments so
 * every key appears in a fixed order. The accessors add the configured offsets to the caller's
 * coordinates, replace a colour's RGB while keeping the caller's alpha byte, and return the
 * configured scale outright. drawBossName applies the name settings inside a pushed GL matrix.
 */
package com.aldatra.npchealthbars.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

import net.minecraft.client.gui.FontRenderer;

import org.lwjgl.opengl.GL11;

public final class ClientLayoutSettings {
    /**
     * Guards the one-time load; because loaded is volatile, the unsynchronised fast-path read in
     * load sees the fields that were written inside the lock before the flag was set.
     */
    private static final Object LOCK = new Object();
    private static volatile boolean loaded;

    /**
     * These values apply until load assigns them, and stay if loading fails before the parsing
     * step; they match the default strings written to the file.
     */
    private static float worldScale = 0.72F;
    private static float worldX = 0F;
    private static float worldY = 0F;
    private static int worldColor = 0xF4F4F4;

    private static float bossScale = 0.72F;
    private static float bossX = 0F;
    private static float bossY = 0F;
    private static int bossColor = 0xF6F2F2;

    private static float bossNameScale = 1F;
    private static float bossNameX = 0F;
    private static float bossNameY = 0F;
    private static int bossNameColor = 0xFFFFFF;
    private static boolean bossNameShadow = true;

    private ClientLayoutSettings() {}

    private static void load() {
        // Fast path taken on every later call, so accessors used each frame cost one volatile
        // read.
        if (loaded) return;
        synchronized (LOCK) {
            // Checked again under the lock so that two threads racing past the first check load
            // only once.
            if (loaded) return;

            Properties settings = new Properties();
            File dir = new File("config");
            File file = new File(dir, "CNPC-Health-Bars-Addon-client.properties");
            try {
                if (!dir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                }
                // A missing file leaves settings empty, so every key takes its default and
                // writeDocumented below creates the file.
                if (file.isFile()) {
                    FileInputStream in = new FileInputStream(file);
                    try {
                        settings.load(in);
                    } finally {
                        in.close();
                    }
                }

                // Fill absent keys; the documented file is rewritten below with every key,
                // keeping the values already present.
                putDefault(settings, "shaderSafe", "true");
                putDefault(settings, "shaderSafeEmissive", "false");
                putDefault(settings, "highHpEnabled", "true");
                putDefault(settings, "highHpSegmentHealth", "1000");
                putDefault(settings, "highHpMaxSegments", "20");
                putDefault(settings, "recentDamageMarker", "true");
                // From here on, keys are also parsed into fields below; the earlier keys are only
                // defaulted and written back.
                putDefault(settings, "worldHpTextScale", "0.72");
                putDefault(settings, "worldHpTextOffsetX", "0.0");
                putDefault(settings, "worldHpTextOffsetY", "0.0");
                putDefault(settings, "worldHpTextColor", "F4F4F4");
                putDefault(settings, "bossHpTextScale", "0.72");
                putDefault(settings, "bossHpTextOffsetX", "0.0");
                putDefault(settings, "bossHpTextOffsetY", "0.0");
                putDefault(settings, "bossHpTextColor", "F6F2F2");
                putDefault(settings, "bossNameScale", "1.00");
                putDefault(settings, "bossNameOffsetX", "0.0");
                putDefault(settings, "bossNameOffsetY", "0.0");
                putDefault(settings, "bossNameColor", "FFFFFF");
                putDefault(settings, "bossNameShadow", "true");

                // Out-of-range values are clamped rather than rejected, e.g. worldHpTextScale=3.5
                // becomes 2.0 and bossNameScale=0.1 becomes 0.5; unparsable text falls back to the
                // default.
                worldScale = decimal(settings, "worldHpTextScale", 0.72F, 0.25F, 2.0F);
                worldX = decimal(settings, "worldHpTextOffsetX", 0F, -64F, 64F);
                worldY = decimal(settings, "worldHpTextOffsetY", 0F, -64F, 64F);
                worldColor = color(settings, "worldHpTextColor", 0xF4F4F4);
                bossScale = decimal(settings, "bossHpTextScale", 0.72F, 0.25F, 2.0F);
                // Boss X offsets allow -256..256, while the world X offset and every Y offset stay
                // within -64..64.
                bossX = decimal(settings, "bossHpTextOffsetX", 0F, -256F, 256F);
                bossY = decimal(settings, "bossHpTextOffsetY", 0F, -64F, 64F);
                bossColor = color(settings, "bossHpTextColor", 0xF6F2F2);
                bossNameScale = decimal(settings, "bossNameScale", 1F, 0.5F, 2.0F);
                bossNameX = decimal(settings, "bossNameOffsetX", 0F, -256F, 256F);
                bossNameY = decimal(settings, "bossNameOffsetY", 0F, -64F, 64F);
                bossNameColor = color(settings, "bossNameColor", 0xFFFFFF);
                bossNameShadow = bool(settings, "bossNameShadow", true);

                // The file receives the trimmed raw strings, not the clamped numbers, so an
                // out-of-range entry stays as typed while memory holds the clamped value; a write
                // failure still keeps the parsed fields, since they were assigned first.
                writeDocumented(file, settings);
            } catch (Throwable ignored) {
                // Keep the current in-memory values.
            }
            // Set even after an exception, so a failed read or write is never retried and later
            // calls keep whatever values were assigned.
            loaded = true;
        }
    }

    /**
     * Only absent keys are filled; a key present with an empty value is kept, which makes numbers
     * and colours fall back during parsing but makes bossNameShadow read as false.
     */
    private static void putDefault(Properties p, String key, String value) {
        if (p.getProperty(key) == null) p.setProperty(key, value);
    }

    private static boolean bool(Properties p, String key, boolean fallback) {
        String v = p.getProperty(key);
        // Boolean.parseBoolean is true only for "true" in any letter case, so values such as yes
        // or 1 read as false.
        return v == null ? fallback : Boolean.parseBoolean(v.trim());
    }

    private static float decimal(Properties p, String key, float fallback,
                                 float min, float max) {
        try {
            float value = Float.parseFloat(p.getProperty(key,
                    String.valueOf(fallback)).trim());
            // Float.parseFloat accepts NaN and Infinity, and NaN would pass straight through
            // Math.min and Math.max, so both are replaced with the fallback here.
            if (Float.isNaN(value) || Float.isInfinite(value)) return fallback;
            return Math.max(min, Math.min(max, value));
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int color(Properties p, String key, int fallback) {
        try {
            // An optional # or 0x prefix is stripped, e.g. "#FF8800" parses to 0xFF8800.
            String value = p.getProperty(key, Integer.toHexString(fallback)).trim();
            if (value.startsWith("#")) value = value.substring(1);
            if (value.startsWith("0x") || value.startsWith("0X")) {
                value = value.substring(2);
            }
            // The mask keeps only RGB: "7FFF0000" becomes 0xFF0000, while "80FF0000" exceeds int
            // range in parseInt and falls back to the default.
            return Integer.parseInt(value, 16) & 0x00FFFFFF;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Used only when writing; it trims stored values and supplies the fallback for an absent key,
     * which putDefault normally prevents.
     */
    private static String value(Properties p, String key, String fallback) {
        String v = p.getProperty(key);
        return v == null ? fallback : v.trim();
    }

    /**
     * Each key is written as a comment line, then the key=value line, then a blank line.
     */
    private static void line(PrintWriter out, String comment, String key,
                             String fallback, Properties p) {
        out.println("# " + comment);
        out.println(key + "=" + value(p, key, fallback));
        out.println();
    }

    /**
     * Truncates and rewrites the file from scratch in UTF-8, so any keys not listed below and any
     * hand-written comments are dropped on each load.
     */
    private static void writeDocumented(File file, Properties p) throws IOException {
        PrintWriter out = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(file), "UTF-8"));
        try {
            out.println("# CNPC+ Health Bars Addon - client settings");
            out.println("# Minecraft 1.7.10 / CustomNPC+");
            out.println("# Edit this file while the game is closed. Colors use RRGGBB hexadecimal values without #.");
            out.println("# Offsets are measured in pixels. Positive X moves right; positive Y moves down.");
            out.println();

            out.println("# ===== Compatibility / Shader =====");
            line(out, "Enables Shader Safe mode. Uses an opaque background and stricter OpenGL state isolation to reduce conflicts with shaders or other mods.",
                    "shaderSafe", "true", p);
            line(out, "Allows frame emissive rendering while Shader Safe is enabled. false is the safer and cleaner option.",
                    "shaderSafeEmissive", "false", p);
            out.println("# ===== High-HP Bosses =====");
            line(out, "Enables automatic Boss Bar segmentation for bosses with very large HP pools.",
                    "highHpEnabled", "true", p);
            line(out, "Approximate amount of HP represented by each Boss Bar segment. Internal minimum: 50.",
                    "highHpSegmentHealth", "1000", p);
            line(out, "Maximum number of visible Boss Bar segments/separators. Internal range: 2..40.",
                    "highHpMaxSegments", "20", p);
            line(out, "Briefly shows a marker indicating where the HP was before the most recent damage.",
                    "recentDamageMarker", "true", p);

            out.println("# ===== HP Text - World-Space NPC/Creature Bar =====");
            line(out, "Scale of the HP text on the world-space NPC/creature bar. Range: 0.25..2.00.",
                    "worldHpTextScale", "0.72", p);
            line(out, "Moves the world-space HP text horizontally.", "worldHpTextOffsetX", "0.0", p);
            line(out, "Moves the world-space HP text vertically.", "worldHpTextOffsetY", "0.0", p);
            line(out, "Color of the world-space HP text in RRGGBB format.",
                    "worldHpTextColor", "F4F4F4", p);

            out.println("# ===== HP Text - Custom Boss Bar =====");
            line(out, "Scale of the HP text on the Custom Boss Bar. Range: 0.25..2.00.",
                    "bossHpTextScale", "0.72", p);
            line(out, "Moves the Custom Boss Bar HP text horizontally.", "bossHpTextOffsetX", "0.0", p);
            line(out, "Moves the Custom Boss Bar HP text vertically.", "bossHpTextOffsetY", "0.0", p);
            line(out, "Color of the Custom Boss Bar HP text in RRGGBB format.",
                    "bossHpTextColor", "F6F2F2", p);

            out.println("# ===== NPC Name - Custom Boss Bar =====");
            line(out, "Scale of the NPC name displayed with the Custom Boss Bar. Range: 0.50..2.00.",
                    "bossNameScale", "1.00", p);
            line(out, "Moves the NPC name horizontally without moving the bar itself.",
                    "bossNameOffsetX", "0.0", p);
            line(out, "Moves the NPC name vertically without moving the bar itself.",
                    "bossNameOffsetY", "0.0", p);
            line(out, "Color of the NPC name in RRGGBB format.", "bossNameColor", "FFFFFF", p);
            line(out, "Adds the Minecraft-style text shadow to improve NPC name readability on bright skies/backgrounds.",
                    "bossNameShadow", "true", p);
        } finally {
            out.close();
        }
    }

    /**
     * Forces the load at setup, so the file is read and rewritten before any renderer asks for a
     * value.
     */
    public static void init() {
        load();
    }

    public static float worldX(float base) {
        load();
        return base + worldX;
    }

    public static float worldY(float base) {
        load();
        return base + worldY;
    }

    /**
     * The base argument is ignored; the configured scale replaces it.
     */
    public static float worldScale(float base) {
        load();
        return worldScale;
    }

    public static int worldColor(int base) {
        load();
        // Keeps the caller's alpha byte and substitutes the configured RGB, e.g. base 0x80123456
        // with the default colour gives 0x80F4F4F4.
        return (base & 0xFF000000) | worldColor;
    }

    public static float bossX(float base) {
        load();
        return base + bossX;
    }

    public static float bossY(float base) {
        load();
        return base + bossY;
    }

    public static float bossScale(float base) {
        load();
        return bossScale;
    }

    public static int bossColor(int base) {
        load();
        return (base & 0xFF000000) | bossColor;
    }

    /**
     * Draws the name centred on where unscaled text starting at x would sit, so scaling grows it
     * around its centre, with the alpha byte of the given colour. Returns the font renderer's
     * result, or 0 when nothing is drawn.
     */
    public static int drawBossName(FontRenderer fr, String name, int x,
                                   int y, int baseColor) {
        load();
        if (fr == null || name == null || name.length() == 0) return 0;
        int width = fr.func_78256_a(name);
        // The anchor is x plus half the unscaled width: x=10 and width 40 give cx=30, and scaling
        // by 2 about that point spans -10 to 70, keeping the centre at 30.
        float cx = x + width * 0.5F + bossNameX;
        float cy = y + bossNameY;

        // Push and pop in try/finally restore the caller's GL matrix even when drawing throws.
        GL11.glPushMatrix();
        try {
            GL11.glTranslatef(cx, cy, 0F);
            GL11.glScalef(bossNameScale, bossNameScale, 1F);
            int drawX = -width / 2;
            int color = (baseColor & 0xFF000000) | bossNameColor;
            return bossNameShadow
                    ? fr.func_78261_a(name, drawX, 0, color)
                    : fr.func_78276_b(name, drawX, 0, color);
        } finally {
            GL11.glPopMatrix();
        }
    }
}
