// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.client.gui;

public class ScaledResolution {
    private final int width;

    public ScaledResolution(int width) {
        this.width = width;
    }

    public int func_78326_a() { return width; }
}
