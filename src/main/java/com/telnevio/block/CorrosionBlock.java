/*
 * Floor patches whose temporary variant removes itself, and which slow and harm living entities
 * standing in them. When a temporary patch is first placed, onPlace schedules one tick, and tick
 * then removes the block. entityInside applies the effects on the server side only, and
 * animateTick draws the client-side particles. The thin shape and the need for support below come
 * from DecalBlock.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.item.ScpArmorItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;

/**
 * A floor <b>corrosion</b> patch. Non-solid and walk-through like
 * {@link DecalBlock}.
 *
 * <p>With {@code temporary=true} the patch removes itself after a while.
 *
 * <p>Mechanics: it gives off particles; living entities in it are slowed and
 * receive status effects, except SCP-106, creative or spectator players and
 * wearers of a {@link ScpArmorItem#hasFullHazmat(LivingEntity) full hazmat} suit.
 */
public class CorrosionBlock extends DecalBlock {
    /**
     * simpleCodec builds a codec whose only input is the block's Properties, passed to this
     * constructor.
     */
    public static final MapCodec<CorrosionBlock> CODEC = simpleCodec(CorrosionBlock::new);
    public static final BooleanProperty TEMPORARY = BooleanProperty.create("temporary");

    public CorrosionBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // TEMPORARY must already be in the state definition, because setValue on a property the
        // state lacks throws.
        this.registerDefaultState(this.stateDefinition.any().setValue(TEMPORARY, false));
    }

    @Override
    protected MapCodec<CorrosionBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this registration, neither the default state in the constructor nor getValue
        // could use TEMPORARY.
        builder.add(TEMPORARY);
    }

    /** Temporary patches schedule their own removal (500–799 ticks). */
    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos,
                        BlockState oldState, boolean movedByPiston) {
        // oldState.is(this) is true when only the state of an existing patch changes, so a timer
        // is scheduled only when a temporary patch is newly placed.
        if (state.getValue(TEMPORARY) && !oldState.is(this)) {
            level.scheduleTick(pos, this, 500 + level.getRandom().nextInt(300));
        }
    }

    /** A temporary patch disappears when its scheduled tick fires. */
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Permanent patches never schedule a tick, so this check only guards against ticks from
        // other sources.
        if (state.getValue(TEMPORARY)) {
            level.removeBlock(pos, false);
        }
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                             InsideBlockEffectApplier effectApplier, boolean intersects) {
        // The effects are applied only on the server, so the client never changes them on its own.
        if (level.isClientSide() || !(entity instanceof LivingEntity living)) return;
        if (entity instanceof Scp106Entity) return;                    // SCP-106 is unaffected
        if (entity instanceof Player p && (p.isCreative() || p.isSpectator())) return;
        if (ScpArmorItem.hasFullHazmat(living)) return;                // a full hazmat suit protects

        // Horizontal movement is scaled by 0.7 while vertical movement keeps its full speed.
        living.makeStuckInBlock(state, new Vec3(0.7, 1.0, 0.7));
        // The check lets the 60-tick wither effect count down instead of being reset on every tick
        // the entity stays inside.
        if (!living.hasEffect(MobEffects.WITHER)) {
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
        }
        // This effect is refreshed on every tick inside, so it lasts about 40 ticks after the
        // entity leaves.
        living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // On each call there is a 1-in-4 chance of ink and a 1-in-12 chance of smoke, each at a
        // random x/z in the block, just above the floor, drifting slowly upward.
        if (random.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.SQUID_INK,
                pos.getX() + random.nextDouble(), pos.getY() + 0.05, pos.getZ() + random.nextDouble(), 0, 0.01, 0);
        }
        if (random.nextInt(12) == 0) {
            level.addParticle(ParticleTypes.SMOKE,
                pos.getX() + random.nextDouble(), pos.getY() + 0.1, pos.getZ() + random.nextDouble(), 0, 0.015, 0);
        }
    }
}
