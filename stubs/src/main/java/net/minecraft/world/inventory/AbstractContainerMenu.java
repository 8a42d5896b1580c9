// Stand-in for Minecraft's AbstractContainerMenu: keeps its menu type, id, slots and the stack the mouse carries; a
// click picks up, places or swaps stacks (as the slots allow) or quick-moves one; closed, it gives the carried stack
// back; no syncing.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return this.menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = this.slots.size();
        this.slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    // Button 0 takes or places the whole stack, button 1 half of it or one item.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Every click type but quick-move acts as a plain pickup here, and there is no
        // outside-the-window slot id; in the game swap, clone, throw and drag clicks differ.
        Slot slot = this.slots.get(slotId);
        ItemStack stack = slot.getItem();
        if (clickType == ClickType.QUICK_MOVE) {
            if (slot.mayPickup(player)) {
                // Called once here; the game repeats it while the slot still holds the same item
                // it returned.
                this.quickMoveStack(player, slotId);
            }
        } else if (stack.isEmpty()) {
            if (!this.carried.isEmpty() && slot.mayPlace(this.carried)) {
                int count = button == 0 ? this.carried.getCount() : 1;
                slot.set(this.carried.split(Math.min(count, slot.getMaxStackSize(this.carried))));
            }
        } else if (slot.mayPickup(player)) {
            if (this.carried.isEmpty()) {
                this.carried = stack.split(button == 0 ? stack.getCount() : (stack.getCount() + 1) / 2);
                slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
            } else if (slot.mayPlace(this.carried) && ItemStack.isSameItemSameComponents(stack, this.carried)) {
                int count = button == 0 ? this.carried.getCount() : 1;
                int moved = Math.min(count, slot.getMaxStackSize(this.carried) - stack.getCount());
                if (moved > 0) {
                    stack.grow(moved);
                    this.carried.shrink(moved);
                    slot.setChanged();
                }
            } else if (slot.mayPlace(this.carried) && this.carried.getCount() <= slot.getMaxStackSize(this.carried)) {
                ItemStack placed = this.carried;
                this.carried = stack;
                slot.set(placed);
            }
        }
    }

    // Fills stacks of the same item first, then empty slots that accept it, from start (or end) on; true if any moved.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
                Slot slot = this.slots.get(reverse ? end - 1 - i : start + i);
                ItemStack there = slot.getItem();
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                    int moved = Math.min(stack.getCount(), slot.getMaxStackSize(stack) - there.getCount());
                    if (moved > 0) {
                        there.grow(moved);
                        stack.shrink(moved);
                        slot.setChanged();
                    }
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    // Empty slots keep taking items here until the stack is gone; in the game this
                    // pass stops after the first empty slot it fills.
                    slot.set(stack.split(slot.getMaxStackSize(stack)));
                }
            }
        }
        return stack.getCount() < before;
    }

    public void removed(Player player) {
        if (!this.carried.isEmpty() && !player.getInventory().add(this.carried)) {
            player.drop(this.carried, false);
        }
        this.carried = ItemStack.EMPTY;
    }
}
