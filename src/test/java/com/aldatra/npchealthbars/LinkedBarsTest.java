/*
 * Drives the CustomNPCs Display tab through the shared openDisplay and click helpers, then checks
 * the same NPCs on both sides: the server through each NPC's entity data, the client through
 * clientState and ClientLinkedState. The single test runs in order and each step rests on the one
 * before. The first NPC's settings are made and the link is turned on, which spreads them to every
 * NPC named "Twin", including one spawned later. A change on any member then spreads to the rest,
 * and unlinking stops the spread while copied values stay.
 */
package com.aldatra.npchealthbars;

import static com.aldatra.npchealthbars.NpcDisplayScreenTest.click;
import static com.aldatra.npchealthbars.NpcDisplayScreenTest.openDisplay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldatra.npchealthbars.client.ClientLinkedState;

import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.Test;

/** J15: the "HB Linked" button on the NPC Display tab and the linked-bars manager on the server. */
public class LinkedBarsTest extends ModTest {

    /**
     * Reads LinkedHealthBarManager.NBT_LINKED from the server-side NPC's entity data, which the
     * manager sets on each member of a linked group.
     */
    private static boolean linkedOnServer(EntityCustomNpc npc) {
        return npc.getEntityData().func_74767_n(LinkedHealthBarManager.NBT_LINKED);
    }

    /**
     * Gives INHERIT when the NPC carries no HealthBarMode.NBT_KEY, so an NPC that was never given
     * an override reads as INHERIT rather than as a stored zero.
     */
    private static byte storedMode(EntityCustomNpc npc) {
        return npc.getEntityData().func_74764_b(HealthBarMode.NBT_KEY)
                ? npc.getEntityData().func_74771_c(HealthBarMode.NBT_KEY) : HealthBarMode.INHERIT;
    }

    @Test
    public void linkCopiesTheProfileToSameNamedNpcsIncludingLaterOnes() {
        EntityCustomNpc first = npc("Twin", 4, 0);
        EntityCustomNpc second = npc("Twin", 6, 0);
        EntityCustomNpc other = npc("Stranger", 8, 0);

        GuiNpcDisplay screen = openDisplay(this, first);
        assertEquals("HB Linked: Off", screen.getButton(34007).field_146126_j);
        click(this, 34001); // Show
        click(this, 34001); // Hide
        click(this, 10);    // boss bar Hide -> Show
        click(this, 34007); // link on
        assertEquals("HB Linked: Same Name", screen.getButton(34007).field_146126_j);

        // The second NPC has not been opened or clicked yet, so each value checked here can only
        // have come from the link copying the first NPC's profile, on the server and in the
        // client's synced state.
        assertTrue(linkedOnServer(second));
        assertEquals(HealthBarMode.HIDE, storedMode(second));
        assertEquals(1, second.getEntityData().func_74771_c(NpcBossBarConfig.BOSS_MODE_NBT_KEY));
        assertEquals(HealthBarMode.HIDE, clientState(second).mode);
        assertTrue(clientState(second).override);
        assertEquals(1, clientState(second).bossMode);
        assertTrue(ClientLinkedState.isLinked(second.func_145782_y()));
        // Opening the second NPC's tab also makes it the current screen, so the clicks that follow
        // act on the second NPC, not the first.
        assertEquals("HB Linked: Same Name", openDisplay(this, second).getButton(34007).field_146126_j);
        assertFalse(linkedOnServer(other));
        assertEquals(HealthBarMode.INHERIT, storedMode(other));

        EntityCustomNpc late = npc("Twin", 10, 0);
        // One tick is enough for an NPC spawned after the link was turned on to join the group and
        // take the profile.
        game.tick();
        assertTrue(linkedOnServer(late));
        assertEquals(HealthBarMode.HIDE, storedMode(late));
        assertEquals(HealthBarMode.HIDE, clientState(late).mode);
        assertTrue(ClientLinkedState.isLinked(late.func_145782_y()));

        // A change on any member reaches the others at the next pass of the manager.
        click(this, 34001); // second: Hide -> On Hit
        // The test waits twenty ticks rather than one because the change made on the second NPC
        // reaches the first and the late NPC only when the manager makes its pass.
        game.tick(20);
        assertEquals(HealthBarMode.ON_HIT, storedMode(first));
        assertEquals(HealthBarMode.ON_HIT, clientState(late).mode);

        click(this, 34007); // link off, from the second NPC's tab
        assertEquals("HB Linked: Off", ((GuiNpcDisplay) game.mc.currentScreen).getButton(34007).field_146126_j);
        // Turning the link off from the second NPC's tab also clears the flag on the first NPC, so
        // the whole group is unlinked at once.
        assertFalse(linkedOnServer(first));
        assertFalse(ClientLinkedState.isLinked(first.func_145782_y()));
        EntityCustomNpc after = npc("Twin", 12, 0);
        game.tick(20);
        assertFalse(linkedOnServer(after));
        assertEquals(HealthBarMode.INHERIT, storedMode(after));
        assertEquals(HealthBarMode.ON_HIT, storedMode(first)); // copied settings stay
    }
}
