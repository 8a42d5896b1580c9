/*
 * Defines a slow, heavily armoured monster whose behaviour runs from its server-side tick. Every
 * BLIGHT_INTERVAL ticks the same tick both runs blight() and may send it pathing toward a nearby
 * player. blight() gives wither to living things in range, calls SanitySystem.shock for each
 * server player among them, converts a few random nearby blocks, emits ash, and returns how many
 * entities it caught. Its goals only float, stroll and look around. An animation controller
 * chooses death, walk or idle each frame.
 */
package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * SCP-1440: a slow wanderer surrounded by a blighting aura. Every pulse it
 * withers living things nearby and weathers crops, water and leaves around it.
 */
public class Scp1440Entity extends ScpEntity {

    /** Passive age/blight radius, in blocks. */
    public static final double BLIGHT_RANGE = 6.0;

    /**
     * IDLE and WALK loop while selected, while DEATH plays once and holds its final pose.
     */
    private static final RawAnimation IDLE  = RawAnimation.begin().thenLoop("animation.scp1440.idle");
    private static final RawAnimation WALK  = RawAnimation.begin().thenLoop("animation.scp1440.walk");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp1440.death");

    /** Ticks between blight pulses. */
    public static final int BLIGHT_INTERVAL = 40;

    public Scp1440Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    /**
     * ATTACK_DAMAGE is 0 and KNOCKBACK_RESISTANCE is 1.0, so it harms only through the blight
     * aura.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.18D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.ARMOR, 20.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.0D);
    }

    @Override
    protected void registerGoals() {
        // Priority 0 runs ahead of the stroll (6) and look (8) goals, so it keeps afloat in water
        // before anything else.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Only wanders on its own; drifting toward players is handled in the tick.
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    // ------------------------------------------------------------ the blight

    @Override
    public void tick() {
        super.tick();
        // The aura and pursuit run only on a live server instance, so client copies never change
        // blocks or apply effects.
        if (this.level().isClientSide() || this.isDeadOrDying()) return;

        // Passive age aura, pulsed on a fixed interval.
        if (this.tickCount % BLIGHT_INTERVAL == 0) {
            blight();
        }
        // Drift toward a nearby player in territory who is more than three blocks away.
        if (this.tickCount % BLIGHT_INTERVAL == 0) {
            // The 32-block search matches FOLLOW_RANGE, but only the single nearest player is
            // considered, even if it fails the later checks.
            Player near = this.level().getNearestPlayer(this, 32.0);
            if (near != null && isPrey(near) && isInTerritory(near)
                    && this.distanceToSqr(near) > 9.0) {
                // The 0.9 speed factor is slightly above the stroll goal's 0.8.
                this.getNavigation().moveTo(near, 0.9);
            }
        }
    }

    /**
     * Passive age aura: apply it to everything inside {@link #BLIGHT_RANGE}
     * and weather a few random blocks nearby.
     *
     * @return how many living things this pulse caught
     */
    public int blight() {
        // The cast supplies the ServerLevel needed for particles and block changes, and 0 is
        // returned when no entities were processed.
        if (!(this.level() instanceof ServerLevel server)) return 0;
        // Skips itself, dead entities, all ScpEntity and FriendlyScpEntity, and players for whom
        // p.isCreative() or p.isSpectator() holds.
        List<LivingEntity> near = server.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(BLIGHT_RANGE),
                e -> e != this && e.isAlive()
                        && !(e instanceof ScpEntity) && !(e instanceof FriendlyScpEntity)
                        && !(e instanceof Player p && (p.isCreative() || p.isSpectator())));
        for (LivingEntity e : near) {
            // Wither lasts 60 ticks at amplifier 0, which is longer than the 40-tick pulse
            // interval. A target that stays in range therefore keeps the effect without a gap.
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
            if (e instanceof ServerPlayer player) {
                SanitySystem.shock(player, 1.0F);
            }
        }
        // The world weathers around him too, a little per pulse.
        BlockPos base = this.blockPosition();
        // Each offset draws -4..4 horizontally and -1..1 vertically, a 9x3x9 box of 243 positions.
        // Six samples are taken, so the same position may be drawn twice and most pulses change
        // few or no blocks.
        for (int i = 0; i < 6; i++) {
            BlockPos pos = base.offset(this.random.nextInt(9) - 4, this.random.nextInt(3) - 1,
                    this.random.nextInt(9) - 4);
            BlockState state = server.getBlockState(pos);
            if (state.getBlock() instanceof CropBlock) {
                // Flag 3 notifies neighbouring blocks and sends the change to clients. The crop
                // check comes first, so any CropBlock becomes a dead bush whatever else matches.
                server.setBlock(pos, Blocks.DEAD_BUSH.defaultBlockState(), 3);
            } else if (state.is(Blocks.GRASS_BLOCK)) {
                server.setBlock(pos, Blocks.COARSE_DIRT.defaultBlockState(), 3);
            } else if (state.is(BlockTags.LEAVES)) {
                // Leaves are deleted outright with no drops, rather than being replaced.
                server.removeBlock(pos, false);
            }
        }
        // The spread is 0.4 x BLIGHT_RANGE, which is 2.4 blocks on each horizontal axis, and 0.8
        // vertically. Twenty particles are sent at zero speed.
        server.sendParticles(ParticleTypes.ASH,
                this.getX(), this.getY() + 1.0, this.getZ(), 20,
                BLIGHT_RANGE * 0.4, 0.8, BLIGHT_RANGE * 0.4, 0.0);
        if (!near.isEmpty()) {
            // A null player sends the sound to every nearby listener. It plays only when at least
            // one entity was caught.
            server.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.SCP1440_WITHER.get(), SoundSource.HOSTILE, 0.8F, 0.8F);
        }
        // The count covers entities only; converted blocks are not counted.
        return near.size();
    }

    @Override
    public float sanityPressure() {
        return 0.5F;
    }

    @Override
    protected int deathDuration() {
        return 24;
    }

    @Override protected SoundEvent getAmbientSound() { return ModSounds.SCP1440_SIGH.get(); }
    @Override public int getAmbientSoundInterval() { return 240; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP1440_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModSounds.SCP1440_DEATH.get(); }

    // ----------------------------------------------------------------- anim

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller is named "body" and passes 4 as its third argument.
        controllers.add(new AnimationController<Scp1440Entity>(this, "body", 4, state -> {
            // The death check comes first, so DEATH replaces walk or idle even while the body is
            // still sliding.
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
    }
}
