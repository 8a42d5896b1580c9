/*
 * A hostile entity that ignores physics and gravity and moves itself each server tick through a
 * three-phase cycle: it emerges for EMERGE_TICKS, then hunts, then sinks for SINK_TICKS before it
 * is discarded. While hunting it picks the nearest eligible player in range and steps toward them;
 * only tagged blocks with collision shapes can stop a step. On contact it grabs the player and may
 * send them to a pocket dimension. The phase lives in synced entity data so client animation
 * controllers can choose clips, while phaseTicks and the cooldown counters exist only on the
 * server. Damage is halved and only lands while hunting, and dropping below 40% health triggers a
 * full heal and a retreat into sinking.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.ScpConfig;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.block.CorrosionBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;
import com.telnevio.system.PocketDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-106, Old Man. Slips through walls and floors, leaves a corrosion trail, and can drag
 * grabbed victims into its pocket dimension.
 */
public class Scp106Entity extends ScpEntity {
    /**
     * Ordinals are stored both in synced data and in saved data, so reordering these constants
     * changes what existing values mean.
     */
    public enum Phase {
        /** Rising out of its corrosion puddle. */
        EMERGING,
        /** Currently shuffling through the world looking for someone to take. */
        HUNTING,
        /** Wounded or deliberately withdrawing before vanishing back into its domain. */
        SINKING
    }

    /**
     * Holds the Phase ordinal; getPhase clamps it, so an out-of-range value maps to the first or
     * last constant.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(
            Scp106Entity.class, EntityDataSerializers.INT);

    /**
     * Measured in server AI steps through phaseTicks; at 20 ticks per second, 50 ticks is 2.5
     * seconds and 40 ticks is 2 seconds.
     */
    public static final int EMERGE_TICKS = 50;
    public static final int SINK_TICKS = 40;
    /**
     * Serves both as the follow-range attribute and, squared (3136), as the strict distance limit
     * in findPrey.
     */
    public static final double HUNT_RANGE = 56.0;

    private static final RawAnimation EMERGE = RawAnimation.begin().thenPlayAndHold("animation.scp106.emerge");
    private static final RawAnimation SINK = RawAnimation.begin().thenPlayAndHold("animation.scp106.sink");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp106.walk");
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp106.idle");
    private static final RawAnimation GRAB = RawAnimation.begin().thenPlay("animation.scp106.grab");
    private static final RawAnimation LAUGH = RawAnimation.begin().thenPlay("animation.scp106.laugh");

    private int phaseTicks;
    private int attackCooldown;
    /**
     * Rises on each tick with no free step and drops by one on each successful step. It resets to
     * zero whenever there is no target.
     */
    private int blockedTicks;
    /**
     * Counts down once per non-forced placePuddle call, so while hunting a puddle is attempted
     * every 12th step.
     */
    private int trailCooldown;
    /**
     * Starting at 60 delays the first laugh by 60 hunting ticks, while breathCooldown starts at
     * zero so the first breath plays immediately.
     */
    private int laughCooldown = 60;
    private int breathCooldown;
    /** When set, grabbed players are returned to the hub instead of being sent to the pocket dimension. */
    private boolean pocketGuardian;

    public Scp106Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        noPhysics = true;
        setNoGravity(true);
        xpReward = 70;
    }

    /**
     * Hunt divides MOVEMENT_SPEED by 0.12, so this default gives the base step length and any
     * change scales the step proportionally.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 150.0D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.12D)
                .add(Attributes.FOLLOW_RANGE, HUNT_RANGE)
                .add(Attributes.ATTACK_DAMAGE, 6.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, Phase.EMERGING.ordinal());
    }

    @Override
    protected void registerGoals() {
        // Movement and targeting are driven manually from customServerAiStep.
    }

    @Override
    public float sanityPressure() {
        return 2.2f;
    }

    @Override
    protected int flickerRadius() {
        return 12;
    }

    @Override
    protected float flickerChance() {
        return 0.5f;
    }

    public Phase getPhase() {
        // Example: a stored 5 clamps to 2 and becomes SINKING, and a stored -1 becomes EMERGING.
        return Phase.values()[Mth.clamp(entityData.get(PHASE), 0, Phase.values().length - 1)];
    }

    /**
     * Resets phaseTicks for every phase, but only EMERGING and SINKING play a sound; HUNTING
     * switches silently here too.
     */
    public void setPhase(Phase phase) {
        entityData.set(PHASE, phase.ordinal());
        phaseTicks = 0;
        if (phase == Phase.EMERGING) {
            playSound(ModSounds.SCP106_EMERGE.get(), 2.0f, 1.0f);
        } else if (phase == Phase.SINKING) {
            playSound(ModSounds.SCP106_LAUGH.get(), 2.5f, 0.9f);
        }
    }

    /** Switches straight to hunting without playing the emerge sound. */
    public void startHuntingSilently() {
        entityData.set(PHASE, Phase.HUNTING.ordinal());
        phaseTicks = 0;
    }

    public void setPocketGuardian(boolean guardian) {
        pocketGuardian = guardian;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                       EntitySpawnReason spawnType, @Nullable SpawnGroupData data) {
        // Forcing EMERGING here plays the emerge sound and restarts the phase timer for every
        // newly spawned instance.
        setPhase(Phase.EMERGING);
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    @Override
    public void tick() {
        // 106 phases through walls and floors, so physics and gravity stay off.
        noPhysics = true;
        setNoGravity(true);
        super.tick();
        // Set again after super.tick so the flag holds for whatever runs after the superclass
        // tick, not only during it.
        noPhysics = true;
        // Particles exist only on the client, so the server skips this work.
        if (level().isClientSide()) {
            spawnGoo();
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        phaseTicks++;
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        // Velocity is cleared every step, so all motion comes from the setPos call in hunt and
        // nothing carries over as momentum.
        setDeltaMovement(Vec3.ZERO);

        switch (getPhase()) {
            case EMERGING -> {
                // The forced puddle skips the trail cooldown on every emerging tick, but once
                // corrosion occupies the cell, later calls find it there and place nothing.
                placePuddle(level, true);
                if (phaseTicks >= EMERGE_TICKS) {
                    setPhase(Phase.HUNTING);
                }
            }
            case HUNTING -> hunt(level);
            case SINKING -> {
                if (phaseTicks >= SINK_TICKS) {
                    // Removes the entity outright, with no death handling and no drops.
                    discard();
                }
            }
        }
    }

    /**
     * Retargets every tick, then runs sound timers, the give-up check, the contact grab, steering
     * and trail placement, in that order.
     */
    private void hunt(ServerLevel level) {
        Player target = findPrey(level);
        setTarget(target);

        if (--laughCooldown <= 0) {
            // The next laugh comes 200 to 499 ticks later, with a pitch between 0.85 and 1.05.
            laughCooldown = 200 + getRandom().nextInt(300);
            playSound(ModSounds.SCP106_LAUGH.get(), 2.0f, 0.85f + getRandom().nextFloat() * 0.2f);
            playTriggered("action", "laugh");
        }
        if (--breathCooldown <= 0) {
            breathCooldown = 70;
            playSound(ModSounds.SCP106_BREATH.get(), 1.0f, 1.0f);
        }

        if (target == null) {
            blockedTicks = 0;
            // Breach spawns with no prey give up after more than 1200 hunting ticks (60 seconds).
            if (isBreachSpawn() && phaseTicks > 20 * 60) {
                setPhase(Phase.SINKING);
            }
            return;
        }

        // A contact grab sets attackCooldown to 40, so the same player can be grabbed at most once
        // every 40 ticks.
        if (getBoundingBox().inflate(0.35).intersects(target.getBoundingBox()) && attackCooldown == 0) {
            grab(target);
            return;
        }

        Vec3 position = position();
        Vec3 targetPos = target.position();
        Vec3 horizontal = new Vec3(targetPos.x - position.x, 0.0, targetPos.z - position.z);
        double distance = horizontal.length();
        boolean inside = isInsideSolid(getBoundingBox());
        // With the default speed of 0.12, a step is 0.105 blocks in open space and 0.075 blocks
        // inside solid blocks; an attribute of 0.18 raises the open-space step to 0.1575.
        double speed = (inside ? 0.075 : 0.105)
                * (getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.12);

        double yDelta;
        // On supported ground, a target within 0.8 blocks vertically gives no vertical motion;
        // otherwise height tracks the target at up to 0.09 per tick. For example, a target 3
        // blocks up gives +0.09.
        if (inside || hasSupport(position) || targetPos.y >= position.y - 0.2) {
            if (!inside && hasSupport(position) && targetPos.y - position.y < 0.8
                    && targetPos.y - position.y > -0.8) {
                yDelta = 0.0;
            } else {
                yDelta = Mth.clamp(targetPos.y - position.y, -0.09, 0.09);
            }
        } else {
            // Unsupported in open air with the target below: drop faster.
            yDelta = -0.30;
        }

        // Scaling to min(speed, distance) stops overshoot: at distance 0.05 with speed 0.105, the
        // step is exactly 0.05. A near-zero distance gives no horizontal step, which avoids
        // dividing by almost nothing.
        Vec3 movement = distance > 1.0e-3
                ? horizontal.scale(Math.min(speed, distance) / distance)
                : Vec3.ZERO;

        movement = new Vec3(movement.x, yDelta, movement.z);
        Vec3 found = firstFreeStep(movement);
        if (found == null) {
            // After 200 blocked ticks, breach spawns and pocket guardians give up and sink.
            if (++blockedTicks > 200 && (isBreachSpawn() || pocketGuardian)) {
                setPhase(Phase.SINKING);
            }
            return;
        }
        // Decays rather than resetting, so after 150 blocked ticks followed by 10 good steps the
        // counter is 140.
        blockedTicks = Math.max(0, blockedTicks - 1);
        setPos(position.x + found.x, position.y + found.y, position.z + found.z);
        if (found.horizontalDistanceSqr() > 1.0e-5) {
            // Converts the step direction to Minecraft yaw, where 0 faces +Z. A step along +Z
            // gives atan2(1, 0) = 90 degrees, and subtracting 90 yields 0.
            float yaw = (float) (Mth.atan2(found.z, found.x) * Mth.RAD_TO_DEG) - 90.0f;
            setYRot(yaw);
            yBodyRot = yaw;
        }
        getLookControl().setLookAt(target, 20.0f, 20.0f);

        placePuddle(level, false);
    }

    @Nullable
    private Vec3 firstFreeStep(Vec3 movement) {
        AABB box = getBoundingBox();
        if (!touchesTelekill(box.move(movement))) {
            return movement;
        }

        // Alternating signs try the smallest deviations from the direct path first.
        for (int angle : new int[]{45, -45, 90, -90, 135, -135}) {
            double radians = Math.toRadians(angle);
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);
            Vec3 rotated = new Vec3(
                    movement.x * cos - movement.z * sin,
                    movement.y,
                    movement.x * sin + movement.z * cos);
            if (!touchesTelekill(box.move(rotated))) {
                return rotated;
            }
        }

        // Purely vertical steps are tried last.
        for (double y : new double[]{0.09, -0.09}) {
            Vec3 climb = new Vec3(0.0, y, 0.0);
            if (!touchesTelekill(box.move(climb))) {
                return climb;
            }
        }
        return null;
    }

    public boolean touchesTelekill(AABB box) {
        Level level = level();
        // Subtracting 0.0001 from each maximum keeps a box that ends exactly on a block boundary
        // from including the next block: maxX 5.0 gives floor(4.9999) = 4.
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX - 0.0001), Mth.floor(box.maxY - 0.0001), Mth.floor(box.maxZ - 0.0001))) {
            BlockState state = level.getBlockState(pos);
            // Only tagged blocks with a non-empty collision shape stop 106.
            if (state.is(ModTags.BLOCKS_SCP106) && !state.getCollisionShape(level, pos).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean isInsideSolid(AABB box) {
        Level level = level();
        // Raising minY by 0.1 keeps the block under the feet from counting. The result only
        // selects the slower speed and the vertical-tracking mode.
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(box.minX), Mth.floor(box.minY + 0.1), Mth.floor(box.minZ),
                Mth.floor(box.maxX - 0.0001), Mth.floor(box.maxY - 0.0001), Mth.floor(box.maxZ - 0.0001))) {
            if (level.getBlockState(pos).isSolidRender()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSupport(Vec3 position) {
        // Checks the cell 0.05 below the feet; any non-empty collision shape there counts as
        // ground.
        BlockPos below = BlockPos.containing(position.x, position.y - 0.05, position.z);
        return !level().getBlockState(below).getCollisionShape(level(), below).isEmpty();
    }

    @Nullable
    private Player findPrey(ServerLevel level) {
        Player best = null;
        double bestDistance = HUNT_RANGE * HUNT_RANGE;
        for (Player player : level.players()) {
            if (!isPrey(player) || !isInTerritory(player)) {
                continue;
            }
            double distance = player.distanceToSqr(this);
            if (distance < bestDistance) {
                best = player;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Damage and effects are applied before any teleport, and the teleport only happens if the
     * victim is still alive.
     */
    private void grab(Player target) {
        attackCooldown = 40;
        playTriggered("action", "grab");
        level().playSound(null, target.getX(), target.getY(), target.getZ(),
                ModSounds.SCP106_GRAB.get(), SoundSource.HOSTILE, 1.6f, 1.0f);

        Compat.hurt(target, Compat.damage(level(), ModTags.SCP106_CORROSION, this),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0));
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1));

        if (target instanceof ServerPlayer serverPlayer && serverPlayer.isAlive()) {
            // A pocket guardian returns the player to the hub on every grab; otherwise the
            // configured chance decides the pocket-dimension trip, and a breach spawn then starts
            // sinking.
            if (pocketGuardian) {
                PocketDimension.returnToHub(serverPlayer);
            } else if (getRandom().nextDouble() < ScpConfig.SCP106_POCKET_CHANCE.get()) {
                PocketDimension.send(serverPlayer);
                if (isBreachSpawn()) {
                    setPhase(Phase.SINKING);
                }
            }
        }
    }

    private void placePuddle(ServerLevel level, boolean force) {
        if (!ScpConfig.SCP106_TRAIL.get()) {
            return;
        }
        // A forced call skips the countdown but still resets trailCooldown to 12 below. As a
        // result, the first trail puddle after emerging comes on the 12th hunting step.
        if (!force && --trailCooldown > 0) {
            return;
        }
        trailCooldown = 12;

        // The 0.1 offset picks the cell at the feet. In forced mode, a cell that cannot be
        // replaced shifts the attempt up one block.
        BlockPos pos = BlockPos.containing(getX(), getY() + 0.1, getZ());
        if (force && !level.getBlockState(pos).canBeReplaced()) {
            pos = pos.above();
        }
        BlockState existing = level.getBlockState(pos);
        // Air is accepted outright. Other blocks must be replaceable, not already corrosion and
        // free of fluid, and in every case corrosion must be able to survive at that position.
        if ((existing.isAir()
                || existing.canBeReplaced() && !existing.is(ModBlocks.CORROSION.get())
                        && existing.getFluidState().isEmpty())
                && ModBlocks.CORROSION.get().defaultBlockState().canSurvive(level, pos)) {
            // The corrosion is placed with TEMPORARY set. Each placement has a 1 in 3 chance of
            // playing the corrode sound.
            level.setBlock(pos, ModBlocks.CORROSION.get().defaultBlockState()
                    .setValue(CorrosionBlock.TEMPORARY, true), Block.UPDATE_ALL);
            if (getRandom().nextInt(3) == 0) {
                playSound(ModSounds.SCP106_CORRODE.get(), 0.8f, 0.8f + getRandom().nextFloat() * 0.4f);
            }
        }
    }

    /**
     * Runs every client tick. Ink has a 1 in 3 chance to appear on a ring 0.3 to 0.7 blocks from
     * the feet, and smoke has a 1 in 4 chance to appear within the bounding area.
     */
    private void spawnGoo() {
        if (getRandom().nextInt(3) == 0) {
            double angle = getRandom().nextDouble() * Math.PI * 2.0;
            double radius = 0.3 + getRandom().nextDouble() * 0.4;
            level().addParticle(ParticleTypes.SQUID_INK,
                    getX() + Math.cos(angle) * radius,
                    getY() + 0.05,
                    getZ() + Math.sin(angle) * radius,
                    0.0, 0.01, 0.0);
        }
        if (getRandom().nextInt(4) == 0) {
            level().addParticle(ParticleTypes.SMOKE,
                    getRandomX(0.5), getRandomY(), getRandomZ(0.5),
                    0.0, 0.02, 0.0);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage tagged as bypassing invulnerability always applies at full strength, in any
        // phase.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurtServer(level, source, amount);
        }
        // While emerging or sinking, all other damage is ignored.
        if (getPhase() != Phase.HUNTING) {
            return false;
        }

        // 106 can be damaged, but every source has reduced effect.
        boolean wounded = super.hurtServer(level, source, amount * 0.5f);
        // With 150 max health, a hit that leaves health below 60 restores it to 150 and starts
        // sinking. Because sinking ignores ordinary damage, it then leaves instead of dying; a
        // killing blow skips this branch because isAlive is false.
        if (wounded && isAlive() && getHealth() < getMaxHealth() * 0.4f && !level().isClientSide()) {
            setHealth(getMaxHealth());
            setPhase(Phase.SINKING);
        }
        return wounded;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    @Override
    public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE_ENTITY;
    }

    /**
     * Returning false means no suffocation damage while it passes through blocks.
     */
    @Override
    public boolean isInWall() {
        return false;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        var tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            tag.putInt("Phase", getPhase().ordinal());
            tag.putBoolean("PocketGuardian", pocketGuardian);
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        var tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        // Setting the data directly bypasses setPhase, so loading plays no sound and leaves
        // phaseTicks at its initial value.
        entityData.set(PHASE, Mth.clamp(Nbt.getInt(tag, "Phase"), 0, Phase.values().length - 1));
        pocketGuardian = Nbt.getBoolean(tag, "PocketGuardian");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The body controller blends clips over 5 ticks and picks them by phase: emerge, walk or
        // idle, and sink.
        controllers.add(new AnimationController<>(this, "body", 5, state -> switch (getPhase()) {
            case EMERGING -> state.setAndContinue(EMERGE);
            case HUNTING -> state.setAndContinue(state.isMoving() ? WALK : IDLE);
            case SINKING -> state.setAndContinue(SINK);
        }));
        // The action controller is stopped by default and only plays grab or laugh when
        // playTriggered names this controller and that animation.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("grab", GRAB)
                .triggerableAnim("laugh", LAUGH));
    }
}
