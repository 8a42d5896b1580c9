// Stand-in for Minecraft's RandomizableContainer: a container filled from a loot table; keeps the table and seed set on
// it and rolls the table into its slots the first time it is unpacked.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;

public interface RandomizableContainer extends Container {
    @Nullable
    ResourceKey<LootTable> getLootTable();

    void setLootTable(@Nullable ResourceKey<LootTable> lootTable, long seed);

    long getLootTableSeed();

    @Nullable
    Level getLevel();

    static void setBlockEntityLootTable(BlockGetter level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        if (level.getBlockEntity(pos) instanceof RandomizableContainer container) {
            container.setLootTable(lootTable, random.nextLong());
        }
    }

    default void unpackLootTable(@Nullable Player player) {
        ResourceKey<LootTable> key = getLootTable();
        if (key != null && getLevel() instanceof ServerLevel level) {
            long seed = getLootTableSeed();
            setLootTable(null, 0L);
            level.getServer().reloadableRegistries().getLootTable(key)
                    .fill(this, seed == 0L ? level.getRandom() : RandomSource.create(seed));
        }
    }
}
