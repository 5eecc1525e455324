// Stand-in for Minecraft 1.20.1's ClickableWidget (class_339): a widget's box, visibility and focus.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    protected int x;
    protected int y;
    protected int width;
    protected final int height;
    protected class_2561 message;
    public boolean visible = true;
    public boolean active = true;
    private boolean focused;
    protected class_7919 tooltip;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Only visibility is checked here; Minecraft's widget also requires the widget to be
        // active.
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (visible) {
            renderWidget(context, mouseX, mouseY);
            if (tooltip != null && isMouseOver(mouseX, mouseY) && class_310.method_1551() != null
                    && class_310.method_1551().currentScreen != null) {
                class_310.method_1551().currentScreen.setTooltip(tooltip.text());
            }
        }
    }

    protected abstract void renderWidget(class_332 context, int mouseX, int mouseY);
}
