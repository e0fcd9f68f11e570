/*
 * Sends an entity id, a boss mode byte and an NpcBossBarConfig to the server. The config block is
 * written after five fixed bytes and read back through NpcBossBarConfig.readFrom. The Handler
 * forwards all three, with context.getServerHandler().field_147369_b, to
 * HealthBarServerEvents.enqueueBossConfig.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.HealthBarServerEvents;
import com.aldatra.npchealthbars.NpcBossBarConfig;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class BossConfigUpdateMessage implements IMessage {
    private int entityId;
    private byte bossMode;
    private NpcBossBarConfig config = new NpcBossBarConfig();

    public BossConfigUpdateMessage() {
    }

    public BossConfigUpdateMessage(int entityId, byte bossMode, NpcBossBarConfig config) {
        this.entityId = entityId;
        this.bossMode = bossMode;
        // A null config becomes a new default, so the later writeTo call in toBytes has a target.
        this.config = config == null ? new NpcBossBarConfig() : config.copy();
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        bossMode = buf.readByte();
        config = NpcBossBarConfig.readFrom(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeByte(bossMode);
        // The config block comes after the id and mode, so readFrom in fromBytes must start at
        // byte 5.
        config.writeTo(buf);
    }

    public static class Handler implements IMessageHandler<BossConfigUpdateMessage, IMessage> {
        @Override
        public IMessage onMessage(BossConfigUpdateMessage message, MessageContext context) {
            HealthBarServerEvents.enqueueBossConfig(
                    context.getServerHandler().field_147369_b,
                    message.entityId,
                    message.bossMode,
                    message.config);
            return null;
        }
    }
}
