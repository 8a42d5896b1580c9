/*
 * Defines a passive mob that floats, strolls away from water and looks at players. hurtServer
 * sends most damage to reflect, which strikes the attacker back as a mob attack from this entity,
 * fires the "talk" animation, plays a sound and sprays crit particles. On the server, aiStep picks
 * a random nearby position every 20 ticks and passes it to the static blight method. The two
 * animation controllers split looping body motion from the one-shot "action" animation.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * SCP-073. A harmless wanderer that never attacks: it takes no damage and
 * reflects every hit back onto the attacker. Periodically spreads blight,
 * turning nearby grass blocks to dirt and destroying flowers and short grass.
 */
public class Scp073Entity extends FriendlyScpEntity {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.staff.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.staff.walk");
    private static final RawAnimation TALK = RawAnimation.begin().thenPlay("animation.staff.talk");

    public Scp073Entity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Killing it yields no experience.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Void damage ignores invulnerability — must still work
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC_KILL)) {
            // Only these two damage types reach the normal damage path, so void and kill commands
            // can still remove the entity.
            return super.hurtServer(level, source, amount);
        }

        // Only damage with a living causing entity is returned; sourceless damage such as falling
        // or fire is simply absorbed, because the method still returns false.
        if (!level().isClientSide() && source.getEntity() instanceof LivingEntity attacker) {
            reflect(attacker, amount);
        }
        return false; // reflects, never takes damage
    }

    /**
     * Reflects an attack back at the aggressor. Returns whether the reflected
     * damage landed.
     */
    public boolean reflect(LivingEntity attacker, float amount) {
        // Stops a hit from bouncing between two of these entities, since the reflected hit would
        // otherwise land on another reflector.
        if (attacker == this || attacker instanceof Scp073Entity) return false;
        // The attacker receives the same amount it dealt, so a 6-point hit sends 6 points back.
        boolean hit = Compat.hurt(attacker, damageSources().mobAttack(this), amount);
        // These names must match the "action" controller and its "talk" trigger registered in
        // registerControllers.
        playTriggered("action", "talk");
        playSound(SoundEvents.ANVIL_LAND, 0.5f, 1.6f);
        if (level() instanceof ServerLevel server) {
            // Ten particles spread around a point at 60% of the attacker's height, with offsets
            // 0.3, 0.4 and 0.3 and speed 0.2.
            server.sendParticles(ParticleTypes.CRIT, attacker.getX(),
                    attacker.getY(0.6), attacker.getZ(), 10, 0.3, 0.4, 0.3, 0.2);
        }
        return hit;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All blighting is server-side; clients stop after the base AI step.
        if (!(level() instanceof ServerLevel level)) return;

        // Once a second, blight a random block nearby.
        if (tickCount % 20 == 0 && Compat.canGrief(level, this)) {
            // Offsets of -2..2 horizontally and -1..1 vertically cover a 5x3x5 box around the
            // entity's block; for example, rolls of 4, 0 and 1 give (+2, -1, -1).
            BlockPos pos = blockPosition().offset(
                    getRandom().nextInt(5) - 2,
                    getRandom().nextInt(3) - 1,
                    getRandom().nextInt(5) - 2);
            blight(level, pos);
        }
    }

    @Override
    public boolean isPushable() {
        // Other entities cannot shove it out of place.
        return false;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ANVIL_LAND;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Replaces the block's own step sound with a quiet, higher-pitched chain step.
        playSound(SoundEvents.CHAIN_STEP, 0.15f, 1.2f);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The body blends over 5 ticks between walk and idle, depending on whether the entity is
        // moving.
        controllers.add(new AnimationController(this, "body", 5,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // Its predicate always stops, so this controller plays only when "talk" is triggered.
        controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("talk", TALK));
    }

    public static boolean blight(net.minecraft.world.level.Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.GRASS_BLOCK)) {
            // Flag 3 both updates neighbours and sends the change to clients; the result reports
            // whether the block changed.
            return level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        }
        if (state.is(BlockTags.FLOWERS) || state.is(Compat.shortGrass())) {
            // Passing false breaks the plant without dropping items.
            return level.destroyBlock(pos, false);
        }
        // Any other block is left untouched.
        return false;
    }
}
