// Stand-in for Minecraft's BarrelBlockEntity: a barrel's 27 slots and loot table, rolled when it is first opened or
// looked into; no saving, no viewers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;

public class BarrelBlockEntity extends BlockEntity implements RandomizableContainer, MenuProvider {
    private final SimpleContainer items = new SimpleContainer(27);
    @Nullable
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BARREL, pos, state);
    }

    @Override
    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    @Override
    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    @Override
    public long getLootTableSeed() {
        return lootTableSeed;
    }

    @Override
    public int getContainerSize() {
        return items.getContainerSize();
    }

    @Override
    public boolean isEmpty() {
        unpackLootTable(null);
        return items.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable(null);
        return items.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        unpackLootTable(null);
        items.setItem(slot, stack);
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true here; Minecraft checks that the player is still close to the barrel.
        return true;
    }

    @Override
    public void clearContent() {
        items.clearContent();
    }

    @Override
    public Component getDisplayName() {
        // No custom name is kept here, unlike Minecraft, where a barrel's custom name is shown
        // instead of this key.
        return Component.translatable("container.barrel");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // No lock check comes first here, unlike Minecraft, which returns no menu for a locked
        // container.
        unpackLootTable(player);
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, this, 3);
    }
}
