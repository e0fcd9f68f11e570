/*
 * Keeps the health bar state the server has synced for each NPC entity id, in one concurrent map
 * of mutable NpcState records. Every read and write goes through state(), which creates a default
 * record for an id it has not seen. So even a plain lookup leaves an entry behind until remove()
 * or clear() drops it. The shorter setState overloads each delegate to the next longer one,
 * filling in boss mode 0 and new default config objects. The full overload then writes every field
 * and stamps the sync time. Readers can take either a separate record built by copy() (getState)
 * or the live record itself (getStateShared).
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.HealthBarMode;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;
import com.aldatra.npchealthbars.NpcWorldBarConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Client-synced per-NPC state received from the server. */
public final class ClientHealthBarModes {
    /**
     * Each field is volatile, so a single write is visible to other threads at once. A group of
     * writes from setState is not atomic, though, so a reader of the live record can see some
     * fields from the old sync and some from the new one.
     */
    public static final class NpcState {
        public volatile byte mode = HealthBarMode.HIDE;
        /** Override flag synced from the server. */
        public volatile boolean override = false;

        /** Per-NPC category override sent by the server, or -1 when unset. */
        public volatile byte categoryOverride = -1;
        /** Primary bar color override, or 0 when absent. */
        public volatile int primaryColorOverride = 0;
        /** Damage bar color override, or 0 when absent. */
        public volatile int damageColorOverride = 0;
        /** World-bar scale override, or 0 when absent. */
        public volatile float scaleOverride = 0.0f;

        /** Shield amount and its maximum. */
        public volatile float shield = 0.0f;
        public volatile float shieldMax = 0.0f;
        public volatile int phase = 0;
        public volatile int phaseTotal = 0;
        public volatile String phaseName = "";
        public volatile int flashSerial = 0;
        /** Time of the last state sync in milliseconds. */
        public volatile long lastSyncMs = 0L;
        /** Per-NPC boss-bar mode, 0 when unset. */
        public volatile byte bossMode = 0;
        /** Per-NPC boss bar overrides synced by the server. */
        public volatile NpcBossBarConfig bossConfig = new NpcBossBarConfig();
        /** Per-NPC world bar colors synced by the server. */
        public volatile NpcBarColorConfig worldColors = new NpcBarColorConfig();
        /** Per-NPC world bar settings synced by the server. */
        public volatile NpcWorldBarConfig worldConfig = new NpcWorldBarConfig();

        /**
         * Builds a separate record field by field. Each of the three config fields is either
         * replaced by its own copy() result or, if null, by a new default object. The returned
         * record therefore never carries a null config, and writes to its fields do not reach the
         * stored entry.
         */
        public NpcState copy() {
            NpcState s = new NpcState();
            s.mode = mode;
            s.override = override;
            s.categoryOverride = categoryOverride;
            s.primaryColorOverride = primaryColorOverride;
            s.damageColorOverride = damageColorOverride;
            s.scaleOverride = scaleOverride;
            s.shield = shield;
            s.shieldMax = shieldMax;
            s.phase = phase;
            s.phaseTotal = phaseTotal;
            s.phaseName = phaseName;
            s.flashSerial = flashSerial;
            s.lastSyncMs = lastSyncMs;
            s.bossMode = bossMode;
            s.bossConfig = bossConfig == null ? new NpcBossBarConfig() : bossConfig.copy();
            s.worldColors = worldColors == null ? new NpcBarColorConfig() : worldColors.copy();
            s.worldConfig = worldConfig == null ? new NpcWorldBarConfig() : worldConfig.copy();
            return s;
        }
    }

    /**
     * computeIfAbsent on this map runs atomically per key. Two threads asking for the same new id
     * therefore get the same record, not two competing ones.
     */
    private static final Map<Integer, NpcState> STATES = new ConcurrentHashMap<Integer, NpcState>();

    private ClientHealthBarModes() {}

    /**
     * Changes only mode and override. Every other field, including lastSyncMs, keeps its previous
     * value, or its default if this call creates the entry.
     */
    public static void set(int entityId, byte mode, boolean override) {
        NpcState s = state(entityId);
        s.mode = mode;
        s.override = override;
    }

    public static void setState(int entityId,
                                byte mode,
                                boolean override,
                                byte categoryOverride,
                                int primaryColorOverride,
                                int damageColorOverride,
                                float scaleOverride,
                                float shield,
                                float shieldMax,
                                int phase,
                                int phaseTotal,
                                String phaseName,
                                int flashSerial) {
        // Sync without boss or world data: boss mode becomes 0 and the boss config, world colors
        // and world config are reset to new defaults. They are not left at their previous values.
        setState(entityId, mode, override, categoryOverride, primaryColorOverride, damageColorOverride,
                scaleOverride, shield, shieldMax, phase, phaseTotal, phaseName, flashSerial,
                (byte) 0, new com.aldatra.npchealthbars.NpcBossBarConfig(),
                new com.aldatra.npchealthbars.NpcBarColorConfig(), new com.aldatra.npchealthbars.NpcWorldBarConfig());
    }

    public static void setState(int entityId,
                                byte mode,
                                boolean override,
                                byte categoryOverride,
                                int primaryColorOverride,
                                int damageColorOverride,
                                float scaleOverride,
                                float shield,
                                float shieldMax,
                                int phase,
                                int phaseTotal,
                                String phaseName,
                                int flashSerial,
                                byte bossMode,
                                com.aldatra.npchealthbars.NpcBossBarConfig bossConfig) {
        // Sync with boss data only: world colors and world config are still reset to new defaults.
        setState(entityId, mode, override, categoryOverride, primaryColorOverride, damageColorOverride,
                scaleOverride, shield, shieldMax, phase, phaseTotal, phaseName, flashSerial,
                bossMode, bossConfig, new com.aldatra.npchealthbars.NpcBarColorConfig(),
                new com.aldatra.npchealthbars.NpcWorldBarConfig());
    }


    public static void setState(int entityId,
                                byte mode,
                                boolean override,
                                byte categoryOverride,
                                int primaryColorOverride,
                                int damageColorOverride,
                                float scaleOverride,
                                float shield,
                                float shieldMax,
                                int phase,
                                int phaseTotal,
                                String phaseName,
                                int flashSerial,
                                byte bossMode,
                                com.aldatra.npchealthbars.NpcBossBarConfig bossConfig,
                                com.aldatra.npchealthbars.NpcBarColorConfig worldColors) {
        // Sync with boss data and world colors: only the world config is reset to a new default.
        setState(entityId, mode, override, categoryOverride, primaryColorOverride, damageColorOverride,
                scaleOverride, shield, shieldMax, phase, phaseTotal, phaseName, flashSerial,
                bossMode, bossConfig, worldColors, new com.aldatra.npchealthbars.NpcWorldBarConfig());
    }

    public static void setState(int entityId,
                                byte mode,
                                boolean override,
                                byte categoryOverride,
                                int primaryColorOverride,
                                int damageColorOverride,
                                float scaleOverride,
                                float shield,
                                float shieldMax,
                                int phase,
                                int phaseTotal,
                                String phaseName,
                                int flashSerial,
                                byte bossMode,
                                com.aldatra.npchealthbars.NpcBossBarConfig bossConfig,
                                com.aldatra.npchealthbars.NpcBarColorConfig worldColors,
                                com.aldatra.npchealthbars.NpcWorldBarConfig worldConfig) {
        // Updates the existing record in place, so holders of the shared instance see the new
        // values, and creates the record if this id is new.
        NpcState s = state(entityId);
        s.mode = mode;
        s.override = override;
        s.categoryOverride = categoryOverride;
        s.primaryColorOverride = primaryColorOverride;
        s.damageColorOverride = damageColorOverride;
        s.scaleOverride = scaleOverride;
        s.shield = shield;
        s.shieldMax = shieldMax;
        s.phase = phase;
        s.phaseTotal = phaseTotal;
        // A null phase name is stored as "", so readers never have to check phaseName for null.
        s.phaseName = phaseName == null ? "" : phaseName;
        s.flashSerial = flashSerial;
        s.bossMode = bossMode;
        // Each config is stored as the result of its copy() call, so the caller's object is not
        // the one kept here; null is replaced by a new default object.
        s.bossConfig = bossConfig == null ? new com.aldatra.npchealthbars.NpcBossBarConfig() : bossConfig.copy();
        s.worldColors = worldColors == null ? new com.aldatra.npchealthbars.NpcBarColorConfig() : worldColors.copy();
        s.worldConfig = worldConfig == null ? new com.aldatra.npchealthbars.NpcWorldBarConfig() : worldConfig.copy();
        // Stamped after all other fields are written, using wall-clock milliseconds at the moment
        // of this client-side call.
        s.lastSyncMs = System.currentTimeMillis();
    }

    /**
     * For an id the server never synced, this returns the NpcState default, HealthBarMode.HIDE,
     * and also leaves a default entry in the map.
     */
    public static byte get(int entityId) {
        return state(entityId).mode;
    }

    public static boolean hasOverride(int entityId) {
        return state(entityId).override;
    }

    /**
     * Returns a snapshot, so a caller may change it freely without affecting the stored state or
     * what other readers see.
     */
    public static NpcState getState(int entityId) {
        return state(entityId).copy();
    }

    /**
     * Returns the live record. Writes through it change the stored state directly, and its fields
     * may change between two reads while syncs arrive.
     */
    public static NpcState getStateShared(int entityId) {
        return state(entityId);
    }

    /**
     * Drops the entry of an NPC that has left, so an entity that later gets its id starts from the
     * defaults.
     */
    public static void remove(int entityId) {
        STATES.remove(entityId);
    }

    /**
     * Drops every entry, so each id falls back to the defaults on its next lookup.
     */
    public static void clear() {
        STATES.clear();
    }

    /**
     * Single lookup point for every public method. Because it inserts on a miss, asking about any
     * id, even one that was never synced, grows the map.
     */
    private static NpcState state(int entityId) {
        return STATES.computeIfAbsent(entityId, ignored -> new NpcState());
    }
}
