// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.world;

import java.io.File;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.MapStorage;

public class WorldServer extends World {
    /** Plain: the server that owns this world. */
    public final MinecraftServer server;

    /** A server world whose saved data lives in dataDir (null: kept in memory only). */
    public WorldServer(MinecraftServer server, int dimension, File dataDir) {
        super(dimension, false);
        this.server = server;
        this.perWorldStorage = new MapStorage(dataDir);
    }
}
