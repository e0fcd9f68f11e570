// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.client.gui.util;

public class GuiNpcLabel {
    public int id;
    public String label;
    public int x, y, color;
    public boolean enabled = true;

    public GuiNpcLabel(int id, Object text, int x, int y, int color) {
        this.id = id;
        this.label = String.valueOf(text);
        this.x = x;
        this.y = y;
        this.color = color;
    }
}
