package com.aldatra.npchealthbars;

import static com.aldatra.npchealthbars.NpcDisplayScreenTest.click;
import static com.aldatra.npchealthbars.NpcDisplayScreenTest.openDisplay;
import static com.aldatra.npchealthbars.NpcDisplayScreenTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aldatra.npchealthbars.client.GuiNpcBossBar;
import com.aldatra.npchealthbars.client.GuiNpcHpColors;

import net.minecraft.nbt.NBTTagCompound;

import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.Test;

/** J7 (the NPC editor GuiNpcHpColors), J13 (the boss-bar editor GuiNpcBossBar) and J17 in both. */
public class EditorScreensTest extends FrameTest {

    @Test
    public void npcEditorSendsEachEditAndDoneKeepsAFullProfile() {
        EntityCustomNpc npc = npc("Guard", 5, 0);
        GuiNpcDisplay display = openDisplay(this, npc);
        click(this, 34003); // Custom opens the editor
        assertTrue(game.mc.currentScreen instanceof GuiNpcHpColors);

        click(this, 1); // Visibility Faction -> Show
        click(this, 2); // Style Modern -> Default
        NBTTagCompound data = npc.getEntityData();
        assertEquals(0, NpcWorldBarConfig.readNBT(data).style);

        click(this, 91); // page 2: animation
        click(this, 10); // Damage trail On -> Off
        assertFalse(NpcWorldBarConfig.readNBT(data).damageTrail);
        click(this, 91); // page 3: colours
        click(this, 31); // Damage trail colour
        pick(this, 0xFF00AA11);
        game.tick();
        assertEquals(0x00AA11, NpcBarColorConfig.readNBT(data).damageColor);

        click(this, 4910); // J17: HP-text colour
        pick(this, 0x123456);
        game.tick();
        assertEquals(0x123456, NpcBarColorConfig.readNBT(data).hpTextColor);
        assertEquals("#123456", ((GuiNPCInterface) game.mc.currentScreen).getButton(4910).field_146126_j);

        click(this, 99); // Done: the mode goes too, and every world field is marked set
        assertSame(display, game.mc.currentScreen);
        assertEquals(HealthBarMode.SHOW, data.func_74771_c(HealthBarMode.NBT_KEY));
        NpcWorldBarConfig world = NpcWorldBarConfig.readNBT(data);
        assertEquals(0x1FFD, world.mask);
        NpcBarColorConfig colors = clientState(npc).worldColors;
        assertEquals(0x00AA11, colors.damageColor);
        assertEquals(0x123456, colors.hpTextColor);
        assertEquals(0, clientState(npc).worldConfig.style);
        assertEquals(HealthBarMode.SHOW, clientState(npc).mode);
    }

    @Test
    public void useFactionSettingsClearsTheOverrides() {
        EntityCustomNpc npc = npc("Guard", 5, 0);
        openDisplay(this, npc);
        click(this, 34003);
        click(this, 1); // Show
        click(this, 97); // Use Faction Settings, back to the Display tab
        assertTrue(game.mc.currentScreen instanceof GuiNpcDisplay);
        NBTTagCompound data = npc.getEntityData();
        assertFalse(data.func_74764_b(HealthBarMode.NBT_KEY));
        assertEquals(0, NpcBarColorConfig.readNBT(data).mode);
        assertEquals(0, NpcWorldBarConfig.readNBT(data).mask);
        assertFalse(clientState(npc).override);
        // The server's sync wins over the custom palette the client held: faction colours, on the tab and the bar.
        game.tick(21);
        game.mc.currentScreen.drawScreen(0, 0);
        assertEquals("HP Color: Faction", ((GuiNPCInterface) game.mc.currentScreen).getButton(34003).field_146126_j);
        setMode(npc, 0);
        game.renderFrame(1);
        assertEquals(0xFF171717, bar(npc).get(1).argb());
    }

    @Test
    public void bossEditorSendsEachChangeToTheStoredConfig() {
        EntityCustomNpc npc = npc("Warlord", 5, 0);
        openDisplay(this, npc);
        for (int i = 0; i < 3; i++) click(this, 10); // Hide -> Show -> While attacking -> Custom opens the editor
        GuiNpcBossBar editor = (GuiNpcBossBar) game.mc.currentScreen;
        NBTTagCompound data = npc.getEntityData();

        GuiNpcButton visibility = editor.getButton(12); // 002's chooser: Always, On Hit, While Attacking, Faction
        assertEquals("Always", visibility.field_146126_j);
        editor.click(visibility);
        game.tick();
        assertEquals(NpcBossBarConfig.VIS_ON_HIT, NpcBossBarConfig.readNBT(data).visibility);
        editor.click(visibility); // a second change is stored too
        game.tick();
        assertEquals(NpcBossBarConfig.VIS_ATTACKING, NpcBossBarConfig.readNBT(data).visibility);
        click(this, 6); // Width 72% -> 82%
        assertEquals(82, NpcBossBarConfig.readNBT(data).widthPercent);
        click(this, 91);
        click(this, 4); // Shield Below -> Overlay
        assertEquals(NpcBossBarConfig.SHIELD_OVERLAY, NpcBossBarConfig.readNBT(data).shieldMode);
        click(this, 91);
        click(this, 30); // Primary colour
        pick(this, 0x2040FF);
        game.tick();
        NpcBossBarConfig stored = NpcBossBarConfig.readNBT(data);
        assertEquals(0x2040FF, stored.primaryColor);
        assertEquals(10, stored.colorPreset);

        // J17: a click at the centre of the HP-text colour button opens its picker, as a player clicks it,
        // and leaves the colour preset beside it alone.
        GuiNpcButton hpText = editor.getButton(4910);
        editor.mouseClicked(hpText.field_146128_h + hpText.field_146120_f / 2, hpText.field_146129_i + 10);
        pick(this, 0xABCDEF);
        game.tick();
        stored = NpcBossBarConfig.readNBT(data);
        assertEquals(0xABCDEF, stored.hpTextColor);
        assertEquals(10, stored.colorPreset);
        assertEquals(0x2040FF, stored.primaryColor);

        click(this, 99);
        assertEquals(3, data.func_74771_c(NpcBossBarConfig.BOSS_MODE_NBT_KEY));
        NpcBossBarConfig client = clientState(npc).bossConfig;
        assertEquals(82, client.widthPercent);
        assertEquals(0xABCDEF, client.hpTextColor);
        assertEquals(NpcBossBarConfig.VIS_ATTACKING, client.visibility);
    }
}
