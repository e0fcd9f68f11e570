/*
 * Chooses which color config an NPC entity ends up with. A non-null synced config is saved onto
 * the entity through NpcColorPersistence051, looked up by class name so there is no compile-time
 * link, and is then returned. With no synced config, the entity's local data is rebuilt into a
 * config through a static readNBT on the config class, or null comes back. Every reflective step
 * swallows its errors.
 */
package com.aldatra.npchealthbars.client;

import java.lang.reflect.Method;

public final class LinkedIncomingColorFix051
{
    private static final String COLORS_KEY = "DADHBWorldColors";

    private LinkedIncomingColorFix051()
    {
    }

    /**
     * A non-null incoming config is saved on the entity and returned, so the server's sync wins over
     * the locally stored one. Any failure returns the incoming config unchanged.
     */
    public static Object prefer(Object entity, Object incomingConfig)
    {
        if(entity == null) return incomingConfig;

        try
        {
            if(incomingConfig != null)
            {
                persist(entity, incomingConfig);
                return incomingConfig;
            }
            // Only reached when nothing was synced, so the result is either the locally stored
            // config or null.
            return readLocal(Reflect049.entityData(entity));
        }
        catch(Throwable ignored)
        {
            return incomingConfig;
        }
    }

    private static Object readLocal(Object data)
    {
        if(data == null || !Reflect049.nbtHas(data, COLORS_KEY)) return null;
        try
        {
            Class<?> clazz = Class.forName("com.aldatra.npchealthbars.NpcBarColorConfig");
            // The first static readNBT with one parameter that accepts the data object's class is
            // used; it is given the whole entity data, not the colors sub-tag.
            for(Method m : clazz.getDeclaredMethods())
            {
                if("readNBT".equals(m.getName()) && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isAssignableFrom(data.getClass()))
                {
                    m.setAccessible(true);
                    return m.invoke(null, data);
                }
            }
        }
        catch(Throwable ignored)
        {
        }
        return null;
    }

    /**
     * Errors are swallowed here, so prefer still returns the incoming config even when saving it
     * fails.
     */
    private static void persist(Object entity, Object config)
    {
        try
        {
            Class<?> p = Class.forName("com.aldatra.npchealthbars.client.NpcColorPersistence051");
            Method persistLocal = p.getMethod("persistLocal", Object.class, Object.class);
            persistLocal.invoke(null, entity, config);
        }
        catch(Throwable ignored)
        {
        }
    }
}
