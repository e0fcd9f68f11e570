/*
 * Keeps a client-side list of Custom NPC entities for the current world and clears the per-entity
 * state held by a bound renderer, ClientHealthBarModes and BossBarEnhancements when an NPC dies,
 * is dropped, or the world goes away. Forge and FML events feed the list: client-world joins add
 * by identity, deaths remove, and world unload, disconnect or dimension change wipe everything.
 * copyTo gives a caller a snapshot, rebuilding from the world's loaded entities when the world
 * differs and pruning dead or moved NPCs. Entity and renderer members are reached by reflection,
 * and lookup failures are swallowed.
 */
package com.aldatra.npchealthbars.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.world.WorldEvent;

public final class NpcCacheEvents {

    /**
     * Guards NPCS, worldToken, installed and rendererRef; every public method and event handler
     * takes it before touching them.
     */
    private static final Object LOCK = new Object();
    /**
     * Holds each NPC at most once, compared with == rather than equals, via addIdentity.
     */
    private static final ArrayList<Object> NPCS = new ArrayList<Object>();

    /**
     * The world the list belongs to, compared by reference; null means no world is cached yet.
     */
    private static Object worldToken = null;
    private static boolean installed = false;
    /**
     * Weak, so this cache does not keep the renderer reachable; once it is collected, the renderer
     * clearing steps are skipped.
     */
    private static WeakReference<Object> rendererRef = new WeakReference<Object>(null);

    /**
     * Loaded lazily by isNpc; if loading fails it stays null, so each later check retries and
     * answers false.
     */
    private static Class<?> npcClass;

    public static void install() {
        synchronized (LOCK) {
            // Repeated install calls return here, so the handler is never registered twice and
            // events are not handled twice.
            if (installed) {
                return;
            }
            installed = true;
            NpcCacheEvents instance = new NpcCacheEvents();
            MinecraftForge.EVENT_BUS.register(instance);
            try {
                // The FML bus carries the disconnect and dimension events; if registering fails,
                // only the Forge bus handlers stay active.
                FMLCommonHandler.instance().bus().register(instance);
            } catch (Throwable ignored) {
            }
        }
    }

    public static void bindRenderer(Object renderer) {
        synchronized (LOCK) {
            rendererRef = new WeakReference<Object>(renderer);
        }
    }

    @SubscribeEvent
    public void onJoin(EntityJoinWorldEvent e) {
        // Single player posts the integrated server's joins on the same bus: only client worlds count.
        if (e == null || !isNpc(e.entity) || e.world == null || !e.world.field_72995_K) {
            return;
        }
        synchronized (LOCK) {
            // A join from a world other than the cached one means the list is stale, so it is
            // emptied and the renderer maps reset before the new NPC is added.
            if (worldToken != e.world) {
                worldToken = e.world;
                NPCS.clear();
                clearRendererState();
            }
            addIdentity(e.entity);
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent e) {
        if (e == null || !isNpc(e.entityLiving)) {
            return;
        }
        remove(e.entityLiving);
    }

    @SubscribeEvent
    public void onWorldUnload(WorldEvent.Unload e) {
        synchronized (LOCK) {
            // A null event or an empty cache clears unconditionally; otherwise only unloading the
            // cached world clears, so unloading any other world leaves the list alone.
            if (e == null || worldToken == null || e.world == worldToken) {
                clearEverything();
            }
        }
    }

    @SubscribeEvent
    public void onDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent e) {
        synchronized (LOCK) {
            clearEverything();
        }
    }

    @SubscribeEvent
    public void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        synchronized (LOCK) {
            clearEverything();
        }
    }

    public static void copyTo(List out, Object world) {
        if (out == null) {
            return;
        }
        synchronized (LOCK) {
            // Example: the cache holds world A and the caller passes world B; the token becomes B,
            // list and renderer state are emptied, and bootstrap adds the NPCs already loaded in
            // B.
            if (worldToken != world) {
                worldToken = world;
                NPCS.clear();
                clearRendererState();
                bootstrap(world);
            }
            // Runs on every call, so NPCs that died without a death event or now report another
            // world are dropped before the copy.
            prune(world);
            // Filling the caller's list from scratch lets it be iterated after the lock is
            // released without seeing later changes.
            out.clear();
            out.addAll(NPCS);
        }
    }

    /**
     * Matches by identity and removes every occurrence. The renderer and synced state for the
     * entity id are cleared even when the entity was not cached.
     */
    public static void remove(Object npc) {
        if (npc == null) {
            return;
        }
        synchronized (LOCK) {
            Iterator<Object> it = NPCS.iterator();
            while (it.hasNext()) {
                if (it.next() == npc) {
                    it.remove();
                }
            }
            // Cleared even when nothing was removed; an entity whose id can't be read yields the
            // sentinel and clears nothing.
            clearNpcState(entityId(npc));
        }
    }

    private static void bootstrap(Object world) {
        if (world == null) {
            return;
        }
        // If the list field is missing or not Iterable, the cache stays empty until joins arrive.
        Object entitiesObj = fieldValue(world, "loadedEntityList", "field_72996_f");
        if (!(entitiesObj instanceof Iterable)) {
            return;
        }
        for (Object entity : (Iterable<?>) entitiesObj) {
            if (isNpc(entity)) {
                addIdentity(entity);
            }
        }
    }

    private static void prune(Object world) {
        Iterator<Object> it = NPCS.iterator();
        while (it.hasNext()) {
            Object npc = it.next();
            // The iterator removes entries safely mid-loop; a null entry gets the sentinel id, so
            // clearNpcState skips it.
            if (npc == null || !alive(npc) || entityWorld(npc) != world) {
                int id = entityId(npc);
                it.remove();
                clearNpcState(id);
            }
        }
    }

    private static void addIdentity(Object npc) {
        // Linear identity scan, so adding costs time proportional to the list size.
        for (Object existing : NPCS) {
            if (existing == npc) {
                return;
            }
        }
        NPCS.add(npc);
    }

    private static boolean isNpc(Object entity) {
        if (entity == null) {
            return false;
        }
        try {
            if (npcClass == null) {
                npcClass = Class.forName("noppes.npcs.entity.EntityCustomNpc");
            }
            return npcClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean alive(Object entity) {
        if (entity == null) {
            return false;
        }
        try {
            // Prefers the alive method; if it is missing or the call throws, the isDead field
            // decides.
            Method m = method(entity.getClass(), "isEntityAlive", "func_70089_S");
            if (m != null) {
                return Boolean.TRUE.equals(m.invoke(entity));
            }
        } catch (Throwable ignored) {
        }
        Object dead = fieldValue(entity, "isDead", "field_70128_L");
        // A missing or non-Boolean isDead counts as alive; only isDead equal to true counts as
        // dead.
        return !(dead instanceof Boolean) || !((Boolean) dead).booleanValue();
    }

    private static Object entityWorld(Object entity) {
        return fieldValue(entity, "worldObj", "field_70170_p");
    }

    private static int entityId(Object entity) {
        if (entity == null) {
            // Integer.MIN_VALUE is the "no id" sentinel that clearNpcState ignores.
            return Integer.MIN_VALUE;
        }
        try {
            Method m = method(entity.getClass(), "getEntityId", "func_145782_y");
            if (m == null) {
                return Integer.MIN_VALUE;
            }
            Object value = m.invoke(entity);
            return value instanceof Number ? ((Number) value).intValue() : Integer.MIN_VALUE;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    private static Method method(Class<?> type, String readable, String obfuscated) {
        Class<?> current = type;
        while (current != null) {
            try {
                Method m = current.getDeclaredMethod(readable);
                m.setAccessible(true);
                return m;
            } catch (Throwable ignored) {
                try {
                    Method m = current.getDeclaredMethod(obfuscated);
                    m.setAccessible(true);
                    return m;
                } catch (Throwable ignoredAgain) {
                    current = current.getSuperclass();
                }
            }
        }
        return null;
    }

    /**
     * Same superclass walk as method, returning the value; null means either no such field or a
     * null value.
     */
    private static Object fieldValue(Object instance, String readable, String obfuscated) {
        if (instance == null) {
            return null;
        }
        Class<?> current = instance.getClass();
        while (current != null) {
            try {
                Field f = current.getDeclaredField(readable);
                f.setAccessible(true);
                return f.get(instance);
            } catch (Throwable ignored) {
                try {
                    Field f = current.getDeclaredField(obfuscated);
                    f.setAccessible(true);
                    return f.get(instance);
                } catch (Throwable ignoredAgain) {
                    current = current.getSuperclass();
                }
            }
        }
        return null;
    }

    private static void clearNpcState(int entityId) {
        // Sentinel ids from entityId never reach the maps.
        if (entityId == Integer.MIN_VALUE) {
            return;
        }
        ClientHealthBarModes.remove(entityId);
        Object renderer = rendererRef.get();
        if (renderer == null) {
            return;
        }
        Integer key = Integer.valueOf(entityId);
        // getDeclaredField on the renderer's own class only, so a map declared in a superclass is
        // silently not cleared.
        clearMapKey(renderer, "damageStates", key);
        clearMapKey(renderer, "shieldStates", key);
        clearMapKey(renderer, "focusUntil", key);
        clearMapKey(renderer, "bossVisuals", key);
        BossBarEnhancements.clear(entityId);
    }

    private static void clearMapKey(Object renderer, String fieldName, Object key) {
        try {
            Field f = renderer.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            Object value = f.get(renderer);
            if (value instanceof Map) {
                ((Map<?, ?>) value).remove(key);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Wipes every renderer map and cached field, not only one entity's entries, and does nothing
     * when no renderer is bound.
     */
    private static void clearRendererState() {
        Object renderer = rendererRef.get();
        if (renderer == null) {
            return;
        }
        String[] maps = new String[]{"damageStates", "shieldStates", "focusUntil", "bossVisuals"};
        for (String name : maps) {
            try {
                Field f = renderer.getClass().getDeclaredField(name);
                f.setAccessible(true);
                Object value = f.get(renderer);
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                }
            } catch (Throwable ignored) {
            }
        }
        try {
            Field f = renderer.getClass().getDeclaredField("cachedNpcs");
            f.setAccessible(true);
            Object value = f.get(renderer);
            if (value instanceof List) {
                ((List<?>) value).clear();
            }
        } catch (Throwable ignored) {
        }
        setField(renderer, "cachedWorld", null);
        // setField writes this through setLong when the field is a primitive long.
        setField(renderer, "lastScanTick", Long.valueOf(Long.MIN_VALUE));
        setField(renderer, "customBossForOverlay", null);
        setField(renderer, "tintedNativeBossForOverlay", null);
        setField(renderer, "suppressNativeBossOverlay", Boolean.FALSE);
    }

    private static void setField(Object instance, String name, Object value) {
        try {
            Field f = instance.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // Primitive long and boolean fields are set with their typed setters; any other
            // mismatch, such as null into a primitive, throws and is swallowed.
            if (f.getType() == long.class && value instanceof Long) {
                f.setLong(instance, ((Long) value).longValue());
            } else if (f.getType() == boolean.class && value instanceof Boolean) {
                f.setBoolean(instance, ((Boolean) value).booleanValue());
            } else {
                f.set(instance, value);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only called with LOCK held; resetting worldToken to null makes the next copyTo with a
     * non-null world rescan that world.
     */
    private static void clearEverything() {
        BossBarEnhancements.clearAll();
        NPCS.clear();
        worldToken = null;
        clearRendererState();
        ClientHealthBarModes.clear();
    }
}
