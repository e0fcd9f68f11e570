/*
 * Chooses health bar colors, letting an NPC color config in custom mode override other sources.
 * The world and faction boss getters return one custom color or the caller's fallback, while
 * applyFactionBossColors copies the whole custom color set onto a boss bar config. Every path uses
 * the same custom check, so a null or non-custom config never changes a color.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;

public final class HpColorPriority051 {
    private HpColorPriority051() {}

    // Mode 1 means the NPC uses its own custom colors.
    private static boolean custom(NpcBarColorConfig c) { return c != null && c.mode == NpcBarColorConfig.CUSTOM; }

    /**
     * Overwrites the target's colors in place, and only when colors is in custom mode. Otherwise
     * the target is returned unchanged.
     */
    public static NpcBossBarConfig applyFactionBossColors(int bossMode, NpcBossBarConfig target, NpcBarColorConfig colors) {
        // A null target is returned as null before colors is checked.
        if (target == null || !custom(colors)) return target;
        target.colorPreset = colors.colorPreset;
        target.primaryColor = colors.primaryColor;
        target.damageColor = colors.damageColor;
        target.healColor = colors.healColor;
        target.backgroundColor = colors.backgroundColor;
        target.borderColor = colors.borderColor;
        target.shieldColor = colors.shieldColor;
        target.hpTextColor = colors.hpTextColor;
        // Returns the same instance it was given, so any other holder of target sees the new
        // colors too.
        return target;
    }

    /**
     * Custom-mode colors win, and anything else gives the caller's fallback.
     */
    public static int worldPrimary(NpcBarColorConfig c, int fallback) { return custom(c) ? c.primaryColor : fallback; }
    /**
     * All getters share one mode test, so a custom config replaces every fallback color together,
     * never just some.
     */
    public static int worldDamage(NpcBarColorConfig c, int fallback) { return custom(c) ? c.damageColor : fallback; }
    public static int worldHeal(NpcBarColorConfig c, int fallback) { return custom(c) ? c.healColor : fallback; }
    public static int worldBackground(NpcBarColorConfig c, int fallback) { return custom(c) ? c.backgroundColor : fallback; }
    public static int worldBorder(NpcBarColorConfig c, int fallback) { return custom(c) ? c.borderColor : fallback; }
    public static int worldShield(NpcBarColorConfig c, int fallback) { return custom(c) ? c.shieldColor : fallback; }

    public static int factionBossPrimary(int bossMode, NpcBarColorConfig c, int fallback) { return custom(c) ? c.primaryColor : fallback; }
    public static int factionBossDamage(int bossMode, NpcBarColorConfig c, int fallback) { return custom(c) ? c.damageColor : fallback; }
}
