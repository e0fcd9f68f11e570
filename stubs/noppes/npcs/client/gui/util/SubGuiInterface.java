// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.client.gui.util;

import net.minecraft.client.gui.GuiScreen;

/** A screen opened over a parent: closing returns to the parent. */
public class SubGuiInterface extends GuiNPCInterface {
    public GuiScreen parent;

    /** Closes this sub-GUI on its parent (which runs any result callback), or shows the parent again if it was opened as a full screen. */
    @Override
    public void close() {
        if (parent instanceof GuiNPCInterface && ((GuiNPCInterface) parent).subgui == this) {
            ((GuiNPCInterface) parent).closeSubGui(this);
            return;
        }
        mc().func_147108_a(parent);
    }
}
