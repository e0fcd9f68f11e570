/*
 * Registers the mod with Forge Mod Loader, which loads it only after the customnpcs mod. During
 * pre-initialisation it opens one network channel named by the mod id and registers eight message
 * types. Update messages are handled on the server and sync messages on the client. During
 * initialisation it puts a single server event handler on both event buses and then calls the
 * side-specific proxy hook. Pre-init runs first, so the network channel exists before anything in
 * init can send through it.
 */
package com.aldatra.npchealthbars;

import com.aldatra.npchealthbars.network.BossConfigUpdateMessage;
import com.aldatra.npchealthbars.network.FactionDefaultSyncMessage;
import com.aldatra.npchealthbars.network.FactionDefaultUpdateMessage;
import com.aldatra.npchealthbars.network.FactionStyleSyncMessage;
import com.aldatra.npchealthbars.network.FactionStyleUpdateMessage;
import com.aldatra.npchealthbars.network.ModeSyncMessage;
import com.aldatra.npchealthbars.network.ModeUpdateMessage;
import com.aldatra.npchealthbars.network.NpcColorUpdateMessage;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import net.minecraftforge.common.MinecraftForge;

/**
 * CNPC+ Health Bars Addon - Main Mod Class
 */
@Mod(
    modid = DADNpcHealthbars.MODID,
    name = DADNpcHealthbars.NAME,
    version = DADNpcHealthbars.VERSION,
    dependencies = "required-after:customnpcs"
)
public class DADNpcHealthbars {

    /**
     * Also used as the network channel name in preInit, so client and server must agree on it.
     */
    public static final String MODID = "dadnpchealthbars";
    public static final String NAME = "CNPC+ Health Bars Addon";
    public static final String VERSION = "0.4.8";

    /**
     * Forge fills this field with ClientProxy on a client and CommonProxy on a dedicated server,
     * before the event handlers below run.
     */
    @SidedProxy(
        clientSide = "com.aldatra.npchealthbars.client.ClientProxy",
        serverSide = "com.aldatra.npchealthbars.CommonProxy"
    )
    public static CommonProxy proxy;

    /**
     * Stays null until preInit runs, so any code that sends messages must run after
     * pre-initialisation.
     */
    public static SimpleNetworkWrapper network;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        network = NetworkRegistry.INSTANCE.newSimpleChannel(MODID);
        // Discriminators 0 to 7 identify each message type on the wire and must match on client
        // and server; the Side argument is the side that receives and handles the message.
        network.registerMessage(ModeUpdateMessage.Handler.class,        ModeUpdateMessage.class,        0, Side.SERVER);
        network.registerMessage(ModeSyncMessage.Handler.class,          ModeSyncMessage.class,          1, Side.CLIENT);
        network.registerMessage(FactionDefaultUpdateMessage.Handler.class, FactionDefaultUpdateMessage.class, 2, Side.SERVER);
        network.registerMessage(FactionDefaultSyncMessage.Handler.class,   FactionDefaultSyncMessage.class,   3, Side.CLIENT);
        network.registerMessage(FactionStyleUpdateMessage.Handler.class,   FactionStyleUpdateMessage.class,   4, Side.SERVER);
        network.registerMessage(FactionStyleSyncMessage.Handler.class,     FactionStyleSyncMessage.class,     5, Side.CLIENT);
        network.registerMessage(BossConfigUpdateMessage.Handler.class,     BossConfigUpdateMessage.class,     6, Side.SERVER);
        network.registerMessage(NpcColorUpdateMessage.Handler.class,       NpcColorUpdateMessage.class,       7, Side.SERVER);
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // One instance goes on both the Forge bus and the FML bus, so subscriptions on either bus
        // reach it and both share its fields.
        HealthBarServerEvents handler = new HealthBarServerEvents();
        MinecraftForge.EVENT_BUS.register(handler);
        FMLCommonHandler.instance().bus().register(handler);

        // Which implementation runs depends on the proxy class injected for the current side.
        proxy.registerClient();
    }
}
