// Stand-in for Minecraft 1.20.1's MinecraftClient (class_310): the client's player, world and
// screen, in a GUI of 480 x 300 scaled pixels.
package net.minecraft;

public class class_310 {
    private static class_310 instance;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 currentScreen;
    public final class_327 textRenderer = new class_327();
    /**
     * Fixed here; Minecraft's size follows the game window.
     */
    public final int width = 480;
    public final int height = 300;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Forgets the running client, as when the game closes. */
    public static void shutdown() {
        instance = null;
    }

    public void method_1507(class_437 screen) {
        this.currentScreen = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }
}
