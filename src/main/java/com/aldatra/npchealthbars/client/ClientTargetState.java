/*
 * Records the last target id reported for each NPC id; negative NPC ids are not stored, and target
 * ids are stored without any check.
 */
package com.aldatra.npchealthbars.client;

import java.util.concurrent.ConcurrentHashMap;

public final class ClientTargetState {
    private static final ConcurrentHashMap<Integer, Integer> MAP =
            new ConcurrentHashMap<Integer, Integer>();

    private ClientTargetState() {
    }

    public static void set(int npcId, int targetId) {
        if (npcId >= 0) MAP.put(npcId, targetId);
    }

    public static boolean known(int npcId) {
        return MAP.containsKey(npcId);
    }

    public static int get(int npcId) {
        Integer t = MAP.get(npcId);
        // A stored target of -1 gives the same result as no entry, so known() is the way to tell
        // the two apart.
        return t == null ? -1 : t;
    }

    public static void clear() {
        MAP.clear();
    }
}
