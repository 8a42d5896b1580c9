/*
 * Runs a repeating 10-tick loop that starts in onPlace and is renewed in tick, each pass calling
 * compel. compel collects players from a box around the block centre and keeps those within
 * LURE_RANGE horizontally. Each one gets nausea, and is either pushed toward the block or, once
 * within 1.6 blocks, hurt with magic damage and wither and sent a message. The number affected
 * decides whether a chime plays and is returned to the caller.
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
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * SCP-012: every few ticks it affects nearby survival players, pulling them
 * toward the block and hurting those that reach it.
 */
public class Scp012Block extends HorizontalDirectionalBlock {

    public static final MapCodec<Scp012Block> CODEC = simpleCodec(Scp012Block::new);

    /** Horizontal distance within which players are lured (blocks). */
    public static final double LURE_RANGE = 10.0D;

    /**
     * Full width and 14 of 16 pixels tall, so the top sits 2 pixels below a full block.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 14, 16);

    public Scp012Block(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<Scp012Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front is set opposite to the placer's facing, so it points back at the player who
        // placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a real placement starts the loop; a state change on an existing block also calls
        // onPlace, and without this guard it would start a second 10-tick chain.
        if (!oldState.is(this)) {
            level.scheduleTick(pos, this, 10);
        }
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        compel(level, pos);
        // Scheduling again after every pass is what keeps the loop going; without it compel would
        // run only once after placement.
        level.scheduleTick(pos, this, 10);
    }

    /**
     * Compels every living, non-creative, non-spectator player within
     * {@link #LURE_RANGE}. Returns how many were affected.
     */
    public static int compel(Level level, BlockPos pos) {
        Vec3 centre = Vec3.atCenterOf(pos);
        int affected = 0;
        // The box spans 10 blocks each way horizontally but only 4 below and 5 above the centre,
        // and the filter drops dead, creative and spectating players before any distance check.
        for (Player player : level.getEntitiesOfClass(Player.class,
                new AABB(centre.x - LURE_RANGE, centre.y - 4, centre.z - LURE_RANGE,
                        centre.x + LURE_RANGE, centre.y + 5, centre.z + LURE_RANGE),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
            Vec3 toPlayer = centre.subtract(player.position());
            double horizontal = toPlayer.horizontalDistance();
            // The square box reaches past the circle: a player 8 blocks east and 8 north is about
            // 11.3 away and is skipped, so the effective area is a cylinder of radius 10.
            if (horizontal > LURE_RANGE) {
                continue;
            }
            affected++;
            // Nausea lasts 120 ticks and is reapplied every 10-tick pass, so it does not wear off
            // while a player stays in range.
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 120, 0));
            if (horizontal > 1.6D) {
                // Still out of reach: pull the player horizontally toward the box.
                Vec3 pull = toPlayer.multiply(1, 0, 1).normalize().scale(0.22D);
                player.setDeltaMovement(player.getDeltaMovement().add(pull.x, 0, pull.z));
                // hurtMarked makes the server send the changed velocity to the player's client.
                player.hurtMarked = true;
            } else {
                // At the box: the player is hurt.
                Compat.hurt(player, player.damageSources().magic(), 1.0F);
                player.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
                Compat.message(player, Component.translatable("message.telnevio.scp012")
                        .withStyle(ChatFormatting.DARK_RED), true);
                // compel accepts any Level, but particles can only be sent through a ServerLevel,
                // so other levels skip this step.
                if (level instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.DAMAGE_INDICATOR, player.getX(), player.getY(0.6D),
                            player.getZ(), 3, 0.2D, 0.2D, 0.2D, 0.1D);
                }
            }
        }
        // The sound needs at least one affected player and a game time in the first 10 ticks of
        // each 40-tick span, so the 10-tick loop plays it once every 40 ticks.
        if (affected > 0 && level.getGameTime() % 40L < 10L) {
            level.playSound(null, centre.x, centre.y + 1, centre.z, SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.BLOCKS, 0.8F, 0.5F);
        }
        // tick ignores this count; it is returned for other callers of this static method.
        return affected;
    }
}
