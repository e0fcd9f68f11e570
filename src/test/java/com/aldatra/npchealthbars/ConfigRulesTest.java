/*
 * Checks the rules that the boss-bar and faction configs follow on their own, with no game
 * running. The boss config is written to a Netty buffer and to NBT, and each copy is read back and
 * compared by its NBT text. Tags from the older format and the clamp() method are checked for the
 * values they derive. The faction config is round-tripped through NBT to show which values it
 * clamps and which it keeps.
 */
package com.aldatra.npchealthbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.nbt.NBTTagCompound;

import org.junit.Test;

/** The config rules the sync and the editors rest on: the boss bar's wire layout and NBT, and the clamps. */
public class ConfigRulesTest {

    @Test
    public void bossConfigTravelsWholeOverTheWireAndThroughNbt() {
        // Fields are set away from their defaults, so the round trips below would show any field
        // that is lost.
        NpcBossBarConfig cfg = new NpcBossBarConfig();
        cfg.style = 0;
        cfg.frame = NpcBossBarConfig.FRAME_MONARCH;
        cfg.widthPercent = 50;
        cfg.height = 16;
        cfg.screenY = 30;
        cfg.visibility = NpcBossBarConfig.VIS_ON_TARGET;
        cfg.numberFormat = NpcBossBarConfig.NUMBER_COMPACT;
        cfg.namePosition = NpcBossBarConfig.NAME_BELOW;
        cfg.shieldMode = NpcBossBarConfig.SHIELD_OVERLAY;
        cfg.targetHoldTicks = 80;
        cfg.vanillaColorPreset = NpcBossBarConfig.VANILLA_CUSTOM;
        cfg.vanillaColor = 0x102030;
        cfg.hpTextColor = 0xFF445566;

        ByteBuf buf = Unpooled.buffer();
        cfg.writeTo(buf);
        // The wire layout has a fixed size, and reading it back must use up exactly the 71 bytes
        // written.
        assertEquals(71, buf.readableBytes());
        String expected = cfg.writeNBT().toString();
        assertEquals(expected, NpcBossBarConfig.readFrom(buf).writeNBT().toString());
        assertEquals(0, buf.readableBytes());
        // After the writes, the field itself holds only the RGB part of the colour; the alpha byte
        // set above is gone.
        assertEquals(0x445566, cfg.hpTextColor);

        NBTTagCompound root = new NBTTagCompound();
        root.func_74782_a(NpcBossBarConfig.NBT_KEY, cfg.writeNBT());
        // readNBT takes either a root tag that holds the config under NBT_KEY or the config
        // compound itself.
        assertEquals("nested under its key", expected, NpcBossBarConfig.readNBT(root).writeNBT().toString());
        assertEquals("or flat", expected, NpcBossBarConfig.readNBT(cfg.writeNBT()).writeNBT().toString());
    }

    @Test
    public void bossConfigDerivesShieldAndPresetColours() {
        // This tag has ShowShield but no ShieldMode, so the shield mode must be derived from
        // ShowShield.
        NBTTagCompound old = new NBTTagCompound();
        old.func_74757_a("ShowShield", false);
        old.func_74774_a("VanillaColorPreset", NpcBossBarConfig.VANILLA_GOLD);
        old.func_74768_a("VanillaColor", 0x123456);
        NpcBossBarConfig cfg = NpcBossBarConfig.readNBT(old);
        assertEquals("no ShieldMode: taken from ShowShield", NpcBossBarConfig.SHIELD_OFF, cfg.shieldMode);
        // The gold preset overrides the stored 0x123456 with the preset's own colour.
        assertEquals("a preset other than Custom replaces the colour", 0xE0B13C, cfg.vanillaColor);

        cfg.shieldMode = NpcBossBarConfig.SHIELD_BELOW;
        cfg.height = 3;
        // clamp() sets showShield from the shield mode and raises the height of 3 to 8.
        cfg.clamp();
        assertEquals(true, cfg.showShield);
        assertEquals(8, cfg.height);
        cfg.vanillaColorPreset = NpcBossBarConfig.VANILLA_PURPLE;
        cfg.clamp();
        // Purple counts as no colour override, the same case in which the host's own bar is drawn.
        assertFalse(cfg.hasVanillaColorOverride());
    }

    @Test
    public void factionConfigClampsAndKeepsItsColours() {
        FactionBarConfig cfg = new FactionBarConfig();
        cfg.category = FactionBarConfig.BOSS;
        cfg.style = FactionBarConfig.STYLE_HEAVY;
        cfg.maxDistance = 10;
        cfg.fadeLength = 15;
        cfg.hpTextColor = 0xFF00FF7F;
        cfg.bossWidthPercent = 50;
        cfg.bossHeight = 16;
        cfg.bossY = 30;
        cfg.showPhase = false;
        cfg.showShield = false;
        // On the NBT round trip, category BOSS reads back as MINI_BOSS and STYLE_HEAVY as
        // STYLE_MODERN. The fade length of 15 is cut to the maxDistance of 10, and the HP-text
        // colour loses its alpha; copy() keeps that colour.
        FactionBarConfig read = FactionBarConfig.readNBT(cfg.writeNBT());
        assertEquals("boss placement is saved", "50 16 30 false false",
                read.bossWidthPercent + " " + read.bossHeight + " " + read.bossY + " " + read.showPhase + " " + read.showShield);
        assertEquals(FactionBarConfig.MINI_BOSS, read.category);
        assertEquals(FactionBarConfig.STYLE_MODERN, read.style);
        assertEquals(10.0F, read.fadeLength, 0.0F);
        assertEquals(0x00FF7F, read.hpTextColor);
        assertEquals(0x00FF7F, read.copy().hpTextColor);

        NBTTagCompound colours = new NBTTagCompound();
        colours.func_74768_a("Primary", 0x112233);
        // A Primary colour with no preset key gives colorPreset 10, the custom preset.
        assertEquals("explicit colours without a preset count as custom", 10, FactionBarConfig.readNBT(colours).colorPreset);
    }
}
