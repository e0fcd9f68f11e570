// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.nbt;

public class NBTTagByte extends NBTBase {
    private static final long serialVersionUID = 1L;

    private final byte value;

    public NBTTagByte(byte value) {
        this.value = value;
    }

    @Override
    public NBTBase func_74737_b() {
        return new NBTTagByte(value);
    }

    @Override
    Number numberValue() {
        return Byte.valueOf(value);
    }

    @Override
    public String toString() {
        return "" + value + "b";
    }
}
