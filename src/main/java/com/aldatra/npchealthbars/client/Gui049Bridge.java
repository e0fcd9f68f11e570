/*
 * Adds health-bar controls to the noppes.npcs NPC editor screens entirely through reflection, so
 * it never links against those GUI classes. On the NPC display screen it creates or updates a
 * toggle button that links an NPC's bar with same-named NPCs, mirrors the choice in
 * ClientLinkedState and tells the server. On the faction, boss and npc bar editors it adds Save
 * Preset, Load Preset and Preview buttons that open GuiPreset050 or GuiPreview050 for the screen's
 * current config. commitConfig clamps an edited config, sends boss or colour configs to the server
 * and re-runs the editor's init. Per-screen preview animation state lives in a weak map keyed by
 * the screen object.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.LinkedHealthBarManager;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;
import com.aldatra.npchealthbars.NpcWorldBarConfig;
import com.aldatra.npchealthbars.network.BossConfigUpdateMessage;
import com.aldatra.npchealthbars.network.ModeUpdateMessage;
import com.aldatra.npchealthbars.network.NpcColorUpdateMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

public final class Gui049Bridge {
    private Gui049Bridge() {}

    /**
     * Ids of the buttons this bridge adds; clicks are recognised only by comparing buttonId
     * against these, so they must differ from ids the host screens already use.
     */
    private static final int LINK = 34007;
    private static final int SAVE_PRESET = 4900;
    private static final int LOAD_PRESET = 4901;
    private static final int OPEN_PREVIEW = 4902;
    private static final int DAMAGE = 4903;
    private static final int HEAL = 4904;
    private static final int DAMAGE_SHIELD = 4905;
    private static final int HEAL_SHIELD = 4906;
    private static final int TOGGLE_SHIELD = 4907;
    private static final int RESET = 4908;
    private static final int CLOSE_PREVIEW = 4909;
    private static final int MODAL_SAVE = 4920;
    private static final int MODAL_CANCEL = 4921;
    private static final int LOAD_CANCEL = 4930;
    private static final int PAGE_PREV = 4931;
    private static final int PAGE_NEXT = 4932;
    private static final int ROW_BASE = 4950;
    private static final int ROW_DELETE_BASE = 4970;

    /**
     * One State per screen object; because the map is weak, an entry goes away once the screen
     * itself is no longer referenced elsewhere.
     */
    private static final WeakHashMap<Object, State> STATES = new WeakHashMap<Object, State>();

    /**
     * Filled lazily by rect on first use and reused afterwards.
     */
    private static Method DRAW_RECT;

    /**
     * Handles two screens: on the advanced screen it only hides the link button, and on the
     * display screen it creates the button or refreshes its position, width, label and visibility.
     * Calling it again is how the label is updated after a toggle.
     */
    public static void ensureDisplay(Object gui) {
        if (gui == null) return;
        String c = gui.getClass().getName();

        if (c.endsWith("GuiNpcAdvanced")) {
            Object link = Reflect049.call(gui, "getButton", LINK);
            // Both the setter and the field are written, so the button is hidden whichever one the
            // button class provides.
            if (link != null) { try { Reflect049.call(link, "setVisible", Boolean.FALSE); } catch (Throwable ignored) {} Reflect049.set(link, "field_146125_m", Boolean.FALSE); }
            return;
        }
        if (!c.endsWith("GuiNpcDisplay")) return;
        Object npc = Reflect049.findNpc(gui);
        if (npc == null) return;
        int id = Reflect049.entityId(npc);
        int guiLeft = Reflect049.intv(gui, "guiLeft", 0);
        int guiTop = Reflect049.intv(gui, "guiTop", 0);
        Object ref = Reflect049.call(gui, "getButton", 7);
        // Default placement is offset from the screen origin, e.g. guiLeft 100 and guiTop 40 give
        // (290, 214); the y is then replaced by button 7's y when that button exists, keeping the
        // two on one row.
        int x = guiLeft + 190;
        int y = guiTop + 174;
        int w = 92;
        if (ref != null) y = Reflect049.intv(ref, "field_146129_i", Reflect049.intv(ref, "yPosition", y));
        Object b = Reflect049.call(gui, "getButton", LINK);
        boolean linked = ClientLinkedState.isLinked(id);
        String txt = linked ? "HB Linked: Same Name" : "HB Linked: Off";
        // A missing button is built and added once; later calls reuse it, so repeated init does
        // not stack duplicates.
        if (b == null) {
            b = newButton(LINK, x, y, w, 20, txt);
            if (b != null) {
                hover(b, "Same Name shares the complete health-bar setup with NPCs using the same name. New matching NPCs inherit the linked profile automatically.");
                add(gui, b);
            }
        } else {
            setButtonPos(b, x, y);
            setButtonWidth(b, w);
            setButtonText(b, txt);
            try { Reflect049.call(b, "setVisible", Boolean.TRUE); } catch (Throwable ignored) {}
            Reflect049.set(b, "field_146125_m", Boolean.TRUE);
        }
    }

    /**
     * Returns false for any click other than the link button so normal handling continues; a link
     * click is always consumed, even when no NPC can be found.
     */
    public static boolean handleDisplayButton(Object event) {
        Object gui = Reflect049.get(event, "gui");
        Object b = Reflect049.get(event, "button");
        if (gui == null || b == null || buttonId(b) != LINK) return false;
        Object npc = Reflect049.findNpc(gui);
        if (npc == null) return true;
        int id = Reflect049.entityId(npc);
        // Local state is flipped before the server message goes out, so the label changes at once
        // without waiting for a reply.
        boolean next = !ClientLinkedState.isLinked(id);
        ClientLinkedState.set(id, next);
        try { sendToServer(new ModeUpdateMessage(id, next ? LinkedHealthBarManager.MSG_LINK_ON : LinkedHealthBarManager.MSG_LINK_OFF)); } catch (Throwable ignored) {}
        ensureDisplay(gui);
        return true;
    }

    /**
     * Each editor's init hook routes to editorInit with its type string, which picks the controls
     * to hide and is passed on to the preset and preview screens.
     */
    public static void factionInit(Object gui) { editorInit(gui, "faction", 0x011E); }
    public static void bossInit(Object gui) { editorInit(gui, "boss", 0x011E); }
    public static void npcInit(Object gui) { editorInit(gui, "npc", 0x011E); }

    /**
     * Forces the frame of whatever config the screen is editing to none before adding buttons, so
     * the bar is edited without a frame.
     */
    private static void editorInit(Object gui, String type, int tab) {
        State s = st(gui);
        s.type = type;
        int guiLeft = Reflect049.intv(gui, "guiLeft", 0);
        int guiTop = Reflect049.intv(gui, "guiTop", 0);
        Object cfg = currentConfig(gui);
        if (cfg instanceof FactionBarConfig) ((FactionBarConfig) cfg).frame = FactionBarConfig.FRAME_NONE;
        if (cfg instanceof NpcBossBarConfig) ((NpcBossBarConfig) cfg).frame = NpcBossBarConfig.FRAME_NONE;
        if (cfg instanceof NpcWorldBarConfig) ((NpcWorldBarConfig) cfg).frame = 0;

        // Hide the vanilla frame cycle button and its label on the faction and boss editors.
        if ("faction".equals(type)) { hideButton(gui, 8); hideLabel(gui, 1008); }
        if ("boss".equals(type)) { hideButton(gui, 11); hideLabel(gui, 1011); }

        // The three buttons share one row; each x is the previous x plus width plus 6, e.g. 12 +
        // 112 + 6 = 130.
        int y = guiTop + 188;
        add(gui, newButton(SAVE_PRESET, guiLeft + 12, y, 112, 20, "Save Preset"));
        add(gui, newButton(LOAD_PRESET, guiLeft + 130, y, 112, 20, "Load Preset"));
        add(gui, newButton(OPEN_PREVIEW, guiLeft + 248, y, 130, 20, "Preview"));
        HpTextColorSupport050.injectButton(gui, type);
    }

    /**
     * Click hooks for the three editors; true means the click was consumed.
     */
    public static boolean factionButton(Object gui, Object b) { return editorButton(gui, b, "faction"); }
    public static boolean bossButton(Object gui, Object b) { return editorButton(gui, b, "boss"); }
    public static boolean npcButton(Object gui, Object b) { return editorButton(gui, b, "npc"); }

    /**
     * The HP text colour support sees every click first, whatever its id; only the three bridge
     * buttons then return true, and they consume the click even when no config is found.
     */
    private static boolean editorButton(Object gui, Object b, String type) {
        HpTextColorSupport050.handleButton(gui, b, type);
        int id = buttonId(b);
        if (id != SAVE_PRESET && id != LOAD_PRESET && id != OPEN_PREVIEW) return false;
        Object cfg = currentConfig(gui);
        if (cfg == null) return true;
        // The boolean chooses the preset screen's role: true saves the current config, false loads
        // into it.
        if (id == SAVE_PRESET) { openSubGui(gui, new GuiPreset050(gui, type, cfg, true)); return true; }
        if (id == LOAD_PRESET) { openSubGui(gui, new GuiPreset050(gui, type, cfg, false)); return true; }
        openSubGui(gui, new GuiPreview050(gui, type, cfg));
        return true;
    }

    // Key input is never intercepted.

    public static boolean factionKey(Object gui, char c, int code) { return false; }
    public static boolean bossKey(Object gui, char c, int code) { return false; }
    public static boolean npcKey(Object gui, char c, int code) { return false; }

    // No extra drawing on the editor screens.

    public static void factionDraw(Object gui, int mouseX, int mouseY, float partial) {}
    public static void bossDraw(Object gui, int mouseX, int mouseY, float partial) {}
    public static void npcDraw(Object gui, int mouseX, int mouseY, float partial) {}

    /**
     * Public route for other classes to send a message over the same reflective channel as the
     * link toggle.
     */
    public static void sendMessage051(Object msg) { sendToServer(msg); }

    /**
     * Reads the static network field of the mod's main class and invokes its
     * sendToServer(IMessage); if any step throws, nothing is sent and no error reaches the caller.
     */
    private static void sendToServer(Object msg) {
        try {
            Object network = Class.forName("com.aldatra.npchealthbars.DADNpcHealthbars").getField("network").get(null);
            if (network != null) {
                network.getClass().getMethod("sendToServer", Class.forName("cpw.mods.fml.common.network.simpleimpl.IMessage")).invoke(network, msg);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Animation model for the preview bars, with both health and shield on a 0..100 scale: target
     * is the value after clicks, visual eases toward it, and trail lags behind visual only while
     * the bar is falling.
     */
    private static final class State {
        int modal;
        String type;
        int presetPage;
        String input = "";
        List<String> names = new ArrayList<String>();
        boolean showShield;
        boolean previewOpen;
        float hpVisual = 100f;
        float hpTrail = 100f;
        float hpTarget = 100f;
        float shieldVisual = 100f;
        float shieldTrail = 100f;
        float shieldTarget = 100f;
        long last = System.currentTimeMillis();

        void reset() {
            hpTarget = 100f; hpTrail = 100f; hpVisual = 100f;
            shieldTarget = 100f; shieldTrail = 100f; shieldVisual = 100f;
            last = System.currentTimeMillis();
        }

        /**
         * Each hit removes 20 and stops at 0, e.g. 10 becomes 0, not -10.
         */
        void damage(boolean shield) {
            if (shield) shieldTarget = Math.max(0f, shieldTarget - 20f);
            else hpTarget = Math.max(0f, hpTarget - 20f);
        }

        void heal(boolean shield) {
            if (shield) shieldTarget = Math.min(100f, shieldTarget + 20f);
            else hpTarget = Math.min(100f, hpTarget + 20f);
        }

        /**
         * Elapsed time is clamped to 0.005..0.05 s so a long pause cannot make the bars jump. With
         * target 80, visual 100 and dt 0.05, visual moves by 20 * 0.375 to 92.5, and a trail at
         * 100 moves by 7.5 * 0.15 to 98.875.
         */
        void update(Object cfg) {
            long now = System.currentTimeMillis();
            float dt = Math.min(0.050f, Math.max(0.005f, (now - last) / 1000f));
            last = now;
            hpVisual += (hpTarget - hpVisual) * Math.min(1f, dt * 7.5f);
            shieldVisual += (shieldTarget - shieldVisual) * Math.min(1f, dt * 8.5f);
            // When visual rises to or above the trail, the trail snaps to it, so healing shows no
            // lagging band.
            if (hpTrail > hpVisual) hpTrail += (hpVisual - hpTrail) * Math.min(1f, dt * 3.0f); else hpTrail = hpVisual;
            if (shieldTrail > shieldVisual) shieldTrail += (shieldVisual - shieldTrail) * Math.min(1f, dt * 3.0f); else shieldTrail = shieldVisual;
        }
    }

    /**
     * Creates the screen's State on first request, so callers never get null.
     */
    private static State st(Object gui) {
        State s = STATES.get(gui);
        if (s == null) { s = new State(); STATES.put(gui, s); }
        return s;
    }

    /**
     * Lookup order: the screen's cfg field, then its config field, then the shared client state
     * for the screen's NPC, preferring the world config over the boss config; null if none of
     * these exists.
     */
    private static Object currentConfig(Object gui) {
        Object cfg = Reflect049.get(gui, "cfg");
        if (cfg != null) return cfg;
        cfg = Reflect049.get(gui, "config");
        if (cfg != null) return cfg;
        Object npc = Reflect049.get(gui, "npc");
        if (npc == null) npc = Reflect049.findNpc(gui);
        if (npc != null) {
            ClientHealthBarModes.NpcState s = ClientHealthBarModes.getStateShared(Reflect049.entityId(npc));
            if (s != null) {
                if (s.worldConfig != null) return s.worldConfig;
                if (s.bossConfig != null) return s.bossConfig;
            }
        }
        return null;
    }

    /**
     * Returns the world colour config from the shared client state of the screen's NPC, or null
     * when no NPC or colours are known.
     */
    private static Object currentNpcColorConfig(Object gui) {
        Object npc = Reflect049.get(gui, "npc");
        if (npc == null) npc = Reflect049.findNpc(gui);
        if (npc != null) {
            ClientHealthBarModes.NpcState s = ClientHealthBarModes.getStateShared(Reflect049.entityId(npc));
            if (s != null && s.worldColors != null) return s.worldColors;
        }
        return null;
    }

    /**
     * Clamps the config through its own clamp method, then sends only boss and colour configs,
     * each as a copy, to the server; other config types are just rebuilt locally.
     */
    public static void commitConfig(Object gui, String type, Object cfg) {
        try { Reflect049.call(cfg, "clamp"); } catch (Throwable ignored) {}
        Object npc = Reflect049.get(gui, "npc");
        if (npc == null) npc = Reflect049.findNpc(gui);
        if (cfg instanceof NpcBossBarConfig && npc != null) {
            int id = Reflect049.entityId(npc);
            // Boss mode 3 is sent when the client has no shared state for the NPC; otherwise the
            // NPC's current boss mode is kept.
            byte mode = 3;
            ClientHealthBarModes.NpcState st = ClientHealthBarModes.getStateShared(id);
            if (st != null) mode = st.bossMode;
            try { sendToServer(new BossConfigUpdateMessage(id, mode, ((NpcBossBarConfig) cfg).copy())); } catch (Throwable ignored) {}
        } else if (cfg instanceof NpcBarColorConfig && npc != null) {
            int id = Reflect049.entityId(npc);
            try { sendToServer(new NpcColorUpdateMessage(id, ((NpcBarColorConfig) cfg).copy())); } catch (Throwable ignored) {}
        }
        // The editor builds its buttons anew, so they show the changed config at once.
        rebuild(gui);
    }

    /**
     * A failing preset store yields an empty list instead of an exception.
     */
    private static List<String> safeList(String type) {
        try { return PresetStore049.list(type); } catch (Throwable t) { return Collections.<String>emptyList(); }
    }

    private static Object findButtonByText(Object gui, String text) {
        try {
            Object list = Reflect049.get(gui, "buttonList");
            if (!(list instanceof List)) return null;
            for (Object b : (List<?>) list) {
                // String.valueOf turns a missing label into the text "null", which triggers the
                // second field lookup.
                String label = String.valueOf(Reflect049.get(b, "field_146126_j"));
                if (label == null || "null".equals(label)) label = String.valueOf(Reflect049.get(b, "displayString"));
                if (text.equals(label)) return b;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Returns the first button in list order whose label starts with the prefix, or null.
     */
    private static Object findButtonByPrefix(Object gui, String prefix) {
        try {
            Object list = Reflect049.get(gui, "buttonList");
            if (!(list instanceof List)) return null;
            for (Object b : (List<?>) list) {
                String label = String.valueOf(Reflect049.get(b, "field_146126_j"));
                if (label == null || "null".equals(label)) label = String.valueOf(Reflect049.get(b, "displayString"));
                if (label != null && label.startsWith(prefix)) return b;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static void openSubGui(Object parent, Object child) {
        if (parent == null || child == null) return;
        try { Reflect049.call(parent, "setSubGui", child); } catch (Throwable ignored) {}
    }

    /**
     * Like the link button, both the setter and the field are used; a missing button id is
     * ignored.
     */
    private static void hideButton(Object gui, int id) {
        try {
            Object b = Reflect049.call(gui, "getButton", id);
            if (b != null) {
                Reflect049.call(b, "setVisible", Boolean.FALSE);
                Reflect049.set(b, "field_146125_m", Boolean.FALSE);
            }
        } catch (Throwable ignored) {}
    }

    private static void hideLabel(Object gui, int id) {
        try {
            Object l = Reflect049.call(gui, "getLabel", id);
            if (l != null) Reflect049.set(l, "enabled", Boolean.FALSE);
        } catch (Throwable ignored) {}
    }

    /**
     * Each coordinate is written under both of its field names.
     */
    private static void setButtonPos(Object b, int x, int y) {
        Reflect049.set(b, "field_146128_h", x);
        Reflect049.set(b, "xPosition", x);
        Reflect049.set(b, "field_146129_i", y);
        Reflect049.set(b, "yPosition", y);
    }

    private static void setButtonWidth(Object b, int w) {
        Reflect049.set(b, "field_146120_f", w);
        Reflect049.set(b, "width", w);
    }

    private static void setButtonText(Object b, String text) {
        Reflect049.set(b, "field_146126_j", text);
        Reflect049.set(b, "displayString", text);
    }

    /**
     * Prefers the six-argument constructor; the fallback passes the same arguments to the first
     * public constructor. Returns null when construction fails, which add ignores.
     */
    private static Object newButton(int id, int x, int y, int w, int h, String text) {
        try {
            Class<?> c = Class.forName("noppes.npcs.client.gui.util.GuiNpcButton");
            try {
                return c.getConstructor(int.class, int.class, int.class, int.class, int.class, String.class).newInstance(id, x, y, w, h, text);
            } catch (NoSuchMethodException e) {
                // Fall back to the first public constructor and set the label explicitly.
                Object b = c.getConstructors()[0].newInstance(id, x, y, w, h, text);
                setButtonText(b, text);
                return b;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Tries a typed addButton, then a name-only addButton call, then appending straight to
     * buttonList, skipping the append when the button is already there.
     */
    private static void add(Object gui, Object b) {
        if (gui == null || b == null) return;
        try {
            gui.getClass().getMethod("addButton", Class.forName("noppes.npcs.client.gui.util.GuiNpcButton")).invoke(gui, b);
            return;
        } catch (Throwable ignored) {}
        try { Reflect049.call(gui, "addButton", b); return; } catch (Throwable ignored) {}
        try {
            Object list = Reflect049.get(gui, "buttonList");
            if (list instanceof List && !((List<?>) list).contains(b)) ((List<Object>) list).add(b);
        } catch (Throwable ignored) {}
    }

    private static void hover(Object b, String s) {
        if (b == null) return;
        try { Reflect049.call(b, "setHoverText", s); } catch (Throwable ignored) {}
    }

    /**
     * Returns -1 when neither id field can be read, which matches none of the bridge ids.
     */
    private static int buttonId(Object b) { return Reflect049.intv(b, "field_146127_k", Reflect049.intv(b, "id", -1)); }

    /**
     * Re-runs the screen's init under either method name; the first call that succeeds ends the
     * attempts.
     */
    private static void rebuild(Object gui) {
        try { Reflect049.call(gui, "func_73866_w_"); return; } catch (Throwable ignored) {}
        try { Reflect049.call(gui, "initGui"); } catch (Throwable ignored) {}
    }

    /**
     * Draws one button with the client instance and mouse position, calling drawButton when the
     * first draw method gives null.
     */
    private static void redrawButton(Object gui, int id, int mx, int my) {
        try {
            Object b = Reflect049.call(gui, "getButton", id);
            if (b == null) return;
            Object mc = Reflect049.callStatic("net.minecraft.client.Minecraft", "func_71410_x");
            if (mc == null) mc = Reflect049.callStatic("net.minecraft.client.Minecraft", "getMinecraft");
            if (mc == null) return;
            Object hovered = Reflect049.call(b, "func_146112_a", mc, mx, my);
            if (hovered == null) Reflect049.call(b, "drawButton", mc, mx, my);
        } catch (Throwable ignored) {}
    }

    /**
     * Arguments are left, top, right, bottom and colour; the method is looked up once, kept in
     * DRAW_RECT, and made accessible.
     */
    private static void rect(int l, int t, int r, int b, int c) {
        try {
        if (DRAW_RECT == null) {
            Class<?> g = Class.forName("net.minecraft.client.gui.Gui");
            try { DRAW_RECT = g.getDeclaredMethod("drawRect", int.class, int.class, int.class, int.class, int.class); }
            catch (Throwable ignored) { DRAW_RECT = g.getMethod("func_73734_a", int.class, int.class, int.class, int.class, int.class); }
            DRAW_RECT.setAccessible(true);
        }
        DRAW_RECT.invoke(null, l, t, r, b, c);
        } catch (Throwable ignored) {}
    }

    private static Object font(Object gui) {
        Object f = Reflect049.get(gui, "fontRendererObj");
        if (f == null) f = Reflect049.get(gui, "fontRenderer");
        return f;
    }

    /**
     * The first attempt passes the shadow flag; the two fallback methods take no flag, so shadow
     * is not passed on there.
     */
    private static void text(Object gui, String s, int x, int y, int color, boolean shadow) {
        Object f = font(gui);
        if (f == null || s == null) return;
        try {
            Method m = f.getClass().getMethod("drawString", String.class, int.class, int.class, int.class, boolean.class);
            m.invoke(f, s, x, y, color, shadow);
            return;
        } catch (Throwable ignored) {}
        try { f.getClass().getMethod("func_78261_a", String.class, int.class, int.class, int.class).invoke(f, s, x, y, color); return; } catch (Throwable ignored) {}
        try { f.getClass().getMethod("func_78276_b", String.class, int.class, int.class, int.class).invoke(f, s, x, y, color); } catch (Throwable ignored) {}
    }

    /**
     * Shifts left by half the text width, e.g. a 40-pixel string centred at x 100 starts at 80.
     */
    private static void center(Object gui, String s, int x, int y, int color) { text(gui, s, x - stringWidth(gui, s) / 2, y, color, false); }

    /**
     * With no font or no usable width, 6 pixels per character is assumed, e.g. "abc" gives 18;
     * null gives 0.
     */
    private static int stringWidth(Object gui, String s) {
        Object f = font(gui);
        if (f == null || s == null) return s == null ? 0 : s.length() * 6;
        try { Object r = f.getClass().getMethod("getStringWidth", String.class).invoke(f, s); return r instanceof Number ? ((Number) r).intValue() : s.length() * 6; } catch (Throwable ignored) {}
        try { Object r = f.getClass().getMethod("func_78256_a", String.class).invoke(f, s); return r instanceof Number ? ((Number) r).intValue() : s.length() * 6; } catch (Throwable ignored) {}
        return s.length() * 6;
    }

    /**
     * Rejects control characters below 32 and DEL; every other character passes.
     */
    private static boolean isAllowed(char c) { return c >= 32 && c != 127; }

    /**
     * Falls back to "Preview" when no NPC is found or its name is null or blank.
     */
    private static String previewNpcName(Object gui) {
        Object npc = Reflect049.get(gui, "npc");
        if (npc == null) npc = Reflect049.findNpc(gui);
        String name = npc == null ? "Preview" : Reflect049.npcName(npc);
        return name == null || name.trim().isEmpty() ? "Preview" : name;
    }

}
