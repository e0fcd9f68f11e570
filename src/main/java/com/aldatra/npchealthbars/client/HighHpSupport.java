/*
 * Reads an entity's current and maximum health by reflection and turns them into text for world
 * and boss bars. A numeric maxHealth on the entity's stats field is preferred over its max-health
 * method. maxHealthFloat and currentHealthFloat clamp values into float range and record the exact
 * doubles in a per-thread snapshot. formatWorld and formatBoss compare the floats they receive
 * with that snapshot and, when they match, format the exact doubles instead. Text above float
 * range is exact only when max and then current are read for the same entity on the same thread
 * before formatting.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public final class HighHpSupport {
    private HighHpSupport() {}
    /**
     * Largest float held as a double. It is the cap for infinite or over-range values and the
     * limit used by finiteForCompare.
     */
    private static final double FLOAT_MAX = Float.MAX_VALUE;

    // Remembers the exact double values of the last entity read, so float callers can be formatted precisely.
    private static final ThreadLocal<Snapshot> LAST = new ThreadLocal<Snapshot>() {
        @Override protected Snapshot initialValue() { return new Snapshot(); }
    };

    /**
     * Per-thread record for the last entity read. hasMax and hasCurrent say whether max and
     * current hold values for that entity, and current is only ever set by currentHealthFloat.
     */
    private static final class Snapshot {
        Object entity;
        double max;
        double current;
        boolean hasMax;
        boolean hasCurrent;
    }

    /**
     * Starts a fresh snapshot for entity and clears hasCurrent, so a current from an earlier
     * entity is not reused. A configured max that is missing, NaN, zero or negative falls back to
     * the health method. Infinity becomes the float maximum, and anything still not positive
     * becomes 0 with hasMax false. Example: a configured max of 5e40 is kept exactly in the
     * snapshot but returned as Float.MAX_VALUE.
     */
    public static float maxHealthFloat(Object entity) {
        Snapshot snap = LAST.get();
        snap.entity = entity;
        snap.hasCurrent = false;
        double max = readConfiguredMax(entity);
        if (!(max > 0) || Double.isNaN(max)) max = readNumberMethod(entity, "func_110138_aP", "getMaxHealth");
        if (Double.isInfinite(max)) max = FLOAT_MAX;
        if (!(max > 0)) max = 0;
        snap.max = max;
        snap.hasMax = max > 0;
        return finiteFloat(max);
    }

    public static float currentHealthFloat(Object entity) {
        Snapshot snap = LAST.get();
        // Re-reads max only when the snapshot belongs to a different entity (compared by
        // identity). For the same entity it keeps the max from maxHealthFloat, including its
        // method fallback. A new entity seen here gets only the configured max, so a max available
        // only from the method leaves hasMax false and skips the clamp below.
        if (snap.entity != entity) {
            snap.entity = entity;
            snap.max = readConfiguredMax(entity);
            snap.hasMax = snap.max > 0 && !Double.isNaN(snap.max);
        }
        double health = readNumberMethod(entity, "func_110143_aJ", "getHealth");
        if (Double.isNaN(health)) health = 0;
        // Infinite health becomes the known max, or the float maximum when no max is known. The
        // next steps keep health between 0 and max, so max 200 with health 250 gives 200.
        if (Double.isInfinite(health)) health = snap.hasMax ? snap.max : FLOAT_MAX;
        if (health < 0) health = 0;
        if (snap.hasMax && health > snap.max) health = snap.max;
        snap.current = health;
        snap.hasCurrent = true;
        return finiteFloat(health);
    }

    /**
     * The double variants skip the snapshot and do no float capping. NaN or negative becomes 0,
     * while infinity passes through unchanged.
     */
    public static double maxHealthDouble(Object entity) {
        double max = readConfiguredMax(entity);
        if (!(max > 0) || Double.isNaN(max)) max = readNumberMethod(entity, "func_110138_aP", "getMaxHealth");
        return Double.isNaN(max) || max < 0 ? 0 : max;
    }

    public static double currentHealthDouble(Object entity) {
        double current = readNumberMethod(entity, "func_110143_aJ", "getHealth");
        return Double.isNaN(current) || current < 0 ? 0 : current;
    }

    /**
     * Any hpText other than off, percent or current falls through to current / max. Values pass
     * through preciseIfMatching first. Example: current 1500000 and max 2000000 give "1.5M / 2M".
     */
    public static String formatWorld(byte hpText, float current, float max, float percent) {
        switch (hpText) {
            case FactionBarConfig.TEXT_OFF: return "";
            case FactionBarConfig.TEXT_PERCENT: return percent(percent);
            case FactionBarConfig.TEXT_CURRENT: {
                double[] v = preciseIfMatching(current, max);
                return compact(v[0]);
            }
            case FactionBarConfig.TEXT_CURRENT_MAX:
            default: {
                double[] v = preciseIfMatching(current, max);
                return compact(v[0]) + " / " + compact(v[1]);
            }
        }
    }

    /**
     * Same choices as formatWorld, except that numberFormat equal to NUMBER_FULL prints whole
     * numbers, so 1500000 shows as "1500000" instead of "1.5M".
     */
    public static String formatBoss(byte hpText, byte numberFormat, float current, float max, float percent) {
        switch (hpText) {
            case FactionBarConfig.TEXT_OFF: return "";
            case FactionBarConfig.TEXT_PERCENT: return percent(percent);
            case FactionBarConfig.TEXT_CURRENT: {
                double[] v = preciseIfMatching(current, max);
                boolean full = numberFormat == NpcBossBarConfig.NUMBER_FULL;
                return full ? full(v[0]) : compact(v[0]);
            }
            case FactionBarConfig.TEXT_CURRENT_MAX:
            default: {
                double[] v = preciseIfMatching(current, max);
                boolean full = numberFormat == NpcBossBarConfig.NUMBER_FULL;
                String left = full ? full(v[0]) : compact(v[0]);
                String right = full ? full(v[1]) : compact(v[1]);
                return left + " / " + right;
            }
        }
    }

    public static String compactValue(double value) { return compact(value); }
    public static String fullValue(double value) { return full(value); }

    /**
     * Uses the snapshot only when its max, capped to float range and cast, equals the max float
     * passed in; values from another entity then fall back to the floats. The snapshot current is
     * used only if it matches too; otherwise the float current is paired with the exact max.
     * Example: a snapshot max of 1e40 caps and casts to Float.MAX_VALUE, matches, and is formatted
     * as 1e40.
     */
    private static double[] preciseIfMatching(float currentFloat, float maxFloat) {
        Snapshot snap = LAST.get();
        if (snap.hasMax && (float)finiteForCompare(snap.max) == maxFloat) {
            double current = currentFloat;
            if (snap.hasCurrent && (float)finiteForCompare(snap.current) == currentFloat) current = snap.current;
            return new double[] { safeNonNegative(current), safeNonNegative(snap.max) };
        }
        return new double[] { safeNonNegative(currentFloat), safeNonNegative(maxFloat) };
    }

    private static double safeNonNegative(double d) {
        if (Double.isNaN(d) || d < 0) return 0;
        return d;
    }

    private static double finiteForCompare(double value) {
        if (Double.isInfinite(value) || value > FLOAT_MAX) return FLOAT_MAX;
        if (value < -FLOAT_MAX) return -FLOAT_MAX;
        return value;
    }

    /**
     * NaN, zero and negatives give 0. Values at or above the float maximum give Float.MAX_VALUE,
     * so the cast below never yields infinity.
     */
    private static float finiteFloat(double value) {
        if (Double.isNaN(value) || value <= 0) return value == 0 && !Double.isInfinite(value) ? 0.0F : 0.0F;
        if (value >= FLOAT_MAX || Double.isInfinite(value)) return Float.MAX_VALUE;
        return (float)value;
    }

    /**
     * percent is a fraction from 0 to 1. NaN and out-of-range values are clamped before rounding
     * to a whole percent, so 0.456 gives "46%".
     */
    private static String percent(float percent) {
        double p = percent;
        if (Double.isNaN(p)) p = 0;
        if (p < 0) p = 0;
        if (p > 1) p = 1;
        return Long.toString(Math.round(p * 100.0D)) + "%";
    }

    /**
     * Rounds half up to a whole number and prints it without an exponent, so 2.5 gives "3".
     * Infinity prints as "MAX".
     */
    private static String full(double value) {
        value = safeNonNegative(value);
        if (Double.isInfinite(value)) return "MAX";
        if (value == 0) return "0";
        try { return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).toPlainString(); }
        catch (Throwable ignored) { return scientific(value); }
    }

    private static String compact(double value) {
        value = safeNonNegative(value);
        if (Double.isInfinite(value)) return "MAX";
        // Below 10000 the whole number is shown in full, so 9999 stays "9999".
        if (value < 10000.0D) return full(value);
        String[] suffixes = { "K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "Oc", "No", "Dc" };
        double scaled = value;
        int idx = -1;
        // Divides by 1000 for each suffix step, so 1234567 gives 1.23 with "M". The test is on the
        // value as shortDecimal rounds it, so 999960 gives "1M" and not "1000K". Anything still
        // 1000 or more after "Dc" falls back to scientific notation.
        while (Math.round(scaled * 10.0D) >= 10000L && idx + 1 < suffixes.length) { scaled /= 1000.0D; idx++; }
        // Only reached in scientific form once "Dc" still leaves 1000 or more. For example, 1e40
        // divided eleven times is 1e7, so it prints as "1e40".
        if (Math.round(scaled * 10.0D) >= 10000L || idx < 0) return scientific(value);
        return shortDecimal(scaled) + suffixes[idx];
    }

    /**
     * Rounds to one decimal place and drops a trailing .0, so 1.234 gives "1.2" and 1.96 gives
     * "2". Locale.ROOT keeps the dot as the separator.
     */
    private static String shortDecimal(double value) {
        double rounded = Math.round(value * 10.0D) / 10.0D;
        long whole = Math.round(rounded);
        if (Math.abs(rounded - whole) < 0.0000001D) return Long.toString(whole);
        return String.format(Locale.ROOT, "%.1f", rounded);
    }

    /**
     * The mantissa is the value divided by 10 raised to its floored log, then shortened.
     * Float.MAX_VALUE, about 3.4028e38, gives "3.4e38".
     */
    private static String scientific(double value) {
        if (value <= 0 || Double.isNaN(value)) return "0";
        int exponent = (int)Math.floor(Math.log10(value));
        double mantissa = value / Math.pow(10.0D, exponent);
        return shortDecimal(mantissa) + "e" + exponent;
    }

    /**
     * Reads a stats field on the entity and a maxHealth field inside it. NaN means not found, and
     * reflection errors are swallowed into NaN. Example: an int of -1 is read as 4294967295.
     */
    private static double readConfiguredMax(Object entity) {
        if (entity == null) return Double.NaN;
        try {
            Object stats = readFieldValue(entity, "stats");
            if (stats == null) return Double.NaN;
            Object v = readFieldValue(stats, "maxHealth");
            if (v instanceof Integer) {
                int i = ((Integer)v).intValue();
                // Negative ints are treated as unsigned to recover values above Integer.MAX_VALUE.
                return i < 0 ? i & 0xffffffffL : i;
            }
            if (v instanceof Number) return ((Number)v).doubleValue();
        } catch (Throwable ignored) {}
        return Double.NaN;
    }

    /**
     * Walks from the runtime class up through its superclasses and returns the first declared
     * field with that name, so a subclass field hides a superclass one. Errors other than
     * NoSuchFieldException inside the loop propagate to the caller. Only when no class declares
     * the field is the public lookup tried, and its errors give null.
     */
    private static Object readFieldValue(Object owner, String name) throws Exception {
        if (owner == null) return null;
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {}
        }
        try {
            Field f = owner.getClass().getField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Tries obf first, then mcp, and returns the first no-argument result that is a Number. A
     * missing method, a non-number result or a thrown error moves on to the next name. NaN means
     * neither name worked.
     */
    private static double readNumberMethod(Object owner, String obf, String mcp) {
        if (owner == null) return Double.NaN;
        String[] names = new String[] { obf, mcp };
        for (String name : names) {
            try {
                Method method = findNoArg(owner.getClass(), name);
                if (method == null) continue;
                method.setAccessible(true);
                Object value = method.invoke(owner);
                if (value instanceof Number) return ((Number)value).doubleValue();
            } catch (Throwable ignored) {}
        }
        return Double.NaN;
    }

    /**
     * Searches declared methods up the class chain, so non-public inherited methods are found,
     * then tries the public lookup. Returns null when no such method exists.
     */
    private static Method findNoArg(Class<?> owner, String name) {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try { return c.getDeclaredMethod(name); }
            catch (NoSuchMethodException ignored) {}
        }
        try { return owner.getMethod(name); } catch (Throwable ignored) { return null; }
    }
}
