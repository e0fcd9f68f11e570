// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;

/** Holds the FML event bus (player, tick and connection events). */
public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    private final EventBus bus = new EventBus();

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public EventBus bus() {
        return bus;
    }
}
