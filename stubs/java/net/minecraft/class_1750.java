// Stand-in for Minecraft 1.20.1's ItemPlacementContext (class_1750): who places what where.
package net.minecraft;

public class class_1750 {
    final class_1937 world;
    final class_1657 player;
    final class_1799 stack;
    final class_2338 pos;

    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = player.method_37908();
        this.player = player;
        this.stack = stack;
        // Unlike Minecraft, never offset by the hit side.
        this.pos = hit.pos();
    }

    public class_2350 method_8042() {
        return player.method_5735();
    }
}
