// Stand-in for Minecraft 1.20.1's NamedScreenHandlerFactory (class_3908): builds a menu with a title.
package net.minecraft;

public interface class_3908 extends class_1275 {
    class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player);
}
