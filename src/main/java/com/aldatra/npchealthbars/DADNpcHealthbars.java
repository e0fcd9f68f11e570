/*
 * Sets up the mod at load time. preInit opens one network channel and registers eight message
 * types. init hooks the server event handler onto both event buses and lets the side-specific
 * proxy do its client setup. The channel must exist before init, because the handlers registered
 * there send through the static network field.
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

@Mod(
        modid = DADNpcHealthbars.MODID,
        name = DADNpcHealthbars.NAME,
        version = DADNpcHealthbars.VERSION,
        dependencies = "required-after:customnpcs"
)
public class DADNpcHealthbars {

    public static final String MODID   = "dadnpchealthbars";
    public static final String NAME    = "CNPC+ Health Bars Addon";
    public static final String VERSION = "0.5.1";

    /**
     * FML fills this before the event handlers run: with the client class on a client, and with
     * CommonProxy on a dedicated server.
     */
    @SidedProxy(
            clientSide = "com.aldatra.npchealthbars.client.ClientProxy",
            serverSide = "com.aldatra.npchealthbars.CommonProxy"
    )
    public static CommonProxy proxy;

    public static SimpleNetworkWrapper network;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        network = NetworkRegistry.INSTANCE.newSimpleChannel(MODID);

        // Discriminators 0 to 7 identify each message on the wire, so client and server must
        // register the same classes with the same numbers. Side.SERVER marks messages that clients
        // send and the server handles. Side.CLIENT marks syncs from the server to clients.
        network.registerMessage(ModeUpdateMessage.Handler.class,
                ModeUpdateMessage.class, 0, Side.SERVER);

        network.registerMessage(ModeSyncMessage.Handler.class,
                ModeSyncMessage.class, 1, Side.CLIENT);

        network.registerMessage(FactionDefaultUpdateMessage.Handler.class,
                FactionDefaultUpdateMessage.class, 2, Side.SERVER);

        network.registerMessage(FactionDefaultSyncMessage.Handler.class,
                FactionDefaultSyncMessage.class, 3, Side.CLIENT);

        network.registerMessage(FactionStyleUpdateMessage.Handler.class,
                FactionStyleUpdateMessage.class, 4, Side.SERVER);

        network.registerMessage(FactionStyleSyncMessage.Handler.class,
                FactionStyleSyncMessage.class, 5, Side.CLIENT);

        network.registerMessage(BossConfigUpdateMessage.Handler.class,
                BossConfigUpdateMessage.class, 6, Side.SERVER);

        network.registerMessage(NpcColorUpdateMessage.Handler.class,
                NpcColorUpdateMessage.class, 7, Side.SERVER);
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // One instance goes on both buses. The entity-join handler fires on the Forge bus, while
        // tick, login and logout events come through the FML bus.
        HealthBarServerEvents events = new HealthBarServerEvents();
        MinecraftForge.EVENT_BUS.register(events);
        FMLCommonHandler.instance().bus().register(events);
        proxy.registerClient();
    }
}
