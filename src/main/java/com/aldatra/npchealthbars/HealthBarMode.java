package com.aldatra.npchealthbars;

import net.minecraft.nbt.NBTTagCompound;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * Per-NPC health bar display mode, stored in the entity's persistent NBT data
 * under the key {@link #NBT_KEY}. Values:
 * <ul>
 * <li>{@link #SHOW} — always visible</li>
 * <li>{@link #HIDE} — never visible</li>
 * <li>{@link #ON_HIT} — visible when hit</li>
 * <li>{@link #ON_TARGET} — visible when targeted</li>
 * </ul>
 *
 * NPCs without a valid stored value use the per-faction default.
 */
public final class HealthBarMode {

    public static final String NBT_KEY = "DADHealthBarMode";

    /** Sentinel: no per-NPC override; resolve using the per-faction default. */
    public static final byte INHERIT = -1;
    public static final byte SHOW    = 0;
    public static final byte HIDE    = 1;
    public static final byte ON_HIT  = 2;
    public static final byte ON_TARGET = 3;

    private HealthBarMode() {}

    public static byte get(EntityNPCInterface npc) {
        // A null NPC reads as HIDE, so no bar is drawn for a missing entity.
        if (npc == null) return HIDE;
        NBTTagCompound tag = npc.getEntityData();
        if (!tag.func_74764_b(NBT_KEY)) {
            // No per-NPC override; fall back to faction default.
            return FactionHealthBarDefaults.get(npc);
        }
        byte value = tag.func_74771_c(NBT_KEY);
        // Values outside SHOW..ON_TARGET, including a stored INHERIT, count as no override and
        // fall back to the faction default.
        if (value < SHOW || value > ON_TARGET) {
            return FactionHealthBarDefaults.get(npc);
        }
        return value;
    }

    /**
     * Set the per-NPC mode. Pass {@link #INHERIT} to clear the override and
     * fall back to the per-faction default.
     */
    public static void set(EntityNPCInterface npc, byte mode) {
        if (npc == null) return;
        NBTTagCompound tag = npc.getEntityData();
        if (mode == INHERIT) {
            tag.func_82580_o(NBT_KEY);
        } else {
            // Out-of-range modes other than INHERIT are stored as HIDE, not rejected; for example,
            // 7 is stored as 1.
            tag.func_74774_a(NBT_KEY, clamp(mode));
        }
    }

    /** Returns true if this NPC has an explicit per-NPC override (not INHERIT). */
    public static boolean hasOverride(EntityNPCInterface npc) {
        if (npc == null) return false;
        NBTTagCompound tag = npc.getEntityData();
        if (!tag.func_74764_b(NBT_KEY)) return false;
        byte value = tag.func_74771_c(NBT_KEY);
        // This must use the same range test as get(), so that it is true exactly when get()
        // returns the stored byte.
        return value >= SHOW && value <= ON_TARGET;
    }

    private static byte clamp(byte mode) {
        return (mode < SHOW || mode > ON_TARGET) ? HIDE : mode;
    }
}
