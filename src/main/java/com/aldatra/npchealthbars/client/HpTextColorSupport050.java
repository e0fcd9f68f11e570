/*
 * Adds an HP text color setting to bar config screens of type "npc", "boss" or "faction" and
 * resolves that color when bars are drawn. injectButton adds a label, a hex button and swatches on
 * page 2, and on boss page 0 swaps the visibility control for a four-choice button. handleButton
 * reacts to clicks on those buttons, writes into the screen's cfg object and saves through a
 * type-specific screen method. Screens, fields and button classes are reached by reflection, and
 * errors from the wrapped steps are ignored. Colors are stored as 24-bit RGB; textColor adds full
 * alpha.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public final class HpTextColorSupport050 {
    private HpTextColorSupport050() {}

    /**
     * Id of the hex color button. injectButton uses it to detect controls already added, and
     * handleButton uses it to recognize the click.
     */
    public static final int BUTTON_ID = 4910;
    /**
     * Id that the original boss visibility button is moved to once hidden, which frees id 12 for
     * the replacement. Finding this id marks the swap as already done.
     */
    private static final int BOSS_VIS_OLD_ID = 4912;
    /**
     * Labels in choice-index order. handleButton and replaceBossVisibility map indexes 0 to 3 to
     * and from the stored visibility bytes.
     */
    private static final String[] BOSS_VIS = new String[] { "Always", "On Hit", "While Attacking", "Faction" };

    /**
     * Tries the func_ name first, then the readable name, both for the key check and for the read.
     * The result is masked to 24 bits. The masked fallback is returned when the compound is null,
     * the key is absent or no call yields a number, so a fallback of 0xFF123456 returns 0x123456.
     */
    public static int nbtColor(Object compound, int fallback) {
        if (compound == null) return fallback & 0xFFFFFF;
        try {
            Object has = Reflect049.call(compound, "func_74764_b", "HpTextColor");
            if (!(has instanceof Boolean)) has = Reflect049.call(compound, "hasKey", "HpTextColor");
            if (Boolean.TRUE.equals(has)) {
                Object value = Reflect049.call(compound, "func_74762_e", "HpTextColor");
                if (!(value instanceof Number)) value = Reflect049.call(compound, "getInteger", "HpTextColor");
                if (value instanceof Number) return ((Number)value).intValue() & 0xFFFFFF;
            }
        } catch (Throwable ignored) {}
        return fallback & 0xFFFFFF;
    }

    /**
     * A colors config in CUSTOM mode wins, then the faction's color, then 0xF4F4F4.
     */
    public static int worldColor(NpcBarColorConfig colors, FactionBarConfig faction) {
        if (colors != null && colors.mode == NpcBarColorConfig.CUSTOM) return colors.hpTextColor & 0xFFFFFF;
        if (faction != null) return faction.hpTextColor & 0xFFFFFF;
        return 0xF4F4F4;
    }

    /**
     * Checks the boss config first, then the colors config, then the faction config. It ORs in
     * 0xFF000000 for a full-alpha ARGB value, and any other object or null gives 0xFFF4F4F4.
     */
    public static int textColor(Object cfg) {
        if (cfg instanceof NpcBossBarConfig) return 0xFF000000 | (((NpcBossBarConfig)cfg).hpTextColor & 0xFFFFFF);
        if (cfg instanceof NpcBarColorConfig) return 0xFF000000 | (((NpcBarColorConfig)cfg).hpTextColor & 0xFFFFFF);
        if (cfg instanceof FactionBarConfig) return 0xFF000000 | (((FactionBarConfig)cfg).hpTextColor & 0xFFFFFF);
        return 0xFFF4F4F4;
    }

    public static void injectButton(Object gui, final String type) {
        if (gui == null) return;
        int page = Reflect049.intv(gui, "page", 0);
        final Object cfg = Reflect049.get(gui, "cfg");
        // Without a supported cfg the screen is left unchanged.
        if (!supported(cfg)) return;
        int left = Reflect049.intv(gui, "guiLeft", 0);
        int top = Reflect049.intv(gui, "guiTop", 0);

        // The boss visibility swap runs on page 0 before the page check; everything after this
        // line runs only on page 2.
        if ("boss".equals(type) && page == 0) replaceBossVisibility(gui, cfg, left, top);
        if (page != 2) return;
        // An existing hex button means the controls were already added, so repeated calls do not
        // add duplicates.
        if (Reflect049.call(gui, "getButton", BUTTON_ID) != null) return;

        final boolean npc = "npc".equals(type);
        // npc screens place the label at top+30 and the button row at top+43, while other types
        // use top+43 and top+54.
        final int labelY = top + (npc ? 30 : 43);
        final int y = top + (npc ? 43 : 54);
        addLabel(gui, 5910, "HP Text", left + 212, labelY, npc ? 0xE2E2E2 : 0xFFD8D8D8);
        // The button text is # plus six hex digits of the current color, for example #F4F4F4.
        Object button = newButton(BUTTON_ID, left + 236, y, 142, 20, "#" + hex(rawColor(cfg)));
        if (button != null) {
            try { Reflect049.call(button, "setTextColor", npc ? 0xE6E6E6 : 0xFFE6E6E6); } catch (Throwable ignored) {}
            try { Reflect049.call(button, "setHoverText", "Color used by the HP text. Click to open the CustomNPC+ color picker."); } catch (Throwable ignored) {}
            add(gui, button);
        }

        // Swatch ids start at 5920, apart from the hex button's 4910 and the label's 5910.
        add(gui, new ColorSwatchButton051(5920, left + 212, y + 1, rawColor(cfg)));

        // Only npc screens holding a NpcBarColorConfig get six more swatches, in two columns of
        // three rows, one for each bar color field.
        if (npc && cfg instanceof NpcBarColorConfig) {
            NpcBarColorConfig colors = (NpcBarColorConfig)cfg;
            add(gui, new ColorSwatchButton051(5921, left + 12, top + 79, colors.primaryColor));
            add(gui, new ColorSwatchButton051(5922, left + 12, top + 113, colors.damageColor));
            add(gui, new ColorSwatchButton051(5923, left + 12, top + 147, colors.healColor));
            add(gui, new ColorSwatchButton051(5924, left + 212, top + 79, colors.backgroundColor));
            add(gui, new ColorSwatchButton051(5925, left + 212, top + 113, colors.borderColor));
            add(gui, new ColorSwatchButton051(5926, left + 212, top + 147, colors.shieldColor));
        }
    }

    /**
     * Returns false for ids it does not own. It returns true once the click is taken, even when
     * cfg is unsupported or the picker can't be opened. The id is read from field_146127_k,
     * falling back to id and then -1.
     */
    public static boolean handleButton(final Object gui, Object button, final String type) {
        if (gui == null || button == null) return false;
        int id = Reflect049.intv(button, "field_146127_k", Reflect049.intv(button, "id", -1));
        // After saving, the clicked button is given BOSS_VIS_OLD_ID, so later
        // replaceBossVisibility calls find that id and return without swapping again.
        if ("boss".equals(type) && (id == 12 || id == BOSS_VIS_OLD_ID)) {
            Object cfg = Reflect049.get(gui, "cfg");
            if (cfg instanceof NpcBossBarConfig) {
                // The choice index is getValue itself when that is a Number, otherwise a value
                // field on its result. A missing or negative index becomes 0. Example: index 2
                // stores VIS_ATTACKING, and 5 stores VIS_FACTION.
                int raw = Reflect049.intv(Reflect049.call(button, "getValue"), "value", -1);
                Object valObj = Reflect049.call(button, "getValue");
                if (valObj instanceof Number) raw = ((Number)valObj).intValue();
                if (raw < 0) raw = 0;
                // Choice index -> stored visibility: Always 0, On Hit 1, While Attacking 3, Faction 4.
                byte vis = raw <= 0 ? NpcBossBarConfig.VIS_ALWAYS : raw == 1 ? NpcBossBarConfig.VIS_ON_HIT : raw == 2 ? NpcBossBarConfig.VIS_ATTACKING : NpcBossBarConfig.VIS_FACTION;
                ((NpcBossBarConfig)cfg).visibility = vis;
                save(gui, type);
                Reflect049.set(button, "field_146127_k", BOSS_VIS_OLD_ID);
                Reflect049.set(button, "id", BOSS_VIS_OLD_ID);
                return true;
            }
        }
        // Every id other than the hex button is left unhandled here.
        if (id != BUTTON_ID) return false;
        Object cfg = Reflect049.get(gui, "cfg");
        if (!supported(cfg)) return true;
        final int old = rawColor(cfg);
        try {
            // Opens the SubGuiColorSelector seeded with the current color and registers the
            // callback on the screen with setSubGuiWithResult. The callback reads the chosen color
            // from the result's color field.
            Object select = Class.forName("noppes.npcs.client.gui.SubGuiColorSelector").getConstructor(int.class).newInstance(old);
            Consumer<Object> callback = new Consumer<Object>() {
                @Override public void accept(Object sub) {
                    // A null result keeps the old color, and nothing is switched or saved.
                    int newValue = old;
                    if (sub != null) newValue = Reflect049.intv(sub, "color", old);
                    setRawColor(cfg, newValue);
                    if (sub != null) {
                        // A color chosen for a colors config also switches it to CUSTOM mode,
                        // because worldColor only uses that config's color in CUSTOM mode.
                        if (cfg instanceof NpcBarColorConfig) ((NpcBarColorConfig)cfg).mode = NpcBarColorConfig.CUSTOM;
                        save(gui, type);
                    }
                    try { Reflect049.call(gui, "func_73866_w_"); } catch (Throwable ignored) {}
                }
            };
            Reflect049.call(gui, "setSubGuiWithResult", select, callback);
            return true;
        } catch (Throwable ignored) { return true; }
    }

    /**
     * Needs the original id 12 button and skips the swap when BOSS_VIS_OLD_ID is already present.
     * The original is hidden through setVisible and field_146125_m and moved to BOSS_VIS_OLD_ID,
     * and a choice button then takes id 12.
     */
    private static void replaceBossVisibility(Object gui, Object cfg, int left, int top) {
        Object old = Reflect049.call(gui, "getButton", 12);
        if (old == null) return;
        if (Reflect049.call(gui, "getButton", BOSS_VIS_OLD_ID) != null) return;

        try { Reflect049.call(old, "setVisible", Boolean.FALSE); } catch (Throwable ignored) {}
        Reflect049.set(old, "field_146125_m", Boolean.FALSE);
        Reflect049.set(old, "field_146127_k", BOSS_VIS_OLD_ID);
        Reflect049.set(old, "id", BOSS_VIS_OLD_ID);

        byte vis = cfg instanceof NpcBossBarConfig ? ((NpcBossBarConfig)cfg).visibility : NpcBossBarConfig.VIS_ALWAYS;
        // Maps stored visibility to a choice index. Zero or less selects Always; any positive
        // value other than the three named constants shows On Hit, so a stored 2 selects index 1.
        int select = vis <= 0 ? 0 : vis == NpcBossBarConfig.VIS_ON_HIT ? 1 : vis == NpcBossBarConfig.VIS_ATTACKING ? 2 : vis == NpcBossBarConfig.VIS_FACTION ? 3 : 1;
        Object replacement = newChoiceButton(12, left + 12, top + 53, 166, 20, BOSS_VIS, select);
        if (replacement != null) {
            try { Reflect049.call(replacement, "setHoverText", "Controls when this boss bar is displayed."); } catch (Throwable ignored) {}
            add(gui, replacement);
        }
    }

    /**
     * Lists the same three config types that rawColor and setRawColor handle.
     */
    private static boolean supported(Object cfg) { return cfg instanceof NpcBarColorConfig || cfg instanceof FactionBarConfig || cfg instanceof NpcBossBarConfig; }
    private static int rawColor(Object cfg) {
        if (cfg instanceof NpcBarColorConfig) return ((NpcBarColorConfig)cfg).hpTextColor & 0xFFFFFF;
        if (cfg instanceof FactionBarConfig) return ((FactionBarConfig)cfg).hpTextColor & 0xFFFFFF;
        if (cfg instanceof NpcBossBarConfig) return ((NpcBossBarConfig)cfg).hpTextColor & 0xFFFFFF;
        return 0xF4F4F4;
    }
    /**
     * Masks to 24 bits before storing, so 0xFF00FF00 is stored as 0x00FF00. An unsupported cfg is
     * ignored.
     */
    private static void setRawColor(Object cfg, int color) {
        int safe = color & 0xFFFFFF;
        if (cfg instanceof NpcBarColorConfig) ((NpcBarColorConfig)cfg).hpTextColor = safe;
        else if (cfg instanceof FactionBarConfig) ((FactionBarConfig)cfg).hpTextColor = safe;
        else if (cfg instanceof NpcBossBarConfig) ((NpcBossBarConfig)cfg).hpTextColor = safe;
    }
    /**
     * boss calls saveConfig and faction calls sendAll. npc and any other type call save, then
     * sendAll when that call returns null. Errors are ignored.
     */
    private static void save(Object gui, String type) {
        try {
            if ("boss".equals(type)) Reflect049.call(gui, "saveConfig");
            else if ("faction".equals(type)) Reflect049.call(gui, "sendAll");
            else {
                if (Reflect049.call(gui, "save") == null) Reflect049.call(gui, "sendAll");
            }
        } catch (Throwable ignored) {}
    }
    /**
     * Six uppercase hex digits, zero padded, so 0x00AB0C gives "00AB0C".
     */
    private static String hex(int rgb) { return String.format(Locale.ROOT, "%06X", rgb & 0xFFFFFF); }
    /**
     * Returns null when the class or constructor is absent or construction throws, and the callers
     * check for that.
     */
    private static Object newButton(int id, int x, int y, int w, int h, String text) { try { return Class.forName("noppes.npcs.client.gui.util.GuiNpcButton").getConstructor(int.class,int.class,int.class,int.class,int.class,String.class).newInstance(id,x,y,w,h,text); } catch (Throwable ignored) { return null; } }
    /**
     * In this choice variant, text holds the option labels and select is the starting index.
     */
    private static Object newChoiceButton(int id, int x, int y, int w, int h, String[] text, int select) { try { return Class.forName("noppes.npcs.client.gui.util.GuiNpcButton").getConstructor(int.class,int.class,int.class,int.class,int.class,String[].class,int.class).newInstance(id,x,y,w,h,text,select); } catch (Throwable ignored) { return null; } }
    /**
     * Any failure while building or adding the label skips it.
     */
    private static void addLabel(Object gui, int id, String text, int x, int y, int color) { try { Object label = Class.forName("noppes.npcs.client.gui.util.GuiNpcLabel").getConstructor(int.class, Object.class, int.class, int.class, int.class).newInstance(id, text, x, y, color); Reflect049.call(gui, "addLabel", label); } catch (Throwable ignored) {} }
    /**
     * Tries the screen's addButton and stops if getButton for the button's id then returns this
     * same object. Otherwise it appends the button to buttonList unless the list already holds it.
     */
    private static void add(Object gui, Object button) { if (button == null) return; try { Reflect049.call(gui, "addButton", button); if (Reflect049.call(gui, "getButton", Reflect049.intv(button, "field_146127_k", -1)) == button) return; } catch (Throwable ignored) {} try { Object list = Reflect049.get(gui, "buttonList"); if (list instanceof List && !((List<?>)list).contains(button)) ((List<Object>)list).add(button); } catch (Throwable ignored) {} }
}
