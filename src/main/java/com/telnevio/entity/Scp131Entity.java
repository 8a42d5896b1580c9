/*
 * A small follower mob whose server-side aiStep runs a blink timer and a chirp cooldown, then
 * picks the nearest living SCP-173 it can see, stops walking and turns to face it. The chosen
 * statue's id is kept in a plain field that only the server writes, so isWatching and the static
 * isWatchedByPod answer from server state and are false on the client. Every ten ticks the synced
 * alarm flag is set from that statue or any other nearby living ScpEntity, and both the body
 * animation and the calm chirp read it. The variant is synced, clamped on every read and write,
 * rolled at spawn unless a structure placed the mob, and saved as an integer.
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
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-131, a friendly follower in two {@link #VARIANTS}. A pod locks onto the
 * nearest visible SCP-173 within {@link #WATCH_RANGE}, stops and stares at it,
 * and chirps when a statue or any other SCP is close. While a pod watches a
 * statue and isn't blinking, {@link #isWatchedByPod} reports it as watched.
 */
public class Scp131Entity extends FriendlyScpEntity {

    /**
     * Holds a raw index, but every read and write goes through a clamp to the VARIANTS range.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(Scp131Entity.class, EntityDataSerializers.INT);
    /**
     * Synced so the client's body animation controller can read it; only aiStep on the server
     * writes it.
     */
    private static final EntityDataAccessor<Boolean> ALARMED =
            SynchedEntityData.defineId(Scp131Entity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Shared by FOLLOW_RANGE, both entity searches and the start of the nearest-statue search.
     */
    public static final double WATCH_RANGE = 16.0;
    /**
     * Its length bounds both the variant clamp and the random roll in finalizeSpawn, so adding an
     * entry widens both.
     */
    public static final String[] VARIANTS = {"a", "b"};

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp131.idle");
    private static final RawAnimation ROLL = RawAnimation.begin().thenLoop("animation.scp131.roll");
    private static final RawAnimation ALARM = RawAnimation.begin().thenLoop("animation.scp131.alarm");
    /**
     * Played once through the triggerable "blink" animation on the "action" controller instead of
     * looping.
     */
    private static final RawAnimation BLINK = RawAnimation.begin().thenPlay("animation.scp131.blink");

    /** Id of the SCP-173 currently being watched; -1 when none is in sight. */
    private int watching = -1;
    /**
     * Ticks left in the current blink; while positive, isWatching is false for every statue.
     */
    private int blinkTicks;
    /**
     * Ticks until the next blink starts; the first comes after 120 ticks, later ones after 100 to
     * 179 more.
     */
    private int nextBlink = 120;
    /**
     * Ticks until an alarm chirp may play again; it counts down once per server aiStep.
     */
    private int chirpCooldown;

    public Scp131Entity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, WATCH_RANGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(VARIANT, 0);
        data.define(ALARMED, false);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(3, new FollowNearestPlayerGoal(this, 1.1, 12.0, 4.5, 2.5));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason spawnType, @Nullable SpawnGroupData data) {
        // Structure spawns keep whatever variant they already carry; every other reason picks an
        // index in [0, VARIANTS.length).
        if (spawnType != EntitySpawnReason.STRUCTURE) {
            setVariant(getRandom().nextInt(VARIANTS.length));
        }
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    public int getVariant() {
        // A stored 5 reads back as 1 and a stored -2 as 0, so a bad saved value can't index past
        // VARIANTS.
        return Mth.clamp(entityData.get(VARIANT), 0, VARIANTS.length - 1);
    }

    public void setVariant(int variant) {
        entityData.set(VARIANT, Mth.clamp(variant, 0, VARIANTS.length - 1));
    }

    public boolean isAlarmed() {
        return entityData.get(ALARMED);
    }

    public boolean isBlinking() {
        return blinkTicks > 0;
    }

    /** True once this pod has locked onto {@code statue} and isn't mid-blink. */
    public boolean isWatching(Scp173Entity statue) {
        // Compares entity ids, so it matches only the statue chosen on the latest aiStep.
        return isAlive() && watching == statue.getId() && !isBlinking();
    }

    /** True if any living pod within {@link #WATCH_RANGE} is watching {@code statue}. */
    public static boolean isWatchedByPod(Scp173Entity statue) {
        // The box is the statue's bounds grown by WATCH_RANGE on each side; each pod found must
        // still have chosen this very statue itself.
        for (Scp131Entity pod : statue.level().getEntitiesOfClass(Scp131Entity.class,
                statue.getBoundingBox().inflate(WATCH_RANGE), LivingEntity::isAlive)) {
            if (pod.isWatching(statue)) return true;
        }
        return false;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Everything below runs only on the server, so on the client watching stays -1.
        if (!(level() instanceof ServerLevel level)) return;

        // nextBlink doesn't count while a blink runs, so if it is reset to 130 the next blink
        // starts 5 + 130 = 135 ticks after this one.
        if (blinkTicks > 0) {
            blinkTicks--;
        } else if (--nextBlink <= 0) {
            nextBlink = 100 + getRandom().nextInt(80);
            blinkTicks = 5; // ~0.25 s
            playTriggered("action", "blink");
        }
        if (chirpCooldown > 0) chirpCooldown--;

        // Lock onto the nearest SCP-173 in range and in line of sight.
        Scp173Entity statue = null;
        // Starting at the squared range drops statues that lie in a corner of the inflated box but
        // more than 16 blocks away in a straight line, and comparing squares needs no square root.
        double best = WATCH_RANGE * WATCH_RANGE;
        for (Scp173Entity s : level.getEntitiesOfClass(Scp173Entity.class,
                getBoundingBox().inflate(WATCH_RANGE), LivingEntity::isAlive)) {
            double d = s.distanceToSqr(this);
            // The cheap distance test runs first, so line of sight is traced only for candidates
            // that would beat the current best.
            if (d < best && ScpVision.hasLineOfSight(level, getEyePosition(), s.getBoundingBox().getCenter(), this)) {
                best = d;
                statue = s;
            }
        }
        // Rewritten on each tick, so losing sight of the statue or its death clears the lock on
        // the next aiStep.
        watching = statue == null ? -1 : statue.getId();
        if (statue != null) {
            // Stopping navigation on each tick overrides any path the follow or stroll goals set,
            // so the pod holds still while a statue is watched.
            getNavigation().stop();
            getLookControl().setLookAt(statue, 90, 90);
        }

        if (tickCount % 10 == 0) {
            // A watched 173 or any other living SCP within 10 blocks alarms the pod.
            boolean threat = statue != null || !level.getEntitiesOfClass(ScpEntity.class,
                    getBoundingBox().inflate(10),
                    e -> e.isAlive() && !(e instanceof Scp173Entity)).isEmpty();
            // Falls back to false at the first check that finds no threat.
            entityData.set(ALARMED, threat);
            if (threat && chirpCooldown == 0) {
                // With a cooldown of 73, it reaches zero 73 ticks later and the next chirp plays
                // at the following ten-tick check, 80 ticks after this one.
                chirpCooldown = 60 + getRandom().nextInt(40);
                playSound(ModSounds.SCP131_CHIRP.get(), 1.0F, 1.3F + getRandom().nextFloat() * 0.2F);
            }
        }

        // Occasional quiet chirp while calm.
        if (tickCount % 400 == 0 && getRandom().nextBoolean() && !isAlarmed()) {
            playSound(ModSounds.SCP131_CHIRP.get(), 0.6F, 1.0F + getRandom().nextFloat() * 0.2F);
        }
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // Falls of 6 blocks or less deal no damage and return false without reaching the
        // superclass.
        return fallDistance > 6 && super.causeFallDamage(fallDistance, multiplier, source);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return ModSounds.SCP131_CHIRP.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP131_CHIRP.get();
    }

    @Override
    public float getVoicePitch() {
        return 0.8F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Plays the roll sound only on ticks divisible by four.
        if (tickCount % 4 == 0) playSound(ModSounds.SCP131_ROLL.get(), 0.25F, 1.0F);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        // The superclass writes first, and the variant goes into a separate tag that the finally
        // block hands to Nbt.write even if the superclass call throws.
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            tag.putInt("Variant", getVariant());
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        // The tag is read before the superclass runs, and the stored value passes through
        // setVariant, so it is clamped into range.
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        setVariant(Nbt.getInt(tag, "Variant"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Movement wins over alarm, so a pod rolling while alarmed shows ROLL, not ALARM.
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            if (state.isMoving()) return state.setAndContinue(ROLL);
            return state.setAndContinue(isAlarmed() ? ALARM : IDLE);
        }));
        // This controller's own state always returns STOP; it plays only when aiStep fires "blink"
        // through playTriggered.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("blink", BLINK));
    }
}
