/*
 * Carries one faction's health-bar style to the side that handles it: the faction id, a modern
 * flag, a vertical offset, a color theme, a custom color and a full FactionBarConfig. toBytes
 * writes the five plain fields and then the config through writeConfig. fromBytes reads them back
 * in the same order through readConfig. FactionStyleSyncMessage calls the same two static helpers,
 * so both messages share one config layout. The nested Handler passes every field on to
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
     * Created here because the five-argument constructor writes config.style and
     * config.primaryColor straight into it; fromBytes replaces it with the decoded config.
     */
    private FactionBarConfig config = new FactionBarConfig();

    public FactionStyleUpdateMessage() {
    }

    public FactionStyleUpdateMessage(int factionId, boolean modern, byte verticalOffset, byte colorTheme, int customColor) {
        this.factionId = factionId;
        this.modern = modern;
        this.verticalOffset = verticalOffset;
        this.colorTheme = colorTheme;
        this.customColor = customColor;
        // The modern flag also picks config.style, so the plain flag and the config agree on
        // style.
        this.config.style = modern ? FactionBarConfig.STYLE_MODERN : FactionBarConfig.STYLE_DEFAULT;
        // Zero keeps the config's default primaryColor; any other value has its top byte masked
        // off, so 0xFF123456 becomes 0x123456.
        if (customColor != 0) this.config.primaryColor = customColor & 0x00FFFFFF;
    }

    public FactionStyleUpdateMessage(int factionId, byte verticalOffset, byte colorTheme, FactionBarConfig config) {
        this.factionId = factionId;
        this.verticalOffset = verticalOffset;
        this.colorTheme = colorTheme;
        // clamp() runs on the object returned by copy(), or on a new default when config is null,
        // not on the argument reference.
        this.config = config == null ? new FactionBarConfig() : config.copy();
        this.config.clamp();
        // modern and customColor are derived from the clamped config instead of being passed in,
        // so they match what writeConfig sends.
        this.modern = this.config.style == FactionBarConfig.STYLE_MODERN;
        this.customColor = this.config.primaryColor;
    }

    /**
     * Reads in exactly the order toBytes writes: 11 bytes of plain fields (int, boolean, two
     * bytes, int), then the 57-byte config block.
     */
    @Override
    public void fromBytes(ByteBuf buf) {
        factionId = buf.readInt();
        modern = buf.readBoolean();
        verticalOffset = buf.readByte();
        colorTheme = buf.readByte();
        customColor = buf.readInt();
        config = readConfig(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(factionId);
        buf.writeBoolean(modern);
        buf.writeByte(verticalOffset);
        buf.writeByte(colorTheme);
        buf.writeInt(customColor);
        writeConfig(buf, config);
    }

    /**
     * Writes 21 config fields, 57 bytes in all: five bytes, four 4-byte floats, four 1-byte
     * booleans and eight 4-byte ints. readConfig must read the same fields in the same order and
     * widths, or every later field shifts. A null config is sent as a default one.
     */
    public static void writeConfig(ByteBuf buf, FactionBarConfig config) {
        FactionBarConfig c = config == null ? new FactionBarConfig() : config.copy();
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
    }

    /**
     * Mirrors writeConfig field for field. The final clamp() brings any out-of-range values
     * received from the wire back within the config's bounds.
     */
    public static FactionBarConfig readConfig(ByteBuf buf) {
        FactionBarConfig c = new FactionBarConfig();
        c.category = buf.readByte();
        c.style = buf.readByte();
        c.frame = buf.readByte();
        c.scale = buf.readFloat();
        c.maxDistance = buf.readFloat();
        c.fadeLength = buf.readFloat();
        c.hpText = buf.readByte();
        c.damageTrail = buf.readBoolean();
        c.trailDelayMs = buf.readInt();
        c.trailSpeed = buf.readFloat();
        c.hitFlash = buf.readBoolean();
        c.healingFlash = buf.readBoolean();
        c.largeHitPulse = buf.readBoolean();
        c.colorPreset = buf.readByte();
        c.primaryColor = buf.readInt();
        c.damageColor = buf.readInt();
        c.healColor = buf.readInt();
        c.backgroundColor = buf.readInt();
        c.borderColor = buf.readInt();
        c.shieldColor = buf.readInt();
        c.targetHoldTicks = buf.readInt();
        c.clamp();
        return c;
    }

    public static class Handler implements IMessageHandler<FactionStyleUpdateMessage, IMessage> {
        @Override
        public IMessage onMessage(FactionStyleUpdateMessage message, MessageContext context) {
            // getServerHandler() is only usable for messages received on the server, so this
            // handler must be registered for that side.
            HealthBarServerEvents.enqueueFactionStyle(
                    context.getServerHandler().field_147369_b,
                    message.factionId,
                    message.modern,
                    message.verticalOffset,
                    message.colorTheme,
                    message.customColor,
                    message.config);
            // Returning null means no reply message is sent.
            return null;
        }
    }
}
