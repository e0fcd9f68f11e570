/*
 * Holds one NPC's health-bar palette and converts it to and from an NBT compound stored under
 * DADHBWorldColors and a network buffer. clamp normalizes the values on every write and read. The
 * mode decides whether copyColorsFrom may overwrite the colors from a faction config.
 * DADHBWorldColors is also one of the shared keys that LinkedHealthBarManager copies across linked
 * NPCs.
 */
package com.aldatra.npchealthbars;

import com.aldatra.npchealthbars.client.HpTextColorSupport050;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

/**
 * One NPC-specific health bar palette.
 * In FACTION mode the colors follow the NPC faction; in CUSTOM mode they are kept as set.
 */
public class NpcBarColorConfig {
    /**
     * Names the nested compound inside the entity's root compound, which readNBT looks up.
     */
    public static final String NBT_KEY = "DADHBWorldColors";

    public static final byte FACTION = 0;
    public static final byte CUSTOM = 1;

    /**
     * These defaults remain when the NBT key or a single entry is missing.
     */
    public byte mode = FACTION;
    public byte colorPreset = HealthBarPalette.CLASSIC_GREEN;
    public int primaryColor = 0x63C878;
    public int damageColor = 0xE7D7A0;
    public int healColor = 0x72E18F;
    public int backgroundColor = 0x171717;
    public int borderColor = 0x080808;
    public int shieldColor = 0x55B8FF;
    public int hpTextColor = 0xF4F4F4;

    /**
     * Copies field by field. Since every field is a primitive, the copy is fully independent of
     * the original.
     */
    public NpcBarColorConfig copy() {
        NpcBarColorConfig c = new NpcBarColorConfig();
        c.mode = mode;
        c.colorPreset = colorPreset;
        c.primaryColor = primaryColor;
        c.damageColor = damageColor;
        c.healColor = healColor;
        c.backgroundColor = backgroundColor;
        c.borderColor = borderColor;
        c.shieldColor = shieldColor;
        c.hpTextColor = hpTextColor;
        return c;
    }

    /**
     * Does nothing in CUSTOM mode or when faction is null. The mode itself is never changed here.
     */
    public void copyColorsFrom(FactionBarConfig faction) {
        if (mode == CUSTOM || faction == null) return;
        colorPreset = faction.colorPreset;
        primaryColor = faction.primaryColor;
        damageColor = faction.damageColor;
        healColor = faction.healColor;
        backgroundColor = faction.backgroundColor;
        borderColor = faction.borderColor;
        shieldColor = faction.shieldColor;
        hpTextColor = faction.hpTextColor;
        clamp();
    }

    /**
     * Any mode other than CUSTOM becomes FACTION, so 7 becomes FACTION. Colors are masked to 24
     * bits, so 0xFF63C878 becomes 0x63C878, and a negative int loses its high byte.
     */
    public void clamp() {
        mode = mode == CUSTOM ? CUSTOM : FACTION;
        colorPreset = HealthBarPalette.clamp(colorPreset);
        primaryColor = primaryColor & 0xFFFFFF;
        damageColor = damageColor & 0xFFFFFF;
        healColor = healColor & 0xFFFFFF;
        backgroundColor = backgroundColor & 0xFFFFFF;
        borderColor = borderColor & 0xFFFFFF;
        shieldColor = shieldColor & 0xFFFFFF;
        hpTextColor = hpTextColor & 0xFFFFFF;
    }

    /**
     * Clamps this instance in place before writing, so calling it changes the object.
     */
    public NBTTagCompound writeNBT() {
        clamp();
        NBTTagCompound t = new NBTTagCompound();
        t.func_74774_a("Mode", mode);
        t.func_74774_a("Preset", colorPreset);
        t.func_74768_a("Primary", primaryColor);
        t.func_74768_a("Damage", damageColor);
        t.func_74768_a("Heal", healColor);
        t.func_74768_a("Background", backgroundColor);
        t.func_74768_a("Border", borderColor);
        t.func_74768_a("Shield", shieldColor);
        t.func_74768_a("HpTextColor", hpTextColor);
        return t;
    }

    /**
     * Returns all defaults when the root is null or has no NBT_KEY. Each absent entry keeps its
     * default, and HpTextColorSupport050.nbtColor receives the current default as its fallback.
     */
    public static NpcBarColorConfig readNBT(NBTTagCompound root) {
        NpcBarColorConfig c = new NpcBarColorConfig();
        if (root == null || !root.func_74764_b(NBT_KEY)) return c;
        NBTTagCompound t = root.func_74775_l(NBT_KEY);
        if (t.func_74764_b("Mode")) c.mode = t.func_74771_c("Mode");
        if (t.func_74764_b("Preset")) c.colorPreset = t.func_74771_c("Preset");
        if (t.func_74764_b("Primary")) c.primaryColor = t.func_74762_e("Primary");
        if (t.func_74764_b("Damage")) c.damageColor = t.func_74762_e("Damage");
        if (t.func_74764_b("Heal")) c.healColor = t.func_74762_e("Heal");
        if (t.func_74764_b("Background")) c.backgroundColor = t.func_74762_e("Background");
        if (t.func_74764_b("Border")) c.borderColor = t.func_74762_e("Border");
        if (t.func_74764_b("Shield")) c.shieldColor = t.func_74762_e("Shield");
        c.hpTextColor = HpTextColorSupport050.nbtColor(t, c.hpTextColor);
        c.clamp();
        return c;
    }

    /**
     * The wire layout is two bytes followed by seven ints, 30 bytes in all. readFrom must read the
     * fields in exactly this order.
     */
    public void writeTo(ByteBuf buf) {
        clamp();
        buf.writeByte(mode);
        buf.writeByte(colorPreset);
        buf.writeInt(primaryColor);
        buf.writeInt(damageColor);
        buf.writeInt(healColor);
        buf.writeInt(backgroundColor);
        buf.writeInt(borderColor);
        buf.writeInt(shieldColor);
        buf.writeInt(hpTextColor);
    }

    /**
     * Reads 30 bytes with no length check. clamp then normalizes whatever values arrived.
     */
    public static NpcBarColorConfig readFrom(ByteBuf buf) {
        NpcBarColorConfig c = new NpcBarColorConfig();
        c.mode = buf.readByte();
        c.colorPreset = buf.readByte();
        c.primaryColor = buf.readInt();
        c.damageColor = buf.readInt();
        c.healColor = buf.readInt();
        c.backgroundColor = buf.readInt();
        c.borderColor = buf.readInt();
        c.shieldColor = buf.readInt();
        c.hpTextColor = buf.readInt();
        c.clamp();
        return c;
    }
}
