/*
 * Keeps one mutable bar state per NPC id in a process-wide concurrent map, and every accessor
 * reaches it through state(). Writers are set(), which touches only mode and override, and the
 * setState overloads, which all funnel into the seventeen-argument version and stamp the sync
 * time. Readers either take a detached copy with getState or the live object with getStateShared.
 * Fields are volatile one by one and setState writes them in sequence, so a reader of the live
 * object can see some fields from a new sync and others from the previous one.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.HealthBarMode;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;
import com.aldatra.npchealthbars.NpcWorldBarConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side bar state per NPC id. Any lookup creates a default entry, and only remove and clear
 * drop entries.
 */
public final class ClientHealthBarModes {
    /**
     * Holds one NPC's bar values; a fresh instance starts with mode HIDE, categoryOverride -1,
     * zero numbers, an empty phase name and new default config objects.
     */
    public static final class NpcState {
        public volatile byte mode = HealthBarMode.HIDE;
        public volatile boolean override = false;
        public volatile byte categoryOverride = -1;
        public volatile int primaryColorOverride = 0;
        public volatile int damageColorOverride = 0;
        public volatile float scaleOverride = 0.0F;
        public volatile float shield = 0.0F;
        public volatile float shieldMax = 0.0F;
        public volatile int phase = 0;
        public volatile int phaseTotal = 0;
        public volatile String phaseName = "";
        public volatile int flashSerial = 0;
        /**
         * Stays 0 until the first full setState; set() never updates it.
         */
        public volatile long lastSyncMs = 0L;
        public volatile byte bossMode = 0;
        public volatile NpcBossBarConfig bossConfig = new NpcBossBarConfig();
        public volatile NpcBarColorConfig worldColors = new NpcBarColorConfig();
        public volatile NpcWorldBarConfig worldConfig = new NpcWorldBarConfig();

        /**
         * Config objects go through their own copy(), so the result shares none of them with the
         * stored state, and a null config becomes a new default; phaseName is shared, as Strings
         * are immutable.
         */
        public NpcState copy() {
            NpcState state = new NpcState();
            state.mode = this.mode;
            state.override = this.override;
            state.categoryOverride = this.categoryOverride;
            state.primaryColorOverride = this.primaryColorOverride;
            state.damageColorOverride = this.damageColorOverride;
            state.scaleOverride = this.scaleOverride;
            state.shield = this.shield;
            state.shieldMax = this.shieldMax;
            state.phase = this.phase;
            state.phaseTotal = this.phaseTotal;
            state.phaseName = this.phaseName;
            state.flashSerial = this.flashSerial;
            state.lastSyncMs = this.lastSyncMs;
            state.bossMode = this.bossMode;
            state.bossConfig = this.bossConfig == null ? new NpcBossBarConfig() : this.bossConfig.copy();
            state.worldColors = this.worldColors == null ? new NpcBarColorConfig() : this.worldColors.copy();
            state.worldConfig = this.worldConfig == null ? new NpcWorldBarConfig() : this.worldConfig.copy();
            return state;
        }
    }

    /**
     * Keyed by the boxed NPC id; since lookups insert entries, it grows with every id queried
     * until remove or clear runs.
     */
    private static final Map<Integer, NpcState> STATES = new ConcurrentHashMap<>();

    private ClientHealthBarModes() {
    }

    /**
     * Leaves every other field and lastSyncMs as they were, and creates the entry with defaults if
     * the id was unknown.
     */
    public static void set(int npcId, byte mode, boolean override) {
        NpcState state = state(npcId);
        state.mode = mode;
        state.override = override;
    }

    /**
     * The shorter overloads pass bossMode 0 and fresh default configs for the arguments they lack,
     * so calling one resets those parts instead of keeping the stored values.
     */
    public static void setState(int npcId, byte mode, boolean override,
                                byte categoryOverride, int primaryColorOverride, int damageColorOverride,
                                float scaleOverride, float shield, float shieldMax,
                                int phase, int phaseTotal, String phaseName, int flashSerial) {
        setState(npcId, mode, override, categoryOverride, primaryColorOverride, damageColorOverride,
                scaleOverride, shield, shieldMax, phase, phaseTotal, phaseName, flashSerial,
                (byte) 0, new NpcBossBarConfig(), new NpcBarColorConfig(),
                new NpcWorldBarConfig());
    }

    public static void setState(int npcId, byte mode, boolean override,
                                byte categoryOverride, int primaryColorOverride, int damageColorOverride,
                                float scaleOverride, float shield, float shieldMax,
                                int phase, int phaseTotal, String phaseName, int flashSerial,
                                byte bossMode, NpcBossBarConfig bossConfig) {
        setState(npcId, mode, override, categoryOverride, primaryColorOverride, damageColorOverride,
                scaleOverride, shield, shieldMax, phase, phaseTotal, phaseName, flashSerial, bossMode,
                bossConfig, new NpcBarColorConfig(), new NpcWorldBarConfig());
    }

    public static void setState(int npcId, byte mode, boolean override,
                                byte categoryOverride, int primaryColorOverride, int damageColorOverride,
                                float scaleOverride, float shield, float shieldMax,
                                int phase, int phaseTotal, String phaseName, int flashSerial,
                                byte bossMode, NpcBossBarConfig bossConfig, NpcBarColorConfig colorConfig) {
        setState(npcId, mode, override, categoryOverride, primaryColorOverride, damageColorOverride,
                scaleOverride, shield, shieldMax, phase, phaseTotal, phaseName, flashSerial, bossMode,
                bossConfig, colorConfig, new NpcWorldBarConfig());
    }

    public static void setState(int npcId, byte mode, boolean override,
                                byte categoryOverride, int primaryColorOverride, int damageColorOverride,
                                float scaleOverride, float shield, float shieldMax,
                                int phase, int phaseTotal, String phaseName, int flashSerial,
                                byte bossMode, NpcBossBarConfig bossConfig, NpcBarColorConfig colorConfig,
                                NpcWorldBarConfig worldConfig) {
        // Incoming configs are copied below, so later changes to the caller's objects never reach
        // the stored state.
        NpcState state = state(npcId);
        state.mode = mode;
        state.override = override;
        state.categoryOverride = categoryOverride;
        state.primaryColorOverride = primaryColorOverride;
        state.damageColorOverride = damageColorOverride;
        state.scaleOverride = scaleOverride;
        state.shield = shield;
        state.shieldMax = shieldMax;
        state.phase = phase;
        state.phaseTotal = phaseTotal;
        // A null name is stored as "" so readers of phaseName need no null check.
        state.phaseName = phaseName == null ? "" : phaseName;
        state.flashSerial = flashSerial;
        state.bossMode = bossMode;
        state.bossConfig = bossConfig == null ? new NpcBossBarConfig() : bossConfig.copy();
        // The incoming colors replace the stored ones, custom or not: the server's sync wins.
        state.worldColors = colorConfig == null ? new NpcBarColorConfig() : colorConfig.copy();
        state.worldConfig = worldConfig == null ? new NpcWorldBarConfig() : worldConfig.copy();
        // The timestamp is taken last, after every field of this sync has been written.
        state.lastSyncMs = System.currentTimeMillis();
    }

    public static byte get(int npcId) {
        return state(npcId).mode;
    }

    public static boolean hasOverride(int npcId) {
        return state(npcId).override;
    }

    /**
     * Changes made to the returned copy, including its configs, do not affect the stored state.
     */
    public static NpcState getState(int npcId) {
        return state(npcId).copy();
    }

    /**
     * Returns the stored object itself; writes through it change what every other caller sees, and
     * its config objects are the stored ones.
     */
    public static NpcState getStateShared(int npcId) {
        return state(npcId);
    }

    /**
     * Drops the entry of an NPC that has left, so an entity that later gets its id starts from the
     * defaults.
     */
    public static void remove(int npcId) {
        STATES.remove(Integer.valueOf(npcId));
    }

    /**
     * After this, the next lookup of any id starts again from defaults.
     */
    public static void clear() {
        STATES.clear();
    }

    /**
     * The plain get avoids allocating on a hit. On a miss, putIfAbsent settles races: if two
     * threads both miss id 7, only one created object is stored, and the other thread gets that
     * one back as existing and discards its own.
     */
    private static NpcState state(int npcId) {
        Integer key = Integer.valueOf(npcId);
        NpcState state = STATES.get(key);
        if (state == null) {
            NpcState created = new NpcState();
            NpcState existing = STATES.putIfAbsent(key, created);
            state = existing == null ? created : existing;
        }
        return state;
    }
}
