/*
 * Maps eleven preset ids to fixed six-color palettes and stamps them onto three bar-config types.
 * Each apply overload bounds the preset with clamp, records it in colorPreset, and for every
 * preset except CUSTOM copies the array from colors() into the six color fields in the order
 * primary, damage, heal, background, border, shield. NAMES gives one display label per id.
 */
package com.aldatra.npchealthbars;

/**
 * Built-in health-bar color presets. {@link #CUSTOM} keeps whatever colors
 * are already set; every other value supplies a fixed palette.
 */
public final class HealthBarPalette {

    /**
     * Ids run from 0 to 10 in the same order as NAMES, so NAMES[preset] is the label for any
     * clamped preset; for example, ARCANE (4) gives "Arcane Purple".
     */
    public static final byte CLASSIC_GREEN = 0;
    public static final byte CRIMSON       = 1;
    public static final byte BLOOD         = 2;
    public static final byte AZURE         = 3;
    public static final byte ARCANE        = 4;
    public static final byte POISON        = 5;
    public static final byte GOLDEN        = 6;
    public static final byte ICE           = 7;
    public static final byte DARK          = 8;
    public static final byte UNDEAD        = 9;
    public static final byte CUSTOM        = 10;

    public static final String[] NAMES = {
        "Classic Green", "Crimson", "Blood", "Azure", "Arcane Purple",
        "Poison", "Golden", "Ice", "Dark", "Undead", "Custom"
    };

    private HealthBarPalette() {}

    /**
     * Out-of-range ids are pinned to the ends instead of wrapping: -3 becomes CLASSIC_GREEN and 12
     * becomes CUSTOM, so the result is always a valid index into NAMES.
     */
    public static byte clamp(byte preset) {
        if (preset < CLASSIC_GREEN) return CLASSIC_GREEN;
        if (preset > CUSTOM)        return CUSTOM;
        return preset;
    }

    /**
     * Records the preset on {@code config} and stamps the six configurable
     * color fields to match it. For {@link #CUSTOM} only the preset is
     * recorded, so existing colors are kept. Other advanced fields are untouched.
     */
    public static void apply(FactionBarConfig config, byte preset) {
        // Because clamping comes first, an id above 10 records CUSTOM and leaves the colors
        // untouched, while a negative id applies the classic palette.
        byte p = clamp(preset);
        config.colorPreset = p;
        if (p == CUSTOM) return;
        int[] c = colors(p);
        config.primaryColor    = c[0];
        config.damageColor     = c[1];
        config.healColor       = c[2];
        config.backgroundColor = c[3];
        config.borderColor     = c[4];
        config.shieldColor     = c[5];
    }

    /**
     * Same steps as the FactionBarConfig overload, applied to per-NPC color settings.
     */
    public static void apply(NpcBarColorConfig config, byte preset) {
        byte p = clamp(preset);
        config.colorPreset = p;
        if (p == CUSTOM) return;
        int[] c = colors(p);
        config.primaryColor    = c[0];
        config.damageColor     = c[1];
        config.healColor       = c[2];
        config.backgroundColor = c[3];
        config.borderColor     = c[4];
        config.shieldColor     = c[5];
    }

    /**
     * Same steps again for boss bar settings. The three overloads assign the same six fields from
     * the same array positions, so they need to stay in step when a color field is added.
     */
    public static void apply(NpcBossBarConfig config, byte preset) {
        byte p = clamp(preset);
        config.colorPreset = p;
        if (p == CUSTOM) return;
        int[] c = colors(p);
        config.primaryColor    = c[0];
        config.damageColor     = c[1];
        config.healColor       = c[2];
        config.backgroundColor = c[3];
        config.borderColor     = c[4];
        config.shieldColor     = c[5];
    }

    /**
     * Returns {primary, damage, heal, background, border, shield} for the
     * given preset. {@link #CUSTOM} falls back to the classic palette.
     */
    private static int[] colors(byte preset) {
        // A new array is built on each call, so a caller can keep or change the result without
        // affecting later calls.
        switch (preset) {
            case CRIMSON:
                return new int[] {
                    0xc9363e, 0xf0a45d, 0x70e28a,
                    0x171313, 0x080808, 0x60b9ff
                };
            case BLOOD:
                return new int[] {
                    0x981e2b, 0xd95c55, 0x63d982,
                    0x150e0f, 0x060606, 0x6ca9d9
                };
            case AZURE:
                return new int[] {
                    0x3c8ee8, 0x80c4ff, 0x72e39b,
                    0x11161b, 0x080a0d, 0x69e7ff
                };
            case ARCANE:
                return new int[] {
                    0x9a55e8, 0xd39af7, 0x76e39a,
                    0x16111b, 0x09070c, 0x5ebfff
                };
            case POISON:
                return new int[] {
                    0x76b93f, 0xc4d85c, 0x82f0a2,
                    0x12170f, 0x070907, 0x70cfe7
                };
            case GOLDEN:
                return new int[] {
                    0xd9a62e, 0xffe08a, 0x74e494,
                    0x19150d, 0x090805, 0x77c8ff
                };
            case ICE:
                return new int[] {
                    0x7bcfe8, 0xd5f5ff, 0x92ffd0,
                    0x10171a, 0x070a0b, 0xa5efff
                };
            case DARK:
                return new int[] {
                    0x5f566b, 0xa59aaf, 0x69d88b,
                    0x0d0d10, 0x050506, 0x588cb5
                };
            case UNDEAD:
                return new int[] {
                    0x7e9b58, 0xb7c28b, 0x65d985,
                    0x12150f, 0x070807, 0x699eb8
                };
            // CLASSIC_GREEN, CUSTOM and any id without its own case share this palette. The apply
            // methods return before calling colors() for CUSTOM, so from them only CLASSIC_GREEN
            // or a negative id clamped to it reaches this branch.
            case CLASSIC_GREEN:
            case CUSTOM:
            default:
                return new int[] {
                    0x63c878, 0xe7d7a0, 0x72e18f,
                    0x171717, 0x080808, 0x55b8ff
                };
        }
    }
}
