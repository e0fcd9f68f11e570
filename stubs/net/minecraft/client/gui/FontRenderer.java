// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package net.minecraft.client.gui;

import host.Drawn;

/** Every character is 6 px wide; formatting codes (the section sign and the character after it) take no room. */
public class FontRenderer {
    public int field_78288_b = 9;

    public int func_78256_a(String text) {
        if (text == null) return 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') { i++; continue; }
            count++;
        }
        return 6 * count;
    }

    /** Draws with a shadow; returns the x after the text. */
    public int func_78261_a(String text, int x, int y, int color) {
        Drawn.strings.add(new Drawn.Text(text, x, y, color, true));
        return x + func_78256_a(text);
    }

    /** Draws without a shadow; returns the x after the text. */
    public int func_78276_b(String text, int x, int y, int color) {
        Drawn.strings.add(new Drawn.Text(text, x, y, color, false));
        return x + func_78256_a(text);
    }
}
