// Stand-in for Minecraft's DataComponents: the vanilla component types the program reads and writes, registered under their ids.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemContainerContents;

public final class DataComponents {
    public static final DataComponentType<ItemContainerContents> CONTAINER = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace("container"),
            DataComponentType.<ItemContainerContents>builder().build());

    private DataComponents() {
    }
}
