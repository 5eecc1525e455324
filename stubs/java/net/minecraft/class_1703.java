// Stand-in for Minecraft 1.20.1's ScreenHandler (class_1703): a menu's slots, vanilla's slot clicks
// with a cursor stack, insertItem, and sendContentUpdates pushing changed slots to the client's menu.
package net.minecraft;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    private final class_2371<class_1799> trackedStacks = class_2371.method_10211();
    public final int field_7763;
    private final class_3917<?> type;
    private int revision;
    public class_1799 cursorStack = class_1799.field_8037;
    private class_1799 trackedCursor = class_1799.field_8037;
    /** The player whose client gets this menu's slot updates; set by the host when it opens. */
    public class_3222 syncPlayer;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> getType() {
        return type;
    }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        trackedStacks.add(class_1799.field_8037);
        return slot;
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    public int method_37422() {
        revision = (revision + 1) & 32767;
        return revision;
    }

    public abstract boolean method_7597(class_1657 player);

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public void method_7609(class_1263 inventory) {
        method_7623();
    }

    public void method_7623() {
        for (int i = 0; i < field_7761.size(); i++) {
            class_1799 stack = field_7761.get(i).method_7677();
            if (!same(trackedStacks.get(i), stack)) {
                trackedStacks.set(i, stack.method_7972());
                send(i, stack);
            }
        }
        if (!same(trackedCursor, cursorStack)) {
            trackedCursor = cursorStack.method_7972();
            send(-1, cursorStack);
        }
    }

    /** Sends every slot and the cursor, as vanilla does when a menu opens. */
    public void syncState() {
        // Sends one slot packet per slot and one for the cursor, while vanilla sends the whole
        // menu and cursor in a single inventory packet.
        for (int i = 0; i < field_7761.size(); i++) {
            trackedStacks.set(i, field_7761.get(i).method_7677().method_7972());
            send(i, field_7761.get(i).method_7677());
        }
        trackedCursor = cursorStack.method_7972();
        send(-1, cursorStack);
    }

    private void send(int slot, class_1799 stack) {
        if (syncPlayer != null) {
            syncPlayer.field_13987.method_14364(new class_2653(slot < 0 ? -1 : field_7763, method_37422(), slot, stack.method_7972()));
        }
    }

    private static boolean same(class_1799 a, class_1799 b) {
        return class_1799.method_31577(a, b) && a.method_7947() == b.method_7947();
    }

    public void method_7595(class_1657 player) {
        if (!cursorStack.method_7960()) {
            player.method_31548().method_7394(cursorStack);
            if (!cursorStack.method_7960()) {
                player.method_7328(cursorStack, false);
            }
            cursorStack = class_1799.field_8037;
        }
    }

    /** Vanilla's merge-then-empty-slot insertion into slots [start, end). */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        int i = fromLast ? end - 1 : start;
        if (stack.method_7914() > 1) {
            while (!stack.method_7960() && (fromLast ? i >= start : i < end)) {
                class_1735 slot = field_7761.get(i);
                class_1799 own = slot.method_7677();
                if (!own.method_7960() && class_1799.method_31577(stack, own)) {
                    int total = own.method_7947() + stack.method_7947();
                    if (total <= stack.method_7914()) {
                        stack.method_7939(0);
                        own.method_7939(total);
                        slot.method_7668();
                        moved = true;
                    } else if (own.method_7947() < stack.method_7914()) {
                        stack.method_7934(stack.method_7914() - own.method_7947());
                        own.method_7939(stack.method_7914());
                        slot.method_7668();
                        moved = true;
                    }
                }
                i += fromLast ? -1 : 1;
            }
        }
        if (!stack.method_7960()) {
            i = fromLast ? end - 1 : start;
            while (fromLast ? i >= start : i < end) {
                class_1735 slot = field_7761.get(i);
                if (slot.method_7677().method_7960() && slot.method_7680(stack)) {
                    class_1799 placed = stack.method_7972();
                    placed.method_7939(Math.min(stack.method_7947(), slot.getMaxItemCount(stack)));
                    stack.method_7934(placed.method_7947());
                    slot.method_7673(placed);
                    moved = true;
                    break;
                }
                i += fromLast ? -1 : 1;
            }
        }
        return moved;
    }

    public void method_7593(int slotIndex, int button, class_1713 action, class_1657 player) {
        if (action == class_1713.THROW) {
            if (cursorStack.method_7960() && slotIndex >= 0) {
                class_1735 slot = field_7761.get(slotIndex);
                class_1799 thrown = slot.takeStackRange(button == 0 ? 1 : slot.method_7677().method_7947(), player);
                if (!thrown.method_7960()) {
                    player.method_7328(thrown, true);
                }
            }
            return;
        }
        if (button != 0 && button != 1) {
            return;
        }
        if (slotIndex == -999) {
            if (!cursorStack.method_7960()) {
                class_1799 dropped = button == 0 ? cursorStack : cursorStack.method_7972();
                if (button == 1) {
                    dropped.method_7939(1);
                    cursorStack.method_7934(1);
                } else {
                    cursorStack = class_1799.field_8037;
                }
                player.method_7328(dropped, true);
            }
            return;
        }
        if (slotIndex < 0 || slotIndex >= field_7761.size()) {
            return;
        }
        class_1735 slot = field_7761.get(slotIndex);
        if (action == class_1713.QUICK_MOVE) {
            if (!slot.method_7674(player)) {
                return;
            }
            class_1799 moved = method_7601(player, slotIndex);
            while (!moved.method_7960() && slot.method_7677().method_7909() == moved.method_7909()) {
                moved = method_7601(player, slotIndex);
            }
            return;
        }
        // No item-specific click handling runs first, while vanilla lets the clicked or carried
        // item, such as a bundle, take the click before these default pickup rules.
        class_1799 own = slot.method_7677();
        boolean left = button == 0;
        if (own.method_7960()) {
            if (!cursorStack.method_7960()) {
                cursorStack = emptyIfGone(slot.insertStack(cursorStack, left ? cursorStack.method_7947() : 1));
            }
        } else if (slot.method_7674(player)) {
            if (cursorStack.method_7960()) {
                cursorStack = slot.takeStackRange(left ? own.method_7947() : (own.method_7947() + 1) / 2, player);
            } else if (slot.method_7680(cursorStack)) {
                if (class_1799.method_31577(own, cursorStack)) {
                    cursorStack = emptyIfGone(slot.insertStack(cursorStack, left ? cursorStack.method_7947() : 1));
                } else if (cursorStack.method_7947() <= slot.getMaxItemCount(cursorStack)) {
                    class_1799 held = cursorStack;
                    cursorStack = own;
                    slot.method_7673(held);
                }
            } else if (class_1799.method_31577(own, cursorStack)) {
                int room = cursorStack.method_7914() - cursorStack.method_7947();
                // Takes from the slot only when its whole stack fits on the cursor, whereas
                // vanilla takes as many items as fit.
                if (room >= own.method_7947()) {
                    class_1799 taken = slot.takeStackRange(own.method_7947(), player);
                    cursorStack.method_7933(taken.method_7947());
                }
            }
        }
        slot.method_7668();
    }

    private static class_1799 emptyIfGone(class_1799 stack) {
        return stack.method_7960() ? class_1799.field_8037 : stack;
    }
}
