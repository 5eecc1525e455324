// Stand-in for Minecraft 1.20.1's Recipe (class_1860), as a shapeless crafting recipe: the grid
// must hold exactly its ingredients, one item a slot, in any order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1860 {
    private final List<class_1792> ingredients;
    private final class_1799 result;

    public class_1860(List<class_1792> ingredients, class_1799 result) {
        this.ingredients = ingredients;
        this.result = result;
    }

    public boolean matches(class_1263 inventory) {
        List<class_1792> left = new ArrayList<>(ingredients);
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_7960() && !left.remove(stack.method_7909())) {
                return false;
            }
        }
        return left.isEmpty();
    }

    public class_1799 method_8116(class_1263 inventory, class_5455 registries) {
        return result.method_7972();
    }
}
