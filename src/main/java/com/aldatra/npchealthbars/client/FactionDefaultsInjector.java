/*
 * Adds an "HP Bar" button to the faction management screen, placed under that screen's button 2.
 * It is enabled only while a faction is selected, and the selection is read by reflection from the
 * screen's declared field named faction. The button is re-checked on both GUI init and each draw,
 * so it is created once and then kept in place. A click on it is cancelled as a normal action and
 * instead opens GuiFactionHpBar for the selected faction's id and name.
 */
package com.aldatra.npchealthbars.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.client.event.GuiScreenEvent;

import noppes.npcs.client.gui.global.GuiNPCManageFactions;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.controllers.data.Faction;

public class FactionDefaultsInjector {
    private static final int BUTTON_ID = 34002;
    /**
     * Reflective handle cached across calls and instances; if the lookup throws, it stays null and
     * is tried again on the next call.
     */
    private static Field factionField = null;

    @SubscribeEvent
    public void onGuiInit(GuiScreenEvent.InitGuiEvent.Post event) {
        ensureButton(event.gui);
    }

    @SubscribeEvent
    public void onGuiDraw(GuiScreenEvent.DrawScreenEvent.Pre event) {
        ensureButton(event.gui);
    }

    /**
     * Runs on init and every frame, so the button follows button 2's position and the current
     * selection; when button 2 is absent, the button is hidden rather than removed.
     */
    private static void ensureButton(GuiScreen gui) {
        if (!(gui instanceof GuiNPCManageFactions)) return;
        GuiNPCInterface gnpc = (GuiNPCInterface) gui;
        GuiNpcButton lastButton = gnpc.getButton(2);
        GuiNpcButton myButton = gnpc.getButton(BUTTON_ID);
        if (lastButton == null) {
            if (myButton != null) myButton.setVisible(false);
            return;
        }

        Faction faction = selectedFaction((GuiNPCManageFactions) gui);
        if (myButton == null) {
            // The new button is 65 by 20, at button 2's x and 23 pixels below button 2's top.
            myButton = new GuiNpcButton(BUTTON_ID, lastButton.field_146128_h,
                    lastButton.field_146129_i + 23, 65, 20, "HP Bar");
            myButton.setHoverText("Configure the HP Bar default for the selected faction.");
            gnpc.addButton(myButton);
        } else {
            myButton.field_146128_h = lastButton.field_146128_h;
            myButton.field_146129_i = lastButton.field_146129_i + 23;
            myButton.setVisible(true);
        }
        myButton.setEnabled(faction != null);
    }

    @SubscribeEvent
    public void onButton(GuiScreenEvent.ActionPerformedEvent.Pre event) {
        if (!(event.gui instanceof GuiNPCManageFactions)
                || event.button == null || event.button.field_146127_k != BUTTON_ID) {
            return;
        }
        // Cancelling the Pre event keeps this click out of the screen's normal button handling,
        // even when no faction is selected.
        event.setCanceled(true);
        GuiNPCManageFactions parent = (GuiNPCManageFactions) event.gui;
        Faction faction = selectedFaction(parent);
        if (faction != null) {
            Minecraft.func_71410_x().func_147108_a(
                    new GuiFactionHpBar(parent, faction.id, faction.name));
        }
    }

    private static Faction selectedFaction(GuiNPCManageFactions gui) {
        try {
            if (factionField == null) {
                factionField = GuiNPCManageFactions.class.getDeclaredField("faction");
                factionField.setAccessible(true);
            }
            return (Faction) factionField.get(gui);
        } catch (Exception ignored) {
            return null;
        }
    }
}
