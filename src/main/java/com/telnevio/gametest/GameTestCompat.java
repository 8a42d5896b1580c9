package com.telnevio.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;

/**
 * Thin wrappers over the Mojang API calls the gametest bodies use, so version-specific names and signatures
 * live in one place.
 */
final class GameTestCompat {
    private GameTestCompat() {
    }

    /** Register + return a fake server-side player in the test level. */
    static ServerPlayer mockServerPlayer(GameTestHelper helper) {
        return helper.makeMockServerPlayerInLevel();
    }

    /**
     * Typed {@link BlockEntity} at a position; centralises the single unchecked cast so bodies stay clean.
     */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T blockEntity(GameTestHelper helper, BlockPos pos) {
        // Java erases T, so this cast is never checked here. A wrong T fails with
        // ClassCastException where the caller uses the result.
        return (T) helper.getBlockEntity(pos);
    }

    /**
     * A fake player in survival mode, for tests that exercise survival block break/drop behaviour.
     */
    static Player survivalPlayer(GameTestHelper helper) {
        return helper.makeMockPlayer(GameType.SURVIVAL);
    }

    /** BlockEntity NBT snapshot + apply, using the level's registry access as the {@code HolderLookup.Provider}. */
    static CompoundTag save(BlockEntity blockEntity, ServerLevel level) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        blockEntity.saveWithoutMetadata(output);
        return output.buildResult();
    }

    static void load(BlockEntity blockEntity, CompoundTag tag, ServerLevel level) {
        blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
    }

    /** Loot table for a block, fetched from the server's reloadable registries. */
    static LootTable lootTable(ServerLevel level, Block block) {
        // Throws NoSuchElementException for a block whose loot table key is empty.
        return level.getServer().reloadableRegistries().getLootTable(block.getLootTable().orElseThrow());
    }

    /**
     * Returns {@code tool} after enchanting it with Silk Touch at level 1.
     */
    static ItemStack silkTouch(ServerLevel level, ItemStack tool) {
        // enchantments are data-driven; resolve the holder from the live registry and enchant directly.
        tool.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
        // The stack passed in is enchanted in place and returned, so the caller's own stack
        // changes too.
        return tool;
    }

    /**
     * The result displayed for a recipe, or {@code null} if no recipe with that id exists.
     *
     * <p>The result comes from {@code RecipeDisplay#result()} (the recipe's first display entry), resolved
     * against the level via a {@link SlotDisplayContext}. Returns {@link ItemStack#EMPTY} when the recipe has
     * no display entries.
     */
    @Nullable
    static ItemStack recipeResult(ServerLevel level, Identifier recipeId) {
        RecipeHolder<?> holder = level.getServer().getRecipeManager()
                .byKey(ResourceKey.create(Registries.RECIPE, recipeId)).orElse(null);
        if (holder == null) {
            // Null marks an unknown id, which keeps it apart from ItemStack.EMPTY for a recipe
            // that has no displays.
            return null;
        }
        List<RecipeDisplay> displays = holder.value().display();
        if (displays.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Only the first display is read, and any further display entries are ignored.
        return displays.get(0).result().resolveForFirstStack(SlotDisplayContext.fromLevel(level));
    }
}
