/*
 * Sells a random snack for one coin. scp_useItemOn accepts only stacks that isCoin approves, takes
 * one on the server unless the player is creative, picks an index below SNACKS and turns it into
 * items with vend(int). It reuses the same index for the message key and its colour. Clicks
 * without a coin reach useWithoutItem, which only sends a hint. Both vend overloads share one
 * table, and the switch and the keys scp261_0 to scp261_7 both rely on SNACKS being 8.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/** SCP-261: a vending machine. Right-click it with a coin item and it
 *  dispenses one of SNACKS random snacks. */
public class Scp261Block extends HorizontalDirectionalBlock {

    public static final MapCodec<Scp261Block> CODEC = simpleCodec(Scp261Block::new);
    /**
     * Must equal the number of vend outcomes. A larger value would send every extra index to the
     * default branch and build message keys past scp261_7.
     */
    public static final int SNACKS = 8;

    public Scp261Block(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<Scp261Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    public static boolean isCoin(ItemStack stack) {
        // Stack size is not checked, so a single nugget or emerald is enough. Iron and gold
        // nuggets are also in the junk pool of Scp1162Block.
        return stack.is(Items.IRON_NUGGET) || stack.is(Items.GOLD_NUGGET) || stack.is(Items.EMERALD);
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
                                               BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!isCoin(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!(level instanceof ServerLevel)) {
            // The client reports success without taking the coin or rolling, so only the server's
            // roll decides the snack.
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // The coin is taken before the snack is given. When isCreative is true it is kept.
        if (!player.isCreative()) stack.shrink(1);
        // Rolled here rather than through vend(RandomSource) because the index is needed again for
        // the message key.
        int snack = player.getRandom().nextInt(SNACKS);
        // For example, a roll of 3 gives six dried kelp and the key scp261_3.
        ItemStack out = vend(snack);
        // If add reports false, the snack goes to drop.
        if (!player.getInventory().add(out)) player.drop(out, false, Prediction.SERVER_ONLY);
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 1f, 1.4f);
        Compat.message(player, Component.translatable("message.telnevio.scp261_" + snack)
                .withStyle(snack == 7 ? ChatFormatting.DARK_GREEN : ChatFormatting.AQUA), true);
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel) {
            // Sent only on the server, like the coin path.
            Compat.message(player, Component.translatable("message.telnevio.scp261_coin")
                    .withStyle(ChatFormatting.GRAY), true);
        }
        return Compat.success(level.isClientSide());
    }

    /** The item stack for snack index 0-7; any other index gives the last one. */
    public static ItemStack vend(int snack) {
        // Negative indexes also fall to the default, so vend(-1) gives a spider eye.
        return switch (snack) {
            case 0 -> new ItemStack(Items.COOKIE, 3);
            case 1 -> new ItemStack(Items.PUMPKIN_PIE);
            case 2 -> new ItemStack(Items.HONEY_BOTTLE);
            case 3 -> new ItemStack(Items.DRIED_KELP, 6);
            case 4 -> new ItemStack(Items.GOLDEN_CARROT);
            case 5 -> new ItemStack(Items.GLOW_BERRIES, 4);
            case 6 -> new ItemStack(Items.COOKED_SALMON, 2);
            default -> new ItemStack(Items.SPIDER_EYE);
        };
    }

    /** A random snack. */
    public static ItemStack vend(RandomSource random) {
        // nextInt(SNACKS) yields 0 to 7, each with a chance of 1 in 8.
        return vend(random.nextInt(SNACKS));
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                       Player player, InteractionHand hand, BlockHitResult hit) {
        // Coin use; anything else passes on to useWithoutItem, which gives the hint.
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }
}
