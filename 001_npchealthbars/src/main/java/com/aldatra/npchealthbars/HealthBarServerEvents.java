/*
 * Takes health-bar configuration requests through the static enqueue methods, holds them in five
 * synchronized queues, and applies them on the server player tick after a permission check. Each
 * change writes either per-NPC entity NBT or the faction store returned by dataFor. An applied
 * change is sent out at once: per-NPC edits go through broadcastNow to players within 96 blocks,
 * and faction edits go through broadcastFaction to all players. makeModeMessage turns an NPC's NBT
 * into one ModeSyncMessage, which is used by the join broadcast, the per-second nearby resync and
 * the login sync; the login sync also sends every stored faction's mode and style.
 */
package com.aldatra.npchealthbars;

import com.aldatra.npchealthbars.network.FactionDefaultSyncMessage;
import com.aldatra.npchealthbars.network.FactionStyleSyncMessage;
import com.aldatra.npchealthbars.network.ModeSyncMessage;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * Server-only event handlers. Two responsibilities:
 *
 *   1. Sync the {@link HealthBarMode} NBT value and bar settings to clients
 *      when NPCs join, when players log in, and once per second for NPCs
 *      near each player.
 *   2. Apply queued configuration changes sent by clients, with a permission
 *      check (creative or op level 2).
 */
public class HealthBarServerEvents {

    /** Requested changes are queued here and applied on the player tick
     * before broadcasting. */
    private static final Queue<ConfigChange> PENDING = new ArrayDeque<ConfigChange>();
    /**
     * There is one queue per change kind, and each is guarded by synchronizing on itself, so an
     * enqueue call and the tick drain never work on the same queue at once.
     */
    private static final Queue<FactionDefaultChange> PENDING_FACTION_DEFAULTS = new ArrayDeque<FactionDefaultChange>();
    private static final Queue<FactionStyleChange> PENDING_FACTION_STYLES = new ArrayDeque<FactionStyleChange>();
    private static final Queue<BossConfigChange> PENDING_BOSS = new ArrayDeque<BossConfigChange>();
    private static final Queue<NpcColorChange> PENDING_NPC_COLORS = new ArrayDeque<NpcColorChange>();

    /** Queues a per-NPC mode change; the NPC is updated later on the
     * player tick. */
    public static void enqueue(EntityPlayerMP player, int entityId, byte mode) {
        synchronized (PENDING) {
            PENDING.offer(new ConfigChange(player, entityId, mode));
        }
    }

    public static void enqueueFactionDefault(EntityPlayerMP player, int factionId, byte mode) {
        synchronized (PENDING_FACTION_DEFAULTS) {
            PENDING_FACTION_DEFAULTS.offer(new FactionDefaultChange(player, factionId, mode));
        }
    }

    /**
     * Builds a basic FactionBarConfig from the flat arguments: modern picks the style, and a
     * nonzero customColor is masked to its low 24 bits as the primary color, so 0xFF40A0C0 becomes
     * 0x40A0C0, while 0 keeps the config's default. The unmasked customColor is still passed along
     * beside the config.
     */
    public static void enqueueFactionStyle(EntityPlayerMP player, int factionId, boolean modern,
                                           byte verticalOffset, byte colorTheme, int customColor) {
        FactionBarConfig config = new FactionBarConfig();
        config.style = modern ? FactionBarConfig.STYLE_MODERN : FactionBarConfig.STYLE_DEFAULT;
        if (customColor != 0) config.primaryColor = customColor & 0xFFFFFF;
        enqueueFactionStyle(player, factionId, modern, verticalOffset, colorTheme, customColor, config);
    }

    /**
     * FactionStyleChange stores config.copy() rather than the caller's object, and turns a null
     * config into a fresh default.
     */
    public static void enqueueFactionStyle(EntityPlayerMP player, int factionId, boolean modern,
                                           byte verticalOffset, byte colorTheme, int customColor,
                                           FactionBarConfig config) {
        synchronized (PENDING_FACTION_STYLES) {
            PENDING_FACTION_STYLES.offer(new FactionStyleChange(player, factionId, modern,
                    verticalOffset, colorTheme, customColor, config));
        }
    }

    public static void enqueueBossConfig(EntityPlayerMP player, int entityId, byte bossMode,
                                         NpcBossBarConfig config) {
        synchronized (PENDING_BOSS) {
            PENDING_BOSS.offer(new BossConfigChange(player, entityId, bossMode, config));
        }
    }

    public static void enqueueNpcColor(EntityPlayerMP player, int entityId, NpcBarColorConfig config) {
        synchronized (PENDING_NPC_COLORS) {
            PENDING_NPC_COLORS.offer(new NpcColorChange(player, entityId, config));
        }
    }

    /** Apply any pending requests. Runs at the end of each server-side player tick. */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the queues are drained once per player tick rather
        // than twice.
        if (event.phase != TickEvent.Phase.END) return;
        // A player with no world, a world whose field_72995_K flag is set, or a player that is not
        // an EntityPlayerMP all skip the whole tick.
        if (event.player == null || event.player.field_70170_p == null) return;
        if (event.player.field_70170_p.field_72995_K) return;
        if (!(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;

        // The drains run on every player's tick, so with several players online the first player
        // to tick empties the queues. Each change still uses its own requester's world and
        // permission, not the ticking player's. The order is fixed: per-NPC modes, faction
        // defaults, faction styles, boss settings, colors.
        applyPending();
        applyPendingFactionDefaults();
        applyPendingFactionStyles();
        applyPendingBoss();
        applyPendingNpcColors();

        // Only the resync is throttled; the queued changes above are applied on every tick.
        if (player.field_70173_aa % 20 != 0) return;  // sync once per second
        syncNearby(player);
    }

    /**
     * Polls one item per lock, so enqueue callers are not blocked while an NPC is updated. A
     * change that is refused or names an unknown entity is dropped, not retried.
     */
    private static void applyPending() {
        while (true) {
            ConfigChange change;
            synchronized (PENDING) {
                change = PENDING.poll();
            }
            if (change == null) break;
            if (!canConfigure(change.player)) continue;
            EntityNPCInterface npc = findNpc(change.player.field_70170_p, change.entityId);
            if (npc == null) continue;
            // Passing INHERIT (-1) removes the NPC's override, so the broadcast then carries the
            // faction default resolved by HealthBarMode.get.
            HealthBarMode.set(npc, change.mode);
            broadcastNow(npc);
        }
    }

    private static void applyPendingFactionDefaults() {
        while (true) {
            FactionDefaultChange change;
            synchronized (PENDING_FACTION_DEFAULTS) {
                change = PENDING_FACTION_DEFAULTS.poll();
            }
            if (change == null) break;
            if (!canConfigure(change.player)) continue;
            FactionDefaultsData data = dataFor(change.player.field_70170_p);
            data.setMode(change.factionId, change.mode);
            broadcastFaction(change.factionId, data);
        }
    }

    private static void applyPendingFactionStyles() {
        while (true) {
            FactionStyleChange change;
            synchronized (PENDING_FACTION_STYLES) {
                change = PENDING_FACTION_STYLES.poll();
            }
            if (change == null) break;
            if (!canConfigure(change.player)) continue;
            FactionDefaultsData data = dataFor(change.player.field_70170_p);
            // All five fields are overwritten together, so a style request replaces the faction's
            // whole style, advanced config included, instead of merging with it.
            data.setModern(change.factionId, change.modern);
            data.setVerticalOffset(change.factionId, change.verticalOffset);
            data.setColorTheme(change.factionId, change.colorTheme);
            data.setCustomColor(change.factionId, change.customColor);
            data.setAdvanced(change.factionId, change.config);
            broadcastFaction(change.factionId, data);
        }
    }

    private static void applyPendingBoss() {
        while (true) {
            BossConfigChange change;
            synchronized (PENDING_BOSS) {
                change = PENDING_BOSS.poll();
            }
            if (change == null) break;
            if (!canConfigure(change.player)) continue;
            EntityNPCInterface npc = findNpc(change.player.field_70170_p, change.entityId);
            if (npc == null) continue;
            // clampInt limits the request to 0..4. For example, a request of 7 is stored as 4
            // under DADHBBossMode while display.showBossBar receives 3; the values 0 to 3 are
            // written to both unchanged.
            byte displayMode = (byte) FactionBarConfig.clampInt(change.bossMode, 0, 4);
            npc.getEntityData().func_74774_a("DADHBBossMode", displayMode);
            npc.display.showBossBar = displayMode == 4 ? (byte) 3 : displayMode;
            // The queued config is copied again and clamp() runs on that copy before writeNBT, so
            // the stored tag holds the clamped values. A null config resets to defaults.
            NpcBossBarConfig config = change.config == null ? new NpcBossBarConfig() : change.config.copy();
            config.clamp();
            npc.getEntityData().func_74782_a("DADHBBossV3", config.writeNBT());
            broadcastNow(npc);
        }
    }

    private static void applyPendingNpcColors() {
        while (true) {
            NpcColorChange change;
            synchronized (PENDING_NPC_COLORS) {
                change = PENDING_NPC_COLORS.poll();
            }
            if (change == null) break;
            if (!canConfigure(change.player)) continue;
            EntityNPCInterface npc = findNpc(change.player.field_70170_p, change.entityId);
            if (npc == null) continue;
            // Same steps as the boss path: a null config resets to defaults, and the clamped copy
            // replaces the DADHBWorldColors tag.
            NpcBarColorConfig config = change.config == null ? new NpcBarColorConfig() : change.config.copy();
            config.clamp();
            npc.getEntityData().func_74782_a("DADHBWorldColors", config.writeNBT());
            broadcastNow(npc);
        }
    }

    /** Re-send the mode of every NPC within 96 blocks of the player. This is
     * a backstop for clients that joined late or missed the entity-join
     * broadcast. */
    private void syncNearby(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return;
        for (Object o : player.field_70170_p.field_72996_f) {
            if (!(o instanceof EntityNPCInterface)) continue;
            EntityNPCInterface npc = (EntityNPCInterface) o;
            // func_70068_e is compared with 96 * 96 = 9216, a squared distance that matches the
            // 96-block radius used by broadcastNow. Packets go only to this player.
            if (player.func_70068_e(npc) > 96 * 96) continue;
            DADNpcHealthbars.network.sendTo(makeModeMessage(npc), player);
        }
    }

    /**
     * Scans the world's loaded entities linearly by entity id. It returns null for a null world or
     * when no matching NPC is loaded, and the callers then drop the change.
     */
    private static EntityNPCInterface findNpc(World world, int entityId) {
        if (world == null) return null;
        for (Object o : world.field_72996_f) {
            if (o instanceof EntityNPCInterface && ((EntityNPCInterface) o).func_145782_y() == entityId) {
                return (EntityNPCInterface) o;
            }
        }
        return null;
    }

    private static boolean canConfigure(EntityPlayerMP player) {
        return player != null && (player.field_71075_bZ.field_75098_d
                || player.func_70003_b(2, DADNpcHealthbars.MODID));
    }

    /** Also broadcast on entity join so a freshly-spawned NPC carries the
     * correct mode immediately. */
    @SubscribeEvent
    public void onNpcJoin(EntityJoinWorldEvent event) {
        if (event.world == null || event.world.field_72995_K) return;
        if (event.entity instanceof EntityNPCInterface) {
            broadcastNow((EntityNPCInterface) event.entity);
        }
    }

    /** Send the current mode for {@code npc} to every player within 96
     * blocks of it. */
    public static void broadcastNow(EntityNPCInterface npc) {
        // Returns early for a null NPC, an NPC with no world, or one whose world has the client
        // flag set. TargetPoint uses the NPC's dimension and position with a 96.0 radius.
        if (npc == null || npc.field_70170_p == null || npc.field_70170_p.field_72995_K) return;
        DADNpcHealthbars.network.sendToAllAround(makeModeMessage(npc),
                new NetworkRegistry.TargetPoint(
                        npc.field_71093_bK, npc.field_70165_t, npc.field_70163_u, npc.field_70161_v, 96.0d));
    }

    /** Build a sync packet with the NPC's current mode and any active boss data. */
    private static ModeSyncMessage makeModeMessage(EntityNPCInterface npc) {
        // Each optional key falls back when absent: category becomes -1, colors, scale and shield
        // values become 0, phases become 0 and the phase name becomes empty, so the message is
        // built even for an NPC with no stored settings. Colors are masked to 24 bits, which drops
        // any top byte.
        NBTTagCompound tag = npc.getEntityData();
        byte category = tag.func_74764_b("DADHBCategory")
                ? tag.func_74771_c("DADHBCategory")
                : -1;
        int primary = tag.func_74764_b("DADHBPrimaryColor")
                ? tag.func_74762_e("DADHBPrimaryColor") & 0xFFFFFF
                : 0;
        int damage = tag.func_74764_b("DADHBDamageColor")
                ? tag.func_74762_e("DADHBDamageColor") & 0xFFFFFF
                : 0;
        float customScale = tag.func_74764_b("DADHBScale")
                ? tag.func_74760_g("DADHBScale")
                : 0.0F;
        float shield = tag.func_74764_b("DADHBShield")
                ? tag.func_74760_g("DADHBShield")
                : 0.0F;
        float maxShield = tag.func_74764_b("DADHBShieldMax")
                ? tag.func_74760_g("DADHBShieldMax")
                : 0.0F;
        int phase = tag.func_74764_b("DADHBPhase")
                ? tag.func_74762_e("DADHBPhase")
                : 0;
        int phaseCount = tag.func_74764_b("DADHBPhaseTotal")
                ? tag.func_74762_e("DADHBPhaseTotal")
                : 0;
        String phaseName = tag.func_74764_b("DADHBPhaseName")
                ? tag.func_74779_i("DADHBPhaseName")
                : "";
        int flash = tag.func_74764_b("DADHBFlash")
                ? tag.func_74762_e("DADHBFlash")
                : 0;
        NpcBossBarConfig bossConfig = NpcBossBarConfig.readNBT(tag);
        // The stored DADHBBossMode is preferred, and display.showBossBar is used only when that
        // key is absent. Any value outside 0..4 is sent as 0, so a stored 9 or -2 becomes 0.
        byte bossMode = tag.func_74764_b("DADHBBossMode")
                ? tag.func_74771_c("DADHBBossMode")
                : npc.display.showBossBar;
        if (bossMode < 0 || bossMode > 4) bossMode = 0;
        NpcBarColorConfig npcColors = NpcBarColorConfig.readNBT(tag);
        NpcWorldBarConfig worldBars = NpcWorldBarConfig.readNBT(tag);
        // The mode sent is the resolved value from HealthBarMode.get, and hasOverride tells the
        // client whether that value came from the NPC itself or from its faction.
        return new ModeSyncMessage(npc.func_145782_y(), HealthBarMode.get(npc),
                HealthBarMode.hasOverride(npc), category, primary, damage, customScale, shield, maxShield,
                phase, phaseCount, phaseName, flash, bossMode, bossConfig, npcColors, worldBars);
    }

    /**
     * Faction changes go to every connected player rather than a radius, as two messages: the
     * default mode first, then the style with its advanced config.
     */
    private static void broadcastFaction(int factionId, FactionDefaultsData data) {
        DADNpcHealthbars.network.sendToAll(new FactionDefaultSyncMessage(factionId, data.getMode(factionId)));
        FactionBarConfig advanced = data.getAdvanced(factionId);
        DADNpcHealthbars.network.sendToAll(new FactionStyleSyncMessage(factionId,
                data.isModern(factionId), data.getVerticalOffset(factionId),
                data.getColorTheme(factionId), data.getCustomColor(factionId),
                advanced));
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.player instanceof EntityPlayerMP) || event.player.field_70170_p == null) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        FactionDefaultsData data = dataFor(player.field_70170_p);
        // Takes the union of the keys of the three copied maps, so a faction that has only a mode,
        // only advanced settings or only a modern style still gets both messages. The HashSet
        // makes sure each id is sent once.
        Set<Integer> factionIds = new HashSet<Integer>();
        factionIds.addAll(data.copyModes().keySet());
        factionIds.addAll(data.copyAdvanced().keySet());
        factionIds.addAll(data.copyModernStyles().keySet());
        for (Integer factionId : factionIds) {
            DADNpcHealthbars.network.sendTo(new FactionDefaultSyncMessage(factionId, data.getMode(factionId)), player);
            FactionBarConfig advanced = data.getAdvanced(factionId);
            DADNpcHealthbars.network.sendTo(new FactionStyleSyncMessage(factionId,
                    data.isModern(factionId), data.getVerticalOffset(factionId),
                    data.getColorTheme(factionId), data.getCustomColor(factionId),
                    advanced), player);
        }
        // Ends with the nearby NPC resync, so the new player does not wait for the per-second
        // pass.
        syncNearby(player);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    }

    /**
     * Uses the server's dimension 0 world when a server is running, so every dimension shares one
     * faction store. The caller's world is used only when there is no server or no dimension 0
     * world.
     */
    private static FactionDefaultsData dataFor(World world) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        WorldServer overworld = server == null ? null : server.func_71218_a(0);
        return FactionDefaultsData.get(overworld == null ? world : overworld);
    }

    /**
     * A fixed record of one request. The requester is kept so that permission and world are
     * checked when the change is applied, not when it is queued.
     */
    private static final class ConfigChange {
        final EntityPlayerMP player;
        final int entityId;
        final byte mode;
        ConfigChange(EntityPlayerMP player, int entityId, byte mode) {
            this.player = player; this.entityId = entityId; this.mode = mode;
        }
    }

    private static final class FactionDefaultChange {
        final EntityPlayerMP player;
        final int factionId;
        final byte mode;
        FactionDefaultChange(EntityPlayerMP player, int factionId, byte mode) {
            this.player = player; this.factionId = factionId; this.mode = mode;
        }
    }

    private static final class FactionStyleChange {
        final EntityPlayerMP player;
        final int factionId;
        final boolean modern;
        final byte verticalOffset;
        final byte colorTheme;
        final int customColor;
        final FactionBarConfig config;
        FactionStyleChange(EntityPlayerMP player, int factionId, boolean modern,
                           byte verticalOffset, byte colorTheme, int customColor,
                           FactionBarConfig config) {
            this.player = player; this.factionId = factionId; this.modern = modern;
            this.verticalOffset = verticalOffset; this.colorTheme = colorTheme;
            this.customColor = customColor;
            this.config = config == null ? new FactionBarConfig() : config.copy();
        }
    }

    private static final class BossConfigChange {
        final EntityPlayerMP player;
        final int entityId;
        final byte bossMode;
        final NpcBossBarConfig config;
        BossConfigChange(EntityPlayerMP player, int entityId, byte bossMode, NpcBossBarConfig config) {
            this.player = player; this.entityId = entityId; this.bossMode = bossMode;
            // A null config becomes a fresh default, as in FactionStyleChange, so applyPendingBoss
            // never sees a null here.
            this.config = config == null ? new NpcBossBarConfig() : config.copy();
        }
    }

    private static final class NpcColorChange {
        final EntityPlayerMP player;
        final int entityId;
        final NpcBarColorConfig config;
        NpcColorChange(EntityPlayerMP player, int entityId, NpcBarColorConfig config) {
            this.player = player; this.entityId = entityId;
            this.config = config == null ? new NpcBarColorConfig() : config.copy();
        }
    }
}
