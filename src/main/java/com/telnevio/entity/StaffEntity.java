package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableInstanceCache;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.AnimationState;
import com.telnevio.anim.GeckoLibUtil;
import com.telnevio.anim.GeoEntity;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.item.E11Item;
import com.telnevio.item.FlashGrenadeItem;
import com.telnevio.item.TaserItem;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.Facility;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Base for the facility staff NPCs: a {@link PathfinderMob} with a role and look, voice lines,
 * player orders, panic/cower behaviour and the shared staff animation controllers.
 */
public abstract class StaffEntity extends PathfinderMob implements GeoEntity {
    private static final EntityDataAccessor<Integer> LOOK =
            SynchedEntityData.defineId(StaffEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> COWERING =
            SynchedEntityData.defineId(StaffEntity.class, EntityDataSerializers.BOOLEAN);
    /** Synced aiming flag. */
    private static final EntityDataAccessor<Boolean> AIMING =
            SynchedEntityData.defineId(StaffEntity.class, EntityDataSerializers.BOOLEAN);

    /** Shared clip presets, so every subclass keeps them in one place. */
    protected static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.staff.idle");
    protected static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.staff.walk");
    protected static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.staff.run");
    protected static final RawAnimation COWER = RawAnimation.begin().thenLoop("animation.staff.cower");
    protected static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.staff.death");
    protected static final RawAnimation WAVE = RawAnimation.begin().thenPlay("animation.staff.wave");
    protected static final RawAnimation TALK = RawAnimation.begin().thenPlay("animation.staff.talk");

    /** Staff roles with their id, number of looks and faction. */
    public enum Role {
        DCLASS("dclass", 4, false),
        RESEARCHER("researcher", 4, false),
        GUARD("guard", 3, false),
        MTF("mtf", 3, false),
        CHAOS("chaos", 3, true),
        MEDIC("medic", 2, false),
        ENGINEER("engineer", 2, false),
        HAZMAT("hazmat", 2, false),
        QUARTERMASTER("quartermaster", 2, false),
        PSYCH("psych", 2, false),
        JANITOR("janitor", 2, false);

        private final String id;
        private final int looks;
        private final boolean chaos;

        Role(String id, int looks, boolean chaos) {
            this.id = id;
            this.looks = looks;
            this.chaos = chaos;
        }

        /** The role's id. */
        public String id() {
            return this.id;
        }

        /** How many look variants the role has. */
        public int looks() {
            return this.looks;
        }

        /** Whether the role belongs to the hostile Chaos faction. */
        public boolean isChaos() {
            return this.chaos;
        }
    }

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    private boolean breachSpawn;

    /** Ticks until the next non-forced voice line may play. */
    private int voiceCooldown;
    /** Remaining cower ticks. */
    private int cowerTicks;

    public static final int ORDER_NONE = 0;
    public static final int ORDER_FOLLOW = 1;
    public static final int ORDER_WAIT = 2;
    public static final int ORDER_FLEE = 3;

    protected StaffEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = 5;
        // This runs after the superclass constructor has defined the synced data, so LOOK exists.
        // role() is called before subclass fields are initialised, so it must not depend on them.
        this.setLook(this.random.nextInt(this.role().looks()));
    }

    /** The role this body depicts. */
    public abstract Role role();

    /** Voice pitch by look: 0.94 + 0.05 × (look % 3). */
    public float voicePitch() {
        // Look 0 gives 0.94, 1 gives 0.99, 2 gives 1.04, and look 3 wraps back to 0.94.
        return 0.94f + 0.05f * (this.getLook() % 3);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LOOK, 0);
        builder.define(COWERING, false);
        builder.define(AIMING, false);
    }

    public int getLook() {
        // Clamping on read as well keeps any out-of-range synced value usable. For a role with 2
        // looks, a stored 3 reads as 1.
        return Mth.clamp(this.entityData.get(LOOK), 0, this.role().looks() - 1);
    }

    public void setLook(int look) {
        this.entityData.set(LOOK, Mth.clamp(look, 0, this.role().looks() - 1));
    }

    public boolean isCowering() {
        return this.entityData.get(COWERING);
    }

    public void setCowering(boolean cowering) {
        this.entityData.set(COWERING, cowering);
    }

    private int order; // ORDER_NONE
    private @Nullable Player orderedBy;

    public int getOrder() {
        return this.order;
    }

    public @Nullable Player getOrderedBy() {
        return this.orderedBy;
    }

    /**
     * Issues (or, with {@link #ORDER_NONE}, clears) an order, with an actionbar message and an
     * acknowledgement line.
     */
    public void order(Player player, int order) {
        this.order = order;
        // Clearing the order also clears the player, which makes OrderGoal.canUse fail and the
        // next tap restart the cycle.
        this.orderedBy = order == ORDER_NONE ? null : player;
        // Stopping here drops any path left over from the previous order or goal.
        this.getNavigation().stop();
        if (!this.level().isClientSide()) {
            Compat.message(player,
                    Component.translatable("message.telnevio.order." + order, this.getDisplayName())
                            .withStyle(ChatFormatting.AQUA), true);
            // Forced, so the acknowledgement ignores the cooldown, and it also restarts the
            // cooldown.
            this.speak(this.orderLine(), true);
        }
    }

    /** The acknowledgement line when an order lands; null stays silent. */
    protected @Nullable SoundEvent orderLine() {
        return null;
    }

    /** Whether the player holds a taser, flash grenade or E-11 in the given hand. */
    public static boolean holdsWeapon(Player player, InteractionHand hand) {
        Item item = player.getItemInHand(hand).getItem();
        return item instanceof TaserItem
                || item instanceof FlashGrenadeItem
                || item instanceof E11Item;
    }

    /** Chaos roles refuse orders; everyone else follows them. */
    protected boolean takesOrders() {
        return !this.role().isChaos();
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the main hand is handled, so one click is not processed once per hand. The sneak
        // and empty-hand conditions are required.
        if (hand == InteractionHand.MAIN_HAND && player.isShiftKeyDown() && player.getItemInHand(hand).isEmpty()
                && this.takesOrders() && this.isAlive() && !player.isSpectator()) {
            if (!this.level().isClientSide()) {
                // Same player tapping repeatedly cycles the orders; anyone else starts the sequence.
                int next = this.orderedBy == player ? (this.order + 1) % 4 : ORDER_FOLLOW;
                this.order(player, next);
            }
            return Compat.success(this.level().isClientSide());
        }
        return InteractionResult.PASS;
    }

    /** Freeze and cower for at least the given ticks; the pose is synced to clients. */
    public void cowerFor(int ticks) {
        // max keeps a longer cower already running from being shortened by a shorter request.
        this.cowerTicks = Math.max(this.cowerTicks, ticks);
        this.setCowering(true);
        this.getNavigation().stop();
    }

    public boolean isAiming() {
        return this.entityData.get(AIMING);
    }

    public void setAiming(boolean aiming) {
        this.entityData.set(AIMING, aiming);
    }

    public boolean isBreachSpawn() {
        return this.breachSpawn;
    }

    public void setBreachSpawn(boolean breachSpawn) {
        this.breachSpawn = breachSpawn;
    }

    // --- panic threat assessment (bystander AI) ----------------------------------------------

    /**
     * Whether the entity is a threat to the Foundation: living Chaos staff, a raging or agitated
     * 096, or any other {@link Enemy} except 173.
     */
    public static boolean isFoundationThreat(LivingEntity entity) {
        if (!entity.isAlive()) return false;
        // Staff are judged by role alone and never reach the Enemy check below.
        if (entity instanceof StaffEntity staff) return staff.role().isChaos();
        if (entity instanceof Scp173Entity) return false;
        if (entity instanceof Scp096Entity crying) {
            return crying.getState() == Scp096Entity.State.RAGE || crying.getState() == Scp096Entity.State.AGITATED;
        }
        return entity instanceof Enemy;
    }

    /** Everything staff are afraid of: any living SCP plus the foundation threats. */
    protected static boolean isScary(LivingEntity entity) {
        // && binds before ||, so an SCP counts only while alive, and any foundation threat counts
        // on its own.
        return entity instanceof ScpEntity && entity.isAlive() || isFoundationThreat(entity);
    }

    /**
     * The nearest scary entity within {@code range}; beyond 5 blocks it must also be in line of
     * sight.
     */
    protected @Nullable LivingEntity nearestScare(double range) {
        // The inflated box is a cube. The squared-distance check below trims it to a sphere.
        List<LivingEntity> around = this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(range),
                e -> e != this && isScary(e));
        LivingEntity best = null;
        // Starting at range² with a strict < drops anything at or beyond range. On equal distances
        // the first entity found wins.
        double bestDist = range * range;
        for (LivingEntity e : around) {
            double d = e.distanceToSqr(this);
            // 25 is 5², so within five blocks no line of sight is needed.
            if (d < bestDist && (d < 25 || this.hasLineOfSight(e))) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    /** Plays a voice line unless on cooldown (5–9 s between lines); {@code force} skips the cooldown. */
    public void speak(@Nullable SoundEvent line, boolean force) {
        if (line == null || this.level().isClientSide() || !this.isAlive()) return;
        if (!force && this.voiceCooldown > 0) return;
        // 100 plus 0..79 gives 100 to 179 ticks, 5 s to just under 9 s. Forced lines reset it too.
        this.voiceCooldown = 100 + this.random.nextInt(80);
        this.playSound(line, 1.4F, this.voicePitch());
    }

    @Override
    public void tick() {
        super.tick();
        if (this.voiceCooldown > 0) this.voiceCooldown--;
        // Stopping navigation every tick holds the mob still even when a goal tries to move it.
        // The pose clears on the exact tick the count reaches zero.
        if (this.cowerTicks > 0 && !this.level().isClientSide()) {
            this.getNavigation().stop();
            if (--this.cowerTicks == 0) this.setCowering(false);
        }
    }

    // --- sounds -------------------------------------------------------------------------------

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.STAFF_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.STAFF_DEATH.get();
    }

    /** Pitch for hurt/death sounds, from {@link #voicePitch()}. */
    public float getVoicePitch() {
        return this.voicePitch();
    }

    // --- death (short dying, then removal) ------------------------------------------------------

    @Override
    protected void tickDeath() {
        this.deathTime++;
        // A fixed 30 ticks, 1.5 s, of death pose before the body is removed on the server.
        if (this.deathTime >= 30 && !this.level().isClientSide() && !this.isRemoved()) {
            this.level().broadcastEntityEvent(this, (byte) 60);
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Killed by an SCP: leave remains behind.
        if (this.level() instanceof ServerLevel sl
                && source.getEntity() instanceof ScpEntity) {
            Facility.leaveRemains(sl, this.blockPosition());
        }
    }

    // --- persistence --------------------------------------------------------------------------

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            // getLook() is clamped, so a saved look is always within the role's range.
            tag.putInt("Look", this.getLook());
            tag.putBoolean("BreachSpawn", this.breachSpawn);
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        // Without a saved look, the random look picked in the constructor stays.
        if (tag.contains("Look")) this.setLook(Nbt.getInt(tag, "Look"));
        this.breachSpawn = Nbt.getBoolean(tag, "BreachSpawn");
    }

    // --- animation ----------------------------------------------------------------------------

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    protected void playTriggered(String controller, String animation) {
        try {
            this.triggerAnim(controller, animation);
        } catch (RuntimeException ignored) {
            // triggered animation unavailable off-level or on an unregistered controller
        }
    }

    /** Running = appreciable horizontal motion; walking otherwise. */
    protected boolean isRunning() {
        double dx = this.getX() - this.xo;
        double dz = this.getZ() - this.zo;
        return dx * dx + dz * dz > 0.0256; // > 0.16 blocks/tick
    }

    /** Arm animation hook for subclasses; stops by default. */
    protected PlayState armsAnimation(AnimationState<StaffEntity> state) {
        return PlayState.STOP;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Checks run in priority order: death, then cower, then movement, then idle. Each change
        // blends over 4 ticks.
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            if (this.isDeadOrDying()) return state.setAndContinue(DEATH);
            if (this.isCowering()) return state.setAndContinue(COWER);
            if (state.isMoving()) return state.setAndContinue(this.isRunning() ? RUN : WALK);
            return state.setAndContinue(IDLE);
        }));
        controllers.add(new AnimationController<>(this, "arms", 4, state -> {
            // Arms stay still while dead or cowering so they do not fight the full-body pose.
            if (this.isDeadOrDying() || this.isCowering()) return PlayState.STOP;
            return armsAnimation(state);
        }));
        // This controller plays nothing on its own and only runs triggered clips. Subclass
        // triggers are attached before it is added to the registrar.
        AnimationController<StaffEntity> action = new AnimationController<StaffEntity>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("wave", WAVE)
                .triggerableAnim("talk", TALK);
        this.addActions(action);
        controllers.add(action);
    }

    /** Subclasses register their action-controller triggers here. */
    protected void addActions(AnimationController<StaffEntity> action) {
    }

    /**
     * Carries out player orders: follow keeps near the player, wait stands in place, flee runs
     * away from the player's position for up to ten seconds. Only acts when ordered.
     */
    protected static class OrderGoal extends Goal {
        private final StaffEntity mob;
        private int repath;
        private int fleeTicks;

        public OrderGoal(StaffEntity mob) {
            this.mob = mob;
            // Claims only MOVE, so goals holding other flags can run alongside.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            Player by = this.mob.orderedBy;
            if (this.mob.order == ORDER_NONE || by == null) return false;
            // Lost the player (death, dimension change, too far): stand down.
            if (!by.isAlive() || by.level() != this.mob.level() || this.mob.distanceToSqr(by) > 32 * 32) {
                this.mob.order = ORDER_NONE;
                this.mob.orderedBy = null;
                return false;
            }
            return true;
        }

        @Override
        public void start() {
            // With repath at 0, the first tick paths immediately.
            this.repath = 0;
            this.fleeTicks = 0;
        }

        @Override
        public void tick() {
            Player by = this.mob.orderedBy;
            if (by == null) return;
            switch (this.mob.order) {
                case ORDER_FOLLOW -> {
                    this.mob.getLookControl().setLookAt(by, 30, 30);
                    // Within 3 blocks the mob stops. Otherwise it re-paths every 10 ticks, at 1.2
                    // speed beyond 10 blocks and 0.8 closer in.
                    if (this.mob.distanceToSqr(by) < 3 * 3) {
                        this.mob.getNavigation().stop();
                    } else if (--this.repath <= 0) {
                        this.repath = 10;
                        this.mob.getNavigation().moveTo(by,
                                this.mob.distanceToSqr(by) > 10 * 10 ? 1.2 : 0.8);
                    }
                }
                case ORDER_WAIT -> this.mob.getNavigation().stop();
                case ORDER_FLEE -> {
                    // Run away from the player, picking a new spot when the path ends or times out.
                    if (++this.fleeTicks > 200) { // ten seconds, then stand down
                        this.mob.order = ORDER_NONE;
                        this.mob.orderedBy = null;
                        return;
                    }
                    // A new spot is picked when the 30-tick timer runs out or the current path has
                    // finished, whichever comes first.
                    if (--this.repath > 0 && !this.mob.getNavigation().isDone()) return;
                    this.repath = 30;
                    // Looks up to 16 blocks out and 7 up or down. A null result keeps the previous
                    // path.
                    Vec3 away = DefaultRandomPos.getPosAway(this.mob, 16, 7, by.position());
                    if (away != null) this.mob.getNavigation().moveTo(away.x, away.y, away.z, 1.35);
                }
                default -> { }
            }
        }
    }

    // ─── FLEE-THE-THREAT (the shared panic AI) ────────────────────────────────────────────────

    /**
     * Panic AI: flees from the nearest scary entity within {@code range}, re-picking escape spots
     * as it goes. With no escape spot, or when the threat is closer than 2.5 blocks, the mob stops
     * and cowers facing it. Gives up once the threat has stayed out of range for 60 ticks.
     */
    protected static class FleeScpGoal extends Goal {
        private final StaffEntity mob;
        private final double range;
        private final double speed;
        private @Nullable LivingEntity threat;
        private int repath;
        private int calm;
        /** Counter so the threat scan only runs on every third {@link #canUse()} call. */
        private int scans;

        public FleeScpGoal(StaffEntity mob, double range, double speed) {
            this.mob = mob;
            this.range = range;
            this.speed = speed;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // The first two calls of every three return at once, which cuts the entity scan to a
            // third.
            if (++this.scans % 3 != 0) return false;
            this.threat = this.mob.nearestScare(this.range);
            return this.threat != null;
        }

        @Override
        public boolean canContinueToUse() {
            // 60 is counted in ticks, because requiresUpdateEveryTick makes tick run every tick: 3
            // s with the threat out of range.
            return this.threat != null && this.threat.isAlive() && this.calm < 60;
        }

        @Override
        public void start() {
            this.repath = 0;
            this.calm = 0;
            this.mob.speak(this.mob.panicLine(), false);
        }

        @Override
        public void stop() {
            this.threat = null;
            this.mob.setCowering(false);
            this.mob.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity t = this.threat;
            if (t == null) return;
            double dist = this.mob.distanceTo(t);
            // Any tick back in range resets the count. This uses true distance, with no
            // line-of-sight check.
            this.calm = dist > this.range ? this.calm + 1 : 0;
            // Escape spots are re-picked every 10 ticks. Only calm counting runs in between.
            if (--this.repath > 0) return;
            this.repath = 10;
            Vec3 away = DefaultRandomPos.getPosAway(this.mob, 16, 7, t.position());
            // No escape spot or the threat is too close: cower instead of running.
            boolean cornered = away == null || dist < 2.5;
            // A failed moveTo, meaning no path, is treated the same as being cornered.
            if (!cornered && this.mob.getNavigation().moveTo(away.x, away.y, away.z, this.speed)) {
                this.mob.setCowering(false);
            } else {
                this.mob.getNavigation().stop();
                this.mob.setCowering(true);
                this.mob.getLookControl().setLookAt(t);
            }
            // Occasional panic line.
            if (this.mob.random.nextInt(8) == 0) this.mob.speak(this.mob.panicLine(), false);
        }
    }

    /** Register an {@link OrderGoal} at the given selector priority — call from a subclass's goal setup. */
    protected void addOrderGoal(int priority) {
        this.goalSelector.addGoal(priority, new OrderGoal(this));
    }

    // ─── PANIC LINES (null = stay silent) ──────────────────────────────────────────────────────

    /** Played when FleeScpGoal panics; silent by default, subclasses override. */
    protected @Nullable SoundEvent panicLine() {
        return null;
    }
}
