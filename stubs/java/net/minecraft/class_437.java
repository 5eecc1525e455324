// Stand-in for Minecraft 1.20.1's Screen (class_437): child widgets that take clicks and keys,
// drawables, and a tooltip drawn after everything else.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a screen's child widgets: clicks go to the first child that takes one, which becomes
 * focused, and keys go to the focused child. init empties both lists before method_25426 adds
 * widgets again.
 */
public abstract class class_437 implements class_4068, class_364 {
    protected final class_2561 title;
    protected class_310 client;
    protected class_327 field_22793;
    public int width;
    public int height;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private class_2561 pendingTooltip;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public final void init(class_310 client, int width, int height) {
        this.client = client;
        this.field_22793 = client.textRenderer;
        this.width = width;
        this.height = height;
        children.clear();
        drawables.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_364> T method_25429(T child) {
        children.add(child);
        return child;
    }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    public void method_25420(class_332 context) {
        // This always draws one flat fill, unlike Minecraft, which draws a gradient over a world
        // and a texture when there is none.
        context.method_25294(0, 0, width, height, 0xC0101010);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : drawables) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void setTooltip(class_2561 tooltip) {
        this.pendingTooltip = tooltip;
    }

    /** Draws the screen, then the tooltip a widget asked for while it was drawn. */
    public void renderWithTooltip(class_332 context, int mouseX, int mouseY, float delta) {
        pendingTooltip = null;
        method_25394(context, mouseX, mouseY, delta);
        if (pendingTooltip != null) {
            context.method_51434(field_22793, List.of(pendingTooltip), mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                if (focused != null && focused != child) {
                    focused.method_25365(false);
                }
                focused = child;
                child.method_25365(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            close();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    public void close() {
        client.method_1507(null);
    }
}
