// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs): the example start. It does the host's part and no
// more: loads the mod on the client (single player, so the integrated server shares it), starts a server world with
// an op player and two NPCs of one faction, ticks the players so the mod's sync flows, and prints what reached the
// client for each NPC.
package host;

import com.aldatra.npchealthbars.client.ClientHealthBarModes;

import cpw.mods.fml.relauncher.Side;

import java.io.File;

import net.minecraft.entity.player.EntityPlayerMP;

import noppes.npcs.controllers.data.Faction;
import noppes.npcs.entity.EntityCustomNpc;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        Game.loadMod(Side.CLIENT);
        Game game = new Game(new File(args.length > 0 ? args[0] : "saves/example"));
        EntityPlayerMP op = game.login("Operator", 0, 0, 64, 0, true);
        op.opLevel = 4;
        Faction bandits = new Faction(3, "Bandits");
        EntityCustomNpc guard = game.spawnNpc(0, "Guard", bandits, 4, 64, 0);
        EntityCustomNpc captain = game.spawnNpc(0, "Captain", bandits, 0, 64, 6);
        captain.setMaxHealth(40.0F);
        captain.setHealth(25.0F);
        game.tick(20);

        for (EntityCustomNpc npc : new EntityCustomNpc[] {guard, captain}) {
            ClientHealthBarModes.NpcState s = ClientHealthBarModes.getState(npc.func_145782_y());
            System.out.println(npc.display.name + " (id " + npc.func_145782_y() + ", faction " + bandits.name + "): mode "
                    + s.mode + ", override " + s.override + ", boss mode " + s.bossMode
                    + ", colours " + (s.worldColors.mode == 1 ? "custom" : "faction")
                    + ", synced " + (s.lastSyncMs > 0));
        }
        game.server.stop();
    }
}
