/*
 * Loads the mod on the client side and checks what loading registered: the channel name, the
 * message class for each id in each direction, the listener classes on the Forge and FML buses,
 * and a settings file written with content. Unlike the other test classes it does not extend
 * ModTest, and it calls Game.loadMod itself. The helper types turns a list of classes, or a bus's
 * listeners, into a list sorted by class name, so the two sides can be compared with equals.
 */
package com.aldatra.npchealthbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldatra.npchealthbars.client.ClientProxy;
import com.aldatra.npchealthbars.client.FactionDefaultsInjector;
import com.aldatra.npchealthbars.client.NpcCacheEvents;
import com.aldatra.npchealthbars.client.NpcDisplayInjector;
import com.aldatra.npchealthbars.client.NpcHealthBarRenderer;
import com.aldatra.npchealthbars.network.BossConfigUpdateMessage;
import com.aldatra.npchealthbars.network.FactionDefaultSyncMessage;
import com.aldatra.npchealthbars.network.FactionDefaultUpdateMessage;
import com.aldatra.npchealthbars.network.FactionStyleSyncMessage;
import com.aldatra.npchealthbars.network.FactionStyleUpdateMessage;
import com.aldatra.npchealthbars.network.ModeSyncMessage;
import com.aldatra.npchealthbars.network.ModeUpdateMessage;
import com.aldatra.npchealthbars.network.NpcColorUpdateMessage;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;

import host.Game;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.MinecraftForge;

import org.junit.Test;

/** J1 on the client (single player): the channel, both buses, and what the client proxy registers. */
public class ModLoadTest {

    @Test
    public void loadsOnTheClientWithChannelHandlersAndSettings() {
        // Old settings files are deleted first, so the check at the end can only pass if this load
        // wrote the file.
        File[] old = ModTest.settingsFiles();
        if (old != null) for (File f : old) f.delete();

        Game.loadMod(Side.CLIENT);

        assertTrue(DADNpcHealthbars.proxy instanceof ClientProxy);
        // Ids 0, 2, 4, 6 and 7 are handled on the server, and 1, 3 and 5 on the client. The maps
        // must match exactly, so a message that is added, dropped or moved to another id fails the
        // test.
        Map<Integer, Class<?>> toServer = new HashMap<Integer, Class<?>>();
        toServer.put(0, ModeUpdateMessage.class);
        toServer.put(2, FactionDefaultUpdateMessage.class);
        toServer.put(4, FactionStyleUpdateMessage.class);
        toServer.put(6, BossConfigUpdateMessage.class);
        toServer.put(7, NpcColorUpdateMessage.class);
        Map<Integer, Class<?>> toClient = new HashMap<Integer, Class<?>>();
        toClient.put(1, ModeSyncMessage.class);
        toClient.put(3, FactionDefaultSyncMessage.class);
        toClient.put(5, FactionStyleSyncMessage.class);
        assertEquals("dadnpchealthbars", DADNpcHealthbars.network.name());
        assertEquals(toServer, DADNpcHealthbars.network.messages(Side.SERVER));
        assertEquals(toClient, DADNpcHealthbars.network.messages(Side.CLIENT));

        assertEquals(types(HealthBarServerEvents.class, NpcCacheEvents.class, NpcHealthBarRenderer.class,
                NpcDisplayInjector.class, FactionDefaultsInjector.class), types(MinecraftForge.EVENT_BUS));
        // Only the two event classes listen on the FML bus; the renderer and both screen injectors
        // are expected on the Forge bus alone.
        assertEquals(types(HealthBarServerEvents.class, NpcCacheEvents.class),
                types(FMLCommonHandler.instance().bus()));

        File[] written = ModTest.settingsFiles();
        // Exactly one properties file must exist, and it must not be empty.
        assertTrue("the client settings file is created", written != null && written.length == 1
                && written[0].length() > 0);
    }

    /**
     * Sorting by class name makes the comparison ignore the order of registration. Because the
     * result is a list, repeats are kept, so a class registered twice would not equal a single
     * expected entry.
     */
    static List<Class<?>> types(Class<?>... classes) {
        List<Class<?>> list = new ArrayList<Class<?>>();
        for (Class<?> c : classes) list.add(c);
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    static List<Class<?>> types(EventBus bus) {
        List<Class<?>> list = new ArrayList<Class<?>>();
        // Takes each listener's runtime class, then passes the array to the varargs overload so
        // both sides are sorted the same way.
        for (Object o : bus.listeners()) list.add(o.getClass());
        return types(list.toArray(new Class<?>[0]));
    }
}
