/*
 * Forces the stored world-color mode of an entity to custom, but only for entities whose data
 * carries the linked-same-name flag. Both public entry points check that flag through isLinked and
 * then call forceCustomDirect, which does no flag check itself. It reads the colors compound from
 * the entity data, sets its Mode byte to the custom value and stores the compound back under the
 * same key. All game data is reached through Reflect049, and any missing data, missing method or
 * thrown error gives false.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.NpcBarColorConfig;

import java.lang.reflect.Method;

public final class LinkedHpColorFix051
{
    private static final String LINKED_KEY = "DADHBLinkedSameName";
    private static final String COLORS_KEY = "DADHBWorldColors";
    private static final String MODE_KEY = "Mode";

    private LinkedHpColorFix051()
    {
    }

    public static boolean forceCustomForSameName(Object entity)
    {
        if(!isLinked(entity)) return false;
        return forceCustomDirect(entity);
    }

    public static boolean enforce(Object entity)
    {
        if(!isLinked(entity)) return false;
        return forceCustomDirect(entity);
    }

    public static boolean forceCustomDirect(Object entity)
    {
        if(entity == null) return false;
        Object data = Reflect049.entityData(entity);
        if(data == null) return false;

        Object colors = Reflect049.nbtGetTag(data, COLORS_KEY);
        if(colors == null) return false;

        try
        {
            // The func_ name is tried first and the readable setByte second; either must take
            // exactly two parameters.
            Method setByte = Reflect049.method(colors.getClass(), "func_74774_a", 2);
            if(setByte == null) setByte = Reflect049.method(colors.getClass(), "setByte", 2);
            if(setByte == null) return false;

            setByte.setAccessible(true);
            setByte.invoke(colors, MODE_KEY, NpcBarColorConfig.CUSTOM);

            Reflect049.nbtSetTag(data, COLORS_KEY, colors);
            return true;
        }
        catch(Throwable ignored)
        {
            return false;
        }
    }

    /**
     * False when the entity or its data is null, so the callers never reach forceCustomDirect
     * without entity data.
     */
    private static boolean isLinked(Object entity)
    {
        if(entity == null) return false;
        Object data = Reflect049.entityData(entity);
        return data != null && Reflect049.nbtBool(data, LINKED_KEY);
    }
}
