package com.telnevio.block;

import com.mojang.serialization.MapCodec;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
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

/** SCP-294: a drink machine. Right-click it with the cup item and it pours
 *  one of DRINKS random drinks, each applying an effect — good ones for
 *  drinks 0-4, bad ones for the rest. */
public class Scp294Block extends HorizontalDirectionalBlock {

    public static final MapCodec<Scp294Block> CODEC = m_306223_(Scp294Block::new);
    public static final int DRINKS = 8;

    public Scp294Block(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected MapCodec<Scp294Block> m_304657_() {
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

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
                                               BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only Items.f_42590_ is accepted; anything else falls through to the default interaction.
        if (!stack.m_150930_(Items.f_42590_)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client reports success without pouring, so the effect is applied once, on the
        // server.
        if (!(level instanceof ServerLevel)) {
            return ItemInteractionResult.sidedSuccess(level.m_5776_());
        }
        // The cup is taken before pouring. When m_7500_ is true it is kept.
        if (!player.m_7500_()) stack.m_41774_(1);
        // pour applies the effect itself; the returned index only picks the message.
        int drink = pour(player, player.m_217043_());
        level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                SoundEvents.f_11911_, SoundSource.BLOCKS, 1f, 1f);
        // Indexes 0-4 show in AQUA and 5-7 in DARK_RED; keys run from scp294_0 to scp294_7.
        player.m_5661_(Component.m_237115_("message.telnevio.scp294_" + drink)
                .m_130940_(drink < 5 ? ChatFormatting.AQUA : ChatFormatting.DARK_RED), true);
        return ItemInteractionResult.sidedSuccess(level.m_5776_());
    }

    /** Roll a drink, apply its effect to the drinker and return its index. */
    public static int pour(LivingEntity drinker, RandomSource random) {
        // Each drink has a 1-in-8 chance, so a bad one (5-7) comes 3 times in 8. The bound 8
        // equals DRINKS.
        int drink = random.m_188503_(8);
        switch (drink) {
            // Durations are in ticks: 1200 is 60 s and 2400 is 2 min. Amplifier 1 is level II, 0
            // is level I.
            case 0 -> drinker.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 1200, 1));
            case 1 -> drinker.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
            case 2 -> drinker.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 2400, 0));
            case 3 -> drinker.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 1200, 1));
            case 4 -> drinker.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 1200, 0));
            // 200 ticks is 10 s, 300 is 15 s, and the default's 100 is 5 s.
            case 5 -> drinker.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 0));
            case 6 -> drinker.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 300, 0));
            // Only index 7 reaches the default.
            default -> drinker.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 0));
        }
        return drink;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.legacyUse(this::scp_useItemOn, null, state, level, pos, player, hand, hit);
    }
}
