/*
 * Sends a faction id and a mode byte, five bytes on the wire, to the server. The Handler passes
 * them, with context.getServerHandler().field_147369_b, to
 * HealthBarServerEvents.enqueueFactionDefault.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.HealthBarServerEvents;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class FactionDefaultUpdateMessage implements IMessage {
    private int factionId;
    private byte mode;

    public FactionDefaultUpdateMessage() {
    }

    public FactionDefaultUpdateMessage(int factionId, byte mode) {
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

    public static class Handler implements IMessageHandler<FactionDefaultUpdateMessage, IMessage> {
        @Override
        public IMessage onMessage(FactionDefaultUpdateMessage message, MessageContext context) {
            // getServerHandler() is only valid for messages received on the server, so this
            // handler must be registered for that side.
            HealthBarServerEvents.enqueueFactionDefault(
                    context.getServerHandler().field_147369_b,
                    message.factionId,
                    message.mode);
            return null;
        }
    }
}
