/*
 * Holds one NPC's boss bar settings and carries them in two formats: an NBT compound for saving,
 * and a fixed-order binary layout on a Netty ByteBuf. writeNBT and writeTo clamp this object
 * before emitting. readFrom and a non-null readNBT clamp what they build, so values crossing
 * either boundary pass through clamp. Next to the modern color fields it keeps a separate
 * vanilla-style color choice, whose RGB clamp recomputes from the preset unless the preset is
 * VANILLA_CUSTOM. The class reuses the clamp helpers and HP text codes of FactionBarConfig.
 */
package com.aldatra.npchealthbars;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Per-NPC boss bar display settings.
 */
public class NpcBossBarConfig {

    /**
     * clamp keeps style at 0 or 1. STYLE_MINECRAFT shares 0 with STYLE_DEFAULT, and STYLE_RPG's 2
     * is brought down to STYLE_MODERN.
     */
    public static final byte STYLE_DEFAULT = 0;
    public static final byte STYLE_MODERN = 1;
    public static final byte STYLE_MINECRAFT = 0;
    public static final byte STYLE_RPG = 2;

    /**
     * Indices 0 to 6, matching the positions in VANILLA_COLOR_NAMES; clamp holds
     * vanillaColorPreset inside this range.
     */
    public static final byte VANILLA_PURPLE = 0;
    public static final byte VANILLA_CRIMSON = 1;
    public static final byte VANILLA_GREEN = 2;
    public static final byte VANILLA_BLUE = 3;
    public static final byte VANILLA_GOLD = 4;
    public static final byte VANILLA_WHITE = 5;
    public static final byte VANILLA_CUSTOM = 6;

    /**
     * Display names indexed by the VANILLA_ constants, so this order must stay aligned with their
     * values.
     */
    public static final String[] VANILLA_COLOR_NAMES = new String[] {
            "Purple", "Crimson", "Green", "Blue", "Gold", "White", "Custom"
    };

    /**
     * Key under which readNBT looks for a nested settings compound before falling back to the
     * compound itself.
     */
    public static final String NBT_KEY = "DADHBBossV3";

    public byte style = STYLE_MODERN;
    /**
     * clamp ranges: widthPercent 35 to 96, height 8 to 18, screenY 4 to 80.
     */
    public int widthPercent = 72;
    public int height = 10;
    public int screenY = 12;
    public byte hpText = FactionBarConfig.TEXT_CURRENT_MAX;
    public boolean showPhase = true;
    public boolean showShield = true;

    public boolean damageTrail = true;
    /**
     * clamp bounds trailDelayMs to 0..2000 and trailSpeed to 0.75..24.
     */
    public int trailDelayMs = 180;
    public float trailSpeed = 7.0F;
    public boolean hitFlash = true;
    public boolean healingFlash = true;
    public boolean largeHitPulse = true;

    /**
     * These six colors are masked to 24-bit RGB by clamp.
     */
    public byte colorPreset = HealthBarPalette.CRIMSON;
    public int primaryColor = 0xC9363E;
    public int damageColor = 0xF0A45D;
    public int healColor = 0x70E28A;
    public int backgroundColor = 0x171313;
    public int borderColor = 0x080808;
    public int shieldColor = 0x60B9FF;

    /** Vanilla-style color preset; any value other than VANILLA_PURPLE counts as an override. */
    public byte vanillaColorPreset = VANILLA_PURPLE;
    /** RGB used only when vanillaColorPreset is VANILLA_CUSTOM. */
    public int vanillaColor = 0xB331C6;

    /**
     * Duplicates all 22 fields. A new field must be added here and also to writeNBT, readNBT,
     * writeTo and readFrom.
     */
    public NpcBossBarConfig copy() {
        NpcBossBarConfig c = new NpcBossBarConfig();
        c.style = this.style;
        c.widthPercent = this.widthPercent;
        c.height = this.height;
        c.screenY = this.screenY;
        c.hpText = this.hpText;
        c.showPhase = this.showPhase;
        c.showShield = this.showShield;
        c.damageTrail = this.damageTrail;
        c.trailDelayMs = this.trailDelayMs;
        c.trailSpeed = this.trailSpeed;
        c.hitFlash = this.hitFlash;
        c.healingFlash = this.healingFlash;
        c.largeHitPulse = this.largeHitPulse;
        c.colorPreset = this.colorPreset;
        c.primaryColor = this.primaryColor;
        c.damageColor = this.damageColor;
        c.healColor = this.healColor;
        c.backgroundColor = this.backgroundColor;
        c.borderColor = this.borderColor;
        c.shieldColor = this.shieldColor;
        c.vanillaColorPreset = this.vanillaColorPreset;
        c.vanillaColor = this.vanillaColor;
        return c;
    }

    /**
     * Normalizes every field in place. It is called at the start of both writers and the end of
     * both readers, so a range change here affects saving, loading and the network format alike.
     */
    public void clamp() {
        if (style < STYLE_DEFAULT) style = STYLE_DEFAULT;
        else if (style > STYLE_MODERN) style = STYLE_MODERN;
        widthPercent = FactionBarConfig.clampInt(widthPercent, 35, 96);
        height = FactionBarConfig.clampInt(height, 8, 18);
        screenY = FactionBarConfig.clampInt(screenY, 4, 80);
        hpText = (byte) FactionBarConfig.clampInt(hpText, FactionBarConfig.TEXT_OFF, FactionBarConfig.TEXT_CURRENT_MAX);
        trailDelayMs = FactionBarConfig.clampInt(trailDelayMs, 0, 2000);
        trailSpeed = FactionBarConfig.clampFloat(trailSpeed, 0.75F, 24.0F);
        colorPreset = HealthBarPalette.clamp(colorPreset);
        primaryColor &= 0x00FFFFFF;
        damageColor &= 0x00FFFFFF;
        healColor &= 0x00FFFFFF;
        backgroundColor &= 0x00FFFFFF;
        borderColor &= 0x00FFFFFF;
        shieldColor &= 0x00FFFFFF;
        vanillaColorPreset = (byte) FactionBarConfig.clampInt(vanillaColorPreset, VANILLA_PURPLE, VANILLA_CUSTOM);
        vanillaColor &= 0x00FFFFFF;
        // Runs after the mask, so a non-custom preset overrides the stored RGB. For example,
        // VANILLA_BLUE with vanillaColor 0x123456 ends with 0x4899E8; only VANILLA_CUSTOM keeps
        // the stored value.
        if (vanillaColorPreset != VANILLA_CUSTOM) vanillaColor = vanillaPresetColor(vanillaColorPreset);
    }

    /**
     * True for every preset except purple, including VANILLA_CUSTOM even when its RGB equals
     * purple's.
     */
    public boolean hasVanillaColorOverride() {
        return vanillaColorPreset != VANILLA_PURPLE;
    }

    /**
     * Maps a preset to RGB. Purple, custom and any unlisted value all return 0xB331C6, which is
     * also vanillaColor's default.
     */
    public static int vanillaPresetColor(byte preset) {
        switch (preset) {
            case VANILLA_CRIMSON: return 0xD33B49;
            case VANILLA_GREEN: return 0x55C96E;
            case VANILLA_BLUE: return 0x4899E8;
            case VANILLA_GOLD: return 0xE0B13C;
            case VANILLA_WHITE: return 0xE7E7E7;
            case VANILLA_CUSTOM: return 0xB331C6;
            case VANILLA_PURPLE:
            default: return 0xB331C6;
        }
    }

    /**
     * Clamps this object first, then writes a flat compound whose key names readNBT must mirror.
     */
    public NBTTagCompound writeNBT() {
        clamp();
        NBTTagCompound out = new NBTTagCompound();
        out.func_74774_a("Style", style);
        out.func_74768_a("Width", widthPercent);
        out.func_74768_a("Height", height);
        out.func_74768_a("Y", screenY);
        out.func_74774_a("HpText", hpText);
        out.func_74757_a("ShowPhase", showPhase);
        out.func_74757_a("ShowShield", showShield);
        out.func_74757_a("DamageTrail", damageTrail);
        out.func_74768_a("TrailDelay", trailDelayMs);
        out.func_74776_a("TrailSpeed", trailSpeed);
        out.func_74757_a("HitFlash", hitFlash);
        out.func_74757_a("HealingFlash", healingFlash);
        out.func_74757_a("LargeHitPulse", largeHitPulse);
        out.func_74774_a("ColorPreset", colorPreset);
        out.func_74768_a("Primary", primaryColor);
        out.func_74768_a("Damage", damageColor);
        out.func_74768_a("Heal", healColor);
        out.func_74768_a("Background", backgroundColor);
        out.func_74768_a("Border", borderColor);
        out.func_74768_a("Shield", shieldColor);
        out.func_74774_a("VanillaColorPreset", vanillaColorPreset);
        out.func_74768_a("VanillaColor", vanillaColor);
        return out;
    }

    /**
     * Null input returns defaults without clamping. It accepts both the flat compound writeNBT
     * returns and one holding it under NBT_KEY.
     */
    public static NpcBossBarConfig readNBT(NBTTagCompound input) {
        NpcBossBarConfig out = new NpcBossBarConfig();
        if (input == null) return out;
        // Settings may be nested under NBT_KEY or stored directly in the given compound
        NBTTagCompound data = input.func_74764_b(NBT_KEY) ? input.func_74775_l(NBT_KEY) : input;
        // Each key is read only if present, so missing settings keep the field defaults.
        if (data.func_74764_b("Style")) out.style = data.func_74771_c("Style");
        if (data.func_74764_b("Width")) out.widthPercent = data.func_74762_e("Width");
        if (data.func_74764_b("Height")) out.height = data.func_74762_e("Height");
        if (data.func_74764_b("Y")) out.screenY = data.func_74762_e("Y");
        if (data.func_74764_b("HpText")) out.hpText = data.func_74771_c("HpText");
        if (data.func_74764_b("ShowPhase")) out.showPhase = data.func_74767_n("ShowPhase");
        if (data.func_74764_b("ShowShield")) out.showShield = data.func_74767_n("ShowShield");
        if (data.func_74764_b("DamageTrail")) out.damageTrail = data.func_74767_n("DamageTrail");
        if (data.func_74764_b("TrailDelay")) out.trailDelayMs = data.func_74762_e("TrailDelay");
        if (data.func_74764_b("TrailSpeed")) out.trailSpeed = data.func_74760_g("TrailSpeed");
        if (data.func_74764_b("HitFlash")) out.hitFlash = data.func_74767_n("HitFlash");
        if (data.func_74764_b("HealingFlash")) out.healingFlash = data.func_74767_n("HealingFlash");
        if (data.func_74764_b("LargeHitPulse")) out.largeHitPulse = data.func_74767_n("LargeHitPulse");
        if (data.func_74764_b("ColorPreset")) out.colorPreset = data.func_74771_c("ColorPreset");
        if (data.func_74764_b("Primary")) out.primaryColor = data.func_74762_e("Primary");
        if (data.func_74764_b("Damage")) out.damageColor = data.func_74762_e("Damage");
        if (data.func_74764_b("Heal")) out.healColor = data.func_74762_e("Heal");
        if (data.func_74764_b("Background")) out.backgroundColor = data.func_74762_e("Background");
        if (data.func_74764_b("Border")) out.borderColor = data.func_74762_e("Border");
        if (data.func_74764_b("Shield")) out.shieldColor = data.func_74762_e("Shield");
        if (data.func_74764_b("VanillaColorPreset")) out.vanillaColorPreset = data.func_74771_c("VanillaColorPreset");
        if (data.func_74764_b("VanillaColor")) out.vanillaColor = data.func_74762_e("VanillaColor");
        // Clamping on load repairs stored values and recomputes vanillaColor. For example, a
        // stored Height of 30 becomes 18.
        out.clamp();
        return out;
    }

    /**
     * Writes 58 bytes in the exact order readFrom reads them: four single bytes, eleven ints, six
     * booleans and one float. Reordering either side alone shifts every later field.
     */
    public void writeTo(ByteBuf out) {
        clamp();
        out.writeByte(style);
        out.writeInt(widthPercent);
        out.writeInt(height);
        out.writeInt(screenY);
        out.writeByte(hpText);
        out.writeBoolean(showPhase);
        out.writeBoolean(showShield);
        out.writeBoolean(damageTrail);
        out.writeInt(trailDelayMs);
        out.writeFloat(trailSpeed);
        out.writeBoolean(hitFlash);
        out.writeBoolean(healingFlash);
        out.writeBoolean(largeHitPulse);
        out.writeByte(colorPreset);
        out.writeInt(primaryColor);
        out.writeInt(damageColor);
        out.writeInt(healColor);
        out.writeInt(backgroundColor);
        out.writeInt(borderColor);
        out.writeInt(shieldColor);
        out.writeByte(vanillaColorPreset);
        out.writeInt(vanillaColor);
    }

    /**
     * Needs all 58 bytes to be readable, or Netty's read calls throw. The final clamp repairs any
     * out-of-range value sent; for example, a width of 120 becomes 96.
     */
    public static NpcBossBarConfig readFrom(ByteBuf in) {
        NpcBossBarConfig c = new NpcBossBarConfig();
        c.style = in.readByte();
        c.widthPercent = in.readInt();
        c.height = in.readInt();
        c.screenY = in.readInt();
        c.hpText = in.readByte();
        c.showPhase = in.readBoolean();
        c.showShield = in.readBoolean();
        c.damageTrail = in.readBoolean();
        c.trailDelayMs = in.readInt();
        c.trailSpeed = in.readFloat();
        c.hitFlash = in.readBoolean();
        c.healingFlash = in.readBoolean();
        c.largeHitPulse = in.readBoolean();
        c.colorPreset = in.readByte();
        c.primaryColor = in.readInt();
        c.damageColor = in.readInt();
        c.healColor = in.readInt();
        c.backgroundColor = in.readInt();
        c.borderColor = in.readInt();
        c.shieldColor = in.readInt();
        c.vanillaColorPreset = in.readByte();
        c.vanillaColor = in.readInt();
        c.clamp();
        return c;
    }
}
