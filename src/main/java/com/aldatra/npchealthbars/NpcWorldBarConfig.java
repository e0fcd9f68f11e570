/*
 * Holds the health bar settings for one NPC, plus a bit mask that records which fields have been
 * set through `set`. The mask and the values are kept apart, so every field keeps its value
 * whether or not its bit is set. Data reaches storage as an NBT compound and reaches the network
 * as a `ByteBuf` in a fixed field order. `clamp` runs before each write and after each read, so
 * values only leave or enter through the `FactionBarConfig` clamp bounds.
 */
package com.aldatra.npchealthbars;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Health bar settings for NPCs, with a bit mask telling which fields are set.
 */
public class NpcWorldBarConfig {
    /**
     * `readNBT` looks for a nested compound under this key. `writeNBT` returns only the inner
     * compound, so the caller must store it under this key or `readNBT` will return defaults.
     */
    public static final String NBT_KEY = "DADHBWorldV4";

    /**
     * Each flag is its own bit, from bit 0 to bit 12, so flags can be combined with `|`. The union
     * of all thirteen flags is `0x1FFF` (8191).
     */
    public static final int STYLE = 1 << 0;
    public static final int FRAME = 1 << 1;
    public static final int HP_TEXT = 1 << 2;
    public static final int MAX_DISTANCE = 1 << 3;
    public static final int FADE_LENGTH = 1 << 4;
    public static final int VERTICAL_OFFSET = 1 << 5;
    public static final int DAMAGE_TRAIL = 1 << 6;
    public static final int TRAIL_DELAY = 1 << 7;
    public static final int TRAIL_SPEED = 1 << 8;
    public static final int HIT_FLASH = 1 << 9;
    public static final int HEALING = 1 << 10;
    public static final int LARGE_PULSE = 1 << 11;
    public static final int TARGET_HOLD = 1 << 12;

    /**
     * A value of 0 means no field is marked as set, and `isEmpty` then returns true.
     */
    public int mask = 0;

    public byte style = FactionBarConfig.STYLE_MODERN;
    public byte frame = FactionBarConfig.FRAME_VANILLA_PLUS;
    public byte hpText = FactionBarConfig.TEXT_CURRENT_MAX;
    public float maxDistance = 24f;
    public float fadeLength = 3f;
    public float verticalOffset = 0f;

    public boolean damageTrail = true;
    public int trailDelayMs = 180;
    public float trailSpeed = 7f;
    public boolean hitFlash = true;
    public boolean healing = true;
    public boolean largeHitPulse = true;
    public int targetHoldTicks = 24;

    /**
     * When the argument combines several flags, this returns true if any one of them is set. For
     * example, `has(STYLE | FRAME)` is true when only `FRAME` is set.
     */
    public boolean has(int field) { return (mask & field) != 0; }
    public void set(int field) { mask |= field; }
    /**
     * Only the given bits are removed; every other bit in the mask stays as it was.
     */
    public void clear(int field) { mask &= ~field; }
    public boolean isEmpty() { return mask == 0; }

    /**
     * Every field is a primitive, so copying each field gives a copy that changes apart from this
     * object.
     */
    public NpcWorldBarConfig copy() {
        NpcWorldBarConfig c = new NpcWorldBarConfig();
        c.mask = mask;
        c.style = style;
        c.frame = frame;
        c.hpText = hpText;
        c.maxDistance = maxDistance;
        c.fadeLength = fadeLength;
        c.verticalOffset = verticalOffset;
        c.damageTrail = damageTrail;
        c.trailDelayMs = trailDelayMs;
        c.trailSpeed = trailSpeed;
        c.hitFlash = hitFlash;
        c.healing = healing;
        c.largeHitPulse = largeHitPulse;
        c.targetHoldTicks = targetHoldTicks;
        return c;
    }

    /**
     * Passes each numeric and byte field through the `FactionBarConfig` helpers with the bounds
     * shown here. The boolean fields are left as they are.
     */
    public void clamp() {
        style = (byte) FactionBarConfig.clampInt(style, FactionBarConfig.STYLE_DEFAULT, FactionBarConfig.STYLE_MODERN);
        frame = (byte) FactionBarConfig.clampInt(frame, FactionBarConfig.FRAME_NONE, FactionBarConfig.FRAME_ORNATE);
        hpText = (byte) FactionBarConfig.clampInt(hpText, FactionBarConfig.TEXT_OFF, FactionBarConfig.TEXT_CURRENT_MAX);
        maxDistance = FactionBarConfig.clampFloat(maxDistance, 6f, 96f);
        fadeLength = FactionBarConfig.clampFloat(fadeLength, 1f, 96f);
        verticalOffset = FactionBarConfig.clampFloat(verticalOffset, -2f, 4f);
        trailDelayMs = FactionBarConfig.clampInt(trailDelayMs, 0, 2000);
        trailSpeed = FactionBarConfig.clampFloat(trailSpeed, 0.75f, 24f);
        targetHoldTicks = FactionBarConfig.clampInt(targetHoldTicks, 0, 200);
        // Drops any bit outside the thirteen known flags. For example, a mask of `0x2001` becomes
        // `0x0001`.
        mask &= (STYLE | FRAME | HP_TEXT | MAX_DISTANCE | FADE_LENGTH
            | VERTICAL_OFFSET | DAMAGE_TRAIL | TRAIL_DELAY | TRAIL_SPEED
            | HIT_FLASH | HEALING | LARGE_PULSE | TARGET_HOLD);
    }

    /**
     * Calls `clamp` first, which changes this object in place, so writing can change the values
     * the caller holds.
     */
    public NBTTagCompound writeNBT() {
        clamp();
        NBTTagCompound c = new NBTTagCompound();
        c.func_74768_a("Mask", mask);
        c.func_74774_a("Style", style);
        c.func_74774_a("Frame", frame);
        c.func_74774_a("HpText", hpText);
        c.func_74776_a("MaxDistance", maxDistance);
        c.func_74776_a("FadeLength", fadeLength);
        c.func_74776_a("VerticalOffset", verticalOffset);
        c.func_74757_a("DamageTrail", damageTrail);
        c.func_74768_a("TrailDelay", trailDelayMs);
        c.func_74776_a("TrailSpeed", trailSpeed);
        c.func_74757_a("HitFlash", hitFlash);
        c.func_74757_a("Healing", healing);
        c.func_74757_a("LargeHitPulse", largeHitPulse);
        c.func_74768_a("TargetHold", targetHoldTicks);
        return c;
    }

    /**
     * A null compound, or one without `NBT_KEY`, gives a config with default values and an empty
     * mask.
     */
    public static NpcWorldBarConfig readNBT(NBTTagCompound outer) {
        NpcWorldBarConfig cfg = new NpcWorldBarConfig();
        if (outer == null || !outer.func_74764_b(NBT_KEY)) return cfg;
        NBTTagCompound c = outer.func_74775_l(NBT_KEY);
        if (c == null) return cfg;
        // Each key is read only if it is present, so an older or partial compound keeps the
        // default for any missing key.
        if (c.func_74764_b("Mask")) cfg.mask = c.func_74762_e("Mask");
        if (c.func_74764_b("Style")) cfg.style = c.func_74771_c("Style");
        if (c.func_74764_b("Frame")) cfg.frame = c.func_74771_c("Frame");
        if (c.func_74764_b("HpText")) cfg.hpText = c.func_74771_c("HpText");
        if (c.func_74764_b("MaxDistance")) cfg.maxDistance = c.func_74760_g("MaxDistance");
        if (c.func_74764_b("FadeLength")) cfg.fadeLength = c.func_74760_g("FadeLength");
        if (c.func_74764_b("VerticalOffset")) cfg.verticalOffset = c.func_74760_g("VerticalOffset");
        if (c.func_74764_b("DamageTrail")) cfg.damageTrail = c.func_74767_n("DamageTrail");
        if (c.func_74764_b("TrailDelay")) cfg.trailDelayMs = c.func_74762_e("TrailDelay");
        if (c.func_74764_b("TrailSpeed")) cfg.trailSpeed = c.func_74760_g("TrailSpeed");
        if (c.func_74764_b("HitFlash")) cfg.hitFlash = c.func_74767_n("HitFlash");
        if (c.func_74764_b("Healing")) cfg.healing = c.func_74767_n("Healing");
        if (c.func_74764_b("LargeHitPulse")) cfg.largeHitPulse = c.func_74767_n("LargeHitPulse");
        if (c.func_74764_b("TargetHold")) cfg.targetHoldTicks = c.func_74762_e("TargetHold");
        // Values read from stored data are clamped, so a stored value outside its bounds never
        // reaches the caller.
        cfg.clamp();
        return cfg;
    }

    /**
     * This write order must match `readFrom` exactly, since the buffer has no keys. The fields
     * total 35 bytes: three 4-byte ints, three 1-byte style values, four 4-byte floats and four
     * 1-byte booleans. Like `writeNBT`, this clamps this object first.
     */
    public void writeTo(ByteBuf b) {
        clamp();
        b.writeInt(mask);
        b.writeByte(style);
        b.writeByte(frame);
        b.writeByte(hpText);
        b.writeFloat(maxDistance);
        b.writeFloat(fadeLength);
        b.writeFloat(verticalOffset);
        b.writeBoolean(damageTrail);
        b.writeInt(trailDelayMs);
        b.writeFloat(trailSpeed);
        b.writeBoolean(hitFlash);
        b.writeBoolean(healing);
        b.writeBoolean(largeHitPulse);
        b.writeInt(targetHoldTicks);
    }

    /**
     * Reads the fields in `writeTo` order with no checks on length or presence, so the buffer must
     * hold all 35 bytes. The result is clamped, so values from the network are brought within the
     * same bounds as stored ones.
     */
    public static NpcWorldBarConfig readFrom(ByteBuf b) {
        NpcWorldBarConfig cfg = new NpcWorldBarConfig();
        cfg.mask = b.readInt();
        cfg.style = b.readByte();
        cfg.frame = b.readByte();
        cfg.hpText = b.readByte();
        cfg.maxDistance = b.readFloat();
        cfg.fadeLength = b.readFloat();
        cfg.verticalOffset = b.readFloat();
        cfg.damageTrail = b.readBoolean();
        cfg.trailDelayMs = b.readInt();
        cfg.trailSpeed = b.readFloat();
        cfg.hitFlash = b.readBoolean();
        cfg.healing = b.readBoolean();
        cfg.largeHitPulse = b.readBoolean();
        cfg.targetHoldTicks = b.readInt();
        cfg.clamp();
        return cfg;
    }
}
