// Stand-in for Minecraft's MenuType: the menu kinds the program names, each making its client-side menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/**
 * Unlike Minecraft's, these menu types are not put in a registry and carry no feature flags.
 */
public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x2 = new MenuType<>(ChestMenu::twoRows);
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(ChestMenu::threeRows);

    private final MenuSupplier<T> constructor;

    private MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory playerInventory) {
        return this.constructor.create(containerId, playerInventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
