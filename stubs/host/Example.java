// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs): the example start. It does the host's part and no
// more: loads the mod on the client (single player, so the integrated server shares it), starts a server world with
// an op player and two NPCs of one faction, ticks the players so the mod's sync flows, and prints what reached the
// client for each NPC; then the op turns the faction's bars on, the client draws one frame, and it prints the bar and
// HP text the mod drew over each NPC.
package host;

import com.aldatra.npchealthbars.DADNpcHealthbars;
import com.aldatra.npchealthbars.client.ClientHealthBarModes;
import com.aldatra.npchealthbars.network.FactionDefaultUpdateMessage;

import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

import noppes.npcs.controllers.data.Faction;
import noppes.npcs.entity.EntityCustomNpc;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws IOException {
        Game.loadMod(Side.CLIENT);
        Game game = new Game(args.length > 0 ? new File(args[0]) : Files.createTempDirectory("example-save").toFile());
        EntityPlayerMP op = game.login(0, 0, 64, 0, true);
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
        // The op turns the Bandits' bars on (what the faction manager's HP Bar screen sends), the captain takes a hit,
        // and the client draws one frame.
        DADNpcHealthbars.network.sendToServer(new FactionDefaultUpdateMessage(bandits.id, (byte) 0));
        captain.setHealth(15.0F);
        game.tick();
        game.renderFrame(1.0F);
        for (EntityCustomNpc npc : new EntityCustomNpc[] {guard, captain}) {
            double x = npc.field_70165_t - op.field_70165_t, z = npc.field_70161_v - op.field_70161_v;
            List<Drawn.Shape> bar = Drawn.shapesNear(x, z);
            StringBuilder line = new StringBuilder(npc.display.name + ": ");
            if (bar.size() < 2) {
                line.append("no bar");
            } else {
                Drawn.Shape back = bar.get(1);   // after the outline, the bar's background
                line.append("bar ").append((int) (back.right() - back.left())).append("x").append((int) (back.bottom() - back.top()))
                        .append(", fill ").append(Math.round(100 * Drawn.fill(bar, back))).append("%");
            }
            for (Drawn.Text t : Drawn.stringsNear(x, z)) line.append(", HP text \"").append(t.text).append("\" in #").append(Integer.toHexString(t.color));
            System.out.println(line);
        }
        game.server.stop();
    }
}
