/*
 * Holds one faction's health bar settings as public fields with defaults, and moves them between
 * memory and NBT. readNBT starts from the defaults and overwrites only the keys that are present.
 * When colors are stored without a preset, it infers a custom color preset, and then it calls
 * clamp. writeNBT calls clamp on this object before writing, so a saved compound holds clamped
 * values. copy gives a field-by-field duplicate, and the static clampInt and clampFloat helpers
 * are also used by NpcBossBarConfig.
 */
package com.aldatra.npchealthbars;

import net.minecraft.nbt.NBTTagCompound;

public class FactionBarConfig {

    /**
     * Category codes stored in category; clamp keeps the value between NORMAL and MINI_BOSS, so a
     * stored 3 is saved back as 2.
     */
    public static final byte NORMAL = 0;
    public static final byte ELITE = 1;
    public static final byte MINI_BOSS = 2;
    public static final byte BOSS = 3;

    /**
     * Style codes; clamp accepts only 0 and 1, so a style of 2 or 3 becomes STYLE_MODERN once
     * clamped.
     */
    public static final byte STYLE_DEFAULT = 0;
    public static final byte STYLE_MODERN = 1;
    public static final byte STYLE_THIN = 2;
    public static final byte STYLE_HEAVY = 3;

    /**
     * HP text modes 0 to 3; clamp holds hpText inside this range.
     */
    public static final byte TEXT_OFF = 0;
    public static final byte TEXT_PERCENT = 1;
    public static final byte TEXT_CURRENT = 2;
    public static final byte TEXT_CURRENT_MAX = 3;

    public byte category = NORMAL;
    public byte style = STYLE_MODERN;

    /**
     * Ranges enforced by clamp: scale 0.5 to 2.0, maxDistance 6 to 96, fadeLength 1 up to the
     * clamped maxDistance.
     */
    public float scale = 1.0F;
    public float maxDistance = 24.0F;
    public float fadeLength = 3.0F;

    public byte hpText = TEXT_CURRENT_MAX;

    public boolean damageTrail = true;
    /**
     * clamp bounds trailDelayMs to 0..2000 and trailSpeed to 0.75..24.
     */
    public int trailDelayMs = 180;
    public float trailSpeed = 7.0F;
    public boolean hitFlash = true;
    public boolean healingFlash = true;
    public boolean largeHitPulse = true;

    public byte colorPreset = HealthBarPalette.CLASSIC_GREEN;

    /**
     * Colors are 24-bit RGB; clamp masks off the top byte, so 0xFF63C878 read from NBT becomes
     * 0x63C878.
     */
    public int primaryColor = 0x63C878;
    public int damageColor = 0xE7D7A0;
    public int healColor = 0x72E18F;
    public int backgroundColor = 0x171717;
    public int borderColor = 0x080808;
    public int shieldColor = 0x55B8FF;

    /**
     * Clamped to 0..200 ticks.
     */
    public int targetHoldTicks = 24;

    /**
     * Boss layout limits in clamp: width 35 to 96 percent, height 4 to 24, Y 2 to 80.
     */
    public int bossWidthPercent = 82;
    public int bossHeight = 10;
    public int bossY = 12;
    public boolean showPhase = true;
    public boolean showShield = true;

    /**
     * Copies the fields one by one, so a new field must be added here as well or copies keep its
     * default.
     */
    public FactionBarConfig copy() {
        FactionBarConfig copy = new FactionBarConfig();
        copy.category = this.category;
        copy.style = this.style;
        copy.scale = this.scale;
        copy.maxDistance = this.maxDistance;
        copy.fadeLength = this.fadeLength;
        copy.hpText = this.hpText;
        copy.damageTrail = this.damageTrail;
        copy.trailDelayMs = this.trailDelayMs;
        copy.trailSpeed = this.trailSpeed;
        copy.hitFlash = this.hitFlash;
        copy.healingFlash = this.healingFlash;
        copy.largeHitPulse = this.largeHitPulse;
        copy.colorPreset = this.colorPreset;
        copy.primaryColor = this.primaryColor;
        copy.damageColor = this.damageColor;
        copy.healColor = this.healColor;
        copy.backgroundColor = this.backgroundColor;
        copy.borderColor = this.borderColor;
        copy.shieldColor = this.shieldColor;
        copy.targetHoldTicks = this.targetHoldTicks;
        copy.bossWidthPercent = this.bossWidthPercent;
        copy.bossHeight = this.bossHeight;
        copy.bossY = this.bossY;
        copy.showPhase = this.showPhase;
        copy.showShield = this.showShield;
        return copy;
    }

    /**
     * Forces the fields into their ranges in place. writeNBT and readNBT both depend on it, so
     * changing a range here changes what is saved and loaded.
     */
    public void clamp() {
        category = (byte) clampInt(category, NORMAL, MINI_BOSS);

        if (style < STYLE_DEFAULT) style = STYLE_DEFAULT;
        else if (style > STYLE_MODERN) style = STYLE_MODERN;

        scale = clampFloat(scale, 0.50F, 2.00F);
        maxDistance = clampFloat(maxDistance, 6.0F, 96.0F);
        // Bounded by maxDistance, which is clamped on the line before. For example, maxDistance
        // 200 becomes 96, then fadeLength 150 becomes 96. Math.max keeps the upper bound at least
        // 1.
        fadeLength = clampFloat(fadeLength, 1.0F, Math.max(1.0F, maxDistance));
        hpText = (byte) clampInt(hpText, TEXT_OFF, TEXT_CURRENT_MAX);
        trailDelayMs = clampInt(trailDelayMs, 0, 2000);
        trailSpeed = clampFloat(trailSpeed, 0.75F, 24.0F);
        colorPreset = HealthBarPalette.clamp(colorPreset);

        primaryColor &= 0xFFFFFF;
        damageColor &= 0xFFFFFF;
        healColor &= 0xFFFFFF;
        backgroundColor &= 0xFFFFFF;
        borderColor &= 0xFFFFFF;
        shieldColor &= 0xFFFFFF;

        targetHoldTicks = clampInt(targetHoldTicks, 0, 200);

        bossWidthPercent = clampInt(bossWidthPercent, 35, 96);
        bossHeight = clampInt(bossHeight, 4, 24);
        bossY = clampInt(bossY, 2, 80);
    }

    /**
     * Clamps this object itself before writing, so calling it also changes the live fields. Each
     * field goes under its own string key, which readNBT must match exactly.
     */
    public NBTTagCompound writeNBT() {
        clamp();

        NBTTagCompound out = new NBTTagCompound();
        out.func_74774_a("Category", category);
        out.func_74774_a("Style", style);
        out.func_74776_a("Scale", scale);
        out.func_74776_a("MaxDistance", maxDistance);
        out.func_74776_a("FadeLength", fadeLength);
        out.func_74774_a("HpText", hpText);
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
        out.func_74768_a("TargetHold", targetHoldTicks);
        out.func_74768_a("BossWidth", bossWidthPercent);
        out.func_74768_a("BossHeight", bossHeight);
        out.func_74768_a("BossY", bossY);
        out.func_74757_a("ShowPhase", showPhase);
        out.func_74757_a("ShowShield", showShield);
        return out;
    }

    /**
     * Null input yields a fresh default object without clamping. Otherwise each absent key keeps
     * its default, so compounds lacking newer keys still load.
     */
    public static FactionBarConfig readNBT(NBTTagCompound input) {
        FactionBarConfig out = new FactionBarConfig();
        if (input == null) return out;

        if (input.func_74764_b("Category")) out.category = input.func_74771_c("Category");
        if (input.func_74764_b("Style")) out.style = input.func_74771_c("Style");
        if (input.func_74764_b("Scale")) out.scale = input.func_74760_g("Scale");
        if (input.func_74764_b("MaxDistance")) out.maxDistance = input.func_74760_g("MaxDistance");
        if (input.func_74764_b("FadeLength")) out.fadeLength = input.func_74760_g("FadeLength");
        if (input.func_74764_b("HpText")) out.hpText = input.func_74771_c("HpText");
        if (input.func_74764_b("DamageTrail")) out.damageTrail = input.func_74767_n("DamageTrail");
        if (input.func_74764_b("TrailDelay")) out.trailDelayMs = input.func_74762_e("TrailDelay");
        if (input.func_74764_b("TrailSpeed")) out.trailSpeed = input.func_74760_g("TrailSpeed");
        if (input.func_74764_b("HitFlash")) out.hitFlash = input.func_74767_n("HitFlash");
        if (input.func_74764_b("HealingFlash")) out.healingFlash = input.func_74767_n("HealingFlash");
        if (input.func_74764_b("LargeHitPulse")) out.largeHitPulse = input.func_74767_n("LargeHitPulse");

        // Without a stored preset, explicit colors select preset 10
        if (input.func_74764_b("ColorPreset")) out.colorPreset = input.func_74771_c("ColorPreset");
        else if (input.func_74764_b("Primary") || input.func_74764_b("Damage") || input.func_74764_b("Background") || input.func_74764_b("Border")) out.colorPreset = HealthBarPalette.CUSTOM;

        // The preset inference above checks only the Primary, Damage, Background and Border keys,
        // so a compound holding just Heal or Shield keeps the default preset.
        if (input.func_74764_b("Primary")) out.primaryColor = input.func_74762_e("Primary");
        if (input.func_74764_b("Damage")) out.damageColor = input.func_74762_e("Damage");
        if (input.func_74764_b("Heal")) out.healColor = input.func_74762_e("Heal");
        if (input.func_74764_b("Background")) out.backgroundColor = input.func_74762_e("Background");
        if (input.func_74764_b("Border")) out.borderColor = input.func_74762_e("Border");
        if (input.func_74764_b("Shield")) out.shieldColor = input.func_74762_e("Shield");
        if (input.func_74764_b("TargetHold")) out.targetHoldTicks = input.func_74762_e("TargetHold");
        if (input.func_74764_b("BossWidth")) out.bossWidthPercent = input.func_74762_e("BossWidth");
        if (input.func_74764_b("BossHeight")) out.bossHeight = input.func_74762_e("BossHeight");
        if (input.func_74764_b("BossY")) out.bossY = input.func_74762_e("BossY");
        if (input.func_74764_b("ShowPhase")) out.showPhase = input.func_74767_n("ShowPhase");
        if (input.func_74764_b("ShowShield")) out.showShield = input.func_74767_n("ShowShield");

        // Clamping last corrects out-of-range stored values on load; for example, a stored
        // TrailDelay of 5000 becomes 2000.
        out.clamp();
        return out;
    }

    /**
     * Returns min when value is below min, else max when above max, else value; for example,
     * clampInt(150, 35, 96) gives 96.
     */
    public static int clampInt(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Same ordering as clampInt for floats; for example, clampFloat(0.2F, 0.5F, 2.0F) gives 0.5F.
     */
    public static float clampFloat(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }
}
