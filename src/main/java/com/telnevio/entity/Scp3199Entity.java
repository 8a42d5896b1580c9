/*
 * A hostile mob that fights inside its territory, heals slowly and lays eggs while it has nothing
 * to chase. Each server tick it may regenerate and counts down layCooldown, but only while it has
 * no target. When the countdown ends, layEgg spawns an egg at its feet, but only if nestSize shows
 * fewer than NEST_LIMIT adults and eggs nearby. The countdown is saved and loaded with the
 * entity's data, so a reload keeps the timer. Hits and lays fire one-shot animations on the
 * "action" controller, while the "body" controller switches between walking, idling and dying.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/** SCP-3199: territorial, regenerating hostile that lays eggs while idle. */
public class Scp3199Entity extends ScpEntity {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp3199.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp3199.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp3199.attack");
    private static final RawAnimation LAY = RawAnimation.begin().thenPlay("animation.scp3199.lay");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp3199.death");

    /**
     * Added to each side of the bounding box, so the nest check covers a box about 48 blocks wide,
     * not a sphere.
     */
    public static final double NEST_RADIUS = 24.0;
    /**
     * The mob itself is counted, so this mob plus any three other adults or eggs in the box stops
     * further laying.
     */
    public static final int NEST_LIMIT = 4;

    private int layCooldown;

    public Scp3199Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 25;
        // The first lay waits 1800 to 3599 ticks, but those ticks only count while the mob has no
        // target.
        this.layCooldown = 30 * 60 + level.getRandom().nextInt(30 * 60);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 70.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first: floating keeps it from drowning, and melee (which keeps chasing
        // an unseen target) outranks wandering and looking.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliates against whatever hurt it, except attackers of ScpEntity type.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, ScpEntity.class));
        // The player goal rechecks about every 10 ticks, needs line of sight, and only picks
        // players that pass both isPrey and isInTerritory.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class, 10, true, false,
                (p, lvl) -> p instanceof Player player && isPrey(player) && isInTerritory(player)));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<StaffEntity>(this, StaffEntity.class, 10, true, false,
                (s, lvl) -> isInTerritory(s)));
    }

    @Override
    public float sanityPressure() {
        return 1.2F;
    }

    @Override
    protected int deathDuration() {
        return 28;
    }

    @Override
    public void tick() {
        super.tick();
        // Regeneration and laying run only on the server and stop once it is dead.
        if (level().isClientSide() || !isAlive()) return;
        // Slow regeneration while not recently hurt.
        if (tickCount % 40 == 0 && getHealth() < getMaxHealth() && hurtTime == 0) {
            // Heals 1 point every 40 ticks while hurtTime is zero, so healing from 60 to 70 takes
            // 400 undisturbed ticks.
            heal(1.0F);
        }
        // Lays an egg when it has no target and the cooldown runs out.
        if (getTarget() == null && --layCooldown <= 0) {
            // The countdown is rerolled to 2400 to 4799 ticks before layEgg runs, so a full nest
            // or a failed spawn still waits a full cycle.
            layCooldown = 40 * 60 + getRandom().nextInt(40 * 60);
            layEgg();
        }
    }

    public int nestSize() {
        // The count includes this mob, so the result is at least 1 while it is in the level.
        AABB box = getBoundingBox().inflate(NEST_RADIUS);
        return level().getEntitiesOfClass(Scp3199Entity.class, box).size()
                + level().getEntitiesOfClass(Scp3199EggEntity.class, box).size();
    }

    public Scp3199EggEntity layEgg() {
        // Returns null when full. For example, itself, two adults and one egg give 4, so no egg is
        // laid.
        if (nestSize() >= NEST_LIMIT) return null;
        Scp3199EggEntity egg = Compat.create(ModEntities.SCP3199_EGG.get(), level());
        // Compat.create can give null, and callers must accept the null return.
        if (egg == null) return null;
        Compat.moveTo(egg, getX(), getY(), getZ(), getRandom().nextFloat() * 360.0F, 0.0F);
        // The egg is given this mob's home before it is added to the level.
        egg.setHome(getHome());
        level().addFreshEntity(egg);
        // Stops walking so the lay animation plays in place.
        getNavigation().stop();
        playTriggered("action", "lay");
        playSound(ModSounds.SCP3199_LAY.get(), 1.0F, 1.0F);
        return egg;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Sound, animation and Weakness apply only when the hit actually landed.
        if (hit) {
            playTriggered("action", "attack");
            playSound(ModSounds.SCP3199_SHRIEK.get(), 1.0F, 0.95F + getRandom().nextFloat() * 0.15F);
            if (target instanceof LivingEntity living) {
                // Weakness at amplifier 0 for 100 ticks.
                living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
            }
        }
        return hit;
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        // The tag is written in a finally block, so Nbt.write runs even when the parent save
        // throws.
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            tag.putInt("LayCooldown", layCooldown);
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        // A save without LayCooldown keeps the random value set in the constructor.
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        if (tag.contains("LayCooldown")) layCooldown = Nbt.getInt(tag, "LayCooldown");
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP3199_CLUCK.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 120;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP3199_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP3199_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Quiet steps with pitch between 0.9 and 1.1.
        playSound(ModSounds.SCP3199_STEP.get(), 0.4F, 0.9F + getRandom().nextFloat() * 0.2F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 4 ticks. The death animation plays once and holds its last pose.
        controllers.add(new AnimationController<Scp3199Entity>(this, "body", 4, state -> {
            if (isDeadOrDying()) {
                return state.setAndContinue(DEATH);
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // Returns STOP, so this controller plays only when playTriggered names "attack" or "lay".
        controllers.add(new AnimationController<Scp3199Entity>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("lay", LAY));
    }
}
