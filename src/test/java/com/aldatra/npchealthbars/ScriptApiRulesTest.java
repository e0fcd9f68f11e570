/*
 * Calls the script API, HealthBars and BossBarAPI, directly on NPCs spawned through ModTest. It
 * then checks the stored entity NBT, the NPC's display boss-bar value, the client's NpcState and
 * the count of packets the player has received. No test here ticks the game, so each accepted call
 * must already show on the client when the assertion runs. Unknown names and targets that are not
 * NPCs return false and change nothing. Many out-of-range numbers are clamped instead, but frame
 * number 3 is refused.
 */
package com.aldatra.npchealthbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldatra.npchealthbars.api.BossBarAPI;
import com.aldatra.npchealthbars.api.HealthBars;
import com.aldatra.npchealthbars.client.ClientHealthBarModes.NpcState;

import net.minecraft.nbt.NBTTagCompound;

import noppes.npcs.entity.EntityCustomNpc;

import org.junit.Test;

/** The rules the script API rests on: name parsing, targets, clamping, the world-override mask and the resets. */
public class ScriptApiRulesTest extends ModTest {
    private static String nbt(EntityCustomNpc npc) {
        // The whole tag as one string, so a single comparison catches a change to any key.
        return npc.getEntityData().toString();
    }

    @Test
    public void unknownNamesReturnFalseAndChangeNothing() {
        EntityCustomNpc npc = npc("Ogre", 5, 5);
        // Three accepted changes come first so the NPC has a non-empty state, and a stray change
        // by any refused call shows in the comparison.
        HealthBars.show(npc);
        HealthBars.setStyle(npc, "classic");
        HealthBars.setBossMode(npc, "show");
        String before = nbt(npc);
        // received counts what the server has sent this player; a refused call must not trigger a
        // resync.
        int sent = player.received.size();

        assertFalse(HealthBars.setVisibility(npc, null));
        assertFalse(HealthBars.setVisibility(npc, "sometimes"));
        assertFalse(HealthBars.setCategory(npc, "mini boss"));
        assertFalse(HealthBars.setStyle(npc, "fancy"));
        assertFalse(HealthBars.setFrame(npc, "gold"));
        // Numbers are refused too: frame 3 is rejected by both setFrame and setBossFrame.
        assertFalse(HealthBars.setFrame(npc, 3));
        assertFalse(HealthBars.setHpText(npc, "current-max"));
        assertFalse(HealthBars.setColorMode(npc, "rainbow"));
        assertFalse(HealthBars.setColorPreset(npc, "arcane-purple"));
        assertFalse(HealthBars.setBossMode(npc, null));
        assertFalse(HealthBars.setBossStyle(npc, ""));
        assertFalse(HealthBars.setBossFrame(npc, "gold"));
        assertFalse(HealthBars.setBossFrame(npc, 3));
        assertFalse(HealthBars.setBossVisibility(npc, "never"));
        assertFalse(HealthBars.setBossNamePosition(npc, "left"));
        assertFalse(HealthBars.setBossNumberFormat(npc, "roman"));
        assertFalse(HealthBars.setBossHpText(npc, "half"));
        assertFalse(HealthBars.setBossShieldMode(npc, "sideways"));
        assertFalse(HealthBars.setBossPreset(npc, "rainbow"));
        assertFalse(HealthBars.setVanillaBossColorPreset(npc, "pink"));

        assertEquals(before, nbt(npc));
        // The display boss bar set to 1 by "show" above survives every refused call.
        assertEquals(1, npc.display.showBossBar);
        assertEquals("no resync for a refused name", sent, player.received.size());
    }

    @Test
    public void namesAreReadInTheSpellingsEachParserLists() {
        EntityCustomNpc npc = npc("Ogre", 5, 5);
        // Surrounding spaces are trimmed, and both "mini-boss" and "Miniboss" give 2, but a space
        // inside the name is not accepted.
        assertEquals(2, HealthBars.categoryCode(" mini-boss "));
        assertEquals(2, HealthBars.categoryCode("Miniboss"));
        assertEquals(-1, HealthBars.categoryCode("mini boss"));

        assertTrue(HealthBars.setHpText(npc, "current / max"));
        assertTrue(HealthBars.setFrame(npc, "ornate"));
        assertTrue(HealthBars.setColorPreset(npc, "arcane purple"));
        assertTrue(HealthBars.setBossFrame(npc, "ornate"));
        assertTrue(HealthBars.setBossMode(npc, "on-attack"));
        assertTrue(HealthBars.setBossShieldMode(npc, "off"));
        NpcState s = clientState(npc);
        // "current / max" is hp text 3.
        assertEquals(3, s.worldConfig.hpText);
        assertEquals("world ornate is its Astral frame", 2, s.worldConfig.frame);
        assertEquals(HealthBarPalette.ARCANE, s.worldColors.colorPreset);
        assertEquals("boss ornate is its Vanilla frame", 2, s.bossConfig.frame);
        // "on-attack" gives boss mode 2, the same value the Display tab stores for While
        // attacking.
        assertEquals(2, s.bossMode);
        assertFalse(s.bossConfig.showShield);

        // Frame numbers go through the names: boss 1 is Vanilla+, world 4 is Astral (2).
        assertTrue(HealthBars.setBossFrame(npc, 1));
        // World frame 4 is stored as 2, so a frame number is not stored as given but mapped
        // through the frame's name.
        assertTrue(HealthBars.setFrame(npc, 4));
        assertEquals(1, clientState(npc).bossConfig.frame);
        assertEquals(2, clientState(npc).worldConfig.frame);
    }

    @Test
    public void targetsThatAreNotNpcsReturnFalse() {
        String before = player.getEntityData().toString();
        int sent = player.received.size();
        // The targets are null, a plain object, a string, a wrapper of the player, a wrapper of
        // null, and a wrapper whose getMCEntity throws. For the last one, each call must return
        // false rather than let the exception out.
        Object[] targets = {null, new Object(), "npc", new Wrapper(player), new Wrapper(null),
            new Wrapper(new IllegalStateException("script error"))};
        for (Object t : targets) {
            assertFalse(HealthBars.show(t));
            assertFalse(HealthBars.setVisibility(t, "hide"));
            assertFalse(HealthBars.setStyle(t, "modern"));
            assertFalse(HealthBars.setBossWidth(t, 50));
            assertFalse(HealthBars.clearWorldAppearance(t));
            assertFalse(HealthBars.resetWorld(t));
            assertFalse(HealthBars.reset(t));
            assertFalse(BossBarAPI.setCategory(t, "boss"));
            assertFalse(BossBarAPI.setScale(t, 1));
            assertFalse(BossBarAPI.setColor(t, 0xFF0000));
            assertFalse(BossBarAPI.setNpcColorMode(t, 1));
            assertFalse(BossBarAPI.setBossMode(t, "show"));
            assertFalse(BossBarAPI.resetBossAppearance(t));
        }
        // The player's data and packet count are unchanged, so no call acted on the wrapped
        // player.
        assertEquals(before, player.getEntityData().toString());
        assertEquals(sent, player.received.size());
    }

    @Test
    public void valuesAreClampedAsTheCodeSays() {
        EntityCustomNpc npc = npc("Ogre", 5, 5);
        NBTTagCompound tag = npc.getEntityData();
        assertTrue(BossBarAPI.setCategory(npc, 7));
        // Category 7 clamps to 3, and category 3 also sets the boss mode and the display boss bar
        // to 3.
        assertEquals(3, clientState(npc).categoryOverride);
        assertEquals("the boss category turns on the boss bar", 3, clientState(npc).bossMode);
        assertEquals(3, npc.display.showBossBar);
        assertTrue(BossBarAPI.setCategory(npc, -2));
        assertEquals(0, clientState(npc).categoryOverride);
        // Category -2 clamps to 0, which writes boss mode 0 under "DADHBBossMode" and sets the
        // display boss bar to 0.
        assertEquals(0, tag.func_74771_c("DADHBBossMode"));
        assertEquals(0, npc.display.showBossBar);

        BossBarAPI.setScale(npc, 0.1);
        // Scale is kept between 0.5 and 2.0: 0.1 rises to 0.5 and 9 falls to 2.0.
        assertEquals(0.5F, clientState(npc).scaleOverride, 0F);
        BossBarAPI.setScale(npc, 9);
        assertEquals(2.0F, clientState(npc).scaleOverride, 0F);
        BossBarAPI.setShield(npc, 150, 100);
        // A shield of 150 against a maximum of 100 is cut to 100. A negative maximum becomes 0 and
        // pulls the shield down to 0 with it.
        assertEquals(100F, clientState(npc).shield, 0F);
        BossBarAPI.setShield(npc, 5, -5);
        assertEquals(0F, clientState(npc).shield, 0F);
        assertEquals(0F, clientState(npc).shieldMax, 0F);

        BossBarAPI.setColor(npc, 0x123456);
        BossBarAPI.setPhase(npc, -1, -4, null, 0);
        NpcState s = clientState(npc);
        // Phase -1 and total -4 both become 0, and a null name is stored as an empty string.
        assertEquals(0, s.phase);
        assertEquals(0, s.phaseTotal);
        assertEquals("", s.phaseName);
        assertEquals("colour 0 leaves the primary colour", 0x123456, s.primaryColorOverride);

        BossBarAPI.setBossMode(npc, 9);
        // Boss mode is kept between 0 and 4: 9 falls to 4 and -3 rises to 0.
        assertEquals(4, clientState(npc).bossMode);
        BossBarAPI.setBossMode(npc, -3);
        assertEquals(0, clientState(npc).bossMode);

        HealthBars.setStyle(npc, 300);
        HealthBars.setHpText(npc, 9);
        HealthBars.setMaxDistance(npc, 1);
        HealthBars.setTrailSpeed(npc, 100);
        HealthBars.setTargetHoldTicks(npc, -5);
        NpcWorldBarConfig w = clientState(npc).worldConfig;
        // Each world value lands on a bound: style 300 gives 1, hp text 9 gives 3, distance 1
        // rises to 6, trail speed 100 falls to 24, and hold ticks -5 rise to 0.
        assertEquals(1, w.style);
        assertEquals(3, w.hpText);
        assertEquals(6F, w.maxDistance, 0F);
        assertEquals(24F, w.trailSpeed, 0F);
        assertEquals(0, w.targetHoldTicks);

        HealthBars.setBossHeight(npc, 3);
        HealthBars.setBossY(npc, 500);
        HealthBars.setBossShieldMode(npc, 7);
        HealthBars.setBossVisibility(npc, 9);
        NpcBossBarConfig b = clientState(npc).bossConfig;
        // Height 3 rises to 8 and Y 500 falls to 80. Shield mode 7 becomes the overlay mode, which
        // also turns the shield on, and visibility 9 becomes the faction setting.
        assertEquals(8, b.height);
        assertEquals(80, b.screenY);
        assertEquals(NpcBossBarConfig.SHIELD_OVERLAY, b.shieldMode);
        assertTrue(b.showShield);
        assertEquals(NpcBossBarConfig.VIS_FACTION, b.visibility);

        HealthBars.setColorPreset(npc, 260);
        // The number is narrowed to a byte: 260 - 256 = 4.
        assertEquals("260 narrows to preset 4", HealthBarPalette.ARCANE, clientState(npc).worldColors.colorPreset);
        HealthBars.setColorMode(npc, 5);
        // Colour mode 5 ends as the faction mode.
        assertEquals(NpcBarColorConfig.FACTION, NpcBarColorConfig.readNBT(tag).mode);
    }

    @Test
    public void worldOverrideTagIsRemovedWhenItsMaskIsEmpty() {
        EntityCustomNpc npc = npc("Ogre", 5, 5);
        NBTTagCompound tag = npc.getEntityData();
        assertTrue(HealthBars.clearStyle(npc));
        // Clearing still returns true when there is nothing to clear.
        assertFalse("clearing on a bare NPC stores nothing", tag.func_74764_b(NpcWorldBarConfig.NBT_KEY));

        // A value equal to the default is still an override.
        HealthBars.setStyle(npc, "modern");
        HealthBars.setHitFlash(npc, false);
        // Style sets bit 1 and hit flash sets bit 512, so the mask is 1 | 512 = 513 while both are
        // set.
        assertEquals(1 | 512, tag.func_74775_l(NpcWorldBarConfig.NBT_KEY).func_74762_e("Mask"));
        HealthBars.clearStyle(npc);
        // Clearing style drops only its own bit; the hit-flash override of false stays.
        assertEquals(512, clientState(npc).worldConfig.mask);
        assertFalse(clientState(npc).worldConfig.hitFlash);
        HealthBars.clearHitFlash(npc);
        // When the last bit goes, the whole world tag is removed rather than kept with mask 0.
        assertFalse(tag.func_74764_b(NpcWorldBarConfig.NBT_KEY));
        assertEquals(0, clientState(npc).worldConfig.mask);
    }

    @Test
    public void eachResetKeepsWhatTheCodeSays() {
        EntityCustomNpc a = dressedUp("A");
        assertTrue(BossBarAPI.reset(a));
        NBTTagCompound t = a.getEntityData();
        // BossBarAPI.reset removes the visibility mode, category, scale, primary colour, flash,
        // world colours and boss mode keys.
        for (String key : new String[] {HealthBarMode.NBT_KEY, "DADHBCategory", "DADHBScale", "DADHBPrimaryColor",
                "DADHBFlash", "DADHBWorldColors", "DADHBBossMode"}) {
            assertFalse(key, t.func_74764_b(key));
        }
        // Mask 1 is the style override and width 50 is the boss width, both set by dressedUp; the
        // reset leaves both alone.
        assertEquals("world overrides kept", 1, clientState(a).worldConfig.mask);
        assertEquals("boss appearance kept", 50, clientState(a).bossConfig.widthPercent);
        assertEquals("a boss category turns the boss bar off", 0, a.display.showBossBar);

        // Without the boss category the display boss bar stays, and the client falls back to it.
        EntityCustomNpc shown = npc("Shown", 3, 3);
        BossBarAPI.setBossMode(shown, "show");
        BossBarAPI.reset(shown);
        assertFalse(shown.getEntityData().func_74764_b("DADHBBossMode"));
        // With the boss mode key gone, the client reads the boss mode from the display boss bar,
        // which is still 1 from "show".
        assertEquals(1, clientState(shown).bossMode);

        EntityCustomNpc b = dressedUp("B");
        // resetWorld removes the world overrides and the category, but keeps the boss appearance
        // and the boss bar mode 3 that the boss category set.
        assertTrue(HealthBars.resetWorld(b));
        assertFalse(b.getEntityData().func_74764_b(NpcWorldBarConfig.NBT_KEY));
        assertFalse(b.getEntityData().func_74764_b("DADHBCategory"));
        assertEquals(0, clientState(b).worldConfig.mask);
        assertEquals("boss appearance kept", 50, clientState(b).bossConfig.widthPercent);
        assertEquals("display boss bar kept", 3, clientState(b).bossMode);

        EntityCustomNpc c = dressedUp("C");
        assertTrue(HealthBars.reset(c));
        // HealthBars.reset stores a fresh default boss config rather than deleting the key, and
        // also clears the boss mode and the world mask.
        assertEquals("a default boss config is stored", new NpcBossBarConfig().writeNBT().toString(),
                c.getEntityData().func_74775_l(NpcBossBarConfig.NBT_KEY).toString());
        assertEquals(0, clientState(c).bossMode);
        assertEquals(0, clientState(c).worldConfig.mask);
    }

    /**
     * Gives an NPC one setting of each kind that the resets treat differently, so each reset's
     * removed and kept parts can be told apart. Every NPC it makes stands at (4, 64, 4).
     */
    private EntityCustomNpc dressedUp(String name) {
        EntityCustomNpc npc = npc(name, 4, 4);
        HealthBars.hide(npc);
        HealthBars.setCategory(npc, "boss");
        HealthBars.setScale(npc, 1.5);
        BossBarAPI.setColor(npc, 0x112233);
        HealthBars.setColorPreset(npc, "ice");
        HealthBars.flash(npc);
        HealthBars.setStyle(npc, "classic");
        HealthBars.setBossWidth(npc, 50);
        return npc;
    }
}
