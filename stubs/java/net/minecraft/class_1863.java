// Stand-in for Minecraft 1.20.1's RecipeManager (class_1863): a couple of vanilla shapeless recipes.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public class class_1863 {
    private final List<class_1860> recipes = List.of(
            new class_1860(List.of(item("oak_log")), new class_1799(item("oak_planks"), 4)),
            new class_1860(List.of(item("emerald"), item("emerald"), item("emerald"), item("emerald"), item("emerald"),
                    item("emerald"), item("emerald"), item("emerald"), item("emerald")), new class_1799(item("emerald_block"))));

    private static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(new class_2960(id));
    }

    /**
     * Ignores the type and world; Minecraft matches only recipes of the given type.
     */
    public Optional<class_1860> method_8132(class_3956 type, class_1263 inventory, class_1937 world) {
        return recipes.stream().filter(recipe -> recipe.matches(inventory)).findFirst();
    }
}
