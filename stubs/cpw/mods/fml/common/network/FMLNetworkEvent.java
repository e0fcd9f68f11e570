// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;

/** Connection events posted on the FML bus. */
public class FMLNetworkEvent extends Event {
    /** Posted on the client when it leaves a server; the mod uses no members. */
    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {
    }
}
