// Stand-in for the Architectury API's MenuRegistry: extended menu types, and opening a menu for a
// player: the previous menu closes, the server menu is built from the provider and, for the
// client's own player, the client menu from the type's factory with the extra data, then its screen.
package dev.architectury.registry.menu;

import io.netty.buffer.Unpooled;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_3929;

public class MenuRegistry {
    private static int syncId;

    public static <T extends class_1703> class_3917<T> ofExtended(ExtendedMenuTypeFactory<T> factory) {
        return new class_3917<>(factory::create);
    }

    public static void openExtendedMenu(class_3222 player, ExtendedMenuProvider provider) {
        player.closeHandledScreen();
        syncId = syncId % 100 + 1;
        // A null menu is not checked here; vanilla opens nothing for one.
        class_1703 menu = provider.createMenu(syncId, player.method_31548(), player);
        class_2540 buf = new class_2540(Unpooled.buffer());
        provider.saveExtraData(buf);
        player.field_7512 = menu;
        menu.syncPlayer = player;
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1724.serverPlayer == player) {
            class_1703 clientMenu = menu.getType().create(syncId, client.field_1724.method_31548(), buf);
            client.field_1724.field_7512 = clientMenu;
            class_3929.open(client, clientMenu, provider.method_5476());
        }
        menu.syncState();
    }

    public interface ExtendedMenuTypeFactory<T extends class_1703> {
        T create(int syncId, class_1661 inventory, class_2540 buf);
    }
}
