// Stand-in for Minecraft 1.20.1's ScreenHandlerSlotUpdateS2CPacket (class_2653): one slot's new
// stack for the client's menu (slot -1 with sync id -1 is the cursor).
package net.minecraft;

public record class_2653(int syncId, int revision, int slot, class_1799 stack) implements class_2596 {
}
