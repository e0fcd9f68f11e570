/*
 * Keeps each faction's default bar mode and look, synced from the server, in separate concurrent
 * maps keyed by faction id. Getters return fixed defaults for unset ids without storing anything.
 * The one exception is getAdvancedShared, which stores what it builds. An advanced
 * FactionBarConfig, once present, decides the style over the older per-field style map. When it is
 * absent, getAdvanced and getAdvancedShared build one from the stored style flag and custom color.
 * setAdvanced writes its style and primary color back into those older maps so both views agree.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.HealthBarMode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Client-synced default mode and bar settings for each faction id. */
public final class ClientFactionDefaults {
    private static final Map<Integer, Byte> MODES = new ConcurrentHashMap<Integer, Byte>();
    private static final Map<Integer, Boolean> MODERN_STYLES = new ConcurrentHashMap<Integer, Boolean>();
    private static final Map<Integer, Byte> VERTICAL_OFFSETS = new ConcurrentHashMap<Integer, Byte>();
    private static final Map<Integer, Byte> COLOR_THEMES = new ConcurrentHashMap<Integer, Byte>();
    private static final Map<Integer, Integer> CUSTOM_COLORS = new ConcurrentHashMap<Integer, Integer>();
    /** Advanced per-faction bar configs. */
    private static final Map<Integer, FactionBarConfig> ADVANCED = new ConcurrentHashMap<Integer, FactionBarConfig>();

    private ClientFactionDefaults() {}

    public static byte get(int factionId) {
        Byte value = MODES.get(factionId);
        return value == null ? HealthBarMode.HIDE : value;
    }

    public static void set(int factionId, byte mode) {
        MODES.put(factionId, mode);
    }

    public static boolean isModern(int factionId) {
        FactionBarConfig cfg = ADVANCED.get(factionId);
        // An advanced config wins; once one exists for this id, setModern no longer changes what
        // isModern reports.
        if (cfg != null) return cfg.style == FactionBarConfig.STYLE_MODERN;
        Boolean value = MODERN_STYLES.get(factionId);
        return value != null && value;
    }

    public static void setModern(int factionId, boolean modern) {
        MODERN_STYLES.put(factionId, modern);
    }

    public static byte getVerticalOffset(int factionId) {
        Byte value = VERTICAL_OFFSETS.get(factionId);
        return value == null ? 0 : value;
    }

    public static void setVerticalOffset(int factionId, byte offset) {
        VERTICAL_OFFSETS.put(factionId, offset);
    }

    public static byte getColorTheme(int factionId) {
        Byte value = COLOR_THEMES.get(factionId);
        return value == null ? 0 : value;
    }

    public static void setColorTheme(int factionId, byte theme) {
        COLOR_THEMES.put(factionId, theme);
    }

    public static int getCustomColor(int factionId) {
        Integer value = CUSTOM_COLORS.get(factionId);
        return value == null ? 0 : value;
    }

    public static void setCustomColor(int factionId, int rgb) {
        // Only the low 24 bits are kept. A stored 0 means no custom color, so the advanced
        // fallback leaves primaryColor at its default.
        CUSTOM_COLORS.put(factionId, rgb & 0xFFFFFF);
    }

    /** Returns a copy of the advanced config, or one built from the legacy style and custom color. */
    public static FactionBarConfig getAdvanced(int factionId) {
        // For an unset id this returns a newly built config without storing it, so changes to the
        // result have no lasting effect.
        FactionBarConfig cfg = ADVANCED.get(factionId);
        if (cfg != null) return cfg.copy();
        FactionBarConfig built = new FactionBarConfig();
        built.style = isModernLegacy(factionId) ? FactionBarConfig.STYLE_MODERN : FactionBarConfig.STYLE_DEFAULT;
        int custom = getCustomColor(factionId);
        if (custom != 0) built.primaryColor = custom;
        return built;
    }

    /**
     * Returns the live advanced config for this faction, creating one from the legacy style and
     * custom color if absent.
     */
    public static FactionBarConfig getAdvancedShared(int factionId) {
        // Unlike getAdvanced, this stores the built config, and callers may change it in place.
        // After this call isModern reads this config's style instead of the style map.
        return ADVANCED.computeIfAbsent(factionId, ignored -> {
            FactionBarConfig cfg = new FactionBarConfig();
            cfg.style = isModernLegacy(factionId) ? FactionBarConfig.STYLE_MODERN : FactionBarConfig.STYLE_DEFAULT;
            int custom = getCustomColor(factionId);
            if (custom != 0) cfg.primaryColor = custom;
            return cfg;
        });
    }

    /**
     * Reads only the style map, so building a fallback config never depends on an advanced config
     * existing.
     */
    private static boolean isModernLegacy(int factionId) {
        Boolean value = MODERN_STYLES.get(factionId);
        return value != null && value;
    }

    public static void setAdvanced(int factionId, FactionBarConfig cfg) {
        // A null argument stores a default config; otherwise the result of copy() is stored, and
        // it is clamped before it becomes visible in the map.
        FactionBarConfig copy = cfg == null ? new FactionBarConfig() : cfg.copy();
        copy.clamp();
        ADVANCED.put(factionId, copy);
        // Keep the legacy style and color maps in step with the advanced config.
        MODERN_STYLES.put(factionId, copy.style == FactionBarConfig.STYLE_MODERN);
        CUSTOM_COLORS.put(factionId, copy.primaryColor);
    }
}
