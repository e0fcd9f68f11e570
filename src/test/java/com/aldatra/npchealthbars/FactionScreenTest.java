package com.aldatra.npchealthbars;

import static com.aldatra.npchealthbars.NpcDisplayScreenTest.click;
import static com.aldatra.npchealthbars.NpcDisplayScreenTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aldatra.npchealthbars.client.ClientFactionDefaults;
import com.aldatra.npchealthbars.client.GuiFactionHpBar;

import noppes.npcs.client.gui.global.GuiNPCManageFactions;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.Test;

/** J14 (the "HP Bar" button of the faction manager and GuiFactionHpBar) and J17 in the faction editor. */
public class FactionScreenTest extends ModTest {

    private FactionDefaultsData overworldData() {
        return FactionDefaultsData.get(game.server.func_71218_a(0));
    }

    @Test
    public void hpBarButtonEditsTheFactionDefaultsEveryoneFollows() {
        EntityCustomNpc npc = npc("Bandit", 5, 0);
        GuiNPCManageFactions manager = new GuiNPCManageFactions();
        game.mc.func_147108_a(manager);
        manager.drawScreen(0, 0);
        GuiNpcButton hpBar = manager.getButton(34002);
        assertFalse("no faction selected", hpBar.field_146124_l);
        manager.click(hpBar);
        assertSame(manager, game.mc.currentScreen);

        manager.selectFaction(faction);
        click(this, 34002);
        assertTrue(game.mc.currentScreen instanceof GuiFactionHpBar);

        click(this, 1); // Visibility Hide (the default) -> On Hit
        assertEquals(HealthBarMode.ON_HIT, overworldData().getMode(faction.id));
        assertEquals(HealthBarMode.ON_HIT, ClientFactionDefaults.get(faction.id));
        click(this, 4); // HP text Current / Max -> Off
        assertEquals(0, overworldData().getAdvanced(faction.id).hpText);
        click(this, 90); // back to page 3: colours
        click(this, 4910); // J17: HP-text colour
        pick(this, 0x00FF7F);
        game.tick();
        assertEquals(0x00FF7F, overworldData().getAdvanced(faction.id).hpTextColor);

        click(this, 99); // Done goes back to the manager
        assertSame(manager, game.mc.currentScreen);
        assertEquals(0x00FF7F, ClientFactionDefaults.getAdvanced(faction.id).hpTextColor);
        assertEquals(0, ClientFactionDefaults.getAdvanced(faction.id).hpText);

        // The NPC has no override, so its resolved mode follows the faction at the next sync.
        game.tick(20);
        assertEquals(HealthBarMode.ON_HIT, clientState(npc).mode);
        assertFalse(clientState(npc).override);
    }

    @Test
    public void factionEditsFromAnotherDimensionLandInTheOverworld() {
        Faction nomads = new Faction(8, "Nomads");
        game.changeDimension(-1);
        GuiNPCManageFactions manager = new GuiNPCManageFactions();
        manager.selectFaction(nomads);
        game.mc.func_147108_a(manager);
        click(this, 34002);
        click(this, 1); // Hide -> On Hit
        assertEquals(HealthBarMode.ON_HIT, FactionDefaultsData.get(game.server.func_71218_a(0)).getMode(nomads.id));
        assertFalse(FactionDefaultsData.get(game.server.func_71218_a(-1)).copyModes().containsKey(nomads.id));
    }
}
