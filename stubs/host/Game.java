// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs): the game's own driving, written from this mod's
// needs; not the real game. One JVM holds the server and the client, as in single player: the server keeps its
// worlds, players and NPCs, the client keeps its own copies with the same entity ids, which the tracker below
// updates each tick the way the game's entity tracker does (position, health, name, boss flag, faction, attacking).
package host;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.world.WorldEvent;

import noppes.npcs.controllers.data.Faction;
import noppes.npcs.entity.EntityCustomNpc;

public final class Game {
    /** The class the host finds the mod by, as the loader would from the mod's jar. */
    public static final String MOD_CLASS = "com.aldatra.npchealthbars.DADNpcHealthbars";

    public final File saveDir;
    public MinecraftServer server;
    public final Minecraft mc = Minecraft.func_71410_x();
    /** The server player that the client plays, or null. */
    public EntityPlayerMP player;

    public Game(File saveDir) {
        this.saveDir = saveDir;
        this.server = new MinecraftServer(saveDir);
    }

    /** Loads the mod the way the host does, on the given side. */
    public static Object loadMod(Side side) {
        try {
            return FmlLoader.load(Class.forName(MOD_CLASS), side);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("mod class not found: " + MOD_CLASS, e);
        }
    }

    /** A player logs in to the server; when clientPlays, the stand-in client plays that player. */
    public EntityPlayerMP login(int dim, double x, double y, double z, boolean clientPlays) {
        EntityPlayerMP p = new EntityPlayerMP();
        p.setPosition(x, y, z);
        p.localClient = clientPlays;
        if (clientPlays) {
            player = p;
            mc.field_71441_e = new WorldClient(dim);
            EntityClientPlayerMP self = new EntityClientPlayerMP();
            self.setEntityId(p.func_145782_y());
            mc.field_71439_g = self;
        }
        server.players.add(p);
        server.func_71218_a(dim).func_72838_d(p);
        if (clientPlays) track();
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /** A CustomNPCs NPC joins a server world (and so, through the tracker, the client's). */
    public EntityCustomNpc spawnNpc(int dim, String name, Faction faction, double x, double y, double z) {
        EntityCustomNpc npc = new EntityCustomNpc();
        npc.display.name = name;
        npc.faction = faction;
        npc.setPosition(x, y, z);
        server.func_71218_a(dim).func_72838_d(npc);
        track();
        return npc;
    }

    /** One server tick: every player ticks (the mod works at the END phase), then the tracker runs. */
    public void tick() {
        for (EntityPlayerMP p : new ArrayList<EntityPlayerMP>(server.players)) {
            p.field_70173_aa++;
            FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        if (mc.field_71441_e != null) mc.field_71441_e.tick();
        track();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** An entity dies on the server: the death event, then it leaves its world. */
    public void kill(EntityLivingBase entity) {
        entity.setHealth(0.0F);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity));
        entity.setDead();
        if (entity.field_70170_p != null) entity.field_70170_p.removeEntity(entity);
        track();
    }

    /** The played player moves to another dimension: the client gets a new world. */
    public void changeDimension(int dim) {
        player.field_70170_p.removeEntity(player);
        server.func_71218_a(dim).func_72838_d(player);
        unloadClientWorld();
        mc.field_71441_e = new WorldClient(dim);
        track();
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    /** The client leaves the server. */
    public void disconnect() {
        if (player == null) return;
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.players.remove(player);
        if (player.field_70170_p != null) player.field_70170_p.removeEntity(player);
        unloadClientWorld();
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
        player = null;
        mc.field_71439_g = null;
    }

    /** Stops the server (its saved data is written) and starts it again on the same save folder. */
    public void restartServer() {
        server.stop();
        server = new MinecraftServer(saveDir);
    }

    /** The client's copy of a server entity, or null when the client has none. */
    public Entity clientCopy(Entity serverEntity) {
        if (mc.field_71441_e == null) return null;
        if (mc.field_71439_g != null && mc.field_71439_g.func_145782_y() == serverEntity.func_145782_y()) return mc.field_71439_g;
        return mc.field_71441_e.func_73045_a(serverEntity.func_145782_y());
    }

    private void unloadClientWorld() {
        if (mc.field_71441_e == null) return;
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(mc.field_71441_e));
        mc.field_71441_e = null;
    }

    /** The entity tracker: brings the client's copies of the played dimension's NPCs in step with the server. */
    private void track() {
        WorldClient client = mc.field_71441_e;
        if (client == null || player == null || player.field_70170_p == null) return;
        World world = player.field_70170_p;
        EntityClientPlayerMP self = mc.field_71439_g;
        if (self != null) {
            copyState(player, self);
            self.field_70170_p = client;
            self.field_71093_bK = client.dimension;
        }
        for (Object o : new ArrayList<Object>(client.field_72996_f)) {
            Entity copy = (Entity) o;
            Entity original = world.func_73045_a(copy.func_145782_y());
            if (original == null || !original.func_70089_S()) {
                copy.setDead();
                client.removeEntity(copy);
            }
        }
        for (Object o : new ArrayList<Object>(world.field_72996_f)) {
            if (!(o instanceof EntityCustomNpc) || !((Entity) o).func_70089_S()) continue;
            EntityCustomNpc npc = (EntityCustomNpc) o;
            EntityCustomNpc copy = (EntityCustomNpc) client.func_73045_a(npc.func_145782_y());
            boolean fresh = copy == null;
            if (fresh) {
                copy = new EntityCustomNpc();
                copy.setEntityId(npc.func_145782_y());
            }
            copyState(npc, copy);
            copy.display.name = npc.display.name;
            copy.display.showBossBar = npc.display.showBossBar;
            copy.faction = npc.faction;
            copy.attacking = npc.attacking;
            if (fresh) client.func_72838_d(copy);
        }
    }

    private static void copyState(EntityLivingBase from, EntityLivingBase to) {
        to.field_70142_S = from.field_70142_S;
        to.field_70137_T = from.field_70137_T;
        to.field_70136_U = from.field_70136_U;
        to.field_70165_t = from.field_70165_t;
        to.field_70163_u = from.field_70163_u;
        to.field_70161_v = from.field_70161_v;
        to.setMaxHealth(from.func_110138_aP());
        to.setHealth(from.func_110143_aJ());
    }

    /**
     * One client frame, as the game draws it: the camera is put at the played player, the world is drawn and
     * RenderWorldLastEvent posted, then the HUD at 427 x 240: RenderGameOverlayEvent.Pre(BOSSHEALTH), and unless
     * cancelled the host's own boss bar (for the nearest NPC whose boss bar is shown: display mode 1, or 2 while
     * attacking; recorded in Drawn.vanillaBossBars), then Post(ALL). Drawn is cleared first, so it holds this frame.
     */
    public void renderFrame(float partialTicks) {
        Drawn.clear();
        EntityClientPlayerMP self = mc.field_71439_g;
        if (mc.field_71441_e == null || self == null) return;
        net.minecraft.client.renderer.entity.RenderManager.field_78725_b = self.field_70142_S + (self.field_70165_t - self.field_70142_S) * partialTicks;
        net.minecraft.client.renderer.entity.RenderManager.field_78726_c = self.field_70137_T + (self.field_70163_u - self.field_70137_T) * partialTicks;
        net.minecraft.client.renderer.entity.RenderManager.field_78723_d = self.field_70136_U + (self.field_70161_v - self.field_70136_U) * partialTicks;
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderWorldLastEvent(partialTicks));

        net.minecraft.client.gui.ScaledResolution resolution = new net.minecraft.client.gui.ScaledResolution(427);
        boolean bossCancelled = MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderGameOverlayEvent.Pre(
                resolution, net.minecraftforge.client.event.RenderGameOverlayEvent.ElementType.BOSSHEALTH));
        if (!bossCancelled) {
            EntityCustomNpc boss = null;
            for (Object o : mc.field_71441_e.field_72996_f) {
                if (!(o instanceof EntityCustomNpc) || !((Entity) o).func_70089_S()) continue;
                EntityCustomNpc npc = (EntityCustomNpc) o;
                byte mode = npc.display.showBossBar;
                if (mode != 1 && !(mode == 2 && npc.attacking)) continue;
                if (boss == null || self.func_70068_e(npc) < self.func_70068_e(boss)) boss = npc;
            }
            if (boss != null) Drawn.vanillaBossBars.add(boss.display.name);
        }
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderGameOverlayEvent.Post(
                resolution, net.minecraftforge.client.event.RenderGameOverlayEvent.ElementType.ALL));
    }
}
