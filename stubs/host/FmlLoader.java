// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package host;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.relauncher.Side;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the mod the way the host would, from its annotations: checks @Mod, fills every
 * static @SidedProxy field with a new instance of the class named for that side, constructs the mod class,
 * then calls its @Mod.EventHandler methods for FMLPreInitializationEvent and then FMLInitializationEvent.
 */
public final class FmlLoader {
    private FmlLoader() {
    }

    public static Object load(Class<?> modClass, Side side) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        }
        if (side == null) throw new NullPointerException("side");

        try {
            for (Class<?> c = modClass; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    SidedProxy proxy = f.getAnnotation(SidedProxy.class);
                    if (proxy == null) continue;
                    if (!Modifier.isStatic(f.getModifiers())) {
                        throw new IllegalStateException("@SidedProxy field " + c.getName() + "." + f.getName() + " is not static");
                    }
                    String className = side == Side.CLIENT ? proxy.clientSide() : proxy.serverSide();
                    Class<?> proxyClass = Class.forName(className, true, modClass.getClassLoader());
                    f.setAccessible(true);
                    f.set(null, construct(proxyClass));
                }
            }

            Object instance = construct(modClass);
            // Only pre-initialisation and initialisation are fired, in that order; the real Forge
            // loader goes on to fire FMLPostInitializationEvent and later stages, so a handler for
            // those is never called by this stub.
            invokeHandlers(modClass, instance, new FMLPreInitializationEvent());
            invokeHandlers(modClass, instance, new FMLInitializationEvent());
            return instance;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("proxy class not found: " + e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invokeHandlers(Class<?> modClass, Object instance, Object event) throws IllegalAccessException {
        List<Method> handlers = new ArrayList<Method>();
        for (Class<?> c = modClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            Arrays.sort(methods, new Comparator<Method>() {
                public int compare(Method a, Method b) {
                    return a.getName().compareTo(b.getName());
                }
            });
            for (Method m : methods) {
                if (!m.isAnnotationPresent(Mod.EventHandler.class)) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !params[0].isInstance(event)) continue;
                handlers.add(m);
            }
        }
        for (Method m : handlers) {
            m.setAccessible(true);
            try {
                m.invoke(Modifier.isStatic(m.getModifiers()) ? null : instance, event);
            } catch (InvocationTargetException e) {
                throw unwrap(e);
            }
        }
    }

    private static Object construct(Class<?> type) throws IllegalAccessException {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " has no no-arg constructor", e);
        } catch (InstantiationException e) {
            throw new IllegalStateException("cannot instantiate " + type.getName(), e);
        }
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) return (RuntimeException) cause;
        if (cause instanceof Error) throw (Error) cause;
        return new RuntimeException(cause);
    }
}
