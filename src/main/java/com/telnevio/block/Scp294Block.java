/*
 * Pours a random drink in exchange for a glass bottle. scp_useItemOn checks the item, takes it on
 * the server unless the player is creative, and passes the drinker to pour, which rolls an index
 * below DRINKS and applies that index's effect directly. The same index then picks the message
 * key, scp294_0 to scp294_7, and its colour: aqua below 5 and dark red from 5 up, which matches
 * where the switch turns from helpful to harmful effects. No item is given back; the effect is the
 * whole result.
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

    public static final MapCodec<Scp294Block> CODEC = simpleCodec(Scp294Block::new);
    /**
     * Must match the switch in pour: seven cases plus a default make eight outcomes, and index 7
     * reaches WITHER through the default.
     */
    public static final int DRINKS = 8;

    public Scp294Block(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<Scp294Block> codec() {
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

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
                                               BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only Items.GLASS_BOTTLE is accepted; anything else falls through to the default interaction.
        if (!stack.is(Items.GLASS_BOTTLE)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!(level instanceof ServerLevel)) {
            // On the client the bottle is neither taken nor rolled, so only the server applies an
            // effect.
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // The cup is taken before pouring. When isCreative is true it is kept.
        if (!player.isCreative()) stack.shrink(1);
        // pour applies the effect before the sound and message play; the returned index is the
        // only record of which drink was chosen.
        int drink = pour(player, player.getRandom());
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                SoundEvents.GENERIC_DRINK, SoundSource.BLOCKS, 1f, 1f);
        Compat.message(player, Component.translatable("message.telnevio.scp294_" + drink)
                .withStyle(drink < 5 ? ChatFormatting.AQUA : ChatFormatting.DARK_RED), true);
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Roll a drink, apply its effect to the drinker and return its index. */
    public static int pour(LivingEntity drinker, RandomSource random) {
        // Each drink has a 1-in-8 chance, so a bad one (5-7) comes 3 times in 8.
        int drink = random.nextInt(DRINKS);
        switch (drink) {
            // Durations are in ticks at 20 per second, and amplifiers count from 0, so this is
            // Speed II for 60 seconds.
            case 0 -> drinker.addEffect(new MobEffectInstance(MobEffects.SPEED, 1200, 1));
            // Regeneration II for 10 seconds; while it lasts, Scp1609Block.rest refuses.
            case 1 -> drinker.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
            case 2 -> drinker.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 2400, 0));
            // Absorption II for 60 seconds.
            case 3 -> drinker.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 1200, 1));
            case 4 -> drinker.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 1200, 0));
            case 5 -> drinker.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
            case 6 -> drinker.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 300, 0));
            default -> drinker.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0));
        }
        // pour accepts any LivingEntity, not only players, and scp_useItemOn uses the returned
        // index for the message key.
        return drink;
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                       Player player, InteractionHand hand, BlockHitResult hit) {
        // The returned result() is what the game receives; all the logic lives in scp_useItemOn.
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }
}
