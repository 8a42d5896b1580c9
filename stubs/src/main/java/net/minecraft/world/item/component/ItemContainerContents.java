// Stand-in for Minecraft's ItemContainerContents: keeps copies of a container's stacks as an item component.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /**
     * Every stack is copied, trailing empty ones included, whereas Minecraft's version drops the
     * empty stacks after the last filled one.
     */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        List<ItemStack> copies = new ArrayList<>(items.size());
        for (ItemStack stack : items) {
            copies.add(stack.copy());
        }
        return new ItemContainerContents(copies);
    }

    public void copyInto(NonNullList<ItemStack> destination) {
        for (int i = 0; i < destination.size(); i++) {
            destination.set(i, i < this.items.size() ? this.items.get(i).copy() : ItemStack.EMPTY);
        }
    }
}
