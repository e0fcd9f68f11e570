/*
 * Holds the colour set for NPC health bars: a mode choosing between faction colours and custom
 * ones, a palette preset and six 24-bit RGB colours. Values come in from a faction's settings
 * through copyColorsFrom, from saved NBT through readNBT, or from a network buffer through
 * readFrom. They go out through writeNBT and writeTo. Every path in and out runs clamp, so stored
 * and sent values stay within the mode, preset and colour ranges it enforces.
 */
package com.aldatra.npchealthbars;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

public class NpcBarColorConfig {
    public static final String NBT_KEY = "DADHBWorldColors";
    public static final byte FACTION = 0;
    public static final byte CUSTOM = 1;

    /**
     * Only FACTION and CUSTOM survive clamp; any other byte falls back to FACTION.
     */
    public byte mode = FACTION;
    public byte colorPreset = HealthBarPalette.CLASSIC_GREEN;
    public int primaryColor = 0x63C878;
    public int damageColor = 0xE7D7A0;
    public int healColor = 0x72E18F;
    public int backgroundColor = 0x171717;
    public int borderColor = 0x080808;
    public int shieldColor = 0x55B8FF;

    public NpcBarColorConfig copy() {
        NpcBarColorConfig colors = new NpcBarColorConfig();
        colors.mode = mode;
        colors.colorPreset = colorPreset;
        colors.primaryColor = primaryColor;
        colors.damageColor = damageColor;
        colors.healColor = healColor;
        colors.backgroundColor = backgroundColor;
        colors.borderColor = borderColor;
        colors.shieldColor = shieldColor;
        return colors;
    }

    /**
     * Copies the preset and the six colours but leaves mode untouched, and a null faction changes
     * nothing. The copied values are then clamped so they obey this class's ranges.
     */
    public void copyColorsFrom(FactionBarConfig faction) {
        if (faction == null) return;
        colorPreset = faction.colorPreset;
        primaryColor = faction.primaryColor;
        damageColor = faction.damageColor;
        healColor = faction.healColor;
        backgroundColor = faction.backgroundColor;
        borderColor = faction.borderColor;
        shieldColor = faction.shieldColor;
        clamp();
    }

    public void clamp() {
        mode = mode == CUSTOM ? CUSTOM : FACTION;
        colorPreset = HealthBarPalette.clamp(colorPreset);
        // Masking keeps only the low 24 RGB bits, so 0xFF63C878 becomes 0x63C878 and a negative
        // int becomes a non-negative colour.
        primaryColor &= 0xFFFFFF;
        damageColor &= 0xFFFFFF;
        healColor &= 0xFFFFFF;
        backgroundColor &= 0xFFFFFF;
        borderColor &= 0xFFFFFF;
        shieldColor &= 0xFFFFFF;
    }

    public NBTTagCompound writeNBT() {
        // Clamps this object in place before writing, so saving also normalises the live instance.
        clamp();
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74774_a("Mode", mode);
        tag.func_74774_a("Preset", colorPreset);
        tag.func_74768_a("Primary", primaryColor);
        tag.func_74768_a("Damage", damageColor);
        tag.func_74768_a("Heal", healColor);
        tag.func_74768_a("Background", backgroundColor);
        tag.func_74768_a("Border", borderColor);
        tag.func_74768_a("Shield", shieldColor);
        return tag;
    }

    public static NpcBarColorConfig readNBT(NBTTagCompound root) {
        NpcBarColorConfig colors = new NpcBarColorConfig();
        // A null root, or one without the NBT_KEY compound, yields the defaults. Inside that
        // compound each missing key keeps its default, so partial tags still load.
        if (root == null) return colors;
        if (!root.func_74764_b(NBT_KEY)) return colors;
        NBTTagCompound tag = root.func_74775_l(NBT_KEY);
        if (tag.func_74764_b("Mode")) colors.mode = tag.func_74771_c("Mode");
        if (tag.func_74764_b("Preset")) colors.colorPreset = tag.func_74771_c("Preset");
        if (tag.func_74764_b("Primary")) colors.primaryColor = tag.func_74762_e("Primary");
        if (tag.func_74764_b("Damage")) colors.damageColor = tag.func_74762_e("Damage");
        if (tag.func_74764_b("Heal")) colors.healColor = tag.func_74762_e("Heal");
        if (tag.func_74764_b("Background")) colors.backgroundColor = tag.func_74762_e("Background");
        if (tag.func_74764_b("Border")) colors.borderColor = tag.func_74762_e("Border");
        if (tag.func_74764_b("Shield")) colors.shieldColor = tag.func_74762_e("Shield");
        colors.clamp();
        return colors;
    }

    public void writeTo(ByteBuf buffer) {
        // Writes 26 bytes: mode and preset as one byte each, then six four-byte colours. readFrom
        // must consume them in exactly this order.
        clamp();
        buffer.writeByte(mode);
        buffer.writeByte(colorPreset);
        buffer.writeInt(primaryColor);
        buffer.writeInt(damageColor);
        buffer.writeInt(healColor);
        buffer.writeInt(backgroundColor);
        buffer.writeInt(borderColor);
        buffer.writeInt(shieldColor);
    }

    public static NpcBarColorConfig readFrom(ByteBuf buffer) {
        NpcBarColorConfig colors = new NpcBarColorConfig();
        colors.mode = buffer.readByte();
        colors.colorPreset = buffer.readByte();
        colors.primaryColor = buffer.readInt();
        colors.damageColor = buffer.readInt();
        colors.healColor = buffer.readInt();
        colors.backgroundColor = buffer.readInt();
        colors.borderColor = buffer.readInt();
        colors.shieldColor = buffer.readInt();
        // Clamping after the read turns any out-of-range mode byte or high colour bits from the
        // buffer into valid values.
        colors.clamp();
        return colors;
    }
}
