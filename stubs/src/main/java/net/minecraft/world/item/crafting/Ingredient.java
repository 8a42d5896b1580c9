// Stand-in for Minecraft's Ingredient: keeps the items it accepts and tests stacks against them.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    /**
     * Called with no items, this stub makes an ingredient that accepts nothing, whereas
     * Minecraft's Ingredient throws on an empty list.
     */
    public static Ingredient of(ItemLike... items) {
        List<Item> accepted = new ArrayList<>();
        for (ItemLike item : items) {
            accepted.add(new ItemStack(item).getItem());
        }
        return new Ingredient(List.copyOf(accepted));
    }

    public Stream<Holder<Item>> items() {
        return this.items.stream().map(BuiltInRegistries.ITEM::wrapAsHolder);
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && this.items.contains(stack.getItem());
    }
}
