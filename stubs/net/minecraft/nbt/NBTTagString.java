// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.nbt;

public class NBTTagString extends NBTBase {
    private static final long serialVersionUID = 1L;

    private final String value;

    public NBTTagString(String value) {
        this.value = value == null ? "" : value;
    }

    /** The stored text (plain helper). */
    public String value() {
        return value;
    }

    @Override
    public NBTBase func_74737_b() {
        return new NBTTagString(value);
    }

    @Override
    public String toString() {
        return quote(value);
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }
}
