/*
 * Keeps a set of extra buttons on the CustomNPCs NPC Display screen in step with client-side
 * per-NPC state, and turns clicks on them into local state changes plus messages to the server.
 * Two Forge GUI event handlers call ensure on every init and every draw, so the buttons are
 * created once and then re-synced each frame from the shared NpcState held by
 * ClientHealthBarModes. Screens that are not the display page, or that have no NPC, are passed
 * straight to Gui049Bridge. onButton cancels the event for the ids it handles so the page does not
 * also act on them, and after most changes it either calls ensure again or opens an editor screen.
 * The replacement BossBar button reuses the native id, so a weak per-screen map records which
 * button with that id is the replacement.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.DADNpcHealthbars;
import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.HealthBarMode;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;
import com.aldatra.npchealthbars.network.BossConfigUpdateMessage;
import com.aldatra.npchealthbars.network.ModeUpdateMessage;
import com.aldatra.npchealthbars.network.NpcColorUpdateMessage;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.client.event.GuiScreenEvent;

import noppes.npcs.client.gui.SubGuiColorSelector;
import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.SubGuiInterface;
import noppes.npcs.entity.EntityNPCInterface;

/**
 * Adds HP-bar and BossBar controls to the NPC Display page: the HP bar
 * visibility mode, the HP bar colour mode with its editor, and a five-state
 * replacement for the native BossBar button with its editors.
 */
public class NpcDisplayInjector {

    /**
     * Ids of the buttons this class adds. ensure looks each one up with getButton first, so
     * repeated calls from both events add each button only once per button list.
     */
    private static final int BUTTON_MODE = 34001;

    private static final int BUTTON_BOSS_COLOR = 34002;
    private static final int BUTTON_COLOR_MODE = 34003;
    private static final int BUTTON_COLOR_EDIT = 34004;
    private static final int BUTTON_BOSS_EDIT = 34005;
    private static final int BUTTON_BOSS_COLOR_EDIT = 34006;
    /**
     * Id of the page's own BossBar button. The replacement is added with this same id, so clicks
     * on it reach onButton under id 10.
     */
    private static final int NATIVE_BOSS_BUTTON = 10;
    /**
     * Labels indexed by the mode button's display value. Index 0 is the inherited mode, and
     * indices 1 to 3 stand for stored modes 0 to 2.
     */
    private static final String[] OPTIONS = {
            "HP Bar: Faction", "HP Bar: Show", "HP Bar: Hide", "HP Bar: On Hit"
    };
    /**
     * Index 1 is shown when the colour config's mode is CUSTOM, and index 0 otherwise.
     */
    private static final String[] COLOR_OPTIONS = {
            "HP Color: Faction", "HP Color: Custom"
    };
    /**
     * Display order differs from the stored boss mode numbers, and bossDisplayIndex and
     * bossModeFromDisplayIndex convert between them; for example, stored mode 4 is shown first, as
     * Faction.
     */
    private static final String[] BOSS_OPTIONS = {
            "Faction", "Hide", "Show", "Show while attacking", "Custom"
    };
    /**
     * For each screen, the replacement BossBar button last installed on it. Weak keys let an entry
     * go once its screen is no longer reachable.
     */
    private static final WeakHashMap<GuiScreen, GuiNpcButton> INSTALLED_BOSS_BUTTONS =
            new WeakHashMap<GuiScreen, GuiNpcButton>();

    @SubscribeEvent
    public void onGuiInit(GuiScreenEvent.InitGuiEvent.Post event) {
        // Running on init builds the controls as soon as the page's own buttons exist.
        ensure(event.gui);
    }

    @SubscribeEvent
    public void onGuiDraw(GuiScreenEvent.DrawScreenEvent.Pre event) {
        // Running before every draw re-syncs labels and visibility with state that may have
        // changed since the last frame.
        ensure(event.gui);
    }

    /**
     * Creates any missing buttons, then refreshes display values and visibility from the shared
     * NpcState on every call, so it is safe to call repeatedly. The bridge is called last on every
     * path, including the early returns.
     */
    private static void ensure(GuiScreen screen) {
        if (!(screen instanceof GuiNpcDisplay)) {
            Gui049Bridge.ensureDisplay(screen);
            return;
        }
        GuiNPCInterface gui = (GuiNPCInterface) screen;
        if (gui.npc == null) {
            Gui049Bridge.ensureDisplay(screen);
            return;
        }
        EntityNPCInterface npc = gui.npc;
        int id = npc.func_145782_y();

        GuiNpcButton mode = gui.getButton(BUTTON_MODE);
        if (mode == null) {
            byte m = ClientHealthBarModes.get(id);
            // Without an override the button shows Faction (0). With one, stored mode m shows at m
            // + 1, so stored 2 shows index 3, On Hit, and Math.min caps anything larger at 3.
            int display = ClientHealthBarModes.hasOverride(id) ? m + 1 : 0;
            mode = new GuiNpcButton(BUTTON_MODE, gui.guiLeft + 265, gui.guiTop + 27,
                    108, 20, OPTIONS, Math.min(display, 3));
            mode.setHoverText("Faction inherits behavior from the NPC faction.");
            gui.addButton(mode);
        }

        ClientHealthBarModes.NpcState state = ClientHealthBarModes.getStateShared(id);
        // The colour config is picked through NpcColorPersistence051 from the NPC and the cached
        // world colours, with a default config standing in when nothing is cached. A copy of the
        // result is cached back in state.
        NpcBarColorConfig colors = (NpcBarColorConfig) NpcColorPersistence051.preferIncoming(
                npc, state.worldColors == null ? new NpcBarColorConfig() : state.worldColors);
        state.worldColors = colors.copy();
        GuiNpcButton colorMode = gui.getButton(BUTTON_COLOR_MODE);
        if (colorMode == null) {
            colorMode = new GuiNpcButton(BUTTON_COLOR_MODE, gui.guiLeft + 265, gui.guiTop + 51,
                    108, 20, COLOR_OPTIONS, colors.mode == NpcBarColorConfig.CUSTOM ? 1 : 0);
            colorMode.setHoverText("Faction uses the faction palette. Custom overrides only this NPC's colors; all other bar settings still inherit normally.");
            gui.addButton(colorMode);
        } else {
            colorMode.setDisplay(colors.mode == NpcBarColorConfig.CUSTOM ? 1 : 0);
        }
        GuiNpcButton colorEdit = gui.getButton(BUTTON_COLOR_EDIT);
        if (colorEdit == null) {
            colorEdit = new GuiNpcButton(BUTTON_COLOR_EDIT, gui.guiLeft + 377, gui.guiTop + 51,
                    38, 20, "Edit");
            colorEdit.setHoverText("Edit this NPC's custom HP-bar palette.");
            gui.addButton(colorEdit);
        }
        // The Edit button exists in both modes but is only visible while the palette is Custom.
        colorEdit.setVisible(colors.mode == NpcBarColorConfig.CUSTOM);

        // The boss mode shown on the page. It drives the replacement button's label and decides
        // which inline action, Edit or colour, is visible.
        int boss = shownBossMode(state, npc);
        GuiNpcButton nativeBoss = gui.getButton(NATIVE_BOSS_BUTTON);
        GuiNpcButton installedBoss = INSTALLED_BOSS_BUTTONS.get(screen);
        // When getButton returns the recorded replacement, only its label is refreshed. Any other
        // button with this id is treated as the native one and replaced.
        if (nativeBoss != null && nativeBoss != installedBoss) {
            // Hide the native BossBar button and put a five-state replacement
            // at its position and size.
            int originalX = readInt(nativeBoss, "field_146128_h", gui.guiLeft + 60);
            int originalY = readInt(nativeBoss, "field_146129_i", gui.guiTop + 174);
            int originalW = readInt(nativeBoss, "field_146120_f", 110);
            int originalH = readInt(nativeBoss, "field_146121_g", 20);
            // The native button stays in the list but is hidden by writing its visibility field.
            setVisible(nativeBoss, false);
            nativeBoss = new GuiNpcButton(NATIVE_BOSS_BUTTON, originalX, originalY,
                    originalW, originalH, BOSS_OPTIONS, bossDisplayIndex(boss));
            nativeBoss.setHoverText("Faction uses this NPC's custom BossBar appearance but inherits when it is shown from the faction. Custom uses its own visibility setting.");
            gui.addButton(nativeBoss);
            INSTALLED_BOSS_BUTTONS.put(screen, nativeBoss);
        } else if (nativeBoss != null) {
            nativeBoss.setDisplay(bossDisplayIndex(boss));
        }
        GuiNpcButton bossEdit = gui.getButton(BUTTON_BOSS_EDIT);
        if (bossEdit == null) {
            if (nativeBoss != null) {
                int originalX = readInt(nativeBoss, "field_146128_h", gui.guiLeft + 60);
                int originalY = readInt(nativeBoss, "field_146129_i", gui.guiTop + 174);
                int originalW = readInt(nativeBoss, "field_146120_f", 110);
                // Placed 6 pixels to the right of the boss button. With the fallbacks, 60 + 110 +
                // 6 puts it at guiLeft + 176, the same spot the boss colour button uses.
                bossEdit = new GuiNpcButton(BUTTON_BOSS_EDIT, originalX + originalW + 6,
                        originalY, 48, 20, "Edit");
                bossEdit.setHoverText("Open the Custom Boss Bar editor without cycling through the BossBar modes.");
                gui.addButton(bossEdit);
            }
        }
        if (bossEdit != null) {
            // Visible for stored modes 3 (Custom) and 4 (Faction). The colour button only shows
            // for modes 1 and 2, so the two never appear together at the shared spot.
            bossEdit.setVisible(boss == 3 || boss == 4);
        }

        // The vanilla boss-bar colour is shown as an inline action on the same
        // line when that mode is active. Choosing the custom entry opens a
        // colour selector; any other choice applies immediately.
        GuiNpcButton bossColor = gui.getButton(BUTTON_BOSS_COLOR);
        if (bossColor == null) {
            if (nativeBoss != null) {
                int originalX = readInt(nativeBoss, "field_146128_h", gui.guiLeft + 60);
                int originalY = readInt(nativeBoss, "field_146129_i", gui.guiTop + 174);
                int originalW = readInt(nativeBoss, "field_146120_f", 110);
                bossColor = new GuiNpcButton(BUTTON_BOSS_COLOR, originalX + originalW + 6,
                        originalY, 118, 20, NpcBossBarConfig.VANILLA_COLOR_NAMES,
                        state.bossConfig == null ? NpcBossBarConfig.VANILLA_PURPLE : state.bossConfig.vanillaColorPreset);
                bossColor.setHoverText("Color of the Minecraft-style BossBar. Purple leaves the true vanilla bar unchanged.");
                gui.addButton(bossColor);
            }
        }
        if (bossColor != null) {
            // Refreshed on every call. When no config is cached, the default config's preset is
            // shown.
            bossColor.setDisplay((state.bossConfig == null ? new NpcBossBarConfig()
                    : state.bossConfig).vanillaColorPreset);
            bossColor.setVisible(boss == 1 || boss == 2);
        }
        GuiNpcButton bossColorEdit = gui.getButton(BUTTON_BOSS_COLOR_EDIT);
        if (bossColorEdit == null && bossColor != null) {
            // Sits 6 pixels to the right of the colour button. With the fallbacks, guiLeft + 176 +
            // 118 + 6 gives guiLeft + 300.
            int x = readInt(bossColor, "field_146128_h", gui.guiLeft + 176) +
                    readInt(bossColor, "field_146120_f", 118) + 6;
            int y = readInt(bossColor, "field_146129_i", gui.guiTop + 174);
            bossColorEdit = new GuiNpcButton(BUTTON_BOSS_COLOR_EDIT, x, y,
                    42, 20, "Edit");
            bossColorEdit.setHoverText("Edit the custom RGB used by the Minecraft-style BossBar.");
            gui.addButton(bossColorEdit);
        }
        if (bossColorEdit != null) {
            NpcBossBarConfig cfg = state.bossConfig == null ? new NpcBossBarConfig() : state.bossConfig;
            // Shown only while a Minecraft-style bar is visible and the preset is the custom
            // entry.
            bossColorEdit.setVisible((boss == 1 || boss == 2)
                    && cfg.vanillaColorPreset == NpcBossBarConfig.VANILLA_CUSTOM);
        }
        Gui049Bridge.ensureDisplay(screen);
    }

    @SubscribeEvent
    public void onButton(GuiScreenEvent.ActionPerformedEvent.Pre event) {
        // The bridge gets the first chance at the click; if it reports handling it, nothing below
        // runs.
        if (Gui049Bridge.handleDisplayButton(event)) return;
        if (!(event.gui instanceof GuiNpcDisplay) || event.button == null) return;
        GuiNPCInterface gui = (GuiNPCInterface) event.gui;
        EntityNPCInterface npc = gui.npc;
        if (npc == null) return;
        int id = event.button.field_146127_k;
        if (id == BUTTON_MODE) {
            // The event is cancelled before the type check, so the page never handles this id,
            // even when the button has an unexpected type.
            event.setCanceled(true);
            if (!(event.button instanceof GuiNpcButton)) return;
            int value = ((GuiNpcButton) event.button).getValue();
            // Display index 0 (Faction) maps to the inherited mode -1; the
            // other indices shift down by one.
            byte newMode = value == 0 ? HealthBarMode.INHERIT : (byte) (value - 1);
            if (newMode == HealthBarMode.INHERIT) {
                // Seed with the local faction's resolved mode so Faction
                // appears immediately.
                int f = npc.getFaction() == null ? -1 : npc.getFaction().id;
                // With no faction, the local mode is seeded to HIDE. The server still receives
                // newMode, which is INHERIT, not the seeded value.
                ClientHealthBarModes.set(npc.func_145782_y(),
                        f < 0 ? HealthBarMode.HIDE : ClientFactionDefaults.get(f), false);
            } else {
                // Explicit choices are stored with the override flag set; for example, button
                // value 3 stores mode 2.
                ClientHealthBarModes.set(npc.func_145782_y(), newMode, true);
            }
            DADNpcHealthbars.network.sendToServer(new ModeUpdateMessage(
                    npc.func_145782_y(), newMode));
            return;
        }

        if (id == BUTTON_COLOR_MODE && event.button instanceof GuiNpcButton) {
            event.setCanceled(true);
            int targetId = npc.func_145782_y();
            ClientHealthBarModes.NpcState st = ClientHealthBarModes.getStateShared(targetId);
            NpcBarColorConfig c = st.worldColors == null ? new NpcBarColorConfig()
                    : st.worldColors.copy();
            // Toggles by subtracting the current mode from 1. A result of zero or less selects
            // Faction, and anything above zero selects Custom.
            int next = 1 - c.mode;
            if (next <= 0) c.mode = NpcBarColorConfig.FACTION;
            else {
                // Entering Custom begins from the faction's current colours.
                if (c.mode != NpcBarColorConfig.CUSTOM) {
                    int f = npc.getFaction() == null ? -1 : npc.getFaction().id;
                    c.copyColorsFrom(f < 0 ? new FactionBarConfig()
                            : ClientFactionDefaults.getAdvanced(f));
                }
                c.mode = NpcBarColorConfig.CUSTOM;
            }
            // The config is clamped, saved locally, cached as a copy and sent to the server, in
            // that order, before any screen change.
            c.clamp();
            NpcColorPersistence051.persistLocal(npc, c);
            st.worldColors = c.copy();
            DADNpcHealthbars.network.sendToServer(new NpcColorUpdateMessage(targetId, c));
            // Switching to Custom opens the palette editor at once. Switching back only re-syncs
            // the buttons.
            if (next > 0) {
                Minecraft.func_71410_x().func_147108_a(new GuiNpcHpColors(event.gui, npc, c));
            } else {
                ensure(event.gui);
            }
            return;
        }

        if (id == BUTTON_COLOR_EDIT) {
            event.setCanceled(true);
            // Works on a copy of the cached colours, and nothing is stored or sent here. If the
            // palette is not yet Custom, the editor starts in Custom mode from the faction's
            // colours, or from defaults when there is no faction.
            ClientHealthBarModes.NpcState st = ClientHealthBarModes.getStateShared(npc.func_145782_y());
            NpcBarColorConfig c = st.worldColors == null ? new NpcBarColorConfig()
                    : st.worldColors.copy();
            if (c.mode != NpcBarColorConfig.CUSTOM) {
                int f = npc.getFaction() == null ? -1 : npc.getFaction().id;
                c.copyColorsFrom(f < 0 ? new FactionBarConfig()
                        : ClientFactionDefaults.getAdvanced(f));
                c.mode = NpcBarColorConfig.CUSTOM;
            }
            Minecraft.func_71410_x().func_147108_a(new GuiNpcHpColors(event.gui, npc, c));
            return;
        }

        if (id == NATIVE_BOSS_BUTTON && event.button instanceof GuiNpcButton) {
            // Handle the replacement BossBar button here instead of the
            // native handler; choosing Custom opens the BossBar editor.
            event.setCanceled(true);
            int displayIndex = ((GuiNpcButton) event.button).getValue();
            // The display index becomes a stored mode; for example, index 3, Show while attacking,
            // becomes mode 2.
            int mode = bossModeFromDisplayIndex(displayIndex);
            ClientHealthBarModes.NpcState st = ClientHealthBarModes.getStateShared(npc.func_145782_y());
            NpcBossBarConfig cfg = st.bossConfig == null ? new NpcBossBarConfig()
                    : st.bossConfig.copy();
            st.bossMode = (byte) mode;
            // The cache receives a copy of cfg, so a missing cache becomes a default config before
            // the message is sent.
            st.bossConfig = cfg.copy();
            // The NPC's own display field gets 3 for both Custom and Faction, and other modes are
            // copied as they are.
            if (npc.display != null) npc.display.showBossBar =
                    (byte) (mode == 4 ? 3 : mode);
            DADNpcHealthbars.network.sendToServer(new BossConfigUpdateMessage(
                    npc.func_145782_y(), (byte) mode, cfg));
            // Only Custom (mode 3) opens the editor. Faction also shows the Edit button, but
            // choosing it does not open the editor.
            if (mode == 3) {
                Minecraft.func_71410_x().func_147108_a(new GuiNpcBossBar(event.gui, npc));
            } else {
                ensure(event.gui);
            }
            return;
        }

        if (id == BUTTON_BOSS_EDIT) {
            event.setCanceled(true);
            ClientHealthBarModes.NpcState st = ClientHealthBarModes.getStateShared(npc.func_145782_y());
            // Only open the editor while this NPC is in Custom or Faction mode, the mode the
            // button's visibility follows.
            int boss = shownBossMode(st, npc);
            // A click arriving in any other mode does nothing, though the event stays cancelled.
            if (boss == 3 ||
                    boss == 4) {
                Minecraft.func_71410_x().func_147108_a(new GuiNpcBossBar(event.gui, npc));
            }
            return;
        }

        if (id == BUTTON_BOSS_COLOR_EDIT) {
            event.setCanceled(true);
            openVanillaCustomColor(gui, npc);
            return;
        }

        // Non-custom vanilla colours apply immediately and never open another
        // modal.
        if (id == BUTTON_BOSS_COLOR && event.button instanceof GuiNpcButton) {
            event.setCanceled(true);
            int npcId = npc.func_145782_y();
            ClientHealthBarModes.NpcState st = ClientHealthBarModes.getStateShared(npcId);
            NpcBossBarConfig cfg = st.bossConfig == null ? new NpcBossBarConfig()
                    : st.bossConfig.copy();
            int preset = ((GuiNpcButton) event.button).getValue();
            // Out-of-range values fall back to purple, so anything past VANILLA_CUSTOM resets
            // instead of wrapping.
            if (preset < 0 || preset > NpcBossBarConfig.VANILLA_CUSTOM) preset = NpcBossBarConfig.VANILLA_PURPLE;
            cfg.vanillaColorPreset = (byte) preset;
            // The preset set just above is not stored here. The selector reads the config again
            // from state, and its callback is what stores the custom preset.
            if (preset == NpcBossBarConfig.VANILLA_CUSTOM) {
                openVanillaCustomColor(gui, npc);
                return;
            }
            // Preset colours come from the preset table and are sent along with the currently
            // cached boss mode, which is left unchanged.
            cfg.vanillaColor = NpcBossBarConfig.vanillaPresetColor((byte) preset);
            cfg.clamp();
            st.bossConfig = cfg.copy();
            DADNpcHealthbars.network.sendToServer(new BossConfigUpdateMessage(
                    npcId, st.bossMode, cfg));
            ensure(event.gui);
        }
    }

    /**
     * Opens the colour selector as a sub-GUI, starting from the cached colour. The callback uses
     * the state and config read when the selector was opened.
     */
    private static void openVanillaCustomColor(GuiNPCInterface gui,
                                               final EntityNPCInterface npc) {
        final int npcId = npc.func_145782_y();
        final ClientHealthBarModes.NpcState st = ClientHealthBarModes.getStateShared(npcId);
        final NpcBossBarConfig cfg = st.bossConfig == null ? new NpcBossBarConfig()
                : st.bossConfig.copy();
        gui.setSubGuiWithResult(new SubGuiColorSelector(cfg.vanillaColor),
                new Consumer<SubGuiInterface>() {
                    @Override public void accept(SubGuiInterface sgi) {
                        // Results from any other kind of sub-GUI are ignored.
                        if (!(sgi instanceof SubGuiColorSelector)) return;
                        cfg.vanillaColorPreset = NpcBossBarConfig.VANILLA_CUSTOM;
                        // Masking keeps the low 24 RGB bits and drops any alpha byte.
                        cfg.vanillaColor = ((SubGuiColorSelector) sgi).color & 0xFFFFFF;
                        cfg.clamp();
                        st.bossConfig = cfg.copy();
                        DADNpcHealthbars.network.sendToServer(
                                new BossConfigUpdateMessage(npcId, st.bossMode, cfg));
                    }
                });
    }

    /**
     * Uses the synced state once lastSyncMs is positive, and the NPC's own display value before
     * that. Anything outside 0 to 4 is treated as 0, Hide.
     */
    private static int shownBossMode(ClientHealthBarModes.NpcState state, EntityNPCInterface npc) {
        int boss = state.lastSyncMs > 0L ? state.bossMode
                : (npc.display == null ? 0 : npc.display.showBossBar);
        if (boss < 0 || boss > 4) {
            boss = 0;
        }
        return boss;
    }

    /**
     * Maps a stored boss mode to its index in BOSS_OPTIONS.
     */
    private static int bossDisplayIndex(int bossMode) {
        if (bossMode == 4) {
            return 0;
        }
        if (bossMode == 0) return 1;
        if (bossMode == 1) return 2;
        if (bossMode == 2) return 3;
        // Mode 3, and any value not matched above, lands on index 4, Custom.
        return 4;
    }

    /**
     * The inverse of bossDisplayIndex. Index 0 or below gives 4 (Faction), indices 1 to 3 give
     * modes 0 to 2, and 4 or above gives 3 (Custom).
     */
    private static int bossModeFromDisplayIndex(int displayIndex) {
        if (displayIndex <= 0) {
            return 4;
        }
        if (displayIndex == 1) {
            return 0;
        }
        if (displayIndex == 2) {
            return 1;
        }
        if (displayIndex == 3) {
            return 2;
        }
        return 3;
    }

    /**
     * Reads an int field by name from anywhere in the object's class chain. A missing field or any
     * reflective failure returns the fallback, so button placement still gets a value.
     */
    private static int readInt(Object owner, String fieldName, int fallback) {
        try {
            Field f = findField(owner.getClass(), fieldName);
            if (f == null) return fallback;
            f.setAccessible(true);
            return f.getInt(owner);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Writes the boolean field field_146125_m, which is used here to hide the native button.
     * Failures are ignored, which leaves the field as it was.
     */
    private static void setVisible(Object owner, boolean visible) {
        try {
            Field f = findField(owner.getClass(), "field_146125_m");
            if (f != null) {
                f.setAccessible(true);
                f.setBoolean(owner, visible);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * getDeclaredField only sees fields declared by a single class, so the search climbs
     * superclasses until one declares the name. It returns null once it has passed Object.
     */
    private static Field findField(Class<?> owner, String name) {
        Class<?> c = owner;
        while (c != null) {
            try {
                return c.getDeclaredField(name);
            } catch (Throwable ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }
}
