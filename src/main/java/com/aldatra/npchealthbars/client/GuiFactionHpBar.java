/*
 * Builds a three-page settings screen for one faction's health-bar preset, starting from the
 * values held in ClientFactionDefaults. The init method rebuilds the widgets for the current page.
 * The choice and colorButton helpers add labelled buttons whose ids send clicks back to
 * buttonEvent. Each recognised change writes into cfg or the mode and offset bytes, then calls
 * sendAll, which stores the preset locally and sends two update messages to the server. The render
 * method draws colour swatches on the colors page, and a live preview bar on every page, from the
 * same cfg fields.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.DADNpcHealthbars;
import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.HealthBarPalette;
import com.aldatra.npchealthbars.network.FactionDefaultUpdateMessage;
import com.aldatra.npchealthbars.network.FactionStyleUpdateMessage;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import noppes.npcs.client.gui.SubGuiColorSelector;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.GuiNpcLabel;
import noppes.npcs.client.gui.util.SubGuiInterface;

import org.lwjgl.opengl.GL11;

/**
 * Sub-screen opened from a parent screen; both Done and close save through sendAll and then pass
 * parent back to the Minecraft instance.
 */
public class GuiFactionHpBar extends SubGuiInterface {
    /**
     * The selected button index is stored directly in the mode byte, so the order of these labels
     * must match the values the renderer expects.
     */
    private static final String[] MODE = {"Show", "Hide", "On Hit", "On Target"};
    private static final String[] CATEGORY = {"Normal", "Elite", "Mini-Boss"};
    private static final String[] STYLE = {"Default", "Modern"};
    private static final String[] HP_TEXT = {"Off", "Percent", "Current", "Current / Max"};
    private static final String[] SCALE = {"75%", "90%", "100%", "115%", "130%", "150%"};
    /**
     * This array runs parallel to SCALE: button index i writes SCALE_V[i]. Reading goes the other
     * way through indexOf, which picks the nearest entry, so a stored 1.2 shows as 115% (distance
     * 0.05 against 0.10 for 130%).
     */
    private static final float[] SCALE_V = {0.75f, 0.90f, 1.0f, 1.15f, 1.3f, 1.5f};
    private static final String[] DIST = {"12 blocks", "16 blocks", "24 blocks", "32 blocks", "48 blocks", "64 blocks"};
    /**
     * Parallel to DIST; written to cfg.maxDistance by case 6 of buttonEvent.
     */
    private static final float[] DIST_V = {12f, 16f, 24f, 32f, 48f, 64f};
    private static final String[] FADE = {"1 block", "2 blocks", "3 blocks", "4 blocks", "6 blocks", "8 blocks"};
    /**
     * Parallel to FADE; written to cfg.fadeLength by case 7.
     */
    private static final float[] FADE_V = {1f, 2f, 3f, 4f, 6f, 8f};
    private static final String[] POSITION = {"Low", "Default", "High"};
    private static final String[] BOOL = {"Off", "On"};
    private static final String[] DELAY = {"0.00s", "0.10s", "0.18s", "0.25s", "0.35s", "0.50s"};
    /**
     * Milliseconds for cfg.trailDelayMs; the labels divide by 1000, so 180 shows as 0.18s.
     */
    private static final int[] DELAY_V = {0, 100, 180, 250, 350, 500};
    private static final String[] SPEED = {"Slow", "Normal", "Fast", "Snappy"};
    /**
     * Stored as-is in cfg.trailSpeed; the labels name these values but give no unit.
     */
    private static final float[] SPEED_V = {3.2f, 6.5f, 10f, 16f};
    private static final String[] HOLD = {"0s", "0.5s", "1s", "1.5s", "2s", "3s"};
    /**
     * Tick counts for cfg.targetHoldTicks; the labels assume 20 ticks per second, so 30 shows as
     * 1.5s.
     */
    private static final int[] HOLD_V = {0, 10, 20, 30, 40, 60};

    /**
     * Key for every ClientFactionDefaults read and write and for both network messages.
     */
    private final int factionId;
    private final String factionName;
    /**
     * These three values are kept outside cfg; colorTheme is never edited here and is only passed
     * through to the style message.
     */
    private byte mode, verticalOffset, colorTheme;
    /**
     * Every edit on this screen writes into this object, which sendAll then hands to setAdvanced
     * and to the style message.
     */
    private FactionBarConfig cfg;
    /**
     * Current page, 0 to 2; the navigation buttons wrap it modulo 3.
     */
    private int page = 0;

    /**
     * Loads the faction's current values so the first build shows the stored settings.
     */
    public GuiFactionHpBar(GuiScreen parent, int factionId, String factionName) {
        this.parent = parent;
        this.factionId = factionId;
        this.factionName = factionName;
        this.mode = ClientFactionDefaults.get(factionId);
        this.verticalOffset = ClientFactionDefaults.getVerticalOffset(factionId);
        this.colorTheme = ClientFactionDefaults.getColorTheme(factionId);
        this.cfg = ClientFactionDefaults.getAdvanced(factionId);
        // Clamping before any build keeps the indices derived from cfg within their option ranges.
        this.cfg.clamp();
        setBackground("menubg.png");
        this.xSize = 390;
        this.ySize = 250;
        this.closeOnEsc = true;
    }

    @Override
    public void func_73866_w_() {
        // Runs again after page changes, palette presets and colour picks, so the labels and hex
        // texts reflect the latest cfg values.
        super.func_73866_w_();
        addLabel(new GuiNpcLabel(900, "CNPC+ Health Bars Addon", guiLeft + 12, guiTop + 9, 0xFFF0F0F0));
        addLabel(new GuiNpcLabel(901, "Faction: " + factionName, guiLeft + 12, guiTop + 25, 0xFFAAAAAA));
        // Ids 90 and 91 are the page arrows that buttonEvent handles before any value buttons.
        GuiNpcButton prev = new GuiNpcButton(90, guiLeft + 292, guiTop + 7, 40, 20, "<");
        prev.setHoverText("Previous settings page."); addButton(prev);
        GuiNpcButton next = new GuiNpcButton(91, guiLeft + 338, guiTop + 7, 40, 20, ">");
        next.setHoverText("Next settings page."); addButton(next);
        // Any page value other than 0 or 1 builds the colors page.
        if (page == 0) buildGeneral(); else if (page == 1) buildAnimation(); else buildColors();
        GuiNpcButton done = new GuiNpcButton(99, guiLeft + 304, guiTop + 220, 74, 20, "Done");
        done.setHoverText("Save the faction HP-bar preset and return."); addButton(done);
        // Shows the page number starting at 1, while the field starts at 0.
        addLabel(new GuiNpcLabel(902, "Page " + (page + 1) + " / 3", guiLeft + 14, guiTop + 227, 0xFF999999));
        // Called after every widget for the current page has been added.
        Gui049Bridge.factionInit(this);
    }

    /**
     * Left column at x 12 and right column at x 212, with rows every 32 pixels from y 43 to y 139;
     * the colors and animation pages use the same grid.
     */
    private void buildGeneral() {
        // Choice clamps again against the option count, so an out-of-range stored byte still
        // selects a valid entry.
        choice("Visibility", 1, 12, 43, MODE, clamp(mode, 0, 3));
        choice("Category", 2, 12, 75, CATEGORY, clamp(cfg.category, 0, 2));
        choice("Style", 3, 12, 107, STYLE, clamp(cfg.style, 0, 1));
        choice("Frame", 8, 12, 139, FactionBarConfig.FRAME_NAMES, clamp(cfg.frame, FactionBarConfig.FRAME_NONE, FactionBarConfig.FRAME_ORNATE));
        choice("HP text", 4, 212, 43, HP_TEXT, cfg.hpText);
        // Stored floats are mapped to the nearest table entry, so values that match no option
        // exactly still select a button.
        choice("Scale", 5, 212, 75, SCALE, indexOf(SCALE_V, cfg.scale));
        choice("Max distance", 6, 212, 107, DIST, indexOf(DIST_V, cfg.maxDistance));
        choice("Fade length", 7, 212, 139, FADE, indexOf(FADE_V, cfg.fadeLength));
    }

    private void buildAnimation() {
        choice("Damage trail", 10, 12, 43, BOOL, cfg.damageTrail ? 1 : 0);
        choice("Trail delay", 11, 12, 75, DELAY, indexOf(DELAY_V, cfg.trailDelayMs));
        choice("Trail speed", 12, 12, 107, SPEED, indexOf(SPEED_V, cfg.trailSpeed));
        choice("On Target hold", 13, 12, 139, HOLD, indexOf(HOLD_V, cfg.targetHoldTicks));
        choice("Hit flash", 14, 212, 43, BOOL, cfg.hitFlash ? 1 : 0);
        choice("Healing highlight", 15, 212, 75, BOOL, cfg.healingFlash ? 1 : 0);
        choice("Large-hit pulse", 16, 212, 107, BOOL, cfg.largeHitPulse ? 1 : 0);
        // Offsets -1..1 map to button indices 0..2. buttonEvent (case 17) reverses this mapping.
        choice("Position", 17, 212, 139, POSITION, verticalOffset + 1);
    }

    /**
     * Ids 30 to 35 open the colour picker instead of cycling through options; the right column's
     * first row is left empty.
     */
    private void buildColors() {
        // Selecting a preset runs HealthBarPalette.apply, which overwrites the colour fields shown
        // by the buttons below.
        choice("Color preset", 20, 12, 43, HealthBarPalette.NAMES, cfg.colorPreset);
        colorButton("Primary", 30, 12, 75, cfg.primaryColor);
        colorButton("Damage trail", 31, 12, 107, cfg.damageColor);
        colorButton("Healing", 32, 12, 139, cfg.healColor);
        colorButton("Background", 33, 212, 75, cfg.backgroundColor);
        colorButton("Border", 34, 212, 107, cfg.borderColor);
        colorButton("Shield", 35, 212, 139, cfg.shieldColor);
    }

    /**
     * The label id is 1000 plus the button id, so labels and buttons never share an id. The
     * selected index is clamped to the options, so -1 selects 0, and 9 with four options selects
     * 3.
     */
    private void choice(String label, int id, int x, int y, String[] options, int selected) {
        addLabel(new GuiNpcLabel(1000 + id, label, guiLeft + x, guiTop + y, 0xFFD8D8D8));
        GuiNpcButton button = new GuiNpcButton(id, guiLeft + x, guiTop + y + 11, 166, 20, options, clamp(selected, 0, options.length - 1));
        button.setHoverText(tooltip(id)); addButton(button);
    }

    /**
     * The button is shifted 24 pixels right and made narrower to leave room for the 18-pixel
     * swatch that drawSwatch paints at the same x. The button text is the colour as hex.
     */
    private void colorButton(String label, int id, int x, int y, int color) {
        addLabel(new GuiNpcLabel(1000 + id, label, guiLeft + x, guiTop + y, 0xFFD8D8D8));
        GuiNpcButton button = new GuiNpcButton(id, guiLeft + x + 24, guiTop + y + 11, 142, 20, hex(color));
        button.setTextColor(0xFFE6E6E6);
        button.setHoverText(tooltip(id) + " Click to open the CustomNPC+ color picker."); addButton(button);
    }

    /**
     * The bridge sees every click first, even a null one, and a true result skips the rest of the
     * handler. Navigation, Done and colour buttons return early; value buttons update state and
     * then save.
     */
    public void buttonEvent(GuiButton guiButton) {
        if (Gui049Bridge.factionButton(this, guiButton)) return;
        if (guiButton == null) return;
        int id = guiButton.field_146127_k;
        // Adding 2 modulo 3 steps back without going negative: page 0 goes to 2.
        if (id == 90) { page = (page + 2) % 3; func_73866_w_(); return; }
        if (id == 91) { page = (page + 1) % 3; func_73866_w_(); return; }
        // Saves before switching screens so the parent sees the stored preset.
        if (id == 99) { sendAll(); returnToParent(); return; }
        if (id >= 30 && id <= 35) { openColorPicker(id); return; }
        if (!(guiButton instanceof GuiNpcButton)) return;
        // The index of the option selected on the button; cases below use it as an index into the
        // parallel value tables.
        int value = ((GuiNpcButton) guiButton).getValue();
        switch (id) {
            case 1: mode = (byte) value; break;
            // The Math.min calls cap category at Mini-Boss and style at Modern.
            case 2: cfg.category = (byte) Math.min(value, 2); break;
            case 3: cfg.style = (byte) Math.min(value, 1); break;
            case 4: cfg.hpText = (byte) value; break;
            case 5: cfg.scale = SCALE_V[value]; break;
            // Lowering the maximum distance pulls the fade length down to it, so the fade never
            // exceeds the visible range.
            case 6: cfg.maxDistance = DIST_V[value]; if (cfg.fadeLength > cfg.maxDistance) cfg.fadeLength = cfg.maxDistance; break;
            case 7: cfg.fadeLength = FADE_V[value]; break;
            case 8: cfg.frame = (byte) value; break;
            case 10: cfg.damageTrail = value == 1; break;
            case 11: cfg.trailDelayMs = DELAY_V[value]; break;
            case 12: cfg.trailSpeed = SPEED_V[value]; break;
            case 13: cfg.targetHoldTicks = HOLD_V[value]; break;
            case 14: cfg.hitFlash = value == 1; break;
            case 15: cfg.healingFlash = value == 1; break;
            case 16: cfg.largeHitPulse = value == 1; break;
            case 17: verticalOffset = (byte) (value - 1); break;
            // The screen is rebuilt so the colour buttons show the palette's new hex values.
            case 20: cfg.colorPreset = (byte) value; HealthBarPalette.apply(cfg, cfg.colorPreset); func_73866_w_(); break;
            // Ids not listed here return without clamping or sending.
            default: return;
        }
        // Each handled change is saved and sent at once.
        cfg.clamp(); sendAll();
    }

    /**
     * Seeds the picker with the current colour. When a result comes back, the preset is set to
     * CUSTOM because the colours may no longer match a palette, and the preset is then saved and
     * the screen rebuilt so the hex labels update.
     */
    private void openColorPicker(final int id) {
        this.setSubGuiWithResult(new SubGuiColorSelector(colorForId(id)), new Consumer<SubGuiInterface>() {
            @Override public void accept(SubGuiInterface gui) {
                if (gui instanceof SubGuiColorSelector) {
                    setColorForId(id, ((SubGuiColorSelector) gui).color);
                    cfg.colorPreset = HealthBarPalette.CUSTOM;
                    sendAll();
                    func_73866_w_();
                }
            }
        });
    }

    /**
     * Any id other than 30 to 34, including 35, returns the shield colour.
     */
    private int colorForId(int id) {
        switch (id) {
            case 30: return cfg.primaryColor;
            case 31: return cfg.damageColor;
            case 32: return cfg.healColor;
            case 33: return cfg.backgroundColor;
            case 34: return cfg.borderColor;
            default: return cfg.shieldColor;
        }
    }

    private void setColorForId(int id, int color) {
        // Drops the alpha byte, so 0xFF123456 is stored as 0x123456; ids outside 30 to 35 change
        // nothing.
        color &= 0xFFFFFF;
        switch (id) {
            case 30: cfg.primaryColor = color; break;
            case 31: cfg.damageColor = color; break;
            case 32: cfg.healColor = color; break;
            case 33: cfg.backgroundColor = color; break;
            case 34: cfg.borderColor = color; break;
            case 35: cfg.shieldColor = color; break;
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        super.func_73863_a(mouseX, mouseY, partialTicks);
        // Custom drawing is skipped while a sub screen such as the colour picker is open.
        if (hasSubGui()) return;
        // Only the swatches depend on the page; the preview is drawn on all three pages.
        if (page == 2) drawColorSwatches(); drawPreview();
    }

    private void drawColorSwatches() {
        // Swatch positions match the colorButton rows on the colors page.
        drawSwatch(12, 75, cfg.primaryColor); drawSwatch(12, 107, cfg.damageColor); drawSwatch(12, 139, cfg.healColor);
        drawSwatch(212, 75, cfg.backgroundColor); drawSwatch(212, 107, cfg.borderColor); drawSwatch(212, 139, cfg.shieldColor);
    }

    private void drawSwatch(int x, int y, int color) {
        // An 18-pixel dark square with a 14-pixel fill inside it, drawn at full alpha. The offset
        // of 13 lines it up with the button placed 11 pixels below the label.
        int sx = guiLeft + x, sy = guiTop + y + 13;
        func_73734_a(sx, sy, sx + 18, sy + 18, 0xFF050505);
        func_73734_a(sx + 2, sy + 2, sx + 16, sy + 16, 0xFF000000 | (color & 0xFFFFFF));
    }

    private void drawPreview() {
        // The preview panel is 354 pixels wide (xSize 390 minus 36) and 36 pixels tall, sitting
        // above the Done row.
        int x = guiLeft + 18, y = guiTop + 177, w = xSize - 36, h = 36;
        func_73734_a(x, y, x + w, y + h, 0xB00E0E0E); func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, 0xE0202020);
        field_146289_q.func_78261_a("Preview", x + 7, y + 4, 0xFFAAAAAA);
        int baseWidth = cfg.style == FactionBarConfig.STYLE_MODERN ? 164 : 146;
        // Worked example: Modern Mini-Boss gives 164 * 1.17 = 191.88, which rounds to 192, and a
        // scale of 1.5 then gives a width of 288. The width is also capped at the panel width
        // minus 34.
        if (cfg.category == FactionBarConfig.ELITE) baseWidth = Math.round(baseWidth * 1.08f); else if (cfg.category == FactionBarConfig.MINI_BOSS) baseWidth = Math.round(baseWidth * 1.17f);
        int width = Math.min(w - 34, Math.round(baseWidth * cfg.scale));
        int height = cfg.style == FactionBarConfig.STYLE_MODERN ? 13 : 11;
        // Centred in the panel and 18 pixels below its top, which leaves room for the Preview
        // caption drawn at y + 4.
        int bx = x + w / 2 - width / 2, by = y + 18;
        drawPreviewBar(bx, by, width, height);
    }

    /**
     * Layers are drawn back to front: shadow, border, background, trail, fill, highlights, frame
     * or category marks, and text last.
     */
    private void drawPreviewBar(int x, int y, int width, int height) {
        boolean framed = cfg.frame > 0;
        // A framed bar insets the fill by 1 pixel; an unframed bar uses 2, leaving room for its
        // drawn border.
        int innerInset = framed ? 1 : 2;
        if (framed) {
            func_73734_a(x - 1, y - 1, x + width + 1, y + height + 1, 0xB0000000);
            func_73734_a(x, y, x + width, y + height, 0xFF000000 | (cfg.backgroundColor & 0xFFFFFF));
        } else {
            func_73734_a(x - 2, y - 1, x + width + 2, y + height + 2, 0xB0000000);
            func_73734_a(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF000000 | (cfg.borderColor & 0xFFFFFF));
            func_73734_a(x, y, x + width, y + height, 0xFF000000 | (cfg.backgroundColor & 0xFFFFFF));
        }
        int inner = Math.max(1, width - innerInset * 2);
        int iy = y + innerInset, ih = Math.max(1, height - innerInset * 2);
        // Fixed sample fractions: with inner 160, health is 109 and trail is 128. The trail is
        // drawn first, so only the part between 68% and 80% stays visible.
        int health = Math.round(inner * 0.68f), trail = Math.round(inner * 0.80f);
        if (cfg.damageTrail) {
            func_73734_a(x + innerInset, iy, x + innerInset + trail, iy + ih, 0xFF000000 | (cfg.damageColor & 0xFFFFFF));
            // Highlight and shadow lines are drawn only when the fill is at least 3 pixels tall;
            // for example, an unframed Default bar of height 11 has a fill height of 7.
            if (ih >= 3) {
                func_73734_a(x + innerInset, iy, x + innerInset + trail, iy + 1, 0xFF000000 | lighten(cfg.damageColor, .07f));
                func_73734_a(x + innerInset, iy + ih - 1, x + innerInset + trail, iy + ih, 0xFF000000 | darken(cfg.damageColor, .17f));
            }
        }
        func_73734_a(x + innerInset, iy, x + innerInset + health, iy + ih, 0xFF000000 | (cfg.primaryColor & 0xFFFFFF));
        if (ih >= 3) {
            func_73734_a(x + innerInset, iy, x + innerInset + health, iy + 1, 0xFF000000 | lighten(cfg.primaryColor, cfg.style == FactionBarConfig.STYLE_MODERN ? .10f : .07f));
            func_73734_a(x + innerInset, iy + ih - 1, x + innerInset + health, iy + ih, 0xFF000000 | darken(cfg.primaryColor, .20f));
        }
        // Modern style adds a lightened border line along the top edge, but only on unframed bars.
        if (cfg.style == FactionBarConfig.STYLE_MODERN && !framed && ih >= 3) func_73734_a(x + 1, y, x + width - 1, y + 1, 0xFF000000 | lighten(cfg.borderColor, .38f));
        // Framed bars delegate to HealthBarFrames using the category accent; unframed Elite and
        // Mini-Boss bars get gold marks 2 pixels above the bar instead.
        if (framed) HealthBarFrames.draw(cfg.frame, false, x, y, width, height, previewAccent(), 1f);
        else if (cfg.category == FactionBarConfig.ELITE) { func_73734_a(x, y - 2, x + 7, y - 1, 0xFFD8C56A); func_73734_a(x + width - 7, y - 2, x + width, y - 1, 0xFFD8C56A); }
        else if (cfg.category == FactionBarConfig.MINI_BOSS) { func_73734_a(x + 3, y - 2, x + width - 3, y - 1, 0xFFD7A849); }
        drawPreviewTextInside(previewText(), x, y, width, height, 0xFFF4F4F4, cfg.style == FactionBarConfig.STYLE_MODERN ? 0.94f : 0.87f);
    }

    /**
     * Elite and Mini-Boss frames blend the primary colour toward gold by 38% and 56%; Normal uses
     * the primary colour unchanged.
     */
    private int previewAccent() {
        if (cfg.category == FactionBarConfig.ELITE) return mix(cfg.primaryColor, 0xD8C56A, .38f);
        if (cfg.category == FactionBarConfig.MINI_BOSS) return mix(cfg.primaryColor, 0xD7A849, .56f);
        return cfg.primaryColor;
    }

    /**
     * Empty text draws nothing. The scale is the smallest of the requested scale, (width - 5) /
     * text width and (height + 1) / 9, but never below 0.45. For example, text 50 wide in a bar
     * 100 wide and 11 tall at 0.87 keeps 0.87, since 1.9 and 1.33 are both larger.
     */
    private void drawPreviewTextInside(String text, int x, int y, int width, int height, int color, float scale) {
        if (text == null || text.length() == 0) return; int w = field_146289_q.func_78256_a(text); int lineHeight = 9;
        float available = (float) (width - 5) / Math.max(1, w); float vertical = (float) (height + 1) / lineHeight;
        float finalScale = Math.max(0.45f, Math.min(scale, Math.min(available, vertical)));
        // The matrix is moved to the bar centre before scaling, so the text is centred at any
        // scale.
        GL11.glPushMatrix(); GL11.glTranslated(x + width / 2.0, y + height / 2.0 + 0.45, 0); GL11.glScalef(finalScale, finalScale, 1f);
        field_146289_q.func_78261_a(text, -w / 2, -lineHeight / 2, color); GL11.glPopMatrix();
    }

    /**
     * The sample numbers match the 68% fill drawn by drawPreviewBar.
     */
    private String previewText() { switch (cfg.hpText) { case 1: return "68%"; case 2: return "680"; case 3: return "680 / 1K"; default: return ""; } }
    /**
     * Closing saves just as Done does, so no edit is lost.
     */
    public void close() { sendAll(); returnToParent(); }
    private void returnToParent() { Minecraft.func_71410_x().func_147108_a(parent); }
    /**
     * Clamps first, then stores locally, and only then sends to the server. setCustomColor mirrors
     * primaryColor alongside the full config.
     */
    private void sendAll() {
        cfg.clamp(); ClientFactionDefaults.set(factionId, mode); ClientFactionDefaults.setVerticalOffset(factionId, verticalOffset);
        ClientFactionDefaults.setCustomColor(factionId, cfg.primaryColor); ClientFactionDefaults.setAdvanced(factionId, cfg);
        DADNpcHealthbars.network.sendToServer(new FactionDefaultUpdateMessage(factionId, mode));
        DADNpcHealthbars.network.sendToServer(new FactionStyleUpdateMessage(factionId, verticalOffset, colorTheme, cfg));
    }

    /**
     * The ids here match the button ids used by the page builders.
     */
    private static String tooltip(int id) {
        switch (id) {
            case 1: return "When this faction's bars are visible. On Target appears only while the NPC is being aimed at.";
            case 2: return "Visual importance of faction NPCs. Mini-Boss is larger but never creates a top-screen BossBar.";
            case 3: return "Default is compact. Modern adds a deeper highlight/shadow treatment.";
            case 4: return "Optional health number drawn inside the bar.";
            case 5: return "Overall world-space bar size.";
            case 6: return "Bars are not rendered past this distance.";
            case 7: return "How many blocks the bar uses to fade out near its maximum distance.";
            case 8: return "Decorative texture frame drawn around the health bar. Frame color follows the current HP palette.";
            case 10: return "Keeps the lost-health color briefly after damage, then smoothly catches up.";
            case 11: return "Pause before the delayed damage indicator starts moving.";
            case 12: return "How quickly the delayed damage indicator catches the real health.";
            case 13: return "How long On Target remains visible after your crosshair leaves the NPC.";
            case 14: return "Small white flash on the new health edge after damage.";
            case 15: return "Smoothly grows restored health and fades a healing-colored highlight into the normal fill.";
            case 16: return "Large damage briefly gives the bar a subtle size pulse.";
            case 17: return "Moves faction bars up or down above the NPC.";
            case 20: return "Apply a coordinated palette to all bar colors.";
            case 30: return "Main health fill color.";
            case 31: return "Delayed lost-health indicator color.";
            case 32: return "Temporary color shown across newly restored health.";
            case 33: return "Color of the empty part of the bar.";
            case 34: return "Outer border color.";
            case 35: return "Color of the optional scripted shield strip.";
            default: return "CNPC+ Health Bars Addon setting.";
        }
    }

    private static int buttonTextColor(int color) { int brightness = ((color >> 16 & 255) * 299 + (color >> 8 & 255) * 587 + (color & 255) * 114) / 1000; return 0xFF000000 | (brightness > 160 ? darken(color, .55f) : lighten(color, .35f)); }
    /**
     * Moves each channel toward 255 by the given amount: red 100 at 0.07 becomes 100 + (int)10.85
     * = 110. Because + binds tighter than << and | binds loosest, each shift applies to the sum.
     */
    private static int lighten(int color, float amount) { int red = color >> 16 & 255, green = color >> 8 & 255, blue = color & 255; return red + (int) ((255 - red) * amount) << 16 | green + (int) ((255 - green) * amount) << 8 | blue + (int) ((255 - blue) * amount); }
    /**
     * Scales each channel toward 0, so 200 at 0.20 becomes 160; the alpha byte is not kept.
     */
    private static int darken(int color, float amount) { return (int) ((color >> 16 & 255) * (1f - amount)) << 16 | (int) ((color >> 8 & 255) * (1f - amount)) << 8 | (int) ((color & 255) * (1f - amount)); }
    /**
     * Linear blend with t limited to 0..1: red 0 toward 0xD8 (216) at 0.38 rounds 82.08 to 82.
     */
    private static int mix(int from, int to, float t) { t = t < 0f ? 0f : t > 1f ? 1f : t; int red = from >> 16 & 255, green = from >> 8 & 255, blue = from & 255; int red2 = to >> 16 & 255, green2 = to >> 8 & 255, blue2 = to & 255; return Math.round(red + (red2 - red) * t) << 16 | Math.round(green + (green2 - green) * t) << 8 | Math.round(blue + (blue2 - blue) * t); }
    /**
     * Returns min or max when value lies outside that inclusive range.
     */
    private static int clamp(int value, int min, int max) { return value < min ? min : value > max ? max : value; }
    /**
     * Pads with leading zeros to six digits: 0x00FF00 gives "FF00", which becomes "#00FF00".
     */
    private static String hex(int color) { String value = Integer.toHexString(color & 0xFFFFFF).toUpperCase(); while (value.length() < 6) value = "0" + value; return "#" + value; }
    /**
     * Returns the index of the nearest value. On a tie the earlier index wins because the test is
     * strict, so 20 against DIST_V picks 16 rather than 24.
     */
    private static int indexOf(float[] values, float target) { int best = 0; float diff = Float.MAX_VALUE; for (int i = 0; i < values.length; i++) { float d = Math.abs(values[i] - target); if (d < diff) { diff = d; best = i; } } return best; }
    /**
     * Integer version of the same search: 140 ms is 40 from both 100 and 180, so it selects 0.10s.
     */
    private static int indexOf(int[] values, int target) { int best = 0; int diff = Integer.MAX_VALUE; for (int i = 0; i < values.length; i++) { int d = Math.abs(values[i] - target); if (d < diff) { diff = d; best = i; } } return best; }
}
