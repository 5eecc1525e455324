// Stand-in for Minecraft 1.20.1's BlockEntityType (class_2591) and its builder.
package net.minecraft;

public class class_2591<T extends class_2586> {
    private final class_5559<T> factory;

    private class_2591(class_5559<T> factory) {
        this.factory = factory;
    }

    public T create(class_2338 pos, class_2680 state) {
        return factory.create(pos, state);
    }

    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    public static class class_2592<T extends class_2586> {
        private final class_5559<T> factory;

        private class_2592(class_5559<T> factory) {
            this.factory = factory;
        }

        /**
         * The blocks are ignored here; Minecraft's builder keeps them as the set of blocks the
         * type supports.
         */
        public static <T extends class_2586> class_2592<T> method_20528(class_5559<T> factory, class_2248... blocks) {
            return new class_2592<>(factory);
        }

        /** The data fixer type is not used by the stand-in. */
        public class_2591<T> method_11034(Object type) {
            return new class_2591<>(factory);
        }
    }
}
