/*
 * Keeps per-faction health-bar settings in saved data held by the world's storage, as six maps
 * keyed by faction id. The advanced FactionBarConfig map is kept in step with the legacy
 * modern-style and custom-colour maps. setAdvanced writes its style and primary colour back into
 * them, and getAdvanced builds a missing config from them. Setters flag the data as changed so the
 * world save writes it. func_76184_a replaces all maps from NBT and func_76187_b writes them back
 * under matching tag names. Getters hand out copies, so a change only sticks when it is passed
 * back through a setter.
 */
package com.aldatra.npchealthbars;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraft.world.WorldSavedData;
import net.minecraft.world.storage.MapStorage;

/**
 * Per-faction health-bar defaults, saved with the world.
 *
 * Stores two axes:
 *   - visibility mode: 0..3, defaulting to 1
 *   - style: 0=default, 1=modern
 *
 * Legacy offset, theme and color maps are kept alongside the advanced
 * per-faction config.
 */
public final class FactionDefaultsData extends WorldSavedData {

    /**
     * Key under which the world's MapStorage looks up and saves this data.
     */
    public static final String DATA_NAME = "DADHealthBarFactionDefaults";

    private final Map<Integer, Byte> modes = new HashMap<Integer, Byte>();
    private final Map<Integer, Boolean> modernStyles = new HashMap<Integer, Boolean>();
    private final Map<Integer, Byte> verticalOffsets = new HashMap<Integer, Byte>();
    private final Map<Integer, Byte> colorThemes = new HashMap<Integer, Byte>();
    private final Map<Integer, Integer> customColors = new HashMap<Integer, Integer>();
    private final Map<Integer, FactionBarConfig> advanced = new HashMap<Integer, FactionBarConfig>();

    public FactionDefaultsData() {
        super(DATA_NAME);
    }

    /**
     * MapStorage creates loaded instances through this one-String constructor, so it must remain.
     */
    public FactionDefaultsData(String name) {
        super(name);
    }

    public static FactionDefaultsData get(World world) {
        // Without a world or storage, a fresh detached instance is returned; anything set on it is
        // never saved.
        if (world == null || world.perWorldStorage == null) {
            return new FactionDefaultsData();
        }

        MapStorage storage = world.perWorldStorage;
        // Reuses the instance already held or loaded by storage; a new one is registered under
        // DATA_NAME so later calls and saves share it.
        FactionDefaultsData data = (FactionDefaultsData) storage.func_75742_a(FactionDefaultsData.class, DATA_NAME);
        if (data == null) {
            data = new FactionDefaultsData();
            storage.func_75745_a(DATA_NAME, data);
        }
        return data;
    }

    // ---- Mode defaults ----

    public byte getMode(int factionId) {
        Byte v = modes.get(factionId);
        // A faction with no entry yields HIDE, and stored values are clamped again on the way out.
        return v == null ? HealthBarMode.HIDE : clampMode(v.byteValue());
    }

    public void setMode(int factionId, byte mode) {
        modes.put(factionId, Byte.valueOf(clampMode(mode)));
        // Marks the data dirty so the next world save writes it.
        this.func_76185_a();
    }

    public Map<Integer, Byte> copyModes() {
        return new HashMap<Integer, Byte>(modes);
    }

    // ---- Modern style preference ----

    public boolean isModern(int factionId) {
        Boolean v = modernStyles.get(factionId);
        // An explicit legacy flag wins; otherwise the style of the advanced config decides, and
        // that lookup may create and store a default config.
        if (v != null) return v.booleanValue();
        return getAdvanced(factionId).style == FactionBarConfig.STYLE_MODERN;
    }

    public void setModern(int factionId, boolean modern) {
        modernStyles.put(factionId, Boolean.valueOf(modern));
        // No dirty call here; setAdvanced marks the data dirty and rewrites modernStyles with the
        // same value.
        FactionBarConfig cfg = getAdvanced(factionId);
        cfg.style = modern ? FactionBarConfig.STYLE_MODERN : FactionBarConfig.STYLE_DEFAULT;
        setAdvanced(factionId, cfg);
    }

    public Map<Integer, Boolean> copyModernStyles() {
        return new HashMap<Integer, Boolean>(modernStyles);
    }

    // Legacy vertical override, clamped to -1..1.
    public byte getVerticalOffset(int factionId) {
        Byte v = verticalOffsets.get(factionId);
        return v == null ? 0 : clampOffset(v.byteValue());
    }

    public void setVerticalOffset(int factionId, byte offset) {
        verticalOffsets.put(factionId, Byte.valueOf(clampOffset(offset)));
        this.func_76185_a();
    }

    // Legacy prebuilt theme, clamped to 0..3.
    public byte getColorTheme(int factionId) {
        Byte v = colorThemes.get(factionId);
        return v == null ? 0 : clampTheme(v.byteValue());
    }

    public void setColorTheme(int factionId, byte theme) {
        colorThemes.put(factionId, Byte.valueOf(clampTheme(theme)));
        this.func_76185_a();
    }

    public Map<Integer, Byte> copyVerticalOffsets() {
        return new HashMap<Integer, Byte>(verticalOffsets);
    }

    public Map<Integer, Byte> copyColorThemes() {
        return new HashMap<Integer, Byte>(colorThemes);
    }

    // Legacy accent color, 0x000000..0xffffff. Zero leaves the advanced
    // primary color unchanged.
    public int getCustomColor(int factionId) {
        Integer v = customColors.get(factionId);
        // The mask keeps only the low 24 RGB bits.
        return v == null ? 0 : (v.intValue() & 0xffffff);
    }

    public void setCustomColor(int factionId, int rgb) {
        // Example: 0x1FF8000 is stored and applied as 0xFF8000. For 0, the primary colour is left
        // as is, and setAdvanced then overwrites this zero entry with that existing primary
        // colour.
        customColors.put(factionId, Integer.valueOf(rgb & 0xffffff));
        FactionBarConfig cfg = getAdvanced(factionId);
        if ((rgb & 0xffffff) != 0) {
            cfg.primaryColor = rgb & 0xffffff;
        }
        setAdvanced(factionId, cfg);
    }

    public Map<Integer, Integer> copyCustomColors() {
        return new HashMap<Integer, Integer>(customColors);
    }

    /**
     * Creates a missing config lazily from the legacy modern flag and custom colour and stores it
     * without marking dirty. It returns a copy, so edits to the result are lost unless passed to
     * setAdvanced.
     */
    public FactionBarConfig getAdvanced(int factionId) {
        FactionBarConfig cfg = advanced.get(factionId);
        if (cfg == null) {
            cfg = new FactionBarConfig();
            Boolean modern = modernStyles.get(factionId);
            cfg.style = modern == null ? FactionBarConfig.STYLE_DEFAULT
                : (modern.booleanValue() ? FactionBarConfig.STYLE_MODERN : FactionBarConfig.STYLE_DEFAULT);
            int legacy = getCustomColor(factionId);
            if (legacy != 0) cfg.primaryColor = legacy;
            advanced.put(factionId, cfg);
        }
        return cfg.copy();
    }

    public void setAdvanced(int factionId, FactionBarConfig config) {
        // Null resets the faction to a fresh default config. Copying keeps the caller's object
        // from aliasing the stored one, and clamp normalises the copy before it is kept.
        FactionBarConfig cfg = config == null ? new FactionBarConfig() : config.copy();
        cfg.clamp();
        advanced.put(factionId, cfg);
        // Mirrors the advanced values into the legacy maps so isModern and getCustomColor agree
        // with the advanced config.
        modernStyles.put(factionId, Boolean.valueOf(cfg.style == FactionBarConfig.STYLE_MODERN));
        customColors.put(factionId, Integer.valueOf(cfg.primaryColor & 0xffffff));
        this.func_76185_a();
    }

    public Map<Integer, FactionBarConfig> copyAdvanced() {
        Map<Integer, FactionBarConfig> copy = new HashMap<Integer, FactionBarConfig>();
        for (Map.Entry<Integer, FactionBarConfig> e : advanced.entrySet()) {
            copy.put(e.getKey(), e.getValue().copy());
        }
        return copy;
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        // Clearing first makes a load replace the current contents instead of merging into them.
        modes.clear();
        modernStyles.clear();
        verticalOffsets.clear();
        colorThemes.clear();
        customColors.clear();
        advanced.clear();

        readByteMap(nbt.func_74775_l("Modes"), modes, 0);

        NBTTagCompound mtag = nbt.func_74775_l("ModernStyles");
        // Keys are faction ids written as decimal strings; any key that does not parse as an int
        // is skipped.
        for (Object k : mtag.func_150296_c()) {
            try {
                String key = String.valueOf(k);
                modernStyles.put(Integer.parseInt(key), Boolean.valueOf(mtag.func_74767_n(key)));
            } catch (NumberFormatException ignored) { }
        }

        readByteMap(nbt.func_74775_l("VerticalOffsets"), verticalOffsets, 1);
        readByteMap(nbt.func_74775_l("ColorThemes"), colorThemes, 2);

        NBTTagCompound ctag = nbt.func_74775_l("CustomColors");
        for (Object k : ctag.func_150296_c()) {
            try {
                String key = String.valueOf(k);
                customColors.put(Integer.parseInt(key), Integer.valueOf(ctag.func_74762_e(key) & 0xffffff));
            } catch (NumberFormatException ignored) { }
        }

        // Advanced configs live under their own tag and are rebuilt by FactionBarConfig.readNBT.
        NBTTagCompound atag = nbt.func_74775_l("AdvancedV2");
        for (Object k : atag.func_150296_c()) {
            try {
                String key = String.valueOf(k);
                int factionId = Integer.parseInt(key);
                advanced.put(Integer.valueOf(factionId), FactionBarConfig.readNBT(atag.func_74775_l(key)));
            } catch (NumberFormatException ignored) { }
        }
    }

    @Override
    public void func_76187_b(NBTTagCompound nbt) {
        // Tag names here must match those read in func_76184_a, or saved values are dropped on the
        // next load.
        nbt.func_74782_a("Modes", writeByteMap(modes));
        NBTTagCompound mtag = new NBTTagCompound();
        for (Map.Entry<Integer, Boolean> e : modernStyles.entrySet()) {
            mtag.func_74757_a(String.valueOf(e.getKey()), e.getValue().booleanValue());
        }
        nbt.func_74782_a("ModernStyles", mtag);
        nbt.func_74782_a("VerticalOffsets", writeByteMap(verticalOffsets));
        nbt.func_74782_a("ColorThemes", writeByteMap(colorThemes));
        NBTTagCompound ctag = new NBTTagCompound();
        for (Map.Entry<Integer, Integer> e : customColors.entrySet()) {
            ctag.func_74768_a(String.valueOf(e.getKey()), e.getValue().intValue() & 0xffffff);
        }
        nbt.func_74782_a("CustomColors", ctag);
        NBTTagCompound atag = new NBTTagCompound();
        for (Map.Entry<Integer, FactionBarConfig> e : advanced.entrySet()) {
            atag.func_74782_a(String.valueOf(e.getKey()), e.getValue().writeNBT());
        }
        nbt.func_74782_a("AdvancedV2", atag);
    }

    // kind: 0 = mode, 1 = vertical offset, otherwise color theme.
    private static void readByteMap(NBTTagCompound src, Map<Integer, Byte> out, int kind) {
        // Skips a null tag, so a missing section leaves the map empty.
        if (src == null) return;
        for (Object k : src.func_150296_c()) {
            try {
                String key = String.valueOf(k);
                byte raw = src.func_74771_c(key);
                byte value;
                // Each stored byte is clamped before use, so out-of-range saved values are
                // normalised on load.
                if (kind == 0) value = clampMode(raw);
                else if (kind == 1) value = clampOffset(raw);
                else value = clampTheme(raw);
                out.put(Integer.parseInt(key), Byte.valueOf(value));
            } catch (NumberFormatException ignored) { }
        }
    }

    private static NBTTagCompound writeByteMap(Map<Integer, Byte> src) {
        NBTTagCompound tag = new NBTTagCompound();
        for (Map.Entry<Integer, Byte> e : src.entrySet()) {
            tag.func_74774_a(String.valueOf(e.getKey()), e.getValue().byteValue());
        }
        return tag;
    }

    private static byte clampMode(byte value) {
        // Values from SHOW through ON_TARGET pass through, and any other byte becomes HIDE.
        return value >= HealthBarMode.SHOW && value <= HealthBarMode.ON_TARGET
            ? value : HealthBarMode.HIDE;
    }

    private static byte clampOffset(byte value) {
        // Example: 5 becomes 1, -7 becomes -1, and 0 stays 0.
        return value < -1 ? -1 : (value > 1 ? 1 : value);
    }

    private static byte clampTheme(byte value) {
        // Example: 9 becomes 3 and -2 becomes 0.
        return value < 0 ? 0
            : (value > 3 ? 3 : value);
    }
}
