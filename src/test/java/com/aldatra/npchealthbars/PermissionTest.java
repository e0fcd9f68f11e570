/*
 * Sends ModeUpdateMessage requests straight through the mod's channel, with no screen involved,
 * and checks when and for whom the server applies them. The inputs that change are the player's op
 * level and a flag on player.field_71075_bZ.
 */
package com.aldatra.npchealthbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aldatra.npchealthbars.network.ModeUpdateMessage;

import noppes.npcs.entity.EntityCustomNpc;

import org.junit.Test;

/** J2: update messages from a client are applied at the next player tick, and only for ops and creative players. */
public class PermissionTest extends ModTest {

    private void request(EntityCustomNpc npc, byte mode) {
        DADNpcHealthbars.network.sendToServer(new ModeUpdateMessage(npc.func_145782_y(), mode));
    }

    @Test
    public void opChangeAppliesAtTheNextPlayerTick() {
        EntityCustomNpc npc = npc("Guard", 3, 0);
        request(npc, HealthBarMode.HIDE);
        // This is checked right after sending and before any tick, so a change made inside the
        // packet handler itself would fail here.
        assertFalse("nothing changes inside the packet handler", HealthBarMode.hasOverride(npc));

        game.tick();
        assertEquals(HealthBarMode.HIDE, npc.getEntityData().func_74771_c(HealthBarMode.NBT_KEY));
        assertEquals(HealthBarMode.HIDE, clientState(npc).mode);
    }

    @Test
    public void onlyOpsAndCreativePlayersMayConfigure() {
        EntityCustomNpc npc = npc("Guard", 3, 0);
        // With op level 1 and the flag off, the request is dropped.
        player.opLevel = 1;
        request(npc, HealthBarMode.HIDE);
        game.tick();
        assertFalse("a plain player's change is dropped", HealthBarMode.hasOverride(npc));

        // With this flag on, the same op level 1 player is accepted.
        player.field_71075_bZ.field_75098_d = true;
        request(npc, HealthBarMode.ON_HIT);
        game.tick();
        assertEquals(HealthBarMode.ON_HIT, HealthBarMode.get(npc));

        player.field_71075_bZ.field_75098_d = false;
        // With the flag off again, op level 2 is enough on its own.
        player.opLevel = 2;
        request(npc, HealthBarMode.SHOW);
        game.tick();
        assertEquals(HealthBarMode.SHOW, HealthBarMode.get(npc));
    }
}
