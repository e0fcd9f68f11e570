/*
 * Provides an editing screen for one NPC's health bar colors, working on its own copy of the color
 * config. The constructor copies the config and forces custom mode. The init method lays out a
 * preset chooser, six color buttons and two action buttons, and buttonEvent routes each click by
 * button id. Each preset change, picker result, Done or close() goes through sendConfig, which
 * stores the config in client state keyed by the NPC's entity id and sends it to the server. Each
 * frame, color swatches and a sample bar are drawn from the working config, except while the color
 * picker sub-screen is open.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.DADNpcHealthbars;
import com.aldatra.npchealthbars.HealthBarPalette;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.network.NpcColorUpdateMessage;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import noppes.npcs.client.gui.SubGuiColorSelector;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.GuiNpcLabel;
import noppes.npcs.client.gui.util.SubGuiInterface;
import noppes.npcs.entity.EntityNPCInterface;

import org.lwjgl.opengl.GL11;

public class GuiNpcHpColors extends SubGuiInterface {
    private final EntityNPCInterface npc;
    private NpcBarColorConfig cfg;

    public GuiNpcHpColors(GuiScreen parent, EntityNPCInterface npc, NpcBarColorConfig config) {
        this.parent = parent;
        this.npc = npc;
        // The screen edits the copy() result, not the passed object, so the caller's config stays
        // as it was until something is sent. A null config starts from a fresh default instance.
        this.cfg = config == null ? new NpcBarColorConfig() : config.copy();
        // The mode is forced to CUSTOM right away, but nothing is sent until the user saves, picks
        // a preset or closes the screen.
        this.cfg.mode = NpcBarColorConfig.CUSTOM;
        this.cfg.clamp();
        setBackground("menubg.png");
        this.xSize = 390;
        this.ySize = 250;
        this.closeOnEsc = true;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        String npcName = npc != null && npc.display != null ? npc.display.name : "NPC";

        addLabel(new GuiNpcLabel(900, "CNPC+ Health Bars Addon - NPC Colors", guiLeft + 12, guiTop + 9, 0xFFF0F0F0));
        // The name itself can still be null even when display exists, so it is checked again here.
        addLabel(new GuiNpcLabel(901, npcName == null ? "NPC" : npcName, guiLeft + 12, guiTop + 25, 0xFFAAAAAA));

        choice("Color preset", 20, 12, 43, HealthBarPalette.NAMES, cfg.colorPreset,
                "Apply a complete color palette to this NPC only.");

        colorButton("Primary", 30, 12, 78, cfg.primaryColor,
                "Main HP fill color.");
        colorButton("Damage trail", 31, 12, 112, cfg.damageColor,
                "Color left behind after taking damage.");
        colorButton("Healing", 32, 12, 146, cfg.healColor,
                "Temporary highlight used while health is restored.");

        colorButton("Background", 33, 212, 78, cfg.backgroundColor,
                "Empty portion of the health bar.");
        colorButton("Border", 34, 212, 112, cfg.borderColor,
                "Outer border and dark frame color.");
        colorButton("Shield", 35, 212, 146, cfg.shieldColor,
                "Color of the optional scripted shield strip.");

        GuiNpcButton button = new GuiNpcButton(98, guiLeft + 12, guiTop + 220, 118, 20, "Use Faction Colors");
        button.setHoverText("Remove this NPC color override and inherit the faction palette again.");
        addButton(button);

        button = new GuiNpcButton(99, guiLeft + 304, guiTop + 220, 74, 20, "Done");
        button.setHoverText("Save these colors for this NPC.");
        addButton(button);
    }

    private void choice(String label, int id, int x, int y, String[] options, int selected, String hoverText) {
        addLabel(new GuiNpcLabel(1000 + id, label, guiLeft + x, guiTop + y, 0xFFD8D8D8));
        // Out-of-range preset indexes are pinned to the option list; for example, 9 with five
        // names selects index 4.
        GuiNpcButton button = new GuiNpcButton(id, guiLeft + x, guiTop + y + 11, 366, 20, options, clamp(selected, 0, options.length - 1));
        button.setHoverText(hoverText);
        addButton(button);
    }

    private void colorButton(String label, int id, int x, int y, int color, String hoverText) {
        addLabel(new GuiNpcLabel(1000 + id, label, guiLeft + x, guiTop + y, 0xFFD8D8D8));
        // The button starts 24 px to the right to leave room for the 18 px swatch that drawSwatch
        // paints at the label's x.
        GuiNpcButton button = new GuiNpcButton(id, guiLeft + x + 24, guiTop + y + 11, 142, 20, hex(color));
        button.setTextColor(0xFFE6E6E6);
        button.setHoverText(hoverText + " Click to open the CustomNPC+ color picker.");
        addButton(button);
    }

    public void buttonEvent(GuiButton button) {
        if (button == null) return;
        final int id = button.field_146127_k;

        // Done saves in CUSTOM mode before leaving.
        if (id == 99) {
            saveCustom();
            returnToParent();
            return;
        }

        // This path calls sendConfig directly because saveCustom would set the mode back to
        // CUSTOM. That would undo the switch to inheriting faction colors.
        if (id == 98) {
            cfg.mode = NpcBarColorConfig.FACTION;
            sendConfig();
            returnToParent();
            return;
        }

        // Color ids 30..35 are handled before the GuiNpcButton check, so they open the picker for
        // any button type.
        if (id >= 30 && id <= 35) {
            openColorPicker(id);
            return;
        }

        if (!(button instanceof GuiNpcButton)) return;
        if (id == 20) {
            cfg.colorPreset = (byte) ((GuiNpcButton) button).getValue();
            // The preset overwrites the color fields, which are saved at once. Re-running init
            // rebuilds the buttons so their hex labels show the new colors.
            HealthBarPalette.apply(cfg, cfg.colorPreset);
            cfg.mode = NpcBarColorConfig.CUSTOM;
            saveCustom();
            func_73866_w_();
        }
    }

    private void openColorPicker(final int id) {
        // The callback runs when the picker sub-screen returns. The captured id selects which
        // field receives the picked color.
        setSubGuiWithResult(new SubGuiColorSelector(colorForId(id)), new Consumer<SubGuiInterface>() {
            @Override
            public void accept(SubGuiInterface sgi) {
                if (!(sgi instanceof SubGuiColorSelector)) return;
                setColorForId(id, ((SubGuiColorSelector) sgi).color);
                // A manual pick marks the preset as CUSTOM, so the chooser no longer shows a named
                // palette that the colors have left.
                cfg.colorPreset = HealthBarPalette.CUSTOM;
                cfg.mode = NpcBarColorConfig.CUSTOM;
                saveCustom();
                func_73866_w_();
            }
        });
    }

    private int colorForId(int id) {
        switch (id) {
            case 30: return cfg.primaryColor;
            case 31: return cfg.damageColor;
            case 32: return cfg.healColor;
            case 33: return cfg.backgroundColor;
            case 34: return cfg.borderColor;
            // Id 35 and any other unmatched id read the shield color.
            default: return cfg.shieldColor;
        }
    }

    private void setColorForId(int id, int color) {
        // Alpha is stripped so that stored colors are 24-bit RGB; for example, 0xFF3366CC becomes
        // 0x3366CC.
        color &= 0xFFFFFF;
        switch (id) {
            case 30: cfg.primaryColor = color; break;
            case 31: cfg.damageColor = color; break;
            case 32: cfg.healColor = color; break;
            case 33: cfg.backgroundColor = color; break;
            case 34: cfg.borderColor = color; break;
            case 35: cfg.shieldColor = color; break;
            default: break;
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        super.func_73863_a(mouseX, mouseY, partialTicks);
        // Swatches and the preview are skipped while the picker is open so they are not painted
        // over it.
        if (hasSubGui()) return;
        drawColorSwatches();
        drawPreview();
    }

    private void drawColorSwatches() {
        drawSwatch(12, 78, cfg.primaryColor);
        drawSwatch(12, 112, cfg.damageColor);
        drawSwatch(12, 146, cfg.healColor);
        drawSwatch(212, 78, cfg.backgroundColor);
        drawSwatch(212, 112, cfg.borderColor);
        drawSwatch(212, 146, cfg.shieldColor);
    }

    private void drawSwatch(int x, int y, int color) {
        int absX = guiLeft + x;
        // The +13 offset lines the swatch up near the button row, which starts at y + 11.
        int absY = guiTop + y + 13;
        func_73734_a(absX, absY, absX + 18, absY + 18, 0xFF050505);
        // A 2 px dark border surrounds an opaque fill. The alpha is forced to 0xFF whatever the
        // stored value holds.
        func_73734_a(absX + 2, absY + 2, absX + 16, absY + 16, 0xFF000000 | (color & 0x00FFFFFF));
    }

    private void drawPreview() {
        int x = guiLeft + 145;
        int y = guiTop + 188;
        int width = 166;
        int height = 27;
        func_73734_a(x, y, x + width, y + height, 0xB00B0B0D);
        func_73734_a(x + 1, y + 1, x + width - 1, y + height - 1, 0xE01B1B1D);
        field_146289_q.func_78261_a("NPC preview", x + 5, y + 3, 0xFFAAAAAA);
        drawBarPreview(x + 7, y + 15, width - 14, 10);
    }

    private void drawBarPreview(int x, int y, int width, int height) {
        func_73734_a(x - 2, y - 1, x + width + 2, y + height + 2, 0xB0000000);
        func_73734_a(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF000000 | (cfg.borderColor & 0x00FFFFFF));
        func_73734_a(x, y, x + width, y + height, 0xFF000000 | (cfg.backgroundColor & 0x00FFFFFF));

        int innerX = x + 2;
        int innerY = y + 2;
        int innerW = width - 4;
        int innerH = height - 4;
        // With the preview's width of 152, innerW is 148, so the damage trail covers round(121.36)
        // = 121 px and the fill covers round(100.64) = 101 px.
        int damageWidth = Math.round(innerW * 0.82f);
        int primaryWidth = Math.round(innerW * 0.68f);

        // The damage layer is drawn first and the wider of the two. The primary fill then covers
        // its left part, leaving the 68–82% stretch visible as the trail.
        func_73734_a(innerX, innerY, innerX + damageWidth, innerY + innerH, 0xFF000000 | (cfg.damageColor & 0x00FFFFFF));
        // One-pixel highlight and shadow rows are drawn only when the bar has at least 3 inner
        // rows. The preview's height of 10 gives innerH = 6.
        if (innerH >= 3) {
            func_73734_a(innerX, innerY, innerX + damageWidth, innerY + 1, 0xFF000000 | lighten(cfg.damageColor, 0.06f));
            func_73734_a(innerX, innerY + innerH - 1, innerX + damageWidth, innerY + innerH, 0xFF000000 | darken(cfg.damageColor, 0.12f));
        }
        func_73734_a(innerX, innerY, innerX + primaryWidth, innerY + innerH, 0xFF000000 | (cfg.primaryColor & 0x00FFFFFF));
        if (innerH >= 3) {
            func_73734_a(innerX, innerY, innerX + primaryWidth, innerY + 1, 0xFF000000 | lighten(cfg.primaryColor, 0.08f));
            func_73734_a(innerX, innerY + innerH - 1, innerX + primaryWidth, innerY + innerH, 0xFF000000 | darken(cfg.primaryColor, 0.14f));
        }
        // This label matches the 68% primary width drawn above.
        drawPreviewText("68 / 100", x, y, width, height);
    }

    private void drawPreviewText(String text, int x, int y, int width, int height) {
        int textWidth = field_146289_q.func_78256_a(text);
        int textHeight = 9;
        // The height term is (10 − 1) / 9 = 1.0, so the 0.78 cap applies unless the text is wider
        // than about 187 px. The result never drops below 0.48.
        float scale = Math.max(0.48F, Math.min(0.78F, Math.min((width - 6.0F) / Math.max(1, textWidth), (height - 1.0F) / textHeight)));
        GL11.glPushMatrix();
        // Moving to the bar center and drawing the text centered on the origin makes the scaling
        // shrink it around that center.
        GL11.glTranslated(x + width / 2.0D, y + height / 2.0D, 0);
        GL11.glScalef(scale, scale, 1.0F);
        field_146289_q.func_78261_a(text, -textWidth / 2, -textHeight / 2, 0xFFF7F7F7);
        GL11.glPopMatrix();
    }


    private void gradient(int x1, int y1, int x2, int y2, int c1, int c2) {
        if (x2 <= x1 || y2 <= y1) return;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBegin(GL11.GL_QUADS);
        color(c1);
        GL11.glVertex2f(x1, y1);
        GL11.glVertex2f(x2, y1);
        color(c2);
        GL11.glVertex2f(x2, y2);
        GL11.glVertex2f(x1, y2);
        GL11.glEnd();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private static void color(int argb) {
        // The alpha byte of argb is ignored and full opacity is always set.
        GL11.glColor4f(((argb >> 16) & 0xFF) / 255.0F, ((argb >> 8) & 0xFF) / 255.0F, (argb & 0xFF) / 255.0F, 1.0F);
    }

    private static int lighten(int color, float amount) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // Each channel moves toward 255 by the given fraction, truncated. For example, r = 100
        // with 0.08 gives 100 + (int) 12.4 = 112. The result carries no alpha, so callers OR in
        // 0xFF000000.
        return (r + (int)((255 - r) * amount)) << 16 | (g + (int)((255 - g) * amount)) << 8 | (b + (int)((255 - b) * amount));
    }

    private static int darken(int color, float amount) {
        // Each channel is scaled by (1 − amount) and truncated; for example, 200 × 0.86 = 172.
        return ((int)(((color >> 16) & 0xFF) * (1.0F - amount))) << 16
                | ((int)(((color >> 8) & 0xFF) * (1.0F - amount))) << 8
                | ((int)((color & 0xFF) * (1.0F - amount)));
    }

    private void saveCustom() {
        // Every save through this method ends in CUSTOM mode, even if the mode was changed
        // earlier.
        cfg.mode = NpcBarColorConfig.CUSTOM;
        sendConfig();
    }

    private void sendConfig() {
        // Clamping runs before both the local store and the network send, so both receive the same
        // bounded values.
        cfg.clamp();
        // This needs a non-null npc, because its entity id keys both the shared client state and
        // the server message. The state receives the copy() result rather than cfg itself.
        ClientHealthBarModes.getStateShared(npc.func_145782_y()).worldColors = cfg.copy();
        DADNpcHealthbars.network.sendToServer(new NpcColorUpdateMessage(npc.func_145782_y(), cfg));
    }

    public void close() {
        // Closing the screen counts as a save, like Done.
        saveCustom();
        returnToParent();
    }

    private void returnToParent() {
        // This switches the displayed screen back to the one that opened this editor.
        Minecraft.func_71410_x().func_147108_a(parent);
    }

    private static int readableText(int color) {
        int luma = ((color >> 16) & 0xFF) * 299
                + ((color >> 8) & 0xFF) * 587
                + (color & 0xFF) * 114;
        return luma / 1000 > 145 ? 0xFF202020 : 0xFFFFFFFF;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    private static String hex(int value) {
        String hex = Integer.toHexString(value & 0x00FFFFFF).toUpperCase();
        while (hex.length() < 6) hex = "0" + hex;
        return "#" + hex;
    }
}
