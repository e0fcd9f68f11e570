/*
 * Loads the mod as a dedicated server would and checks what it sets up: the proxy class, how many
 * network message types each side handles, and the event types on both buses.
 */
package com.aldatra.npchealthbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;

import host.Game;

import net.minecraftforge.common.MinecraftForge;

import org.junit.Test;

/** J1 on a dedicated server: the server proxy, the same channel, and nothing client-side registered. */
public class DedicatedServerLoadTest {

    @Test
    public void registersOnlyTheServerEventsOnADedicatedServer() {
        Game.loadMod(Side.SERVER);

        // On the server side the base CommonProxy is used, not a client subclass.
        assertSame(CommonProxy.class, DADNpcHealthbars.proxy.getClass());
        // The server side handles five message types and the client side three.
        assertEquals(5, DADNpcHealthbars.network.messages(Side.SERVER).size());
        assertEquals(3, DADNpcHealthbars.network.messages(Side.CLIENT).size());
        // Both the Forge bus and the FML bus hold exactly the event types of
        // HealthBarServerEvents, so no client handler is registered.
        assertEquals(ModLoadTest.types(HealthBarServerEvents.class), ModLoadTest.types(MinecraftForge.EVENT_BUS));
        assertEquals(ModLoadTest.types(HealthBarServerEvents.class),
                ModLoadTest.types(FMLCommonHandler.instance().bus()));
    }
}
