/*
 * Carries the same faction style fields as FactionStyleUpdateMessage, with an identical wire
 * layout, because it calls that class's static writeConfig and readConfig. Its Handler applies
 * each field through ClientFactionDefaults. Unlike the update message's config constructor, the
 * six-argument constructor here takes modern and customColor as given instead of deriving them
 * from the config.
 */
package com.aldatra.npchealthbars.network;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.client.ClientFactionDefaults;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class FactionStyleSyncMessage implements IMessage {
    private int factionId;
    private boolean modern;
    private byte verticalOffset;
    private byte colorTheme;
    private int customColor;
    private FactionBarConfig config = new FactionBarConfig();

    public FactionStyleSyncMessage() {
    }

    public FactionStyleSyncMessage(int factionId, boolean modern, byte verticalOffset, byte colorTheme, int customColor) {
        this.factionId = factionId;
        this.modern = modern;
        this.verticalOffset = verticalOffset;
        this.colorTheme = colorTheme;
        this.customColor = customColor;
        this.config.style = modern ? FactionBarConfig.STYLE_MODERN : FactionBarConfig.STYLE_DEFAULT;
        // Zero leaves the default primaryColor; any other value loses its top byte, so 0x80FF0000
        // gives 0xFF0000.
        if (customColor != 0) this.config.primaryColor = customColor & 0x00FFFFFF;
    }

    public FactionStyleSyncMessage(int factionId, boolean modern, byte verticalOffset, byte colorTheme, int customColor,
                                   FactionBarConfig config) {
        this.factionId = factionId;
        this.modern = modern;
        this.verticalOffset = verticalOffset;
        this.colorTheme = colorTheme;
        this.customColor = customColor;
        this.config = config == null ? new FactionBarConfig() : config.copy();
        // Clamped here. writeConfig clamps again on send, and readConfig again on receipt.
        this.config.clamp();
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        factionId = buf.readInt();
        modern = buf.readBoolean();
        verticalOffset = buf.readByte();
        colorTheme = buf.readByte();
        customColor = buf.readInt();
        config = FactionStyleUpdateMessage.readConfig(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(factionId);
        buf.writeBoolean(modern);
        buf.writeByte(verticalOffset);
        buf.writeByte(colorTheme);
        buf.writeInt(customColor);
        FactionStyleUpdateMessage.writeConfig(buf, config);
    }

    public static class Handler implements IMessageHandler<FactionStyleSyncMessage, IMessage> {
        @Override
        public IMessage onMessage(FactionStyleSyncMessage message, MessageContext context) {
            // Calls five setters with the same factionId, applying the full config last through
            // setAdvanced.
            ClientFactionDefaults.setModern(message.factionId, message.modern);
            ClientFactionDefaults.setVerticalOffset(message.factionId, message.verticalOffset);
            ClientFactionDefaults.setColorTheme(message.factionId, message.colorTheme);
            ClientFactionDefaults.setCustomColor(message.factionId, message.customColor);
            ClientFactionDefaults.setAdvanced(message.factionId, message.config);
            return null;
        }
    }
}
