package com.aldatra.npchealthbars.client;

import java.util.List;

public final class HealthBarPerfPatch {
    private HealthBarPerfPatch() {}

    /**
     * Copies the NPC cache into the list only when the entity or the time differs from the last call.
     */
    public static void copyToOncePerTick(List list, Object lastEntity, long lastTime, Object entity, long worldTime) {
        // Entities are compared by identity, so a distinct but equal object still triggers a copy.
        if (lastEntity != entity || lastTime != worldTime) NpcCacheEvents.copyTo(list, entity);
    }
}
