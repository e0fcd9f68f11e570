/*
 * Static entry point that scripts call with an NPC, given either as the entity itself or as a
 * wrapper object exposing getMCEntity. Most calls pass straight through to BossBarAPI and return
 * its result. World-bar overrides and several boss-bar animation settings are handled here
 * instead, by reading a config from the NPC's entity NBT, applying a small edit callback,
 * clamping, writing the config back and broadcasting the new state. Each call returns false when
 * the NPC cannot be unwrapped or a named option is not recognised, and in those cases the NBT is
 * left as it was.
 */
package com.aldatra.npchealthbars.api;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.HealthBarMode;
import com.aldatra.npchealthbars.HealthBarServerEvents;
import com.aldatra.npchealthbars.NpcBossBarConfig;
import com.aldatra.npchealthbars.NpcWorldBarConfig;
import com.aldatra.npchealthbars.client.BossFrameOptions;
import com.aldatra.npchealthbars.client.WorldFrameOptions;

import net.minecraft.nbt.NBTTagCompound;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * Short API entry point for scripts.
 *
 * <p>Use this from CustomNPCs scripts:
 * <pre>
 * var HealthBars = Java.type("com.aldatra.npchealthbars.api.HealthBars");
 * HealthBars.show(npc);
 * HealthBars.setScale(npc, 1.5);
 * HealthBars.setDamageColor(npc, 0xAA00FF);
 * HealthBars.setHealColor(npc, 0xFFFF66);
 * HealthBars.setPhase(npc, 2, 5, "Awakened");
 * HealthBars.setShield(npc, 50, 100);
 * </pre>
 */
public class HealthBars {

    /**
     * All members are static, so an instance would hold no state of its own.
     */
    protected HealthBars() {
    }

    // Visibility

    public static boolean show(Object npcObject) {
        // Each visibility call forwards to BossBarAPI and returns its boolean unchanged, including
        // the false it gives for an NPC it cannot resolve.
        return BossBarAPI.show(npcObject);
    }

    public static boolean hide(Object npcObject) {
        return BossBarAPI.hide(npcObject);
    }

    public static boolean onHit(Object npcObject) {
        return BossBarAPI.onHit(npcObject);
    }

    public static boolean onTarget(Object npcObject) {
        return BossBarAPI.onTarget(npcObject);
    }

    public static boolean inherit(Object npcObject) {
        return BossBarAPI.inherit(npcObject);
    }

    public static boolean flash(Object npcObject) {
        return BossBarAPI.flash(npcObject);
    }

    /**
     * Convenience visibility setter. Accepts the same values scripts commonly use:
     * SHOW/ALWAYS, HIDE/OFF, ON_HIT/HIT, ON_TARGET/TARGET, INHERIT/FACTION/DEFAULT.
     */
    public static boolean setVisibility(Object npcObject, String mode) {
        // A null mode returns false before the NPC is looked at.
        if (mode == null)
            return false;
        // Input is trimmed and upper-cased, and hyphens and spaces become underscores, so " on-hit
        // " becomes "ON_HIT" and "on target" becomes "ON_TARGET" before the alias checks.
        String m = mode.trim().toUpperCase().replace('-', '_').replace(' ', '_');
        if (m.equals("SHOW") || m.equals("ALWAYS"))
            return show(npcObject);
        if (m.equals("HIDE") || m.equals("OFF"))
            return hide(npcObject);
        if (m.equals("ON_HIT") || m.equals("HIT"))
            return onHit(npcObject);
        if (m.equals("ON_TARGET") || m.equals("TARGET"))
            return onTarget(npcObject);
        // FACTION, INHERIT and DEFAULT are three names for the same inherit call.
        if (m.equals("FACTION") || m.equals("INHERIT") || m.equals("DEFAULT"))
            return inherit(npcObject);
        // An unrecognised name returns false and no visibility call is made.
        return false;
    }

    // Category / scale / shield / phase

    public static boolean setCategory(Object npcObject, String category) {
        // Category, scale, shield and phase settings are all stored by BossBarAPI; the overloads
        // here add no checks of their own.
        return BossBarAPI.setCategory(npcObject, category);
    }

    public static boolean setCategory(Object npcObject, int category) {
        return BossBarAPI.setCategory(npcObject, category);
    }

    public static boolean clearCategory(Object npcObject) {
        return BossBarAPI.clearCategory(npcObject);
    }

    /**
     * Converts a category name to BossBarAPI's numeric code without touching any NPC.
     */
    public static int categoryCode(String category) {
        return BossBarAPI.categoryCode(category);
    }

    public static boolean setScale(Object npcObject, double scale) {
        return BossBarAPI.setScale(npcObject, scale);
    }

    public static boolean clearScale(Object npcObject) {
        return BossBarAPI.clearScale(npcObject);
    }

    /**
     * Current and max are passed through as given, so any range handling is up to BossBarAPI.
     */
    public static boolean setShield(Object npcObject, double current, double max) {
        return BossBarAPI.setShield(npcObject, current, max);
    }

    public static boolean clearShield(Object npcObject) {
        return BossBarAPI.clearShield(npcObject);
    }

    public static boolean setPhase(Object npcObject, int phase, int total) {
        return BossBarAPI.setPhase(npcObject, phase, total);
    }

    public static boolean setPhase(Object npcObject, int phase, int total, String name) {
        return BossBarAPI.setPhase(npcObject, phase, total, name);
    }

    public static boolean setPhase(Object npcObject, int phase, int total, String name, int primaryColor) {
        return BossBarAPI.setPhase(npcObject, phase, total, name, primaryColor);
    }

    public static boolean setPhaseName(Object npcObject, String name) {
        return BossBarAPI.setPhaseName(npcObject, name);
    }

    // Per-NPC world bar overrides, stored in the DADHBWorldV4 tag.

    public static boolean setStyle(Object npcObject, String style) {
        // parseStyle returns -1 for null or unknown names, and the && short-circuits, so editWorld
        // never runs and the stored config is untouched.
        final byte v = parseStyle(style);
        return v >= 0 && editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.style = v;
                // Raising the STYLE bit marks the field as a per-NPC override; clearStyle drops
                // the same bit.
                cfg.set(NpcWorldBarConfig.STYLE);
            }
        });
    }

    public static boolean setStyle(Object npcObject, int style) {
        // The int is narrowed with a plain cast and no name check, so 257 becomes 1; the only
        // later adjustment is cfg.clamp() inside editWorld.
        final byte v = (byte) style;
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.style = v;
                cfg.set(NpcWorldBarConfig.STYLE);
            }
        });
    }

    public static boolean clearStyle(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.STYLE);
    }

    public static boolean setFrame(Object npcObject, String frame) {
        final byte v = parseFrame(frame);
        return v >= 0 && editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.frame = v;
                cfg.set(NpcWorldBarConfig.FRAME);
            }
        });
    }

    public static boolean setFrame(Object npcObject, int frame) {
        // The number is turned into its API name and parsed again, so numeric frames go through
        // the same validation as names, and a number that parse rejects returns false.
        return setFrame(npcObject, WorldFrameOptions.apiName(frame));
    }

    public static boolean clearFrame(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.FRAME);
    }

    public static boolean setHpText(Object npcObject, String mode) {
        // Same guard as setStyle: a negative parse result returns false without editing.
        final byte v = parseHpText(mode);
        return v >= 0 && editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.hpText = v;
                cfg.set(NpcWorldBarConfig.HP_TEXT);
            }
        });
    }

    public static boolean setHpText(Object npcObject, int mode) {
        // Cast straight to byte, as in the int overload of setStyle.
        final byte v = (byte) mode;
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.hpText = v;
                cfg.set(NpcWorldBarConfig.HP_TEXT);
            }
        });
    }

    public static boolean clearHpText(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.HP_TEXT);
    }

    public static boolean setMaxDistance(Object npcObject, double distance) {
        // The double is narrowed to float before being captured for the edit.
        final float v = (float) distance;
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.maxDistance = v;
                cfg.set(NpcWorldBarConfig.MAX_DISTANCE);
            }
        });
    }

    public static boolean clearMaxDistance(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.MAX_DISTANCE);
    }

    public static boolean setFadeLength(Object npcObject, double length) {
        final float v = (float) length;
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.fadeLength = v;
                cfg.set(NpcWorldBarConfig.FADE_LENGTH);
            }
        });
    }

    public static boolean clearFadeLength(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.FADE_LENGTH);
    }

    public static boolean setVerticalOffset(Object npcObject, double offset) {
        final float v = (float) offset;
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.verticalOffset = v;
                cfg.set(NpcWorldBarConfig.VERTICAL_OFFSET);
            }
        });
    }

    public static boolean clearVerticalOffset(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.VERTICAL_OFFSET);
    }

    public static boolean setDamageTrail(Object npcObject, final boolean enabled) {
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.damageTrail = enabled;
                cfg.set(NpcWorldBarConfig.DAMAGE_TRAIL);
            }
        });
    }

    /**
     * All three values and their three flag bits are written in a single edit, so the NPC is read,
     * written and broadcast once instead of three times.
     */
    public static boolean setDamageTrail(Object npcObject, final boolean enabled, final int delayMs, double speed) {
        final float s = (float) speed;
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.damageTrail = enabled;
                cfg.trailDelayMs = delayMs;
                cfg.trailSpeed = s;
                // trail, trail delay and trail speed flags
                cfg.set(NpcWorldBarConfig.DAMAGE_TRAIL | NpcWorldBarConfig.TRAIL_DELAY | NpcWorldBarConfig.TRAIL_SPEED);
            }
        });
    }

    public static boolean setTrailDelay(Object npcObject, final int delayMs) {
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.trailDelayMs = delayMs;
                cfg.set(NpcWorldBarConfig.TRAIL_DELAY);
            }
        });
    }

    public static boolean setTrailSpeed(Object npcObject, double speed) {
        final float v = (float) speed;
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.trailSpeed = v;
                cfg.set(NpcWorldBarConfig.TRAIL_SPEED);
            }
        });
    }

    public static boolean setHitFlash(Object npcObject, final boolean enabled) {
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.hitFlash = enabled;
                cfg.set(NpcWorldBarConfig.HIT_FLASH);
            }
        });
    }

    public static boolean setHealingAnimation(Object npcObject, final boolean enabled) {
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.healing = enabled;
                cfg.set(NpcWorldBarConfig.HEALING);
            }
        });
    }

    public static boolean setLargeHitPulse(Object npcObject, final boolean enabled) {
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.largeHitPulse = enabled;
                cfg.set(NpcWorldBarConfig.LARGE_PULSE);
            }
        });
    }

    /**
     * Ticks are stored as given here; clamp() in editWorld runs after this edit.
     */
    public static boolean setTargetHoldTicks(Object npcObject, final int ticks) {
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.targetHoldTicks = ticks;
                cfg.set(NpcWorldBarConfig.TARGET_HOLD);
            }
        });
    }

    public static boolean clearDamageTrail(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.DAMAGE_TRAIL);
    }

    public static boolean clearTrailDelay(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.TRAIL_DELAY);
    }

    public static boolean clearTrailSpeed(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.TRAIL_SPEED);
    }

    public static boolean clearHitFlash(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.HIT_FLASH);
    }

    public static boolean clearHealingAnimation(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.HEALING);
    }

    public static boolean clearLargeHitPulse(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.LARGE_PULSE);
    }

    public static boolean clearTargetHoldTicks(Object npcObject) {
        return clearWorldFlag(npcObject, NpcWorldBarConfig.TARGET_HOLD);
    }

    /**
     * Removes only the animation flag bits; style, frame, HP text, distance, fade and offset
     * overrides stay in place.
     */
    public static boolean clearAnimationOverrides(Object npcObject) {
        // One edit clears all seven bits together, giving a single write and broadcast; if no
        // other bits remain, editWorld deletes the tag.
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                // all animation flags (64 through 4096)
                cfg.clear(NpcWorldBarConfig.DAMAGE_TRAIL | NpcWorldBarConfig.TRAIL_DELAY | NpcWorldBarConfig.TRAIL_SPEED | NpcWorldBarConfig.HIT_FLASH | NpcWorldBarConfig.HEALING | NpcWorldBarConfig.LARGE_PULSE | NpcWorldBarConfig.TARGET_HOLD);
            }
        });
    }

    public static boolean clearWorldAppearance(Object npcObject) {
        // Unlike the clear* methods, this drops the whole DADHBWorldV4 tag directly, removing
        // every world override at once without reading the config first.
        EntityNPCInterface n = unwrap(npcObject);
        if (n == null)
            return false;
        n.getEntityData().func_82580_o("DADHBWorldV4");
        sync(n);
        return true;
    }

    // Colors

    public static boolean setColorMode(Object npcObject, String mode) {
        // Colour calls go to BossBarAPI's setNpc* methods; the int overloads take the numeric code
        // and the String overloads take a name.
        return BossBarAPI.setNpcColorMode(npcObject, mode);
    }

    public static boolean setColorMode(Object npcObject, int mode) {
        return BossBarAPI.setNpcColorMode(npcObject, mode);
    }

    public static boolean setColorPreset(Object npcObject, String preset) {
        return BossBarAPI.setNpcColorPreset(npcObject, preset);
    }

    public static boolean setColorPreset(Object npcObject, int preset) {
        return BossBarAPI.setNpcColorPreset(npcObject, preset);
    }

    public static boolean setPrimaryColor(Object npcObject, int rgb) {
        return BossBarAPI.setNpcPrimaryColor(npcObject, rgb);
    }

    public static boolean setDamageColor(Object npcObject, int rgb) {
        return BossBarAPI.setNpcDamageColor(npcObject, rgb);
    }

    public static boolean setHealColor(Object npcObject, int rgb) {
        return BossBarAPI.setNpcHealColor(npcObject, rgb);
    }

    public static boolean setBackgroundColor(Object npcObject, int rgb) {
        return BossBarAPI.setNpcBackgroundColor(npcObject, rgb);
    }

    public static boolean setBorderColor(Object npcObject, int rgb) {
        return BossBarAPI.setNpcBorderColor(npcObject, rgb);
    }

    public static boolean setShieldColor(Object npcObject, int rgb) {
        return BossBarAPI.setNpcShieldColor(npcObject, rgb);
    }

    public static boolean clearColors(Object npcObject) {
        return BossBarAPI.clearNpcColors(npcObject);
    }

    // World boss / center boss bar

    public static boolean setBossMode(Object npcObject, String mode) {
        // Boss mode, style, visibility, layout, colour and preset settings are all stored by
        // BossBarAPI.
        return BossBarAPI.setBossMode(npcObject, mode);
    }

    public static boolean setBossMode(Object npcObject, int mode) {
        return BossBarAPI.setBossMode(npcObject, mode);
    }

    public static boolean setBossStyle(Object npcObject, String style) {
        return BossBarAPI.setBossStyle(npcObject, style);
    }

    public static boolean setBossStyle(Object npcObject, int style) {
        return BossBarAPI.setBossStyle(npcObject, style);
    }

    public static boolean setBossFrame(Object npcObject, String frame) {
        // Boss frames are parsed by BossFrameOptions, and an unknown name returns false without
        // editing.
        final byte v = parseBossFrame(frame);
        return v >= 0 && editBoss(npcObject, new BossEdit() {
            public void apply(NpcBossBarConfig cfg) {
                // The boss config has no flag bits to set; editBoss writes the whole config back
                // each time.
                cfg.frame = v;
            }
        });
    }

    public static boolean setBossFrame(Object npcObject, int frame) {
        // Converted to a name and parsed again, as in setFrame.
        return setBossFrame(npcObject, BossFrameOptions.apiName(frame));
    }

    public static boolean setBossVisibility(Object npcObject, String visibility) {
        return BossBarAPI.setBossVisibility(npcObject, visibility);
    }

    public static boolean setBossVisibility(Object npcObject, int visibility) {
        return BossBarAPI.setBossVisibility(npcObject, visibility);
    }

    public static boolean setBossNamePosition(Object npcObject, String position) {
        return BossBarAPI.setBossNamePosition(npcObject, position);
    }

    public static boolean setBossNamePosition(Object npcObject, int position) {
        return BossBarAPI.setBossNamePosition(npcObject, position);
    }

    public static boolean setBossNumberFormat(Object npcObject, String format) {
        return BossBarAPI.setBossNumberFormat(npcObject, format);
    }

    public static boolean setBossNumberFormat(Object npcObject, int format) {
        return BossBarAPI.setBossNumberFormat(npcObject, format);
    }

    public static boolean setBossTargetHoldTicks(Object npcObject, int ticks) {
        return BossBarAPI.setBossTargetHoldTicks(npcObject, ticks);
    }

    public static boolean setBossWidth(Object npcObject, int width) {
        return BossBarAPI.setBossWidth(npcObject, width);
    }

    public static boolean setBossHeight(Object npcObject, int height) {
        return BossBarAPI.setBossHeight(npcObject, height);
    }

    public static boolean setBossY(Object npcObject, int y) {
        return BossBarAPI.setBossY(npcObject, y);
    }

    public static boolean setBossHpText(Object npcObject, String hpText) {
        return BossBarAPI.setBossHpText(npcObject, hpText);
    }

    public static boolean setBossHpText(Object npcObject, int hpText) {
        return BossBarAPI.setBossHpText(npcObject, hpText);
    }

    public static boolean setBossShowPhase(Object npcObject, boolean showPhase) {
        return BossBarAPI.setBossShowPhase(npcObject, showPhase);
    }

    public static boolean setBossShowShield(Object npcObject, boolean showShield) {
        return BossBarAPI.setBossShowShield(npcObject, showShield);
    }

    public static boolean setBossShieldMode(Object npcObject, String shieldMode) {
        return BossBarAPI.setBossShieldMode(npcObject, shieldMode);
    }

    public static boolean setBossShieldMode(Object npcObject, int shieldMode) {
        return BossBarAPI.setBossShieldMode(npcObject, shieldMode);
    }

    public static boolean setBossPreset(Object npcObject, String preset) {
        return BossBarAPI.setBossPreset(npcObject, preset);
    }

    public static boolean setBossPreset(Object npcObject, int preset) {
        return BossBarAPI.setBossPreset(npcObject, preset);
    }

    public static boolean setBossPrimaryColor(Object npcObject, int rgb) {
        return BossBarAPI.setBossPrimaryColor(npcObject, rgb);
    }

    public static boolean setBossDamageColor(Object npcObject, int rgb) {
        return BossBarAPI.setBossDamageColor(npcObject, rgb);
    }

    public static boolean setBossHealColor(Object npcObject, int rgb) {
        return BossBarAPI.setBossHealColor(npcObject, rgb);
    }

    public static boolean setBossBackgroundColor(Object npcObject, int rgb) {
        return BossBarAPI.setBossBackgroundColor(npcObject, rgb);
    }

    public static boolean setBossBorderColor(Object npcObject, int rgb) {
        return BossBarAPI.setBossBorderColor(npcObject, rgb);
    }

    public static boolean setBossShieldColor(Object npcObject, int rgb) {
        return BossBarAPI.setBossShieldColor(npcObject, rgb);
    }

    /**
     * This single-flag form edits the boss config here, while the four-argument overload below is
     * handled by BossBarAPI.
     */
    public static boolean setBossDamageTrail(Object npcObject, final boolean enabled) {
        return editBoss(npcObject, new BossEdit() {
            public void apply(NpcBossBarConfig cfg) {
                cfg.damageTrail = enabled;
            }
        });
    }

    public static boolean setBossDamageTrail(Object npcObject, boolean enabled, int delayMs, double speed) {
        return BossBarAPI.setBossDamageTrail(npcObject, enabled, delayMs, speed);
    }

    public static boolean setBossTrailDelay(Object npcObject, final int delayMs) {
        return editBoss(npcObject, new BossEdit() {
            public void apply(NpcBossBarConfig cfg) {
                cfg.trailDelayMs = delayMs;
            }
        });
    }

    public static boolean setBossTrailSpeed(Object npcObject, double speed) {
        final float v = (float) speed;
        return editBoss(npcObject, new BossEdit() {
            public void apply(NpcBossBarConfig cfg) {
                cfg.trailSpeed = v;
            }
        });
    }

    public static boolean setBossHitFlash(Object npcObject, final boolean enabled) {
        return editBoss(npcObject, new BossEdit() {
            public void apply(NpcBossBarConfig cfg) {
                cfg.hitFlash = enabled;
            }
        });
    }

    /**
     * Stored in the config's healingFlash field, which is named differently from the world
     * config's healing field.
     */
    public static boolean setBossHealingAnimation(Object npcObject, final boolean enabled) {
        return editBoss(npcObject, new BossEdit() {
            public void apply(NpcBossBarConfig cfg) {
                cfg.healingFlash = enabled;
            }
        });
    }

    public static boolean setBossLargeHitPulse(Object npcObject, final boolean enabled) {
        return editBoss(npcObject, new BossEdit() {
            public void apply(NpcBossBarConfig cfg) {
                cfg.largeHitPulse = enabled;
            }
        });
    }

    public static boolean resetBossAppearance(Object npcObject) {
        // Boss appearance reset and vanilla boss-bar recolouring are both handled entirely by
        // BossBarAPI.
        return BossBarAPI.resetBossAppearance(npcObject);
    }

    // Vanilla boss bar recolor

    public static boolean setVanillaBossColorPreset(Object npcObject, String preset) {
        return BossBarAPI.setVanillaBossColorPreset(npcObject, preset);
    }

    public static boolean setVanillaBossColor(Object npcObject, int rgb) {
        return BossBarAPI.setVanillaBossColor(npcObject, rgb);
    }

    public static boolean resetVanillaBossColor(Object npcObject) {
        return BossBarAPI.resetVanillaBossColor(npcObject);
    }

    // Reset

    public static boolean resetWorld(Object npcObject) {
        // Removes the world override tag and each per-NPC key listed below, then sets the mode to
        // INHERIT; DADHBBossV3 is not in the list, so the boss-bar config survives this reset.
        EntityNPCInterface n = unwrap(npcObject);
        if (n == null)
            return false;
        NBTTagCompound nbt = n.getEntityData();
        nbt.func_82580_o("DADHBWorldV4");
        nbt.func_82580_o("DADHBCategory");
        nbt.func_82580_o("DADHBPrimaryColor");
        nbt.func_82580_o("DADHBDamageColor");
        nbt.func_82580_o("DADHBScale");
        nbt.func_82580_o("DADHBShield");
        nbt.func_82580_o("DADHBShieldMax");
        nbt.func_82580_o("DADHBPhase");
        nbt.func_82580_o("DADHBPhaseTotal");
        nbt.func_82580_o("DADHBPhaseName");
        nbt.func_82580_o("DADHBFlash");
        nbt.func_82580_o("DADHBWorldColors");
        nbt.func_82580_o("DADHBBossMode");
        // The mode is set after the keys are removed, and sync runs last, so the broadcast sees
        // the final state.
        HealthBarMode.set(n, HealthBarMode.INHERIT);
        sync(n);
        return true;
    }

    public static boolean reset(Object npcObject) {
        EntityNPCInterface n = unwrap(npcObject);
        if (n == null)
            return false;
        // BossBarAPI.reset runs first, and the boss tag is written afterwards, so the stored boss
        // config always ends up as a freshly built default whatever reset left behind.
        BossBarAPI.reset(n);
        n.getEntityData().func_82580_o("DADHBWorldV4");
        n.getEntityData().func_82580_o("DADHBBossMode");
        n.getEntityData().func_74782_a("DADHBBossV3", new NpcBossBarConfig().writeNBT());
        // The display field can be null, so it is checked before showBossBar is set to 0.
        if (n.display != null)
            n.display.showBossBar = 0;
        HealthBarMode.set(n, HealthBarMode.INHERIT);
        // Broadcast comes after every NBT change so clients receive the fully reset state.
        sync(n);
        return true;
    }

    // Internal helpers

    interface WorldEdit {
        /**
         * A change applied to a config freshly read from NBT; the anonymous implementations above
         * capture only final locals, which is why the setters copy converted values into final
         * variables first.
         */
        void apply(NpcWorldBarConfig cfg);
    }

    interface BossEdit {
        /**
         * The boss counterpart of WorldEdit, given the config read from DADHBBossV3.
         */
        void apply(NpcBossBarConfig cfg);
    }

    /**
     * Read-modify-write cycle shared by all world setters: unwrap, read the config from NBT, apply
     * the edit, clamp, store or delete the tag, broadcast. It returns true whenever the NPC
     * resolves, even if the edit changed nothing.
     */
    private static boolean editWorld(Object npcObject, WorldEdit edit) {
        EntityNPCInterface n = unwrap(npcObject);
        if (n == null)
            return false;
        NpcWorldBarConfig cfg = NpcWorldBarConfig.readNBT(n.getEntityData());
        edit.apply(cfg);
        // Clamping comes after the edit so values set by scripts are normalised before they are
        // stored or checked for emptiness.
        cfg.clamp();
        // When no override remains, the tag is deleted instead of being stored empty; clearing the
        // last flag therefore leaves the NPC with no DADHBWorldV4 tag at all.
        if (cfg.isEmpty())
            n.getEntityData().func_82580_o("DADHBWorldV4");
        else
            n.getEntityData().func_74782_a("DADHBWorldV4", cfg.writeNBT());
        sync(n);
        return true;
    }

    /**
     * Clears one override bit through the normal edit cycle, so clamping, tag deletion when empty
     * and broadcasting all still apply.
     */
    private static boolean clearWorldFlag(Object npcObject, final int flag) {
        return editWorld(npcObject, new WorldEdit() {
            public void apply(NpcWorldBarConfig cfg) {
                cfg.clear(flag);
            }
        });
    }

    /**
     * Same cycle as editWorld, but there is no emptiness check: the boss tag is always rewritten,
     * even when it holds only default values.
     */
    private static boolean editBoss(Object npcObject, BossEdit edit) {
        EntityNPCInterface n = unwrap(npcObject);
        if (n == null)
            return false;
        NpcBossBarConfig cfg = NpcBossBarConfig.readNBT(n.getEntityData());
        edit.apply(cfg);
        cfg.clamp();
        n.getEntityData().func_74782_a("DADHBBossV3", cfg.writeNBT());
        sync(n);
        return true;
    }

    /**
     * Any Throwable from the broadcast is swallowed, so the NBT change stays in place and the
     * caller still returns true.
     */
    private static void sync(EntityNPCInterface n) {
        try {
            HealthBarServerEvents.broadcastNow(n);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Matching ignores case and surrounding spaces; DEFAULT and CLASSIC give the same value, and
     * null or anything else gives -1.
     */
    private static byte parseStyle(String style) {
        if (style == null)
            return -1;
        String s = style.trim().toUpperCase();
        if (s.equals("DEFAULT") || s.equals("CLASSIC"))
            return FactionBarConfig.STYLE_DEFAULT;
        if (s.equals("MODERN"))
            return FactionBarConfig.STYLE_MODERN;
        return -1;
    }

    /**
     * Frame names are parsed by WorldFrameOptions; callers treat a negative result as unknown.
     */
    private static byte parseFrame(String frame) {
        return WorldFrameOptions.parse(frame);
    }

    private static byte parseBossFrame(String frame) {
        return BossFrameOptions.parse(frame);
    }

    /**
     * Unlike setVisibility, hyphens and inner spaces are not normalised, so " percent " becomes
     * TEXT_PERCENT but "current max" returns -1; only the three listed spellings of current/max
     * are accepted.
     */
    private static byte parseHpText(String mode) {
        if (mode == null)
            return -1;
        String s = mode.trim().toUpperCase();
        if (s.equals("OFF") || s.equals("NONE"))
            return FactionBarConfig.TEXT_OFF;
        if (s.equals("PERCENT") || s.equals("PERCENTAGE"))
            return FactionBarConfig.TEXT_PERCENT;
        if (s.equals("CURRENT"))
            return FactionBarConfig.TEXT_CURRENT;
        if (s.equals("CURRENT_MAX") || s.equals("CURRENT/MAX") || s.equals("CURRENT / MAX"))
            return FactionBarConfig.TEXT_CURRENT_MAX;
        return -1;
    }

    /**
     * Resolves a script argument to the NPC entity. Null gives null, an entity is returned as is,
     * and anything else is asked for its public no-argument getMCEntity. Any failure, whether the
     * method is missing, it throws, or it returns something that is not an NPC, gives null, and
     * every caller then returns false.
     */
    private static EntityNPCInterface unwrap(Object npcObject) {
        if (npcObject == null)
            return null;
        if (npcObject instanceof EntityNPCInterface)
            return (EntityNPCInterface) npcObject;
        try {
            // getMethod finds only public methods, so a non-public getMCEntity also ends in null.
            Object mc = npcObject.getClass().getMethod("getMCEntity").invoke(npcObject);
            return mc instanceof EntityNPCInterface ? (EntityNPCInterface) mc : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
