// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Named tags, kept sorted by key so the text form depends only on the content. */
public class NBTTagCompound extends NBTBase {
    private static final long serialVersionUID = 1L;

    private final TreeMap<String, NBTBase> tags = new TreeMap<String, NBTBase>();

    public NBTTagCompound() {
    }

    // ---- keys and raw tags ----

    /** Has key. */
    public boolean func_74764_b(String key) {
        return tags.containsKey(key);
    }

    /** The live stored tag, or null. */
    public NBTBase func_74781_a(String key) {
        return tags.get(key);
    }

    /** Stores the tag itself (not a copy) under the key. The only 2-argument method of this name. */
    public void func_74782_a(String key, NBTBase tag) {
        if (tag == null) throw new IllegalArgumentException("null tag for key " + key);
        tags.put(key, tag);
    }

    /** Remove. */
    public void func_82580_o(String key) {
        tags.remove(key);
    }

    /** The keys (a copy, so callers may change the compound while iterating). */
    public Set<String> func_150296_c() {
        return new java.util.TreeSet<String>(tags.keySet());
    }

    // ---- setters ----

    /** Set byte. The only 2-argument method of this name. */
    public void func_74774_a(String key, byte value) {
        tags.put(key, new NBTTagByte(value));
    }

    /** Set int. */
    public void func_74768_a(String key, int value) {
        tags.put(key, new NBTTagInt(value));
    }

    /** Set float. */
    public void func_74776_a(String key, float value) {
        tags.put(key, new NBTTagFloat(value));
    }

    /** Set boolean (kept as a byte 1 or 0). */
    public void func_74757_a(String key, boolean value) {
        tags.put(key, new NBTTagByte(value ? (byte) 1 : (byte) 0));
    }

    /** Set string. */
    public void func_74778_a(String key, String value) {
        tags.put(key, new NBTTagString(value));
    }

    // ---- getters: a missing key (or a tag of another kind) reads as 0 / false / "" / empty compound ----

    private Number number(String key) {
        NBTBase tag = tags.get(key);
        return tag == null ? null : tag.numberValue();
    }

    /** Get byte. */
    public byte func_74771_c(String key) {
        Number n = number(key);
        return n == null ? 0 : n.byteValue();
    }

    /** Get int. */
    public int func_74762_e(String key) {
        Number n = number(key);
        return n == null ? 0 : n.intValue();
    }

    /** Get float. */
    public float func_74760_g(String key) {
        Number n = number(key);
        return n == null ? 0.0F : n.floatValue();
    }

    /** Get boolean (a non-zero byte). */
    public boolean func_74767_n(String key) {
        return func_74771_c(key) != 0;
    }

    /** Get string. */
    public String func_74779_i(String key) {
        NBTBase tag = tags.get(key);
        return tag instanceof NBTTagString ? ((NBTTagString) tag).value() : "";
    }

    /** Get compound: the live stored one, or a new empty one (not stored) when the key is missing. */
    public NBTTagCompound func_74775_l(String key) {
        NBTBase tag = tags.get(key);
        return tag instanceof NBTTagCompound ? (NBTTagCompound) tag : new NBTTagCompound();
    }

    // ---- copy and text ----

    @Override
    public NBTTagCompound func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : tags.entrySet()) {
            copy.tags.put(e.getKey(), e.getValue().func_74737_b());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            String key = e.getKey();
            b.append(key.matches("[A-Za-z0-9._+-]+") ? key : NBTTagString.quote(key));
            b.append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }

    // ---- storage helpers for the stand-in MapStorage (plain) ----

    /** Writes this compound to the file (through a temporary file, then a rename). */
    public void writeTo(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File tmp = new File(file.getPath() + ".tmp");
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
        try {
            out.writeObject(this);
        } finally {
            out.close();
        }
        if (file.exists() && !file.delete()) throw new IOException("cannot replace " + file);
        if (!tmp.renameTo(file)) throw new IOException("cannot rename " + tmp + " to " + file);
    }

    /** Reads a compound written by writeTo. */
    public static NBTTagCompound readFrom(File file) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            Object o = in.readObject();
            if (!(o instanceof NBTTagCompound)) throw new IOException("not a compound: " + file);
            return (NBTTagCompound) o;
        } catch (ClassNotFoundException e) {
            throw new IOException("unreadable " + file, e);
        } finally {
            in.close();
        }
    }
}
