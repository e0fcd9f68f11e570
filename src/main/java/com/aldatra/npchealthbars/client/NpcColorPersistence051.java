/*
 * Saves an NPC's color config onto its entity data under a fixed key, asking the config for its
 * compound through writeNBT and storing it with the data's own setter, all through reflection.
 * Methods are found by name across the class hierarchy, by argument count or by argument type.
 * preferIncoming hands over to LinkedIncomingColorFix051.prefer, which in turn calls persistLocal
 * by name. Every failure is swallowed.
 */
package com.aldatra.npchealthbars.client;

import java.lang.reflect.Method;

public final class NpcColorPersistence051
{
    private static final String KEY = "DADHBWorldColors";

    private NpcColorPersistence051()
    {
    }

    /**
     * Does nothing when the entity has no getEntityData result or writeNBT returns null; the func_
     * setter is tried first and the readable setTag is the fallback.
     */
    public static void persistLocal(Object entity, Object config)
    {
        if(entity == null || config == null) return;
        try
        {
            Object data = invokeNoArgs(entity, "getEntityData");
            if(data == null) return;
            Object tag = invokeNoArgs(config, "writeNBT");
            if(tag == null) return;
            // invokeTwo gives false when no matching method exists or the call throws, and only
            // then is the fallback tried.
            if(!invokeTwo(data, "func_74782_a", KEY, tag)) invokeTwo(data, "setTag", KEY, tag);
        }
        catch(Throwable ignored)
        {
        }
    }

    public static Object preferIncoming(Object entity, Object incoming)
    {
        return LinkedIncomingColorFix051.prefer(entity, incoming);
    }

    /**
     * A non-Boolean result means the lookup or the call failed, so the readable name is tried next
     * and false is the final answer.
     */
    private static boolean hasKey(Object compound, String key)
    {
        Object v = invokeOne(compound, "func_74764_b", key);
        if(v instanceof Boolean) return ((Boolean)v).booleanValue();
        v = invokeOne(compound, "hasKey", key);
        return v instanceof Boolean && ((Boolean)v).booleanValue();
    }

    private static Object invokeNoArgs(Object target, String name)
    {
        if(target == null) return null;
        try
        {
            // Matches by name and parameter count alone; among same-count overloads the first one
            // returned by getDeclaredMethods wins.
            Method m = find(target.getClass(), name, 0);
            if(m == null) return null;
            m.setAccessible(true);
            return m.invoke(target);
        }
        catch(Throwable ignored)
        {
            return null;
        }
    }

    private static Object invokeOne(Object target, String name, Object arg)
    {
        if(target == null) return null;
        try
        {
            Method m = findCompatible(target.getClass(), name, new Object[] { arg });
            if(m == null) return null;
            m.setAccessible(true);
            return m.invoke(target, arg);
        }
        catch(Throwable ignored)
        {
            return null;
        }
    }

    private static boolean invokeTwo(Object target, String name, Object a, Object b)
    {
        if(target == null) return false;
        try
        {
            Method m = findCompatible(target.getClass(), name, new Object[] { a, b });
            if(m == null) return false;
            m.setAccessible(true);
            m.invoke(target, a, b);
            return true;
        }
        catch(Throwable ignored)
        {
            return false;
        }
    }

    private static Method find(Class<?> clazz, String name, int count)
    {
        Class<?> current = clazz;
        while(current != null)
        {
            for(Method m : current.getDeclaredMethods())
            {
                if(name.equals(m.getName()) && m.getParameterTypes().length == count) return m;
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Matches by name, parameter count and argument types, searching the class first and then each
     * superclass.
     */
    private static Method findCompatible(Class<?> clazz, String name, Object[] args)
    {
        Class<?> current = clazz;
        while(current != null)
        {
            for(Method m : current.getDeclaredMethods())
            {
                if(!name.equals(m.getName())) continue;
                Class<?>[] p = m.getParameterTypes();
                if(p.length != args.length) continue;
                boolean ok = true;
                for(int i=0; i<p.length; i++)
                {
                    // A null argument fits any parameter. A boxed argument does not fit a
                    // primitive parameter: an Integer against an int parameter fails
                    // isAssignableFrom.
                    if(args[i] != null && !p[i].isAssignableFrom(args[i].getClass()))
                    {
                        ok = false;
                        break;
                    }
                }
                if(ok) return m;
            }
            current = current.getSuperclass();
        }
        return null;
    }
}
