/*
 * Sends an NPC's bar color config from a client to the server, optionally together with a
 * world-bar config. On the wire come the entity id, the color config, a boolean presence flag and,
 * only when that flag is true, the world config. The Handler always queues the colors with the
 * sending player. It queues the world config separately through NpcWorldConfigQueue051, and only
 * when one arrived.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.HealthBarServerEvents;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcWorldBarConfig;
import com.aldatra.npchealthbars.NpcWorldConfigQueue051;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public class NpcColorUpdateMessage implements IMessage {
   private int entityId;
   private NpcBarColorConfig config = new NpcBarColorConfig();
   /**
    * Null means absent. Unlike config, this field has no default, and the two-argument constructor
    * leaves it null.
    */
   private NpcWorldBarConfig worldConfig;

   public NpcColorUpdateMessage() {
   }

   public NpcColorUpdateMessage(int entityId, NpcBarColorConfig config) {
      this(entityId, config, null);
   }

   public NpcColorUpdateMessage(int entityId, NpcBarColorConfig config, NpcWorldBarConfig worldConfig) {
      this.entityId = entityId;
      // Stores copy() results. A null color config becomes defaults, but a null world config stays
      // null to mean not sent.
      this.config = config == null ? new NpcBarColorConfig() : config.copy();
      this.worldConfig = worldConfig == null ? null : worldConfig.copy();
   }

   public void fromBytes(ByteBuf buf) {
      this.entityId = buf.readInt();
      this.config = NpcBarColorConfig.readFrom(buf);
      // The flag must be read before the optional body, mirroring the order in toBytes.
      this.worldConfig = buf.readBoolean() ? NpcWorldBarConfig.readFrom(buf) : null;
   }

   public void toBytes(ByteBuf buf) {
      buf.writeInt(this.entityId);
      (this.config == null ? new NpcBarColorConfig() : this.config).writeTo(buf);
      // The flag tells fromBytes whether a world config follows, so an absent one costs a single
      // byte and no body.
      boolean hasWorld = this.worldConfig != null;
      buf.writeBoolean(hasWorld);
      if (hasWorld) {
         this.worldConfig.writeTo(buf);
      }

   }

   public static class Handler implements IMessageHandler<NpcColorUpdateMessage, IMessage> {
      public IMessage onMessage(NpcColorUpdateMessage message, MessageContext ctx) {
         EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
         HealthBarServerEvents.enqueueNpcColor(player, message.entityId, message.config);
         // The color update is always queued, but the world config queue is touched only when the
         // sender included one.
         if (message.worldConfig != null) {
            NpcWorldConfigQueue051.enqueue(player, message.entityId, message.worldConfig);
         }

         return null;
      }
   }
}
