/*
 * Drives a hostile mob whose behaviour is a three-state mood kept in synced entity data, so
 * clients can choose animations from it. Vibrations reach hear() through the game event listener,
 * and damage reaches hurtServer(); both set the quarry UUID and investigate position and switch
 * mood. customServerAiStep then sends each server AI tick to the hunt, investigate or lure logic.
 * The timers are plain fields, counted there and reset on mood changes. Mood, variant, investigate
 * position and quarry are saved to and restored from NBT, and the wander goal is wrapped so that
 * it runs only while prowling.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;
import com.telnevio.system.SanitySystem;

import java.util.EnumSet;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.GameEventTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-939.
 *
 * Behaviour is a small mood state machine: it PROWLS (stroll + listen + the
 * occasional lure), INVESTIGATES a sound it could not place, or HUNTS a heard
 * target, biting it when close.
 */
public class Scp939Entity extends ScpEntity implements VibrationSystem {

    /**
     * Indexed by the synced VARIANT value, which getVariant and setVariant clamp into 0..2.
     */
    public static final String[] VARIANTS = { "scp939", "scp939_pale", "scp939_dark" };

    /**
     * Listening range in blocks, returned by VibrationUser.getListenerRadius.
     */
    public static final int LISTEN_RADIUS = 20;
    /**
     * Ticks in HUNT without silenceTicks being reset before the mob gives up and drops to
     * INVESTIGATE; at 20 ticks per second this is 4 seconds.
     */
    public static final int LOSE_TRACK_TICKS = 80;

    /**
     * Holds the Mood ordinal; getMood clamps it, so an out-of-range value maps to PROWL or HUNT.
     */
    private static final EntityDataAccessor<Integer> MOOD = SynchedEntityData.defineId(Scp939Entity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(Scp939Entity.class,
            EntityDataSerializers.INT);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp939.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp939.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.scp939.run");
    private static final RawAnimation LISTEN = RawAnimation.begin().thenPlay("animation.scp939.listen");
    private static final RawAnimation LURE = RawAnimation.begin().thenPlay("animation.scp939.lure");
    private static final RawAnimation BITE = RawAnimation.begin().thenPlay("animation.scp939.bite");
    private static final RawAnimation SNIFF = RawAnimation.begin().thenLoop("animation.scp939.sniff");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp939.death");

    public enum Mood {
        PROWL, INVESTIGATE, HUNT
    }

    /**
     * The user supplies listener settings and filters, the data holds pending vibration state, and
     * the dynamic listener registers this entity with the level's game event dispatch.
     */
    private final VibrationSystem.User vibrationUser;
    private VibrationSystem.Data vibrationData;
    private final DynamicGameEventListener<VibrationSystem.Listener> dynamicGameEventListener;

    @Nullable
    private BlockPos investigatePos;
    @Nullable
    private UUID quarry;

    /**
     * Ticks since the quarry was last heard or last stood within 3.5 blocks; hear and hurtServer
     * reset it to zero.
     */
    private int silenceTicks;
    /**
     * Ticks spent looking around once the investigate spot is reached; zero marks the first search
     * tick.
     */
    private int searchTicks;
    /**
     * Set to 10 on each received vibration, and canReceiveVibration refuses input while it is
     * above zero, so at most one vibration counts per 10 ticks.
     */
    private int vibrationCooldown;
    /**
     * Only decremented in tickLure, so it pauses outside PROWL; starting at 200 delays the first
     * lure by 200 prowling ticks.
     */
    private int lureCooldown = 200;
    private int attackCooldown;
    /**
     * Reset by every actual mood change; tickInvestigate uses it to cap the walk to the
     * investigate spot at 400 ticks.
     */
    private int moodTicks;

    public Scp939Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 25;
        this.vibrationUser = new VibrationUser();
        this.vibrationData = new VibrationSystem.Data();
        this.dynamicGameEventListener = new DynamicGameEventListener<>(new VibrationSystem.Listener(this));
        // Rolls 0–5 give variant 0 (60%), 6–7 give 1 (20%) and 8–9 give 2 (20%).
        int roll = random.nextInt(10);
        setVariant(roll < 6 ? 0 : roll < 8 ? 1 : 2);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 70.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MOOD, Mood.PROWL.ordinal());
        builder.define(VARIANT, 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Stroll at speed 0.7 with a 0.003 chance per tick; the wrapper stops it from fighting the
        // hunt and investigate pathing.
        this.goalSelector.addGoal(6, new ProwlGoal(new WaterAvoidingRandomStrollGoal(this, 0.7, 0.003f)));
    }

    // ----- state --------------------------------------------------------------

    @Override
    public float sanityPressure() {
        // Hunting doubles the sanity pressure, for example 2.0 instead of 1.0.
        return getMood() == Mood.HUNT ? 2.0f : 1.0f;
    }

    @Override
    public boolean isActiveThreat() {
        return getMood() == Mood.HUNT;
    }

    public Mood getMood() {
        return Mood.values()[Mth.clamp(this.entityData.get(MOOD), 0, Mood.values().length - 1)];
    }

    private void setMood(Mood mood) {
        // Re-entering the current mood returns early, so repeated sounds during a hunt do not
        // reset moodTicks or clear any state.
        if (mood == getMood()) {
            return;
        }
        this.entityData.set(MOOD, mood.ordinal());
        this.moodTicks = 0;
        // Going back to PROWL clears the quarry, the investigate position and the vanilla target,
        // so the next hunt or investigation starts fresh.
        if (mood == Mood.PROWL) {
            this.quarry = null;
            this.investigatePos = null;
            setTarget(null);
        }
    }

    @Nullable
    public BlockPos getInvestigatePos() {
        return investigatePos;
    }

    @Nullable
    public UUID getQuarry() {
        return quarry;
    }

    /** Something in the world gave a sound — investigate or give chase. */
    public void hear(BlockPos pos, @Nullable Entity source) {
        if (isDeadOrDying()) {
            return;
        }
        // A huntable living source becomes the quarry if it is closer than 12 blocks, or at any
        // distance once already hunting. Any other sound only starts an investigation, and it is
        // ignored during a hunt.
        LivingEntity living = source instanceof LivingEntity one ? one : null;
        if (living != null && canHunt(living)
                && (distanceTo(living) < 12.0 || getMood() == Mood.HUNT)) {
            // The growl plays only when the quarry changes, so a tracked player's repeated
            // footsteps do not retrigger it.
            boolean newQuarry = this.quarry == null || !this.quarry.equals(living.getUUID());
            this.quarry = living.getUUID();
            this.silenceTicks = 0;
            // Remembered as the last heard spot; tickHunt steers there once the quarry has been
            // quiet for 20 ticks.
            this.investigatePos = living.blockPosition();
            setMood(Mood.HUNT);
            if (newQuarry) {
                this.playSound(ModSounds.SCP939_GROWL.get(), 1.4f, 0.8f + getRandom().nextFloat() * 0.2f);
            }
        } else if (getMood() != Mood.HUNT) {
            // Stored immutable so that a mutable position passed in cannot shift later.
            this.investigatePos = pos.immutable();
            this.searchTicks = 0;
            setMood(Mood.INVESTIGATE);
            playTriggered("action", "listen");
        }
    }

    private boolean canHunt(LivingEntity entity) {
        // Territory comes first; after it, players count only if isPrey accepts them, villagers
        // and StaffEntity instances always count, and every other entity is refused.
        if (!isInTerritory(entity)) {
            return false;
        }
        if (entity instanceof Player player) {
            return ScpEntity.isPrey(player);
        }
        return entity instanceof AbstractVillager || entity instanceof StaffEntity;
    }

    // ----- AI -----------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // The vibration ticker runs only on the server, where the listener is registered.
        if (level() instanceof ServerLevel serverLevel) {
            VibrationSystem.Ticker.tick(serverLevel, this.vibrationData, this.vibrationUser);
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        this.moodTicks++;
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.vibrationCooldown > 0) {
            this.vibrationCooldown--;
        }

        switch (getMood()) {
            case HUNT -> tickHunt(level);
            case INVESTIGATE -> tickInvestigate();
            // The default branch covers PROWL, which is the only mood that lures.
            default -> tickLure(level);
        }
    }

    private void tickHunt(ServerLevel level) {
        Entity found = this.quarry == null ? null : level.getEntity(this.quarry);
        // The hunt ends if the quarry is unloaded, dead, no longer huntable, in another level, or
        // beyond 48 blocks (compared squared, 2304).
        if (!(found instanceof LivingEntity target) || !target.isAlive() || !canHunt(target)
                || target.level() != level || distanceToSqr(target) > 48.0 * 48.0) {
            setMood(Mood.PROWL);
            return;
        }
        double dist = distanceTo(target);
        // Being within 3.5 blocks keeps contact even when the quarry makes no sound.
        if (dist < 3.5) {
            this.silenceTicks = 0;
        }
        // Pre-increment means the 81st silent tick ends the chase. investigatePos is kept, so
        // INVESTIGATE walks to the last heard spot; the quarry is cleared here because setMood
        // clears it only for PROWL.
        if (++this.silenceTicks > LOSE_TRACK_TICKS) {
            // the noise stopped — it looks around where it last heard them
            this.quarry = null;
            this.searchTicks = 0;
            setMood(Mood.INVESTIGATE);
            this.playSound(ModSounds.SCP939_GROWL.get(), 1.0f, 0.7f);
            return;
        }
        setTarget(target);
        // During ticks 1–19 of silence the mob chases the live position. After that it heads for
        // the last heard block, so a quiet quarry can slip away.
        Vec3 goal = this.silenceTicks < 20 ? target.position()
                : Vec3.atBottomCenterOf(this.investigatePos != null ? this.investigatePos : target.blockPosition());
        // Repathing every 10 ticks, or whenever the path has finished, limits pathfinding cost
        // while still following a moving target.
        if (tickCount % 10 == 0 || getNavigation().isDone()) {
            getNavigation().moveTo(goal.x, goal.y, goal.z, 1.55);
        }
        getLookControl().setLookAt(goal.x, goal.y + 1.0, goal.z);
        // A bite needs a distance under 2.3 blocks and an expired cooldown, which gives at most
        // one bite per 22 ticks.
        if (dist < 2.3 && this.attackCooldown == 0) {
            bite(target);
        }
    }

    private void tickInvestigate() {
        if (this.investigatePos == null) {
            setMood(Mood.PROWL);
            return;
        }
        double d = distanceToSqr(Vec3.atBottomCenterOf(this.investigatePos));
        // The mob walks until it is within 2 blocks (4 squared) or until 400 mood ticks have
        // passed; either way it then searches in place.
        if (d > 2.0 * 2.0 && this.moodTicks < 400) {
            if (tickCount % 10 == 0 || getNavigation().isDone()) {
                getNavigation().moveTo(this.investigatePos.getX() + 0.5, this.investigatePos.getY(),
                        this.investigatePos.getZ() + 0.5, 1.05);
            }
            return;
        }
        getNavigation().stop();
        // Post-increment plays the listen animation only on the first search tick.
        if (this.searchTicks++ == 0) {
            playTriggered("action", "listen");
        }
        // Every 30 ticks it looks at a random point, Gaussian-spread with a deviation of 4 blocks
        // around itself.
        if (this.searchTicks % 30 == 0) {
            getLookControl().setLookAt(getX() + getRandom().nextGaussian() * 4, getEyeY(),
                    getZ() + getRandom().nextGaussian() * 4);
        }
        // After about 100 search ticks it gives up and returns to PROWL.
        if (this.searchTicks > 100) {
            setMood(Mood.PROWL);
        }
    }

    private void tickLure(ServerLevel level) {
        if (--this.lureCooldown > 0) {
            return;
        }
        // The next interval is 260–659 ticks. It is reset before the player check, so an attempt
        // with no prey nearby still waits a full interval.
        this.lureCooldown = 260 + getRandom().nextInt(400);
        // Only the nearest player within 36 blocks decides whether the lure happens. Every prey
        // player within 30 blocks (900 squared) is then shocked, not just that one.
        Player listener = level.getNearestPlayer(this, 36.0);
        if (listener == null || !ScpEntity.isPrey(listener)) {
            return;
        }
        getNavigation().stop();
        playTriggered("action", "lure");
        level().playSound(null, getX(), getEyeY(), getZ(), ModSounds.SCP939_VOICE.get(), SoundSource.HOSTILE,
                2.2f, 0.96f + getRandom().nextFloat() * 0.08f);
        for (ServerPlayer player : level.getPlayers(p -> p.distanceToSqr(this) < 30 * 30 && ScpEntity.isPrey(p))) {
            SanitySystem.shock(player, 2f);
        }
    }

    private void bite(LivingEntity target) {
        // The cooldown is set before the hit, so a missed or blocked bite still costs 22 ticks.
        this.attackCooldown = 22;
        playTriggered("action", "bite");
        Compat.swing(this);
        level().playSound(null, getX(), getY(), getZ(), ModSounds.SCP939_ATTACK.get(), SoundSource.HOSTILE,
                1.6f, 0.9f + getRandom().nextFloat() * 0.2f);
        DamageSource source = Compat.damage(level(), ModTags.SCP939_BITE, this);
        // Effects apply only when the damage landed: Darkness for 100 ticks, Nausea for 120, and
        // Slowness II (amplifier 1) for 40; players also lose 8 sanity.
        if (Compat.hurt(target, source, (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
            target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0), this);
            target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 120, 0), this);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1), this);
            if (target instanceof ServerPlayer player) {
                SanitySystem.shock(player, 8f);
            }
        }
    }

    // ----- vibration listening -----------------------------------------------

    @Override
    public void updateDynamicGameEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> listenerConsumer) {
        // The listener is handed over only on the server side.
        if (level() instanceof ServerLevel serverLevel) {
            listenerConsumer.accept(this.dynamicGameEventListener, serverLevel);
        }
    }

    @Override
    public VibrationSystem.Data getVibrationData() {
        return this.vibrationData;
    }

    @Override
    public VibrationSystem.User getVibrationUser() {
        return this.vibrationUser;
    }

    private final class VibrationUser implements VibrationSystem.User {

        /**
         * Vibrations are measured to the eye height that was read when this user was built.
         */
        private final PositionSource positionSource = new EntityPositionSource(Scp939Entity.this,
                Scp939Entity.this.getEyeHeight());

        VibrationUser() {
        }

        @Override
        public int getListenerRadius() {
            return LISTEN_RADIUS;
        }

        @Override
        public PositionSource getPositionSource() {
            return this.positionSource;
        }

        @Override
        public TagKey<GameEvent> getListenableEvents() {
            // Reuses the game's warden-listenable event tag for the set of events that count as
            // sound.
            return GameEventTags.WARDEN_CAN_LISTEN;
        }

        @Override
        public boolean canTriggerAvoidVibration() {
            return true;
        }

        @Override
        public boolean canReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event,
                GameEvent.Context context) {
            // No vibration is accepted while the mob has no AI, is dying, is on cooldown, or when
            // the source lies outside the world border.
            if (!Scp939Entity.this.isNoAi() && !isDeadOrDying() && Scp939Entity.this.vibrationCooldown <= 0
                    && level.getWorldBorder().isWithinBounds(pos)) {
                Entity source = context.sourceEntity();
                // Other ScpEntity sources are ignored, and players count only when they are prey.
                // Sourceless events and other entities pass, and hear() then sends them to
                // INVESTIGATE.
                return !(source instanceof ScpEntity)
                        && (!(source instanceof Player player) || ScpEntity.isPrey(player));
            }
            return false;
        }

        @Override
        public void onReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event,
                @Nullable Entity source, @Nullable Entity projectileOwner, float distance) {
            Scp939Entity.this.vibrationCooldown = 10;
            // The projectile owner is preferred, so an arrow's impact makes the shooter the
            // suspect rather than the arrow.
            hear(pos, projectileOwner != null ? projectileOwner : source);
        }
    }

    // ----- combat / death -----------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(serverLevel, source, amount);
        // Any huntable attacker becomes the quarry straight away with no distance limit;
        // investigatePos is left as it was.
        if (hurt && source.getEntity() instanceof LivingEntity attacker && canHunt(attacker) && isAlive()) {
            this.quarry = attacker.getUUID();
            this.silenceTicks = 0;
            setMood(Mood.HUNT);
        }
        return hurt;
    }

    @Override
    protected int deathDuration() {
        // Death lasts 30 ticks, which gives the held death animation time to play.
        return 30;
    }

    // ----- sound --------------------------------------------------------------

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Only a prowling mob growls, on one in three ambient rolls, with rolls spaced by the
        // 240-tick interval.
        return getMood() == Mood.PROWL && getRandom().nextInt(3) == 0
                ? ModSounds.SCP939_GROWL.get()
                : null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    protected float getSoundVolume() {
        return 0.8f;
    }

    @Nullable
    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP939_HURT.get();
    }

    @Nullable
    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP939_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Steps are twice as loud while hunting.
        playSound(ModSounds.SCP939_STEP.get(), getMood() == Mood.HUNT ? 0.6f : 0.3f,
                0.9f + getRandom().nextFloat() * 0.2f);
    }

    // ----- bookkeeping --------------------------------------------------------

    public int getVariant() {
        return Mth.clamp(this.entityData.get(VARIANT), 0, VARIANTS.length - 1);
    }

    public void setVariant(int variant) {
        this.entityData.set(VARIANT, Mth.clamp(variant, 0, VARIANTS.length - 1));
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        // The tag is written in the finally block, so whatever was put into it reaches the output
        // even if the superclass save throws.
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            tag.putInt("Variant", getVariant());
            tag.putInt("Mood", getMood().ordinal());
            if (this.investigatePos != null) {
                Nbt.putBlockPos(tag, "Investigate", this.investigatePos);
            }
            if (this.quarry != null) {
                Nbt.putUUID(tag, "Quarry", this.quarry);
            }
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        // The custom tag is read before the superclass data.
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        setVariant(Nbt.getInt(tag, "Variant"));
        // Setting MOOD directly rather than through setMood keeps the loaded quarry and position
        // from being cleared and leaves moodTicks unchanged.
        this.entityData.set(MOOD, Mth.clamp(Nbt.getInt(tag, "Mood"), 0, Mood.values().length - 1));
        this.investigatePos = Nbt.getBlockPos(tag, "Investigate");
        this.quarry = Nbt.getUUID(tag, "Quarry");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Body animation, blended over 5 ticks: death takes priority, a standing mob sniffs while
        // investigating or idles otherwise, and a moving mob runs in HUNT or walks otherwise.
        controllers.add(new AnimationController<Scp939Entity>(this, "body", 5, state -> {
            if (isDeadOrDying()) {
                return state.setAndContinue(Scp939Entity.DEATH);
            }
            if (!state.isMoving()) {
                return state.setAndContinue(getMood() == Mood.INVESTIGATE ? Scp939Entity.SNIFF : Scp939Entity.IDLE);
            }
            return state.setAndContinue(getMood() == Mood.HUNT ? Scp939Entity.RUN : Scp939Entity.WALK);
        }));
        // This controller stops on its own and plays only the triggered clips; the names must
        // match the playTriggered calls in hear, tickInvestigate, tickLure and bite.
        controllers.add(new AnimationController<Scp939Entity>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("listen", Scp939Entity.LISTEN)
                .triggerableAnim("lure", Scp939Entity.LURE)
                .triggerableAnim("bite", Scp939Entity.BITE));
    }

    /** Runs the wrapped wander goal only while prowling. */
    private final class ProwlGoal extends Goal {

        private final Goal inner;

        ProwlGoal(Goal inner) {
            this.inner = inner;
            // The MOVE flag lets the selector weigh this goal against other movement goals the
            // same way it would weigh the wrapped stroll.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return getMood() == Mood.PROWL && this.inner.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            // The mood is checked again each tick, so a sound that starts INVESTIGATE or HUNT ends
            // the stroll at once.
            return getMood() == Mood.PROWL && this.inner.canContinueToUse();
        }

        @Override
        public void start() {
            this.inner.start();
        }

        @Override
        public void stop() {
            this.inner.stop();
        }

        @Override
        public void tick() {
            this.inner.tick();
        }
    }
}
