// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;     // mc
    public int field_146294_l;           // width
    public int field_146295_m;           // height
    protected FontRenderer field_146289_q;
    protected List<GuiButton> buttonList = new ArrayList<GuiButton>();

    /** Init: empty in the base screen. */
    public void func_73866_w_() {}

    /** Draw: draws the buttons (each draws only while visible). */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton button : new ArrayList<GuiButton>(buttonList)) {
            button.func_146112_a(mc(), mouseX, mouseY);
        }
    }

    /** Key typed: empty in the base screen. */
    protected void func_73869_a(char c, int keyCode) {}

    /** Button clicked: empty in the base screen. */
    protected void actionPerformed(GuiButton button) {}

    // ---- plain host helpers (the stand-in's screen lifecycle) ----

    /** Plain: the screen's Minecraft, or the game's when the screen has none yet. */
    protected Minecraft mc() {
        return field_146297_k != null ? field_146297_k : Minecraft.func_71410_x();
    }

    /** Sets mc, font and size, clears the buttons, inits the screen and posts InitGuiEvent.Post. */
    public void setWorldAndResolution(Minecraft mc, int width, int height) {
        field_146297_k = mc;
        field_146289_q = mc.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        buttonList.clear();
        func_73866_w_();
        MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.InitGuiEvent.Post(this));
    }

    /** One frame: posts DrawScreenEvent.Pre and, unless it is cancelled, draws the screen. */
    public void drawScreen(int mouseX, int mouseY) {
        if (MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Pre(this))) return;
        func_73863_a(mouseX, mouseY, 0f);
    }

    /**
     * A left click: the first button in list order that takes it (enabled, visible, under the point)
     * is pressed, ActionPerformedEvent.Pre is posted and, unless it is cancelled, actionPerformed runs.
     */
    public void mouseClicked(int mouseX, int mouseY) {
        for (GuiButton button : new ArrayList<GuiButton>(buttonList)) {
            if (!button.mousePressed(field_146297_k, mouseX, mouseY)) continue;
            if (!MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.ActionPerformedEvent.Pre(this, button))) {
                actionPerformed(button);
            }
            return;
        }
    }

    /** Clicks at the centre of the button. */
    public void click(GuiButton button) {
        mouseClicked(button.field_146128_h + button.field_146120_f / 2, button.field_146129_i + button.field_146121_g / 2);
    }

    public void keyTyped(char c, int keyCode) {
        func_73869_a(c, keyCode);
    }

    /** Plain: the screen's buttons (the live list). */
    public List<GuiButton> buttons() {
        return buttonList;
    }
}
