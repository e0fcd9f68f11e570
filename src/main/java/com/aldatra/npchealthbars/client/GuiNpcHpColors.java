/*
 * A three-page editor for one NPC's health bar, covering visibility mode, world-bar layout,
 * animation and colors. The constructor loads working copies: the color config, forced to custom,
 * and the NPC's cached world-bar config, falling back to faction defaults. func_73866_w_ rebuilds
 * the widgets for the current page from those copies. A choice or color change in buttonEvent
 * writes into the copies, marks the field in the world config's mask, and calls syncLocal.
 * syncLocal pushes the copies into the shared client state, persists the colors and sends a color
 * update. Done, close and the inherit button go through sendAll, which also sends the mode update
 * before the parent screen is shown again.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.HealthBarMode;
import com.aldatra.npchealthbars.HealthBarPalette;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcWorldBarConfig;
import com.aldatra.npchealthbars.network.ModeUpdateMessage;
import com.aldatra.npchealthbars.network.NpcColorUpdateMessage;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import noppes.npcs.client.gui.SubGuiColorSelector;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.GuiNpcLabel;
import noppes.npcs.client.gui.util.SubGuiInterface;
import noppes.npcs.entity.EntityNPCInterface;

/** NPC-level health-bar editor for CustomNPC+. */
public class GuiNpcHpColors extends SubGuiInterface {
    /**
     * Index 0 means inherit from the faction; for indices 1 to 3, case 1 of buttonEvent stores the
     * mode byte v - 1.
     */
    private static final String[] VISIBILITY = {"Faction", "Show", "Hide", "On Hit"};
    private static final String[] STYLE = {"Default", "Modern"};
    private static final String[] HP_TEXT = {"Off", "Percent", "Current", "Current / Max"};
    private static final String[] POSITION = {"Low", "Default", "High"};
    /**
     * Each value array is index-parallel to the label array above it, so a button's selected index
     * reads the value at the same position.
     */
    private static final float[] POSITION_V = { -0.30F, 0.0F, 0.30F };
    private static final String[] DIST = {"12 blocks", "16 blocks", "24 blocks", "32 blocks", "48 blocks", "64 blocks"};
    private static final float[] DIST_V = {12F, 16F, 24F, 32F, 48F, 64F};
    private static final String[] FADE = {"1 block", "2 blocks", "3 blocks", "4 blocks", "6 blocks", "8 blocks"};
    private static final float[] FADE_V = {1F, 2F, 3F, 4F, 6F, 8F};
    private static final String[] BOOL = {"Off", "On"};
    private static final String[] DELAY = {"0.00s", "0.10s", "0.18s", "0.25s", "0.35s", "0.50s"};
    private static final int[] DELAY_V = {0, 100, 180, 250, 350, 500};
    private static final String[] SPEED = {"Slow", "Normal", "Fast", "Snappy"};
    private static final float[] SPEED_V = {3.2F, 6.5F, 10F, 16F};
    private static final String[] HOLD = {"0s", "0.5s", "1s", "1.5s", "2s", "3s"};
    /**
     * Hold values are in ticks, matching the labels at 20 ticks per second: for example, index 3
     * is 30 ticks, or 1.5s.
     */
    private static final int[] HOLD_V = {0, 10, 20, 30, 40, 60};

    private final EntityNPCInterface npc;
    /**
     * Working color config; nothing outside this screen sees edits until syncLocal or sendAll
     * copies it out.
     */
    private NpcBarColorConfig cfg;
    /**
     * Working world-bar config, whose mask records which fields this NPC overrides.
     */
    private NpcWorldBarConfig worldCfg;
    private int page;
    /**
     * Only takes effect while modeOverride is true; otherwise syncLocal and sendAll use the
     * faction or inherit mode instead.
     */
    private byte mode;
    private boolean modeOverride;

    public GuiNpcHpColors(GuiScreen parent, EntityNPCInterface npc, NpcBarColorConfig current) {
        this.parent = parent;
        this.npc = npc;
        // Works on a copy of current, or on a new default when none is given, so the caller's
        // object is not edited directly.
        this.cfg = current == null ? new NpcBarColorConfig() : current.copy();
        // Opening this editor explicitly turns individual colors into an override,
        // even if the final values match the faction palette.
        this.cfg.mode = NpcBarColorConfig.CUSTOM;
        this.cfg.clamp();
        // An id of -1 (no NPC) skips the state lookup, sets mode to HIDE and leaves modeOverride
        // false.
        int id = npc == null ? -1 : Reflect049.entityId(npc);
        ClientHealthBarModes.NpcState state = id < 0 ? null : ClientHealthBarModes.getStateShared(id);
        // The NPC's cached world config is preferred; without one, the faction values serve as the
        // starting point.
        this.worldCfg = state != null && state.worldConfig != null ? state.worldConfig.copy() : effectiveFactionWorld();
        // The frame is forced to FRAME_NONE here and again after every change, in
        // effectiveFactionWorld and in forceCompleteMask.
        this.worldCfg.frame = FactionBarConfig.FRAME_NONE;
        this.worldCfg.clamp();
        this.mode = id < 0 ? HealthBarMode.HIDE : ClientHealthBarModes.get(id);
        this.modeOverride = id >= 0 && ClientHealthBarModes.hasOverride(id);
        setBackground("menubg.png");
        xSize = 390;
        ySize = 250;
        closeOnEsc = true;
    }

    /**
     * Rebuilds every widget from the working state; it is called again after a page turn, a preset
     * choice or a picked color, so that labels show the new values.
     */
    @Override public void func_73866_w_() {
        super.func_73866_w_();
        String name = npc == null || npc.display == null ? "NPC" : npc.display.name;
        addLabel(new GuiNpcLabel(900, "CNPC+ Health Bars Addon - NPC", guiLeft + 12, guiTop + 9, 0xF0F0F0));
        addLabel(new GuiNpcLabel(901, name == null ? "NPC" : name, guiLeft + 12, guiTop + 25, 0xAAAAAA));

        GuiNpcButton prev = new GuiNpcButton(90, guiLeft + 292, guiTop + 7, 40, 20, "<");
        prev.setHoverText("Previous settings page.");
        addButton(prev);
        GuiNpcButton next = new GuiNpcButton(91, guiLeft + 338, guiTop + 7, 40, 20, ">");
        next.setHoverText("Next settings page.");
        addButton(next);

        // Page 0 is general, page 1 is animation, and any other page value shows colors.
        if (page == 0) buildGeneral();
        else if (page == 1) buildAnimation();
        else buildColors();

        GuiNpcButton done = new GuiNpcButton(99, guiLeft + 304, guiTop + 220, 74, 20, "Done");
        done.setHoverText("Save this NPC health-bar configuration and return.");
        addButton(done);
        addLabel(new GuiNpcLabel(902, "Page " + (page + 1) + " / 3", guiLeft + 14, guiTop + 227, 0x999999));
        // Runs after all widgets exist, so the bridge sees the finished layout.
        Gui049Bridge.npcInit(this);
    }

    private void buildGeneral() {
        // With an override the index is mode + 1, clamped to 1..4; without one, Faction (index 0)
        // is shown.
        choice("Visibility", 1, 12, 43, VISIBILITY, modeOverride ? clamp(mode + 1, 1, 4) : 0, "Faction inherits visibility from the NPC faction.");
        choice("Style", 2, 12, 75, STYLE, clamp(worldCfg.style, 0, 1), "Visual style for this NPC's world health bar.");
        choice("HP text", 3, 12, 107, HP_TEXT, clamp(worldCfg.hpText, 0, 3), "Text drawn inside the health bar.");
        // indexOf picks the nearest entry, so a stored offset of 0.2 shows as High (0.1 away), not
        // Default (0.2 away).
        choice("Vertical position", 4, 12, 139, POSITION, indexOf(POSITION_V, worldCfg.verticalOffset), "Move this NPC's bar slightly lower or higher.");
        choice("Max distance", 5, 212, 43, DIST, indexOf(DIST_V, worldCfg.maxDistance), "Maximum distance at which this NPC bar is rendered.");
        choice("Fade length", 6, 212, 75, FADE, indexOf(FADE_V, worldCfg.fadeLength), "Distance over which the bar fades near its maximum range.");
        GuiNpcButton inherit = new GuiNpcButton(97, guiLeft + 212, guiTop + 139, 166, 20, "Use Faction Settings");
        inherit.setHoverText("Clear this NPC's world-bar and color overrides and inherit the faction again.");
        addButton(inherit);
    }

    private void buildAnimation() {
        choice("Damage trail", 10, 12, 43, BOOL, worldCfg.damageTrail ? 1 : 0, "Delayed damage trail behind the current HP fill.");
        choice("Trail delay", 11, 12, 75, DELAY, indexOf(DELAY_V, worldCfg.trailDelayMs), "Delay before the damage trail starts moving.");
        choice("Trail speed", 12, 12, 107, SPEED, indexOf(SPEED_V, worldCfg.trailSpeed), "How quickly the damage trail catches up.");
        choice("On Target hold", 13, 12, 139, HOLD, indexOf(HOLD_V, worldCfg.targetHoldTicks), "How long On Target remains visible after target loss.");
        choice("Hit flash", 14, 212, 43, BOOL, worldCfg.hitFlash ? 1 : 0, "Brief highlight when this NPC takes damage.");
        choice("Healing", 15, 212, 75, BOOL, worldCfg.healing ? 1 : 0, "Healing animation when health increases.");
        choice("Large hit pulse", 16, 212, 107, BOOL, worldCfg.largeHitPulse ? 1 : 0, "Pulse the bar after a large hit.");
    }

    private void buildColors() {
        choice("Color preset", 20, 12, 43, HealthBarPalette.NAMES, cfg.colorPreset, "Apply a complete color palette to this NPC only.");
        colorButton("Primary", 30, 12, 78, cfg.primaryColor, "Main HP fill color.");
        colorButton("Damage trail", 31, 12, 112, cfg.damageColor, "Color left behind after damage.");
        colorButton("Healing", 32, 12, 146, cfg.healColor, "Healing highlight color.");
        colorButton("Background", 33, 212, 78, cfg.backgroundColor, "Empty bar color. Modern keeps the outer plate minimal but uses this background.");
        colorButton("Border", 34, 212, 112, cfg.borderColor, "Border color used by both Default and Modern styles.");
        colorButton("Shield", 35, 212, 146, cfg.shieldColor, "Optional scripted shield color.");
    }

    /**
     * The label id is 1000 + id, drawn 13 pixels above the button; button ids 1–35 give label ids
     * 1001–1035, clear of 900–904.
     */
    private void choice(String label, int id, int x, int y, String[] values, int selected, String hover) {
        addLabel(new GuiNpcLabel(1000 + id, label, guiLeft + x, guiTop + y - 13, 0xE2E2E2));
        // Clamping keeps stored values outside the list range on the first or last entry instead
        // of failing.
        GuiNpcButton b = new GuiNpcButton(id, guiLeft + x, guiTop + y, 166, 20, values, clamp(selected, 0, values.length - 1));
        if (hover != null) b.setHoverText(hover);
        addButton(b);
    }

    private void colorButton(String label, int id, int x, int y, int color, String hover) {
        addLabel(new GuiNpcLabel(1000 + id, label, guiLeft + x, guiTop + y - 13, 0xE2E2E2));
        // The button sits 24 pixels right of the label column and is 142 wide, so it still ends at
        // the same right edge as the 166-wide choice buttons.
        GuiNpcButton b = new GuiNpcButton(id, guiLeft + x + 24, guiTop + y, 142, 20, hex(color));
        b.setTextColor(0xE6E6E6);
        if (hover != null) b.setHoverText(hover + " Click to open the CustomNPC+ color picker.");
        addButton(b);
    }

    /**
     * The bridge gets the first chance to handle a click and, if it does, nothing else runs.
     */
    public void buttonEvent(GuiButton button) {
        if (Gui049Bridge.npcButton(this, button)) return;
        if (button == null) return;
        int id = button.field_146127_k;
        // Adding 2 modulo 3 steps back one page with wrap-around: from page 0 it goes to page 2.
        if (id == 90) { page = (page + 2) % 3; func_73866_w_(); return; }
        if (id == 91) { page = (page + 1) % 3; func_73866_w_(); return; }
        if (id == 99) { sendAll(); returnToParent(); return; }
        if (id == 97) {
            // Reset the NPC-specific world/color data and inherit the faction values again.
            mode = HealthBarMode.INHERIT;
            modeOverride = false;
            worldCfg = effectiveFactionWorld();
            // A mask of 0 marks no world field as set; with cfg.mode set to FACTION, sendAll also
            // skips forceCompleteMask.
            worldCfg.mask = 0;
            worldCfg.frame = FactionBarConfig.FRAME_NONE;
            cfg.mode = NpcBarColorConfig.FACTION;
            sendAll();
            returnToParent();
            return;
        }
        // The color buttons open the picker before the GuiNpcButton check, since their value comes
        // from the picker, not from getValue.
        if (id >= 30 && id <= 35) { openColorPicker(id); return; }
        if (!(button instanceof GuiNpcButton)) return;
        int v = ((GuiNpcButton) button).getValue();
        switch (id) {
            // A v of 0 clears the override and stores INHERIT; otherwise mode is v - 1, so v = 2
            // (Hide) stores 1.
            case 1: modeOverride = v != 0; mode = (byte) (v == 0 ? HealthBarMode.INHERIT : v - 1); break;
            // Every case writes the value and sets the matching mask bit, so only touched fields
            // are flagged until sendAll fills the mask.
            case 2: worldCfg.style = (byte) v; worldCfg.set(NpcWorldBarConfig.STYLE); break;
            case 3: worldCfg.hpText = (byte) v; worldCfg.set(NpcWorldBarConfig.HP_TEXT); break;
            // The index is clamped before the array lookup, so an out-of-range button value cannot
            // throw.
            case 4: worldCfg.verticalOffset = POSITION_V[clamp(v, 0, POSITION_V.length - 1)]; worldCfg.set(NpcWorldBarConfig.VERTICAL_OFFSET); break;
            case 5: worldCfg.maxDistance = DIST_V[clamp(v, 0, DIST_V.length - 1)]; worldCfg.set(NpcWorldBarConfig.MAX_DISTANCE); break;
            case 6: worldCfg.fadeLength = FADE_V[clamp(v, 0, FADE_V.length - 1)]; worldCfg.set(NpcWorldBarConfig.FADE_LENGTH); break;
            case 10: worldCfg.damageTrail = v != 0; worldCfg.set(NpcWorldBarConfig.DAMAGE_TRAIL); break;
            case 11: worldCfg.trailDelayMs = DELAY_V[clamp(v, 0, DELAY_V.length - 1)]; worldCfg.set(NpcWorldBarConfig.TRAIL_DELAY); break;
            case 12: worldCfg.trailSpeed = SPEED_V[clamp(v, 0, SPEED_V.length - 1)]; worldCfg.set(NpcWorldBarConfig.TRAIL_SPEED); break;
            case 13: worldCfg.targetHoldTicks = HOLD_V[clamp(v, 0, HOLD_V.length - 1)]; worldCfg.set(NpcWorldBarConfig.TARGET_HOLD); break;
            case 14: worldCfg.hitFlash = v != 0; worldCfg.set(NpcWorldBarConfig.HIT_FLASH); break;
            case 15: worldCfg.healing = v != 0; worldCfg.set(NpcWorldBarConfig.HEALING); break;
            case 16: worldCfg.largeHitPulse = v != 0; worldCfg.set(NpcWorldBarConfig.LARGE_PULSE); break;
            // HealthBarPalette.apply overwrites all colors with the chosen palette; mode is then
            // pinned to custom.
            case 20:
                cfg.colorPreset = (byte) v;
                HealthBarPalette.apply(cfg, cfg.colorPreset);
                cfg.mode = NpcBarColorConfig.CUSTOM;
                break;
            // Unknown ids return here, so they neither sync nor rebuild.
            default: return;
        }
        worldCfg.frame = FactionBarConfig.FRAME_NONE;
        syncLocal();
        // Only a preset change is rebuilt here, because it rewrites every hex label on the color
        // page.
        if (id == 20) func_73866_w_();
    }

    /**
     * Seeds the picker with the current color; the callback stores the result, marks the colors
     * custom, syncs and rebuilds so the hex label updates.
     */
    private void openColorPicker(final int id) {
        setSubGuiWithResult(new SubGuiColorSelector(colorForId(id)), new Consumer<SubGuiInterface>() {
            @Override public void accept(SubGuiInterface sgi) {
                if (sgi instanceof SubGuiColorSelector) {
                    setColorForId(id, ((SubGuiColorSelector) sgi).color);
                    cfg.mode = NpcBarColorConfig.CUSTOM;
                    // Keeps the preset index within the palette name list.
                    cfg.colorPreset = (byte) Math.min(cfg.colorPreset, HealthBarPalette.NAMES.length - 1);
                    syncLocal();
                    func_73866_w_();
                }
            }
        });
    }

    /**
     * Id 35, and any id not listed, returns the shield color.
     */
    private int colorForId(int id) {
        switch (id) {
            case 30: return cfg.primaryColor;
            case 31: return cfg.damageColor;
            case 32: return cfg.healColor;
            case 33: return cfg.backgroundColor;
            case 34: return cfg.borderColor;
            default: return cfg.shieldColor;
        }
    }

    private void setColorForId(int id, int color) {
        // Masks to 24-bit RGB, dropping any alpha bits; unknown ids change nothing.
        color &= 0xFFFFFF;
        switch (id) {
            case 30: cfg.primaryColor = color; break;
            case 31: cfg.damageColor = color; break;
            case 32: cfg.healColor = color; break;
            case 33: cfg.backgroundColor = color; break;
            case 34: cfg.borderColor = color; break;
            case 35: cfg.shieldColor = color; break;
            default: break;
        }
    }

    /** Current faction values are used as the baseline for the world-bar settings. */
    private NpcWorldBarConfig effectiveFactionWorld() {
        // Starts from NpcWorldBarConfig defaults and overlays the faction's advanced values.
        // verticalOffset is not copied, so it keeps its default.
        NpcWorldBarConfig out = new NpcWorldBarConfig();
        // Any failure in the faction lookup leaves the plain defaults.
        try {
            int factionId = factionId();
            if (factionId >= 0) {
                FactionBarConfig adv = ClientFactionDefaults.getAdvanced(factionId);
                if (adv != null) {
                    out.style = adv.style;
                    out.hpText = adv.hpText;
                    out.maxDistance = adv.maxDistance;
                    out.fadeLength = adv.fadeLength;
                    out.damageTrail = adv.damageTrail;
                    out.trailDelayMs = adv.trailDelayMs;
                    out.trailSpeed = adv.trailSpeed;
                    out.hitFlash = adv.hitFlash;
                    // The faction field healingFlash feeds the NPC field healing.
                    out.healing = adv.healingFlash;
                    out.largeHitPulse = adv.largeHitPulse;
                    out.targetHoldTicks = adv.targetHoldTicks;
                }
            }
        } catch (Throwable ignored) {}
        out.frame = FactionBarConfig.FRAME_NONE;
        return out;
    }

    /**
     * Without an NPC nothing is synced or sent.
     */
    private void syncLocal() {
        if (npc == null) return;
        int id = Reflect049.entityId(npc);
        ClientHealthBarModes.NpcState s = ClientHealthBarModes.getStateShared(id);
        // Copies go into the shared state, so later edits to cfg or worldCfg do not leak into it.
        if (s != null) { s.worldColors = cfg.copy(); s.worldConfig = worldCfg.copy(); }
        // With an override the chosen mode is stored and flagged; otherwise the faction's default
        // mode is stored, or HIDE when there is no faction.
        if (modeOverride) ClientHealthBarModes.set(id, mode, true);
        else {
            int fid = factionId();
            ClientHealthBarModes.set(id, fid < 0 ? HealthBarMode.HIDE : ClientFactionDefaults.get(fid), false);
        }
        if (npc != null) {
            cfg.clamp();
            NpcColorPersistence051.persistLocal(npc, cfg);
            // Every local change also sends a color update carrying both configs.
            Gui049Bridge.sendMessage051(new NpcColorUpdateMessage(Reflect049.entityId(npc), cfg.copy(), worldCfg.copy()));
        }
    }

    /**
     * Marks all twelve world-bar fields as set, so the saved profile replaces every faction value,
     * not only the edited ones.
     */
    private void forceCompleteMask() {
        worldCfg.set(NpcWorldBarConfig.STYLE);
        worldCfg.set(NpcWorldBarConfig.HP_TEXT);
        worldCfg.set(NpcWorldBarConfig.MAX_DISTANCE);
        worldCfg.set(NpcWorldBarConfig.FADE_LENGTH);
        worldCfg.set(NpcWorldBarConfig.VERTICAL_OFFSET);
        worldCfg.set(NpcWorldBarConfig.DAMAGE_TRAIL);
        worldCfg.set(NpcWorldBarConfig.TRAIL_DELAY);
        worldCfg.set(NpcWorldBarConfig.TRAIL_SPEED);
        worldCfg.set(NpcWorldBarConfig.HIT_FLASH);
        worldCfg.set(NpcWorldBarConfig.HEALING);
        worldCfg.set(NpcWorldBarConfig.LARGE_PULSE);
        worldCfg.set(NpcWorldBarConfig.TARGET_HOLD);
        worldCfg.frame = FactionBarConfig.FRAME_NONE;
    }

    /**
     * The full mask and clamp are applied before syncLocal, so the copies it stores and sends
     * carry the finished profile; the mode message follows, with INHERIT when no override is
     * active.
     */
    private void sendAll() {
        if (npc == null) return;
        // Unless the faction is inherited, keep the NPC-specific profile with every
        // world-bar field marked as set.
        if (cfg.mode != NpcBarColorConfig.FACTION) {
            cfg.mode = NpcBarColorConfig.CUSTOM;
            forceCompleteMask();
        }
        cfg.clamp();
        NpcColorPersistence051.persistLocal(npc, cfg);
        worldCfg.clamp();
        syncLocal();
        int id = Reflect049.entityId(npc);
        // Without an override the server receives INHERIT rather than the faction's current mode.
        Gui049Bridge.sendMessage051(new ModeUpdateMessage(id, modeOverride ? mode : HealthBarMode.INHERIT));
        Gui049Bridge.sendMessage051(new NpcColorUpdateMessage(id, cfg.copy(), worldCfg.copy()));
    }

    public void save() { sendAll(); }
    /**
     * Closing, including with Esc, saves just as Done does.
     */
    @Override public void close() { sendAll(); returnToParent(); }
    /**
     * Finds the Minecraft instance and its one-argument screen setter reflectively, trying the
     * func_ name and the readable name, then shows the parent screen; any failure is ignored.
     */
    private void returnToParent() { try { Class<?> mc=Class.forName("net.minecraft.client.Minecraft"); Object m; try{m=mc.getMethod("func_71410_x").invoke(null);}catch(Throwable t){m=mc.getMethod("getMinecraft").invoke(null);} Method set=null; for(Method mm:mc.getMethods()) if((mm.getName().equals("func_147108_a")||mm.getName().equals("displayGuiScreen"))&&mm.getParameterTypes().length==1){set=mm;break;} if(set!=null)set.invoke(m,parent); } catch(Throwable ignored){} }
    /**
     * Calls getFaction reflectively and reads its id field; null or any error gives -1.
     */
    private int factionId() { try { Object f=Reflect049.call(npc,"getFaction"); return f == null ? -1 : Reflect049.intv(f, "id", -1); } catch(Throwable t) { return -1; } }
    /**
     * Returns the index of the nearest value, and the first one wins a tie because of the strict
     * <: 20 in DIST_V ties 16 and 24, so index 1 is returned.
     */
    private static int indexOf(float[] a, float b) { int k=0; float d=Float.MAX_VALUE; for(int i=0;i<a.length;i++){float e=Math.abs(a[i]-b); if(e<d){d=e;k=i;}} return k; }
    /**
     * The int form of the same rule: a trail delay of 200 maps to 180 (20 away), not 250 (50
     * away), so index 2 is returned.
     */
    private static int indexOf(int[] a, int b) { int k=0; int d=Integer.MAX_VALUE; for(int i=0;i<a.length;i++){int e=Math.abs(a[i]-b); if(e<d){d=e;k=i;}} return k; }
    private static int clamp(int v, int a, int b){return Math.max(a,Math.min(b,v));}
    /**
     * Formats the low 24 bits as six uppercase hex digits: 0xFF0000 gives "#FF0000".
     */
    private static String hex(int c){return String.format("#%06X", c & 0xFFFFFF);} 

    /**
     * Keys go to the bridge first; only keys it does not consume reach the default handling.
     */
    @Override public void func_73869_a(char c, int i) {
        if (!Gui049Bridge.npcKey(this, c, i)) super.func_73869_a(c, i);
    }
}
