/*
 * Adds controls to the NPC display screen: a health-bar mode cycler, a color-mode cycler with an
 * Edit button, and a replacement for the screen's own boss-bar button that offers more modes and
 * has its own Edit and color buttons. ensure runs after each screen init and before each draw. It
 * creates any missing button and refreshes each button's shown value and visibility from the
 * per-NPC state that ClientHealthBarModes.getStateShared returns. onButton cancels the event for
 * these ids, writes the new setting into that shared state and sends it to the server. It then
 * either re-runs ensure or opens an editor screen.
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

/** Adds the health-bar and boss-bar options to the NPC display tab. */
public class NpcDisplayInjector {
    /**
     * ensure decides whether a button already exists by looking up these ids with getButton, so
     * they must not clash with ids the display screen already uses.
     */
    private static final int BUTTON_MODE = 34001;
    private static final int BUTTON_BOSS_COLOR = 34002;
    private static final int BUTTON_COLOR_MODE = 34003,BUTTON_COLOR_EDIT = 34004,BUTTON_BOSS_EDIT = 34005,
            BUTTON_BOSS_COLOR_EDIT = 34006;
    /**
     * The screen's own boss-bar button id; the replacement cycler reuses it, so its clicks arrive
     * under this id in onButton.
     */
    private static final int NATIVE_BOSS_BUTTON = 10;
    /**
     * Index 0 is the inherit choice, and indices 1 to 4 stand for stored mode values 0 to 3.
     */
    private static final String[] OPTIONS = {"HP Bar: Faction", "HP Bar: Show", "HP Bar: Hide", "HP Bar: On Hit", "HP Bar: On Target"};
        private static final String[] COLOR_OPTIONS = {"HP Color: Faction", "HP Color: Custom"};
    /**
     * The order follows bossDisplayIndex: index 0 stands for mode 4, indices 1 to 3 for modes 0 to
     * 2, and index 4 for mode 3.
     */
    private static final String[] BOSS_OPTIONS = {"Faction", "Hide", "Show", "Show while attacking", "Custom"};
        /**
         * Records the replacement boss button per screen, so later ensure calls recognise it and
         * do not replace it again; the weak keys let an entry go once its screen is no longer
         * referenced.
         */
        private static final WeakHashMap<GuiScreen,GuiNpcButton> INSTALLED_BOSS_BUTTONS = new WeakHashMap<GuiScreen,GuiNpcButton>();

    /**
     * Both hooks call ensure: init adds the buttons, and the per-frame call keeps shown values and
     * visibility in step with shared state that can change while the screen is open.
     */
    @SubscribeEvent public void onGuiInit(GuiScreenEvent.InitGuiEvent.Post event) { ensure(event.gui); }
    @SubscribeEvent public void onGuiDraw(GuiScreenEvent.DrawScreenEvent.Pre event) { ensure(event.gui); }

    /**
     * Meant to run every frame: each button is created only when getButton finds none with its id,
     * while shown values and visibility are refreshed on every call.
     */
    private static void ensure(GuiScreen screen) {
        if (!(screen instanceof GuiNpcDisplay)) return;
        GuiNPCInterface gui = (GuiNPCInterface)screen; if (gui.npc==null) return;
        EntityNPCInterface npc = gui.npc; int id = npc.func_145782_y();
        // The cycler index is 0 when there is no override and the stored mode plus one otherwise;
        // for example, an override of mode 2 shows index 3, "HP Bar: On Hit".
        if (gui.getButton(BUTTON_MODE)==null){ byte current = ClientHealthBarModes.get(id); int display = ClientHealthBarModes.hasOverride(id) ? current + 1 : 0; GuiNpcButton b=new GuiNpcButton(BUTTON_MODE,gui.guiLeft+265,gui.guiTop+27,108,20,OPTIONS,display); b.setHoverText("Faction inherits behavior from the NPC faction. On Target appears only while aiming at this NPC."); gui.addButton(b); }
                ClientHealthBarModes.NpcState shared = ClientHealthBarModes.getStateShared(id);
                // When no world colors are synced, a fresh config supplies the shown mode; it is
                // only read and is not stored in the shared state.
                NpcBarColorConfig localColor = shared.worldColors == null ? new NpcBarColorConfig() : shared.worldColors;
                GuiNpcButton colorMode = gui.getButton(BUTTON_COLOR_MODE);
                // On later calls only the shown index is updated, so a mode changed elsewhere
                // appears without rebuilding the button.
                if (colorMode == null) {
                        colorMode = new GuiNpcButton(BUTTON_COLOR_MODE,gui.guiLeft+265,gui.guiTop+51,108,20,COLOR_OPTIONS,localColor.mode == NpcBarColorConfig.CUSTOM ? 1 : 0);
                        colorMode.setHoverText("Faction uses the faction palette. Custom overrides only this NPC's colors; all other bar settings still inherit normally.");
                        gui.addButton(colorMode);
                } else colorMode.setDisplay(localColor.mode == NpcBarColorConfig.CUSTOM ? 1 : 0);
                GuiNpcButton colorEdit = gui.getButton(BUTTON_COLOR_EDIT);
                if (colorEdit == null) { colorEdit = new GuiNpcButton(BUTTON_COLOR_EDIT,gui.guiLeft+377,gui.guiTop+51,38,20,"Edit"); colorEdit.setHoverText("Edit this NPC's custom HP-bar palette."); gui.addButton(colorEdit); }
                colorEdit.setVisible(localColor.mode == NpcBarColorConfig.CUSTOM);

                // The synced boss mode is used once a sync has been recorded (lastSyncMs above
                // zero); before that the NPC's own showBossBar value is used, or 0 without display
                // data, and out-of-range results fall back to 0 below.
                int bossMode = shared.lastSyncMs > 0L ? shared.bossMode : npc.display==null ? 0 : npc.display.showBossBar;
        if (bossMode<0 || bossMode>4) bossMode=0;
        GuiNpcButton boss = gui.getButton(NATIVE_BOSS_BUTTON), mine = INSTALLED_BOSS_BUTTONS.get(screen);
        // A button under the native id that is not the recorded replacement is the screen's own.
        // It is hidden, and a cycler with the same id, position and size is added in its place.
        // Reflection reads that position and size, and the given fallbacks are used when a field
        // cannot be read.
        if (boss!=null && boss!=mine){
            int x=readInt(boss,"field_146128_h",gui.guiLeft+60); int y=readInt(boss,"field_146129_i",gui.guiTop+174);
            int width=readInt(boss,"field_146120_f",110); int height=readInt(boss,"field_146121_g",20);
            setVisible(boss,false);
            GuiNpcButton b=new GuiNpcButton(NATIVE_BOSS_BUTTON,x,y,width,height,BOSS_OPTIONS,bossDisplayIndex(bossMode));
            b.setHoverText("Faction uses this NPC's custom BossBar appearance but inherits when it is shown from the faction. Custom uses its own visibility setting.");
            gui.addButton(b); INSTALLED_BOSS_BUTTONS.put(screen,b); boss=b;
        } else if (boss != null) boss.setDisplay(bossDisplayIndex(bossMode));
        GuiNpcButton editBoss = gui.getButton(BUTTON_BOSS_EDIT);
        // Edit sits 6 pixels right of the boss button's right edge; with the fallback values that
        // is guiLeft + 60 + 110 + 6 = guiLeft + 176, the same x the color button gets.
        if (editBoss == null && boss != null) {
            int x = readInt(boss,"field_146128_h",gui.guiLeft+60) + readInt(boss,"field_146120_f",110) + 6;
            int y = readInt(boss,"field_146129_i",gui.guiTop+174);
            editBoss = new GuiNpcButton(BUTTON_BOSS_EDIT,x,y,48,20,"Edit");
            editBoss.setHoverText("Open the Custom Boss Bar editor without cycling through the BossBar modes.");
            gui.addButton(editBoss);
        }
        // This button shares its slot with the vanilla boss color button. Edit shows only for modes
        // 3 and 4, and the color button only for modes 1 and 2, so the two are never visible
        // together.
        if (editBoss != null) editBoss.setVisible(bossMode == 3 || bossMode == 4);
        GuiNpcButton bossColor = gui.getButton(BUTTON_BOSS_COLOR);
        // The color cycler starts on the stored preset, or on purple when no boss config has been
        // synced.
        if (bossColor==null && boss!=null){ int x=readInt(boss,"field_146128_h",gui.guiLeft+60)+readInt(boss,"field_146120_f",110)+6; int y=readInt(boss,"field_146129_i",gui.guiTop+174); bossColor=new GuiNpcButton(BUTTON_BOSS_COLOR,x,y,118,20,NpcBossBarConfig.VANILLA_COLOR_NAMES,shared.bossConfig==null ? NpcBossBarConfig.VANILLA_PURPLE : shared.bossConfig.vanillaColorPreset); bossColor.setHoverText("Color of the Minecraft-style BossBar. Purple leaves the true vanilla bar unchanged."); gui.addButton(bossColor); }
        // The shown preset is re-read from the shared config on every call; with no config, a
        // fresh default one supplies it.
        if (bossColor!=null){ NpcBossBarConfig c=shared.bossConfig==null ? new NpcBossBarConfig() : shared.bossConfig; bossColor.setDisplay(c.vanillaColorPreset); bossColor.setVisible(bossMode==1 || bossMode==2); }
        GuiNpcButton editVanilla = gui.getButton(BUTTON_BOSS_COLOR_EDIT);
        if (editVanilla == null && bossColor != null) {
            int x = readInt(bossColor,"field_146128_h",gui.guiLeft+176) + readInt(bossColor,"field_146120_f",118) + 6;
            int y = readInt(bossColor,"field_146129_i",gui.guiTop+174);
            editVanilla = new GuiNpcButton(BUTTON_BOSS_COLOR_EDIT,x,y,42,20,"Edit");
            editVanilla.setHoverText("Edit the custom RGB used by the Minecraft-style BossBar.");
            gui.addButton(editVanilla);
        }
        if (editVanilla != null) {
            NpcBossBarConfig c = shared.bossConfig == null ? new NpcBossBarConfig() : shared.bossConfig;
            // This Edit button only appears while the color button is visible and its preset is
            // the custom one.
            editVanilla.setVisible((bossMode == 1 || bossMode == 2) && c.vanillaColorPreset == NpcBossBarConfig.VANILLA_CUSTOM);
        }
    }

    /**
     * Each handled id cancels the event so the screen's own action for that button does not also
     * run, then returns; ids that are not matched pass through untouched.
     */
    @SubscribeEvent public void onButton(GuiScreenEvent.ActionPerformedEvent.Pre event) {
        if (!(event.gui instanceof GuiNpcDisplay) || event.button==null) return;
        GuiNPCInterface gui=(GuiNPCInterface)event.gui; EntityNPCInterface npc=gui.npc; if (npc==null) return;
        int id=event.button.field_146127_k;
                // Index 0 means inherit: the client then shows the faction's default mode, or HIDE
                // when the NPC has no faction, with the override flag false. Any other index minus
                // one is stored as an override, e.g. index 2 stores 1. The server gets the raw
                // value either way, INHERIT included.
                if(id==BUTTON_MODE){ event.setCanceled(true); if(!(event.button instanceof GuiNpcButton)) return; int display=((GuiNpcButton)event.button).getValue(); byte value=display==0 ? HealthBarMode.INHERIT : (byte)(display-1); if(value==HealthBarMode.INHERIT){ int factionId=npc.getFaction()==null?-1:npc.getFaction().id; ClientHealthBarModes.set(npc.func_145782_y(),factionId<0?HealthBarMode.HIDE:ClientFactionDefaults.get(factionId),false); } else ClientHealthBarModes.set(npc.func_145782_y(),value,true); DADNpcHealthbars.network.sendToServer(new ModeUpdateMessage(npc.func_145782_y(),value)); return; }
                // Index 0 switches to faction colors and refreshes the buttons. Any other index
                // switches to Custom; when coming from another mode, the palette is first seeded
                // from the faction's colors (a default config without a faction) so the editor
                // opens on the current look. The shared state stores a copy, so the editor's
                // changes to cfg do not reach it directly.
                if(id==BUTTON_COLOR_MODE && event.button instanceof GuiNpcButton){ event.setCanceled(true); int entity=npc.func_145782_y(); ClientHealthBarModes.NpcState shared=ClientHealthBarModes.getStateShared(entity); NpcBarColorConfig cfg=shared.worldColors==null ? new NpcBarColorConfig() : shared.worldColors.copy(); if(((GuiNpcButton)event.button).getValue()<=0){ cfg.mode=NpcBarColorConfig.FACTION; cfg.clamp(); shared.worldColors=cfg.copy(); DADNpcHealthbars.network.sendToServer(new NpcColorUpdateMessage(entity,cfg)); ensure(event.gui); } else { if(cfg.mode!=NpcBarColorConfig.CUSTOM){ int factionId=npc.getFaction()==null?-1:npc.getFaction().id; FactionBarConfig defaults=factionId<0 ? new FactionBarConfig() : ClientFactionDefaults.getAdvanced(factionId); cfg.copyColorsFrom(defaults); } cfg.mode=NpcBarColorConfig.CUSTOM; cfg.clamp(); shared.worldColors=cfg.copy(); DADNpcHealthbars.network.sendToServer(new NpcColorUpdateMessage(entity,cfg)); Minecraft.func_71410_x().func_147108_a(new GuiNpcHpColors(event.gui,npc,cfg)); } return; }
                // Opens the editor on a copy without storing or sending anything; when the NPC is
                // not yet Custom, that copy is seeded from faction colors and marked Custom for
                // the editor only.
                if(id==BUTTON_COLOR_EDIT){ event.setCanceled(true); ClientHealthBarModes.NpcState shared=ClientHealthBarModes.getStateShared(npc.func_145782_y()); NpcBarColorConfig cfg=shared.worldColors==null ? new NpcBarColorConfig() : shared.worldColors.copy(); if(cfg.mode!=NpcBarColorConfig.CUSTOM){ int factionId=npc.getFaction()==null?-1:npc.getFaction().id; FactionBarConfig defaults=factionId<0 ? new FactionBarConfig() : ClientFactionDefaults.getAdvanced(factionId); cfg.copyColorsFrom(defaults); cfg.mode=NpcBarColorConfig.CUSTOM; } Minecraft.func_71410_x().func_147108_a(new GuiNpcHpColors(event.gui,npc,cfg)); return; }
                // Converts the cycler index back to a mode, stores it and mirrors it into the
                // NPC's showBossBar, writing 3 for mode 4; e.g. index 0 gives mode 4 and
                // showBossBar 3. Mode 3 (Custom) opens the boss-bar editor right away, and other
                // modes just refresh the buttons.
                if(id==NATIVE_BOSS_BUTTON && event.button instanceof GuiNpcButton){ event.setCanceled(true); int mode=bossModeFromDisplayIndex(((GuiNpcButton)event.button).getValue()); ClientHealthBarModes.NpcState shared=ClientHealthBarModes.getStateShared(npc.func_145782_y()); NpcBossBarConfig c=shared.bossConfig==null ? new NpcBossBarConfig() : shared.bossConfig.copy(); shared.bossMode=(byte)mode; shared.bossConfig=c.copy(); if(npc.display!=null) npc.display.showBossBar=(byte)(mode==4 ? 3 : mode); DADNpcHealthbars.network.sendToServer(new BossConfigUpdateMessage(npc.func_145782_y(),(byte)mode,c)); if(mode==3) Minecraft.func_71410_x().func_147108_a(new GuiNpcBossBar(event.gui,npc)); else ensure(event.gui); return; }
                // A click is ignored unless the stored mode is 3 or 4, the same modes in which
                // ensure shows this button.
                if(id==BUTTON_BOSS_EDIT){ event.setCanceled(true); ClientHealthBarModes.NpcState shared=ClientHealthBarModes.getStateShared(npc.func_145782_y()); if(shared.bossMode!=3 && shared.bossMode!=4) return; Minecraft.func_71410_x().func_147108_a(new GuiNpcBossBar(event.gui,npc)); return; }
                if(id==BUTTON_BOSS_COLOR_EDIT){ event.setCanceled(true); openVanillaCustomColor(gui,npc); return; }
                // Preset 6 is neither stored nor sent here. The color picker in openVanillaCustomColor saves it
                // once it returns a color.
                if(id==BUTTON_BOSS_COLOR && event.button instanceof GuiNpcButton){ event.setCanceled(true); int entity=npc.func_145782_y(); ClientHealthBarModes.NpcState shared=ClientHealthBarModes.getStateShared(entity); NpcBossBarConfig c=shared.bossConfig==null ? new NpcBossBarConfig() : shared.bossConfig.copy(); int preset=((GuiNpcButton)event.button).getValue(); if(preset<0 || preset>NpcBossBarConfig.VANILLA_CUSTOM) preset=NpcBossBarConfig.VANILLA_PURPLE; c.vanillaColorPreset=(byte)preset; if(preset!=NpcBossBarConfig.VANILLA_CUSTOM){ c.vanillaColor=NpcBossBarConfig.vanillaPresetColor((byte)preset); c.clamp(); shared.bossConfig=c.copy(); DADNpcHealthbars.network.sendToServer(new BossConfigUpdateMessage(entity,shared.bossMode,c)); ensure(event.gui); } else openVanillaCustomColor(gui,npc); return; }
    }

    /**
     * Opens the color picker on the current vanilla color. The callback captures a copy of the
     * config and the shared state. When it receives a color selector, it marks the preset custom,
     * keeps only the low 24 bits of the color, stores a copy and sends it with the boss mode as it
     * stands at that moment. Nothing is saved unless the callback runs.
     */
    private static void openVanillaCustomColor(final GuiNPCInterface gui, final EntityNPCInterface npc) {
        final int entity=npc.func_145782_y(); final ClientHealthBarModes.NpcState shared=ClientHealthBarModes.getStateShared(entity);
        final NpcBossBarConfig cfg=shared.bossConfig==null ? new NpcBossBarConfig() : shared.bossConfig.copy();
        gui.setSubGuiWithResult(new SubGuiColorSelector(cfg.vanillaColor), new Consumer<SubGuiInterface>() {
            @Override public void accept(SubGuiInterface sub) {
                if(!(sub instanceof SubGuiColorSelector)) return;
                cfg.vanillaColorPreset=NpcBossBarConfig.VANILLA_CUSTOM; cfg.vanillaColor=((SubGuiColorSelector)sub).color & 0xFFFFFF; cfg.clamp();
                shared.bossConfig=cfg.copy(); DADNpcHealthbars.network.sendToServer(new BossConfigUpdateMessage(entity,shared.bossMode,cfg));
            }
        });
    }

    /** Maps a boss-bar mode to its position in BOSS_OPTIONS. */
    private static int bossDisplayIndex(int mode) {
        // For example, mode 4 shows index 0 "Faction" and mode 3 falls through to index 4
        // "Custom"; any other unlisted value also lands on "Custom".
        if (mode == 4) return 0;
        if (mode == 0) return 1;
        if (mode == 1) return 2;
        if (mode == 2) return 3;
        return 4;
    }

    /**
     * The inverse of bossDisplayIndex; negative indices give mode 4 and indices above 4 give mode
     * 3.
     */
    private static int bossModeFromDisplayIndex(int display) {
        if (display <= 0) return 4;
        if (display == 1) return 0;
        if (display == 2) return 1;
        if (display == 3) return 2;
        return 3;
    }

    /**
     * Searches the class and its superclasses so that inherited fields are found; a missing field
     * or any reflection failure returns the fallback.
     */
    private static int readInt(Object button, String name, int fallback) {
        try { Field f=findField(button.getClass(),name); if(f==null) return fallback; f.setAccessible(true); return f.getInt(button); }
        catch(Throwable ignored){ return fallback; }
    }

    /**
     * Any failure, including a field that is not found, leaves the button's state unchanged.
     */
    private static void setVisible(Object button, boolean visible) {
        try { Field f=findField(button.getClass(),"field_146125_m"); if(f!=null){f.setAccessible(true); f.setBoolean(button,visible);} }
        catch(Throwable ignored){}
    }

    /**
     * getDeclaredField only sees fields declared on one class, so the loop climbs superclasses
     * until the field is found and returns null once past the top.
     */
    private static Field findField(Class<?> type, String name) {
        while(type!=null){ try{return type.getDeclaredField(name);}catch(Throwable ignored){type=type.getSuperclass();} }
        return null;
    }
}
