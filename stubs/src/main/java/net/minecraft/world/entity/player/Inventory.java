// Stand-in for Minecraft's Inventory: keeps a player's 36 item slots and selected slot; slots 36-40 are its armour and offhand.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final List<EquipmentSlot> EQUIPMENT_SLOTS =
            List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND);

    private final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return this.items;
    }

    public int getSelectedSlot() {
        return this.selected;
    }

    public ItemStack getSelectedItem() {
        return this.items.get(this.selected);
    }

    // Same item only: the item stand-in cannot compare components.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Stacks are topped up from slot 0 on here; in the game the selected slot and then the
        // offhand are tried first.
        for (int i = 0; i < this.items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = this.items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)
                    && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < this.items.size() && !stack.isEmpty(); i++) {
            if (this.items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                this.items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        if (!stack.isEmpty() && this.player.hasInfiniteMaterials()) {
            stack.setCount(0);
        }
        return stack.isEmpty();
    }

    public boolean contains(ItemStack stack) {
        return contains(slot -> !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack));
    }

    public boolean contains(Predicate<ItemStack> test) {
        for (int i = 0; i < this.getContainerSize(); i++) {
            if (test.test(this.getItem(i))) {
                return true;
            }
        }
        return false;
    }

    public int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < this.getContainerSize(); i++) {
            ItemStack slot = this.getItem(i);
            if (slot.is(item)) {
                count += slot.getCount();
            }
        }
        return count;
    }

    @Override
    public int getContainerSize() {
        return this.items.size() + EQUIPMENT_SLOTS.size();
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < this.getContainerSize(); i++) {
            if (!this.getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < this.items.size()) {
            return this.items.get(slot);
        }
        return this.player.getItemBySlot(EQUIPMENT_SLOTS.get(slot - this.items.size()));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < this.items.size()) {
            this.items.set(slot, stack);
        } else {
            this.player.setItemSlot(EQUIPMENT_SLOTS.get(slot - this.items.size()), stack);
        }
    }

    /**
     * Nothing is counted here; in the game each change raises the inventory's change counter.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < this.getContainerSize(); i++) {
            this.setItem(i, ItemStack.EMPTY);
        }
    }
}
