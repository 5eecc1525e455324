// Stand-in for Minecraft 1.20.1's HandledScreen (class_465): the panel centred from its background
// size; render draws the background, the widgets, the slots' items (noting the slot under the
// mouse), the foreground at the panel's corner and the cursor stack. A click on a slot goes to the
// server's menu; outside the panel it drops the cursor stack.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Centres the panel from its size in method_25426 and sends slot clicks straight to the server's
 * menu through the client player.
 */
public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;
    protected class_1735 field_2787;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override
    protected void method_25426() {
        field_2776 = (width - field_2792) / 2;
        field_2800 = (height - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_2389(context, delta, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
        field_2787 = null;
        for (class_1735 slot : field_2797.field_7761) {
            int sx = field_2776 + slot.field_7873;
            int sy = field_2800 + slot.field_7872;
            context.drawItemInSlot(field_22793, slot.method_7677(), sx, sy);
            if (isOver(slot, mouseX, mouseY)) {
                field_2787 = slot;
                context.method_25294(sx, sy, sx + 16, sy + 16, 0x80FFFFFF);
            }
        }
        context.translate(field_2776, field_2800);
        method_2388(context, mouseX, mouseY);
        context.translate(-field_2776, -field_2800);
        context.drawItemInSlot(field_22793, field_2797.cursorStack, mouseX - 8, mouseY - 8);
    }

    private boolean isOver(class_1735 slot, double mouseX, double mouseY) {
        double x = mouseX - field_2776;
        double y = mouseY - field_2800;
        return x >= slot.field_7873 - 1 && x < slot.field_7873 + 17 && y >= slot.field_7872 - 1 && y < slot.field_7872 + 17;
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, title, 8, 6, 0x404040, false);
    }

    protected void method_2380(class_332 context, int mouseX, int mouseY) {
        if (field_2797.cursorStack.method_7960() && field_2787 != null && field_2787.method_7681()) {
            context.method_51434(field_22793, method_51454(field_2787.method_7677()), mouseX, mouseY);
        }
    }

    protected List<class_2561> method_51454(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(stack.method_7964());
        return lines;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        class_1735 clicked = null;
        for (class_1735 slot : field_2797.field_7761) {
            if (isOver(slot, mouseX, mouseY)) {
                clicked = slot;
            }
        }
        boolean outside = mouseX < field_2776 || mouseY < field_2800 || mouseX >= field_2776 + field_2792
                || mouseY >= field_2800 + field_2779;
        int slotId = clicked != null ? clicked.field_7874 : outside ? -999 : -1;
        if (slotId != -1) {
            // Every click is sent as PICKUP here, unlike Minecraft, which sends QUICK_MOVE for a
            // shift-click and also handles drags.
            client.field_1724.clickSlot(slotId, button, class_1713.PICKUP);
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        // This checks the raw E key code, unlike Minecraft, which tests the inventory key binding.
        if (keyCode == 69) {
            close();
        }
        return true;
    }

    @Override
    public void close() {
        client.field_1724.closeHandledScreen();
    }
}
