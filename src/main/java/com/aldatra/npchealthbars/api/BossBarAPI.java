/*
 * Lets callers change one NPC's health bar and boss bar by writing values into that entity's
 * custom NBT data under "DADHB" keys. Every public method first resolves the target through unwrap
 * and returns false when no NPC entity is found. After writing, it calls sync to broadcast the
 * change. Simple settings are stored as single tags. Boss-bar appearance and per-NPC colours are
 * each one compound tag, changed by a read, edit, clamp and write-back cycle in editBoss and
 * editWorldColors. A true result means the tags were written; sync swallows any broadcast failure.
 */
package com.aldatra.npchealthbars.api;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.HealthBarMode;
import com.aldatra.npchealthbars.HealthBarPalette;
import com.aldatra.npchealthbars.HealthBarServerEvents;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;

import net.minecraft.nbt.NBTTagCompound;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * API for the NPC health-bar and boss-bar options.
 */
public final class BossBarAPI {
    /**
     * No instances are needed because every member is static.
     */
    private BossBarAPI() {}

    /**
     * The name goes through parseCategory, so null or unknown names give -1 and return false
     * before any NPC lookup. For example, " mini-boss " trims and upper-cases to "MINI-BOSS",
     * which gives MINI_BOSS.
     */
    public static boolean setCategory(Object target, String category) {
        byte value = parseCategory(category);
        return value >= 0 && setCategory(target, value);
    }

    public static boolean setCategory(Object target, int category) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        // Out-of-range codes are clamped into NORMAL..BOSS instead of being rejected, so any int
        // succeeds for a real NPC.
        int value = FactionBarConfig.clampInt(category, FactionBarConfig.NORMAL, FactionBarConfig.BOSS);
        // Category 3 is the boss category
        if (value == FactionBarConfig.BOSS) {
            // The boss category also forces boss mode 3 in both the display field and the
            // DADHBBossMode tag, the same pair that setBossMode(target, 3) writes.
            npc.display.showBossBar = 3;
            npc.getEntityData().func_74774_a("DADHBBossMode", (byte) 3);
            npc.getEntityData().func_74774_a("DADHBCategory", FactionBarConfig.BOSS);
        } else {
            npc.getEntityData().func_74774_a("DADHBCategory", (byte) value);
            // Any non-boss category turns the boss bar off and stores boss mode 0, so demoting a
            // boss also hides its bar. The guard only skips rewriting a field that is already
            // zero.
            if (npc.display.showBossBar != 0) npc.display.showBossBar = 0;
            npc.getEntityData().func_74774_a("DADHBBossMode", (byte) 0);
        }
        sync(npc);
        return true;
    }

    /**
     * Only the category tag is removed; unlike setCategory, this leaves showBossBar and
     * DADHBBossMode as they are.
     */
    public static boolean clearCategory(Object target) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        npc.getEntityData().func_82580_o("DADHBCategory");
        sync(npc);
        return true;
    }

    /**
     * Gives callers the same mapping that setCategory uses, returning -1 for null or unrecognised
     * names.
     */
    public static int categoryCode(String category) {
        return parseCategory(category);
    }

    public static boolean setPhase(Object target, int phase, int max) {
        // Uses an empty phase name and colour 0, and colour 0 leaves any primary-colour override
        // untouched.
        return setPhase(target, phase, max, "", 0);
    }

    public static boolean setPhase(Object target, int phase, int max, String name) {
        return setPhase(target, phase, max, name, 0);
    }

    public static boolean setPhase(Object target, int phase, int max, String name, int colour) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        NBTTagCompound nbt = npc.getEntityData();
        // Negative phase and total are stored as 0. Nothing checks that phase is at most max, so 5
        // of 3 is stored as given.
        nbt.func_74768_a("DADHBPhase", Math.max(0, phase));
        nbt.func_74768_a("DADHBPhaseTotal", Math.max(0, max));
        nbt.func_74778_a("DADHBPhaseName", name == null ? "" : name);
        // A colour of 0 means the primary override is not changed. Any other value has its top
        // byte masked off, so 0xFF123456 becomes 0x123456.
        if (colour != 0) nbt.func_74768_a("DADHBPrimaryColor", colour & 0x00FFFFFF);
        // Each phase change also increments the flash counter, exactly as flash() does.
        flashInternal(nbt);
        sync(npc);
        return true;
    }

    public static boolean setPhaseName(Object target, String name) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        npc.getEntityData().func_74778_a("DADHBPhaseName", name == null ? "" : name);
        sync(npc);
        return true;
    }

    public static boolean setShield(Object target, double current, double max) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        NBTTagCompound nbt = npc.getEntityData();
        float safeMax = (float) Math.max(0.0D, max);
        // Current is first capped at max and then floored at 0. For example, current 150 and max
        // 100 stores 100. Current 50 and max -10 gives min -10 and then 0, while max is stored as
        // 0.
        float safeCurrent = (float) Math.max(0.0D, Math.min(current, max));
        nbt.func_74776_a("DADHBShield", safeCurrent);
        nbt.func_74776_a("DADHBShieldMax", safeMax);
        sync(npc);
        return true;
    }

    public static boolean clearShield(Object target) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        NBTTagCompound nbt = npc.getEntityData();
        // Both shield tags are removed together, so the value and its maximum are never left out
        // of step.
        nbt.func_82580_o("DADHBShield");
        nbt.func_82580_o("DADHBShieldMax");
        sync(npc);
        return true;
    }

    public static boolean setColor(Object target, int colour) {
        // Override colours are plain int tags on the NPC. They are separate from the
        // DADHBWorldColors compound that the setNpc*Color methods edit.
        return setOverrideColor(target, "DADHBPrimaryColor", colour);
    }

    public static boolean clearColor(Object target) {
        return clearOverride(target, "DADHBPrimaryColor");
    }

    public static boolean setDamageColor(Object target, int colour) {
        return setOverrideColor(target, "DADHBDamageColor", colour);
    }

    public static boolean clearDamageColor(Object target) {
        return clearOverride(target, "DADHBDamageColor");
    }

    public static boolean setNpcColorMode(Object target, String mode) {
        if (mode == null) return false;
        // Matching ignores case and surrounding spaces. Any name other than FACTION, INHERIT or
        // CUSTOM returns false without looking at the target.
        String up = mode.trim().toUpperCase();
        if (up.equals("FACTION") || up.equals("INHERIT")) return setNpcColorMode(target, NpcBarColorConfig.FACTION);
        if (up.equals("CUSTOM")) return setNpcColorMode(target, NpcBarColorConfig.CUSTOM);
        return false;
    }

    public static boolean setNpcColorMode(Object target, int mode) {
        // 1 = custom colours, anything else inherits from the faction
        final int safeMode = mode == NpcBarColorConfig.CUSTOM ? NpcBarColorConfig.CUSTOM : NpcBarColorConfig.FACTION;
        // The anonymous edit captures safeMode, and editWorldColors applies it to the NPC's stored
        // colour config.
        return editWorldColors(target, new WorldColorEdit() {
            public void apply(NpcBarColorConfig c) { c.mode = (byte) safeMode; }
        });
    }

    public static boolean setNpcColorPreset(Object target, String preset) {
        // Unknown preset names give -1 from parsePreset and return false. A valid preset also
        // switches mode to CUSTOM, because the palette is applied to the NPC's own colours.
        final byte value = parsePreset(preset);
        if (value < 0) return false;
        return editWorldColors(target, new WorldColorEdit() {
            public void apply(NpcBarColorConfig c) {
                c.mode = NpcBarColorConfig.CUSTOM;
                HealthBarPalette.apply(c, value);
            }
        });
    }

    public static boolean setNpcColorPreset(Object target, int preset) {
        // The int is cast to byte without a range check, so 300 becomes 44 before reaching
        // HealthBarPalette.apply and clamp().
        final byte value = (byte) preset;
        return editWorldColors(target, new WorldColorEdit() {
            public void apply(NpcBarColorConfig c) {
                c.mode = NpcBarColorConfig.CUSTOM;
                HealthBarPalette.apply(c, value);
            }
        });
    }

    public static boolean setNpcPrimaryColor(Object target, int rgb) {
        // Setting one colour switches the config to CUSTOM mode and marks the preset CUSTOM, and
        // the alpha byte is masked off. The damage, heal, background, border and shield setters
        // below follow the same pattern.
        final int color = rgb & 0x00FFFFFF;
        return editWorldColors(target, new WorldColorEdit() {
            public void apply(NpcBarColorConfig c) {
                c.mode = NpcBarColorConfig.CUSTOM;
                c.colorPreset = HealthBarPalette.CUSTOM;
                c.primaryColor = color;
            }
        });
    }

    public static boolean setNpcDamageColor(Object target, int rgb) {
        final int color = rgb & 0x00FFFFFF;
        return editWorldColors(target, new WorldColorEdit() {
            public void apply(NpcBarColorConfig c) {
                c.mode = NpcBarColorConfig.CUSTOM;
                c.colorPreset = HealthBarPalette.CUSTOM;
                c.damageColor = color;
            }
        });
    }

    public static boolean setNpcHealColor(Object target, int rgb) {
        final int color = rgb & 0x00FFFFFF;
        return editWorldColors(target, new WorldColorEdit() {
            public void apply(NpcBarColorConfig c) {
                c.mode = NpcBarColorConfig.CUSTOM;
                c.colorPreset = HealthBarPalette.CUSTOM;
                c.healColor = color;
            }
        });
    }

    /**
     * Same read, edit and write cycle as the other colour setters; only the background colour
     * field changes.
     */
    public static boolean setNpcBackgroundColor(Object target, int rgb) {
        final int color = rgb & 0x00FFFFFF;
        return editWorldColors(target, new WorldColorEdit() {
            public void apply(NpcBarColorConfig c) {
                c.mode = NpcBarColorConfig.CUSTOM;
                c.colorPreset = HealthBarPalette.CUSTOM;
                c.backgroundColor = color;
            }
        });
    }

    public static boolean setNpcBorderColor(Object target, int rgb) {
        final int color = rgb & 0x00FFFFFF;
        return editWorldColors(target, new WorldColorEdit() {
            public void apply(NpcBarColorConfig c) {
                c.mode = NpcBarColorConfig.CUSTOM;
                c.colorPreset = HealthBarPalette.CUSTOM;
                c.borderColor = color;
            }
        });
    }

    /**
     * Same cycle as the other colour setters; only the shield colour field changes.
     */
    public static boolean setNpcShieldColor(Object target, int rgb) {
        final int color = rgb & 0x00FFFFFF;
        return editWorldColors(target, new WorldColorEdit() {
            public void apply(NpcBarColorConfig c) {
                c.mode = NpcBarColorConfig.CUSTOM;
                c.colorPreset = HealthBarPalette.CUSTOM;
                c.shieldColor = color;
            }
        });
    }

    public static boolean clearNpcColors(Object target) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        NBTTagCompound nbt = npc.getEntityData();
        // Removes the colour compound and both override ints, so every bar colour for this NPC
        // falls back. Shield, scale and phase tags are kept.
        nbt.func_82580_o("DADHBWorldColors");
        nbt.func_82580_o("DADHBPrimaryColor");
        nbt.func_82580_o("DADHBDamageColor");
        sync(npc);
        return true;
    }

    public static boolean setScale(Object target, double scale) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        npc.getEntityData().func_74776_a("DADHBScale",
                FactionBarConfig.clampFloat((float) scale, 0.5F, 2.0F));
        sync(npc);
        return true;
    }

    public static boolean clearScale(Object target) {
        // Removing the tag leaves the NPC without a per-entity scale.
        return clearOverride(target, "DADHBScale");
    }

    public static boolean flash(Object target) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        // Flash is a counter, not a flag. Each call raises the stored value by one, so repeated
        // flashes are still seen as changes.
        flashInternal(npc.getEntityData());
        sync(npc);
        return true;
    }

    public static boolean show(Object t) {
        // The five visibility shortcuts each pass one HealthBarMode constant to setMode.
        return setMode(t, HealthBarMode.SHOW);
    }

    public static boolean hide(Object t) {
        return setMode(t, HealthBarMode.HIDE);
    }

    public static boolean onTarget(Object t) {
        return setMode(t, HealthBarMode.ON_TARGET);
    }

    public static boolean onHit(Object t) {
        return setMode(t, HealthBarMode.ON_HIT);
    }

    public static boolean inherit(Object t) {
        return setMode(t, HealthBarMode.INHERIT);
    }

    public static boolean setBossMode(Object target, String mode) {
        // A target that is not an NPC fails before parsing. Null becomes "", and spaces and
        // hyphens become underscores, so "while attacking" matches WHILE_ATTACKING. Unmatched
        // names return false.
        if (unwrap(target) == null) return false;
        String up = mode == null ? "" : mode.trim().toUpperCase().replace('-', '_').replace(' ', '_');
        int value;
        if (up.equals("SHOW") || up.equals("ALWAYS")) value = 1;
        else if (up.equals("ATTACKING") || up.equals("ON_ATTACK")
                || up.equals("SHOW_ATTACKING") || up.equals("WHILE_ATTACKING")) value = 2;
        else if (up.equals("CUSTOM")) value = 3;
        else if (up.equals("FACTION") || up.equals("INHERIT")) value = 4;
        else if (up.equals("HIDE") || up.equals("OFF")) value = 0;
        else return false;
        return setBossMode(target, value);
    }

    public static boolean setBossMode(Object target, int mode) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        // Out-of-range ints are clamped to 0..4, so 7 becomes 4 and -1 becomes 0.
        byte safe = (byte) FactionBarConfig.clampInt(mode, 0, 4);
        npc.getEntityData().func_74774_a("DADHBBossMode", safe);
        // Inherit (4) is stored on the NPC display as 3
        npc.display.showBossBar = safe == 4 ? (byte) 3 : safe;
        sync(npc);
        return true;
    }

    public static boolean setBossStyle(Object t, String style) {
        String up = style == null ? "" : style.trim().toUpperCase();
        // DEFAULT, MINECRAFT and VANILLA map to the default style; MODERN and RPG map to modern.
        // Anything else, including null, gives -1 and returns false.
        int value = up.equals("DEFAULT") || up.equals("MINECRAFT")
                || up.equals("VANILLA") ? NpcBossBarConfig.STYLE_DEFAULT
                : (up.equals("MODERN") || up.equals("RPG") ? NpcBossBarConfig.STYLE_MODERN : -1);
        return value >= 0 && setBossStyle(t, value);
    }

    public static boolean setBossStyle(Object target, final int style) {
        // The int is cast to byte as given, and clamp() runs on it afterwards inside editBoss.
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.style = (byte) style; }
        });
    }

    public static boolean setBossFrame(Object target, String frame) {
        // Frame handling is delegated to HealthBars; this class does not interpret the value
        // itself.
        return HealthBars.setBossFrame(target, frame);
    }

    public static boolean setBossFrame(Object target, int frame) {
        return HealthBars.setBossFrame(target, frame);
    }

    public static boolean setBossVisibility(Object target, String visibility) {
        final byte value = parseBossVisibility(visibility);
        // An unknown name gives -1, and && short-circuits so editBoss never runs and the stored
        // config is unchanged.
        return value >= 0
                && editBoss(target, new BossEdit() {
                    public void apply(NpcBossBarConfig c) { c.visibility = value; }
                });
    }

    public static boolean setBossVisibility(Object target, int visibility) {
        // The int is cast straight to byte, so values outside the VIS_ constants reach the config
        // unchecked until clamp().
        final byte value = (byte) visibility;
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.visibility = value; }
        });
    }

    public static boolean setBossNamePosition(Object target, String position) {
        if (position == null) return false;
        String up = position.trim().toUpperCase();
        // BELOW, BOTTOM and UNDER map to below; ABOVE and TOP map to above. Only trimming and
        // upper-casing are applied, with no underscore normalisation.
        final int value = up.equals("BELOW") || up.equals("BOTTOM") || up.equals("UNDER")
                ? NpcBossBarConfig.NAME_BELOW
                : (up.equals("ABOVE") || up.equals("TOP") ? NpcBossBarConfig.NAME_ABOVE : -1);
        return value >= 0 && editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.namePosition = (byte) value; }
        });
    }

    public static boolean setBossNamePosition(Object target, final int position) {
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.namePosition = (byte) position; }
        });
    }

    public static boolean setBossNumberFormat(Object target, String format) {
        if (format == null) return false;
        String up = format.trim().toUpperCase();
        // FULL and EXACT select full numbers; COMPACT and SHORT select compact. Null returns false
        // up front.
        final int value = up.equals("FULL") || up.equals("EXACT") ? NpcBossBarConfig.NUMBER_FULL
                : (up.equals("COMPACT") || up.equals("SHORT") ? NpcBossBarConfig.NUMBER_COMPACT : -1);
        return value >= 0 && editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.numberFormat = (byte) value; }
        });
    }

    public static boolean setBossNumberFormat(Object target, final int format) {
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.numberFormat = (byte) format; }
        });
    }

    public static boolean setBossTargetHoldTicks(Object target, final int ticks) {
        // The tick count is stored as given, and any bounds come only from config.clamp().
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.targetHoldTicks = ticks; }
        });
    }

    public static boolean setBossWidth(Object target, final int widthPercent) {
        // The width percentage is stored unchanged apart from clamp().
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.widthPercent = widthPercent; }
        });
    }

    public static boolean setBossHeight(Object target, final int height) {
        // The height is stored unchanged apart from clamp().
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.height = height; }
        });
    }

    public static boolean setBossY(Object target, final int y) {
        // The screen Y offset is stored unchanged apart from clamp().
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.screenY = y; }
        });
    }

    public static boolean setBossHpText(Object target, String mode) {
        // Uses the same FactionBarConfig text codes as the faction bars. Unknown names give -1 and
        // return false.
        final byte value = parseHpText(mode);
        return value >= 0 && editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.hpText = value; }
        });
    }

    public static boolean setBossHpText(Object target, int mode) {
        final byte value = (byte) mode;
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.hpText = value; }
        });
    }

    public static boolean setBossShowPhase(Object target, final boolean show) {
        // Only the phase-visibility flag changes; the phase values themselves live in the
        // DADHBPhase tags.
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.showPhase = show; }
        });
    }

    public static boolean setBossShowShield(Object target, final boolean show) {
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) {
                // Keeps showShield and shieldMode in step. Hiding forces OFF, while showing turns
                // OFF into BELOW but keeps an earlier OVERLAY choice.
                if (!show) {
                    c.shieldMode = NpcBossBarConfig.SHIELD_OFF;
                } else if (c.shieldMode == NpcBossBarConfig.SHIELD_OFF) {
                    c.shieldMode = NpcBossBarConfig.SHIELD_BELOW;
                }
                c.showShield = show;
            }
        });
    }

    public static boolean setBossShieldMode(Object target, String mode) {
        if (mode == null) return false;
        // Hyphens and spaces become underscores before matching, and unknown or null names return
        // false without editing.
        String up = mode.trim().toUpperCase().replace('-', '_').replace(' ', '_');
        final int value;
        if (up.equals("BELOW") || up.equals("SEPARATE") || up.equals("BOTTOM")) {
            value = NpcBossBarConfig.SHIELD_BELOW;
        } else if (up.equals("OVERLAY") || up.equals("OVER") || up.equals("ABOVE")) {
            value = NpcBossBarConfig.SHIELD_OVERLAY;
        } else if (up.equals("OFF") || up.equals("HIDE") || up.equals("NONE")) {
            value = NpcBossBarConfig.SHIELD_OFF;
        } else {
            return false;
        }
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) {
                c.shieldMode = (byte) value;
                // showShield is derived from the mode, so setting OFF also hides the shield.
                c.showShield = value != NpcBossBarConfig.SHIELD_OFF;
            }
        });
    }

    public static boolean setBossShieldMode(Object target, final int mode) {
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) {
                c.shieldMode = (byte) mode;
                // The comparison uses the full int before the byte cast, so a value that only
                // equals SHIELD_OFF after the cast still sets showShield true.
                c.showShield = mode != NpcBossBarConfig.SHIELD_OFF;
            }
        });
    }

    public static boolean setBossPreset(Object target, String preset) {
        // Uses the same preset names and codes as setNpcColorPreset, but writes into the boss
        // config.
        final byte value = parsePreset(preset);
        return value >= 0 && editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { HealthBarPalette.apply(c, value); }
        });
    }

    public static boolean setBossPreset(Object target, int preset) {
        // The int is cast to byte without a check before HealthBarPalette.apply sees it.
        final byte value = (byte) preset;
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { HealthBarPalette.apply(c, value); }
        });
    }

    public static boolean setBossPrimaryColor(Object target, int rgb) {
        // The boss colour setters store the masked colour and mark the preset CUSTOM. Unlike the
        // world-colour setters, they have no mode field to switch.
        final int value = rgb & 0x00FFFFFF;
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.primaryColor = value; c.colorPreset = HealthBarPalette.CUSTOM; }
        });
    }

    public static boolean setBossDamageColor(Object target, int rgb) {
        final int value = rgb & 0x00FFFFFF;
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.damageColor = value; c.colorPreset = HealthBarPalette.CUSTOM; }
        });
    }

    public static boolean setBossHealColor(Object target, int rgb) {
        final int value = rgb & 0x00FFFFFF;
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.healColor = value; c.colorPreset = HealthBarPalette.CUSTOM; }
        });
    }

    public static boolean setBossBackgroundColor(Object target, int rgb) {
        final int value = rgb & 0x00FFFFFF;
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.backgroundColor = value; c.colorPreset = HealthBarPalette.CUSTOM; }
        });
    }

    public static boolean setBossBorderColor(Object target, int rgb) {
        final int value = rgb & 0x00FFFFFF;
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.borderColor = value; c.colorPreset = HealthBarPalette.CUSTOM; }
        });
    }

    public static boolean setBossShieldColor(Object target, int rgb) {
        final int value = rgb & 0x00FFFFFF;
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) { c.shieldColor = value; c.colorPreset = HealthBarPalette.CUSTOM; }
        });
    }

    public static boolean setBossDamageTrail(Object target, final boolean enabled,
            final int delayMs, final double speed) {
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) {
                c.damageTrail = enabled;
                c.trailDelayMs = delayMs;
                c.trailSpeed = (float) speed;
            }
        });
    }

    public static boolean setVanillaBossColorPreset(Object target, String preset) {
        // A named preset replaces vanillaColor with that preset's colour, while CUSTOM keeps
        // whatever colour is already stored.
        final byte value = parseVanillaColorPreset(preset);
        return value >= 0 && editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) {
                c.vanillaColorPreset = value;
                // Preset 6 is custom and keeps the current colour
                if (value != NpcBossBarConfig.VANILLA_CUSTOM) {
                    c.vanillaColor = NpcBossBarConfig.vanillaPresetColor(value);
                }
            }
        });
    }

    public static boolean setVanillaBossColor(Object target, int rgb) {
        // Forcing the preset to VANILLA_CUSTOM keeps this colour from being replaced by a preset
        // colour.
        final int value = rgb & 0x00FFFFFF;
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) {
                c.vanillaColorPreset = NpcBossBarConfig.VANILLA_CUSTOM;
                c.vanillaColor = value;
            }
        });
    }

    public static boolean resetVanillaBossColor(Object target) {
        // Resets both the vanilla preset and its colour to purple, leaving the other boss settings
        // unchanged.
        return editBoss(target, new BossEdit() {
            public void apply(NpcBossBarConfig c) {
                c.vanillaColorPreset = NpcBossBarConfig.VANILLA_PURPLE;
                c.vanillaColor = NpcBossBarConfig.vanillaPresetColor(NpcBossBarConfig.VANILLA_PURPLE);
            }
        });
    }

    public static boolean resetBossAppearance(Object target) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        // The boss compound is replaced with a fresh config's defaults, discarding every boss
        // appearance setting at once. Unlike editBoss, this path does not call clamp().
        npc.getEntityData().func_74782_a("DADHBBossV3", new NpcBossBarConfig().writeNBT());
        sync(npc);
        return true;
    }

    public static boolean reset(Object target) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        NBTTagCompound nbt = npc.getEntityData();
        // The boss check is read before the loop, because the loop deletes the category tag it
        // depends on.
        boolean boss = nbt.func_74764_b("DADHBCategory")
                && nbt.func_74771_c("DADHBCategory") == FactionBarConfig.BOSS;
        // DADHBBossV3 is not in this list, so boss appearance survives a reset;
        // resetBossAppearance clears that separately.
        String[] keys = {
            "DADHBCategory",
            "DADHBPrimaryColor",
            "DADHBDamageColor",
            "DADHBScale",
            "DADHBShield",
            "DADHBShieldMax",
            "DADHBPhase",
            "DADHBPhaseTotal",
            "DADHBPhaseName",
            "DADHBFlash",
            "DADHBWorldColors",
            "DADHBBossMode"
        };
        for (int i = 0; i < keys.length; i++) nbt.func_82580_o(keys[i]);
        // The health-bar visibility mode goes back to INHERIT instead of keeping its last setting.
        HealthBarMode.set(npc, HealthBarMode.INHERIT);
        // Only former boss-category NPCs have the display boss bar zeroed; other NPCs keep their
        // showBossBar value.
        if (boss) npc.display.showBossBar = 0;
        sync(npc);
        return true;
    }

    /**
     * A callback that changes one boss config in place. It is package-visible, unlike
     * WorldColorEdit.
     */
    interface BossEdit {
        void apply(NpcBossBarConfig config);
    }

    /**
     * A named BossEdit that writes a frame value, cast to byte, into the config.
     */
    static final class FrameEdit implements BossEdit {
        final int frame;

        FrameEdit(int frame) {
            this.frame = frame;
        }

        public void apply(NpcBossBarConfig c) {
            c.frame = (byte) frame;
        }
    }

    private interface WorldColorEdit {
        void apply(NpcBarColorConfig config);
    }

    /**
     * Follows a read, edit, clamp and write order. clamp() runs after the edit, so whatever it
     * normalises covers the edited values before the whole compound is stored under DADHBBossV3.
     */
    private static boolean editBoss(Object target, BossEdit edit) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        NpcBossBarConfig config = NpcBossBarConfig.readNBT(npc.getEntityData());
        edit.apply(config);
        config.clamp();
        npc.getEntityData().func_74782_a("DADHBBossV3", config.writeNBT());
        sync(npc);
        return true;
    }

    /**
     * Uses the same read, edit, clamp and write cycle as editBoss, but for the DADHBWorldColors
     * compound.
     */
    private static boolean editWorldColors(Object target, WorldColorEdit edit) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        NpcBarColorConfig config = NpcBarColorConfig.readNBT(npc.getEntityData());
        edit.apply(config);
        config.clamp();
        npc.getEntityData().func_74782_a("DADHBWorldColors", config.writeNBT());
        sync(npc);
        return true;
    }

    private static byte parseBossVisibility(String visibility) {
        if (visibility == null) return -1;
        // Hyphens and spaces become underscores, so "on hit", "on-hit" and "ON_HIT" all give
        // VIS_ON_HIT.
        String up = visibility.trim().toUpperCase().replace('-', '_').replace(' ', '_');
        if (up.equals("ALWAYS") || up.equals("SHOW")) return NpcBossBarConfig.VIS_ALWAYS;
        if (up.equals("ON_HIT") || up.equals("HIT")) return NpcBossBarConfig.VIS_ON_HIT;
        if (up.equals("ON_TARGET") || up.equals("TARGET")) return NpcBossBarConfig.VIS_ON_TARGET;
        if (up.equals("ATTACKING") || up.equals("WHILE_ATTACKING") || up.equals("ON_ATTACK")) {
            return NpcBossBarConfig.VIS_ATTACKING;
        }
        if (up.equals("FACTION") || up.equals("INHERIT")) return NpcBossBarConfig.VIS_FACTION;
        return -1;
    }

    private static byte parseVanillaColorPreset(String preset) {
        if (preset == null) return -1;
        // Only spaces are turned into underscores here, so a hyphenated name matches nothing and
        // returns -1.
        String up = preset.trim().toUpperCase().replace(' ', '_');
        if (up.equals("PURPLE") || up.equals("VANILLA")) return NpcBossBarConfig.VANILLA_PURPLE;
        if (up.equals("CRIMSON") || up.equals("RED")) return NpcBossBarConfig.VANILLA_CRIMSON;
        if (up.equals("GREEN")) return NpcBossBarConfig.VANILLA_GREEN;
        if (up.equals("BLUE") || up.equals("AZURE")) return NpcBossBarConfig.VANILLA_BLUE;
        if (up.equals("GOLD") || up.equals("GOLDEN") || up.equals("YELLOW")) return NpcBossBarConfig.VANILLA_GOLD;
        if (up.equals("WHITE")) return NpcBossBarConfig.VANILLA_WHITE;
        if (up.equals("CUSTOM")) return NpcBossBarConfig.VANILLA_CUSTOM;
        return -1;
    }

    private static byte parsePreset(String preset) {
        if (preset == null) return -1;
        String up = preset.trim().toUpperCase().replace(' ', '_');
        // "ARCANE" is accepted as a short form before the list lookup.
        if (up.equals("ARCANE")) up = "ARCANE_PURPLE";
        // Index in this list is the preset code
        String[] names = {"CLASSIC_GREEN", "CRIMSON", "BLOOD", "AZURE", "ARCANE_PURPLE", "POISON", "GOLDEN",
                "ICE", "DARK", "UNDEAD", "CUSTOM"};
        // A name's position in the list is its code. For example, "classic green" becomes
        // CLASSIC_GREEN, which gives 0, and "ice" gives 7. Hyphenated names are not normalised and
        // fail.
        for (byte i = 0; i < names.length; i++) {
            if (names[i].equals(up)) return i;
        }
        return -1;
    }

    private static boolean setMode(Object target, byte mode) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        // Visibility is stored by HealthBarMode.set, not by a tag written directly here.
        HealthBarMode.set(npc, mode);
        sync(npc);
        return true;
    }

    private static boolean setOverrideColor(Object target, String key, int colour) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        // The top byte is masked off, so an alpha channel in the value is never stored.
        npc.getEntityData().func_74768_a(key, colour & 0x00FFFFFF);
        sync(npc);
        return true;
    }

    private static boolean clearOverride(Object target, String key) {
        EntityNPCInterface npc = unwrap(target);
        if (npc == null) return false;
        // Removing the key makes the bar fall back to non-override values.
        npc.getEntityData().func_82580_o(key);
        sync(npc);
        return true;
    }

    private static void flashInternal(NBTTagCompound nbt) {
        int current = nbt.func_74764_b("DADHBFlash")
                ? nbt.func_74762_e("DADHBFlash") : 0;
        nbt.func_74768_a("DADHBFlash", current + 1);
    }

    private static byte parseCategory(String category) {
        if (category == null) return -1;
        String up = category.trim().toUpperCase();
        if (up.equals("NORMAL")) return FactionBarConfig.NORMAL;
        if (up.equals("ELITE")) return FactionBarConfig.ELITE;
        // There is no underscore normalisation here, so the spelled-out variants are listed. "MINI
        // BOSS" with a space matches nothing.
        if (up.equals("MINI_BOSS") || up.equals("MINIBOSS")
                || up.equals("MINI-BOSS")) return FactionBarConfig.MINI_BOSS;
        if (up.equals("BOSS")) return FactionBarConfig.BOSS;
        return -1;
    }

    private static byte parseHpText(String mode) {
        if (mode == null) return -1;
        String up = mode.trim().toUpperCase();
        if (up.equals("OFF") || up.equals("NONE")) return FactionBarConfig.TEXT_OFF;
        if (up.equals("PERCENT") || up.equals("PERCENTAGE")) return FactionBarConfig.TEXT_PERCENT;
        if (up.equals("CURRENT")) return FactionBarConfig.TEXT_CURRENT;
        // The spaced "CURRENT / MAX" is listed explicitly because this parser only trims and
        // upper-cases.
        if (up.equals("CURRENT_MAX") || up.equals("CURRENT/MAX")
                || up.equals("CURRENT / MAX")) return FactionBarConfig.TEXT_CURRENT_MAX;
        return -1;
    }

    private static void sync(EntityNPCInterface npc) {
        // Any exception or error from broadcasting is swallowed, so callers still get true when
        // clients were not updated.
        try { HealthBarServerEvents.broadcastNow(npc); } catch (Throwable ignored) {}
    }

    /**
     * Accepts a raw NPC entity or any object with a public no-argument getMCEntity returning one.
     * A reflection failure or any other result gives null, which each public method turns into
     * false.
     */
    private static EntityNPCInterface unwrap(Object target) {
        if (target == null) return null;
        if (target instanceof EntityNPCInterface) return (EntityNPCInterface) target;
        try {
            // Script wrappers expose the underlying entity through getMCEntity
            Object value = target.getClass().getMethod("getMCEntity").invoke(target);
            return value instanceof EntityNPCInterface ? (EntityNPCInterface) value : null;
        } catch (Throwable ignored) { return null; }
    }
}
