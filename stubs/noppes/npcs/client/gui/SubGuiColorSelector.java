// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.client.gui;

import noppes.npcs.client.gui.util.SubGuiInterface;

/** Colour picker: {@code color} holds the chosen RGB when it closes. */
public class SubGuiColorSelector extends SubGuiInterface {
    public int color;

    public SubGuiColorSelector(int color) {
        this.color = color;
        this.xSize = 176;
        this.ySize = 222;
        this.closeOnEsc = true;
    }
}
