/*
 * Translates boss frame codes (0, 1, 2, 4) to and from UI list indices, API names and free-text
 * names. Code 2 is "Vanilla" at index 1, and code 1 is "Vanilla+" at index 2. Unrecognised codes
 * and indices fall back to code 1, which is index 2.
 */
package com.aldatra.npchealthbars.client;

/** Shared boss frame UI/API mapping. */
public final class BossFrameOptions {
    private static final String[] NAMES = new String[] { "None", "Vanilla", "Vanilla+", "Astral" };

    private BossFrameOptions() {
    }

    public static String[] uiNames() {
        // Returns the shared array itself, so writing to it changes the labels for every caller.
        return NAMES;
    }

    public static int toUi(byte frame) {
        if (frame == 0) return 0;
        if (frame == 2) return 1;
        if (frame == 1) return 2;
        if (frame == 4) return 3;
        return 2;
    }

    public static byte fromUi(int ui) {
        if (ui == 0) return 0;
        if (ui == 1) return 2;
        if (ui == 2) return 1;
        if (ui == 3) return 4;
        return 1;
    }

    public static byte normalize(byte frame) {
        return (frame == 0 || frame == 1 || frame == 2 || frame == 4)
                ? frame : (byte) 1;
    }

    public static String apiName(int frame) {
        if (frame == 0) return "NONE";
        if (frame == 1) return "VANILLA+";
        if (frame == 2) return "VANILLA";
        if (frame == 4) return "ASTRAL";
        return null;
    }

    /** Returns -1 when the supplied name is unknown, 0 for no frame. */
    public static byte parse(String name) {
        if (name == null) return -1;
        // Normalises before matching: trimmed, upper-cased, with '-' and ' ' turned into '_' and
        // '+' into 'P'. So "vanilla+" becomes "VANILLAP" and "vanilla-plus" becomes
        // "VANILLA_PLUS".
        String n = name.trim().toUpperCase().replace('-', '_').replace('+', 'P').replace(' ', '_');
        if (n.equals("NONE") || n.equals("OFF") || n.equals("NO_FRAME")) return 0;
        if (n.equals("VANILLA")) return 2;
        if (n.equals("VANILLAP") || n.equals("VANILLA_PLUS")) return 1;
        if (n.equals("ASTRAL") || n.equals("CELESTIAL") || n.equals("ARCANE")) return 4;
        // Further aliases for the vanilla frame.
        if (n.equals("ORNATE") || n.equals("RPG")) return 2;
        return -1;
    }
}
