package com.aldatra.npchealthbars;

import com.aldatra.npchealthbars.network.BossConfigUpdateMessage;
import com.aldatra.npchealthbars.network.ModeUpdateMessage;

import host.Drawn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;

import org.junit.BeforeClass;

/** ModTest plus what the client-drawing tests share: settings sent as the mod's screens send them, and reading a frame. */
public abstract class FrameTest extends ModTest {
    /** No settings left by an earlier run (the mod's settings file is the properties file in config/): the mod
     *  creates the file with its defaults. */
    @BeforeClass
    public static void defaultSettings() {
        File[] files = settingsFiles();
        if (files != null) for (File f : files) f.delete();
    }

    /** The NPC's bar visibility as the NPC Display tab sends it (0 Show, 1 Hide, 2 On Hit, 3 On Target). */
    protected void setMode(Entity npc, int mode) {
        DADNpcHealthbars.network.sendToServer(new ModeUpdateMessage(npc.func_145782_y(), (byte) mode));
        game.tick();
    }

    /** The NPC's boss-bar mode and config as the boss-bar screens send them. */
    protected void setBoss(Entity npc, int bossMode, NpcBossBarConfig cfg) {
        DADNpcHealthbars.network.sendToServer(new BossConfigUpdateMessage(npc.func_145782_y(), (byte) bossMode, cfg));
        game.tick();
    }

    /** What was drawn over the NPC in the last frame. */
    protected List<Drawn.Shape> bar(Entity npc) {
        return Drawn.shapesNear(npc.field_70165_t - player.field_70165_t, npc.field_70161_v - player.field_70161_v);
    }

    protected List<String> texts(Entity npc) {
        List<String> out = new ArrayList<String>();
        for (Drawn.Text t : Drawn.stringsNear(npc.field_70165_t - player.field_70165_t, npc.field_70161_v - player.field_70161_v)) out.add(t.text);
        return out;
    }

    /** A world bar's fill: its background is the second shape, after the outline. */
    protected static float fill(List<Drawn.Shape> bar) {
        return Drawn.fill(bar, bar.get(1));
    }

    /** The first string drawn with that text in the last frame. */
    protected static Drawn.Text text(String text) {
        for (Drawn.Text t : Drawn.strings) if (t.text.equals(text)) return t;
        throw new AssertionError("no \"" + text + "\" in " + Drawn.texts());
    }

    protected static List<Drawn.Shape> shapesOf(int argb) {
        List<Drawn.Shape> out = new ArrayList<Drawn.Shape>();
        for (Drawn.Shape s : Drawn.shapes) if (s.argb() == argb) out.add(s);
        return out;
    }
}
