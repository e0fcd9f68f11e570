// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraftforge.common;

import cpw.mods.fml.common.eventhandler.EventBus;

/** Holds the Forge event bus (world, entity, GUI and render events). */
public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();
}
