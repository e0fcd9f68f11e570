/*
 * Holds the full appearance and behaviour settings for an NPC boss bar: style, frame, size and
 * position, HP text, visibility rule, shield display, damage-trail animation, flash effects and
 * colours. The byte constants are the stored values of those choices, and each *_NAMES array has
 * one label per value of its constant group, in the same order. clamp is the single normaliser:
 * writeNBT and writeTo call it before output, and readNBT and readFrom call it after input, so
 * values crossing either boundary are bounded and the derived showShield and vanillaColor are
 * recomputed. Every field must be handled in copy, in both NBT methods and in both buffer methods.
 */
package com.aldatra.npchealthbars;

import com.aldatra.npchealthbars.client.BossFrameOptions;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

public class NpcBossBarConfig {
    public static final byte STYLE_DEFAULT = 0;
    public static final byte STYLE_MODERN = 1;

    public static final byte FRAME_NONE = 0;
    public static final byte FRAME_VANILLA_PLUS = 1;
    public static final byte FRAME_ORNATE = 2;
    public static final byte FRAME_MONARCH = 3;
    public static final byte FRAME_ASTRAL = 4;
    public static final String[] FRAME_NAMES = {"None", "Vanilla+", "Ornate", "Monarch", "Astral"};

    public static final byte STYLE_MINECRAFT = 0;
    public static final byte STYLE_RPG = 2;
    public static final byte VIS_ALWAYS = 0;
    public static final byte VIS_ON_HIT = 1;
    public static final byte VIS_ON_TARGET = 2;
    public static final byte VIS_ATTACKING = 3;
    public static final byte VIS_FACTION = 4;
    public static final String[] VISIBILITY_NAMES = {"Always", "On Hit", "On Target", "While Attacking", "Faction"};
    public static final byte NUMBER_FULL = 0;
    public static final byte NUMBER_COMPACT = 1;
    public static final byte NUMBERS_FULL = 0;
    public static final byte NUMBERS_COMPACT = 1;
    public static final String[] NUMBER_FORMAT_NAMES = {"Full", "Compact"};
    public static final byte NAME_ABOVE = 0;
    public static final byte NAME_BELOW = 1;
    public static final String[] NAME_POSITION_NAMES = {"Above", "Below"};
    public static final byte SHIELD_OFF = 0;
    public static final byte SHIELD_BELOW = 1;
    public static final byte SHIELD_OVERLAY = 2;
    public static final String[] SHIELD_MODE_NAMES = {"Off", "Below", "Overlay"};

    public static final byte VANILLA_PURPLE = 0;
    public static final byte VANILLA_CRIMSON = 1;
    public static final byte VANILLA_GREEN = 2;
    public static final byte VANILLA_BLUE = 3;
    public static final byte VANILLA_GOLD = 4;
    public static final byte VANILLA_WHITE = 5;
    /**
     * VANILLA_CUSTOM is the only preset under which clamp keeps a user-chosen vanillaColor. Every
     * other preset overwrites it with its fixed colour.
     */
    public static final byte VANILLA_CUSTOM = 6;
    public static final String[] VANILLA_COLOR_NAMES = {"Purple", "Crimson", "Green", "Blue", "Gold", "White", "Custom"};

    public static final String NBT_KEY = "DADHBBossV3";
    public static final String BOSS_MODE_NBT_KEY = "DADHBBossMode";

    public byte style = STYLE_MODERN;
    public byte frame = FRAME_VANILLA_PLUS;
    /**
     * clamp enforces widthPercent 35..96, height 8..18 and screenY 4..80.
     */
    public int widthPercent = 72;
    public int height = 10;
    public int screenY = 12;
    public byte hpText = FactionBarConfig.TEXT_CURRENT_MAX;
    /**
     * Once clamped, visibility holds VIS_ALWAYS..VIS_FACTION (0..4), numberFormat 0..1,
     * namePosition 0..1 and shieldMode 0..2.
     */
    public byte visibility = VIS_ALWAYS;
    public byte numberFormat = NUMBER_FULL;
    public byte namePosition = NAME_ABOVE;
    public byte shieldMode = SHIELD_BELOW;
    /**
     * Clamped to 0..200 ticks.
     */
    public int targetHoldTicks = 24;
    public boolean showPhase = true;
    /**
     * Derived: clamp overwrites it with shieldMode != SHIELD_OFF, so setting it directly has no
     * lasting effect; change shieldMode instead.
     */
    public boolean showShield = true;
    public boolean damageTrail = true;
    /**
     * clamp holds trailDelayMs to 0..2000 and trailSpeed to 0.75..24.0.
     */
    public int trailDelayMs = 180;
    public float trailSpeed = 7.0f;
    public boolean hitFlash = true;
    public boolean healingFlash = true;
    public boolean largeHitPulse = true;
    /**
     * colorPreset goes through HealthBarPalette.clamp, and the eight colour ints below keep only
     * their low 24 bits after clamp, so 0xFFC9363E becomes 0xC9363E.
     */
    public byte colorPreset = HealthBarPalette.CRIMSON;
    public int primaryColor = 0xC9363E;
    public int damageColor = 0xF0A45D;
    public int healColor = 0x70E28A;
    public int backgroundColor = 0x171313;
    public int borderColor = 0x080808;
    public int shieldColor = 0x60B9FF;
    public int hpTextColor = 0xF6F2F2;
    public byte vanillaColorPreset = VANILLA_PURPLE;
    public int vanillaColor = 0xB331C6;

    /**
     * Field-by-field copy; any field left out here silently reverts to its constructor default in
     * the copy.
     */
    public NpcBossBarConfig copy() {
        NpcBossBarConfig copy = new NpcBossBarConfig();
        copy.style = style;
        copy.frame = frame;
        copy.widthPercent = widthPercent;
        copy.height = height;
        copy.screenY = screenY;
        copy.hpText = hpText;
        copy.visibility = visibility;
        copy.numberFormat = numberFormat;
        copy.namePosition = namePosition;
        copy.shieldMode = shieldMode;
        copy.targetHoldTicks = targetHoldTicks;
        copy.showPhase = showPhase;
        copy.showShield = showShield;
        copy.damageTrail = damageTrail;
        copy.trailDelayMs = trailDelayMs;
        copy.trailSpeed = trailSpeed;
        copy.hitFlash = hitFlash;
        copy.healingFlash = healingFlash;
        copy.largeHitPulse = largeHitPulse;
        copy.colorPreset = colorPreset;
        copy.primaryColor = primaryColor;
        copy.damageColor = damageColor;
        copy.healColor = healColor;
        copy.backgroundColor = backgroundColor;
        copy.borderColor = borderColor;
        copy.shieldColor = shieldColor;
        copy.hpTextColor = hpTextColor;
        copy.vanillaColorPreset = vanillaColorPreset;
        copy.vanillaColor = vanillaColor;
        return copy;
    }

    public void clamp() {
        // Frame first passes through BossFrameOptions.normalize and is then still bounded to
        // FRAME_NONE..FRAME_ASTRAL, so it ends in 0..4 whatever normalize returns.
        frame = BossFrameOptions.normalize(frame);
        // Style is bounded to STYLE_DEFAULT..STYLE_MODERN. A byte of 2 or 5 becomes STYLE_MODERN
        // and -1 becomes STYLE_DEFAULT.
        if (style < STYLE_DEFAULT) {
            style = STYLE_DEFAULT;
        } else if (style > STYLE_MODERN) {
            style = STYLE_MODERN;
        }
        frame = (byte) FactionBarConfig.clampInt(frame, FRAME_NONE, FRAME_ASTRAL);
        widthPercent = FactionBarConfig.clampInt(widthPercent, 35, 96);
        height = FactionBarConfig.clampInt(height, 8, 18);
        screenY = FactionBarConfig.clampInt(screenY, 4, 80);
        // hpText uses FactionBarConfig's text constants and is bounded from TEXT_OFF to
        // TEXT_CURRENT_MAX.
        hpText = (byte) FactionBarConfig.clampInt(hpText, FactionBarConfig.TEXT_OFF, FactionBarConfig.TEXT_CURRENT_MAX);
        visibility = (byte) FactionBarConfig.clampInt(visibility, VIS_ALWAYS, VIS_FACTION);
        numberFormat = (byte) FactionBarConfig.clampInt(numberFormat, NUMBER_FULL, NUMBER_COMPACT);
        namePosition = (byte) FactionBarConfig.clampInt(namePosition, NAME_ABOVE, NAME_BELOW);
        shieldMode = (byte) FactionBarConfig.clampInt(shieldMode, SHIELD_OFF, SHIELD_OVERLAY);
        targetHoldTicks = FactionBarConfig.clampInt(targetHoldTicks, 0, 200);
        // Must follow the shieldMode clamp, because showShield is recomputed from it:
        // SHIELD_OVERLAY (2) gives true and SHIELD_OFF (0) gives false.
        showShield = shieldMode != SHIELD_OFF;
        trailDelayMs = FactionBarConfig.clampInt(trailDelayMs, 0, 2000);
        trailSpeed = FactionBarConfig.clampFloat(trailSpeed, 0.75f, 24.0f);
        colorPreset = HealthBarPalette.clamp(colorPreset);
        primaryColor &= 0xFFFFFF;
        damageColor &= 0xFFFFFF;
        healColor &= 0xFFFFFF;
        backgroundColor &= 0xFFFFFF;
        borderColor &= 0xFFFFFF;
        shieldColor &= 0xFFFFFF;
        hpTextColor &= 0xFFFFFF;
        // The preset is bounded to 0..6 before it chooses the colour below.
        vanillaColorPreset = (byte) FactionBarConfig.clampInt(vanillaColorPreset, VANILLA_PURPLE, VANILLA_CUSTOM);
        vanillaColor &= 0xFFFFFF;
        // Any preset other than VANILLA_CUSTOM replaces vanillaColor with its fixed value. For
        // example, preset VANILLA_GOLD with a stored 0x123456 leaves 0xE0B13C.
        if (vanillaColorPreset != VANILLA_CUSTOM) {
            vanillaColor = vanillaPresetColor(vanillaColorPreset);
        }
    }

    /**
     * True for every preset except purple, including VANILLA_CUSTOM even when its colour equals
     * the purple default.
     */
    public boolean hasVanillaColorOverride() {
        return vanillaColorPreset != VANILLA_PURPLE;
    }

    /**
     * VANILLA_PURPLE, VANILLA_CUSTOM and unknown bytes all resolve to 0xB331C6, the same value as
     * the vanillaColor default.
     */
    public static int vanillaPresetColor(byte preset) {
        switch (preset) {
            case VANILLA_CRIMSON: return 0xD33B49;
            case VANILLA_GREEN: return 0x55C96E;
            case VANILLA_BLUE: return 0x4899E8;
            case VANILLA_GOLD: return 0xE0B13C;
            case VANILLA_WHITE: return 0xE7E7E7;
            case VANILLA_CUSTOM: return 0xB331C6;
            default: return 0xB331C6;
        }
    }

    public NBTTagCompound writeNBT() {
        // Clamping in place first means saving also normalises this instance, including showShield
        // and vanillaColor.
        clamp();
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74774_a("Style", style);
        tag.func_74774_a("Frame", frame);
        tag.func_74768_a("Width", widthPercent);
        tag.func_74768_a("Height", height);
        tag.func_74768_a("Y", screenY);
        tag.func_74774_a("HpText", hpText);
        tag.func_74774_a("Visibility", visibility);
        tag.func_74774_a("NumberFormat", numberFormat);
        tag.func_74774_a("NamePosition", namePosition);
        tag.func_74774_a("ShieldMode", shieldMode);
        tag.func_74768_a("TargetHold", targetHoldTicks);
        tag.func_74757_a("ShowPhase", showPhase);
        tag.func_74757_a("ShowShield", showShield);
        tag.func_74757_a("DamageTrail", damageTrail);
        tag.func_74768_a("TrailDelay", trailDelayMs);
        tag.func_74776_a("TrailSpeed", trailSpeed);
        tag.func_74757_a("HitFlash", hitFlash);
        tag.func_74757_a("HealingFlash", healingFlash);
        tag.func_74757_a("LargeHitPulse", largeHitPulse);
        tag.func_74774_a("ColorPreset", colorPreset);
        tag.func_74768_a("Primary", primaryColor);
        tag.func_74768_a("Damage", damageColor);
        tag.func_74768_a("Heal", healColor);
        tag.func_74768_a("Background", backgroundColor);
        tag.func_74768_a("Border", borderColor);
        tag.func_74768_a("Shield", shieldColor);
        tag.func_74768_a("HpTextColor", hpTextColor);
        tag.func_74774_a("VanillaColorPreset", vanillaColorPreset);
        tag.func_74768_a("VanillaColor", vanillaColor);
        return tag;
    }

    public static NpcBossBarConfig readNBT(NBTTagCompound root) {
        NpcBossBarConfig config = new NpcBossBarConfig();
        if (root == null) return config;
        // A null root returns all defaults. Otherwise the NBT_KEY compound is read when present,
        // and the root itself is treated as the settings tag when it is not, so keys stored flat
        // on the root are also accepted. Each absent key keeps its default.
        NBTTagCompound tag = root.func_74764_b(NBT_KEY) ? root.func_74775_l(NBT_KEY) : root;
        if (tag.func_74764_b("Style")) config.style = tag.func_74771_c("Style");
        if (tag.func_74764_b("Frame")) config.frame = tag.func_74771_c("Frame");
        if (tag.func_74764_b("Width")) config.widthPercent = tag.func_74762_e("Width");
        if (tag.func_74764_b("Height")) config.height = tag.func_74762_e("Height");
        if (tag.func_74764_b("Y")) config.screenY = tag.func_74762_e("Y");
        if (tag.func_74764_b("HpText")) config.hpText = tag.func_74771_c("HpText");
        if (tag.func_74764_b("Visibility")) config.visibility = tag.func_74771_c("Visibility");
        if (tag.func_74764_b("NumberFormat")) config.numberFormat = tag.func_74771_c("NumberFormat");
        if (tag.func_74764_b("NamePosition")) config.namePosition = tag.func_74771_c("NamePosition");
        if (tag.func_74764_b("TargetHold")) config.targetHoldTicks = tag.func_74762_e("TargetHold");
        if (tag.func_74764_b("ShowPhase")) config.showPhase = tag.func_74767_n("ShowPhase");
        if (tag.func_74764_b("ShowShield")) config.showShield = tag.func_74767_n("ShowShield");
        // ShieldMode is read after ShowShield because, when it is missing, it is derived from that
        // flag: true gives SHIELD_BELOW and false gives SHIELD_OFF. When ShieldMode is present,
        // clamp later recomputes showShield from it, discarding the stored ShowShield.
        if (tag.func_74764_b("ShieldMode")) config.shieldMode = tag.func_74771_c("ShieldMode");
        else config.shieldMode = config.showShield ? SHIELD_BELOW : SHIELD_OFF;
        if (tag.func_74764_b("DamageTrail")) config.damageTrail = tag.func_74767_n("DamageTrail");
        if (tag.func_74764_b("TrailDelay")) config.trailDelayMs = tag.func_74762_e("TrailDelay");
        if (tag.func_74764_b("TrailSpeed")) config.trailSpeed = tag.func_74760_g("TrailSpeed");
        if (tag.func_74764_b("HitFlash")) config.hitFlash = tag.func_74767_n("HitFlash");
        if (tag.func_74764_b("HealingFlash")) config.healingFlash = tag.func_74767_n("HealingFlash");
        if (tag.func_74764_b("LargeHitPulse")) config.largeHitPulse = tag.func_74767_n("LargeHitPulse");
        if (tag.func_74764_b("ColorPreset")) config.colorPreset = tag.func_74771_c("ColorPreset");
        if (tag.func_74764_b("Primary")) config.primaryColor = tag.func_74762_e("Primary");
        if (tag.func_74764_b("Damage")) config.damageColor = tag.func_74762_e("Damage");
        if (tag.func_74764_b("Heal")) config.healColor = tag.func_74762_e("Heal");
        if (tag.func_74764_b("Background")) config.backgroundColor = tag.func_74762_e("Background");
        if (tag.func_74764_b("Border")) config.borderColor = tag.func_74762_e("Border");
        if (tag.func_74764_b("Shield")) config.shieldColor = tag.func_74762_e("Shield");
        if (tag.func_74764_b("HpTextColor")) config.hpTextColor = tag.func_74762_e("HpTextColor");
        if (tag.func_74764_b("VanillaColorPreset")) config.vanillaColorPreset = tag.func_74771_c("VanillaColorPreset");
        if (tag.func_74764_b("VanillaColor")) config.vanillaColor = tag.func_74762_e("VanillaColor");
        // Clamping here bounds any out-of-range saved values before the config is returned.
        config.clamp();
        return config;
    }

    /**
     * The byte layout must match readFrom field for field. Visibility, number format, name
     * position, shield mode, target hold and HP-text colour come after vanillaColor, and any
     * reordering desyncs the reader. The total is 71 bytes, with booleans written as one byte each.
     */
    public void writeTo(ByteBuf buffer) {
        // clamp runs before writing, so the receiver gets the derived showShield and vanillaColor,
        // and this instance is modified in place.
        clamp();
        buffer.writeByte(style);
        buffer.writeByte(frame);
        buffer.writeInt(widthPercent);
        buffer.writeInt(height);
        buffer.writeInt(screenY);
        buffer.writeByte(hpText);
        buffer.writeBoolean(showPhase);
        buffer.writeBoolean(showShield);
        buffer.writeBoolean(damageTrail);
        buffer.writeInt(trailDelayMs);
        buffer.writeFloat(trailSpeed);
        buffer.writeBoolean(hitFlash);
        buffer.writeBoolean(healingFlash);
        buffer.writeBoolean(largeHitPulse);
        buffer.writeByte(colorPreset);
        buffer.writeInt(primaryColor);
        buffer.writeInt(damageColor);
        buffer.writeInt(healColor);
        buffer.writeInt(backgroundColor);
        buffer.writeInt(borderColor);
        buffer.writeInt(shieldColor);
        buffer.writeByte(vanillaColorPreset);
        buffer.writeInt(vanillaColor);
        buffer.writeByte(visibility);
        buffer.writeByte(numberFormat);
        buffer.writeByte(namePosition);
        buffer.writeByte(shieldMode);
        buffer.writeInt(targetHoldTicks);
        buffer.writeInt(hpTextColor);
    }

    public static NpcBossBarConfig readFrom(ByteBuf buffer) {
        // A buffer shorter than the layout written by writeTo makes Netty's readByte or readInt
        // throw IndexOutOfBoundsException before any config is returned.
        NpcBossBarConfig config = new NpcBossBarConfig();
        config.style = buffer.readByte();
        config.frame = buffer.readByte();
        config.widthPercent = buffer.readInt();
        config.height = buffer.readInt();
        config.screenY = buffer.readInt();
        config.hpText = buffer.readByte();
        config.showPhase = buffer.readBoolean();
        // This value does not last: clamp overwrites it from shieldMode, which arrives later in
        // the stream.
        config.showShield = buffer.readBoolean();
        config.damageTrail = buffer.readBoolean();
        config.trailDelayMs = buffer.readInt();
        config.trailSpeed = buffer.readFloat();
        config.hitFlash = buffer.readBoolean();
        config.healingFlash = buffer.readBoolean();
        config.largeHitPulse = buffer.readBoolean();
        config.colorPreset = buffer.readByte();
        config.primaryColor = buffer.readInt();
        config.damageColor = buffer.readInt();
        config.healColor = buffer.readInt();
        config.backgroundColor = buffer.readInt();
        config.borderColor = buffer.readInt();
        config.shieldColor = buffer.readInt();
        config.vanillaColorPreset = buffer.readByte();
        config.vanillaColor = buffer.readInt();
        config.visibility = buffer.readByte();
        config.numberFormat = buffer.readByte();
        config.namePosition = buffer.readByte();
        config.shieldMode = buffer.readByte();
        config.targetHoldTicks = buffer.readInt();
        config.hpTextColor = buffer.readInt();
        // Clamping bounds whatever the sender wrote and recomputes showShield and the
        // preset-driven vanillaColor.
        config.clamp();
        return config;
    }
}
