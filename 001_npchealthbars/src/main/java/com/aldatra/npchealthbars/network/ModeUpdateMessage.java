/*
 * Sends an entity id and a mode byte, five bytes on the wire, to the server. There the Handler
 * passes them, with context.getServerHandler().field_147369_b, to HealthBarServerEvents.enqueue.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.HealthBarServerEvents;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class ModeUpdateMessage implements IMessage {
    private int entityId;
    private byte mode;

    public ModeUpdateMessage() {
    }

    public ModeUpdateMessage(int entityId, byte mode) {
        this.entityId = entityId;
        this.mode = mode;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        mode = buf.readByte();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeByte(mode);
    }

    public static class Handler implements IMessageHandler<ModeUpdateMessage, IMessage> {
        @Override
        public IMessage onMessage(ModeUpdateMessage message, MessageContext context) {
            // getServerHandler() is only available for messages received on the server, so this
            // handler must be registered for the server side.
            HealthBarServerEvents.enqueue(
                    context.getServerHandler().field_147369_b,
                    message.entityId,
                    message.mode);
            return null;
        }
    }
}
