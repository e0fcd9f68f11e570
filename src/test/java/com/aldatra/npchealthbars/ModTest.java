package com.aldatra.npchealthbars;

import com.aldatra.npchealthbars.client.ClientHealthBarModes;

import cpw.mods.fml.relauncher.Side;

import host.Game;

import java.io.File;
import java.io.IOException;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;

import noppes.npcs.controllers.data.Faction;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * The mod loaded on the client once per JVM (each test class runs in its own), as single player does, with a fresh
 * stand-in server for each test: an op player that the client plays stands at (0, 64, 0) in the overworld.
 */
public abstract class ModTest {
    private static boolean loaded;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    protected final Faction faction = new Faction(3, "Bandits");
    protected Game game;
    protected EntityPlayerMP player;

    @Before
    public void startGame() throws IOException {
        if (!loaded) {
            Game.loadMod(Side.CLIENT);
            loaded = true;
        }
        game = new Game(folder.newFolder("save"));
        player = game.login(0, 0, 64, 0, true);
        player.opLevel = 4;
    }

    @After
    public void stopGame() {
        game.disconnect();
        game.server.stop();
    }

    protected EntityCustomNpc npc(String name, double x, double z) {
        return game.spawnNpc(0, name, faction, x, 64, z);
    }

    protected static ClientHealthBarModes.NpcState clientState(Entity npc) {
        return ClientHealthBarModes.getState(npc.func_145782_y());
    }

    /** The mod's settings files (the properties files in config/), or null without the folder. */
    static File[] settingsFiles() {
        return new File("config").listFiles((dir, name) -> name.endsWith(".properties"));
    }

    /**
     * What an NPC script passes: a wrapper whose public getMCEntity() returns the NPC (or whatever it was
     * given), or throws when given a RuntimeException.
     */
    public static final class Wrapper {
        private final Object entity;

        public Wrapper(Object entity) {
            this.entity = entity;
        }

        public Object getMCEntity() {
            if (entity instanceof RuntimeException) throw (RuntimeException) entity;
            return entity;
        }
    }
}
