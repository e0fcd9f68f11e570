/*
 * Opens each of the three editors as the mod's screens do, then uses their Save Preset (4900),
 * Load Preset (4901) and Preview (4902) buttons. Results are read from the server NPC's NBT, the
 * client's synced state, the editor's button labels and the preset files on disk. A preset file is
 * found by walking config/ for .properties files whose parent folder is named after the type. The
 * folders are wiped before and after each test, so rows and the "no presets" label never show
 * presets from an earlier test. The preview test reads the shapes recorded by host.Drawn instead.
 */
package com.aldatra.npchealthbars;

import static com.aldatra.npchealthbars.NpcDisplayScreenTest.click;
import static com.aldatra.npchealthbars.NpcDisplayScreenTest.openDisplay;
import static com.aldatra.npchealthbars.NpcDisplayScreenTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldatra.npchealthbars.client.GuiFactionHpBar;
import com.aldatra.npchealthbars.client.GuiNpcBossBar;
import com.aldatra.npchealthbars.client.GuiNpcHpColors;
import com.aldatra.npchealthbars.client.GuiPreview050;

import host.Drawn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.NBTTagCompound;

import noppes.npcs.client.gui.global.GuiNPCManageFactions;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.GuiNpcTextField;
import noppes.npcs.client.gui.util.SubGuiInterface;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J8 (presets) and J9 (preview) from the Save Preset, Load Preset and Preview buttons of the three editors. */
public class PresetsAndPreviewTest extends ModTest {
    /** The folders under the working directory's config/ are the mod's preset folders: removed before and after. */
    @Before
    @After
    public void cleanPresets() {
        // Only folders directly under config/ are deleted, along with everything in them; plain
        // files there, such as the settings file, stay.
        File[] folders = new File("config").listFiles(File::isDirectory);
        if (folders != null) for (File folder : folders) delete(folder);
    }

    /** The preset files of a type: those in the type's folder, which PresetStore049 names under config/. */
    private static List<File> presetFiles(String type) throws IOException {
        List<File> files = new ArrayList<File>();
        // The walk covers the whole tree, so a preset at any depth counts if the last name element
        // of its parent folder equals the type.
        Files.walk(Paths.get("config")).forEach(p -> {
            Path parent = p.getParent();
            if (parent != null && parent.endsWith(type) && p.toString().endsWith(".properties")) files.add(p.toFile());
        });
        return files;
    }

    private static void delete(File file) {
        // Children go first because a folder must be empty before it can be deleted. listFiles
        // gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private GuiNPCInterface editor() {
        return (GuiNPCInterface) game.mc.currentScreen;
    }

    private SubGuiInterface sub() {
        return editor().subgui;
    }

    /** Clicks a button of the sub-GUI open over the editor (the editor hands it the click). */
    private void clickSub(int id) {
        GuiNpcButton button = sub().getButton(id);
        assertNotNull("sub-GUI button " + id, button);
        // The button is taken from the sub-GUI, but the click goes through the editor, which
        // forwards it. The tick lets the server apply the change and sync it back.
        editor().click(button);
        game.tick();
    }

    /** Save Preset, then types the name into the field and presses Save. */
    private void savePreset(String name) {
        click(this, 4900);
        GuiNpcTextField field = sub().getTextField(1);
        // Clicking just inside the field's corner gives it focus, so the typed characters go into
        // the field and not to the editor.
        editor().mouseClicked(field.x + 2, field.y + 2);
        for (char c : name.toCharArray()) editor().keyTyped(c, 0);
        clickSub(10);
        assertFalse(editor().hasSubGui());
    }

    /** Load Preset, then the row with that name. */
    private void loadPreset(String name) {
        click(this, 4901);
        clickSub(row(name));
        assertFalse(editor().hasSubGui());
    }

    private int row(String name) {
        // Only ids 100 to 104 are searched, so with more than five presets a row past the fifth
        // would not be found.
        for (int id = 100; id < 105; id++) {
            GuiNpcButton b = sub().getButton(id);
            if (b != null && name.equals(b.field_146126_j)) return id;
        }
        fail("no preset row " + name);
        // fail throws an AssertionError, so this return is never reached; Java requires it because
        // fail is an ordinary method.
        return -1;
    }

    @Test
    public void npcPresetSavesLoadsBackAndDeletes() throws IOException {
        EntityCustomNpc npc = npc("Guard", 5, 0);
        openDisplay(this, npc);
        click(this, 34003); // Custom opens the NPC editor
        GuiNpcHpColors editor = (GuiNpcHpColors) game.mc.currentScreen;
        click(this, 90); // page 3: colours
        click(this, 31); // Damage trail colour
        pick(this, 0x00AA11);
        game.tick();
        savePreset("Night Watch");
        // "npc" is the folder for the NPC editor's presets; one file there proves the save reached
        // the disk.
        assertEquals(1, presetFiles("npc").size());

        click(this, 31);
        pick(this, 0x777777);
        game.tick();
        NBTTagCompound data = npc.getEntityData();
        // The colour is changed after saving, so loading has a different value to undo.
        assertEquals(0x777777, NpcBarColorConfig.readNBT(data).damageColor);

        loadPreset("Night Watch");
        // Loading closes the sub-GUI and leaves the same editor instance open.
        assertSame(editor, game.mc.currentScreen);
        assertEquals(0x00AA11, NpcBarColorConfig.readNBT(data).damageColor);
        assertEquals(0x00AA11, clientState(npc).worldColors.damageColor);
        assertEquals("the editor's own send keeps it on the client NPC", 0x00AA11,
                NpcBarColorConfig.readNBT(game.clientCopy(npc).getEntityData()).damageColor);
        // The label shows the loaded colour as # followed by six uppercase hex digits.
        assertEquals("right after Load", "#00AA11", editor.getButton(31).field_146126_j);

        click(this, 4901);
        // Button 120 deletes the listed preset. With none left there is no row 100, and label 903
        // shows the empty-list text.
        clickSub(120); // Delete the only preset
        assertNull(sub().getButton(100));
        assertEquals("No presets saved yet.", sub().getLabel(903).label);
        assertEquals(0, presetFiles("npc").size());
    }

    @Test
    public void factionAndBossPresetsLoadBackIntoTheirEditors() {
        GuiNPCManageFactions manager = new GuiNPCManageFactions();
        manager.selectFaction(faction);
        game.mc.func_147108_a(manager);
        click(this, 34002);
        assertTrue(game.mc.currentScreen instanceof GuiFactionHpBar);
        click(this, 1); // Visibility Hide -> On Hit
        savePreset("Raiders");
        click(this, 1); // On Hit -> On Target
        // Faction defaults live in the FactionDefaultsData of the world that
        // game.server.func_71218_a(0) returns, keyed by faction id.
        FactionDefaultsData stored = FactionDefaultsData.get(game.server.func_71218_a(0));
        assertEquals(HealthBarMode.ON_TARGET, stored.getMode(faction.id));
        loadPreset("Raiders");
        assertEquals(HealthBarMode.ON_HIT, stored.getMode(faction.id));
        assertEquals("right after Load", "On Hit", editor().getButton(1).field_146126_j);
        click(this, 1); // the next click goes on from the loaded value
        // Reaching On Target after the load proves that the editor's own value was set back to On
        // Hit, not only its label.
        assertEquals(HealthBarMode.ON_TARGET, stored.getMode(faction.id));

        EntityCustomNpc npc = npc("Warlord", 5, 0);
        openDisplay(this, npc);
        for (int i = 0; i < 3; i++) click(this, 10); // Hide -> Show -> While attacking -> Custom opens the editor
        assertTrue(game.mc.currentScreen instanceof GuiNpcBossBar);
        click(this, 6); // Width 72% -> 82%
        savePreset("Tyrant");
        click(this, 6); // 82% -> 90%
        NBTTagCompound data = npc.getEntityData();
        assertEquals(90, NpcBossBarConfig.readNBT(data).widthPercent);
        loadPreset("Tyrant");
        assertEquals(82, NpcBossBarConfig.readNBT(data).widthPercent);
        // Loading a boss preset changes the appearance but leaves the boss mode at 3, Custom.
        assertEquals(3, data.func_74771_c(NpcBossBarConfig.BOSS_MODE_NBT_KEY));
        assertEquals(82, clientState(npc).bossConfig.widthPercent);
        assertEquals("right after Load", "82%", editor().getButton(6).field_146126_j);
    }

    /** The preview's bar fills (20 px high) drawn in that colour. */
    private static List<Drawn.Shape> fills(int rgb) {
        List<Drawn.Shape> out = new ArrayList<Drawn.Shape>();
        for (Drawn.Shape s : Drawn.shapes) {
            // The shape must have the opaque form of the colour and be exactly 20 px high, which
            // leaves out other shapes drawn in that colour.
            if (s.argb() == (0xFF000000 | rgb) && s.bottom() - s.top() == 20) out.add(s);
        }
        return out;
    }

    @Test
    public void previewShowsTheEditorColoursAndDamageLowersTheBar() {
        EntityCustomNpc npc = npc("Guard", 5, 0);
        openDisplay(this, npc);
        click(this, 34003);
        click(this, 90); // page 3: colours
        click(this, 30); // Primary
        pick(this, 0x2040FF);
        click(this, 31); // Damage trail
        pick(this, 0xFF8000);
        game.tick();

        click(this, 4902);
        assertTrue(sub() instanceof GuiPreview050);
        // Clearing right before the draw means the shapes read below come from this one frame
        // only.
        Drawn.clear();
        editor().drawScreen(0, 0);
        List<Drawn.Shape> full = fills(0x2040FF);
        assertEquals(1, full.size());
        float fullWidth = full.get(0).right() - full.get(0).left();
        assertTrue(fills(0xFF8000).isEmpty()); // no trail at full health

        clickSub(10); // Damage
        // Ten frames are drawn first so the preview's bar can move towards the damaged value
        // before the frame that is measured.
        for (int i = 0; i < 10; i++) editor().drawScreen(0, 0);
        Drawn.clear();
        editor().drawScreen(0, 0);
        Drawn.Shape hp = fills(0x2040FF).get(0);
        assertTrue(hp.right() - hp.left() < fullWidth);
        Drawn.Shape trail = fills(0xFF8000).get(0);
        // The trail reaching past the health fill's right edge is the damaged part shown in the
        // trail colour.
        assertTrue(trail.right() > hp.right()); // the lost health shows in the damage colour
    }
}
