// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.client.gui.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

/** A button; with options it cycles through them on each press (the new value is set before the click is handled). */
public class GuiNpcButton extends GuiButton {
    public String[] options;
    public int value;
    public int textColor = 0xE0E0E0;

    public GuiNpcButton(int id, int x, int y, int width, int height, String label) {
        super(id, x, y, width, height, label);
    }

    public GuiNpcButton(int id, int x, int y, int width, int height, String[] options, int selected) {
        super(id, x, y, width, height, "");
        this.options = options;
        setDisplay(selected);
    }

    public int getValue() { return value; }

    /** Selects an option without any event. */
    public void setDisplay(int value) {
        this.value = value;
        if (options != null && value >= 0 && value < options.length) field_146126_j = options[value];
    }

    public void setHoverText(String text) {}

    public void setVisible(boolean visible) { this.field_146125_m = visible; }

    public void setEnabled(boolean enabled) { this.field_146124_l = enabled; }

    public void setTextColor(int color) { this.textColor = color; }

    @Override
    public boolean mousePressed(Minecraft mc, int mouseX, int mouseY) {
        boolean pressed = super.mousePressed(mc, mouseX, mouseY);
        if (pressed && options != null && options.length > 0) {
            int next = value + 1;
            setDisplay(next >= options.length || next < 0 ? 0 : next);
        }
        return pressed;
    }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!field_146125_m) return;
        drawLabel(mc, field_146124_l ? textColor : 0xA0A0A0);
    }
}
