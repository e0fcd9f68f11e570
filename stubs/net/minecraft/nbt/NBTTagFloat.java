// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.nbt;

public class NBTTagFloat extends NBTBase {
    private static final long serialVersionUID = 1L;

    private final float value;

    public NBTTagFloat(float value) {
        this.value = value;
    }

    @Override
    public NBTBase func_74737_b() {
        return new NBTTagFloat(value);
    }

    @Override
    Number numberValue() {
        return Float.valueOf(value);
    }

    @Override
    public String toString() {
        return Float.toString(value) + "f";
    }
}
