package com.aldatra.npchealthbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aldatra.npchealthbars.client.GuiNpcBossBar;
import com.aldatra.npchealthbars.client.GuiNpcHpColors;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.nbt.NBTTagCompound;

import noppes.npcs.client.gui.SubGuiColorSelector;
import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

import org.junit.Test;

/** J6, J7 (Display tab part), J11 and J12: the buttons injected into the CustomNPCs NPC Display tab. */
public class NpcDisplayScreenTest extends ModTest {

    /** Shows the Display tab for the client's copy of the NPC, as CustomNPCs opens it, and draws one frame. */
    static GuiNpcDisplay openDisplay(ModTest t, EntityCustomNpc npc) {
        GuiNpcDisplay screen = new GuiNpcDisplay((EntityNPCInterface) t.game.clientCopy(npc));
        t.game.mc.func_147108_a(screen);
        screen.drawScreen(0, 0);
        return screen;
    }

    /** Clicks the button with that id on the current screen, then lets the server apply it and sync back. */
    static void click(ModTest t, int id) {
        GuiScreen screen = t.game.mc.currentScreen;
        screen.drawScreen(0, 0);
        GuiNpcButton button = ((noppes.npcs.client.gui.util.GuiNPCInterface) screen).getButton(id);
        assertNotNull("button " + id, button);
        assertTrue("button " + id + " shown", button.field_146125_m);
        screen.click(button);
        t.game.tick();
    }

    /** Picks a colour in the colour selector open over the current screen and closes it with Esc. */
    static void pick(ModTest t, int color) {
        GuiNPCInterface screen = (GuiNPCInterface) t.game.mc.currentScreen;
        assertTrue(screen.subgui instanceof SubGuiColorSelector);
        ((SubGuiColorSelector) screen.subgui).color = color;
        screen.keyTyped((char) 27, 1);
        assertFalse(screen.hasSubGui());
    }

    @Test
    public void visibilityOverrideButtonStoresAndClearsTheMode() {
        EntityCustomNpc npc = npc("Guard", 5, 0);
        GuiNpcDisplay screen = openDisplay(this, npc);
        assertEquals("HP Bar: Faction", screen.getButton(34001).field_146126_j);

        click(this, 34001); // Show
        click(this, 34001); // Hide
        assertEquals(HealthBarMode.HIDE, npc.getEntityData().func_74771_c(HealthBarMode.NBT_KEY));
        assertEquals(HealthBarMode.HIDE, clientState(npc).mode);
        assertTrue(clientState(npc).override);
        assertEquals("HP Bar: Hide", openDisplay(this, npc).getButton(34001).field_146126_j);

        click(this, 34001); // On Hit
        click(this, 34001); // back to Faction: the override goes
        assertFalse(npc.getEntityData().func_74764_b(HealthBarMode.NBT_KEY));
        assertFalse(clientState(npc).override);
    }

    @Test
    public void colourModeCustomOpensTheNpcEditorAndStoresColours() {
        EntityCustomNpc npc = npc("Guard", 5, 0);
        GuiNpcDisplay screen = openDisplay(this, npc);
        assertFalse(screen.getButton(34004).field_146125_m);

        click(this, 34003); // Faction -> Custom
        assertTrue(game.mc.currentScreen instanceof GuiNpcHpColors);
        assertEquals(1, NpcBarColorConfig.readNBT(npc.getEntityData()).mode);
        assertEquals(1, clientState(npc).worldColors.mode);

        game.mc.currentScreen.keyTyped((char) 27, 1); // Esc saves and goes back
        game.tick();
        assertSame(screen, game.mc.currentScreen);
        assertTrue(screen.getButton(34004).field_146125_m);
        click(this, 34004);
        assertTrue(game.mc.currentScreen instanceof GuiNpcHpColors);
        game.mc.currentScreen.keyTyped((char) 27, 1);
        game.tick();

        click(this, 34003); // Custom -> Faction stays on the tab
        assertSame(screen, game.mc.currentScreen);
        assertEquals(0, NpcBarColorConfig.readNBT(npc.getEntityData()).mode);
        screen.drawScreen(0, 0);
        assertFalse(screen.getButton(34004).field_146125_m);
    }

    @Test
    public void vanillaBossTintPresetAndCustomRgb() {
        EntityCustomNpc npc = npc("Guard", 5, 0);
        GuiNpcDisplay screen = openDisplay(this, npc);
        click(this, 10); // Hide -> Show
        assertEquals(1, npc.getEntityData().func_74771_c(NpcBossBarConfig.BOSS_MODE_NBT_KEY));

        click(this, 34002); // Purple -> Crimson
        NpcBossBarConfig stored = NpcBossBarConfig.readNBT(npc.getEntityData());
        assertEquals(NpcBossBarConfig.VANILLA_CRIMSON, stored.vanillaColorPreset);
        assertEquals(NpcBossBarConfig.vanillaPresetColor(NpcBossBarConfig.VANILLA_CRIMSON), stored.vanillaColor);
        assertEquals(NpcBossBarConfig.VANILLA_CRIMSON, clientState(npc).bossConfig.vanillaColorPreset);

        for (int i = 0; i < 5; i++) screen.click(screen.getButton(34002)); // ... White -> Custom opens the picker
        pick(this, 0x12345678);
        game.tick();
        stored = NpcBossBarConfig.readNBT(npc.getEntityData());
        assertEquals(NpcBossBarConfig.VANILLA_CUSTOM, stored.vanillaColorPreset);
        assertEquals(0x345678, stored.vanillaColor);
        assertEquals(0x345678, clientState(npc).bossConfig.vanillaColor);
        screen.drawScreen(0, 0);
        assertTrue(screen.getButton(34006).field_146125_m);
    }

    @Test
    public void bossModeSelectorReplacesNativeButtonAndCustomOpensEditor() {
        EntityCustomNpc npc = npc("Guard", 5, 0);
        GuiNpcDisplay screen = openDisplay(this, npc);
        assertEquals("Hide", screen.getButton(10).field_146126_j);
        assertEquals(2, screen.buttons().stream().filter(b -> b.field_146127_k == 10).count()); // the native one, hidden

        click(this, 10); // Show: the tint preset shows, not the editor's Edit
        assertTrue(screen.getButton(34002).field_146125_m);
        assertFalse(screen.getButton(34005).field_146125_m);
        click(this, 10); // While attacking
        NBTTagCompound data = npc.getEntityData();
        assertEquals(2, data.func_74771_c(NpcBossBarConfig.BOSS_MODE_NBT_KEY));
        assertEquals(2, npc.display.showBossBar);
        assertEquals(2, clientState(npc).bossMode);

        click(this, 10); // Custom opens the boss editor
        assertTrue(game.mc.currentScreen instanceof GuiNpcBossBar);
        assertEquals(3, data.func_74771_c(NpcBossBarConfig.BOSS_MODE_NBT_KEY));
        assertEquals(3, npc.display.showBossBar);
        game.mc.currentScreen.keyTyped((char) 27, 1);
        assertSame(screen, game.mc.currentScreen);

        click(this, 10); // Faction: stored as 4, shown natively as 3
        assertEquals(4, data.func_74771_c(NpcBossBarConfig.BOSS_MODE_NBT_KEY));
        assertEquals(3, npc.display.showBossBar);
        assertEquals(4, clientState(npc).bossMode);
        assertSame(screen, game.mc.currentScreen);
        click(this, 34005); // Edit
        assertTrue(game.mc.currentScreen instanceof GuiNpcBossBar);
    }
}
