// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.entity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class Entity {
    private static int nextEntityId = 0;

    /** World (null until spawned). */
    public World field_70170_p;
    /** Position x, y, z. */
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    /** Previous-tick position x, y, z. */
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    /** Height. */
    public float field_70131_O = 1.8F;
    /** Dimension. */
    public int field_71093_bK;
    /** Ticks existed. */
    public int field_70173_aa;
    /** Dead flag. */
    public boolean field_70128_L;

    private int entityId;
    private final NBTTagCompound entityData = new NBTTagCompound();

    public Entity() {
        synchronized (Entity.class) {
            this.entityId = nextEntityId++;
        }
    }

    /** Entity id. */
    public int func_145782_y() {
        return entityId;
    }

    /** Plain helper: gives this entity another id (the client copy of a server entity). */
    public void setEntityId(int id) {
        this.entityId = id;
    }

    /** Alive. */
    public boolean func_70089_S() {
        return !field_70128_L;
    }

    /** Squared distance to the other entity. */
    public double func_70068_e(Entity other) {
        double dx = field_70165_t - other.field_70165_t;
        double dy = field_70163_u - other.field_70163_u;
        double dz = field_70161_v - other.field_70161_v;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Forge's per-entity data: the same live compound on every call. */
    public NBTTagCompound getEntityData() {
        return entityData;
    }

    /** Plain helper: moves the entity, setting the current and the previous position. */
    public void setPosition(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
        field_70142_S = x;
        field_70137_T = y;
        field_70136_U = z;
    }

    /** Plain helper: marks the entity dead. */
    public void setDead() {
        field_70128_L = true;
    }
}
