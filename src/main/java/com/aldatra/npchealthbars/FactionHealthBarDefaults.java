/*
 * Lets callers that hold an NPC read and change faction modes and styles without finding the saved
 * data themselves. Each call guards against a missing NPC or world, then forwards to the shared
 * FactionDefaultsData.
 */
package com.aldatra.npchealthbars;

import java.util.Collections;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

import noppes.npcs.entity.EntityNPCInterface;

/** Static helpers for faction health-bar defaults, reached through an NPC's world. */
public final class FactionHealthBarDefaults {

    private FactionHealthBarDefaults() {}

    public static byte get(EntityNPCInterface npc) {
        // Returns HIDE for a null NPC, a null world or a null faction; otherwise it uses the id of
        // the NPC's own faction.
        if (npc == null || npc.field_70170_p == null || npc.getFaction() == null) {
            return HealthBarMode.HIDE;
        }
        return data(npc.field_70170_p).getMode(npc.getFaction().id);
    }

    public static void set(EntityNPCInterface npc, int factionId, byte mode) {
        if (npc == null || npc.field_70170_p == null) return;
        data(npc.field_70170_p).setMode(factionId, mode);
    }

    public static Map<Integer, Byte> copy(EntityNPCInterface npc) {
        if (npc == null || npc.field_70170_p == null) {
            // The empty map from Collections cannot be modified.
            return Collections.emptyMap();
        }
        return data(npc.field_70170_p).copyModes();
    }

    public static boolean isModern(EntityNPCInterface npc, int factionId) {
        if (npc == null || npc.field_70170_p == null) return false;
        return data(npc.field_70170_p).isModern(factionId);
    }

    public static void setModern(EntityNPCInterface npc, int factionId, boolean modern) {
        if (npc == null || npc.field_70170_p == null) return;
        data(npc.field_70170_p).setModern(factionId, modern);
    }

    // Prefers the overworld's storage so all dimensions share one set of defaults.
    private static FactionDefaultsData data(World fallback) {
        // With no running server, or no dimension 0 world, this falls back to the NPC's own world,
        // which may keep a separate set.
        MinecraftServer server = MinecraftServer.func_71276_C();
        WorldServer world = server == null ? null : server.func_71218_a(0);
        return FactionDefaultsData.get(world == null ? fallback : world);
    }
}
