/*
 * Checks when the server sends an NPC's bar state to clients: at spawn, at login and on the
 * 20-tick resync. It also checks which players a broadcast reaches, and how faction defaults
 * spread and survive a restart. Tests read the client copy through clientState and the messages
 * each player recorded through got. Timing matters because HealthBarMode.set and raw NBT writes
 * are not sent at once; the tests advance game ticks to reach the next resync.
 */
package com.aldatra.npchealthbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldatra.npchealthbars.client.ClientFactionDefaults;
import com.aldatra.npchealthbars.network.FactionDefaultSyncMessage;
import com.aldatra.npchealthbars.network.FactionDefaultUpdateMessage;
import com.aldatra.npchealthbars.network.ModeSyncMessage;

import net.minecraft.entity.player.EntityPlayerMP;

import noppes.npcs.entity.EntityCustomNpc;

import org.junit.Test;

/** J3: the NPC's bar state reaches clients on join, login, the 20-tick resync and faction changes. */
public class SyncTest extends ModTest {

    /**
     * Scans p's recorded messages for any instance of the given class; message contents are not
     * checked.
     */
    private static boolean got(EntityPlayerMP p, Class<?> type) {
        for (Object m : p.received) if (type.isInstance(m)) return true;
        return false;
    }

    @Test
    public void joinAndPeriodicResyncBringTheStateToTheClient() {
        EntityCustomNpc npc = npc("Guard", 3, 0);
        assertTrue("sent on join", clientState(npc).lastSyncMs > 0);
        // With no override, the client shows the faction default, HIDE here.
        assertEquals("the faction default", HealthBarMode.HIDE, clientState(npc).mode);
        assertFalse(clientState(npc).override);

        // Neither this set nor the raw NBT write syncs by itself, so the client keeps the old
        // state until the next resync.
        HealthBarMode.set(npc, HealthBarMode.ON_HIT);
        npc.getEntityData().func_74774_a("DADHBCategory", (byte) 2);
        // Stops one tick before the 20-tick boundary: with field_70173_aa at 7, 19 - 7 % 20 = 12
        // ticks bring it to 19.
        game.tick(19 - player.field_70173_aa % 20);
        assertFalse(clientState(npc).override);
        // This tick reaches the boundary, and the resync brings the new mode, override and
        // category.
        game.tick();
        assertEquals(HealthBarMode.ON_HIT, clientState(npc).mode);
        assertTrue(clientState(npc).override);
        assertEquals(2, clientState(npc).categoryOverride);
    }

    @Test
    public void loginSyncsNearbyNpcsAndOnlyNearPlayersInTheDimensionGetUpdates() {
        // The NPC is spawned with nobody connected, so no sync happens and lastSyncMs stays 0
        // until login.
        game.disconnect();
        EntityCustomNpc npc = npc("Guard", 3, 0);
        assertEquals("no client saw it", 0L, clientState(npc).lastSyncMs);
        player = game.login(0, 0, 64, 0, true);
        assertTrue("sent on login", clientState(npc).lastSyncMs > 0);

        EntityPlayerMP near = game.login(0, 50, 64, 50, false);
        EntityPlayerMP far = game.login(0, 100, 64, 0, false);
        EntityPlayerMP nether = game.login(-1, 3, 64, 0, false);
        // The broadcast reaches only players within 96 blocks and in the NPC's dimension.
        HealthBarServerEvents.broadcastNow(npc);
        game.tick(20);
        assertTrue(got(near, ModeSyncMessage.class));
        assertFalse("beyond 96 blocks", got(far, ModeSyncMessage.class));
        assertFalse("another dimension", got(nether, ModeSyncMessage.class));
    }

    @Test
    public void factionSettingsReachEveryPlayerAndNpcsWithoutOverrideFollow() {
        EntityCustomNpc follower = npc("Guard", 3, 0);
        EntityCustomNpc own = npc("Captain", 0, 3);
        HealthBarMode.set(own, HealthBarMode.SHOW);
        EntityPlayerMP far = game.login(1, 500, 64, 0, false);

        // The change goes to the server as a client request; after the ticks even a player in
        // another dimension 500 blocks away gets the sync.
        DADNpcHealthbars.network.sendToServer(new FactionDefaultUpdateMessage(faction.id, HealthBarMode.ON_HIT));
        game.tick(20);
        assertTrue(got(far, FactionDefaultSyncMessage.class));
        assertEquals(HealthBarMode.ON_HIT, ClientFactionDefaults.get(faction.id));
        assertEquals(HealthBarMode.ON_HIT, clientState(follower).mode);
        // own has its own mode key, so the faction change leaves it at SHOW.
        assertEquals(HealthBarMode.SHOW, clientState(own).mode);
    }

    @Test
    public void factionDefaultsSurviveAServerRestart() {
        // The default must survive disconnect and restart; an NPC spawned later without its own
        // key reads it on the server and on the client.
        DADNpcHealthbars.network.sendToServer(new FactionDefaultUpdateMessage(faction.id, HealthBarMode.SHOW));
        game.tick();
        game.disconnect();
        game.restartServer();

        player = game.login(0, 0, 64, 0, true);
        EntityCustomNpc npc = npc("Guard", 3, 0);
        assertEquals(HealthBarMode.SHOW, HealthBarMode.get(npc));
        assertEquals(HealthBarMode.SHOW, clientState(npc).mode);
    }
}
