package com.aldatra.npchealthbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Drawn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import noppes.npcs.entity.EntityCustomNpc;

import org.junit.Test;

/** J10, J11 and J18 on the HUD the host draws at 427 x 240: the mod's boss bar, the tinted vanilla bar, high HP. */
public class BossBarHudTest extends FrameTest {

    @Test
    public void customBossBarReplacesTheVanillaOneAndFollowsHealth() {
        EntityCustomNpc boss = npc("Warlord", 6, 0);
        boss.setMaxHealth(40);
        boss.setHealth(40);
        boss.display.showBossBar = 1;   // CustomNPCs' own "show boss bar"
        game.tick();
        game.renderFrame(1);
        assertEquals("the host draws its vanilla bar", Collections.singletonList("Warlord"), Drawn.vanillaBossBars);

        setBoss(boss, 3, new NpcBossBarConfig());
        game.renderFrame(1);
        assertEquals("the vanilla bar is cancelled", Collections.emptyList(), Drawn.vanillaBossBars);
        // 72% of 427 wide, centred, 10 high at y 12; the name above it with a shadow, HP text inside.
        Drawn.Shape back = hudShape(60, 12, 367, 22);
        assertEquals(1.0F, Drawn.fill(Drawn.shapes, back), 0.001F);
        assertTrue(Drawn.texts().contains("40 / 40"));
        Drawn.Text name = text("Warlord");
        assertEquals(0xFFFFFFFF, name.color);
        assertTrue(name.shadow);
        assertTrue(name.origin[1] < 12);

        boss.setHealth(10);
        game.tick();
        game.renderFrame(1);
        // A large hit pulses the bar a little wider for a moment; the fill still follows the health.
        assertEquals(0.25F, Drawn.fill(Drawn.shapes, shapesOf(0xFF171313).get(0)), 0.001F);
        assertTrue(Drawn.texts().contains("10 / 40"));
        assertTrue("no world bar over a boss", bar(boss).isEmpty());
    }

    @Test
    public void showModeWithAColourPresetTintsTheBossBar() {
        EntityCustomNpc boss = npc("Warlord", 6, 0);
        NpcBossBarConfig cfg = new NpcBossBarConfig();
        cfg.vanillaColorPreset = NpcBossBarConfig.VANILLA_CRIMSON;
        setBoss(boss, 1, cfg);
        boss.setHealth(15);
        game.tick();
        game.renderFrame(1);

        assertEquals(Collections.emptyList(), Drawn.vanillaBossBars);
        // The vanilla-sized bar (182 x 5 at y 12) drawn by the mod in crimson, filled to 15 / 20.
        List<Drawn.Shape> crimson = shapesOf(0xFFD33B49);
        assertEquals(1, crimson.size());
        assertEquals(123.0F, crimson.get(0).left(), 0.001F);
        assertEquals(180 * 0.75F, crimson.get(0).right() - crimson.get(0).left(), 0.001F);
        assertEquals(0xFFFFFFFF, text("Warlord").color);

        // Purple is no tint: the host's own bar is drawn.
        setBoss(boss, 1, new NpcBossBarConfig());
        game.renderFrame(1);
        assertEquals(Collections.singletonList("Warlord"), Drawn.vanillaBossBars);
        assertTrue(shapesOf(0xFFD33B49).isEmpty());
    }

    @Test
    public void highHpSegmentsDamageMarkersAndSuffixedNumbers() {
        EntityCustomNpc boss = npc("Titan", 6, 0);
        boss.setMaxHealth(5000);
        boss.setHealth(5000);
        setBoss(boss, 3, new NpcBossBarConfig());
        game.renderFrame(1);
        assertEquals("5000 HP at 1000 a segment", 4, shapesOf(0xB9000000).size());
        assertEquals(0, ticksAbove(12).size());

        boss.setHealth(3000);
        game.tick();
        game.renderFrame(1);
        assertEquals(4, shapesOf(0xB9000000).size());
        List<Drawn.Shape> ticks = ticksAbove(12);
        assertTrue("a recent-damage marker at the old health", ticks.size() > 0);
        assertEquals(shapesOf(0xFF171313).get(0).right() - 1, ticks.get(0).left() + 1.5F, 0.001F);

        NpcBossBarConfig compact = new NpcBossBarConfig();
        compact.numberFormat = NpcBossBarConfig.NUMBER_COMPACT;
        boss.setMaxHealth(2500000);
        boss.setHealth(1234567);
        setBoss(boss, 3, compact);
        EntityCustomNpc giant = npc("Giant", -6, 0);
        giant.setMaxHealth(250000);
        giant.setHealth(250000);
        setMode(giant, 0);
        game.renderFrame(1);
        assertTrue(Drawn.texts().contains("1.2M / 2.5M"));
        assertEquals(Arrays.asList("250K / 250K"), texts(giant));
        assertEquals("segments stop at 20", 19, shapesOf(0xB9000000).size());
    }

    private static Drawn.Shape hudShape(float left, float top, float right, float bottom) {
        for (Drawn.Shape s : Drawn.shapes) {
            if (s.left() == left && s.top() == top && s.right() == right && s.bottom() == bottom) return s;
        }
        throw new AssertionError("no shape at " + left + "," + top + "," + right + "," + bottom + " in " + Drawn.shapes);
    }

    /** The 3-wide marker ticks in the row above a bar's top. */
    private static List<Drawn.Shape> ticksAbove(float top) {
        List<Drawn.Shape> out = new ArrayList<Drawn.Shape>();
        for (Drawn.Shape s : Drawn.shapes) {
            if (s.top() == top - 1 && s.bottom() == top && s.right() - s.left() == 3) out.add(s);
        }
        return out;
    }
}
