/*
 * Decides whether an NPC is fighting the given player. It rejects when the player's field_71075_bZ
 * object has field_75098_d set, or when the NPC reports isAttacking false. Otherwise it uses
 * ClientTargetState's recorded target id when one exists, and falls back to comparing the NPC's
 * attack target with the player.
 */
package com.aldatra.npchealthbars.client;

public final class Targeting049 {
    private Targeting049() {
    }

    public static boolean isCombatTarget(Object npc, Object player) {
        if (npc == null || player == null) return false;
        Object abilities = Reflect049.get(player, "field_71075_bZ");
        if (abilities != null && Reflect049.boolv(abilities, "field_75098_d", false)) return false;

        int npcId = Reflect049.entityId(npc);
        int playerId = Reflect049.entityId(player);

        Object attacking = Reflect049.call(npc, "isAttacking");
        // A missing isAttacking method yields null, so only an explicit false rejects here.
        if (attacking instanceof Boolean && !((Boolean) attacking).booleanValue()) return false;

        if (ClientTargetState.known(npcId)) {
            return ClientTargetState.get(npcId) == playerId;
        }

        Object target = Reflect049.call(npc, "func_70638_az");
        if (target == null) target = Reflect049.call(npc, "getAttackTarget");
        return target != null && (target == player || Reflect049.entityId(target) == playerId);
    }
}
