/*
 * Reg hands each block or item factory to Platform.register and returns the RegEntry it gives
 * back. Item helpers build their properties inside the deferred supplier with Props.item() or
 * Props.blockItem(). Those properties are therefore created only when the platform calls the
 * supplier, and Props throws unless an item key is current at that moment.
 */
package com.telnevio.registry;

import com.telnevio.platform.Platform;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Registration helpers for blocks and items. Each returns a {@link RegEntry}, a
 * {@code Supplier<T>} whose value the platform builds.
 */
public final class Reg {
    private Reg() {}

    public static <T extends Block> RegEntry<T> block(String name, Supplier<T> factory) {
        return Platform.register(Registries.BLOCK, name, factory);
    }

    public static <T extends Item> RegEntry<T> item(String name, Function<Item.Properties, T> factory) {
        // Props.item() must stay inside the lambda, because calling it here, outside a
        // registration, would throw IllegalStateException.
        return Platform.register(Registries.ITEM, name, () -> factory.apply(Props.item()));
    }

    public static RegEntry<Item> simpleItem(String name) {
        return item(name, Item::new);
    }

    public static RegEntry<BlockItem> blockItem(RegEntry<? extends Block> block) {
        return blockItem(block, UnaryOperator.identity());
    }

    public static RegEntry<Item> spawnEgg(
            String name, RegEntry<? extends EntityType<? extends Mob>> type, int background, int highlight) {
        // Platform builds the egg from p, which already bears the item's key.
        return item(name, p -> Platform.spawnEgg(type, background, highlight, p));
    }

    /**
     * block.get() runs only when the item factory does, so the block must already be built by
     * then.
     */
    public static RegEntry<BlockItem> blockItem(
            RegEntry<? extends Block> block, UnaryOperator<Item.Properties> properties) {
        // The item is registered under the block's path.
        return Platform.register(
                Registries.ITEM,
                block.id().getPath(),
                () -> new BlockItem(block.get(), properties.apply(Props.blockItem())));
    }
}
