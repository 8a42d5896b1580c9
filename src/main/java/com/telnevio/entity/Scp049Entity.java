/*
 * Drives a hostile mob through three modes (wander, pursue and surgery) from customServerAiStep on
 * the server each tick. A remembered patient UUID is re-resolved every tick, or a new one is
 * sensed among players and then villagers and staff. Pursuit repaths toward the patient and, once
 * within reach, starts a windup whose end deals a fixed 1000-damage cure-tagged hit. A kill
 * switches to surgery at the body's block, which later spawns a rising Scp0492Entity with a
 * variant chosen from the victim and this mob's home and breach flags. Only the mode is synced to
 * clients, where it picks animations; surgery fields are saved and decide the mode on load.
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
import com.telnevio.registry.ModTags;
import com.telnevio.system.SanitySystem;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** SCP-049. Hunts players, villagers and staff in his territory, chases until a lethal
 *  cure-tagged touch, then performs surgery on the body to raise it as a 049-2 zombie.
 *  Sanity pressure rises while pursuing. */
public class Scp049Entity extends ScpEntity {

    /**
     * Radius for picking a new patient, compared squared (576) in sensePatient; villagers and
     * staff are only gathered from a 16-block inflated box but must still be under this distance.
     */
    public static final double SENSE_RANGE = 24.0;
    /** Distance at which the touch windup starts. */
    public static final double REACH = 2.1;
    /**
     * Ticks from starting the touch to the strike; the cooldown after each strike is twice this,
     * 24 ticks.
     */
    public static final int TOUCH_WINDUP = 12;
    /**
     * Target count for surgeryTicks, which also counts ticks spent walking to the body, so 40
     * ticks of walking leaves 60 at the body.
     */
    public static final int SURGERY_TICKS = 100;

    /**
     * The ordinal is what gets synced and saved, so reordering the constants changes what stored
     * values mean.
     */
    public enum Mode { WANDER, PURSUE, SURGERY }

    /**
     * Holds the mode ordinal for clients; getMode clamps it before indexing.
     */
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.defineId(Scp049Entity.class, EntityDataSerializers.INT);

    // ---- state (server-authoritative except MODE) ----
    @Nullable private UUID patient;
    /**
     * Consecutive ticks the current patient has been out of sight; past 240 the hunt is dropped.
     */
    private int lostTicks;
    /**
     * Windup countdown; nonzero means the mob is planted mid-touch and will strike when it reaches
     * zero.
     */
    private int touchTicks;
    /**
     * Ticks until another touch may start.
     */
    private int touchCooldown;
    /**
     * Ticks until a cooldown-gated voice line may play; starting at 40 keeps a fresh mob quiet for
     * two seconds.
     */
    private int voiceCooldown = 40;
    /**
     * Countdown to the next path request while pursuing.
     */
    private int repathTicks;
    /**
     * Block of the body being operated on; non-null while surgery runs, and on load it alone
     * decides whether the mode is SURGERY.
     */
    @Nullable private BlockPos surgeryPos;
    private int surgeryTicks;
    private int surgeryVariant;

    // ---- geo ----
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp049.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp049.walk");
    private static final RawAnimation REACH_OUT = RawAnimation.begin().thenLoop("animation.scp049.reach");
    /**
     * Played once through the "action" controller's "touch" key via playTriggered; DEATH below
     * holds its last frame.
     */
    private static final RawAnimation TOUCH = RawAnimation.begin().thenPlay("animation.scp049.touch");
    private static final RawAnimation SURGERY = RawAnimation.begin().thenLoop("animation.scp049.surgery");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp049.death");

    public Scp049Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 60;
    }

    /**
     * The touch in completeTouch uses a hardcoded 1000 rather than reading ATTACK_DAMAGE.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 160.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 1000.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every mob starts in WANDER until the server AI or loaded data sets another mode.
        builder.define(MODE, Mode.WANDER.ordinal());
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Both idle goals are wrapped with a predicate on WANDER, so in pursuit and surgery the AI
        // step alone controls movement and looking.
        this.goalSelector.addGoal(6, new StateGoal(
                new WaterAvoidingRandomStrollGoal(this, 0.8, 0.004f),
                () -> getMode() == Mode.WANDER, EnumSet.of(Goal.Flag.MOVE)));
        this.goalSelector.addGoal(7, new StateGoal(new RandomLookAroundGoal(this),
                () -> getMode() == Mode.WANDER, EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)));
    }

    @Override
    public float sanityPressure() {
        // Pressure is 2.0 only while chasing; wandering and surgery both give 1.3.
        return getMode() == Mode.PURSUE ? 2.0f : 1.3f;
    }

    @Override
    public boolean isActiveThreat() {
        return getMode() == Mode.PURSUE;
    }

    @Override
    protected int deathDuration() {
        return 34;
    }

    public Mode getMode() {
        // Clamping keeps a bad synced value from throwing: 7 becomes SURGERY, -1 becomes WANDER.
        return Mode.values()[Mth.clamp(entityData.get(MODE), 0, Mode.values().length - 1)];
    }

    private void setMode(Mode m) {
        entityData.set(MODE, m.ordinal());
    }

    @Nullable
    public UUID getPatient() {
        return patient;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Cooldowns count down before the mode branch, so they keep running during surgery.
        super.customServerAiStep(level);
        if (touchCooldown > 0) touchCooldown--;
        if (voiceCooldown > 0) voiceCooldown--;

        // While operating, patients are ignored entirely until tickSurgery switches the mode back.
        if (getMode() == Mode.SURGERY) {
            tickSurgery(level);
            return;
        }

        // The remembered patient is kept over any closer candidate; a search happens only once it
        // becomes invalid, lost or too far.
        LivingEntity p = currentPatient(level);
        if (p == null) {
            p = sensePatient(level);
            if (p != null) {
                patient = p.getUUID();
                lostTicks = 0;
                // Finding a new patient always plays a line, even if voiceCooldown is still
                // running.
                speak(1.4f);
            }
        }
        // No patient: clearing touchTicks also aborts any windup in progress.
        if (p == null) {
            patient = null;
            touchTicks = 0;
            setTarget(null);
            if (getMode() != Mode.WANDER) setMode(Mode.WANDER);
            // Roughly one chance in 400 per tick once the cooldown has cleared.
            if (voiceCooldown == 0 && getRandom().nextInt(400) == 0) {
                speak(0.8f);
            }
            return;
        }

        setMode(Mode.PURSUE);
        setTarget(p);
        getLookControl().setLookAt(p, 30.0f, 30.0f);
        double dist = distanceTo(p);

        // Mid-touch: plant and strike.
        if (touchTicks > 0) {
            // The mob holds still during the windup; the strike uses the distance measured on the
            // tick the counter reaches zero.
            getNavigation().stop();
            if (--touchTicks == 0) completeTouch(p, dist);
            return;
        }

        // At 2.0 blocks with no cooldown, touchTicks becomes 12 and the strike lands 12 ticks
        // later.
        if (dist <= REACH && touchCooldown == 0) {
            touchTicks = TOUCH_WINDUP;
            playTriggered("action", "touch");
            getNavigation().stop();
            return;
        }
        // Path requests go out every 10 pursuing ticks instead of every tick; the first is
        // immediate because the counter starts at 0.
        if (--repathTicks <= 0) {
            repathTicks = 10;
            getNavigation().moveTo(p, 1.05);
        }
        // About one chance in 120 per pursuing tick once the cooldown has cleared.
        if (voiceCooldown == 0 && getRandom().nextInt(120) == 0) {
            speak(1.2f);
        }
    }

    @Nullable
    private LivingEntity currentPatient(ServerLevel level) {
        // The patient is dropped if unloaded, not living, no longer valid, or beyond 48 blocks
        // (compared squared, 2304).
        if (patient == null) return null;
        Entity e = level.getEntity(patient);
        if (!(e instanceof LivingEntity living) || !isValidPatient(living)
                || distanceToSqr(living) > 48.0 * 48.0) return null;
        // 12s memory of the last sighting, then drop the hunt.
        if (hasLineOfSight(living)) lostTicks = 0; else if (++lostTicks > 240) return null;
        // lostTicks resets on any sighting, so only an unbroken 240-tick absence drops the
        // patient, on the 241st tick.
        return living;
    }

    @Nullable
    private LivingEntity sensePatient(ServerLevel level) {
        // The search runs only every fifth tick; other ticks return null, so the mob stays in
        // wander until a search succeeds.
        if (tickCount % 5 != 0) return null;
        LivingEntity best = null;
        // Starting from the squared sense range means only candidates strictly closer than 24
        // blocks can win.
        double bestDist = SENSE_RANGE * SENSE_RANGE;
        for (Player p : level.players()) {
            double d = p.distanceToSqr(this);
            if (d < bestDist && isValidPatient(p) && hasLineOfSight(p)) {
                bestDist = d;
                best = p;
            }
        }
        // Villagers and staff are searched only when no player qualifies, so a visible player wins
        // over a closer villager.
        if (best == null) {
            for (LivingEntity v : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(16.0),
                    e -> e.isAlive() && (e instanceof AbstractVillager || e instanceof StaffEntity)
                            && isInTerritory(e))) {
                double d = v.distanceToSqr(this);
                if (d < bestDist && hasLineOfSight(v)) {
                    bestDist = d;
                    best = v;
                }
            }
        }
        return best;
    }

    private boolean isValidPatient(LivingEntity e) {
        if (!e.isAlive() || !isInTerritory(e)) return false;
        // Players must also count as prey; villagers and staff only need to be alive and inside
        // the territory.
        if (e instanceof Player p) return isPrey(p);
        return e instanceof AbstractVillager || e instanceof StaffEntity;
    }

    private void completeTouch(LivingEntity p, double dist) {
        // The cooldown is set even when the strike misses, so a whiffed touch still costs 24
        // ticks.
        touchCooldown = TOUCH_WINDUP * 2;
        // The target may have moved during the windup; up to 2.7 blocks away and in sight still
        // counts as a hit.
        if (dist > REACH + 0.6 || !hasLineOfSight(p)) return;
        level().playSound(null, p.getX(), p.getEyeY(), p.getZ(),
                ModSounds.SCP049_TOUCH.get(), SoundSource.HOSTILE, 1.3f, 1.0f);
        // Surgery starts only if the hit actually killed the target; a survivor stays the patient
        // and is chased again.
        DamageSource src = Compat.damage(level(), ModTags.SCP049_CURE, this);
        Compat.hurt(p, src, 1000.0f);
        if (!p.isAlive()) {
            beginSurgery(p);
        }
    }

    private void beginSurgery(LivingEntity body) {
        // Clearing the patient and windup means that after surgery the hunt starts from a fresh
        // search.
        patient = null;
        touchTicks = 0;
        surgeryPos = body.blockPosition();
        surgeryTicks = 0;
        if (body instanceof StaffEntity staff) {
            // Staff roles map to variants 0 to 4 by role group.
            surgeryVariant = switch (staff.role()) {
                case DCLASS, JANITOR, ENGINEER, HAZMAT -> 0;
                case RESEARCHER, QUARTERMASTER, MEDIC, PSYCH -> 1;
                case GUARD -> 2;
                case MTF -> 3;
                case CHAOS -> 4;
            };
        } else {
            // Villagers give variant 1; any other body, such as a player, gets 2 with one chance
            // in three, otherwise 0.
            surgeryVariant = body instanceof AbstractVillager ? 1
                    : (getRandom().nextInt(3) == 0 ? 2 : 0);
        }
        setTarget(null);
        getNavigation().stop();
        setMode(Mode.SURGERY);
    }

    private void tickSurgery(ServerLevel level) {
        // A cleared position, such as after the walking timeout, falls back to wander.
        if (surgeryPos == null) {
            setMode(Mode.WANDER);
            return;
        }
        Vec3 c = Vec3.atBottomCenterOf(surgeryPos);
        getLookControl().setLookAt(c.x, c.y, c.z);
        // Beyond 2.5 blocks the mob walks toward the body, re-requesting a path every 10 ticks;
        // these ticks count toward both the 200-tick walking limit and the operation length.
        if (distanceToSqr(c) > 2.5 * 2.5) {
            if (surgeryTicks % 10 == 0) getNavigation().moveTo(c.x, c.y, c.z, 1.0);
            // Won't walk a body around forever.
            if (++surgeryTicks > 200) surgeryPos = null;
            return;
        }
        getNavigation().stop();
        surgeryTicks++;
        // A sound and damage particles every 16 ticks mark the operation.
        if (surgeryTicks % 16 == 0) {
            level.playSound(null, c.x, c.y, c.z, ModSounds.SCP049_SURGERY.get(),
                    SoundSource.HOSTILE, 0.9f, 0.9f + getRandom().nextFloat() * 0.2f);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
                    c.x, c.y + 0.2, c.z, 2, 0.3, 0.05, 0.3, 0.02);
        }
        if (surgeryTicks >= SURGERY_TICKS) {
            // If creation returns null, no zombie appears but the mob still speaks and returns to
            // wander.
            Scp0492Entity rising = Compat.create(ModEntities.SCP049_2.get(), level);
            if (rising != null) {
                Compat.moveTo(rising, c.x, c.y, c.z, getRandom().nextFloat() * 360.0f, 0.0f);
                rising.setVariant(surgeryVariant);
                rising.setHome(getHome());
                rising.setBreachSpawn(isBreachSpawn());
                // Spawn setup runs before the entity is added to the level, then the rising state
                // is started.
                rising.finalizeSpawn(level, level.getCurrentDifficultyAt(surgeryPos),
                        EntitySpawnReason.MOB_SUMMONED, null);
                rising.startRising();
                level.addFreshEntity(rising);
            }
            speak(1.2f);
            // Clearing the position ends surgery; after a reload the mob would otherwise resume
            // it.
            surgeryPos = null;
            setMode(Mode.WANDER);
        }
    }

    private void speak(float volume) {
        // Cooldown lands between 160 and 319 ticks.
        voiceCooldown = 160 + getRandom().nextInt(160);
        playSound(ModSounds.SCP049_VOICE.get(), volume, 0.95f + getRandom().nextFloat() * 0.08f);
        if (level() instanceof ServerLevel level) {
            for (ServerPlayer sp : level.getPlayers(
                    p -> p.distanceToSqr(this) < 16.0 * 16.0 && isPrey(p))) {
                SanitySystem.shock(sp, 1.5f);
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A successful hit from a prey player outside surgery makes that player the patient,
        // replacing any current one; the next AI tick still checks them through currentPatient.
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && !level().isClientSide() && source.getEntity() instanceof Player player
                && isPrey(player) && getMode() != Mode.SURGERY) {
            patient = player.getUUID();
            lostTicks = 0;
            if (voiceCooldown == 0) speak(1.4f);
        }
        return hurt;
    }

    // ---- sound ----

    @Override
    protected SoundEvent getAmbientSound() {
        return null; // voice is contextual via speak()
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP049_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        // Death reuses the hurt sound.
        return ModSounds.SCP049_HURT.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(ModSounds.SCP049_STEP.get(), 0.45f, 0.9f + getRandom().nextFloat() * 0.2f);
    }

    // ---- persistence ----

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        // Extra fields go into a separate tag written in the finally block, so it is written even
        // if the superclass save throws.
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            // On load the mode is taken from the surgery position, not from this value.
            tag.putInt("Mode", getMode().ordinal());
            // The surgery fields are written only while an operation is underway.
            if (surgeryPos != null) {
                Nbt.putBlockPos(tag, "Surgery", surgeryPos);
                tag.putInt("SurgeryTicks", surgeryTicks);
                tag.putInt("SurgeryVariant", surgeryVariant);
            }
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        surgeryPos = Nbt.getBlockPos(tag, "Surgery");
        surgeryTicks = Nbt.getInt(tag, "SurgeryTicks");
        surgeryVariant = Nbt.getInt(tag, "SurgeryVariant");
        // The patient is not saved, so a reloaded mob either resumes surgery with its saved tick
        // count or wanders.
        setMode(surgeryPos != null ? Mode.SURGERY : Mode.WANDER);
    }

    // ---- animation ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death outranks surgery, and the surgery pose shows only while standing still, so walking
        // to the body plays WALK.
        controllers.add(new AnimationController(this, "body", 6, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            if (getMode() == Mode.SURGERY && !state.isMoving()) return state.setAndContinue(SURGERY);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        controllers.add(new AnimationController(this, "arms", 5, state -> {
            // The arms reach out only while pursuing and alive; otherwise this layer stops.
            if (getMode() == Mode.PURSUE && !isDeadOrDying()) return state.setAndContinue(REACH_OUT);
            return PlayState.STOP;
        }));
        // This controller plays nothing by itself; it exists only to carry the triggered touch
        // animation.
        controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("touch", TOUCH));
    }
}
