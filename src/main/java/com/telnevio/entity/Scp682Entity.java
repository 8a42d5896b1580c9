package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.ScpConfig;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.block.AcidBlock;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;
import com.telnevio.system.SanitySystem;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-682 — an adaptive boss.
 *
 *  - Adaptive defence: after enough hits of a given kind (melee / projectile / fire /
 *    explosion / magic) it is adapted to it and that damage is cut to a fifth.
 *
 *  - Acid: standing in an {@link AcidBlock} burns it and stops its regeneration. A lethal
 *    blow outside acid instead drops it into a "collapse" in which it regenerates, up to
 *    {@link #MAX_COLLAPSES} times. Acid damage never adapts.
 *
 *  - Brute: bite + tail swipe, and it runs straight at its prey, smashing blocks in the way.
 */
public class Scp682Entity extends ScpEntity {

    /**
     * What 682 is doing. {@code DORMANT}: inert until a visible prey player comes close or
     * it is hurt. {@code REGENERATING}: after a collapse, it ignores ordinary damage while it
     * heals. Only {@code ACTIVE} hunts.
     */
    public enum Phase { ACTIVE, DORMANT, REGENERATING }

    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(Scp682Entity.class, EntityDataSerializers.INT);

    /** Hits of a single damage kind before it adapts to it (later hits deal a fifth). */
    public static final int ADAPT_HITS = 6;
    /** Ticks it lies limp and regenerating after a killing blow. */
    public static final int REGEN_TICKS = 600;
    /** Lethal blows it can survive by collapsing. */
    public static final int MAX_COLLAPSES = 2;
    public static final double HUNT_RANGE = 40.0;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp682.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp682.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.scp682.run");
    private static final RawAnimation COLLAPSE = RawAnimation.begin()
            .thenPlay("animation.scp682.collapse").thenLoop("animation.scp682.regenerate");
    private static final RawAnimation ROAR = RawAnimation.begin().thenPlay("animation.scp682.roar");
    private static final RawAnimation BITE = RawAnimation.begin().thenPlay("animation.scp682.bite");
    private static final RawAnimation SWIPE = RawAnimation.begin().thenPlay("animation.scp682.tail_swipe");

    /** Kind of injury a hit counts as, for adaptation. */
    public enum Harm { MELEE, PROJECTILE, FIRE, EXPLOSION, MAGIC }

    /**
     * A new random id per instance, not saved.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.telnevio.scp682").withStyle(ChatFormatting.DARK_RED),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /** Hits taken per kind; at {@link #ADAPT_HITS} that kind is adapted. */
    private final int[] harmCounts = new int[Harm.values().length];
    private int collapses;
    private int regenTicks;

    private int attackCooldown;
    private int roarCooldown;
    private int repathTicks;
    private int stuckTicks;
    /**
     * Starts at the maximum so the first measured distance always counts as progress.
     */
    private double lastDist = Double.MAX_VALUE;
    private int breathCooldown = 80;
    private int stepCooldown;
    @Nullable
    private LivingEntity prey;

    public Scp682Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 400;
        this.bossBar.setDarkenScreen(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 900.0)
                .add(Attributes.ARMOR, 18.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.ATTACK_DAMAGE, 22.0)
                .add(Attributes.ATTACK_KNOCKBACK, 2.0)
                .add(Attributes.STEP_HEIGHT, 1.6);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // A fresh spawn starts active, not dormant.
        b.define(PHASE, Phase.ACTIVE.ordinal());
    }

    @Override
    protected void registerGoals() {
        // Idle wandering and looking around only while active and without prey.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(6, new StateGoal(new WaterAvoidingRandomStrollGoal(this, 0.6, 0.002F),
                () -> getPhase() == Phase.ACTIVE && this.prey == null,
                EnumSet.of(Goal.Flag.MOVE)));
        this.goalSelector.addGoal(7, new StateGoal(new RandomLookAroundGoal(this),
                () -> getPhase() == Phase.ACTIVE && this.prey == null,
                EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)));
    }

    @Override
    public float sanityPressure() {
        // Lighter while dormant, heavy otherwise.
        return getPhase() == Phase.DORMANT ? 1.0f : 3.2f;
    }

    /** Only a threat while active and hunting. */
    @Override
    public boolean isActiveThreat() { return getPhase() == Phase.ACTIVE && this.prey != null; }

    @Override
    protected int flickerRadius() { return 14; }

    @Override
    protected float flickerChance() { return getPhase() == Phase.ACTIVE ? 0.45f : 0.10f; }

    /**
     * Clamped so an out-of-range synced value can never index past the enum.
     */
    public Phase getPhase() { return Phase.values()[Mth.clamp(entityData.get(PHASE), 0, Phase.values().length - 1)]; }
    public void setPhase(Phase p) { entityData.set(PHASE, p.ordinal()); }
    /** Puts it to rest until something wakes it. */
    public void makeDormant() { setPhase(Phase.DORMANT); }

    public int harmCount(Harm harm) { return harmCounts[harm.ordinal()]; }
    public boolean isAdaptedTo(Harm harm) { return harmCounts[harm.ordinal()] >= ADAPT_HITS; }
    public int getCollapses() { return collapses; }

    /** Whether any block its body occupies is acid. */
    public boolean isInAcid() {
        // Shrinks the box so acid merely touching its sides or floor does not count.
        AABB box = getBoundingBox().deflate(0.1);
        return BlockPos.betweenClosedStream(box).anyMatch(p -> level().getBlockState(p).getBlock() instanceof AcidBlock);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Updated even while dormant, so the bar is current when tick() shows it again.
        bossBar.setProgress(getHealth() / getMaxHealth());
        if (attackCooldown > 0) attackCooldown--;
        if (roarCooldown > 0) roarCooldown--;
        switch (getPhase()) {
            case ACTIVE -> tickActive(level);
            case DORMANT -> tickDormant(level);
            case REGENERATING -> tickRegenerating(level);
        }
    }

    /** Stands still, waking only when something comes close. */
    private void tickDormant(ServerLevel sl) {
        getNavigation().stop();
        // Scans only every 10 ticks.
        if (this.tickCount % 10 != 0) return;
        // A prey player within 9 blocks that it can actually see.
        Player near = sl.getNearestPlayer(getX(), getY(), getZ(), 9.0,
                e -> e instanceof Player p && isPrey(p) && hasLineOfSight(p));
        if (near != null) wake(near);
    }

    /** The roar, then the hunt. Dormancy is also broken by being hurt. */
    private void wake(@Nullable LivingEntity cause) {
        setPhase(Phase.ACTIVE);
        this.prey = cause;
        roar();
    }

    /** Lies still after a collapse, slowly regrowing. */
    private void tickRegenerating(ServerLevel sl) {
        getNavigation().stop();
        // Horizontal motion is zeroed while vertical motion is kept, so it still falls.
        setDeltaMovement(0, getDeltaMovement().y, 0);
        regenTicks++;
        if (regenTicks % 20 == 0) {
            // With 900 max health this is 15 every 20 ticks, 30 times across the 600-tick window.
            heal(getMaxHealth() * 0.5f / 30f); // half back over the window
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
                    getX(), getY(0.6), getZ(), 4, 1.0, 0.5, 1.0, 0.05);
            if (regenTicks % 60 == 0)
                playSound(ModSounds.SCP682_REGENERATE.get(), 1.5f, 0.8f + getRandom().nextFloat() * 0.2f);
        }
        if (regenTicks >= REGEN_TICKS) {
            // 30 heals of 15 (with 900 max health) already return 450. This floor still guarantees
            // half even if heals were capped or lost. Acid cannot interrupt it, since hurtServer
            // rejects acid damage in this phase.
            setHealth(Math.max(getHealth(), getMaxHealth() * 0.5f)); // never below half on the way back
            setPhase(Phase.ACTIVE);
            roar();
        }
    }

    private void tickActive(ServerLevel sl) {
        // Regeneration is real but unhurried, and stops dead in acid.
        if (getHealth() < getMaxHealth() && this.tickCount % 20 == 0 && !isInAcid())
            heal(3.0f);

        // Periodic breathing.
        if (--breathCooldown <= 0) {
            // Next breath after 90 to 169 ticks.
            breathCooldown = 90 + getRandom().nextInt(80);
            playSound(ModSounds.SCP682_BREATH.get(), 1.6f, 0.8f + getRandom().nextFloat() * 0.2f);
        }

        // Keep the current prey; otherwise rescan every 10 ticks and roar at a new find.
        if (this.prey == null || !isValidPrey(this.prey)
                || distanceToSqr(this.prey) > 2400.0) {
            // On the 9 ticks between rescans this clears prey, so it has no target until the next
            // scan.
            this.prey = this.tickCount % 10 == 0 ? findPrey(sl) : null;
            if (this.prey != null && roarCooldown == 0) roar();
        }
        LivingEntity target = this.prey;
        setTarget(target);
        if (target == null) return;

        getLookControl().setLookAt(target, 30f, 30f);
        double dist = distanceTo(target);

        // Bite up close, sometimes a tail swipe a little further out.
        if (attackCooldown == 0) {
            // The swipe has a 1-in-3 chance on each ready tick, so it usually comes quickly at mid
            // range.
            if (dist < 3.8) bite(target);
            else if (dist < 5.0 && getRandom().nextInt(3) == 0) tailSwipe(sl);
        }

        if (--repathTicks <= 0) {
            // Re-paths every 12 ticks at 1.25 times speed.
            repathTicks = 12;
            getNavigation().moveTo(target, 1.25);
        }

        // THROUGH the wall, not around it: progress check + wall smash.
        if (dist < lastDist - 0.4) { lastDist = dist; stuckTicks = 0; }
        else if (++stuckTicks > 30) {
            // After 30 ticks without gaining 0.4 blocks, it re-bases the distance and steers the
            // move control straight at the target instead of the path.
            lastDist = dist; stuckTicks = 0;
            getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 1.25);
        }
        if (this.horizontalCollision) {
            Vec3 dir = target.position().subtract(position()).multiply(1, 0, 1);
            // Skips a target almost straight above or below, where the horizontal direction cannot
            // be normalized.
            if (dir.lengthSqr() > 1.0E-4) smash(sl, dir.normalize());
        }

        // Footsteps.
        if (onGround() && getDeltaMovement().horizontalDistanceSqr() > 0.01 && --stepCooldown <= 0) {
            stepCooldown = 9;
            playSound(ModSounds.SCP682_STEP.get(), 1.4f, 0.8f + getRandom().nextFloat() * 0.15f);
        }
    }

    /** SCPs are never prey; players must pass {@code isPrey}. */
    private boolean isValidPrey(LivingEntity e) {
        // Players are decided by isPrey before the SCP check, so a player is never excluded for
        // being an SCP.
        if (!e.isAlive() || e.level() != level() || !isInTerritory(e)) return false;
        if (e instanceof Player p) return isPrey(p);
        if (e instanceof ScpEntity) return false;
        if (e instanceof FriendlyScpEntity f && e.isInvulnerable()) return false; // invulnerable friendly SCPs are spared
        return true;
    }

    @Nullable
    private LivingEntity findPrey(ServerLevel sl) {
        LivingEntity best = null;
        double bestD = HUNT_RANGE * HUNT_RANGE;
        for (Player p : sl.players()) {
            double d = p.distanceToSqr(this);
            if (d < bestD && isValidPrey(p)) { bestD = d; best = p; }
        }
        if (best != null) return best;   // players outrank everything else
        // no player in range → the nearest other living thing it can see within 20 blocks
        bestD = 20.0 * 20.0;
        // The box is a cube. The distance and line-of-sight checks below narrow it to visible mobs
        // within a 20-block radius.
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(20.0), e -> e != this && !(e instanceof Player) && isValidPrey(e))) {
            double d = e.distanceToSqr(this);
            if (d < bestD && hasLineOfSight(e)) { bestD = d; best = e; }
        }
        return best;
    }

    /** Roar: shocks and slows prey players nearby. */
    private void roar() {
        // 400 ticks before a newly found prey triggers another roar. Waking and recovering roar
        // regardless.
        roarCooldown = 400;
        playTriggered("action", "roar");
        playSound(ModSounds.SCP682_ROAR.get(), 4.0f, 0.9f + getRandom().nextFloat() * 0.1f);
        if (level() instanceof ServerLevel sl) {
            // Only players within 24 blocks who pass isPrey are affected. Slowness lasts 40 ticks
            // at amplifier 2.
            for (ServerPlayer p : sl.getPlayers(p -> p.distanceToSqr(this) < 24 * 24 && isPrey(p))) {
                SanitySystem.shock(p, 10.0f);
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 2, false, false, true));
            }
        }
    }

    private void bite(LivingEntity target) {
        attackCooldown = 24;
        playTriggered("action", "bite");
        playSound(ModSounds.SCP682_BITE.get(), 2.0f, 0.9f + getRandom().nextFloat() * 0.2f);
        Compat.hurt(target, Compat.damage(level(), ModTags.SCP682_BITE, this),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        Vec3 away = target.position().subtract(position()).multiply(1, 0, 1).normalize().scale(1.2);
        target.push(away.x, 0.35, away.z);
        // Flags the velocity change so the pushed entity's client receives it.
        target.syncVelocity = true;
    }

    /** Wide sweep — hits and knocks back every valid prey around it. Mobs included. */
    private void tailSwipe(ServerLevel sl) {
        attackCooldown = 30;
        playTriggered("action", "tail_swipe");
        playSound(ModSounds.SCP682_BITE.get(), 1.4f, 0.6f);
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(3.0, 0.5, 3.0), e -> e != this && isValidPrey(e))) {
            Compat.hurt(e, Compat.damage(level(), ModTags.SCP682_BITE, this), 12f);
            Vec3 away = e.position().subtract(position()).multiply(1, 0, 1).normalize().scale(1.6);
            e.push(away.x, 0.5, away.z);
            e.syncVelocity = true;
        }
    }

    /** Breaks up to six blocks in its way; heavy doors are forced open, SCP-proof and very
     *  hard blocks hold. Gated on griefing being allowed and on {@code SCP096_BREAKS_BLOCKS}. */
    private void smash(ServerLevel sl, Vec3 dir) {
        if (!Compat.canGrief(sl, this)) return; // no griefing → no terrain breaking
        if (!ScpConfig.SCP096_BREAKS_BLOCKS.get()) return;
        AABB box = getBoundingBox().expandTowards(dir.x * 1.0, 0, dir.z * 1.0);
        int budget = 6; // cap per call
        // Starts just above the feet, so the floor it stands on is never broken. The box reaches
        // one block ahead in the direction of travel.
        for (BlockPos p : BlockPos.betweenClosed(
                net.minecraft.util.Mth.floor(box.minX), net.minecraft.util.Mth.floor(getY() + 0.05), net.minecraft.util.Mth.floor(box.minZ),
                net.minecraft.util.Mth.floor(box.maxX), net.minecraft.util.Mth.floor(box.maxY), net.minecraft.util.Mth.floor(box.maxZ))) {
            if (budget <= 0) return;
            BlockState st = sl.getBlockState(p);
            // Blocks with no collision shape are passed over without using up the budget.
            if (st.isAir() || st.getCollisionShape(sl, p).isEmpty()) continue;
            // Heavy doors are forced open rather than broken.
            if (st.getBlock() instanceof com.telnevio.block.AbstractHeavyDoorBlock) {
                if (com.telnevio.block.AbstractHeavyDoorBlock.forceOpen(sl, p, st))
                    playSound(ModSounds.DOOR_FORCED.get(), 3.0f, 0.8f);
                // A door uses up budget even when forceOpen reports failure.
                budget--;
                continue;
            }
            float h = st.getDestroySpeed(sl, p);
            // A negative destroy speed marks unbreakable blocks. Above 30 covers the hardest
            // breakable ones.
            if (st.is(ModTags.SCP_PROOF) || h < 0 || h > 30.0f) continue; // SCP-proof, unbreakable and very hard blocks hold
            // A copy is needed because betweenClosed reuses one mutable position. Drops happen one
            // time in six.
            sl.destroyBlock(p.immutable(), getRandom().nextInt(6) == 0, this);
            budget--;
        }
    }

    /** Which kind of injury a hit counts as, for adaptation. */
    public static Harm classify(DamageSource source) {
        // Tags are checked in this order, so a source in several tags counts as the first match.
        // Everything that is neither of these nor from a living direct attacker counts as MAGIC.
        if (source.is(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION)) return Harm.EXPLOSION;
        if (source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) return Harm.FIRE;
        if (source.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE)) return Harm.PROJECTILE;
        if (source.getDirectEntity() instanceof LivingEntity) return Harm.MELEE;
        return Harm.MAGIC;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP682_HURT.get(); }
    @Override
    protected SoundEvent getDeathSound() { return ModSounds.SCP682_ROAR.get(); }
    @Override
    protected float getSoundVolume() { return 2.0f; }
    @Override
    @Nullable
    protected SoundEvent getAmbientSound() { return null; }
    @Override
    public boolean isPushable() { return false; }
    @Override
    public boolean causeFallDamage(double d, float m, DamageSource s) { return false; }

    /* ================= combat logic ================= */

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage that bypasses invulnerability (the void, /kill) and client-side calls go straight through.
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) || level().isClientSide())
            return super.hurtServer(level, source, amount);

        // Ordinary damage does nothing while it regenerates.
        if (getPhase() == Phase.REGENERATING) return false;

        // Acid always deals full damage and never counts toward adaptation.
        if (source.is(ModTags.ACID)) return super.hurtServer(level, source, amount);

        // Adapted kinds deal a fifth; any other hit counts toward adapting to its kind.
        Harm harm = classify(source);
        boolean adapted = isAdaptedTo(harm);
        if (adapted) {
            // An adapted kind of 30 damage lands as 6 before armor.
            amount *= 0.2f;
            if (level() instanceof ServerLevel sl)
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANTED_HIT,
                        getX(), getY(0.6), getZ(), 10, 1.0, 0.6, 1.0, 0.2);
        }
        // Being hurt wakes it from dormancy; otherwise the attacker becomes its prey.
        if (getPhase() == Phase.DORMANT) wake(source.getEntity() instanceof LivingEntity e ? e : null);
        else if (source.getEntity() instanceof LivingEntity e && isValidPrey(e)) this.prey = e;
        // Acid grants no collapse, so a lethal blow taken in acid kills it outright, as does any
        // lethal blow after MAX_COLLAPSES (2). The check compares the raw amount with health.
        boolean hit;
        if (amount >= getHealth() && collapses < MAX_COLLAPSES && !isInAcid()) {
            // A lethal blow outside acid leaves it at 1 health, then it collapses.
            hit = super.hurtServer(level, source, Math.max(0f, getHealth() - 1.0f));
            if (hit) collapse();
        } else {
            hit = super.hurtServer(level, source, amount);
        }
        if (hit && !adapted) countHarm(harm);
        return hit;
    }

    private void countHarm(Harm harm) {
        // Counts only hits that super accepted. Counting stops at ADAPT_HITS because adapted
        // kinds are not passed here.
        int count = ++harmCounts[harm.ordinal()];
        if (count == ADAPT_HITS) {
            playSound(ModSounds.SCP682_ROAR.get(), 2.0f, 1.3f); // just adapted
        }
    }

    private void collapse() {
        // Nothing in this class decreases collapses, and it is saved, so the two collapses last
        // its whole life.
        collapses++;
        regenTicks = 0;
        // Prey and target are dropped so it wakes without a target and must find prey again.
        this.prey = null;
        setTarget(null);
        getNavigation().stop();
        setPhase(Phase.REGENERATING);
        playSound(ModSounds.SCP682_HURT.get(), 3.0f, 0.6f);
    }

    @Override
    public void aiStep() {
        // Acid ticks go through hurtServer's acid path at full damage, and are ignored while
        // regenerating.
        super.aiStep();
        // Acid keeps burning it every second, except while dormant.
        if (!level().isClientSide() && getPhase() != Phase.DORMANT && this.tickCount % 20 == 0 && isInAcid())
            Compat.hurt(this, Compat.damage(level(), ModTags.ACID, null), 8.0f);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossBar.addPlayer(player); }
    @Override
    public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossBar.removePlayer(player); }

    @Override
    public void tick() {
        super.tick();
        // No boss bar while dormant.
        if (!level().isClientSide()) bossBar.setVisible(getPhase() != Phase.DORMANT);
    }

    @Override
    protected int deathDuration() { return 40; }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        // The tag is written in finally, so whatever was filled in is still written if super
        // throws.
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            tag.putInt("Phase", getPhase().ordinal());
            tag.putIntArray("Adaptation", harmCounts);
            tag.putInt("Collapses", collapses);
            tag.putInt("RegenTicks", regenTicks);
        } finally { Nbt.write(output, tag); }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        // Clamped like getPhase so a bad saved value cannot throw.
        setPhase(Phase.values()[Mth.clamp(Nbt.getInt(tag, "Phase"), 0, Phase.values().length - 1)]);
        int[] adapt = Nbt.getIntArray(tag, "Adaptation");
        // A shorter saved array leaves the remaining counts as they were. A longer one is
        // truncated to the known kinds.
        System.arraycopy(adapt, 0, harmCounts, 0, Math.min(adapt.length, harmCounts.length));
        collapses = Nbt.getInt(tag, "Collapses");
        regenTicks = Nbt.getInt(tag, "RegenTicks");
        // The custom name replaces the translated bar title only when loaded from save.
        if (hasCustomName()) bossBar.setName(getDisplayName());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 6, state -> {
            // Dying and regenerating share the collapse pose.
            if (isDeadOrDying() || getPhase() == Phase.REGENERATING) return state.setAndContinue(COLLAPSE);
            if (!state.isMoving()) return state.setAndContinue(IDLE);
            // A squared horizontal speed of 0.03, about 0.17 blocks per tick, separates running
            // from walking.
            return state.setAndContinue(getDeltaMovement().horizontalDistanceSqr() > 0.03 ? RUN : WALK);
        }));
        // Stopped by default, so this controller only plays the triggered clips.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("roar", ROAR)
                .triggerableAnim("bite", BITE)
                .triggerableAnim("tail_swipe", SWIPE));
    }
}
