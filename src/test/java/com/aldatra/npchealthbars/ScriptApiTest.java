/*
 * Drives the script API through HealthBars, called with the Wrapper, and BossBarAPI, called with
 * either the Wrapper or the NPC. Each case then checks the NPC's entity NBT on the server and the
 * NpcState the client holds for that NPC. The helpers client and nbt read fresh values on every
 * call, so each assertion sees the state left by the call just before it. Several cases also check
 * return values: accepted input gives true, and unknown text gives false and leaves the earlier
 * state in place.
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

import org.junit.Before;
import org.junit.Test;

/**
 * J19-J26: the script API called on the server, as a script calls it (with its NPC wrapper or the NPC), checked in
 * the state the client holds afterwards. No tick runs between call and check: each call re-syncs the NPC itself.
 */
public class ScriptApiTest extends FrameTest {
    /**
     * The NPC under test, spawned again by spawn before every test method.
     */
    private EntityCustomNpc npc;
    /**
     * Script-side handle on npc; both HealthBars and BossBarAPI accept it, and BossBarAPI is also
     * called with npc itself to show that both argument kinds reach the same state.
     */
    private Wrapper script;

    @Before
    public void spawn() {
        npc = npc("Ogre", 5, 5);
        // The wrapper must wrap this same entity, so that calls through script and through npc
        // write one NBT and one client state.
        script = new Wrapper(npc);
    }

    /**
     * Looks the client state up anew on each call; a cached NpcState is only valid until the next
     * API call.
     */
    private NpcState client() {
        return clientState(npc);
    }

    /**
     * Server-side NBT where the API stores its keys; checking it separately from the client shows
     * what is persisted and not only synced.
     */
    private NBTTagCompound nbt() {
        return npc.getEntityData();
    }

    @Test
    public void visibilityAndFlash() {
        // Surrounding spaces and the hyphen are accepted; the text becomes byte 2 in NBT and mode
        // 2 on the client, with override set because the NPC now carries its own key.
        assertTrue(HealthBars.setVisibility(script, " on-hit "));
        assertEquals(2, nbt().func_74771_c(HealthBarMode.NBT_KEY));
        assertEquals(2, client().mode);
        assertTrue(client().override);

        // onTarget gives mode 3 and BossBarAPI.show then gives 0, so both APIs write the same mode
        // field.
        assertTrue(HealthBars.onTarget(script));
        assertEquals(3, client().mode);
        assertTrue(BossBarAPI.show(npc));
        assertEquals(0, client().mode);

        // Unknown text returns false, and mode 0 from the show call stays.
        assertFalse(HealthBars.setVisibility(script, "sometimes"));
        assertEquals(0, client().mode);

        // Two flashes, one through each API, leave flashSerial at 2, so none of the mode changes
        // above advanced it.
        assertTrue(HealthBars.flash(script));
        assertTrue(BossBarAPI.flash(npc));
        assertEquals(2, client().flashSerial);

        // Inherit drops the key: the client gets the faction's mode (1 by default) and no override.
        assertTrue(HealthBars.setVisibility(script, "faction"));
        assertFalse(nbt().func_74764_b(HealthBarMode.NBT_KEY));
        assertEquals(1, client().mode);
        assertFalse(client().override);
    }

    @Test
    public void categoryScaleShieldAndPhase() {
        // The name "Elite" arrives on the client as categoryOverride 1.
        assertTrue(HealthBars.setCategory(script, "Elite"));
        assertTrue(HealthBars.setScale(script, 1.5));
        assertTrue(HealthBars.setShield(script, 40, 100));
        // The phase colour is given with alpha FF; the client keeps 0x112233, and the phase call
        // also sets primaryColorOverride.
        assertTrue(HealthBars.setPhase(script, 2, 5, "Awakened", 0xFF112233));
        NpcState s = client();
        assertEquals(1, s.categoryOverride);
        assertEquals(1.5F, s.scaleOverride, 0F);
        assertEquals(40F, s.shield, 0F);
        assertEquals(100F, s.shieldMax, 0F);
        assertEquals(2, s.phase);
        assertEquals(5, s.phaseTotal);
        assertEquals("Awakened", s.phaseName);
        assertEquals(0x112233, s.primaryColorOverride);
        assertEquals("a phase change flashes the bar", 1, s.flashSerial);

        // Renames the current phase without passing its numbers again.
        assertTrue(BossBarAPI.setPhaseName(npc, "Enraged"));
        assertEquals("Enraged", client().phaseName);

        // Clearing restores the values the client treats as no override: -1 for category and 0 for
        // scale and shield maximum; the shield key is removed from NBT, not zeroed.
        assertTrue(HealthBars.clearCategory(script));
        assertTrue(HealthBars.clearScale(script));
        assertTrue(BossBarAPI.clearShield(npc));
        s = client();
        assertEquals(-1, s.categoryOverride);
        assertEquals(0F, s.scaleOverride, 0F);
        assertEquals(0F, s.shieldMax, 0F);
        assertFalse(nbt().func_74764_b("DADHBShield"));
    }

    @Test
    public void colours() {
        // The alpha byte of 0xFF123456 is dropped, giving 0x123456; a colour given without alpha,
        // like 0x654321, arrives unchanged.
        assertTrue(BossBarAPI.setColor(script, 0xFF123456));
        assertTrue(BossBarAPI.setDamageColor(script, 0x654321));
        assertEquals(0x123456, client().primaryColorOverride);
        assertEquals(0x654321, client().damageColorOverride);

        // A named preset switches the world colours to CUSTOM mode with that preset's palette; the
        // expected primary colour is built the same way by applying ARCANE to a fresh config.
        assertTrue(HealthBars.setColorPreset(script, "arcane"));
        NpcBarColorConfig arcane = new NpcBarColorConfig();
        HealthBarPalette.apply(arcane, HealthBarPalette.ARCANE);
        assertEquals(NpcBarColorConfig.CUSTOM, client().worldColors.mode);
        assertEquals(HealthBarPalette.ARCANE, client().worldColors.colorPreset);
        assertEquals(arcane.primaryColor, client().worldColors.primaryColor);

        // A single colour marks the palette custom (preset 10) and keeps the others.
        assertTrue(HealthBars.setShieldColor(script, 0xAB00CD));
        NpcBarColorConfig c = client().worldColors;
        assertEquals(HealthBarPalette.CUSTOM, c.colorPreset);
        assertEquals(0xAB00CD, c.shieldColor);
        assertEquals(arcane.primaryColor, c.primaryColor);
        // The copy read back from server NBT agrees with the client, so the single colour was
        // stored as well as synced.
        assertEquals(c.shieldColor, NpcBarColorConfig.readNBT(nbt()).shieldColor);

        // clearColors removes the whole colour key, and both direct overrides return to 0.
        assertTrue(HealthBars.clearColors(script));
        assertFalse(nbt().func_74764_b(NpcBarColorConfig.NBT_KEY));
        assertEquals(0, client().primaryColorOverride);
        assertEquals(0, client().damageColorOverride);
        // The client drops the custom palette it held: faction colours on the bar and the Display tab.
        assertTrue(HealthBars.show(script));
        // One rendered frame builds the bar; its entry 1 must again carry the expected ARGB, and
        // Display button 34003 must read Faction.
        game.renderFrame(1);
        assertEquals(0xFF171717, bar(npc).get(1).argb());
        assertEquals("HP Color: Faction", NpcDisplayScreenTest.openDisplay(this, npc).getButton(34003).field_146126_j);
    }

    @Test
    public void worldBarOverrides() {
        // Each setter adds one bit to the override mask: nine values (setDamageTrail alone sets
        // three) give the nine bits expected below.
        assertTrue(HealthBars.setStyle(script, "classic"));
        assertTrue(HealthBars.setFrame(script, "vanilla+"));
        assertTrue(HealthBars.setHpText(script, "percent"));
        assertTrue(HealthBars.setMaxDistance(script, 40));
        assertTrue(HealthBars.setVerticalOffset(script, 1.25));
        assertTrue(HealthBars.setDamageTrail(script, false, 300, 9));
        assertTrue(HealthBars.setTargetHoldTicks(script, 60));
        NpcWorldBarConfig w = client().worldConfig;
        assertEquals(1 | 2 | 4 | 8 | 32 | 64 | 128 | 256 | 4096, w.mask);
        assertEquals(0, w.style);
        assertEquals(1, w.frame);
        assertEquals(1, w.hpText);
        assertEquals(40F, w.maxDistance, 0F);
        assertEquals(1.25F, w.verticalOffset, 0F);
        assertFalse(w.damageTrail);
        assertEquals(300, w.trailDelayMs);
        assertEquals(9F, w.trailSpeed, 0F);
        assertEquals(60, w.targetHoldTicks);

        // These two clears remove five bits and leave 2|4|8|32 set.
        assertTrue(HealthBars.clearStyle(script));
        assertTrue(HealthBars.clearAnimationOverrides(script));
        assertEquals(2 | 4 | 8 | 32, client().worldConfig.mask);

        // clearWorldAppearance drops the whole NBT key, so the client mask falls to 0.
        assertTrue(HealthBars.clearWorldAppearance(script));
        assertFalse(nbt().func_74764_b(NpcWorldBarConfig.NBT_KEY));
        assertEquals(0, client().worldConfig.mask);
    }

    @Test
    public void bossMode() {
        // The text is matched to boss mode 2 and written both to the mod's NBT byte and to the
        // NPC's display setting, which must agree.
        assertTrue(HealthBars.setBossMode(script, "while attacking"));
        assertEquals(2, nbt().func_74771_c("DADHBBossMode"));
        assertEquals(2, npc.display.showBossBar);
        assertEquals(2, client().bossMode);

        assertTrue(BossBarAPI.setBossMode(npc, "Custom"));
        assertEquals(3, client().bossMode);

        // Faction (4) is stored as the NPC's display boss bar 3.
        assertTrue(HealthBars.setBossMode(script, 4));
        assertEquals(4, nbt().func_74771_c("DADHBBossMode"));
        assertEquals(3, npc.display.showBossBar);
        assertEquals(4, client().bossMode);

        // Rejected text returns false, and mode 4 stays.
        assertFalse(HealthBars.setBossMode(script, "loud"));
        assertEquals(4, client().bossMode);
    }

    @Test
    public void bossAppearance() {
        // Each value is checked against the config constants afterwards; setting a primary colour
        // also switches the preset to CUSTOM.
        assertTrue(HealthBars.setBossStyle(script, "default"));
        assertTrue(HealthBars.setBossFrame(script, "astral"));
        assertTrue(HealthBars.setBossWidth(script, 80));
        assertTrue(HealthBars.setBossVisibility(script, "on target"));
        assertTrue(HealthBars.setBossNumberFormat(script, "compact"));
        assertTrue(HealthBars.setBossShieldMode(script, "overlay"));
        assertTrue(HealthBars.setBossPrimaryColor(script, 0x00FF00));
        assertTrue(HealthBars.setBossDamageTrail(script, true, 500, 3));
        NpcBossBarConfig b = client().bossConfig;
        assertEquals(0, b.style);
        assertEquals(NpcBossBarConfig.FRAME_ASTRAL, b.frame);
        assertEquals(80, b.widthPercent);
        assertEquals(NpcBossBarConfig.VIS_ON_TARGET, b.visibility);
        assertEquals(NpcBossBarConfig.NUMBER_COMPACT, b.numberFormat);
        assertEquals(NpcBossBarConfig.SHIELD_OVERLAY, b.shieldMode);
        assertEquals(0x00FF00, b.primaryColor);
        assertEquals(HealthBarPalette.CUSTOM, b.colorPreset);
        assertEquals(500, b.trailDelayMs);
        assertEquals(3F, b.trailSpeed, 0F);

        // Turning the shield off replaces the overlay mode with SHIELD_OFF.
        assertTrue(HealthBars.setBossShowShield(script, false));
        assertEquals(NpcBossBarConfig.SHIELD_OFF, client().bossConfig.shieldMode);

        // Reset is checked by comparing the serialised NBT text with that of a new config, so any
        // field still holding a set value shows up; both the stored key and the client copy must
        // match.
        assertTrue(HealthBars.resetBossAppearance(script));
        assertEquals(new NpcBossBarConfig().writeNBT().toString(), nbt().func_74775_l(NpcBossBarConfig.NBT_KEY).toString());
        assertEquals(new NpcBossBarConfig().writeNBT().toString(), client().bossConfig.writeNBT().toString());
    }

    @Test
    public void vanillaBossTint() {
        // The preset name sets the preset id and its colour together.
        assertTrue(HealthBars.setVanillaBossColorPreset(script, "Gold"));
        assertEquals(NpcBossBarConfig.VANILLA_GOLD, client().bossConfig.vanillaColorPreset);
        assertEquals(0xE0B13C, client().bossConfig.vanillaColor);

        // A direct colour drops its alpha byte and marks the preset VANILLA_CUSTOM.
        assertTrue(BossBarAPI.setVanillaBossColor(npc, 0xFF00AA11));
        assertEquals(NpcBossBarConfig.VANILLA_CUSTOM, client().bossConfig.vanillaColorPreset);
        assertEquals(0x00AA11, client().bossConfig.vanillaColor);
        assertEquals(0x00AA11, NpcBossBarConfig.readNBT(nbt()).vanillaColor);

        // Reset returns to the VANILLA_PURPLE preset and its colour, not to zero.
        assertTrue(HealthBars.resetVanillaBossColor(script));
        assertEquals(NpcBossBarConfig.VANILLA_PURPLE, client().bossConfig.vanillaColorPreset);
        assertEquals(0xB331C6, client().bossConfig.vanillaColor);
    }

    @Test
    public void resetClearsWhatTheScriptSet() {
        // Return values are ignored here; only the state after reset is checked.
        HealthBars.hide(script);
        HealthBars.setCategory(script, "boss");
        HealthBars.setScale(script, 2);
        HealthBars.setShield(script, 5, 10);
        HealthBars.setPhase(script, 1, 3, "One");
        HealthBars.setStyle(script, "modern");
        HealthBars.setBossWidth(script, 50);
        // No call above sets the boss mode directly, yet the client shows 3, so reset must also
        // clear a mode that did not come from setBossMode.
        assertEquals(3, client().bossMode);

        // After reset the NPC follows its faction again: mode 1 without override, no phase,
        // flashSerial back to 0, and the display boss bar back to 0.
        assertTrue(HealthBars.reset(script));
        NpcState s = client();
        assertEquals(1, s.mode);
        assertFalse(s.override);
        assertEquals(-1, s.categoryOverride);
        assertEquals(0F, s.scaleOverride, 0F);
        assertEquals(0F, s.shieldMax, 0F);
        assertEquals(0, s.phase);
        assertEquals("", s.phaseName);
        assertEquals(0, s.flashSerial);
        assertEquals(0, s.bossMode);
        assertEquals(0, s.worldConfig.mask);
        // Boss width becomes 72 again instead of keeping 50, while the world mask drops to 0.
        assertEquals(72, s.bossConfig.widthPercent);
        assertEquals(0, npc.display.showBossBar);
    }
}
