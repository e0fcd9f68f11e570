// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.client.gui;

public class GuiTextField {
    public int x, y, width, height;
    public String text = "";
    public boolean focused;

    public GuiTextField(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    /** The current text. */
    public String func_146179_b() { return text; }

    public void setText(String text) { this.text = text == null ? "" : text; }

    public boolean contains(int mouseX, int mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
