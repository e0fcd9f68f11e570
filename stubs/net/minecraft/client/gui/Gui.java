// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.client.gui;

import host.Drawn;

public class Gui {
    /** Fills a rectangle: recorded in host.Drawn.rects. */
    public static void func_73734_a(int left, int top, int right, int bottom, int argb) {
        Drawn.rects.add(new Drawn.Rect(left, top, right, bottom, argb));
    }
}
