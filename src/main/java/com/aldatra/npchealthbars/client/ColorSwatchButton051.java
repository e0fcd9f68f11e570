/*
 * Draws an 18x18 swatch: a near-black square with a 14x14 square of the given color inset by 2
 * pixels, and no label. The constructor sets field_146124_l to false.
 */
package com.aldatra.npchealthbars.client;

import net.minecraft.client.Minecraft;

import noppes.npcs.client.gui.util.GuiNpcButton;

public final class ColorSwatchButton051 extends GuiNpcButton {
    private final int rgb;

    public ColorSwatchButton051(int id, int x, int y, int color) {
        super(id, x, y, 18, 18, "");
        // Only the low 24 bits are kept, so the alpha byte used at draw time comes from the
        // constant alone.
        this.rgb = color & 0xFFFFFF;
        this.field_146124_l = false;
    }

    public void func_146112_a(Minecraft minecraft, int mouseX, int mouseY) {
        // Nothing is drawn when field_146125_m is false.
        if (!this.field_146125_m) return;
        func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + 18,
                this.field_146129_i + 18, 0xFF050505);
        // ORing with 0xFF000000 sets the top byte, so the swatch always draws fully opaque.
        func_73734_a(this.field_146128_h + 2, this.field_146129_i + 2,
                this.field_146128_h + 16, this.field_146129_i + 16, 0xFF000000 | rgb);
    }
}
