/*
 * Tracks the set of linked NPC ids, storing a key only while an id is linked; negative ids are
 * ignored on write and always reported as unlinked.
 */
package com.aldatra.npchealthbars.client;

import java.util.concurrent.ConcurrentHashMap;

public final class ClientLinkedState {
    private static final ConcurrentHashMap<Integer, Boolean> MAP =
            new ConcurrentHashMap<Integer, Boolean>();

    private ClientLinkedState() {
    }

    public static void set(int npcId, boolean linked) {
        if (npcId < 0) return;
        if (linked) MAP.put(npcId, Boolean.TRUE);
        else MAP.remove(npcId);
    }

    public static boolean isLinked(int npcId) {
        return npcId >= 0 && MAP.containsKey(npcId);
    }

    public static void clear() {
        MAP.clear();
    }
}
