// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.nbt;

import java.io.Serializable;

/** A typed tag. Every kind copies itself deeply and prints its content, the same way for the same content. */
public abstract class NBTBase implements Serializable {
    private static final long serialVersionUID = 1L;

    /** A deep copy of this tag. */
    public abstract NBTBase func_74737_b();

    /** Content-based, deterministic text (compounds list their keys in sorted order). */
    @Override
    public abstract String toString();

    /** The numeric value of a number tag, or null for other kinds. */
    Number numberValue() {
        return null;
    }
}
