// Stand-in for Minecraft's MenuScreens: the screen each menu type opens (the generic container screen for the generic
// chest menus); for a menu the server opened, makes the client's menu, the player's open menu, and shows its screen.
package net.minecraft.client.gui.screens;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final ScreenConstructor<ChestMenu, ContainerScreen> CONTAINER = ContainerScreen::new;
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS =
            Map.of(MenuType.GENERIC_9x2, CONTAINER, MenuType.GENERIC_9x3, CONTAINER);

    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId,
            Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (constructor != null) {
            Inventory inventory = minecraft.player.getInventory();
            T menu = type.create(containerId, inventory);
            minecraft.player.containerMenu = menu;
            minecraft.gui.setScreen(constructor.create(menu, inventory, title));
        }
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
