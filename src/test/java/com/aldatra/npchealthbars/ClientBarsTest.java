/*
 * Drives the host game through whole frames: npc() spawns an NPC, setMode() picks its bar mode,
 * game.tick() lets server state reach the client, and game.renderFrame() draws. Each test then
 * reads what was drawn for one NPC through bar() and texts(). Every health change is followed by a
 * tick before the next frame, so the client has the new value when the bar is drawn. The cache
 * test also reads the mod's client cache, ClientTargetState and the synced client state, and
 * checks that a death and a dimension change each clear them.
 */
package com.aldatra.npchealthbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldatra.npchealthbars.client.ClientTargetState;
import com.aldatra.npchealthbars.client.NpcCacheEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.Entity;

import noppes.npcs.client.RenderChatMessages;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.Test;

/** J4, J5 and J16 through frames the host draws: bars over NPCs, their visibility, and the client NPC cache. */
public class ClientBarsTest extends FrameTest {

    @Test
    public void barFillFollowsHealthWithHpText() {
        EntityCustomNpc npc = npc("Guard", 4, 0);
        npc.setMaxHealth(40);
        npc.setHealth(40);
        setMode(npc, 0);
        game.renderFrame(1);
        // At 40 of 40 HP the bar is full; after the hit below, 10 / 40 gives a fill of 0.25.
        assertEquals(1.0F, fill(bar(npc)), 0.001F);
        assertEquals(Arrays.asList("40 / 40"), texts(npc));

        npc.setHealth(10);
        game.tick();
        game.renderFrame(1);
        assertEquals(0.25F, fill(bar(npc)), 0.001F);
        assertEquals(Arrays.asList("10 / 40"), texts(npc));
    }

    @Test
    public void hideOnHitAndOnTargetDecideVisibility() {
        EntityCustomNpc npc = npc("Guard", 4, 0);
        // Mode 1 draws no bar at all, and mode 2 only once the NPC has lost health; the default 20
        // HP counts as full.
        setMode(npc, 1);
        game.renderFrame(1);
        assertTrue("Hide", bar(npc).isEmpty());

        setMode(npc, 2);
        game.renderFrame(1);
        assertTrue("On Hit at full health", bar(npc).isEmpty());
        npc.setHealth(15);
        game.tick();
        game.renderFrame(1);
        assertEquals("On Hit once hurt", Arrays.asList("15 / 20"), texts(npc));

        setMode(npc, 3);
        game.renderFrame(1);
        assertTrue("On Target, no target", bar(npc).isEmpty());
        // The attack target lives on the server, so 20 ticks pass before the client knows this NPC
        // is attacking the player.
        npc.setAttackTarget(player);
        game.tick(20);
        game.renderFrame(1);
        assertFalse("On Target while it attacks me", bar(npc).isEmpty());

        // A creative player is never a target; the target hold runs out after 24 ticks.
        player.field_71075_bZ.field_75098_d = true;
        // The creative flag is set on both the server's player and the client's own player, so
        // neither side treats the player as a target.
        game.mc.field_71439_g.field_71075_bZ.field_75098_d = true;
        // Forty ticks is more than the 24-tick hold, so no target state is left over from the
        // attack.
        game.tick(40);
        game.renderFrame(1);
        assertTrue("creative player", bar(npc).isEmpty());
    }

    @Test
    public void distanceCutOffAndFreshChatBubbleHideTheBar() {
        EntityCustomNpc near = npc("Near", 20, 0);
        // Fading stands 22.5 blocks away, inside the last 3 blocks before the 24-block cut-off.
        // Near, at 20 blocks, is outside that band, and Far, at 30 blocks, is past the cut-off.
        EntityCustomNpc fading = npc("Fading", 0, 22.5);
        EntityCustomNpc far = npc("Far", 0, -30);
        EntityCustomNpc talking = npc("Talking", -5, 0);
        for (Entity npc : new Entity[] {near, fading, far, talking}) setMode(npc, 0);
        // The bubble is placed on the client's copy of the NPC, since that is the copy the frame
        // draws.
        RenderChatMessages bubble = new RenderChatMessages();
        bubble.addMessage("Halt!");
        ((EntityCustomNpc) game.clientCopy(talking)).messages = bubble;
        game.renderFrame(1);

        // The shape at index 1 of the bar is its background, so its colour comes from the
        // faction's palette.
        assertEquals(0xFF171717, bar(near).get(1).argb());   // the faction's background, opaque
        assertTrue(bar(fading).get(0).a < bar(near).get(0).a);   // within the last 3 blocks the bar fades
        assertTrue("beyond 24 blocks", bar(far).isEmpty());
        assertTrue("fresh chat bubble", bar(talking).isEmpty());

        RenderChatMessages old = new RenderChatMessages();
        // A message stamped 11 seconds in the past no longer counts as fresh, so the bar shows
        // again with the default 20 / 20.
        old.addMessage("Halt!", System.currentTimeMillis() - 11000L);
        ((EntityCustomNpc) game.clientCopy(talking)).messages = old;
        game.renderFrame(1);
        assertEquals(Arrays.asList("20 / 20"), texts(talking));
    }

    @Test
    public void cacheDropsDeadNpcsAndClearsOnLeaving() {
        EntityCustomNpc guard = npc("Guard", 4, 0);
        EntityCustomNpc captain = npc("Captain", -4, 0);
        setMode(guard, 0);
        setMode(captain, 0);
        // Only the captain targets the player, so only its id should be known to ClientTargetState
        // after the 20 ticks.
        captain.setAttackTarget(player);
        game.tick(20);
        game.renderFrame(1);
        assertEquals(Arrays.asList("Captain", "Guard"), cached());
        assertTrue(ClientTargetState.known(captain.func_145782_y()));

        game.kill(guard);
        game.renderFrame(1);
        assertEquals(Collections.singletonList("Captain"), cached());
        assertTrue(bar(guard).isEmpty());
        assertFalse(bar(captain).isEmpty());
        assertFalse("a dead NPC's synced state is dropped, so its id starts afresh", clientState(guard).override);

        // Leaving for dimension -1 empties the cache and clears both the target state and the
        // synced state.
        game.changeDimension(-1);
        assertEquals(Collections.emptyList(), cached());
        assertFalse("target state is cleared", ClientTargetState.known(captain.func_145782_y()));
        assertFalse("synced state is cleared", clientState(captain).override);
    }

    /** The names of the NPCs in the mod's client cache for the client's world, sorted. */
    private List<String> cached() {
        List<Object> list = new ArrayList<Object>();
        // The names are sorted, so the comparison does not depend on the cache's order.
        NpcCacheEvents.copyTo(list, game.mc.field_71441_e);
        List<String> names = new ArrayList<String>();
        for (Object o : list) names.add(((EntityCustomNpc) o).display.name);
        Collections.sort(names);
        return names;
    }
}
