package com.aldatra.npchealthbars.client;

import java.util.List;

public final class HealthBarPerfPatch {
    private HealthBarPerfPatch() {}

    /**
     * Copies the NPC cache into the list only when the world or the tick differs from the last call.
     */
    public static void copyToOncePerTick(List list, Object lastWorld, long lastTick, Object world, long worldTick) {
        // Worlds are compared by identity, so a distinct but equal object still triggers a copy.
        if (lastWorld != world || lastTick != worldTick) NpcCacheEvents.copyTo(list, world);
    }
}
