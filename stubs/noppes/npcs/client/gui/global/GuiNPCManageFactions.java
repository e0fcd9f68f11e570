// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.client.gui.global;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.controllers.data.Faction;

/** The faction manager; native button 2 sits under the faction list, and {@code faction} is the selection. */
public class GuiNPCManageFactions extends GuiNPCInterface {
    private Faction faction;

    public GuiNPCManageFactions() {
        this.xSize = 420;
        this.ySize = 200;
        this.closeOnEsc = true;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        addButton(new GuiNpcButton(2, guiLeft + 10, guiTop + 30, 65, 20, "gui.remove"));
    }

    /** Plain: selects a faction (null clears the selection). */
    public void selectFaction(Faction faction) {
        this.faction = faction;
    }
}
