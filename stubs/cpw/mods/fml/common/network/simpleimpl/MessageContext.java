// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package cpw.mods.fml.common.network.simpleimpl;

import net.minecraft.network.NetHandlerPlayServer;

/** What a handler learns about a delivery: on the server, the sender's handler. */
public class MessageContext {
    private final NetHandlerPlayServer serverHandler;

    public MessageContext(NetHandlerPlayServer serverHandler) {
        this.serverHandler = serverHandler;
    }

    /** The sending player's connection handler (field_147369_b is the player); null on the client. */
    public NetHandlerPlayServer getServerHandler() {
        return serverHandler;
    }
}
