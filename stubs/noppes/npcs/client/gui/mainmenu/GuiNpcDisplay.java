// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package noppes.npcs.client.gui.mainmenu;

import net.minecraft.client.gui.GuiButton;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.GuiNpcLabel;
import noppes.npcs.entity.EntityNPCInterface;

/** The NPC display page; its native buttons are 7 (name visibility) and 10 (boss bar). */
public class GuiNpcDisplay extends GuiNPCInterface {
    public GuiNpcDisplay(EntityNPCInterface npc) {
        super(npc);
        this.xSize = 420;
        this.ySize = 200;
        this.closeOnEsc = true;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        addLabel(new GuiNpcLabel(7, "Show Name", guiLeft + 5, guiTop + 155, 0x404040));
        addButton(new GuiNpcButton(7, guiLeft + 60, guiTop + 150, 110, 20, new String[] {"gui.yes", "gui.no"}, 0));
        addLabel(new GuiNpcLabel(10, "Boss Bar", guiLeft + 5, guiTop + 179, 0x404040));
        int boss = npc == null || npc.display == null ? 0 : npc.display.showBossBar;
        addButton(new GuiNpcButton(10, guiLeft + 60, guiTop + 174, 110, 20,
                new String[] {"gui.no", "gui.yes", "When Attacking"}, boss < 0 || boss > 2 ? 0 : boss));
    }

    @Override
    public void buttonEvent(GuiButton button) {
        if (button.field_146127_k == 10 && button instanceof GuiNpcButton && npc != null && npc.display != null) {
            npc.display.showBossBar = (byte) ((GuiNpcButton) button).getValue();
        }
    }
}
