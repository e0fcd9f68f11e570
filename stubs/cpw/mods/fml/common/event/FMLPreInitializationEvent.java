// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package cpw.mods.fml.common.event;

/** Lifecycle event passed by host.FmlLoader to the mod's @Mod.EventHandler methods; the mod uses no members. */
public class FMLPreInitializationEvent {
}
