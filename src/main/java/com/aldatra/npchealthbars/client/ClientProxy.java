/*
 * Client setup loads the layout settings first, then calls NpcCacheEvents.install and registers
 * three handlers on the Forge event bus.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.CommonProxy;

import net.minecraftforge.common.MinecraftForge;

public class ClientProxy extends CommonProxy {
    @Override public void registerClient() {
        ClientLayoutSettings.init();
        NpcCacheEvents.install();
        MinecraftForge.EVENT_BUS.register(new NpcHealthBarRenderer());
        MinecraftForge.EVENT_BUS.register(new NpcDisplayInjector());
        MinecraftForge.EVENT_BUS.register(new FactionDefaultsInjector());
    }
}
