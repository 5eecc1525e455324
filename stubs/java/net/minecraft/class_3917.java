// Stand-in for Minecraft 1.20.1's ScreenHandlerType (class_3917): builds a menu on the client.
package net.minecraft;

public class class_3917<T extends class_1703> {
    private final Factory<T> factory;

    public class_3917(Factory<T> factory) {
        this.factory = factory;
    }

    public T create(int syncId, class_1661 inventory, class_2540 buf) {
        return factory.create(syncId, inventory, buf);
    }

    public interface Factory<T> {
        T create(int syncId, class_1661 inventory, class_2540 buf);
    }
}
