/*
 * Reflection helpers that reach fields and methods by name in a class and its superclasses, make
 * them accessible, and turn every failure into null, false, -1 or a caller default. call and
 * callStatic pick the first declared method whose name, argument count and boxed parameter types
 * fit the given arguments. The NBT, entity and world helpers go through call or get with fixed
 * member names, so a missing member yields the fallback value. Every search starts at the runtime
 * class and walks up through each superclass.
 */
package com.aldatra.npchealthbars.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public final class Reflect049 {
    private Reflect049() {
    }

    /**
     * Returns null once the chain is exhausted. The nearest declaration wins, so a subclass field
     * hides a superclass field of the same name.
     */
    public static Field field(Class<?> owner, String name) {
        Class<?> current = owner;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                // A failing setAccessible shares the try with the lookup, so it also moves the
                // search up to the superclass.
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Null means a null instance, a missing field, an unreadable field, or a field that holds
     * null; callers cannot tell these apart.
     */
    public static Object get(Object instance, String name) {
        if (instance == null) return null;
        try {
            Field field = field(instance.getClass(), name);
            return field == null ? null : field.get(instance);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * No conversion is done. A value of the wrong type, such as a String for an int field, makes
     * field.set throw, and the method returns false.
     */
    public static boolean set(Object instance, String name, Object value) {
        if (instance == null) return false;
        try {
            Field field = field(instance.getClass(), name);
            if (field == null) return false;
            field.set(instance, value);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Takes the first match in getDeclaredMethods order, which is not fixed, so overloads of equal
     * arity may resolve either way. The method is returned even if setAccessible fails.
     */
    public static Method method(Class<?> owner, String name, int arity) {
        Class<?> current = owner;
        while (current != null) {
            Method[] methods;
            try {
                methods = current.getDeclaredMethods();
            } catch (Throwable ignored) {
                current = current.getSuperclass();
                continue;
            }
            for (Method method : methods) {
                if (method.getName().equals(name) && method.getParameterTypes().length == arity) {
                    try {
                        method.setAccessible(true);
                    } catch (Throwable ignored) {
                    }
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Null comes back for a null instance, no fitting method, any exception, or a void or null
     * result.
     */
    public static Object call(Object instance, String name, Object... args) {
        if (instance == null) return null;
        try {
            Method method = best(instance.getClass(), name, args);
            if (method == null) return null;
            return method.invoke(instance, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Loads the class by name. If best picks an instance method, invoking it with a null receiver
     * throws, and null is returned.
     */
    public static Object callStatic(String className, String name, Object... args) {
        try {
            Class<?> cls = Class.forName(className);
            Method method = best(cls, name, args);
            if (method == null) return null;
            return method.invoke(null, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Example: args ("k", Boolean.TRUE) fit a (String, boolean) method because wrap turns boolean
     * into Boolean. A null argument matches any parameter, though invoking with null for a
     * primitive then fails in call.
     */
    private static Method best(Class<?> owner, String name, Object[] args) {
        Class<?> current = owner;
        while (current != null) {
            Method[] methods = current.getDeclaredMethods();
            for (Method method : methods) {
                if (!method.getName().equals(name) || method.getParameterTypes().length != args.length) continue;
                Class<?>[] params = method.getParameterTypes();
                boolean ok = true;
                for (int i = 0; i < params.length; i++) {
                    if (args[i] == null) continue;
                    if (!wrap(params[i]).isAssignableFrom(wrap(args[i].getClass()))) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    try {
                        method.setAccessible(true);
                    } catch (Throwable ignored) {
                    }
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Primitives are boxed so they can be compared with argument classes. void, which has no
     * branch here, comes back unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        if (type == char.class) return Character.class;
        return type;
    }

    /**
     * Any Number narrows by intValue: a Double 3.7 gives 3. Non-numbers and missing fields give
     * def.
     */
    public static int intv(Object instance, String name, int def) {
        Object value = get(instance, name);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    /**
     * Narrowing wraps around: an Integer 300 gives 300 - 256 = 44.
     */
    public static byte bytev(Object instance, String name, byte def) {
        Object value = get(instance, name);
        return value instanceof Number ? ((Number) value).byteValue() : def;
    }

    public static float floatv(Object instance, String name, float def) {
        Object value = get(instance, name);
        return value instanceof Number ? ((Number) value).floatValue() : def;
    }

    /**
     * Only a real Boolean counts; a String "true" returns def.
     */
    public static boolean boolv(Object instance, String name, boolean def) {
        Object value = get(instance, name);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : def;
    }

    public static String str(Object instance, String name, String def) {
        Object value = get(instance, name);
        return value == null ? def : String.valueOf(value);
    }

    /**
     * Returns the first non-null field value, searching the subclass first, whose runtime class is
     * in the noppes.npcs.entity package or below. Fields that cannot be read are skipped.
     */
    public static Object findNpc(Object entity) {
        if (entity == null) return null;
        Class<?> current = entity.getClass();
        while (current != null) {
            Field[] fields = current.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(entity);
                    if (value == null) continue;
                    String cls = value.getClass().getName();
                    if (cls.startsWith("noppes.npcs.entity.")) return value;
                } catch (Throwable ignored) {
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Tries func_145782_y, then getEntityId, and returns -1 when neither gives a Number.
     */
    public static int entityId(Object entity) {
        Object value = call(entity, "func_145782_y");
        if (value instanceof Number) return ((Number) value).intValue();
        value = call(entity, "getEntityId");
        if (value instanceof Number) return ((Number) value).intValue();
        return -1;
    }

    /**
     * get returns null for a null instance, so the display-then-name chain needs no separate null
     * checks.
     */
    public static String npcName(Object npc) {
        Object displayValue = get(npc, "display");
        Object name = get(displayValue, "name");
        if (name != null) return String.valueOf(name);
        name = call(npc, "getCommandSenderName");
        return name == null ? "" : String.valueOf(name);
    }

    public static Object entityData(Object npc) {
        return call(npc, "getEntityData");
    }

    /**
     * False when the tag is null, the method is missing, or the call fails, as well as when the
     * key is absent.
     */
    public static boolean nbtHas(Object tag, String key) {
        Object v = call(tag, "func_74764_b", key);
        return v instanceof Boolean && ((Boolean) v).booleanValue();
    }

    public static boolean nbtBool(Object tag, String key) {
        Object v = call(tag, "func_74767_n", key);
        return v instanceof Boolean && ((Boolean) v).booleanValue();
    }

    /**
     * The boolean is boxed, and best matches it to a primitive boolean parameter through wrap.
     */
    public static void nbtSetBool(Object tag, String key, boolean value) {
        call(tag, "func_74757_a", key, value);
    }

    public static void nbtRemove(Object tag, String key) {
        call(tag, "func_82580_o", key);
    }

    public static Object nbtGetTag(Object tag, String key) {
        return call(tag, "func_74781_a", key);
    }

    /**
     * Unlike call, this takes the first two-parameter func_74782_a without checking parameter
     * types, stopping at the first class that declares one. A type mismatch makes invoke throw,
     * and the exception is swallowed.
     */
    public static void nbtSetTag(Object tag, String key, Object value) {
        if (tag == null || value == null) return;
        Method best = null;
        Class<?> current = tag.getClass();
        while (current != null && best == null) {
            Method[] methods = current.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals("func_74782_a") && method.getParameterTypes().length == 2) {
                    best = method;
                    break;
                }
            }
            current = current.getSuperclass();
        }
        try {
            if (best != null) {
                best.setAccessible(true);
                best.invoke(tag, key, value);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * When the copy call yields null, the same tag comes back, so callers may hold the original
     * rather than a separate object.
     */
    public static Object nbtCopy(Object tag) {
        Object copied = call(tag, "func_74737_b");
        return copied == null ? tag : copied;
    }

    /**
     * A List found in the field is returned as that same object, not a copy. Otherwise the result
     * is the immutable empty list.
     */
    public static List<Object> worldEntities(Object world) {
        Object list = get(world, "field_72996_f");
        if (list instanceof List) return (List<Object>) list;
        return Collections.emptyList();
    }

    public static Object worldOf(Object entity) {
        return get(entity, "field_70170_p");
    }
}
