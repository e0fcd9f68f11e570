/*
 * A three-page settings screen edits one NPC's custom boss bar and draws a live preview of it
 * under the controls. The constructor copies the stored config out of the client state.
 * func_73866_w_ builds labels and buttons for the current page and is called again whenever labels
 * must reflect a changed config. buttonEvent maps each button id to a config field and, after a
 * setting change, saves through saveConfig: the shared client state gets a copy and the server
 * gets a message. Colour buttons open a picker sub GUI, whose result callback stores the colour
 * and switches the preset to custom.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.DADNpcHealthbars;
import com.aldatra.npchealthbars.HealthBarPalette;
import com.aldatra.npchealthbars.NpcBossBarConfig;
import com.aldatra.npchealthbars.network.BossConfigUpdateMessage;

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

public class GuiNpcBossBar extends SubGuiInterface
{
    private static final String[] STYLE = { "Default", "Modern" };
    private static final String[] HP_TEXT = { "Off", "Percent", "Current", "Current / Max" };
    private static final String[] BOOL = { "Off", "On" };
    /**
     * Each label array and its matching value array share indices. A cycle button's value is an
     * index into both, so each pair must keep the same length and order.
     */
    private static final String[] WIDTH = { "50%", "60%", "72%", "82%", "90%", "96%" };
    private static final int[] WIDTH_V = { 50, 60, 72, 82, 90, 96 };
    private static final String[] HEIGHT = { "8", "10", "12", "14", "16" };
    private static final int[] HEIGHT_V = { 8, 10, 12, 14, 16 };
    private static final String[] YPOS = { "8", "12", "16", "22", "30" };
    private static final int[] YPOS_V = { 8, 12, 16, 22, 30 };
    private static final String[] DELAY = { "0.00s", "0.10s", "0.18s", "0.25s", "0.35s", "0.50s" };
    private static final int[] DELAY_V = { 0, 100, 180, 250, 350, 500 };
    private static final String[] SPEED = { "Slow", "Normal", "Fast", "Snappy" };
    private static final float[] SPEED_V = { 3.2F, 6.5F, 10.0F, 16.0F };

    private final EntityNPCInterface npc;
    /**
     * Working copy that every button edits; saveConfig publishes a copy of it, so the stored state
     * only changes there.
     */
    private NpcBossBarConfig cfg;
    /**
     * Holds 4 only when the stored mode was 4, otherwise 3; it is sent unchanged with every save.
     */
    private byte bossMode;
    /**
     * Page 0 is layout, 1 is behaviour, 2 is colours. Both the widget builder and the renderer
     * read it.
     */
    private int page;

    public GuiNpcBossBar(GuiScreen parent, EntityNPCInterface npc)
    {
        this.parent = parent;
        this.npc = npc;
        // The state is keyed by the value of func_145782_y, the same key saveConfig writes back
        // under.
        ClientHealthBarModes.NpcState state = ClientHealthBarModes.getState(npc.func_145782_y());
        // With no stored config the editor starts from defaults.
        this.cfg = state.bossConfig == null ? new NpcBossBarConfig() : state.bossConfig.copy();
        this.bossMode = (byte)(state.bossMode == 4 ? 4 : 3);
        // clamp runs before any widget reads the fields.
        this.cfg.clamp();
        this.setBackground("menubg.png");
        this.xSize = 390;
        this.ySize = 256;
        this.closeOnEsc = true;
    }

    @Override
    public void func_73866_w_()
    {
        super.func_73866_w_();
        String name = npc != null && npc.display != null ? npc.display.name : "NPC";
        addLabel(new GuiNpcLabel(900, "CNPC+ Health Bars Addon - Custom Boss Bar", guiLeft + 12, guiTop + 9, 0xFFF0F0F0));
        addLabel(new GuiNpcLabel(901, name == null ? "NPC" : name, guiLeft + 12, guiTop + 25, 0xFFAAAAAA));

        GuiNpcButton prev = new GuiNpcButton(90, guiLeft + 292, guiTop + 7, 40, 20, "<");
        prev.setHoverText("Previous settings page.");
        addButton(prev);

        GuiNpcButton next = new GuiNpcButton(91, guiLeft + 338, guiTop + 7, 40, 20, ">");
        next.setHoverText("Next settings page.");
        addButton(next);

        // Only the current page's controls exist; changing page rebuilds the whole screen through
        // this method.
        if (page == 0) buildLayout();
        else if (page == 1) buildBehavior();
        else buildColors();

        GuiNpcButton done = new GuiNpcButton(99, guiLeft + 304, guiTop + 230, 74, 20, "Done");
        done.setHoverText("Save this NPC custom BossBar and return.");
        addButton(done);

        addLabel(new GuiNpcLabel(902, "Page " + (page + 1) + " / 3", guiLeft + 14, guiTop + 237, 0xFF999999));
        Gui049Bridge.bossInit(this);
    }

    private void buildLayout()
    {
        choice("Visibility", 12, 12, 43, NpcBossBarConfig.VISIBILITY_NAMES, cfg.visibility);
        // The stored frame is mapped to a UI index and limited to 0..4. choice also limits it to
        // the option count.
        choice("Frame", 11, 12, 75, BossFrameOptions.uiNames(), clamp(BossFrameOptions.toUi(cfg.frame), 0, 4));
        choice("Style", 1, 12, 107, STYLE, clamp(cfg.style, 0, 1));
        choice("Name position", 14, 12, 139, NpcBossBarConfig.NAME_POSITION_NAMES, cfg.namePosition);
        // indexOf picks the nearest listed value. A stored widthPercent of 75 shows as 72%
        // (distance 3 versus 7), and clicking the button then writes a listed value.
        choice("Width", 6, 212, 43, WIDTH, indexOf(WIDTH_V, cfg.widthPercent));
        choice("Height", 7, 212, 75, HEIGHT, indexOf(HEIGHT_V, cfg.height));
        choice("Screen Y", 8, 212, 107, YPOS, indexOf(YPOS_V, cfg.screenY));
        choice("HP text", 2, 212, 139, HP_TEXT, cfg.hpText);
    }

    private void buildBehavior()
    {
        choice("HP numbers", 13, 12, 43, NpcBossBarConfig.NUMBER_FORMAT_NAMES, cfg.numberFormat);
        choice("Damage trail", 5, 12, 75, BOOL, cfg.damageTrail ? 1 : 0);
        choice("Trail delay", 9, 12, 107, DELAY, indexOf(DELAY_V, cfg.trailDelayMs));
        // The float lookup works the same way: a speed of 8.0 is 1.5 from Normal and 2.0 from
        // Fast, so Normal is shown.
        choice("Trail speed", 10, 12, 139, SPEED, indexOf(SPEED_V, cfg.trailSpeed));
        choice("Shield", 4, 212, 43, NpcBossBarConfig.SHIELD_MODE_NAMES, cfg.shieldMode);
        choice("Phase", 3, 212, 75, BOOL, cfg.showPhase ? 1 : 0);
        choice("Hit flash", 15, 212, 107, BOOL, cfg.hitFlash ? 1 : 0);
        choice("Healing", 16, 212, 139, BOOL, cfg.healingFlash ? 1 : 0);
    }

    private void buildColors()
    {
        // Choosing a preset overwrites the colours below; see case 20 in buttonEvent.
        choice("Color preset", 20, 12, 43, HealthBarPalette.NAMES, cfg.colorPreset);
        colorButton("Primary", 30, 12, 75, cfg.primaryColor);
        colorButton("Damage trail", 31, 12, 107, cfg.damageColor);
        colorButton("Healing", 32, 12, 139, cfg.healColor);
        colorButton("Background", 33, 212, 75, cfg.backgroundColor);
        colorButton("Border", 34, 212, 107, cfg.borderColor);
        colorButton("Shield", 35, 212, 139, cfg.shieldColor);
    }

    /**
     * Places a label with id 1000+id and, 10 px lower, a 166 px cycle button. An out-of-range
     * value shows the nearest end: value 7 with four options shows index 3.
     */
    private void choice(String text, int id, int x, int y, String[] values, int value)
    {
        addLabel(new GuiNpcLabel(1000 + id, text, guiLeft + x, guiTop + y, 0xFFD8D8D8));
        GuiNpcButton button = new GuiNpcButton(id, guiLeft + x, guiTop + y + 10, 166, 20, values, clamp(value, 0, values.length - 1));
        button.setHoverText(tooltip(id));
        addButton(button);
    }

    /**
     * The button starts 24 px right of the label so the 18 px swatch drawn by drawSwatch on page 2
     * fits to its left. Its caption is the colour as #RRGGBB.
     */
    private void colorButton(String text, int id, int x, int y, int rgb)
    {
        addLabel(new GuiNpcLabel(1000 + id, text, guiLeft + x, guiTop + y, 0xFFD8D8D8));
        GuiNpcButton button = new GuiNpcButton(id, guiLeft + x + 24, guiTop + y + 10, 142, 20, hex(rgb));
        button.setTextColor(0xFFE6E6E6);
        button.setHoverText(tooltip(id) + " Click to open the CustomNPC+ color picker.");
        addButton(button);
    }

    /**
     * The bridge hook gets first refusal and may consume the click. Navigation, Done and colour
     * ids are handled before the GuiNpcButton cast, because they don't read a cycle value.
     */
    public void buttonEvent(GuiButton button)
    {
        if (Gui049Bridge.bossButton(this, button)) return;
        if (button == null) return;
        int id = button.field_146127_k;
        // Adding 2 modulo 3 steps back with wraparound, so page 0 goes to page 2.
        if (id == 90) { page = (page + 2) % 3; func_73866_w_(); return; }
        if (id == 91) { page = (page + 1) % 3; func_73866_w_(); return; }
        // Done saves before switching to the parent screen, so the last edits are sent.
        if (id == 99) { saveConfig(); returnToParent(); return; }
        if (id >= 30 && id <= 35) { openColorPicker(id); return; }
        if (!(button instanceof GuiNpcButton)) return;
        int value = ((GuiNpcButton)button).getValue();
        switch (id)
        {
            // Style is capped at 1, the last of the two styles.
            case 1: cfg.style = (byte)Math.min(value, 1); break;
            case 2: cfg.hpText = (byte)value; break;
            case 3: cfg.showPhase = value == 1; break;
            // showShield is derived from shieldMode so the two never disagree after an edit.
            case 4: cfg.shieldMode = (byte)value; cfg.showShield = cfg.shieldMode != NpcBossBarConfig.SHIELD_OFF; break;
            case 5: cfg.damageTrail = value == 1; break;
            // The cycle value indexes the value arrays directly, which relies on each button
            // having exactly as many options as its array.
            case 6: cfg.widthPercent = WIDTH_V[value]; break;
            case 7: cfg.height = HEIGHT_V[value]; break;
            case 8: cfg.screenY = YPOS_V[value]; break;
            case 9: cfg.trailDelayMs = DELAY_V[value]; break;
            case 10: cfg.trailSpeed = SPEED_V[value]; break;
            case 11: cfg.frame = BossFrameOptions.fromUi(value); break;
            case 12: cfg.visibility = (byte)value; break;
            case 13: cfg.numberFormat = (byte)value; break;
            case 14: cfg.namePosition = (byte)value; break;
            case 15: cfg.hitFlash = value == 1; break;
            case 16: cfg.healingFlash = value == 1; break;
            case 20:
                cfg.colorPreset = (byte)value;
                // The palette is applied first and the screen rebuilt afterwards, so the colour
                // buttons show the new hex values.
                HealthBarPalette.apply(cfg, cfg.colorPreset);
                func_73866_w_();
                break;
            // Unknown ids return before clamp and save, so they change nothing.
            default: return;
        }
        cfg.clamp();
        saveConfig();
    }

    private void openColorPicker(final int id)
    {
        // The picker opens on the current colour. Its result is applied only if the returned sub
        // GUI is a colour selector.
        setSubGuiWithResult(new SubGuiColorSelector(colorForId(id)), new Consumer<SubGuiInterface>()
        {
            @Override
            public void accept(SubGuiInterface sgi)
            {
                if (sgi instanceof SubGuiColorSelector)
                {
                    setColorForId(id, ((SubGuiColorSelector)sgi).color);
                    // A hand-picked colour no longer matches a palette, so the preset is marked
                    // custom before saving and rebuilding.
                    cfg.colorPreset = HealthBarPalette.CUSTOM;
                    saveConfig();
                    func_73866_w_();
                }
            }
        });
    }

    /**
     * Ids 30 to 34 each pick their own colour; any other id, including 35, returns the shield
     * colour. openColorPicker is only reached for ids 30 to 35.
     */
    private int colorForId(int id)
    {
        switch (id)
        {
            case 30: return cfg.primaryColor;
            case 31: return cfg.damageColor;
            case 32: return cfg.healColor;
            case 33: return cfg.backgroundColor;
            case 34: return cfg.borderColor;
            default: return cfg.shieldColor;
        }
    }

    private void setColorForId(int id, int value)
    {
        // Alpha is stripped, so 0xFF336699 from the picker is stored as 0x336699.
        int rgb = value & 0xFFFFFF;
        switch (id)
        {
            case 30: cfg.primaryColor = rgb; break;
            case 31: cfg.damageColor = rgb; break;
            case 32: cfg.healColor = rgb; break;
            case 33: cfg.backgroundColor = rgb; break;
            case 34: cfg.borderColor = rgb; break;
            case 35: cfg.shieldColor = rgb; break;
            default: break;
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks)
    {
        super.func_73863_a(mouseX, mouseY, partialTicks);
        // Swatches and the preview are skipped while the picker is open, so they are not drawn
        // over it.
        if (!hasSubGui())
        {
            if (page == 2) drawColorSwatches();
            drawPreview();
        }
    }

    private void drawColorSwatches()
    {
        drawSwatch(12, 75, cfg.primaryColor);
        drawSwatch(12, 107, cfg.damageColor);
        drawSwatch(12, 139, cfg.healColor);
        drawSwatch(212, 75, cfg.backgroundColor);
        drawSwatch(212, 107, cfg.borderColor);
        drawSwatch(212, 139, cfg.shieldColor);
    }

    /**
     * An 18 px dark square holds a 14 px fill inset by 2. Starting at y+12 makes it end at y+30,
     * level with the bottom of the button placed at y+10.
     */
    private void drawSwatch(int x, int y, int rgb)
    {
        int left = guiLeft + x;
        int top = guiTop + y + 12;
        func_73734_a(left, top, left + 18, top + 18, 0xFF050505);
        func_73734_a(left + 2, top + 2, left + 16, top + 16, 0xFF000000 | (rgb & 0xFFFFFF));
    }

    private void drawPreview()
    {
        int panelX = guiLeft + 18;
        int panelY = guiTop + 176;
        // With xSize 390 the panel is 354 px wide, placed below the last control row.
        int panelW = xSize - 36;
        int panelH = 48;
        func_73734_a(panelX, panelY, panelX + panelW, panelY + panelH, 0xA80A0B0E);
        func_73734_a(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + panelH - 1, 0xD817191E);

        // The bar is capped at panel width minus 64: at 96%, 354*96/100 = 339 becomes 290; at 50%
        // it is 177.
        int barW = Math.min(panelW - 64, panelW * cfg.widthPercent / 100);
        // The preview height is limited to 8..12 px, so the 14 and 16 settings look like 12 here.
        int barH = Math.max(8, Math.min(12, cfg.height));
        int barX = panelX + panelW / 2 - barW / 2;
        int barY = panelY + 18;
        // A positive frame value means a frame is drawn last over a shadowed background, with a 1
        // px inset. Without one, a border-coloured outline is drawn and the inset is 2.
        boolean framed = cfg.frame > 0;
        int innerInset = framed ? 1 : 2;
        if (framed)
        {
            func_73734_a(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xB0000000);
            func_73734_a(barX, barY, barX + barW, barY + barH, 0xFF000000 | (cfg.backgroundColor & 0xFFFFFF));
        }
        else
        {
            func_73734_a(barX - 2, barY - 1, barX + barW + 2, barY + barH + 2, 0xB0000000);
            func_73734_a(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF000000 | (cfg.borderColor & 0xFFFFFF));
            func_73734_a(barX, barY, barX + barW, barY + barH, 0xFF000000 | (cfg.backgroundColor & 0xFFFFFF));
        }

        int innerX = barX + innerInset, innerY = barY + innerInset, innerW = Math.max(1, barW - innerInset * 2), innerH = Math.max(1, barH - innerInset * 2);
        // Fixed sample fractions are used: with innerW 288 the trail reaches 228 (227.52 rounded)
        // and health reaches 184 (184.32 rounded).
        int damage = Math.round(innerW * 0.79F);
        int health = Math.round(innerW * 0.64F);
        if (cfg.damageTrail)
        {
            func_73734_a(innerX, innerY, innerX + damage, innerY + innerH, 0xFF000000 | (cfg.damageColor & 0xFFFFFF));
            // Shading lines are only drawn when the fill is at least 3 px tall, so a thin bar
            // keeps its main colour.
            if (innerH >= 3) func_73734_a(innerX, innerY + innerH - 1, innerX + damage, innerY + innerH, 0xFF000000 | darken(cfg.damageColor, 0.14F));
        }
        func_73734_a(innerX, innerY, innerX + health, innerY + innerH, 0xFF000000 | (cfg.primaryColor & 0xFFFFFF));
        if (innerH >= 3)
        {
            func_73734_a(innerX, innerY, innerX + health, innerY + 1, 0xFF000000 | lighten(cfg.primaryColor, 0.08F));
            func_73734_a(innerX, innerY + innerH - 1, innerX + health, innerY + innerH, 0xFF000000 | darken(cfg.primaryColor, 0.16F));
        }
        // Draw order matters: shield, then frame, then text, each covering what came before.
        drawPreviewShield(innerX, innerY, innerW, innerH, barX, barY, barW, barH);
        if (framed) HealthBarFrames.draw(cfg.frame, true, barX, barY, barW, barH, cfg.primaryColor, 1.0F);

        // Modern style keeps full text scale; other styles target 0.92.
        drawPreviewTextInside(previewHp(), barX, barY, barW, barH, 0xFFF4F4F4, cfg.style == NpcBossBarConfig.STYLE_MODERN ? 1.0F : 0.92F);
        String name = "Example Boss";
        int nameX = panelX + panelW / 2 - field_146289_q.func_78256_a(name) / 2;
        // The frame's vertical padding is rounded up and pushes the name away from the bar: below
        // it is placed at barY+barH+pad+1, above it at barY-10-pad.
        int pad = (int)Math.ceil(HealthBarFrames.padY(cfg.frame, true));
        int nameY = cfg.namePosition == NpcBossBarConfig.NAME_BELOW ? barY + barH + pad + 1 : barY - 10 - pad;
        field_146289_q.func_78261_a(name, nameX, nameY, 0xFFE8E8E8);
    }

    /**
     * The shield is shown at a fixed 46%. Overlay mode paints a translucent fill over the health.
     * Any other mode except off draws a 2 px strip on a dark track along the bar's bottom edge.
     */
    private void drawPreviewShield(int innerX, int innerY, int innerW, int innerH, int barX, int barY, int barW, int barH)
    {
        if (cfg.shieldMode == NpcBossBarConfig.SHIELD_OFF) return;
        float ratio = 0.46F;
        if (cfg.shieldMode == NpcBossBarConfig.SHIELD_OVERLAY)
        {
            int fill = Math.round(innerW * ratio);
            if (fill > 0)
            {
                func_73734_a(innerX, innerY, innerX + fill, innerY + innerH, 0xE8000000 | (cfg.shieldColor & 0xFFFFFF));
                if (innerH >= 3) func_73734_a(innerX, innerY, innerX + fill, innerY + 1, 0xFF000000 | lighten(cfg.shieldColor, 0.13F));
            }
        }
        else
        {
            int y = barY + barH - 2;
            func_73734_a(barX + 1, y, barX + barW - 1, barY + barH, 0xFF0A0A0A);
            func_73734_a(barX + 1, y, barX + 1 + Math.round((barW - 2) * ratio), barY + barH, 0xFF000000 | (cfg.shieldColor & 0xFFFFFF));
        }
    }

    /**
     * The text is centred by translating to the bar's middle, scaling, then drawing at minus half
     * its width and height.
     */
    private void drawPreviewTextInside(String text, int x, int y, int w, int h, int color, float targetScale)
    {
        if (text == null || text.length() == 0) return;
        int textW = field_146289_q.func_78256_a(text);
        int lineH = 9;
        // The scale is the smallest of the target, the width fit (w-5)/textW and the height fit
        // (h+1)/9, but never below 0.45. For an 8 px bar the height fit is 1.0, so a wide bar uses
        // the target. The 0.45 floor can let text overrun a very narrow bar.
        float scale = Math.max(0.45F, Math.min(targetScale, Math.min((float)(w - 5) / Math.max(1, textW), (float)(h + 1) / lineH)));
        GL11.glPushMatrix();
        GL11.glTranslated(x + w / 2.0D, y + h / 2.0D + 0.45D, 0.0D);
        GL11.glScalef(scale, scale, 1.0F);
        field_146289_q.func_78261_a(text, -textW / 2, -lineH / 2, color);
        GL11.glPopMatrix();
    }

    /**
     * The sample numbers, 32000 of 50000, equal the 64% health fill drawn in the preview.
     */
    private String previewHp()
    {
        switch (cfg.hpText)
        {
            case 1: return "64%";
            case 2: return cfg.numberFormat == NpcBossBarConfig.NUMBER_FULL ? "32000" : "32K";
            case 3: return cfg.numberFormat == NpcBossBarConfig.NUMBER_FULL ? "32000 / 50000" : "32K / 50K";
            default: return "";
        }
    }

    /**
     * Called after each setting change, on Done and on close. It clamps, stores a copy in the
     * shared state, sets the NPC display's showBossBar to 3, and sends the config to the server.
     */
    private void saveConfig()
    {
        cfg.clamp();
        ClientHealthBarModes.NpcState shared = ClientHealthBarModes.getStateShared(npc.func_145782_y());
        shared.bossMode = bossMode;
        shared.bossConfig = cfg.copy();
        if (npc.display != null) npc.display.showBossBar = 3;
        DADNpcHealthbars.network.sendToServer(new BossConfigUpdateMessage(npc.func_145782_y(), bossMode, cfg));
    }

    public void close()
    {
        saveConfig();
        returnToParent();
    }

    private void returnToParent()
    {
        Minecraft.func_71410_x().func_147108_a(parent);
    }

    /**
     * The text is keyed by the same ids that choice, colorButton and buttonEvent use.
     */
    private static String tooltip(int id)
    {
        switch (id)
        {
            case 1: return "Default is compact. Modern adds stronger depth without changing the selected RGB.";
            case 2: return "Optional health number centered inside the BossBar.";
            case 3: return "Show the scripted boss phase next to the NPC name.";
            case 4: return "Off hides the shield. Below draws a separate strip. Overlay draws shield energy over the HP bar.";
            case 5: return "Keep recently lost health visible briefly, then smoothly catch up.";
            case 6: return "BossBar width as a percentage of the screen.";
            case 7: return "Pixel height of the custom BossBar.";
            case 8: return "Vertical screen position of the custom BossBar.";
            case 9: return "Pause before the delayed damage indicator starts moving.";
            case 10: return "How quickly the delayed damage indicator catches real health.";
            case 11: return "Decorative pixel-art frame around the BossBar.";
            case 12: return "When this Custom BossBar appears. Faction follows the NPC faction's health-bar visibility rule.";
            case 13: return "Full keeps complete HP numbers. Compact converts large values to K/M.";
            case 14: return "Draw the boss name and phase above or below the BossBar.";
            case 15: return "Brief white hit marker on the new health edge.";
            case 16: return "Smooth healing fill and healing-color feedback.";
            case 20: return "Apply a coordinated palette to this BossBar.";
            case 30: return "Exact main HP RGB. The swatch shows the stored color without lightening it.";
            case 31: return "Exact delayed lost-health RGB.";
            case 32: return "Exact healing-highlight RGB.";
            case 33: return "Exact empty-bar RGB.";
            case 34: return "Exact border RGB.";
            case 35: return "Exact shield RGB.";
            default: return "CNPC+ Health Bars Addon BossBar setting.";
        }
    }

    /**
     * Moves each channel toward 255 by the given fraction, truncated: a red of 100 at 0.08 becomes
     * 100 + (int)12.4 = 112.
     */
    private static int lighten(int color, float amount) { int r=(color>>16)&255,g=(color>>8)&255,b=color&255; return ((r+(int)((255-r)*amount))<<16)|((g+(int)((255-g)*amount))<<8)|(b+(int)((255-b)*amount)); }
    /**
     * Scales each channel by one minus the fraction, truncated: 128 at 0.16 gives about 107.5,
     * which becomes 107.
     */
    private static int darken(int color, float amount) { return ((int)(((color>>16)&255)*(1-amount))<<16)|((int)(((color>>8)&255)*(1-amount))<<8)|(int)((color&255)*(1-amount)); }
    /**
     * Both bounds are inclusive.
     */
    private static int clamp(int value,int min,int max){ return value<min?min:(value>max?max:value); }
    /**
     * Pads to six digits, so 0x00FF00 gives "#00FF00" rather than "#FF00".
     */
    private static String hex(int rgb){ String s=Integer.toHexString(rgb&0xFFFFFF).toUpperCase(); while(s.length()<6) s="0"+s; return "#"+s; }
    /**
     * Returns the index of the nearest value. On a tie the earlier index wins because the
     * comparison is strict: a delay of 140 is 40 from both 100 and 180, so index 1 is chosen.
     */
    private static int indexOf(int[] values, int value){ int best=0, diff=Integer.MAX_VALUE; for(int i=0;i<values.length;i++){int d=Math.abs(values[i]-value); if(d<diff){diff=d;best=i;}} return best; }
    /**
     * Float version of the same nearest-value search, used for trail speed.
     */
    private static int indexOf(float[] values, float value){ int best=0; float diff=Float.MAX_VALUE; for(int i=0;i<values.length;i++){float d=Math.abs(values[i]-value); if(d<diff){diff=d;best=i;}} return best; }
}
