/*
 * Holds one faction's health-bar display settings as public mutable fields with in-range defaults,
 * and moves them to and from an NBT compound. readNBT starts from a default instance, overwrites
 * only the keys it finds, then calls clamp. writeNBT clamps the live instance first, then writes
 * every field under a fixed key string, and those strings must match readNBT's. copy gives an
 * independent instance whose fields can change without affecting the source.
 */
package com.aldatra.npchealthbars;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Per-faction bar settings. clamp() holds every stored value in range, and readNBT always ends in
 * a clamped state.
 */
public class FactionBarConfig {
    /**
     * Category codes are saved as raw bytes under "Category", so renumbering them would change the
     * meaning of configs already saved.
     */
    public static final byte NORMAL = 0;
    public static final byte ELITE = 1;
    public static final byte MINI_BOSS = 2;
    public static final byte BOSS = 3;

    public static final byte STYLE_DEFAULT = 0;
    public static final byte STYLE_MODERN = 1;
    public static final byte STYLE_THIN = 2;
    public static final byte STYLE_HEAVY = 3;

    public static final byte FRAME_NONE = 0;
    public static final byte FRAME_VANILLA_PLUS = 1;
    public static final byte FRAME_ORNATE = 2;
    /**
     * Indexed by the frame byte; clamp keeps frame within 0..2, which matches the three entries
     * here.
     */
    public static final String[] FRAME_NAMES = {"None", "Vanilla+", "Astral"};

    /**
     * clamp's range for hpText, TEXT_OFF..TEXT_CURRENT_MAX, admits all four text modes.
     */
    public static final byte TEXT_OFF = 0;
    public static final byte TEXT_PERCENT = 1;
    public static final byte TEXT_CURRENT = 2;
    public static final byte TEXT_CURRENT_MAX = 3;

    /**
     * These initializers are the values readNBT keeps for any key the tag lacks, and what a null
     * tag yields.
     */
    public byte category = NORMAL;
    public byte style = STYLE_MODERN;
    public byte frame = FRAME_VANILLA_PLUS;
    public float scale = 1.0F;
    /**
     * clamp caps fadeLength at maxDistance, so these two must be changed together; the defaults 3
     * and 24 already satisfy it.
     */
    public float maxDistance = 24.0F;
    public float fadeLength = 3.0F;
    public byte hpText = TEXT_CURRENT_MAX;
    public boolean damageTrail = true;
    /**
     * clamp holds trailDelayMs to 0..2000 and trailSpeed to 0.75..24.
     */
    public int trailDelayMs = 180;
    public float trailSpeed = 7.0F;
    public boolean hitFlash = true;
    public boolean healingFlash = true;
    public boolean largeHitPulse = true;
    /**
     * The preset's valid range is whatever HealthBarPalette.clamp enforces.
     */
    public byte colorPreset = HealthBarPalette.CLASSIC_GREEN;
    /**
     * Colors are 24-bit RGB ints; any bits above 0xFFFFFF are dropped by clamp.
     */
    public int primaryColor = 0x63C878;
    public int damageColor = 0xE7D7A0;
    public int healColor = 0x72E18F;
    public int backgroundColor = 0x171717;
    public int borderColor = 0x080808;
    public int shieldColor = 0x55B8FF;
    public int hpTextColor = 0xF4F4F4;
    /**
     * clamp limits the hold to 0..200 ticks, so the default of 24 is kept.
     */
    public int targetHoldTicks = 24;

    // Boss-only bar placement.
    public int bossWidthPercent = 82;
    /**
     * clamp limits bossHeight to 4..24 and bossY to 2..80.
     */
    public int bossHeight = 10;
    public int bossY = 12;
    public boolean showPhase = true;
    public boolean showShield = true;

    /**
     * Field-by-field copy; a new field must be added here too. Otherwise copies silently revert it
     * to its default, and callers that store copies lose it.
     */
    public FactionBarConfig copy() {
        // The new instance starts at defaults and each line then overwrites one field; all fields
        // are primitives, so nothing is shared with the source.
        FactionBarConfig c = new FactionBarConfig();
        c.category = category;
        c.style = style;
        c.frame = frame;
        c.scale = scale;
        c.maxDistance = maxDistance;
        c.fadeLength = fadeLength;
        c.hpText = hpText;
        c.damageTrail = damageTrail;
        c.trailDelayMs = trailDelayMs;
        c.trailSpeed = trailSpeed;
        c.hitFlash = hitFlash;
        c.healingFlash = healingFlash;
        c.largeHitPulse = largeHitPulse;
        c.colorPreset = colorPreset;
        c.primaryColor = primaryColor;
        c.damageColor = damageColor;
        c.healColor = healColor;
        c.backgroundColor = backgroundColor;
        c.borderColor = borderColor;
        c.shieldColor = shieldColor;
        c.hpTextColor = hpTextColor;
        c.targetHoldTicks = targetHoldTicks;
        c.bossWidthPercent = bossWidthPercent;
        c.bossHeight = bossHeight;
        c.bossY = bossY;
        c.showPhase = showPhase;
        c.showShield = showShield;
        return c;
    }

    /**
     * Works in place and leaves in-range values untouched; only the maxDistance-then-fadeLength
     * order depends on another field.
     */
    public void clamp() {
        // The upper bound is MINI_BOSS, so BOSS (3) never survives: a stored 3 becomes 2.
        category = (byte) clampInt(category, NORMAL, MINI_BOSS);
        // Only Default and Modern remain as styles; other values are pulled into that range.
        if (style < STYLE_DEFAULT) style = STYLE_DEFAULT;
        else if (style > STYLE_MODERN) style = STYLE_MODERN;
        frame = (byte) clampInt(frame, FRAME_NONE, FRAME_ORNATE);
        // For example, a scale of 0.2 becomes 0.5 and 3.0 becomes 2.0.
        scale = clampFloat(scale, 0.5F, 2.0F);
        maxDistance = clampFloat(maxDistance, 6.0F, 96.0F);
        // The upper bound follows maxDistance, so maxDistance must be clamped first. For example,
        // maxDistance 10 and fadeLength 15 give fadeLength 10. Math.max keeps the upper bound at
        // least 1.
        fadeLength = clampFloat(fadeLength, 1.0F, Math.max(1.0F, maxDistance));
        hpText = (byte) clampInt(hpText, TEXT_OFF, TEXT_CURRENT_MAX);
        // A negative delay such as -50 becomes 0.
        trailDelayMs = clampInt(trailDelayMs, 0, 2000);
        trailSpeed = clampFloat(trailSpeed, 0.75F, 24.0F);
        colorPreset = HealthBarPalette.clamp(colorPreset);
        // Colors keep only 24 RGB bits, so 0xFF63C878 becomes 0x63C878.
        primaryColor &= 0xFFFFFF;
        damageColor &= 0xFFFFFF;
        healColor &= 0xFFFFFF;
        backgroundColor &= 0xFFFFFF;
        borderColor &= 0xFFFFFF;
        shieldColor &= 0xFFFFFF;
        hpTextColor &= 0xFFFFFF;
        // A hold of 500 ticks becomes 200.
        targetHoldTicks = clampInt(targetHoldTicks, 0, 200);
        // A width of 100 percent becomes 96, and 20 becomes 35.
        bossWidthPercent = clampInt(bossWidthPercent, 35, 96);
        bossHeight = clampInt(bossHeight, 4, 24);
        bossY = clampInt(bossY, 2, 80);
    }

    /**
     * Clamps this instance in place, so writing also changes the live config.
     */
    public NBTTagCompound writeNBT() {
        // Clamping before the tag is built means readNBT's own clamp finds nothing to change in a
        // tag written here.
        clamp();
        NBTTagCompound tag = new NBTTagCompound();
        // Byte fields go through the byte setter, floats and ints through theirs, and booleans
        // through the boolean one; each key string must match the one readNBT reads.
        tag.func_74774_a("Category", category);
        tag.func_74774_a("Style", style);
        tag.func_74774_a("Frame", frame);
        tag.func_74776_a("Scale", scale);
        tag.func_74776_a("MaxDistance", maxDistance);
        tag.func_74776_a("FadeLength", fadeLength);
        tag.func_74774_a("HpText", hpText);
        tag.func_74757_a("DamageTrail", damageTrail);
        // The key is "TrailDelay", not the field name; readNBT uses the same key.
        tag.func_74768_a("TrailDelay", trailDelayMs);
        tag.func_74776_a("TrailSpeed", trailSpeed);
        tag.func_74757_a("HitFlash", hitFlash);
        tag.func_74757_a("HealingFlash", healingFlash);
        tag.func_74757_a("LargeHitPulse", largeHitPulse);
        tag.func_74774_a("ColorPreset", colorPreset);
        // Colors are written after masking, so the saved ints never carry bits above RGB.
        tag.func_74768_a("Primary", primaryColor);
        tag.func_74768_a("Damage", damageColor);
        tag.func_74768_a("Heal", healColor);
        tag.func_74768_a("Background", backgroundColor);
        tag.func_74768_a("Border", borderColor);
        tag.func_74768_a("Shield", shieldColor);
        tag.func_74768_a("HpTextColor", hpTextColor);
        tag.func_74768_a("TargetHold", targetHoldTicks);
        tag.func_74768_a("BossWidth", bossWidthPercent);
        tag.func_74768_a("BossHeight", bossHeight);
        tag.func_74768_a("BossY", bossY);
        tag.func_74757_a("ShowPhase", showPhase);
        tag.func_74757_a("ShowShield", showShield);
        return tag;
    }

    /**
     * A null tag gives defaults. A missing key keeps its field default, and the final clamp pulls
     * saved out-of-range values back in.
     */
    public static FactionBarConfig readNBT(NBTTagCompound tag) {
        FactionBarConfig c = new FactionBarConfig();
        if (tag == null) return c;
        // Values are read back without range checks; the clamp at the end brings them into range.
        if (tag.func_74764_b("Category")) c.category = tag.func_74771_c("Category");
        if (tag.func_74764_b("Style")) c.style = tag.func_74771_c("Style");
        if (tag.func_74764_b("Frame")) c.frame = tag.func_74771_c("Frame");
        if (tag.func_74764_b("Scale")) c.scale = tag.func_74760_g("Scale");
        if (tag.func_74764_b("MaxDistance")) c.maxDistance = tag.func_74760_g("MaxDistance");
        if (tag.func_74764_b("FadeLength")) c.fadeLength = tag.func_74760_g("FadeLength");
        if (tag.func_74764_b("HpText")) c.hpText = tag.func_74771_c("HpText");
        if (tag.func_74764_b("DamageTrail")) c.damageTrail = tag.func_74767_n("DamageTrail");
        if (tag.func_74764_b("TrailDelay")) c.trailDelayMs = tag.func_74762_e("TrailDelay");
        if (tag.func_74764_b("TrailSpeed")) c.trailSpeed = tag.func_74760_g("TrailSpeed");
        if (tag.func_74764_b("HitFlash")) c.hitFlash = tag.func_74767_n("HitFlash");
        if (tag.func_74764_b("HealingFlash")) c.healingFlash = tag.func_74767_n("HealingFlash");
        if (tag.func_74764_b("LargeHitPulse")) c.largeHitPulse = tag.func_74767_n("LargeHitPulse");
        // An explicit preset key wins. Otherwise any of Primary, Damage, Background or Border
        // makes the preset CUSTOM, while a tag whose only color key is Heal, Shield or HpTextColor
        // keeps the default preset.
        if (tag.func_74764_b("ColorPreset")) {
            c.colorPreset = tag.func_74771_c("ColorPreset");
        } else if (tag.func_74764_b("Primary") || tag.func_74764_b("Damage") || tag.func_74764_b("Background") || tag.func_74764_b("Border")) {
            // Saves with explicit colors but no preset are treated as custom.
            c.colorPreset = HealthBarPalette.CUSTOM;
        }
        // The preset decision above depends only on whether keys exist, so reading the color
        // values after it gives the same result.
        if (tag.func_74764_b("Primary")) c.primaryColor = tag.func_74762_e("Primary");
        if (tag.func_74764_b("Damage")) c.damageColor = tag.func_74762_e("Damage");
        if (tag.func_74764_b("Heal")) c.healColor = tag.func_74762_e("Heal");
        if (tag.func_74764_b("Background")) c.backgroundColor = tag.func_74762_e("Background");
        if (tag.func_74764_b("Border")) c.borderColor = tag.func_74762_e("Border");
        if (tag.func_74764_b("Shield")) c.shieldColor = tag.func_74762_e("Shield");
        if (tag.func_74764_b("HpTextColor")) c.hpTextColor = tag.func_74762_e("HpTextColor");
        if (tag.func_74764_b("TargetHold")) c.targetHoldTicks = tag.func_74762_e("TargetHold");
        if (tag.func_74764_b("BossWidth")) c.bossWidthPercent = tag.func_74762_e("BossWidth");
        if (tag.func_74764_b("BossHeight")) c.bossHeight = tag.func_74762_e("BossHeight");
        if (tag.func_74764_b("BossY")) c.bossY = tag.func_74762_e("BossY");
        if (tag.func_74764_b("ShowPhase")) c.showPhase = tag.func_74767_n("ShowPhase");
        if (tag.func_74764_b("ShowShield")) c.showShield = tag.func_74767_n("ShowShield");
        // Fixes loaded values against each other as well, e.g. MaxDistance 8 with FadeLength 20
        // gives fadeLength 8, and a saved 0xFF000000-style color loses its top byte.
        c.clamp();
        return c;
    }

    /**
     * Both helpers expect min <= max. A NaN float passes clampFloat unchanged, because every
     * comparison with NaN is false.
     */
    public static int clampInt(int value, int min, int max) { return value < min ? min : (value > max ? max : value); }
    /**
     * For example, clampFloat(30F, 6F, 96F) returns 30F and clampFloat(100F, 6F, 96F) returns 96F.
     */
    public static float clampFloat(float value, float min, float max) { return value < min ? min : (value > max ? max : value); }
}
