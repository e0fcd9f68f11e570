/*
 * Saves, lists, applies and deletes named presets as .properties files in a per-type folder under
 * config/CNPC-Health-Bars-Addon/presets, creating folders as needed. save copies a few named
 * fields of a screen object, plus the public simple-typed fields of its cfg object under a "cfg."
 * prefix. apply reads the same keys back, parses each string to the target field's type, then
 * calls clamp on cfg and sendAll or saveConfig on the screen. Files are matched by their stored
 * presetName first and by the sanitized file name second. Failures are swallowed, so callers see
 * only empty results, false or no effect.
 */
package com.aldatra.npchealthbars.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public final class PresetStore049 {
    private PresetStore049() {
    }

    /**
     * Paths are relative to the process working directory, and the result of mkdirs is not
     * checked.
     */
    private static File root() {
        File main = new File(new File("config"), "CNPC-Health-Bars-Addon");
        File presets = new File(main, "presets");
        if (!presets.exists()) presets.mkdirs();
        return presets;
    }

    private static File dir(String type) {
        File folder = new File(root(), type);
        if (!folder.exists()) folder.mkdirs();
        return folder;
    }

    /**
     * Example: "  ../Boss#1 " trims to "../Boss#1". The slash and hash become underscores, giving
     * ".._Boss_1", and stripping the leading dots leaves "_Boss_1".
     */
    private static String safe(String name) {
        String out = name == null ? "Preset" : name.trim();
        if (out.length() == 0) out = "Preset";
        out = out.replaceAll("[^A-Za-z0-9._ -]", "_");
        while (out.startsWith(".")) out = out.substring(1);
        if (out.length() == 0) out = "Preset";
        return out;
    }

    /**
     * Returns display names, not file names. Two files holding the same presetName both appear.
     */
    public static List<String> list(String type) {
        File folder = dir(type);
        File[] files = folder.listFiles();
        List<String> names = new ArrayList<String>();

        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".properties")) {
                    Properties props = loadFile(file);
                    // A file with no presetName, or one that failed to load, is listed by its
                    // stem: "Boss_1.properties" gives "Boss_1".
                    String name = props.getProperty("presetName", file.getName().substring(0, file.getName().length() - ".properties".length()));
                    names.add(name);
                }
            }
        }

        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * The file name comes from safe(name), so names that sanitize to the same text share one file,
     * and the later save replaces the earlier one. An unrecognised type still writes a file that
     * holds only presetName.
     */
    public static void save(String type, String name, Object screen) {
        try {
            Properties props = new Properties();
            // The stored name is trimmed, while findFile compares the caller's name exactly, so
            // lookups with surrounding spaces rely on its file-name fallback.
            props.setProperty("presetName", name.trim());

            if ("faction".equals(type)) {
                put(props, "mode", Reflect049.get(screen, "mode"));
                put(props, "verticalOffset", Reflect049.get(screen, "verticalOffset"));
                put(props, "colorTheme", Reflect049.get(screen, "colorTheme"));
                saveFields(props, "cfg.", Reflect049.get(screen, "cfg"));
            } else if ("boss".equals(type)) {
                put(props, "bossMode", Reflect049.get(screen, "bossMode"));
                saveFields(props, "cfg.", Reflect049.get(screen, "cfg"));
            } else if ("npc".equals(type)) {
                saveFields(props, "cfg.", Reflect049.get(screen, "cfg"));
            }

            File file = fileFor(type, name);
            FileOutputStream stream = new FileOutputStream(file);
            try {
                props.store(stream, "CNPC+ Health Bars Addon preset - 0.4.9");
            } finally {
                stream.close();
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean apply(String type, String name, Object screen) {
        File file = findFile(type, name);
        if (file == null) return false;

        Properties props = loadFile(file);
        // An unreadable file loads as empty, so it is treated the same as a missing one.
        if (props.isEmpty()) return false;

        try {
            if ("faction".equals(type)) {
                setParsed(screen, "mode", props.getProperty("mode"));
                setParsed(screen, "verticalOffset", props.getProperty("verticalOffset"));
                setParsed(screen, "colorTheme", props.getProperty("colorTheme"));
                // Screen fields are set first and cfg after them; sendAll runs only once every
                // value is in place, so it sees the whole preset.
                loadFields(props, "cfg.", Reflect049.get(screen, "cfg"));
                invokeNoArg(screen, "sendAll");
            } else if ("boss".equals(type)) {
                setParsed(screen, "bossMode", props.getProperty("bossMode"));
                loadFields(props, "cfg.", Reflect049.get(screen, "cfg"));
                invokeNoArg(screen, "saveConfig");
            } else if ("npc".equals(type)) {
                loadFields(props, "cfg.", Reflect049.get(screen, "cfg"));
                invokeNoArg(screen, "sendAll");
            }
            // True means the file was read; a value that failed to parse, or a type with no
            // branch, changes nothing and still returns true.
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Deletes only the first file findFile matches. Other files with the same presetName stay.
     */
    public static boolean delete(String type, String name) {
        File file = findFile(type, name);
        return file != null && file.delete();
    }

    private static File fileFor(String type, String name) {
        return new File(dir(type), safe(name) + ".properties");
    }

    /**
     * The presetName match is exact and case-sensitive, and it takes the first hit in listFiles
     * order, which the platform does not fix.
     */
    private static File findFile(String type, String name) {
        File folder = dir(type);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().endsWith(".properties")) continue;
                Properties props = loadFile(file);
                if (name.equals(props.getProperty("presetName"))) return file;
            }
        }

        // Example: a preset saved as "  Foo " stores presetName "Foo", so apply("  Foo ") misses
        // the scan but finds Foo.properties here.
        File sanitized = fileFor(type, name);
        return sanitized.exists() ? sanitized : null;
    }

    /**
     * Never returns null. A read error leaves whatever loaded before it, often an empty set.
     */
    private static Properties loadFile(File file) {
        Properties props = new Properties();
        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                props.load(stream);
            } finally {
                stream.close();
            }
        } catch (Throwable ignored) {
        }
        return props;
    }

    private static void put(Properties props, String key, Object value) {
        // Null values are left out, so on apply those fields keep their current values.
        if (value != null) props.setProperty(key, String.valueOf(value));
    }

    /**
     * getFields yields only public fields, inherited ones included. Static fields and anything
     * that is not a primitive, String, Number or Boolean are skipped.
     */
    private static void saveFields(Properties props, String prefix, Object target) {
        if (target == null) return;
        Field[] fields = target.getClass().getFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if (Modifier.isStatic(field.getModifiers())) continue;
                Class<?> type = field.getType();
                if (type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                        || type == Boolean.class) {
                    put(props, prefix + field.getName(), field.get(target));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Keys absent from the file are skipped. A field whose text fails to parse keeps its value,
     * and the loop goes on to the next field.
     */
    private static void loadFields(Properties props, String prefix, Object target) {
        if (target == null) return;
        Field[] fields = target.getClass().getFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
            } catch (Throwable ignored) {
            }
            if (Modifier.isStatic(field.getModifiers())) continue;
            String value = props.getProperty(prefix + field.getName());
            if (value == null) continue;
            try {
                assign(field, target, value);
            } catch (Throwable ignored) {
            }
        }
        // Runs after all fields are assigned, so any clamp method on cfg sees the full loaded set.
        // It does nothing if cfg has no such method.
        Reflect049.call(target, "clamp");
    }

    /**
     * Uses Reflect049.field, which also reaches private and inherited fields of the screen, unlike
     * the public-only lookup used for cfg.
     */
    private static void setParsed(Object target, String fieldName, String value) {
        if (value == null) return;
        Field field = Reflect049.field(target.getClass(), fieldName);
        if (field == null) return;
        try {
            assign(field, target, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Parsing uses the wrapper valueOf methods: "1.5" into an int field throws
     * NumberFormatException, and "yes" into a boolean becomes false. A field of any other type is
     * left untouched without error.
     */
    private static void assign(Field field, Object target, String value) throws Exception {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(target, Integer.valueOf(value));
        } else if (type == byte.class || type == Byte.class) {
            field.set(target, Byte.valueOf(value));
        } else if (type == short.class || type == Short.class) {
            field.set(target, Short.valueOf(value));
        } else if (type == long.class || type == Long.class) {
            field.set(target, Long.valueOf(value));
        } else if (type == float.class || type == Float.class) {
            field.set(target, Float.valueOf(value));
        } else if (type == double.class || type == Double.class) {
            field.set(target, Double.valueOf(value));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(target, Boolean.valueOf(value));
        } else if (type == String.class) {
            field.set(target, value);
        }
    }

    /**
     * Calls the first zero-argument method with this name that Reflect049.method finds, if any.
     * Exceptions thrown by it are swallowed.
     */
    private static void invokeNoArg(Object target, String name) {
        Method method = Reflect049.method(target.getClass(), name, 0);
        try {
            if (method != null) method.invoke(target);
        } catch (Throwable ignored) {
        }
    }
}
