// Stand-in for Minecraft 1.20.1's DrawContext (class_332): paints fills, text, items and tooltips
// into an image at twice the GUI scale. Textures are drawn as flat grey placeholders and items as
// a small square labelled with the item's initials.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

public class class_332 {
    private static final int S = class_327.SCALE;
    private static final String CODES = "0123456789abcdef";
    private static final int[] CODE_COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00,
            0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    public final BufferedImage image;
    private final Graphics2D g;
    private int offsetX;
    private int offsetY;

    public class_332(int width, int height) {
        image = new BufferedImage(width * S, height * S, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    /** Moves later drawing by (dx, dy), as the matrix stack's translate does. */
    public void translate(int dx, int dy) {
        // There is no push or pop here, so an offset stays in force until a later call translates
        // back.
        offsetX += dx;
        offsetY += dy;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect((Math.min(x1, x2) + offsetX) * S, (Math.min(y1, y2) + offsetY) * S, Math.abs(x2 - x1) * S, Math.abs(y2 - y1) * S);
    }

    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        method_25294(x, y, x + width, y + height, 0xFF8B8B8B);
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        if (shadow) {
            paint(renderer, text, x + 1, y + 1, color, true);
        }
        return paint(renderer, text, x, y, color, false);
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_51433(renderer, text, centerX - renderer.getWidth(text) / 2, y, color, true);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25300(renderer, text.getString(), centerX, y, color);
    }

    private int paint(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        int rgb = color & 0xFFFFFF;
        int alpha = (color & 0xFC000000) == 0 ? 0xFF : color >>> 24;
        g.setFont(renderer.font);
        int px = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                int code = CODES.indexOf(Character.toLowerCase(text.charAt(++i)));
                // Any code outside 0-9 and a-f, such as a style code, resets to the base colour
                // here; in Minecraft a style code keeps the current colour and adds bold, italic
                // and the like.
                rgb = code >= 0 ? CODE_COLORS[code] : color & 0xFFFFFF;
                continue;
            }
            int shown = shadow ? (rgb & 0xFCFCFC) >> 2 : rgb;
            g.setColor(new Color(shown >> 16 & 0xFF, shown >> 8 & 0xFF, shown & 0xFF, alpha));
            String s = String.valueOf(c);
            g.drawString(s, (px + offsetX) * S, (y + offsetY + 7) * S);
            px += Math.max(1, renderer.getWidth(s));
        }
        return px;
    }

    public void method_51445(class_1799 stack, int x, int y) {
        if (stack.method_7960()) {
            return;
        }
        String id = class_7923.field_41178.method_10221(stack.method_7909()).getPath();
        int hue = id.hashCode();
        method_25294(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (hue & 0x7F7F7F) + 0x404040);
        StringBuilder initials = new StringBuilder();
        for (String part : id.split("_")) {
            if (!part.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(part.charAt(0)));
            }
        }
        class_327 renderer = new class_327();
        method_51433(renderer, initials.toString(), x + 8 - renderer.getWidth(initials.toString()) / 2, y + 4, 0xFFFFFF, false);
    }

    /** The item with its count in the corner, as in a slot. */
    public void drawItemInSlot(class_327 renderer, class_1799 stack, int x, int y) {
        method_51445(stack, x, y);
        if (stack.method_7947() > 1) {
            String count = String.valueOf(stack.method_7947());
            method_51433(renderer, count, x + 17 - renderer.getWidth(count), y + 9, 0xFFFFFF, true);
        }
    }

    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        if (lines.isEmpty()) {
            return;
        }
        int width = 0;
        for (class_2561 line : lines) {
            width = Math.max(width, renderer.getWidth(line.getString()));
        }
        // The box is always placed 12 right of and 12 above the point, with no move to keep it on
        // screen as Minecraft's tooltip placement does.
        int tx = x + 12;
        int ty = y - 12;
        int height = lines.size() * 10 - 2;
        method_25294(tx - 3, ty - 3, tx + width + 3, ty + height + 3, 0xF0100010);
        method_25294(tx - 2, ty - 2, tx + width + 2, ty + height + 2, 0xFF28007F);
        method_25294(tx - 1, ty - 1, tx + width + 1, ty + height + 1, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            method_51433(renderer, lines.get(i).getString(), tx, ty + i * 10, 0xFFFFFF, true);
        }
    }
}
