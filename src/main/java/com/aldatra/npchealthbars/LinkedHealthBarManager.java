/*
 * Links NPCs that share a name so that they all carry one set of health-bar settings, stored as
 * NBT tags in each NPC's entity data. A world-keyed map of groups maps each NPC name to a Group,
 * and each Group holds a Profile: copies of the shared tags plus a signature string used to
 * compare entities. Link and unlink requests, NPC joins and a periodic player-tick refresh all
 * feed the same steps. Those steps set or clear the per-entity link flag, overwrite each member's
 * shared tags from the group profile, and then broadcast the entity through HealthBarServerEvents.
 * LINKED_IDS mirrors the flag by entity id for fast lookups.
 */
package com.aldatra.npchealthbars;

import com.aldatra.npchealthbars.client.LinkedHpColorFix051;
import com.aldatra.npchealthbars.client.Reflect049;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server-side state for linking the health bars of NPCs that share the same name.
 *
 * A linked NPC group shares one visual profile: mode, colors, category, scale, world definition and boss-mode settings.
 * Any entity that later becomes part of that group receives it automatically.
 */
public final class LinkedHealthBarManager {
    /**
     * These are the two mode values that this class takes over. handleModeMessage leaves any other
     * mode value to its caller by returning false.
     */
    public static final byte MSG_LINK_ON = 100;
    public static final byte MSG_LINK_OFF = 101;
    /**
     * This is the per-entity link flag in entity data. onNpcJoin and refreshWorld read it to
     * rebuild groups, and mark keeps it in step with LINKED_IDS.
     */
    public static final String NBT_LINKED = "DADHBLinkedSameName";

    /**
     * These are the nine entity-data keys that are copied as a whole between group members.
     * Profile.capture and apply both walk them in this order. A key added here becomes both shared
     * and part of the signature comparison.
     */
    private static final String[] SHARED_KEYS = {
            "DADHealthBarMode",
            "DADHBCategory",
            "DADHBPrimaryColor",
            "DADHBDamageColor",
            "DADHBScale",
            "DADHBWorldColors",
            "DADHBWorldV4",
            "DADHBBossMode",
            "DADHBBossV3"
    };

    /**
     * This map is used as a concurrent set of linked entity ids, and its values are always TRUE.
     * isLinkedEntityId reads it.
     */
    private static final Map<Integer, Boolean> LINKED_IDS = new ConcurrentHashMap<Integer, Boolean>();
    /**
     * Maps each world to its groups, keyed by NPC name. The weak keys let a world's groups drop
     * once nothing else holds the world object. The inner LinkedHashMap keeps the order in which
     * groups were created, and refreshWorld visits them in that order.
     */
    private static final Map<Object, Map<String, Group>> GROUPS = Collections.synchronizedMap(new WeakHashMap<Object, Map<String, Group>>());

    /**
     * A single counter shared by the tick events of every player, not one counter per player.
     */
    private static long ticks;

    private LinkedHealthBarManager() {
    }

    /**
     * Returns false only when the mode is neither link value. For the two link modes it always
     * returns true, even when the request is dropped because the player may not configure, there
     * is no world, no NPC has the id, or the name is empty. Permission comes from
     * HealthBarServerEvents.canConfigure, and any result other than Boolean TRUE denies it.
     */
    public static boolean handleModeMessage(Object message, Object context) {
        byte mode = Reflect049.bytev(message, "mode", (byte) -1);
        if (mode != MSG_LINK_ON && mode != MSG_LINK_OFF) {
            return false;
        }

        int entityId = Reflect049.intv(message, "entityId", -1);
        Object player = Reflect049.get(Reflect049.call(context, "getServerHandler"), "field_147369_b");
        Object allowed = Reflect049.callStatic("com.aldatra.npchealthbars.HealthBarServerEvents", "canConfigure", player);
        if (!(allowed instanceof Boolean) || !((Boolean) allowed).booleanValue()) {
            return true;
        }

        Object world = Reflect049.worldOf(player);
        if (world == null) {
            return true;
        }

        Object entity = findById(world, entityId);
        if (entity == null) {
            return true;
        }

        String name = Reflect049.npcName(entity);
        if (name.length() == 0) {
            return true;
        }

        if (mode == MSG_LINK_ON) {
            enableGroup(world, name, entity);
        } else {
            disableGroup(world, name);
        }
        return true;
    }

    /**
     * Worlds with field_72995_K set are ignored, as are entities that are not NPCs. For an NPC
     * that is already flagged, its id is registered. If no group exists for its name, a group is
     * created from this entity's own tags. An existing group's profile wins over the joining
     * entity.
     */
    public static void onNpcJoin(Object event) {
        Object entity = Reflect049.get(event, "entity");
        Object world = Reflect049.get(event, "world");
        if (entity == null || world == null || Reflect049.boolv(world, "field_72995_K", false) || !isNpc(entity)) {
            return;
        }

        Object data = Reflect049.entityData(entity);
        String name = Reflect049.npcName(entity);
        boolean alreadyLinked = Reflect049.nbtBool(data, NBT_LINKED);
        Map<String, Group> byName = groups(world);
        Group group = byName.get(name);

        if (alreadyLinked) {
            LINKED_IDS.put(Integer.valueOf(Reflect049.entityId(entity)), Boolean.TRUE);
            if (group == null) {
                group = new Group();
                group.profile = Profile.capture(entity);
                byName.put(name, group);
            }
            syncGroup(world, name, group, entity);
            return;
        }

        // An NPC that is not flagged and has no group under its name is left untouched.
        if (group != null) {
            // An NPC joining with the name of a linked group inherits the group settings.
            mark(entity, true);
            apply(group.profile, entity);
            broadcast(entity);
        }
    }

    /**
     * Runs refreshWorld on every 20th call across all players. For example, with two players each
     * sending events, a refresh happens after about ten events from each. Only players whose class
     * name contains EntityPlayerMP, in worlds without field_72995_K set, trigger it.
     */
    public static void onPlayerTick(Object event) {
        ticks++;
        if (ticks % 20L != 0L) {
            return;
        }
        Object player = Reflect049.get(event, "player");
        Object world = Reflect049.worldOf(player);
        if (world == null || Reflect049.boolv(world, "field_72995_K", false) || player == null
                || !player.getClass().getName().contains("EntityPlayerMP")) {
            return;
        }
        refreshWorld(world);
    }

    /**
     * Removes every NPC id in the leaving player's world from LINKED_IDS, linked or not. The NBT
     * flags stay in place, so the next refreshWorld puts linked ids back.
     */
    public static void onLogout(Object event) {
        Object player = Reflect049.get(event, "player");
        Object world = Reflect049.worldOf(player);
        if (world == null) {
            return;
        }
        for (Object entity : Reflect049.worldEntities(world)) {
            if (!isNpc(entity)) {
                continue;
            }
            LINKED_IDS.remove(Integer.valueOf(Reflect049.entityId(entity)));
        }
    }

    public static boolean isLinkedEntityId(int entityId) {
        return LINKED_IDS.containsKey(Integer.valueOf(entityId));
    }

    /**
     * Returns false for a null entity, a missing world or an empty name, and true otherwise. When
     * enabling, the given entity is the source whose settings spread to the rest of the group.
     */
    public static boolean setLinkedByName(Object entity, boolean enabled) {
        if (entity == null) {
            return false;
        }
        Object world = Reflect049.worldOf(entity);
        String name = Reflect049.npcName(entity);
        if (world == null || name.length() == 0) {
            return false;
        }
        if (enabled) {
            enableGroup(world, name, entity);
        } else {
            disableGroup(world, name);
        }
        return true;
    }

    public static boolean isLinkedByName(Object entity) {
        return entity != null && Reflect049.nbtBool(Reflect049.entityData(entity), NBT_LINKED);
    }

    /**
     * Recaptures the profile from this entity, overwriting the group's profile, so this entity's
     * current settings become the group's settings. Returns false for an entity that is not
     * flagged or has no world.
     */
    public static boolean refreshLinked(Object entity) {
        if (!isLinkedByName(entity)) {
            return false;
        }
        Object world = Reflect049.worldOf(entity);
        String name = Reflect049.npcName(entity);
        if (world == null) {
            return false;
        }
        Map<String, Group> byName = groups(world);
        Group group = byName.get(name);
        if (group == null) {
            group = new Group();
            byName.put(name, group);
        }
        group.profile = Profile.capture(entity);
        syncGroup(world, name, group, entity);
        return true;
    }

    /**
     * Always replaces any existing group for the name. forceCustomDirect runs on the source before
     * capture, so the profile includes whatever that call writes. Every same-named NPC, the source
     * included, is then flagged, overwritten and broadcast.
     */
    private static void enableGroup(Object world, String name, Object source) {
        Group group = new Group();
        LinkedHpColorFix051.forceCustomDirect(source);
        group.profile = Profile.capture(source);
        groups(world).put(name, group);

        for (Object entity : sameName(world, name)) {
            mark(entity, true);
            apply(group.profile, entity);
            broadcast(entity);
        }
    }

    /**
     * Clears the flag and broadcasts, but the shared tags that were already copied stay on each
     * entity.
     */
    private static void disableGroup(Object world, String name) {
        groups(world).remove(name);
        for (Object entity : sameName(world, name)) {
            mark(entity, false);
            broadcast(entity);
        }
    }

    /**
     * The first pass recreates a group, from the first flagged NPC found, for any flagged name
     * that has no group. The second pass brings each group's members into line.
     */
    private static void refreshWorld(Object world) {
        Map<String, Group> byName = groups(world);

        for (Object entity : Reflect049.worldEntities(world)) {
            if (!isNpc(entity)) {
                continue;
            }
            Object data = Reflect049.entityData(entity);
            String name = Reflect049.npcName(entity);
            boolean linked = Reflect049.nbtBool(data, NBT_LINKED);
            if (linked && !byName.containsKey(name)) {
                Group group = new Group();
                group.profile = Profile.capture(entity);
                byName.put(name, group);
            }
        }

        // The loop iterates over a snapshot of the entries, so a change to the map during apply or
        // broadcast cannot disturb the iteration.
        for (Map.Entry<String, Group> entry : new ArrayList<Map.Entry<String, Group>>(byName.entrySet())) {
            String name = entry.getKey();
            Group group = entry.getValue();
            List<Object> same = sameName(world, name);
            // A group whose name no longer matches any NPC in the world is kept rather than
            // removed.
            if (same.isEmpty()) {
                continue;
            }

            // Same-named NPCs that are not flagged yet are flagged here.
            for (Object entity : same) {
                if (!Reflect049.nbtBool(Reflect049.entityData(entity), NBT_LINKED)) {
                    mark(entity, true);
                }
            }

            // The first entity whose profile differs from the group's becomes the new group leader.
            String signature = group.profile == null ? null : group.profile.signature;
            Object leader = null;
            for (Object entity : same) {
                Profile candidate = Profile.capture(entity);
                if (signature == null || !candidate.signature.equals(signature)) {
                    leader = entity;
                    break;
                }
            }
            if (leader != null) {
                group.profile = Profile.capture(leader);
            }

            // Suppose the group signature is S, entity A has S and entity B has T. B is the first
            // that differs, so it becomes the leader, and T is then applied to A. An edit made to
            // any one member therefore spreads to all of them. When several members differ, the
            // first in world entity order wins.
            for (Object entity : same) {
                if (!group.profile.matches(entity)) {
                    apply(group.profile, entity);
                    broadcast(entity);
                }
                LINKED_IDS.put(Integer.valueOf(Reflect049.entityId(entity)), Boolean.TRUE);
            }
        }
    }

    /**
     * Unlike refreshWorld, this broadcasts every member, even those whose tags already matched the
     * profile.
     */
    private static void syncGroup(Object world, String name, Group group, Object source) {
        if (group.profile == null) {
            group.profile = Profile.capture(source);
        }
        for (Object entity : sameName(world, name)) {
            mark(entity, true);
            if (!group.profile.matches(entity)) {
                apply(group.profile, entity);
            }
            broadcast(entity);
        }
    }

    /**
     * The synchronized block makes get-or-create atomic. The synchronized map on its own guards
     * only single calls.
     */
    private static Map<String, Group> groups(Object world) {
        synchronized (GROUPS) {
            Map<String, Group> byName = GROUPS.get(world);
            if (byName == null) {
                byName = new LinkedHashMap<String, Group>();
                GROUPS.put(world, byName);
            }
            return byName;
        }
    }

    /**
     * Scans every entity in the world on each call, keeping NPCs whose name equals the given name
     * exactly.
     */
    private static List<Object> sameName(Object world, String name) {
        List<Object> result = new ArrayList<Object>();
        for (Object entity : Reflect049.worldEntities(world)) {
            if (isNpc(entity) && name.equals(Reflect049.npcName(entity))) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Tries the world's func_73045_a lookup first. It falls back to a full scan when that result
     * is missing or is not an NPC, and returns null if no NPC has the id.
     */
    private static Object findById(Object world, int entityId) {
        Object entity = Reflect049.call(world, "func_73045_a", Integer.valueOf(entityId));
        if (isNpc(entity)) {
            return entity;
        }
        for (Object candidate : Reflect049.worldEntities(world)) {
            if (isNpc(candidate) && Reflect049.entityId(candidate) == entityId) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * An entity counts as an NPC only if its class lies in the noppes.npcs.entity package and it
     * has entity data, so callers can rely on that data being present.
     */
    private static boolean isNpc(Object entity) {
        return entity != null
                && entity.getClass().getName().startsWith("noppes.npcs.entity.")
                && Reflect049.entityData(entity) != null;
    }

    /**
     * Writes the NBT flag and the LINKED_IDS entry together so the two do not drift apart.
     */
    private static void mark(Object entity, boolean enabled) {
        Reflect049.nbtSetBool(Reflect049.entityData(entity), NBT_LINKED, enabled);
        int id = Reflect049.entityId(entity);
        if (enabled) {
            LINKED_IDS.put(Integer.valueOf(id), Boolean.TRUE);
        } else {
            LINKED_IDS.remove(Integer.valueOf(id));
        }
    }

    /**
     * Looks up the one-argument broadcastNow by reflection on every call. Any failure, including a
     * missing class, is swallowed, so the tags still change on the server but are not pushed.
     */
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
     * Removes every shared key before copying, so a key the profile lacks is cleared on the
     * target. Each tag is copied so entities never share one mutable tag object.
     */
    private static void apply(Profile profile, Object entity) {
        if (profile == null || entity == null) {
            return;
        }
        Object data = Reflect049.entityData(entity);
        for (String key : SHARED_KEYS) {
            Reflect049.nbtRemove(data, key);
            Object tag = profile.tags.get(key);
            if (tag != null) {
                Reflect049.nbtSetTag(data, key, Reflect049.nbtCopy(tag));
            }
        }
    }

    /**
     * A mutable holder, so the profile can be swapped while the map entry stays in place.
     */
    private static final class Group {
        Profile profile;
    }

    private static final class Profile {
        final Map<String, Object> tags = new LinkedHashMap<String, Object>();
        String signature = "";

        static Profile capture(Object entity) {
            LinkedHpColorFix051.enforce(entity);
            Profile profile = new Profile();
            Object data = Reflect049.entityData(entity);
            StringBuilder builder = new StringBuilder();
            for (String key : SHARED_KEYS) {
                Object tag = Reflect049.nbtGetTag(data, key);
                if (tag != null) {
                    Object copy = Reflect049.nbtCopy(tag);
                    profile.tags.put(key, copy);
                    builder.append(key).append('=').append(String.valueOf(copy)).append(';');
                } else {
                    builder.append(key).append("=<none>;");
                }
            }
            profile.signature = builder.toString();
            return profile;
        }

        /**
         * Captures the other entity afresh, which also runs enforce on it. It then compares the
         * string forms of all nine keys.
         */
        boolean matches(Object entity) {
            return signature.equals(capture(entity).signature);
        }
    }
}
