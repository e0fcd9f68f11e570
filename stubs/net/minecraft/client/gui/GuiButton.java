// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiButton extends Gui {
    public int field_146127_k;          // id
    public int field_146128_h;          // x
    public int field_146129_i;          // y
    public int field_146120_f;          // width
    public int field_146121_g;          // height
    public boolean field_146125_m = true;  // visible
    public boolean field_146124_l = true;  // enabled
    public String field_146126_j;       // label

    public GuiButton(int id, int x, int y, int width, int height, String label) {
        this.field_146127_k = id;
        this.field_146128_h = x;
        this.field_146129_i = y;
        this.field_146120_f = width;
        this.field_146121_g = height;
        this.field_146126_j = label;
    }

    /** Draws the button: a visible button records its label, centred. */
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!field_146125_m) return;
        drawLabel(mc, field_146124_l ? 0xE0E0E0 : 0xA0A0A0);
    }

    protected void drawLabel(Minecraft mc, int color) {
        FontRenderer font = mc.field_71466_p;
        if (field_146126_j == null) return;
        font.func_78261_a(field_146126_j, field_146128_h + field_146120_f / 2 - font.func_78256_a(field_146126_j) / 2,
                field_146129_i + (field_146121_g - 8) / 2, color);
    }

    /** Plain: true when the button is enabled, visible and the point is inside it. */
    public boolean mousePressed(Minecraft mc, int mouseX, int mouseY) {
        return field_146124_l && field_146125_m && contains(mouseX, mouseY);
    }

    /** Plain: the point lies inside the button's area. */
    public boolean contains(int mouseX, int mouseY) {
        return mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
    }
}
