/*
 * Carries one entity's health-bar display state to the client. This state covers the mode and
 * override flag, the category, color and scale overrides, shield values, phase data, a flash
 * serial, a boss mode and the boss, color and world-bar configs. The constructors telescope: each
 * shorter one supplies fresh default configs and a zero boss mode for what it omits, then calls
 * the next. toBytes writes the fields in a fixed order and appends two trailing values, which are
 * looked up at send time from LinkedHealthBarManager and TargetSync049. fromBytes reads the same
 * order and stores the trailing values directly into ClientLinkedState and ClientTargetState. The
 * Handler then passes the remaining fields to ClientHealthBarModes.setState.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.LinkedHealthBarManager;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;
import com.aldatra.npchealthbars.NpcWorldBarConfig;
import com.aldatra.npchealthbars.TargetSync049;
import com.aldatra.npchealthbars.client.ClientHealthBarModes;
import com.aldatra.npchealthbars.client.ClientLinkedState;
import com.aldatra.npchealthbars.client.ClientTargetState;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class ModeSyncMessage implements IMessage {
   private int entityId;
   private byte mode;
   private boolean override;
   /**
    * Keeps -1 only with the no-argument and three-argument constructors, until fromBytes
    * overwrites it. The longer constructors take the caller's value.
    */
   private byte categoryOverride = -1;
   private int primaryColorOverride;
   private int damageColorOverride;
   private float scaleOverride;
   private float shield;
   private float shieldMax;
   private int phase;
   private int phaseTotal;
   /**
    * Kept non-null, because the full constructor maps null to "", so toBytes always has a string
    * to write.
    */
   private String phaseName = "";
   private int flashSerial;
   private byte bossMode;
   private NpcBossBarConfig bossConfig = new NpcBossBarConfig();
   private NpcBarColorConfig worldColors = new NpcBarColorConfig();
   private NpcWorldBarConfig worldConfig = new NpcWorldBarConfig();

   public ModeSyncMessage() {
   }

   /**
    * Leaves the overrides, shield and phase fields at zero and every config at its default, while
    * categoryOverride stays -1.
    */
   public ModeSyncMessage(int entityId, byte mode, boolean override) {
      this.entityId = entityId;
      this.mode = mode;
      this.override = override;
   }

   /**
    * Delegates with bossMode 0 and new default configs, so every path ends in the full constructor
    * below.
    */
   public ModeSyncMessage(int entityId, byte mode, boolean override, byte categoryOverride, int primaryColorOverride, int damageColorOverride, float scaleOverride, float shield, float shieldMax, int phase, int phaseTotal, String phaseName, int flashSerial) {
      this(entityId, mode, override, categoryOverride, primaryColorOverride, damageColorOverride, scaleOverride, shield, shieldMax, phase, phaseTotal, phaseName, flashSerial, (byte)0, new NpcBossBarConfig(), new NpcBarColorConfig());
   }

   public ModeSyncMessage(int entityId, byte mode, boolean override, byte categoryOverride, int primaryColorOverride, int damageColorOverride, float scaleOverride, float shield, float shieldMax, int phase, int phaseTotal, String phaseName, int flashSerial, byte bossMode, NpcBossBarConfig bossCfg) {
      this(entityId, mode, override, categoryOverride, primaryColorOverride, damageColorOverride, scaleOverride, shield, shieldMax, phase, phaseTotal, phaseName, flashSerial, bossMode, bossCfg, new NpcBarColorConfig());
   }

   public ModeSyncMessage(int entityId, byte mode, boolean override, byte categoryOverride, int primaryColorOverride, int damageColorOverride, float scaleOverride, float shield, float shieldMax, int phase, int phaseTotal, String phaseName, int flashSerial, byte bossMode, NpcBossBarConfig bossCfg, NpcBarColorConfig colorCfg) {
      this(entityId, mode, override, categoryOverride, primaryColorOverride, damageColorOverride, scaleOverride, shield, shieldMax, phase, phaseTotal, phaseName, flashSerial, bossMode, bossCfg, colorCfg, new NpcWorldBarConfig());
   }

   public ModeSyncMessage(int entityId, byte mode, boolean override, byte categoryOverride, int primaryColorOverride, int damageColorOverride, float scaleOverride, float shield, float shieldMax, int phase, int phaseTotal, String phaseName, int flashSerial, byte bossMode, NpcBossBarConfig bossCfg, NpcBarColorConfig colorCfg, NpcWorldBarConfig worldCfg) {
      this.entityId = entityId;
      this.mode = mode;
      this.override = override;
      this.categoryOverride = categoryOverride;
      this.primaryColorOverride = primaryColorOverride;
      this.damageColorOverride = damageColorOverride;
      this.scaleOverride = scaleOverride;
      this.shield = shield;
      this.shieldMax = shieldMax;
      this.phase = phase;
      this.phaseTotal = phaseTotal;
      this.phaseName = phaseName == null ? "" : phaseName;
      this.flashSerial = flashSerial;
      this.bossMode = bossMode;
      // Stores each config's copy() result rather than the caller's object. A null config becomes
      // a default instance, so toBytes can call writeTo without a check.
      this.bossConfig = bossCfg == null ? new NpcBossBarConfig() : bossCfg.copy();
      this.worldColors = colorCfg == null ? new NpcBarColorConfig() : colorCfg.copy();
      this.worldConfig = worldCfg == null ? new NpcWorldBarConfig() : worldCfg.copy();
   }

   public void fromBytes(ByteBuf buf) {
      this.entityId = buf.readInt();
      this.mode = buf.readByte();
      this.override = buf.readBoolean();
      this.categoryOverride = buf.readByte();
      this.primaryColorOverride = buf.readInt();
      this.damageColorOverride = buf.readInt();
      this.scaleOverride = buf.readFloat();
      this.shield = buf.readFloat();
      this.shieldMax = buf.readFloat();
      this.phase = buf.readInt();
      this.phaseTotal = buf.readInt();
      // ByteBufUtils writes the string with a length prefix, so its size does not shift the fields
      // after it. Its position must still match toBytes.
      this.phaseName = ByteBufUtils.readUTF8String(buf);
      this.flashSerial = buf.readInt();
      this.bossMode = buf.readByte();
      // Each readFrom must consume exactly what the matching writeTo produced, because the
      // trailing fields below are detected only by counting the bytes left over.
      this.bossConfig = NpcBossBarConfig.readFrom(buf);
      this.worldColors = NpcBarColorConfig.readFrom(buf);
      this.worldConfig = NpcWorldBarConfig.readFrom(buf);
      // Linked flag and target player id are optional trailing fields.
      if (buf.readableBytes() > 0) {
         ClientLinkedState.set(this.entityId, buf.readBoolean());
      }

      // Needs all four bytes of the int. If only the one-byte flag remains, the target state is
      // left as it was.
      if (buf.readableBytes() >= 4) {
         ClientTargetState.set(this.entityId, buf.readInt());
      }

   }

   public void toBytes(ByteBuf buf) {
      buf.writeInt(this.entityId);
      buf.writeByte(this.mode);
      buf.writeBoolean(this.override);
      buf.writeByte(this.categoryOverride);
      buf.writeInt(this.primaryColorOverride);
      buf.writeInt(this.damageColorOverride);
      buf.writeFloat(this.scaleOverride);
      buf.writeFloat(this.shield);
      buf.writeFloat(this.shieldMax);
      buf.writeInt(this.phase);
      buf.writeInt(this.phaseTotal);
      ByteBufUtils.writeUTF8String(buf, this.phaseName);
      buf.writeInt(this.flashSerial);
      buf.writeByte(this.bossMode);
      this.bossConfig.writeTo(buf);
      this.worldColors.writeTo(buf);
      this.worldConfig.writeTo(buf);
      // These two values are not message fields. They are looked up for entityId each time the
      // message is serialized, so every send reflects the linked and target state at that moment.
      buf.writeBoolean(LinkedHealthBarManager.isLinkedEntityId(this.entityId));
      buf.writeInt(TargetSync049.getTargetPlayerId(this.entityId));
   }

   public static class Handler implements IMessageHandler<ModeSyncMessage, IMessage> {
      public IMessage onMessage(ModeSyncMessage message, MessageContext ctx) {
         // Forwards only the stored fields, because the linked and target state were already
         // applied in fromBytes.
         ClientHealthBarModes.setState(message.entityId, message.mode, message.override, message.categoryOverride, message.primaryColorOverride, message.damageColorOverride, message.scaleOverride, message.shield, message.shieldMax, message.phase, message.phaseTotal, message.phaseName, message.flashSerial, message.bossMode, message.bossConfig, message.worldColors, message.worldConfig);
         return null;
      }
   }
}
