// Stand-in for Minecraft 1.20.1's ClientPlayerEntity (class_746): the client's player, whose
// inventory shares its stacks with its server player's.
package net.minecraft;

public class class_746 extends class_1657 {
    public final class_3222 serverPlayer;

    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.getGameProfile(), serverPlayer.method_31548());
        this.serverPlayer = serverPlayer;
    }

    /** Clicks a slot of the open menu: the click goes to the server's menu. */
    public void clickSlot(int slotIndex, int button, class_1713 action) {
        class_1703 serverMenu = serverPlayer.field_7512;
        if (field_7512 != null && serverMenu != null && serverMenu.field_7763 == field_7512.field_7763) {
            // Runs the server's click directly, where Minecraft sends a packet.
            serverMenu.method_7593(slotIndex, button, action, serverPlayer);
            serverMenu.method_7623();
        }
    }

    public void closeHandledScreen() {
        serverPlayer.closeHandledScreen();
    }
}
