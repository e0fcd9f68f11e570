// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.client.renderer.entity;

public class RenderManager {
    public static double field_78725_b, field_78726_c, field_78723_d;   // camera render origin x, y, z
    public static RenderManager field_78727_a = new RenderManager();

    public float field_78735_i;   // camera yaw
    public float field_78732_j;   // camera pitch
}
