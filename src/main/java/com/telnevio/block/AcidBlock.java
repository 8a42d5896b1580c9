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
    public static final MapCodec<AcidBlock> CODEC = m_306223_(AcidBlock::new);

    /**
     * 14/16 tall outline; collision is empty.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 14.0, 16.0);

    public AcidBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<AcidBlock> m_304657_() {
        return CODEC;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** No collision: entities wade into the acid. */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.m_5776_()) {
            return;
        }
        if (entity instanceof ItemEntity item) {
            // Acid dissolves items: gone within about a second.
            if (item.f_19797_ % 20 == 0) {
                item.m_146870_();
                level.m_5594_(null, pos, ModSounds.ACID_SIZZLE.get(), SoundSource.BLOCKS, 0.6F, 1.4F);
            }
            return;
        }
        if (entity instanceof LivingEntity living && !(entity instanceof Scp682Entity)) {
            // Creative/spectator players are immune.
            if (living instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                return;
            }

            // Slows movement while inside the acid, re-applied every tick.
            living.m_7601_(state, new Vec3(0.55, 0.6, 0.55));

            // Damage once per 10 ticks; a full hazmat suit reduces it from 3 to 0.5.
            if (living.f_19797_ % 10 == 0) {
                // The timing follows each entity's own tick count, so entities entering at
                // different moments are hurt on different ticks.
                float damage = ScpArmorItem.hasFullHazmat(living) ? 0.5F : 3.0F;
                Compat.hurt(living, Compat.damage(level, ModTags.ACID, null), damage);
                // Sizzle on about one damage tick in three, pitch 0.9 to 1.2.
                if (living.m_217043_().m_188503_(3) == 0) {
                    level.m_5594_(null, pos, ModSounds.ACID_SIZZLE.get(), SoundSource.BLOCKS, 0.7F,
                            0.9F + living.m_217043_().m_188501_() * 0.3F);
                }
            }
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // No client effects unless the block above is air, so covered pools stay quiet.
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
            return;
        }
        // Particles rising from the surface.
        if (random.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123772_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.9, pos.m_123343_() + random.m_188500_(),
                    0.0, 0.02, 0.0);
        }
        // Sparse effect particles.
        if (random.m_188503_(14) == 0) {
            level.m_7106_(Compat.effectParticle(),
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.95, pos.m_123343_() + random.m_188500_(),
                    0.0, 0.05, 0.0);
        }
        // Occasional faint sizzle.
        if (random.m_188503_(120) == 0) {
            // About one call in 120; pitch 0.8 to 1.2.
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.9, pos.m_123343_() + 0.5,
                    ModSounds.ACID_SIZZLE.get(), SoundSource.BLOCKS,
                    0.3F, 0.8F + random.m_188501_() * 0.4F, false);
        }
    }
}
