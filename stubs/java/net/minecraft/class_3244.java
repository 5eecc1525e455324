// Stand-in for Minecraft 1.20.1's ServerPlayNetworkHandler (class_3244): slot updates for the
// client's own player reach the client's open menu over the loopback; other players have no client.
package net.minecraft;

public class class_3244 implements class_5629 {
    private final class_3222 player;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    @Override
    public void method_14364(class_2596 packet) {
        class_310 client = class_310.method_1551();
        // Drops every other packet; Minecraft sends all to the client.
        if (!(packet instanceof class_2653 update) || client == null || client.field_1724 == null
                || client.field_1724.serverPlayer != player) {
            return;
        }
        class_1703 menu = client.field_1724.field_7512;
        if (update.slot() == -1) {
            if (menu != null) {
                menu.cursorStack = update.stack().method_7972();
            }
        } else if (menu != null && menu.field_7763 == update.syncId() && update.slot() < menu.field_7761.size()) {
            menu.method_7611(update.slot()).method_7673(update.stack().method_7972());
        }
    }
}
