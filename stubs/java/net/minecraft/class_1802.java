// Stand-in for Minecraft 1.20.1's Items (class_1802): a handful of vanilla items with their real
// stack sizes and rarities, and a few of their tags.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8162 = item("air", new class_1792.class_1793());
    public static final class_2248 AIR_BLOCK = class_7923.BLOCK.register(new class_2960("air"),
            new class_2248(class_4970.class_2251.method_9637()));

    static {
        String[] currency = {"emerald", "copper_ingot", "iron_ingot", "gold_ingot", "diamond", "netherite_scrap",
                "netherite_ingot", "lapis_lazuli", "redstone"};
        for (String name : currency) {
            item(name, new class_1792.class_1793());
        }
        for (String name : new String[] {"emerald", "iron_ingot", "gold_ingot", "diamond", "netherite_ingot"}) {
            tag(name, "minecraft:beacon_payment_items");
        }
        tag(block("stone"), "minecraft:stone_crafting_materials");
        // Only this tag here; in Minecraft oak logs also carry minecraft:oak_logs and
        // minecraft:logs_that_burn.
        tag(block("oak_log"), "minecraft:logs");
        tag(block("oak_planks"), "minecraft:planks");
        block("emerald_block");
        item("ender_pearl", new class_1792.class_1793().maxCount(16));
        // Unlike Minecraft, no durability is set; only the stack size of one is kept.
        item("diamond_sword", new class_1792.class_1793().maxCount(1));
        item("enchanted_golden_apple", new class_1792.class_1793().rarity(class_1814.EPIC));
    }

    /** Touching this class registers the items. */
    public static void bootstrap() {
    }

    private static class_1792 item(String name, class_1792.class_1793 settings) {
        return class_7923.field_41178.register(new class_2960(name), new class_1792(settings));
    }

    private static String block(String name) {
        class_2248 block = class_7923.BLOCK.register(new class_2960(name), new class_2248(class_4970.class_2251.method_9637()));
        class_7923.field_41178.register(new class_2960(name), new class_1747(block, new class_1792.class_1793()));
        return name;
    }

    private static void tag(String name, String tag) {
        class_7923.field_41178.method_10223(new class_2960(name)).tags.add(new class_6862(new class_2960(tag)));
    }
}
