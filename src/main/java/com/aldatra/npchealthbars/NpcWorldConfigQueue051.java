/*
 * Collects NpcWorldBarConfig updates sent by players in a concurrent queue. applyPending later
 * drains the queue, writing each config into the target NPC's entity data under DADHBWorldV4 and
 * broadcasting the entity. Every access to game objects goes through reflection helpers that try
 * one method or field name and then a second. Permission is checked when an update is applied, not
 * when it is queued.
 */
package com.aldatra.npchealthbars;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues NPC world bar configs sent by players and applies them later through reflection.
 */
public final class NpcWorldConfigQueue051 {
    /**
     * The lock-free queue lets enqueue and applyPending be called from different threads.
     */
    private static final Queue<Entry> QUEUE = new ConcurrentLinkedQueue<Entry>();

    private NpcWorldConfigQueue051() {
    }

    /**
     * Queues a copy, so later edits to the caller's config do not change the pending update. A
     * null player or config is ignored without notice.
     */
    public static void enqueue(Object player, int entityId, NpcWorldBarConfig config) {
        if (player == null || config == null) {
            return;
        }
        QUEUE.offer(new Entry(player, entityId, config.copy()));
    }

    /**
     * Drains the queue until it is empty. Each entry has its own try block, so an exception skips
     * only that entry. An entry that fails a check is dropped and never retried.
     */
    public static void applyPending() {
        Entry entry;
        while ((entry = QUEUE.poll()) != null) {
            try {
                if (!canConfigure(entry.player)) {
                    continue;
                }
                Object world = getField(entry.player, "field_70170_p", "worldObj");
                if (world == null) {
                    continue;
                }
                Object entity = findEntity(world, entry.entityId);
                // Accepts any class whose name contains noppes.npcs. This test is looser than the
                // package check in LinkedHealthBarManager.
                if (entity == null || !entity.getClass().getName().contains("noppes.npcs")) {
                    continue;
                }

                Object data = invokeNoArgs(entity, "getEntityData");
                if (data == null) {
                    continue;
                }
                // Clamps before writeNBT is called by reflection. DADHBWorldV4 is one of the keys
                // LinkedHealthBarManager shares across linked NPCs.
                entry.config.clamp();
                Object tag = invokeNoArgs(entry.config, "writeNBT");
                if (tag == null) {
                    continue;
                }

                // Writes using the first method name. If the key is still absent afterwards, it
                // retries with setTag, passing the same tag object.
                invokeByNameAndCount(data, "func_74782_a", 2, "DADHBWorldV4", tag);
                if (!hasTag(data, "DADHBWorldV4")) {
                    invokeByNameAndCount(data, "setTag", 2, "DADHBWorldV4", tag);
                }
                broadcast(entity);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns false when the class or method is missing, when the call throws, or when the result
     * is anything other than Boolean TRUE.
     */
    private static boolean canConfigure(Object player) {
        try {
            Class<?> serverEvents = Class.forName("com.aldatra.npchealthbars.HealthBarServerEvents");
            for (Method method : serverEvents.getDeclaredMethods()) {
                if (method.getName().equals("canConfigure") && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    Object value = method.invoke(null, new Object[]{player});
                    return value instanceof Boolean && ((Boolean) value).booleanValue();
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static void broadcast(Object entity) {
        try {
            Class<?> serverEvents = Class.forName("com.aldatra.npchealthbars.HealthBarServerEvents");
            for (Method method : serverEvents.getDeclaredMethods()) {
                if (method.getName().equals("broadcastNow") && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    method.invoke(null, new Object[]{entity});
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries two lookup methods first. Failing both, it scans the loaded entity list, reading each
     * candidate's id through either of two methods. Returns null when the list is missing or no id
     * matches.
     */
    private static Object findEntity(Object world, int id) {
        Object entity = invokeByNameAndCount(world, "func_73045_a", 1, Integer.valueOf(id));
        if (entity == null) {
            entity = invokeByNameAndCount(world, "getEntityByID", 1, Integer.valueOf(id));
        }
        if (entity != null) {
            return entity;
        }

        Object list = getField(world, "field_72996_f", "loadedEntityList");
        if (!(list instanceof List)) {
            return null;
        }
        for (Object candidate : (List) list) {
            Object candidateId = invokeNoArgs(candidate, "func_145782_y");
            if (!(candidateId instanceof Number)) {
                candidateId = invokeNoArgs(candidate, "getEntityId");
            }
            if (candidateId instanceof Number && ((Number) candidateId).intValue() == id) {
                return candidate;
            }
        }
        return null;
    }

    private static boolean hasTag(Object data, String key) {
        Object result = invokeByNameAndCount(data, "func_74764_b", 1, key);
        if (!(result instanceof Boolean)) {
            result = invokeByNameAndCount(data, "hasKey", 1, key);
        }
        return result instanceof Boolean && ((Boolean) result).booleanValue();
    }

    private static Object invokeNoArgs(Object target, String method) {
        return invokeByNameAndCount(target, method, 0);
    }

    /**
     * Walks from the runtime class up through its superclasses and invokes the first method whose
     * name and parameter count match. If that call throws, the walk moves on to the next
     * candidate. Argument types are not checked. Returns null when nothing matches, when every
     * call fails, and when the method returns null or is void, so callers cannot tell these cases
     * apart.
     */
    private static Object invokeByNameAndCount(Object target, String method, int count, Object... args) {
        if (target == null) {
            return null;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method m : type.getDeclaredMethods()) {
                if (!m.getName().equals(method) || m.getParameterTypes().length != count) {
                    continue;
                }
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Searches the whole class hierarchy for the first name before trying the second. The first
     * declared field found wins, and null means neither name exists.
     */
    private static Object getField(Object target, String obfuscated, String readable) {
        if (target == null) {
            return null;
        }
        String[] names = new String[]{obfuscated, readable};
        for (String name : names) {
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static final class Entry {
        final Object player;
        final int entityId;
        final NpcWorldBarConfig config;

        Entry(Object player, int entityId, NpcWorldBarConfig config) {
            this.player = player;
            this.entityId = entityId;
            this.config = config;
        }
    }
}
