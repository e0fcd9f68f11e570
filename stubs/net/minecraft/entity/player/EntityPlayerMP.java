// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

public class EntityPlayerMP extends EntityPlayer {
    /** Plain: operator level (0 = not an operator). */
    public int opLevel;
    /** Plain: true for the player that the stand-in client plays. */
    public boolean localClient;
    /** Plain: client-bound messages this player received, in order. */
    public final List<Object> received = new ArrayList<Object>();

    /** Permission check: allowed when the operator level reaches the level asked. */
    public boolean func_70003_b(int level, String command) {
        return opLevel >= level;
    }
}
