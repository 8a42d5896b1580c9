package com.telnevio.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Result of what an item does when a block is used with it, mapped onto {@link InteractionResult}.
 */
public enum ItemInteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS_TO_DEFAULT_BLOCK_INTERACTION,
    SKIP_DEFAULT_BLOCK_INTERACTION,
    FAIL;

    /**
     * The client side reports SUCCESS and the server side reports CONSUME, so both sides treat the
     * use as handled.
     */
    public static ItemInteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }

    /** Whether the interaction was handled. */
    public boolean consumesAction() {
        // FAIL counts as handled, so legacyUse returns it at once and never falls back to the
        // empty-hand use. Only the two pass-through constants return false.
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL || this == FAIL;
    }

    public InteractionResult result() {
        // CONSUME_PARTIAL has no counterpart of its own and becomes CONSUME. The switch has no
        // default, so a new constant will not compile until it is mapped here.
        return switch (this) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME, CONSUME_PARTIAL -> InteractionResult.CONSUME;
            case PASS_TO_DEFAULT_BLOCK_INTERACTION -> InteractionResult.TRY_WITH_EMPTY_HAND;
            case SKIP_DEFAULT_BLOCK_INTERACTION -> InteractionResult.PASS;
            case FAIL -> InteractionResult.FAIL;
        };
    }

    /**
     * Runs block use: the item use for the given hand first, and — only when that passes to the
     * default block interaction on the main hand — the empty-hand use.
     *
     * <p>Pass {@code null} for a half when the block only handles one of them; a missing item use
     * is treated as passing to the default block interaction.
     */
    public static InteractionResult legacyUse(
            @Nullable ItemUse itemUse,
            @Nullable EmptyUse emptyUse,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        // With no item use, the call goes straight to the empty-hand fallback.
        ItemInteractionResult first = itemUse == null
                ? PASS_TO_DEFAULT_BLOCK_INTERACTION
                : itemUse.use(player.getItemInHand(hand), state, level, pos, player, hand, hit);
        if (first.consumesAction()) {
            return first.result();
        }
        // The fallback runs only for the main hand. An off-hand pass, or a missing emptyUse, falls
        // through to PASS rather than TRY_WITH_EMPTY_HAND.
        if (first == PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND && emptyUse != null) {
            return emptyUse.use(state, level, pos, player, hit);
        }
        // SKIP_DEFAULT_BLOCK_INTERACTION also ends here and maps to PASS, the same as result().
        return InteractionResult.PASS;
    }

    @FunctionalInterface
    public interface ItemUse {
        ItemInteractionResult use(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                  Player player, InteractionHand hand, BlockHitResult hit);
    }

    @FunctionalInterface
    public interface EmptyUse {
        InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit);
    }
}
