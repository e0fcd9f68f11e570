// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.client.gui.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import noppes.npcs.entity.EntityNPCInterface;

/**
 * The CustomNPCs screen base: a centred panel of xSize x ySize with buttons found by id, labels,
 * text fields and at most one sub-GUI, which takes the input while it is open.
 */
public class GuiNPCInterface extends GuiScreen {
    public EntityNPCInterface npc;
    public int guiLeft, guiTop;
    public int xSize = 200, ySize = 222;
    public boolean closeOnEsc;
    public SubGuiInterface subgui;
    private Consumer<SubGuiInterface> subguiResult;
    private final Map<Integer, GuiNpcLabel> labels = new LinkedHashMap<Integer, GuiNpcLabel>();
    private final Map<Integer, GuiNpcTextField> textFields = new LinkedHashMap<Integer, GuiNpcTextField>();

    public GuiNPCInterface() {}

    public GuiNPCInterface(EntityNPCInterface npc) {
        this.npc = npc;
    }

    /** Centres the panel and resets buttons, labels and text fields (subclasses add theirs after calling this). */
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        guiLeft = (field_146294_l - xSize) / 2;
        guiTop = (field_146295_m - ySize) / 2;
        buttonList.clear();
        labels.clear();
        textFields.clear();
    }

    public void setBackground(String texture) {
    }

    public FontRenderer getFontRenderer() {
        if (field_146289_q != null) return field_146289_q;
        return mc().field_71466_p;
    }

    // ---- buttons ----

    public void addButton(GuiNpcButton button) {
        buttonList.add(button);
    }

    /** The most recently added button whose id is currently the given one, or null. */
    public GuiNpcButton getButton(int id) {
        for (int i = buttonList.size() - 1; i >= 0; i--) {
            Object button = buttonList.get(i);
            if (button instanceof GuiNpcButton && ((GuiNpcButton) button).field_146127_k == id) return (GuiNpcButton) button;
        }
        return null;
    }

    // ---- labels and text fields ----

    public void addLabel(GuiNpcLabel label) {
        labels.remove(label.id);
        labels.put(label.id, label);
    }

    public GuiNpcLabel getLabel(int id) {
        return labels.get(id);
    }

    public void addTextField(GuiNpcTextField field) {
        textFields.remove(field.id);
        textFields.put(field.id, field);
    }

    public GuiNpcTextField getTextField(int id) {
        return textFields.get(id);
    }

    // ---- sub-GUIs ----

    /** Opens a sub-GUI over this screen, with no result callback. */
    public void setSubGui(SubGuiInterface sub) {
        subgui = sub;
        subguiResult = null;
        if (sub == null) return;
        sub.parent = this;
        sub.setWorldAndResolution(mc(), field_146294_l > 0 ? field_146294_l : 427, field_146295_m > 0 ? field_146295_m : 240);
    }

    /** Opens a sub-GUI; when it closes, the callback receives it. */
    public void setSubGuiWithResult(SubGuiInterface sub, Consumer<SubGuiInterface> onClose) {
        setSubGui(sub);
        subguiResult = sub == null ? null : onClose;
    }

    public boolean hasSubGui() {
        return subgui != null;
    }

    /** Plain: the sub-GUI is closed, then the result callback (if any) runs with it. */
    public void closeSubGui(SubGuiInterface sub) {
        Consumer<SubGuiInterface> callback = subguiResult;
        subgui = null;
        subguiResult = null;
        if (callback != null) callback.accept(sub);
    }

    // ---- drawing and input ----

    /** Draws labels, text fields and buttons, then the open sub-GUI on top. */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        FontRenderer font = getFontRenderer();
        for (GuiNpcLabel label : new ArrayList<GuiNpcLabel>(labels.values())) {
            if (label.enabled) font.func_78276_b(label.label, label.x, label.y, label.color);
        }
        for (GuiNpcTextField field : new ArrayList<GuiNpcTextField>(textFields.values())) {
            font.func_78261_a(field.func_146179_b(), field.x + 4, field.y + (field.height - 8) / 2, 0xE0E0E0);
        }
        super.func_73863_a(mouseX, mouseY, partialTicks);
        if (subgui != null) subgui.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    public void mouseClicked(int mouseX, int mouseY) {
        if (subgui != null) {
            subgui.mouseClicked(mouseX, mouseY);
            return;
        }
        for (GuiNpcTextField field : new ArrayList<GuiNpcTextField>(textFields.values())) {
            field.focused = field.contains(mouseX, mouseY);
        }
        super.mouseClicked(mouseX, mouseY);
    }

    @Override
    public void keyTyped(char c, int keyCode) {
        if (subgui != null) {
            subgui.keyTyped(c, keyCode);
            return;
        }
        func_73869_a(c, keyCode);
    }

    /** A focused text field takes typed characters; Esc (key code 1) closes the screen when closeOnEsc is set. */
    @Override
    protected void func_73869_a(char c, int keyCode) {
        for (GuiNpcTextField field : textFields.values()) {
            if (field.focused && keyCode != 1 && c >= ' ') { field.setText(field.func_146179_b() + c); return; }
        }
        if (keyCode == 1 && closeOnEsc) close();
    }

    @Override
    protected void actionPerformed(GuiButton button) {
        buttonEvent(button);
    }

    /** Click callback for subclasses. */
    public void buttonEvent(GuiButton button) {}

    public void save() {}

    /** Saves and closes the screen. */
    public void close() {
        save();
        mc().func_147108_a(null);
    }
}
