// Stand-in for Minecraft 1.20.1's TextRenderer (class_327): measures text in a small sans-serif
// font; colour codes (a section sign and a character) take no width.
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;

public class class_327 {
    public static final int SCALE = 2;
    public final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 8 * SCALE);
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    public int getWidth(String text) {
        String plain = stripFormatting(text);
        // AWT font widths, not Minecraft's glyph widths.
        return plain.isEmpty() ? 0 : (int) Math.ceil(font.getStringBounds(plain, CONTEXT).getWidth() / SCALE);
    }

    public static String stripFormatting(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
