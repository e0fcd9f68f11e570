// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.client.gui.util;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

public class GuiNpcTextField extends GuiTextField {
    public int id;
    public boolean fileNameSafe;

    public GuiNpcTextField(int id, GuiScreen parent, int x, int y, int width, int height, String text) {
        super(x, y, width, height);
        this.id = id;
        setText(text);
    }

    /** From now on characters that are not allowed in file names are dropped from the text. */
    public void setFileNameSafe() {
        fileNameSafe = true;
        setText(text);
    }

    @Override
    public void setText(String value) {
        if (value != null && fileNameSafe) value = value.replaceAll("[\\\\/:*?\"<>|]", "");
        super.setText(value);
    }
}
