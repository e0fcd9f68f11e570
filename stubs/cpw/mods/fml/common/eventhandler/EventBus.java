// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A plain event bus. register(Object) finds the public methods annotated with @SubscribeEvent that take
 * exactly one parameter (on the object's class and its superclasses); post(Event) calls, in registration
 * order, every handler whose parameter type is assignable from the event's class.
 */
public class EventBus {
    private static final class Handler {
        final Object target;
        final Method method;
        final Class<?> type;

        Handler(Object target, Method method) {
            this.target = target;
            this.method = method;
            this.type = method.getParameterTypes()[0];
        }
    }

    private final List<Object> listeners = new ArrayList<Object>();
    private final List<Handler> handlers = new ArrayList<Handler>();

    public synchronized void register(Object target) {
        if (target == null) throw new NullPointerException("listener");
        for (Object o : listeners) {
            if (o == target) return; // already registered
        }
        List<Handler> found = new ArrayList<Handler>();
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            // Declared-method order is unspecified; sort so the call order is stable.
            Arrays.sort(methods, new Comparator<Method>() {
                public int compare(Method a, Method b) {
                    return key(a).compareTo(key(b));
                }
            });
            for (Method m : methods) {
                if (m.isBridge() || m.isSynthetic()) continue;
                String k = key(m);
                if (!seen.add(k)) continue; // overridden in a subclass: only the override counts
                if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
                if (!Modifier.isPublic(m.getModifiers()) || Modifier.isStatic(m.getModifiers())) continue;
                if (m.getParameterTypes().length != 1) continue;
                m.setAccessible(true); // the declaring class itself may be non-public
                found.add(new Handler(target, m));
            }
        }
        listeners.add(target);
        handlers.addAll(found);
    }

    /** Calls every matching handler; returns true if the event ended up cancelled. */
    public boolean post(Event event) {
        List<Handler> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<Handler>(handlers);
        }
        for (Handler h : snapshot) {
            if (!h.type.isInstance(event)) continue;
            try {
                h.method.invoke(h.target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }

    /** The registered listener objects, in registration order (a copy). */
    public synchronized List<Object> listeners() {
        return new ArrayList<Object>(listeners);
    }

    private static String key(Method m) {
        return m.getName() + Arrays.toString(m.getParameterTypes());
    }
}
