/*
 * The cache is filled in two ways: each client-world join event adds an NPC, and copyTo scans the
 * world's loaded entity list whenever it is called for a world other than worldToken. Each copyTo
 * also prunes dead NPCs and NPCs in another world, then copies the list into the caller's list.
 * Renderer state is reset by writing named fields of the bound renderer through reflection, so
 * bindRenderer must be called before any of that takes effect. install must run for any of the
 * event handlers to be called.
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

/**
 * Client-side cache of custom NPC entities in the current world, guarded by LOCK. Per-NPC renderer
 * and synced state is dropped when an NPC leaves the cache; all renderer state goes when the world
 * changes, and the synced state too when the client leaves.
 */
public final class NpcCacheEvents
{
    /**
     * Guards NPCS, worldToken, installed and rendererRef.
     */
    private static final Object LOCK = new Object();
    /**
     * Entries are kept distinct by identity (==), not by equals.
     */
    private static final ArrayList<Object> NPCS = new ArrayList<Object>();
    /**
     * The world the cache belongs to; null after a full clear, so the next copyTo for any non-null
     * world rebuilds the list.
     */
    private static Object worldToken;
    private static boolean installed;
    /**
     * Held weakly so the cache does not keep a renderer alive; empty until bindRenderer, and while
     * empty all renderer clearing is skipped.
     */
    private static WeakReference<Object> rendererRef = new WeakReference<Object>(null);

    /**
     * Resolved lazily by isNpc; if the class cannot be found it stays null and the lookup is tried
     * again on every call.
     */
    private static Class<?> npcClass;

    public static void install()
    {
        synchronized(LOCK)
        {
            // Later calls return here, so the listener is never registered twice.
            if(installed) return;
            installed = true;

            NpcCacheEvents listener = new NpcCacheEvents();
            MinecraftForge.EVENT_BUS.register(listener);

            try
            {
                // The same listener is also put on the FML bus, which posts the disconnect and
                // dimension-change events; if that fails, only the Forge bus registration remains.
                FMLCommonHandler.instance().bus().register(listener);
            }
            catch(Throwable ignored)
            {
            }
        }
    }

    public static void bindRenderer(Object renderer)
    {
        synchronized(LOCK)
        {
            rendererRef = new WeakReference<Object>(renderer);
        }
    }

    @SubscribeEvent
    public void onJoin(EntityJoinWorldEvent event)
    {
        // Single player posts the integrated server's joins on the same bus: only client worlds count.
        if(event == null || !isNpc(event.entity) || event.world == null || !event.world.field_72995_K) return;
        synchronized(LOCK)
        {
            // The first join in a new world drops the old world's NPCs and renderer state; unlike
            // copyTo, it does not scan the new world.
            if(worldToken != event.world)
            {
                worldToken = event.world;
                NPCS.clear();
                clearRendererState();
            }
            addIdentity(event.entity);
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event)
    {
        // There is no client-world check here, so in single player a server-side death also clears
        // the state kept for that entity id.
        if(event == null || !isNpc(event.entityLiving)) return;
        remove(event.entityLiving);
    }

    @SubscribeEvent
    public void onWorldUnload(WorldEvent.Unload event)
    {
        synchronized(LOCK)
        {
            // A null event or an untracked cache also clears everything; an unload of some other
            // world leaves the cache alone.
            if(event == null || worldToken == null || event.world == worldToken)
            {
                clearEverything();
            }
        }
    }

    @SubscribeEvent
    public void onDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event)
    {
        synchronized(LOCK)
        {
            clearEverything();
        }
    }

    @SubscribeEvent
    public void onDimension(PlayerEvent.PlayerChangedDimensionEvent event)
    {
        synchronized(LOCK)
        {
            clearEverything();
        }
    }

    /**
     * Example: called with world B while worldToken is A, the list is emptied, the renderer state
     * cleared and B's loaded entities scanned; later calls with B only prune. The caller gets a
     * snapshot, so it can iterate without holding LOCK.
     */
    public static void copyTo(List out, Object world)
    {
        if(out == null) return;
        synchronized(LOCK)
        {
            // A null world with a tracked worldToken sets the token to null and empties the list;
            // bootstrap then returns at once.
            if(worldToken != world)
            {
                worldToken = world;
                NPCS.clear();
                clearRendererState();
                bootstrap(world);
            }
            prune(world);
            out.clear();
            out.addAll(NPCS);
        }
    }

    public static void remove(Object npc)
    {
        if(npc == null) return;
        synchronized(LOCK)
        {
            Iterator it = NPCS.iterator();
            while(it.hasNext())
            {
                if(it.next() == npc) it.remove();
            }
            // Renderer and synced state for the id are cleared even when the NPC was not cached.
            clearNpcState(entityId(npc));
        }
    }

    private static void bootstrap(Object world)
    {
        if(world == null) return;
        // Read by field, trying the readable name and then the field_ name at each class level.
        Object list = fieldValue(world, "loadedEntityList", "field_72996_f");
        if(!(list instanceof Iterable)) return;
        for(Object o : (Iterable)list)
        {
            if(isNpc(o)) addIdentity(o);
        }
    }

    private static void prune(Object world)
    {
        Iterator it = NPCS.iterator();
        while(it.hasNext())
        {
            Object npc = it.next();
            // The world is compared by identity with the world passed to copyTo.
            if(npc == null || !alive(npc) || entityWorld(npc) != world)
            {
                // The id is read before removal so the NPC's renderer and synced state can be
                // cleared afterwards.
                int id = entityId(npc);
                it.remove();
                clearNpcState(id);
            }
        }
    }

    /**
     * Linear scan by identity; the list is expected to stay small.
     */
    private static void addIdentity(Object npc)
    {
        for(Object o : NPCS)
            if(o == npc) return;
        NPCS.add(npc);
    }

    private static boolean isNpc(Object entity)
    {
        if(entity == null) return false;
        try
        {
            if(npcClass == null) npcClass = Class.forName("noppes.npcs.entity.EntityCustomNpc");
            return npcClass.isInstance(entity);
        }
        catch(Throwable ignored)
        {
            return false;
        }
    }

    private static boolean alive(Object entity)
    {
        if(entity == null) return false;
        try
        {
            // The method is preferred; if it is missing or throws, the isDead field decides
            // instead.
            Method isAlive = method(entity.getClass(), "isEntityAlive", "func_70089_S");
            if(isAlive != null) return Boolean.TRUE.equals(isAlive.invoke(entity));
        }
        catch(Throwable ignored)
        {
        }
        Object dead = fieldValue(entity, "isDead", "field_70128_L");
        // When isDead cannot be read as a Boolean, the entity counts as alive.
        return !(dead instanceof Boolean) || !((Boolean)dead).booleanValue();
    }

    private static Object entityWorld(Object entity)
    {
        return fieldValue(entity, "worldObj", "field_70170_p");
    }

    private static int entityId(Object entity)
    {
        // Integer.MIN_VALUE means the id is unknown; clearNpcState ignores it.
        if(entity == null) return Integer.MIN_VALUE;
        try
        {
            Method getId = method(entity.getClass(), "getEntityId", "func_145782_y");
            return getId == null ? Integer.MIN_VALUE : ((Number)getId.invoke(entity)).intValue();
        }
        catch(Throwable ignored)
        {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Walks up from the given type, trying readable and then obfuscated at each level. Only no-argument
     * methods match. Returns null if none is found.
     */
    private static Method method(Class<?> type, String readable, String obfuscated)
    {
        Class<?> current = type;
        while(current != null)
        {
            try
            {
                // getDeclaredMethod sees private methods but not inherited ones, which is why each
                // superclass is tried in turn.
                Method m = current.getDeclaredMethod(readable);
                m.setAccessible(true);
                return m;
            }
            catch(Throwable ignored)
            {
            }
            try
            {
                Method m = current.getDeclaredMethod(obfuscated);
                m.setAccessible(true);
                return m;
            }
            catch(Throwable ignored)
            {
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Returns null both when the field is absent at every level and when its value is null;
     * callers cannot tell these apart.
     */
    private static Object fieldValue(Object target, String readable, String obfuscated)
    {
        if(target == null) return null;
        Class<?> type = target.getClass();
        while(type != null)
        {
            try
            {
                Field f = type.getDeclaredField(readable);
                f.setAccessible(true);
                return f.get(target);
            }
            catch(Throwable ignored)
            {
            }
            try
            {
                Field f = type.getDeclaredField(obfuscated);
                f.setAccessible(true);
                return f.get(target);
            }
            catch(Throwable ignored)
            {
            }
            type = type.getSuperclass();
        }
        return null;
    }

    private static void clearNpcState(int entityId)
    {
        if(entityId == Integer.MIN_VALUE) return;
        // The health bar mode is cleared even when no renderer is bound.
        ClientHealthBarModes.remove(entityId);
        Object renderer = rendererRef.get();
        if(renderer == null) return;
        Integer id = Integer.valueOf(entityId);
        // The renderer maps are keyed by boxed Integer ids, so the int is boxed before removal.
        clearMapKey(renderer, "damageStates", id);
        clearMapKey(renderer, "shieldStates", id);
        clearMapKey(renderer, "focusUntil", id);
        clearMapKey(renderer, "bossVisuals", id);
        // Boss bar extras for the id are cleared only when a renderer is bound, because the method
        // returns earlier otherwise.
        BossBarEnhancements.clear(entityId);
    }

    private static void clearMapKey(Object renderer, String fieldName, Object key)
    {
        try
        {
            // Only fields declared on the renderer's own class are found; a missing field or a
            // non-Map value is skipped silently.
            Field f = renderer.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            Object map = f.get(renderer);
            if(map instanceof Map) ((Map)map).remove(key);
        }
        catch(Throwable ignored)
        {
        }
    }

    /**
     * Empties the four per-NPC maps and the renderer's cached NPC list, then resets its scan and
     * boss overlay fields; each field is handled on its own, so one missing field does not stop
     * the rest.
     */
    private static void clearRendererState()
    {
        Object renderer = rendererRef.get();
        if(renderer == null) return;
        String[] maps = new String[] { "damageStates", "shieldStates", "focusUntil", "bossVisuals" };
        for(String name : maps)
        {
            try
            {
                Field f = renderer.getClass().getDeclaredField(name);
                f.setAccessible(true);
                Object v = f.get(renderer);
                if(v instanceof Map) ((Map)v).clear();
            }
            catch(Throwable ignored)
            {
            }
        }
        try
        {
            Field f = renderer.getClass().getDeclaredField("cachedNpcs");
            f.setAccessible(true);
            Object v = f.get(renderer);
            if(v instanceof List) ((List)v).clear();
        }
        catch(Throwable ignored)
        {
        }
        setField(renderer, "cachedWorld", null);
        setField(renderer, "lastScanTick", Long.valueOf(Long.MIN_VALUE));
        setField(renderer, "customBossForOverlay", null);
        setField(renderer, "tintedNativeBossForOverlay", null);
        setField(renderer, "suppressNativeBossOverlay", Boolean.FALSE);
    }

    private static void setField(Object target, String name, Object value)
    {
        try
        {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // long and boolean fields are set through their primitive setters; a failure leaves
            // the field's old value in place.
            if(f.getType() == long.class && value instanceof Long)
            {
                f.setLong(target, ((Long)value).longValue());
            }
            else if(f.getType() == boolean.class && value instanceof Boolean)
            {
                f.setBoolean(target, ((Boolean)value).booleanValue());
            }
            else
            {
                f.set(target, value);
            }
        }
        catch(Throwable ignored)
        {
        }
    }

    /**
     * Callers hold LOCK. Also resets the linked, target and synced NPC state and all boss bar
     * extras.
     */
    private static void clearEverything()
    {
        BossBarEnhancements.clearAll();
        NPCS.clear();
        // With worldToken null, the next copyTo or join for any world starts a fresh cache.
        worldToken = null;
        clearRendererState();
        ClientLinkedState.clear();
        ClientTargetState.clear();
        ClientHealthBarModes.clear();
    }
}
