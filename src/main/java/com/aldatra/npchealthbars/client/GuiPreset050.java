/*
 * A preset dialog with two modes. Save mode shows a name field with Save and Cancel; load mode
 * lists the stored names of one type, five per page, each with an apply button and a delete
 * button. PresetStore049 does the storage, keyed by type. Saving and applying both work on the
 * parent screen, and applying also commits the config through Gui049Bridge. Every page turn or
 * delete rebuilds the screen through func_73866_w_.
 */
package com.aldatra.npchealthbars.client;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.GuiNpcLabel;
import noppes.npcs.client.gui.util.GuiNpcTextField;
import noppes.npcs.client.gui.util.SubGuiInterface;

/**
 * Small preset browser for saving, applying and deleting presets.
 */
public final class GuiPreset050 extends SubGuiInterface {
    private final String type;
    private final Object config;
    private final boolean saveMode;
    private int page;
    /**
     * The list from the last rebuild; buttonEvent maps row ids back to names through it.
     */
    private List<String> names = Collections.emptyList();

    public GuiPreset050(Object parentScreen, String type, Object config, boolean saveMode) {
        // The parent must be a GuiScreen, or the cast throws.
        this.parent = (GuiScreen) parentScreen;
        // A null type falls back to "faction", which also selects the default label.
        this.type = type == null ? "faction" : type;
        this.config = config;
        this.saveMode = saveMode;
        xSize = 300;
        ySize = 210;
        closeOnEsc = true;
        setBackground("menubg.png");
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        addLabel(new GuiNpcLabel(900, saveMode ? "Save Preset" : "Load Preset", guiLeft + 14, guiTop + 12, 0xF0F0F0));
        addLabel(new GuiNpcLabel(901, labelForType(), guiLeft + 14, guiTop + 29, 0xA8A8A8));

        if (saveMode) {
            addLabel(new GuiNpcLabel(902, "Preset name", guiLeft + 20, guiTop + 62, 0xD8D8D8));
            GuiNpcTextField name = new GuiNpcTextField(1, this, guiLeft + 20, guiTop + 78, 260, 20, "");
            name.setFileNameSafe();
            addTextField(name);
            addButton(new GuiNpcButton(10, guiLeft + 20, guiTop + 122, 124, 20, "Save"));
            addButton(new GuiNpcButton(11, guiLeft + 156, guiTop + 122, 124, 20, "Cancel"));
        } else {
            // Reloaded on each rebuild, so deleted presets disappear at once.
            names = safeList();
            int first = page * 5;
            // Moves back to the last page once deletes empty the current one: with 5 names left
            // and page 1, first is 5, so page becomes (5 - 1) / 5 = 0.
            if (first >= names.size() && page > 0) {
                page = Math.max(0, (names.size() - 1) / 5);
                first = page * 5;
            }
            int end = Math.min(first + 5, names.size());
            for (int i = first; i < end; i++) {
                int y = guiTop + 54 + (i - first) * 24;
                // Row ids 100–104 apply and 120–124 delete, counted from the first row of the
                // page.
                GuiNpcButton b = new GuiNpcButton(100 + i - first, guiLeft + 20, y, 204, 20, names.get(i));
                b.setHoverText("Apply this preset.");
                addButton(b);
                GuiNpcButton delete = new GuiNpcButton(120 + i - first, guiLeft + 230, y, 50, 20, "Delete");
                delete.setHoverText("Delete this preset.");
                addButton(delete);
            }
            if (names.isEmpty()) addLabel(new GuiNpcLabel(903, "No presets saved yet.", guiLeft + 20, guiTop + 78, 0xB0B0B0));
            addButton(new GuiNpcButton(20, guiLeft + 20, guiTop + 178, 54, 20, "<"));
            addButton(new GuiNpcButton(21, guiLeft + 80, guiTop + 178, 54, 20, ">"));
            addLabel(new GuiNpcLabel(904, "Page " + (page + 1), guiLeft + 143, guiTop + 184, 0xA8A8A8));
            addButton(new GuiNpcButton(11, guiLeft + 206, guiTop + 178, 74, 20, "Close"));
        }
    }

    public void buttonEvent(GuiButton button) {
        if (button == null) return;
        int id = button.field_146127_k;
        // Id 11 is both Cancel in save mode and Close in load mode.
        if (id == 11) { close(); return; }
        if (saveMode && id == 10) {
            GuiNpcTextField field = getTextField(1);
            String name = field == null ? "" : field.func_146179_b();
            if (name != null) name = name.trim();
            // A blank name or a null config saves nothing, but the dialog still closes.
            if (name != null && !name.isEmpty() && config != null) PresetStore049.save(type, name, parent);
            close();
            return;
        }
        if (!saveMode && id == 20) { if (page > 0) page--; func_73866_w_(); return; }
        // Moves forward only if the next page has at least one name.
        if (!saveMode && id == 21) { if ((page + 1) * 5 < names.size()) page++; func_73866_w_(); return; }
        if (!saveMode && id >= 100 && id < 105) {
            // Turns the row id back into a list index: on page 2, id 103 is name 13.
            int i = page * 5 + id - 100;
            if (i >= 0 && i < names.size() && config != null) {
                PresetStore049.apply(type, names.get(i), parent);
                Gui049Bridge.commitConfig(parent, type, config);
            }
            close();
            return;
        }
        if (!saveMode && id >= 120 && id < 125) {
            int i = page * 5 + id - 120;
            // An out-of-range index deletes nothing; the rebuild reloads the list either way.
            if (i >= 0 && i < names.size()) PresetStore049.delete(type, names.get(i));
            func_73866_w_();
        }
    }

    private List<String> safeList() {
        // Any failure gives an empty list, so the empty-list label is shown.
        try { return PresetStore049.list(type); } catch (Throwable ignored) { return Collections.emptyList(); }
    }

    private String labelForType() {
        if ("boss".equals(type)) return "Custom Boss Bar preset";
        if ("npc".equals(type)) return "NPC color preset";
        return "Faction health-bar preset";
    }

    /**
     * Does nothing; presets are saved only through the Save button.
     */
    public void save() { }
}
