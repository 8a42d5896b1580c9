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

    public static final MapCodec<Scp261Block> CODEC = m_306223_(Scp261Block::new);
    public static final int SNACKS = 8;

    public Scp261Block(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected MapCodec<Scp261Block> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    public static boolean isCoin(ItemStack stack) {
        // Any one of these three items counts as a coin.
        return stack.m_150930_(Items.f_42749_) || stack.m_150930_(Items.f_42587_) || stack.m_150930_(Items.f_42616_);
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
                                               BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything that isn't a coin falls through to the default interaction.
        if (!isCoin(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client only reports success; the coin is spent and the snack rolled once, on the
        // server.
        if (!(level instanceof ServerLevel)) {
            return ItemInteractionResult.sidedSuccess(level.m_5776_());
        }
        // The coin is taken before the snack is given. When m_7500_ is true it is kept.
        if (!player.m_7500_()) stack.m_41774_(1);
        // Index 0-7, each with a 1-in-8 chance. The same index picks both the item and the message
        // key scp261_0 to scp261_7.
        int snack = player.m_217043_().m_188503_(SNACKS);
        ItemStack out = vend(snack);
        // If m_36054_ reports false, the snack goes to m_36176_.
        if (!player.m_150109_().m_36054_(out)) player.m_36176_(out, false);
        level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                SoundEvents.f_11745_, SoundSource.BLOCKS, 1f, 1.4f);
        // Snack 7 gets its own colour; 0-6 share AQUA.
        player.m_5661_(Component.m_237115_("message.telnevio.scp261_" + snack)
                .m_130940_(snack == 7 ? ChatFormatting.DARK_GREEN : ChatFormatting.AQUA), true);
        return ItemInteractionResult.sidedSuccess(level.m_5776_());
    }

    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel) {
            // An empty hand only gets a hint message, sent from the server.
            player.m_5661_(Component.m_237115_("message.telnevio.scp261_coin")
                    .m_130940_(ChatFormatting.GRAY), true);
        }
        return Compat.success(level.m_5776_());
    }

    /** The item stack for snack index 0-7; any other index gives the last one. */
    public static ItemStack vend(int snack) {
        // Indexes outside 0-6, negatives included, fall to default. So snack 7 is also what any
        // out-of-range index gives.
        return switch (snack) {
            case 0 -> new ItemStack(Items.f_42572_, 3);
            case 1 -> new ItemStack(Items.f_42687_);
            case 2 -> new ItemStack(Items.f_42787_);
            case 3 -> new ItemStack(Items.f_42576_, 6);
            case 4 -> new ItemStack(Items.f_42677_);
            case 5 -> new ItemStack(Items.f_151079_, 4);
            case 6 -> new ItemStack(Items.f_42531_, 2);
            default -> new ItemStack(Items.f_42591_);
        };
    }

    /** A random snack. */
    public static ItemStack vend(RandomSource random) {
        // Draws from 0-7, the same range as SNACKS, with equal weight for each.
        return vend(random.m_188503_(8));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Both handlers are given: coin use, and the hint for an empty hand.
        return ItemInteractionResult.legacyUse(this::scp_useItemOn, this::useWithoutItem, state, level, pos, player,
                hand, hit);
    }
}
