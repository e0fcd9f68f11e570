// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.world.storage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldSavedData;

/** Saved data by name, each kept in <dir>/<name>.dat. */
public class MapStorage {
    private final File dir;
    private final Map<String, WorldSavedData> loaded = new LinkedHashMap<String, WorldSavedData>();

    public MapStorage(File dir) {
        this.dir = dir;
    }

    /** Plain helper: the file the named data is kept in. */
    public File fileFor(String name) {
        return new File(dir, name + ".dat");
    }

    /**
     * Load: the instance already loaded under the name; else, when its file exists, a new instance made
     * through the class's (String) constructor and read from the file; else null.
     */
    public WorldSavedData func_75742_a(Class cls, String name) {
        WorldSavedData data = loaded.get(name);
        if (data != null) return data;
        File file = fileFor(name);
        if (!file.isFile()) return null;
        try {
            NBTTagCompound nbt = NBTTagCompound.readFrom(file);
            Constructor<?> ctor = cls.getDeclaredConstructor(String.class);
            ctor.setAccessible(true);
            data = (WorldSavedData) ctor.newInstance(name);
            data.func_76184_a(nbt);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read saved data " + file, e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create saved data " + cls.getName() + " for " + name, e);
        }
        loaded.put(name, data);
        return data;
    }

    /** Register: keeps the instance under the name. */
    public void func_75745_a(String name, WorldSavedData data) {
        loaded.put(name, data);
    }

    /** Plain helper: writes every dirty data to its file and clears its dirty flag. */
    public void saveAllData() {
        for (Map.Entry<String, WorldSavedData> e : loaded.entrySet()) {
            WorldSavedData data = e.getValue();
            if (!data.isDirty()) continue;
            NBTTagCompound nbt = new NBTTagCompound();
            data.func_76187_b(nbt);
            try {
                nbt.writeTo(fileFor(e.getKey()));
            } catch (IOException ex) {
                throw new IllegalStateException("cannot write saved data " + fileFor(e.getKey()), ex);
            }
            data.setDirty(false);
        }
    }
}
