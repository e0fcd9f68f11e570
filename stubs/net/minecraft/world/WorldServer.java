// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.world;

import java.io.File;

import net.minecraft.world.storage.MapStorage;

public class WorldServer extends World {
    /** A server world whose saved data lives in dataDir. */
    public WorldServer(int dimension, File dataDir) {
        super(dimension, false);
        this.perWorldStorage = new MapStorage(dataDir);
    }
}
