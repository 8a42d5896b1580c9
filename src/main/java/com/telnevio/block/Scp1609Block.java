/*
 * Lets a player rest at a block or be hurt by it. A right-click on the server runs rest, which
 * gives Regeneration II unless any Regeneration is already active, and a left-click runs splinter,
 * which damages the player and adds two harmful effects. Both are public static methods that take
 * only a Player, so the block handlers are thin server-side wrappers and the methods can run
 * without a block. FACING only records which way the block was placed; the shape ignores it.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** SCP-1609: right-click to sit at it and rest; hitting it hurts you. */
public class Scp1609Block extends HorizontalDirectionalBlock {

    public static final MapCodec<Scp1609Block> CODEC = simpleCodec(Scp1609Block::new);
    // a single low box, 12 x 10 x 12 pixels
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 10, 14);

    public Scp1609Block(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<Scp1609Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the placer looks, so its opposite turns the block's
        // front toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level,
                              BlockPos pos, CollisionContext context) {
        // The same box comes back for every state and position, so EAST gives the same outline as
        // NORTH.
        return SHAPE;
    }

    /** Right-click: sit at it and rest. */
    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel) {
            // The boolean from rest is dropped, so the wood sound below plays even when rest
            // refuses; only the message differs.
            rest(player);
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.8f, 0.8f);
        }
        return Compat.success(level.isClientSide());
    }

    @Override
    public void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // attack runs when a player starts hitting the block, and only the server side calls
        // splinter.
        if (level instanceof ServerLevel) splinter(player);
    }

    /** A short rest: gives a 5-second effect, unless the player still has it. */
    public static boolean rest(Player player) {
        // hasEffect matches Regeneration from any source, such as drink 1 of Scp294Block, so that
        // also blocks a rest until it wears off.
        if (player.hasEffect(MobEffects.REGENERATION)) {
            Compat.message(player, Component.translatable("message.telnevio.scp1609_rested")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        // Amplifier 1 is level II, and 100 ticks at 20 per second is five seconds.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
        Compat.message(player, Component.translatable("message.telnevio.scp1609_sit")
                .withStyle(ChatFormatting.GREEN), true);
        return true;
    }

    /** Hitting it: 6 damage plus two bad effects for 10 seconds. */
    public static void splinter(Player player) {
        // Six points of magic damage is three hearts.
        Compat.hurt(player, player.damageSources().magic(), 6f);
        // Amplifier 2 is Slowness III and amplifier 0 is Weakness I, and 200 ticks is the ten
        // seconds.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 200, 2));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
        Compat.message(player, Component.translatable("message.telnevio.scp1609_hit")
                .withStyle(ChatFormatting.DARK_RED), true);
        if (player.level() instanceof ServerLevel sl) {
            // Four particles at 70% of the player's height, spread 0.2 on each axis, with speed
            // 0.1.
            sl.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                    player.getX(), player.getY(0.7), player.getZ(), 4, 0.2, 0.2, 0.2, 0.1);
        }
        // A null player leaves no one out of hearing the sound, the hit player included.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WOOD_BREAK, SoundSource.PLAYERS, 1f, 0.6f);
    }
}
