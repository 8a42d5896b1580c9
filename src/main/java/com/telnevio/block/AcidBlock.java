/*
 * Every effect runs through two overridden hooks: entityInside does the dissolving and damage on
 * the server only, and animateTick makes bubbles and sound on the client only. Timing in
 * entityInside is keyed to each entity's own tickCount modulo a period, so hits are spaced
 * regardless of how often the hook fires. The outline shape and the empty collision shape are kept
 * apart so the pool can be selected but walked into.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.entity.Scp682Entity;
import com.telnevio.item.ScpArmorItem;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A pool of acid, 14/16 tall and without collision. It dissolves items,
 * slows living entities inside it and damages them every half second.
 * SCP-682, creative and spectator players are unaffected; a full hazmat
 * suit reduces the damage.
 */
public class AcidBlock extends Block {
    /**
     * Returned by codec(); simpleCodec rebuilds the block from its Properties through the
     * one-argument constructor.
     */
    public static final MapCodec<AcidBlock> CODEC = simpleCodec(AcidBlock::new);

    /**
     * Box coordinates are in sixteenths of a block: full width and depth, 14 high, so the top
     * surface sits at y + 0.875.
     */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 14.0, 16.0);

    public AcidBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<AcidBlock> codec() {
        return CODEC;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** No collision: entities wade into the acid. */
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    /**
     * Returning true lets skylight pass through the pool to the blocks below it.
     */
    @Override
    public boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                             InsideBlockEffectApplier effectApplier, boolean intersects) {
        // Removal, slowing and damage happen only on the server; the sounds use a null player so
        // every nearby client hears them.
        if (level.isClientSide()) {
            return;
        }
        if (entity instanceof ItemEntity item) {
            // Acid dissolves items: gone within about a second.
            if (item.tickCount % 20 == 0) {
                item.discard();
                level.playSound(null, pos, ModSounds.ACID_SIZZLE.get(), SoundSource.BLOCKS, 0.6F, 1.4F);
            }
            return;
        }
        // SCP-682 fails this test, so it is neither slowed nor hurt.
        if (entity instanceof LivingEntity living && !(entity instanceof Scp682Entity)) {
            // Creative/spectator players are immune.
            if (living instanceof Player player && (player.isCreative() || player.isSpectator())) {
                return;
            }

            // Slows movement while inside the acid, re-applied every tick.
            living.makeStuckInBlock(state, new Vec3(0.55, 0.6, 0.55));

            // Damage once per 10 ticks; a full hazmat suit reduces it from 3 to 0.5.
            if (living.tickCount % 10 == 0) {
                float damage = ScpArmorItem.hasFullHazmat(living) ? 0.5F : 3.0F;
                // The source comes from Compat.damage with the ACID tag, so the hit is typed as
                // acid damage.
                Compat.hurt(living, Compat.damage(level, ModTags.ACID, null), damage);
                // About one hit in three sizzles, pitched between 0.9 and 1.2.
                if (living.getRandom().nextInt(3) == 0) {
                    level.playSound(null, pos, ModSounds.ACID_SIZZLE.get(), SoundSource.BLOCKS, 0.7F,
                            0.9F + living.getRandom().nextFloat() * 0.3F);
                }
            }
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A covered pool shows no particles and makes no sound at all.
        if (!level.getBlockState(pos.above()).isAir()) {
            return;
        }
        // Particles rising from the surface.
        if (random.nextInt(3) == 0) {
            // One call in three spawns a bubble at a random x and z inside the block, just above
            // the 0.875 surface.
            level.addParticle(ParticleTypes.BUBBLE_POP,
                    pos.getX() + random.nextDouble(), pos.getY() + 0.9, pos.getZ() + random.nextDouble(),
                    0.0, 0.02, 0.0);
        }
        // Sparse effect particles.
        if (random.nextInt(14) == 0) {
            // One call in fourteen.
            level.addParticle(Compat.effectParticle(),
                    pos.getX() + random.nextDouble(), pos.getY() + 0.95, pos.getZ() + random.nextDouble(),
                    0.0, 0.05, 0.0);
        }
        // Occasional faint sizzle.
        if (random.nextInt(120) == 0) {
            // playLocalSound is heard only on this client; one call in 120, pitch 0.8 to 1.2, and
            // false means no distance delay.
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                    ModSounds.ACID_SIZZLE.get(), SoundSource.BLOCKS,
                    0.3F, 0.8F + random.nextFloat() * 0.4F, false);
        }
    }
}
