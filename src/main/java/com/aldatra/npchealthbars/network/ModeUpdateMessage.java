/*
 * Sends a mode change for one entity from a client to the server as five bytes: an int entity id
 * and a byte mode. The Handler first offers the message to
 * LinkedHealthBarManager.handleModeMessage. If that returns true, nothing else happens; otherwise
 * the mode is queued with the sending player through HealthBarServerEvents.enqueue.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.HealthBarServerEvents;
import com.aldatra.npchealthbars.LinkedHealthBarManager;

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

   public void fromBytes(ByteBuf buf) {
      this.entityId = buf.readInt();
      this.mode = buf.readByte();
   }

   public void toBytes(ByteBuf buf) {
      buf.writeInt(this.entityId);
      buf.writeByte(this.mode);
   }

   public static class Handler implements IMessageHandler<ModeUpdateMessage, IMessage> {
      public IMessage onMessage(ModeUpdateMessage message, MessageContext ctx) {
         // A true result means the linked path took the message, so the generic enqueue below is
         // skipped.
         if (LinkedHealthBarManager.handleModeMessage(message, ctx)) {
            return null;
         } else {
            HealthBarServerEvents.enqueue(ctx.getServerHandler().field_147369_b, message.entityId, message.mode);
            return null;
         }
      }
   }
}
