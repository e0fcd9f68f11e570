// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.entity;

public class EntityCustomNpc extends EntityNPCInterface {
    /** On the client, the NPC's chat bubbles (a noppes.npcs.client.RenderChatMessages); may be null. */
    public Object messages;

    public EntityCustomNpc() {
    }
}
