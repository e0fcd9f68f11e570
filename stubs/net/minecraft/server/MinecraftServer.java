// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

public class MinecraftServer {
    private static MinecraftServer running;

    /** Plain: the players logged in. */
    public final List<EntityPlayerMP> players = new ArrayList<EntityPlayerMP>();

    private final Map<Integer, WorldServer> worlds = new LinkedHashMap<Integer, WorldServer>();

    /** Starts a server on the save folder with the overworld (0), the nether (-1) and the end (1). */
    public MinecraftServer(File saveDir) {
        for (int dim : new int[] {0, -1, 1}) {
            File dataDir = dim == 0 ? new File(saveDir, "data") : new File(new File(saveDir, "DIM" + dim), "data");
            worlds.put(Integer.valueOf(dim), new WorldServer(dim, dataDir));
        }
        running = this;
    }

    /** The running server, or null. */
    public static MinecraftServer func_71276_C() {
        return running;
    }

    /** The world of that dimension, or null. */
    public WorldServer func_71218_a(int dim) {
        return worlds.get(Integer.valueOf(dim));
    }

    /** Plain helper: saves every world's data; the server is then no longer the running one. */
    public void stop() {
        for (WorldServer world : worlds.values()) {
            if (world.perWorldStorage != null) world.perWorldStorage.saveAllData();
        }
        if (running == this) running = null;
    }
}
