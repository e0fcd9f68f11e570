/*
 * Applies the health-bar configuration changes that players send, and pushes the resulting NPC and
 * faction state back to clients. Packet handlers only enqueue changes into five static,
 * synchronized queues. The end phase of a server player's tick drains them, checks the sender's
 * rights, writes to the NPC's entity data or the shared faction defaults, and broadcasts the
 * result. The same tick resends nearby NPC state to that player every 20 ticks, and logins and NPC
 * joins trigger a sync. Tick, join and logout events are also forwarded to LinkedHealthBarManager,
 * including ticks this class otherwise ignores.
 */
package com.aldatra.npchealthbars;

import com.aldatra.npchealthbars.client.LinkedHpColorFix051;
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

public class HealthBarServerEvents {

    /**
     * The queues are static, so every instance shares them, and they are filled from the packet
     * side. Every offer and poll locks the queue itself.
     */
    private static final Queue<ConfigChange> PENDING =
            new ArrayDeque<ConfigChange>();

    private static final Queue<FactionDefaultChange> PENDING_FACTION_DEFAULTS =
            new ArrayDeque<FactionDefaultChange>();

    private static final Queue<FactionStyleChange> PENDING_FACTION_STYLES =
            new ArrayDeque<FactionStyleChange>();

    private static final Queue<BossConfigChange> PENDING_BOSS =
            new ArrayDeque<BossConfigChange>();

    private static final Queue<NpcColorChange> PENDING_NPC_COLORS =
            new ArrayDeque<NpcColorChange>();

    // =========================================================================
    // Packet-side enqueue methods — do NO world access here.
    // The actual world modifications happen inside onPlayerTick.
    // =========================================================================

    public static void enqueue(EntityPlayerMP player, int entityId, byte mode) {
        synchronized (PENDING) {
            PENDING.offer(new ConfigChange(player, entityId, mode));
        }
    }

    public static void enqueueFactionDefault(EntityPlayerMP player,
                                             int factionId,
                                             byte mode) {
        synchronized (PENDING_FACTION_DEFAULTS) {
            PENDING_FACTION_DEFAULTS.offer(
                    new FactionDefaultChange(player, factionId, mode));
        }
    }

    public static void enqueueFactionStyle(EntityPlayerMP player,
                                           int factionId,
                                           boolean modern,
                                           byte verticalOffset,
                                           byte colorTheme,
                                           int customColor) {
        // Builds the advanced config from the legacy fields, so the modern flag and the color
        // survive when applyPendingFactionStyles writes this config last. A customColor of 0
        // leaves primaryColor at the FactionBarConfig default.
        FactionBarConfig cfg = new FactionBarConfig();
        cfg.style = modern ? FactionBarConfig.STYLE_MODERN : FactionBarConfig.STYLE_DEFAULT;
        if (customColor != 0) cfg.primaryColor = customColor & 0x00FFFFFF;
        enqueueFactionStyle(player, factionId, modern, verticalOffset, colorTheme, customColor, cfg);
    }

    public static void enqueueFactionStyle(EntityPlayerMP player,
                                           int factionId,
                                           boolean modern,
                                           byte verticalOffset,
                                           byte colorTheme,
                                           int customColor,
                                           FactionBarConfig advanced) {
        synchronized (PENDING_FACTION_STYLES) {
            PENDING_FACTION_STYLES.offer(
                    new FactionStyleChange(player, factionId, modern, verticalOffset, colorTheme, customColor, advanced));
        }
    }

    public static void enqueueBossConfig(EntityPlayerMP player,
                                         int entityId,
                                         byte displayMode,
                                         NpcBossBarConfig config) {
        synchronized (PENDING_BOSS) {
            PENDING_BOSS.offer(new BossConfigChange(player, entityId, displayMode, config));
        }
    }

    public static void enqueueNpcColor(EntityPlayerMP player,
                                       int entityId,
                                       NpcBarColorConfig config) {
        synchronized (PENDING_NPC_COLORS) {
            PENDING_NPC_COLORS.offer(new NpcColorChange(player, entityId, config));
        }
    }

    // =========================================================================
    // Server tick
    // =========================================================================

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Changes are applied only in the end phase, on a server world, for a server player. Every
        // other case still forwards the event to LinkedHealthBarManager before returning.
        if (event.phase != TickEvent.Phase.END
                || event.player == null
                || event.player.field_70170_p == null
                || event.player.field_70170_p.field_72995_K
                || !(event.player instanceof EntityPlayerMP)) {
            LinkedHealthBarManager.onPlayerTick(event);
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) event.player;

        // Apply pending config changes from packets — safe inside a tick.
        applyPending();
        applyPendingFactionDefaults();
        applyPendingFactionStyles();
        applyPendingBoss();
        applyPendingNpcColors();
        NpcWorldConfigQueue051.applyPending();

        // Periodic sync of nearby NPCs
        if (player.field_70173_aa % 20 == 0) {
            syncNearby(player);
        }

        LinkedHealthBarManager.onPlayerTick(event);
    }

    private static void applyPending() {
        while (true) {
            ConfigChange change;
            synchronized (PENDING) {
                change = PENDING.poll();
            }
            if (change == null) break;

            // A change from a sender who cannot configure is dropped silently, with no reply.
            if (!canConfigure(change.player)) continue;

            // The NPC is looked up only in the sender's current world. An id from another
            // dimension, or from an entity that has since unloaded, drops the change.
            EntityNPCInterface npc =
                    findNpc(change.player.field_70170_p, change.entityId);
            if (npc == null) continue;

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

            // The write goes to the overworld's shared defaults when they are available, and then
            // every connected player gets the faction's new state.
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
            // The legacy setters run first and setAdvanced runs last. Because setAdvanced rewrites
            // the modern flag and the custom color from its config, those two end up following
            // change.advanced. The offset and the theme are kept as sent, after clamping.
            data.setModern(change.factionId, change.modern);
            data.setVerticalOffset(change.factionId, change.verticalOffset);
            data.setColorTheme(change.factionId, change.colorTheme);
            data.setCustomColor(change.factionId, change.customColor);
            data.setAdvanced(change.factionId, change.advanced);
            broadcastFaction(change.factionId, data);
        }
    }

    private static void applyPendingBoss() {
        while (true) {
            BossConfigChange change;
            synchronized (PENDING_BOSS) { change = PENDING_BOSS.poll(); }
            if (change == null) break;
            if (!canConfigure(change.player)) continue;
            EntityNPCInterface npc = findNpc(change.player.field_70170_p, change.entityId);
            if (npc == null) continue;

            // Clamped to 0..4, so 7 becomes 4 and -2 becomes 0. The unmapped value goes into the
            // addon tag, so makeModeMessage, which reads that tag first, still sends 4.
            byte displayMode = (byte) FactionBarConfig.clampInt(change.bossMode, 0, 4);
            npc.getEntityData().func_74774_a("DADHBBossMode", displayMode);
            // Mode 4 is an addon-only mode; the NPC display stores it as 3
            npc.display.showBossBar = displayMode == 4 ? (byte) 3 : displayMode;

            // The queued copy is copied again and clamped before it is written as NBT.
            NpcBossBarConfig cfg = change.config == null ? new NpcBossBarConfig() : change.config.copy();
            cfg.clamp();
            npc.getEntityData().func_74782_a("DADHBBossV3", cfg.writeNBT());
            broadcastNow(npc);
        }
    }

    private static void applyPendingNpcColors() {
        while (true) {
            NpcColorChange change;
            synchronized (PENDING_NPC_COLORS) { change = PENDING_NPC_COLORS.poll(); }
            if (change == null) break;
            if (!canConfigure(change.player)) continue;
            EntityNPCInterface npc = findNpc(change.player.field_70170_p, change.entityId);
            if (npc == null) continue;
            NpcBarColorConfig cfg = change.config == null ? new NpcBarColorConfig() : change.config.copy();
            cfg.clamp();
            npc.getEntityData().func_74782_a("DADHBWorldColors", cfg.writeNBT());
            // These two calls run after the colors are stored and before the broadcast, so the
            // message built from this NPC includes whatever they change.
            LinkedHpColorFix051.forceCustomForSameName(npc);
            LinkedHealthBarManager.refreshLinked(npc);
            broadcastNow(npc);
        }
    }

    private void syncNearby(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return;

        for (Object obj : player.field_70170_p.field_72996_f) {
            if (!(obj instanceof EntityNPCInterface)) continue;

            EntityNPCInterface npc = (EntityNPCInterface) obj;
            // Comparing squared distance against 96 squared (9216) matches the 96-block radius of
            // broadcastNow without taking a square root.
            if (player.func_70068_e(npc) > 96.0D * 96.0D) continue;

            DADNpcHealthbars.network.sendTo(makeModeMessage(npc), player);
        }
    }

    /**
     * Scans the loaded entity list in order and returns the first NPC with the id, or null.
     */
    private static EntityNPCInterface findNpc(World world, int entityId) {
        if (world == null) return null;

        for (Object obj : world.field_72996_f) {
            if (obj instanceof EntityNPCInterface) {
                if (((EntityNPCInterface) obj).func_145782_y() == entityId) {
                    return (EntityNPCInterface) obj;
                }
            }
        }

        return null;
    }

    private static boolean canConfigure(EntityPlayerMP player) {
        // Creative mode alone is enough. Otherwise the player needs permission level 2 under the
        // MODID name.
        return player != null
                && (player.field_71075_bZ.field_75098_d
                || player.func_70003_b(2, DADNpcHealthbars.MODID));
    }

    @SubscribeEvent
    public void onNpcJoin(EntityJoinWorldEvent event) {
        // This call runs before the side and type filter, so it sees every join, on client and on
        // server.
        LinkedHealthBarManager.onNpcJoin(event);
        if (event.world == null
                || event.world.field_72995_K
                || !(event.entity instanceof EntityNPCInterface)) {
            return;
        }
        broadcastNow((EntityNPCInterface) event.entity);
    }

    public static void broadcastNow(EntityNPCInterface npc) {
        // Client worlds are skipped. The message goes to players within 96 blocks in the NPC's
        // dimension.
        if (npc == null || npc.field_70170_p == null || npc.field_70170_p.field_72995_K) return;

        DADNpcHealthbars.network.sendToAllAround(
                makeModeMessage(npc),
                new NetworkRegistry.TargetPoint(
                        npc.field_71093_bK,
                        npc.field_70165_t,
                        npc.field_70163_u,
                        npc.field_70161_v,
                        96.0D
                )
        );
    }

    private static ModeSyncMessage makeModeMessage(EntityNPCInterface npc) {
        // These calls run before the entity data is read, so the snapshot includes anything they
        // change there.
        LinkedHpColorFix051.enforce(npc);
        TargetSync049.record(npc);
        NBTTagCompound tag = npc.getEntityData();
        // Absent keys fall back to -1 for the category, 0 for numbers and colors, and an empty
        // phase name. Colors keep only their low 24 RGB bits.
        byte category = tag.func_74764_b("DADHBCategory") ? tag.func_74771_c("DADHBCategory") : (byte) -1;
        int primary = tag.func_74764_b("DADHBPrimaryColor") ? (tag.func_74762_e("DADHBPrimaryColor") & 0x00FFFFFF) : 0;
        int damage = tag.func_74764_b("DADHBDamageColor") ? (tag.func_74762_e("DADHBDamageColor") & 0x00FFFFFF) : 0;
        float scale = tag.func_74764_b("DADHBScale") ? tag.func_74760_g("DADHBScale") : 0.0F;
        float shield = tag.func_74764_b("DADHBShield") ? tag.func_74760_g("DADHBShield") : 0.0F;
        float shieldMax = tag.func_74764_b("DADHBShieldMax") ? tag.func_74760_g("DADHBShieldMax") : 0.0F;
        int phase = tag.func_74764_b("DADHBPhase") ? tag.func_74762_e("DADHBPhase") : 0;
        int phaseTotal = tag.func_74764_b("DADHBPhaseTotal") ? tag.func_74762_e("DADHBPhaseTotal") : 0;
        String phaseName = tag.func_74764_b("DADHBPhaseName") ? tag.func_74779_i("DADHBPhaseName") : "";
        int flash = tag.func_74764_b("DADHBFlash") ? tag.func_74762_e("DADHBFlash") : 0;
        com.aldatra.npchealthbars.NpcBossBarConfig bossConfig = com.aldatra.npchealthbars.NpcBossBarConfig.readNBT(tag);
        // Without the addon key, the mode comes from the NPC display's own setting. Any value
        // outside 0..4 is sent as 0.
        byte bossMode = tag.func_74764_b("DADHBBossMode") ? tag.func_74771_c("DADHBBossMode") : npc.display.showBossBar;
        if (bossMode < 0 || bossMode > 4) bossMode = 0;
        com.aldatra.npchealthbars.NpcBarColorConfig colorConfig = com.aldatra.npchealthbars.NpcBarColorConfig.readNBT(tag);
        com.aldatra.npchealthbars.NpcWorldBarConfig worldConfig = com.aldatra.npchealthbars.NpcWorldBarConfig.readNBT(tag);
        return new ModeSyncMessage(npc.func_145782_y(), HealthBarMode.get(npc), HealthBarMode.hasOverride(npc), category, primary, damage, scale, shield, shieldMax, phase, phaseTotal, phaseName, flash, bossMode, bossConfig, colorConfig, worldConfig);
    }

    private static void broadcastFaction(int factionId, FactionDefaultsData data) {
        DADNpcHealthbars.network.sendToAll(
                new FactionDefaultSyncMessage(factionId, data.getMode(factionId)));
        // getAdvanced seeds and caches an entry for a faction that has none, so the sync always
        // carries a full config.
        FactionBarConfig advanced = data.getAdvanced(factionId);
        DADNpcHealthbars.network.sendToAll(
                new FactionStyleSyncMessage(
                        factionId,
                        data.isModern(factionId),
                        data.getVerticalOffset(factionId),
                        data.getColorTheme(factionId),
                        data.getCustomColor(factionId),
                        advanced));
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.player instanceof EntityPlayerMP) || event.player.field_70170_p == null) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;

        FactionDefaultsData data = dataFor(player.field_70170_p);

        Set<Integer> factionIds =
                new HashSet<Integer>();

        // The set is the union of ids that have a mode, an advanced config or a modern flag. The
        // HashSet drops duplicates, so each faction is sent once.
        factionIds.addAll(data.copyModes().keySet());
        factionIds.addAll(data.copyAdvanced().keySet());
        factionIds.addAll(data.copyModernStyles().keySet());

        for (Integer factionId : factionIds) {
            DADNpcHealthbars.network.sendTo(
                    new FactionDefaultSyncMessage(
                            factionId,
                            data.getMode(factionId)),
                    player);

            FactionBarConfig advanced = data.getAdvanced(factionId);

            DADNpcHealthbars.network.sendTo(
                    new FactionStyleSyncMessage(
                            factionId,
                            data.isModern(factionId),
                            data.getVerticalOffset(factionId),
                            data.getColorTheme(factionId),
                            data.getCustomColor(factionId),
                            advanced),
                    player);
        }

        // Nearby NPC state goes out right away instead of waiting for the next 20-tick sync.
        syncNearby(player);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LinkedHealthBarManager.onLogout(event);
    }

    /**
     * Prefers the overworld's storage so every dimension reads the same faction defaults. With no
     * server or overworld it uses the given world's storage, whose values stay apart from the
     * shared set.
     */
    private static FactionDefaultsData dataFor(World anyWorld) {
        MinecraftServer minecraftServer =
                MinecraftServer.func_71276_C();

        WorldServer overworld =
                minecraftServer == null
                        ? null
                        : minecraftServer.func_71218_a(0);

        return FactionDefaultsData.get(
                overworld == null
                        ? anyWorld
                        : overworld);
    }

    /**
     * Each change keeps its sending player, so rights are checked when the change is applied
     * rather than when it is received.
     */
    private static final class ConfigChange {
        final EntityPlayerMP player;
        final int entityId;
        final byte mode;

        ConfigChange(EntityPlayerMP player, int entityId, byte mode) {
            this.player = player;
            this.entityId = entityId;
            this.mode = mode;
        }
    }

    private static final class FactionDefaultChange {
        final EntityPlayerMP player;
        final int factionId;
        final byte mode;

        FactionDefaultChange(EntityPlayerMP player, int factionId, byte mode) {
            this.player = player;
            this.factionId = factionId;
            this.mode = mode;
        }
    }

    private static final class FactionStyleChange {
        final EntityPlayerMP player;
        final int factionId;
        final boolean modern;
        final byte verticalOffset;
        final byte colorTheme;
        final int customColor;
        final FactionBarConfig advanced;

        FactionStyleChange(EntityPlayerMP player,
                           int factionId,
                           boolean modern,
                           byte verticalOffset,
                           byte colorTheme,
                           int customColor,
                           FactionBarConfig advanced) {
            this.player = player;
            this.factionId = factionId;
            this.modern = modern;
            this.verticalOffset = verticalOffset;
            this.colorTheme = colorTheme;
            this.customColor = customColor;
            // The config is copied when queued, so later edits to the caller's object are not seen
            // when the tick applies it. A null config becomes a fresh default.
            this.advanced = advanced == null ? new FactionBarConfig() : advanced.copy();
        }
    }

    private static final class BossConfigChange {
        final EntityPlayerMP player;
        final int entityId;
        final byte bossMode;
        final NpcBossBarConfig config;

        BossConfigChange(EntityPlayerMP player, int entityId, byte bossMode, NpcBossBarConfig config) {
            this.player = player;
            this.entityId = entityId;
            this.bossMode = bossMode;
            this.config = config == null ? new NpcBossBarConfig() : config.copy();
        }
    }

    private static final class NpcColorChange {
        final EntityPlayerMP player;
        final int entityId;
        final NpcBarColorConfig config;
        NpcColorChange(EntityPlayerMP player, int entityId, NpcBarColorConfig config) {
            this.player = player;
            this.entityId = entityId;
            this.config = config == null ? new NpcBarColorConfig() : config.copy();
        }
    }
}
