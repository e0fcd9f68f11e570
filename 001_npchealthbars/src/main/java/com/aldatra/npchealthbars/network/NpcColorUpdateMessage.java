/*
 * Carries an entity id and an NpcBarColorConfig to the server. toBytes writes the int id and then
 * calls the config's writeTo, and fromBytes reads them back through readFrom. The Handler passes
 * both, with context.getServerHandler().field_147369_b, to HealthBarServerEvents.enqueueNpcColor.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.HealthBarServerEvents;
import com.aldatra.npchealthbars.NpcBarColorConfig;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class NpcColorUpdateMessage implements IMessage {
    private int entityId;
    private NpcBarColorConfig config = new NpcBarColorConfig();

    public NpcColorUpdateMessage() {
    }

    public NpcColorUpdateMessage(int entityId, NpcBarColorConfig config) {
        this.entityId = entityId;
        // Stores the value from copy(), or a default config for null, so toBytes always has an
        // object to call writeTo on.
        this.config = config == null ? new NpcBarColorConfig() : config.copy();
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        config = NpcBarColorConfig.readFrom(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        config.writeTo(buf);
    }

    public static class Handler implements IMessageHandler<NpcColorUpdateMessage, IMessage> {
        @Override
        public IMessage onMessage(NpcColorUpdateMessage message, MessageContext context) {
            HealthBarServerEvents.enqueueNpcColor(
                    context.getServerHandler().field_147369_b,
                    message.entityId,
                    message.config);
            return null;
        }
    }
}
