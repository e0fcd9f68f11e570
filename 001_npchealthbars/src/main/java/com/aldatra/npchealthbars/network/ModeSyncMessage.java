/*
 * Carries one entity's health-bar state from the server to the client. The state covers the
 * display mode, an override flag with category, color and scale overrides, shield values, the
 * phase counters and name, a flash serial, a boss mode and three config objects (boss, world
 * colors, world bar). The 13-, 15- and 16-argument constructors chain into the 17-argument one.
 * Each fills the missing trailing values with (byte) 0 or new default configs, so they all end in
 * the same null checks and copies. toBytes and fromBytes share one fixed field order and hand the
 * three config blocks to their own writeTo and readFrom.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;
import com.aldatra.npchealthbars.NpcWorldBarConfig;
import com.aldatra.npchealthbars.client.ClientHealthBarModes;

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
     * -1 stays the category override for messages built with the no-argument or three-argument
     * constructor until fromBytes overwrites it.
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
     * Empty rather than null, because toBytes passes it to ByteBufUtils.writeUTF8String, which
     * needs a string to encode.
     */
    private String phaseName = "";
    private int flashSerial;
    private byte bossMode;
    /**
     * Default instances let a message built with the three-argument constructor still go through
     * toBytes, which calls writeTo on each config without a null check.
     */
    private NpcBossBarConfig bossConfig = new NpcBossBarConfig();
    private NpcBarColorConfig worldColors = new NpcBarColorConfig();
    private NpcWorldBarConfig worldConfig = new NpcWorldBarConfig();

    public ModeSyncMessage() {
    }

    /**
     * Sets only the entity, mode and override. Every other field keeps its initializer:
     * categoryOverride -1, phaseName "" and default configs.
     */
    public ModeSyncMessage(int entityId, byte mode, boolean override) {
        this.entityId = entityId;
        this.mode = mode;
        this.override = override;
    }

    public ModeSyncMessage(
            int entityId,
            byte mode,
            boolean override,
            byte categoryOverride,
            int primaryColorOverride,
            int damageColorOverride,
            float scaleOverride,
            float shield,
            float shieldMax,
            int phase,
            int phaseTotal,
            String phaseName,
            int flashSerial) {
        // Supplies bossMode (byte) 0 and new default boss and world-color configs. The world bar
        // config is filled in further down the chain.
        this(
                entityId,
                mode,
                override,
                categoryOverride,
                primaryColorOverride,
                damageColorOverride,
                scaleOverride,
                shield,
                shieldMax,
                phase,
                phaseTotal,
                phaseName,
                flashSerial,
                (byte) 0,
                new NpcBossBarConfig(),
                new NpcBarColorConfig());
    }

    public ModeSyncMessage(
            int entityId,
            byte mode,
            boolean override,
            byte categoryOverride,
            int primaryColorOverride,
            int damageColorOverride,
            float scaleOverride,
            float shield,
            float shieldMax,
            int phase,
            int phaseTotal,
            String phaseName,
            int flashSerial,
            byte bossMode,
            NpcBossBarConfig bossConfig) {
        // Keeps the caller's bossConfig and adds only a default NpcBarColorConfig.
        this(
                entityId,
                mode,
                override,
                categoryOverride,
                primaryColorOverride,
                damageColorOverride,
                scaleOverride,
                shield,
                shieldMax,
                phase,
                phaseTotal,
                phaseName,
                flashSerial,
                bossMode,
                bossConfig,
                new NpcBarColorConfig());
    }

    public ModeSyncMessage(
            int entityId,
            byte mode,
            boolean override,
            byte categoryOverride,
            int primaryColorOverride,
            int damageColorOverride,
            float scaleOverride,
            float shield,
            float shieldMax,
            int phase,
            int phaseTotal,
            String phaseName,
            int flashSerial,
            byte bossMode,
            NpcBossBarConfig bossConfig,
            NpcBarColorConfig worldColors) {
        // Appends a default NpcWorldBarConfig as the final argument.
        this(
                entityId,
                mode,
                override,
                categoryOverride,
                primaryColorOverride,
                damageColorOverride,
                scaleOverride,
                shield,
                shieldMax,
                phase,
                phaseTotal,
                phaseName,
                flashSerial,
                bossMode,
                bossConfig,
                worldColors,
                new NpcWorldBarConfig());
    }

    /**
     * The only constructor that assigns every field. A null phaseName becomes "", and each null
     * config becomes a new default; otherwise the value from its copy() is stored.
     */
    public ModeSyncMessage(
            int entityId,
            byte mode,
            boolean override,
            byte categoryOverride,
            int primaryColorOverride,
            int damageColorOverride,
            float scaleOverride,
            float shield,
            float shieldMax,
            int phase,
            int phaseTotal,
            String phaseName,
            int flashSerial,
            byte bossMode,
            NpcBossBarConfig bossConfig,
            NpcBarColorConfig worldColors,
            NpcWorldBarConfig worldConfig) {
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
        this.bossConfig = bossConfig == null ? new NpcBossBarConfig() : bossConfig.copy();
        this.worldColors = worldColors == null ? new NpcBarColorConfig() : worldColors.copy();
        this.worldConfig = worldConfig == null ? new NpcWorldBarConfig() : worldConfig.copy();
    }

    /**
     * Reads in the order toBytes writes: 35 bytes of fixed fields, the length-prefixed phase name,
     * 5 more bytes, then the config blocks. With an empty phase name, everything before the config
     * blocks takes 35 + 1 + 5 = 41 bytes. A change to one method must be matched in the other.
     */
    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        mode = buf.readByte();
        override = buf.readBoolean();
        categoryOverride = buf.readByte();
        primaryColorOverride = buf.readInt();
        damageColorOverride = buf.readInt();
        scaleOverride = buf.readFloat();
        shield = buf.readFloat();
        shieldMax = buf.readFloat();
        phase = buf.readInt();
        phaseTotal = buf.readInt();
        phaseName = ByteBufUtils.readUTF8String(buf);
        flashSerial = buf.readInt();
        bossMode = buf.readByte();
        // Each readFrom must consume exactly what the matching writeTo produced, in boss, colors,
        // world order, or the next block starts at the wrong byte.
        bossConfig = NpcBossBarConfig.readFrom(buf);
        worldColors = NpcBarColorConfig.readFrom(buf);
        worldConfig = NpcWorldBarConfig.readFrom(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeByte(mode);
        buf.writeBoolean(override);
        buf.writeByte(categoryOverride);
        buf.writeInt(primaryColorOverride);
        buf.writeInt(damageColorOverride);
        buf.writeFloat(scaleOverride);
        buf.writeFloat(shield);
        buf.writeFloat(shieldMax);
        buf.writeInt(phase);
        buf.writeInt(phaseTotal);
        // writeUTF8String puts a variable-length size before the UTF-8 bytes, so no field after
        // this point has a fixed offset.
        ByteBufUtils.writeUTF8String(buf, phaseName);
        buf.writeInt(flashSerial);
        buf.writeByte(bossMode);
        bossConfig.writeTo(buf);
        worldColors.writeTo(buf);
        worldConfig.writeTo(buf);
    }

    public static class Handler implements IMessageHandler<ModeSyncMessage, IMessage> {
        @Override
        public IMessage onMessage(ModeSyncMessage message, MessageContext context) {
            // Hands the whole decoded state to ClientHealthBarModes.setState in one call, with the
            // arguments in the same order as the full constructor.
            ClientHealthBarModes.setState(
                    message.entityId,
                    message.mode,
                    message.override,
                    message.categoryOverride,
                    message.primaryColorOverride,
                    message.damageColorOverride,
                    message.scaleOverride,
                    message.shield,
                    message.shieldMax,
                    message.phase,
                    message.phaseTotal,
                    message.phaseName,
                    message.flashSerial,
                    message.bossMode,
                    message.bossConfig,
                    message.worldColors,
                    message.worldConfig);
            // Null means the client sends nothing back.
            return null;
        }
    }
}
