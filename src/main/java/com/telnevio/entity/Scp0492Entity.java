/*
 * Defines a melee zombie mob whose synced variant index picks one of five skins and whose synced
 * rise counter freezes it and blocks damage while it climbs out of the ground. The server counts
 * the rise down in tick, and isImmobile, hurtServer and the body animation controller all read the
 * same counter through isRising. Attacks that land fire a triggered animation on the separate
 * action controller. Only the variant is stored in the save data, so a reloaded creature comes
 * back fully risen.
 */
package com.telnevio.entity;

import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-049-2: a zombie with five skin variants (D-Class, Scientist, Guard,
 * MTF and Chaos). It can rise out of the ground, staying frozen and
 * invulnerable until the rise animation has finished.
 */
public class Scp0492Entity extends ScpEntity {

    /**
     * Synced keys whose defaults are set in defineSynchedData, which must run before either is read or
     * written.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(Scp0492Entity.class, EntityDataSerializers.INT);
    /** Ticks left of the rise-from-the-ground animation. 0 = fully risen. */
    private static final EntityDataAccessor<Integer> RISING =
            SynchedEntityData.defineId(Scp0492Entity.class, EntityDataSerializers.INT);

    /**
     * One tick is removed per tick call on the counting side, so a rise started here lasts 40
     * calls.
     */
    public static final int RISE_TICKS = 40;

    /**
     * Index order is the value stored in VARIANT; getVariant and setVariant clamp to 0..length-1,
     * so adding or reordering entries changes which skin existing saves show.
     */
    public static final String[] VARIANTS = {"dclass", "scientist", "guard", "mtf", "chaos"};

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp049_2.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp049_2.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp049_2.attack");
    /**
     * Held on its last frame rather than looped, so the creature stays in its risen pose until the
     * controller switches to walk or idle once the counter reaches zero.
     */
    private static final RawAnimation RISE = RawAnimation.begin().thenPlayAndHold("animation.scp049_2.rise");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp049_2.death");

    public Scp0492Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    /**
     * Starts from the vanilla monster attribute set and overrides these values; it must be
     * registered for the entity type before any instance spawns.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 34.0)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.21)
                .add(Attributes.FOLLOW_RANGE, 28.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.30);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent's keys must be defined first; both keys here start at 0, meaning the first
        // variant and not rising.
        super.defineSynchedData(builder);
        builder.define(VARIANT, 0);
        builder.define(RISING, 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliates against any attacker except other ScpEntity instances, whose hits are ignored
        // for this goal.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, ScpEntity.class));
        // Checks a random candidate roughly every 10 ticks, needs line of sight, and does not
        // require a reachable path; players must also pass isPrey and isInTerritory.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (t, level) -> t instanceof Player player && isPrey(player) && isInTerritory(player)));
        // Also turns on villagers and staff within its territory.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, 10, true,
                false, (t, level) -> isInTerritory(t)));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, StaffEntity.class, 10, true,
                false, (t, level) -> isInTerritory(t)));
    }

    @Override
    public float sanityPressure() {
        return 0.7F;
    }

    @Override
    protected int flickerRadius() {
        return 5;
    }

    @Override
    protected float flickerChance() {
        return 0.08F;
    }

    @Override
    protected int deathDuration() {
        return 26;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  EntitySpawnReason reason, @Nullable SpawnGroupData spawnData) {
        // Natural spawns only pick among the first three variants.
        if (reason != EntitySpawnReason.MOB_SUMMONED && reason != EntitySpawnReason.STRUCTURE) {
            // nextInt(3) yields 0, 1 or 2, so only dclass, scientist or guard are chosen; summoned
            // and structure spawns keep whatever variant was set before this call, the default 0
            // otherwise.
            setVariant(this.getRandom().nextInt(3));
        }
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    public int getVariant() {
        // Clamped on read too, so a synced or loaded value out of range still maps to a real skin,
        // e.g. 9 gives 4 and -2 gives 0.
        return Mth.clamp(this.entityData.get(VARIANT), 0, VARIANTS.length - 1);
    }

    public void setVariant(int variant) {
        this.entityData.set(VARIANT, Mth.clamp(variant, 0, VARIANTS.length - 1));
    }

    public boolean isRising() {
        return this.entityData.get(RISING) > 0;
    }

    /** Starts the rise-from-the-ground animation. */
    public void startRising() {
        // Restarts the count even if already rising; ticks run on the server, so calling this on
        // the client only changes the local copy.
        this.entityData.set(RISING, RISE_TICKS);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server decrements; clients receive the new value through entity data sync.
        // Starting at 40, isRising turns false on the fortieth server tick, when the value reaches
        // 0, and the counter then stops.
        if (!this.level().isClientSide() && isRising()) {
            this.entityData.set(RISING, this.entityData.get(RISING) - 1);
        }
    }

    @Override
    public boolean isImmobile() {
        // Stays frozen while it comes up out of the ground.
        return super.isImmobile() || isRising();
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // Controller and animation names must match those registered in registerControllers,
            // or nothing plays.
            this.playTriggered("action", "attack");
            // Pitch is randomised to between 0.9 and 1.1 so repeated hits don't sound identical.
            this.playSound(ModSounds.SCP049_2_ATTACK.get(), 1.0F, 0.9F + this.getRandom().nextFloat() * 0.2F);
        }
        return hit;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A creature still coming up out of the ground can't be hurt yet.
        if (isRising()) {
            // Returning false reports that no damage was applied, so knockback, hurt sound and
            // health loss are all skipped.
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP049_2_GROAN.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 160;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP049_2_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP049_2_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Uses the step sound shared with SCP-049 at low volume, with pitch varied between 0.7 and
        // 0.9.
        this.playSound(ModSounds.SCP049_STEP.get(), 0.3F, 0.7F + this.getRandom().nextFloat() * 0.2F);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        // Built before the try so the finally block can always write it; if the parent save
        // throws, the tag is still written without the variant key.
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            tag.putInt("Variant", getVariant());
        } finally {
            // Runs whether or not the parent save succeeds.
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        // Read before the parent load; setVariant then clamps whatever value comes back, keeping
        // the skin index in range.
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        setVariant(Nbt.getInt(tag, "Variant"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Each frame picks one clip in priority order: death, then rise, then walk or idle; the 5
        // is the transition length used when the clip changes.
        controllers.add(new AnimationController<>(this, "body", 5, state -> {
            if (this.isDeadOrDying()) {
                return state.setAndContinue(DEATH);
            }
            if (isRising()) {
                return state.setAndContinue(RISE);
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // Stays stopped except when a triggered animation is requested, as doHurtTarget does with
        // "attack", so the attack plays over the body clips without replacing them.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}
