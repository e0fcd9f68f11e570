// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.client;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.util.MovingObjectPosition;

public class Minecraft {
    private static Minecraft instance;

    public WorldClient field_71441_e;            // client world (null until set)
    public EntityClientPlayerMP field_71439_g;   // client player
    public MovingObjectPosition field_71476_x;   // what the crosshair points at
    public FontRenderer field_71466_p = new FontRenderer();
    public GuiScreen currentScreen;

    public static Minecraft func_71410_x() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Shows a screen (null closes the current one); a shown screen is set up at 427 x 240. */
    public void func_147108_a(GuiScreen screen) {
        currentScreen = screen;
        if (screen != null) screen.setWorldAndResolution(this, 427, 240);
    }
}
