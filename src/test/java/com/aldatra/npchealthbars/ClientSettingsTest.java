package com.aldatra.npchealthbars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Drawn;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import noppes.npcs.entity.EntityCustomNpc;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J27: the client settings file, written before the mod loads, changes what the boss bar draws. */
public class ClientSettingsTest extends FrameTest {

    /** The settings file that ClientLayoutSettings names under config/. */
    private static File settings;

    /**
     * The settings are read once, when the mod loads. The file's name is the mod's: a throwaway class loader lets
     * ClientLayoutSettings create it first, then the values are written into it before the real load.
     */
    @BeforeClass
    public static void writeSettings() throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        URLClassLoader throwaway = new URLClassLoader(urls.toArray(new URL[0]), null);
        Class.forName("com.aldatra.npchealthbars.client.ClientLayoutSettings", true, throwaway).getMethod("init").invoke(null);
        throwaway.close();
        settings = settingsFiles()[0];
        Files.write(settings.toPath(), Arrays.asList(
                "highHpSegmentHealth=10",   // below the minimum of 50
                "highHpMaxSegments=7",
                "bossNameColor=#FF0000",
                "bossNameOffsetX=20",
                "bossNameShadow=false"), StandardCharsets.ISO_8859_1);
    }

    @AfterClass
    public static void removeSettings() {
        settings.delete();
    }

    @Test
    public void settingsFileValuesChangeTheBossBar() throws IOException {
        EntityCustomNpc boss = npc("Warlord", 6, 0);
        boss.setMaxHealth(200);
        boss.setHealth(200);
        setBoss(boss, 3, new NpcBossBarConfig());
        game.renderFrame(1);

        // 200 HP at 50 a segment (10 is raised to the minimum): 4 segments, 3 separators.
        assertEquals(3, shapesOf(0xB9000000).size());
        Drawn.Text name = text("Warlord");
        assertEquals(0xFFFF0000, name.color);
        assertFalse(name.shadow);
        // Centred on the 427-wide HUD, then moved 20 px right: "Warlord" is 42 px wide.
        assertEquals((427 - 42) / 2 + 21 + 20, name.origin[0], 0.001F);

        boss.setMaxHealth(1000);
        boss.setHealth(1000);
        game.tick();
        game.renderFrame(1);
        assertEquals("no more than 7 segments", 6, shapesOf(0xB9000000).size());

        // The file is rewritten documented, with every key: the values read, and defaults for the rest.
        String file = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("\nhighHpSegmentHealth=10\n"));
        assertTrue(file.contains("\nbossNameShadow=false\n"));
        assertTrue(file.contains("\nworldHpTextScale=0.72\n"));
        assertTrue(file.contains("\n# Color of the NPC name in RRGGBB format.\n"));
    }
}
