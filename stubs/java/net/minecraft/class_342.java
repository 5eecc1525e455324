// Stand-in for Minecraft 1.20.1's TextFieldWidget (class_342): focused by a click on it, takes
// typed characters up to its maximum length, and backspace.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private int editableColor = 0xE0E0E0;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        method_1852(text);
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public void method_1862(boolean visible) {
        this.visible = visible;
    }

    public void method_1868(int color) {
        this.editableColor = color;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!visible) {
            return false;
        }
        boolean inside = isMouseOver(mouseX, mouseY);
        method_25365(inside);
        return inside && button == 0;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!visible || !method_25370()) {
            return false;
        }
        // Only backspace (GLFW key 259) is handled, always at the end of the text; Minecraft's
        // field keeps a cursor and also handles delete, arrows, selection and clipboard keys.
        if (keyCode == 259) {
            if (!text.isEmpty()) {
                text = text.substring(0, text.length() - 1);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Unlike Minecraft, which also rejects the delete character (127), this stub accepts it.
        if (!visible || !method_25370() || chr < ' ' || chr == '\u00a7') {
            return false;
        }
        if (text.length() < maxLength) {
            text += chr;
        }
        return true;
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY) {
        if (drawsBackground) {
            context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + width, y + height, 0xFF000000);
        }
        class_327 renderer = class_310.method_1551().textRenderer;
        String shown = text + (method_25370() ? "_" : "");
        context.method_51433(renderer, shown, x + 4, y + (height - 8) / 2, editableColor, true);
    }
}
