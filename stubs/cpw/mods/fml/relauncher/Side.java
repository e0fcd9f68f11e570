// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package cpw.mods.fml.relauncher;

/** The two sides of the game. */
public enum Side {
    CLIENT, SERVER
}
