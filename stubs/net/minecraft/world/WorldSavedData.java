// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.world;

import net.minecraft.nbt.NBTTagCompound;

public abstract class WorldSavedData {
    /** The name the data is stored under. */
    public final String field_76190_i;

    private boolean dirty;

    public WorldSavedData(String name) {
        this.field_76190_i = name;
    }

    /** Read from NBT. */
    public abstract void func_76184_a(NBTTagCompound nbt);

    /** Write to NBT. */
    public abstract void func_76187_b(NBTTagCompound nbt);

    /** Marks the data as changed, so it is saved. */
    public void func_76185_a() {
        dirty = true;
    }

    /** Plain helper. */
    public boolean isDirty() {
        return dirty;
    }

    /** Plain helper. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
