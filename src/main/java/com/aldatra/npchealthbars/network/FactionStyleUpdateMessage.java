/*
 * Carries a faction's health-bar style from a client to the server: a faction id, a modern flag, a
 * vertical offset, a color theme and a custom color, followed by a full FactionBarConfig. Both
 * value constructors fill the header fields and the config so that the two agree. toBytes writes
 * the header and then the config through writeConfig, and fromBytes reads them back in the same
 * order through readConfig. The Handler passes every field, with the sending player, to
 * HealthBarServerEvents.enqueueFactionStyle.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.HealthBarServerEvents;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class FactionStyleUpdateMessage implements IMessage {
   private int factionId;
   private boolean modern;
   private byte verticalOffset;
   private byte colorTheme;
   private int customColor;
   /**
    * Starts as a default instance, so a message built with the no-argument constructor never holds
    * a null config before fromBytes replaces it.
    */
   private FactionBarConfig config = new FactionBarConfig();

   public FactionStyleUpdateMessage() {
   }

   /**
    * Only style and primary color are set on the config here; every other config field keeps its
    * FactionBarConfig default.
    */
   public FactionStyleUpdateMessage(int factionId, boolean modern, byte verticalOffset, byte colorTheme, int customColor) {
      this.factionId = factionId;
      this.modern = modern;
      this.verticalOffset = verticalOffset;
      this.colorTheme = colorTheme;
      this.customColor = customColor;
      this.config.style = modern ? FactionBarConfig.STYLE_MODERN : FactionBarConfig.STYLE_DEFAULT;
      // A customColor of 0 leaves the default primary color. Otherwise the top byte is masked off,
      // so 0xFF336699 becomes 0x336699.
      if (customColor != 0) {
         this.config.primaryColor = customColor & 0x00FFFFFF;
      }
   }

   /**
    * The modern flag and customColor are derived from the clamped config, so the header never
    * contradicts the config that follows it. A null config gives defaults.
    */
   public FactionStyleUpdateMessage(int factionId, byte verticalOffset, byte colorTheme, FactionBarConfig config) {
      this.factionId = factionId;
      this.verticalOffset = verticalOffset;
      this.colorTheme = colorTheme;
      // The clamp applies to the copy() result, not to the caller's instance.
      this.config = config == null ? new FactionBarConfig() : config.copy();
      this.config.clamp();
      this.modern = this.config.style == FactionBarConfig.STYLE_MODERN;
      this.customColor = this.config.primaryColor;
   }

   public void fromBytes(ByteBuf buf) {
      this.factionId = buf.readInt();
      this.modern = buf.readBoolean();
      this.verticalOffset = buf.readByte();
      this.colorTheme = buf.readByte();
      this.customColor = buf.readInt();
      this.config = readConfig(buf);
   }

   public void toBytes(ByteBuf buf) {
      buf.writeInt(this.factionId);
      buf.writeBoolean(this.modern);
      buf.writeByte(this.verticalOffset);
      buf.writeByte(this.colorTheme);
      buf.writeInt(this.customColor);
      writeConfig(buf, this.config);
   }

   /**
    * Writes 22 fields in a fixed order: five bytes, four floats, four booleans and nine ints,
    * which comes to 61 bytes. readConfig must use exactly this order and these widths, or every
    * field after the first mismatch is misread. With the 11-byte header, the whole message is 72
    * bytes.
    */
   public static void writeConfig(ByteBuf buf, FactionBarConfig config) {
      FactionBarConfig c = config == null ? new FactionBarConfig() : config.copy();
      // Clamping the copy keeps out-of-range values off the wire without changing the caller's
      // config.
      c.clamp();
      buf.writeByte(c.category);
      buf.writeByte(c.style);
      buf.writeByte(c.frame);
      buf.writeFloat(c.scale);
      buf.writeFloat(c.maxDistance);
      buf.writeFloat(c.fadeLength);
      buf.writeByte(c.hpText);
      buf.writeBoolean(c.damageTrail);
      buf.writeInt(c.trailDelayMs);
      buf.writeFloat(c.trailSpeed);
      buf.writeBoolean(c.hitFlash);
      buf.writeBoolean(c.healingFlash);
      buf.writeBoolean(c.largeHitPulse);
      buf.writeByte(c.colorPreset);
      buf.writeInt(c.primaryColor);
      buf.writeInt(c.damageColor);
      buf.writeInt(c.healColor);
      buf.writeInt(c.backgroundColor);
      buf.writeInt(c.borderColor);
      buf.writeInt(c.shieldColor);
      buf.writeInt(c.targetHoldTicks);
      buf.writeInt(c.hpTextColor);
   }

   public static FactionBarConfig readConfig(ByteBuf buf) {
      FactionBarConfig config = new FactionBarConfig();
      config.category = buf.readByte();
      config.style = buf.readByte();
      config.frame = buf.readByte();
      config.scale = buf.readFloat();
      config.maxDistance = buf.readFloat();
      config.fadeLength = buf.readFloat();
      config.hpText = buf.readByte();
      config.damageTrail = buf.readBoolean();
      config.trailDelayMs = buf.readInt();
      config.trailSpeed = buf.readFloat();
      config.hitFlash = buf.readBoolean();
      config.healingFlash = buf.readBoolean();
      config.largeHitPulse = buf.readBoolean();
      config.colorPreset = buf.readByte();
      config.primaryColor = buf.readInt();
      config.damageColor = buf.readInt();
      config.healColor = buf.readInt();
      config.backgroundColor = buf.readInt();
      config.borderColor = buf.readInt();
      config.shieldColor = buf.readInt();
      config.targetHoldTicks = buf.readInt();
      config.hpTextColor = buf.readInt();
      // Clamps again on receipt, so whatever the sender wrote, the values pass the same range
      // limits.
      config.clamp();
      return config;
   }

   public static class Handler implements IMessageHandler<FactionStyleUpdateMessage, IMessage> {
      public IMessage onMessage(FactionStyleUpdateMessage message, MessageContext ctx) {
         // Returning null sends no reply.
         HealthBarServerEvents.enqueueFactionStyle(ctx.getServerHandler().field_147369_b, message.factionId, message.modern, message.verticalOffset, message.colorTheme, message.customColor, message.config);
         return null;
      }
   }
}
