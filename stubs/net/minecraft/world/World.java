// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.world.storage.MapStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public class World {
    /** Loaded entities. */
    public final List<Entity> field_72996_f = new ArrayList<Entity>();
    /** True on the client side. */
    public boolean field_72995_K;
    /** Per-world saved data (null when the world has none). */
    public MapStorage perWorldStorage;
    /** Plain: the dimension id. */
    public int dimension;

    private long totalTime;

    public World(int dimension, boolean isRemote) {
        this.dimension = dimension;
        this.field_72995_K = isRemote;
    }

    /** Total world time in ticks. */
    public long func_82737_E() {
        return totalTime;
    }

    /** Plain helper: one tick passes. */
    public void tick() {
        totalTime++;
    }

    /** The loaded entity with that id, or null. */
    public Entity func_73045_a(int id) {
        for (Entity e : field_72996_f) {
            if (e.func_145782_y() == id) return e;
        }
        return null;
    }

    /**
     * Spawns the entity: it takes this world and dimension, EntityJoinWorldEvent is posted on the Forge bus,
     * and unless that is cancelled the entity joins the loaded list. Returns whether it joined.
     */
    public boolean func_72838_d(Entity entity) {
        entity.field_70170_p = this;
        entity.field_71093_bK = dimension;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) return false;
        if (!field_72996_f.contains(entity)) field_72996_f.add(entity);
        return true;
    }

    /** Plain helper: the entity leaves the loaded list. */
    public void removeEntity(Entity entity) {
        field_72996_f.remove(entity);
    }
}
