package com.aldatra.npchealthbars;

import com.aldatra.npchealthbars.client.Reflect049;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, for each NPC entity id, the id of the player that NPC targets, with -1 meaning none.
 * record refreshes one entry, getTargetPlayerId reads it, and clear empties the map.
 */
public final class TargetSync049 {
    private static final ConcurrentHashMap<Integer, Integer> TARGETS = new ConcurrentHashMap<Integer, Integer>();

    private TargetSync049() {
    }

    /**
     * The target stays -1 unless the NPC counts as attacking and its target is a player that is
     * not in creative mode. Any non-Boolean result from isAttacking counts as attacking. The
     * target is read through func_70638_az, falling back to getAttackTarget. Players are
     * recognized by a class name containing entity.player, and creative mode by the field_75098_d
     * flag.
     */
    public static void record(Object entity) {
        int entityId = Reflect049.entityId(entity);
        if (entityId < 0) {
            return;
        }

        int target = -1;
        Object attacking = Reflect049.call(entity, "isAttacking");
        if (!(attacking instanceof Boolean) || ((Boolean) attacking).booleanValue()) {
            Object targetEntity = Reflect049.call(entity, "func_70638_az");
            if (targetEntity == null) {
                targetEntity = Reflect049.call(entity, "getAttackTarget");
            }
            if (targetEntity != null && targetEntity.getClass().getName().contains("entity.player")) {
                Object abilities = Reflect049.get(targetEntity, "field_71075_bZ");
                boolean creative = abilities != null && Reflect049.boolv(abilities, "field_75098_d", false);
                if (!creative) {
                    target = Reflect049.entityId(targetEntity);
                }
            }
        }
        // The entry is overwritten on every call, so an old target is replaced by -1.
        TARGETS.put(Integer.valueOf(entityId), Integer.valueOf(target));
    }

    /**
     * Returns -1 for an NPC id that has never been recorded.
     */
    public static int getTargetPlayerId(int npcEntityId) {
        Integer value = TARGETS.get(Integer.valueOf(npcEntityId));
        return value == null ? -1 : value.intValue();
    }

    public static void clear() {
        TARGETS.clear();
    }
}
