/*
 * Sends a faction id and a mode byte (five bytes) and, on receipt, hands them to
 * ClientFactionDefaults.set. The layout matches FactionDefaultUpdateMessage, whose Handler sends
 * the same pair to HealthBarServerEvents on the server instead.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.client.ClientFactionDefaults;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class FactionDefaultSyncMessage implements IMessage {
    private int factionId;
    private byte mode;

    public FactionDefaultSyncMessage() {
    }

    public FactionDefaultSyncMessage(int factionId, byte mode) {
        this.factionId = factionId;
        this.mode = mode;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        factionId = buf.readInt();
        mode = buf.readByte();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(factionId);
        buf.writeByte(mode);
    }

    public static class Handler implements IMessageHandler<FactionDefaultSyncMessage, IMessage> {
        @Override
        public IMessage onMessage(FactionDefaultSyncMessage message, MessageContext context) {
            // Null return: no reply.
            ClientFactionDefaults.set(message.factionId, message.mode);
            return null;
        }
    }
}
