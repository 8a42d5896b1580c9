/*
 * A friendly bear that, in darkness with a prey player within 20 blocks, stands still and builds a
 * hostile SCP-1048-A replica. The synced BUILDING value holds the remaining build ticks; any value
 * above zero means building. That value keeps BuildGoal running on the server and selects the
 * build animation on clients. tick counts buildCooldown down and makes the bear wave at a player
 * looking at it. BuildGoal checks wantsToBuild, counts BUILDING down from BUILD_TICKS, and calls
 * finishReplica, which clears BUILDING, re-arms the cooldown and spawns a screaming replica.
 * Damage from an attacking entity teleports the bear instead of hurting it, and buildCooldown is
 * saved and loaded.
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

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-1048: a friendly bear. In the dark, with a player nearby, it stands
 * still and builds an SCP-1048-A replica (as long as fewer than two are
 * around). Replicas are hostile. Being hit by an attacker makes it
 * teleport away instead of taking damage.
 */
public class Scp1048Entity extends FriendlyScpEntity {
    /**
     * Synced to clients so the animation controller can read isBuilding() there.
     */
    private static final EntityDataAccessor<Integer> BUILDING =
            SynchedEntityData.defineId(Scp1048Entity.class, EntityDataSerializers.INT);

    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.scp1048.idle");
    private static final RawAnimation WALK =
            RawAnimation.begin().thenLoop("animation.scp1048.walk");
    private static final RawAnimation BUILD =
            RawAnimation.begin().thenLoop("animation.scp1048.build");
    private static final RawAnimation WAVE =
            RawAnimation.begin().thenPlay("animation.scp1048.wave");

    /** Ticks to stand still before the replica exists. */
    public static final int BUILD_TICKS = 100;
    /** Building only starts while fewer than this many 1048-A are within 32 blocks. */
    public static final int MAX_REPLICAS = 2;

    /**
     * A new bear waits 1200 ticks before it may first build; the value is saved and restored with
     * the entity.
     */
    private int buildCooldown = 1200;
    /**
     * Starts at zero and is not saved, so waving is possible at once after loading.
     */
    private int waveCooldown;

    public Scp1048Entity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BUILDING, 0);
    }

    public boolean isBuilding() {
        return entityData.get(BUILDING) > 0;
    }

    public void setBuildCooldown(int ticks) {
        this.buildCooldown = ticks;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // BuildGoal claims MOVE, LOOK and JUMP at priority 1, so while building it blocks the
        // following, strolling and looking goals that share those flags.
        this.goalSelector.addGoal(1, new BuildGoal(this));
        this.goalSelector.addGoal(3, new FollowNearestPlayerGoal(this, 0.9, 20.0, 7.0, 3.5));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        // buildCooldown runs down every server tick, even while the wave cooldown below makes tick
        // return early.
        if (buildCooldown > 0) buildCooldown--;
        if (waveCooldown > 0) { waveCooldown--; return; }
        // Wave at a nearby player who is looking at it.
        if (tickCount % 10 == 0 && !isBuilding()) {
            Player near = level().getNearestPlayer(this, 8.0);
            // The bear waves only when the player's view cone contains its centre and the player
            // has line of sight to it, meaning the player is looking at it.
            if (near != null && !near.isSpectator() && ScpVision.inFrustum(
                    near.getViewVector(1.0f), near.getEyePosition(), getBoundingBox().getCenter())
                    && near.hasLineOfSight(this)) {
                // A 160-tick wait keeps the wave from repeating on every check.
                waveCooldown = 160;
                getLookControl().setLookAt(near);
                playTriggered("action", "wave");
                playSound(ModSounds.SCP1048_SQUEAK.get(), 0.8f, 1.0f + random.nextFloat() * 0.2f);
            }
        }
    }

    /** Finish the build: spawn one 1048-A next to the bear and arm a fresh cycle. */
    @Nullable
    public Scp1048AEntity finishReplica(ServerLevel level) {
        // Zeroing BUILDING makes BuildGoal.canContinueToUse false, so the goal stops at the next
        // evaluation.
        entityData.set(BUILDING, 0);
        // The next build waits 2400 to 3599 ticks; this is set before creation, so a failed create
        // still re-arms the cycle.
        this.buildCooldown = 2400 + random.nextInt(1200);
        Scp1048AEntity replica =
                Compat.create(ModEntities.SCP1048_A.get(), level);
        if (replica == null) return null;
        // The spawn point is 0.8 blocks along the look direction with its vertical part zeroed, so
        // looking up or down does not lift the replica.
        Vec3 at = position().add(getLookAngle().multiply(0.8, 0, 0.8));
        Compat.moveTo(replica, at.x, getY(), at.z, getYRot(), 0.0f);
        replica.finalizeSpawn(level, level.getCurrentDifficultyAt(blockPosition()),
                EntitySpawnReason.MOB_SUMMONED, null);
        level.addFreshEntity(replica);
        level.sendParticles(ParticleTypes.POOF, at.x, getY() + 0.3, at.z,
                10, 0.2, 0.2, 0.2, 0.02);
        // The replica screams at once, which also starts its own scream cooldown and affects prey
        // near the bear.
        replica.scream();
        return replica;
    }

    /** The Build goal's start condition. */
    @SuppressWarnings("resource")
    boolean wantsToBuild() {
        // Each condition is a cheap early exit, tested before the light and entity scans.
        if (buildCooldown > 0 || !(level() instanceof ServerLevel server)) return false;
        // It only builds with a player in range.
        if (server.getNearestPlayer(getX(), getY(), getZ(), 20.0,
                e -> e instanceof Player p && ScpEntity.isPrey(p)) == null) return false;
        BlockPos pos = blockPosition();
        // Darkness needs block light under 8 and either sky light under 8 or night; for example,
        // block light 3 under open sky (15) counts only at night.
        boolean dark = server.getBrightness(
                        LightLayer.BLOCK, pos) < 8
                && (server.getBrightness(
                        LightLayer.SKY, pos) < 8
                || Compat.isNight(server));
        // Replicas are counted in a cube 32 blocks out on each side; with 2 already there,
        // building does not start.
        int replicas = server.getEntitiesOfClass(Scp1048AEntity.class,
                getBoundingBox().inflate(32.0)).size();
        return dark && replicas < MAX_REPLICAS;
    }

    /** Stand still and build. Interruptible on damage. */
    static final class BuildGoal extends Goal {
        private final Scp1048Entity bear;
        /**
         * Counts canUse calls so the costly wantsToBuild check runs only on every 10th.
         */
        private int scans;

        BuildGoal(Scp1048Entity bear) {
            this.bear = bear;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override public boolean canUse() {
            return ++scans % 10 == 0 && bear.wantsToBuild();
        }

        @Override public boolean canContinueToUse() {
            return bear.isBuilding();
        }

        @Override public void start() {
            // Seeding BUILDING with 100 starts the countdown, and isBuilding() becomes true on
            // both server and clients.
            bear.entityData.set(BUILDING, BUILD_TICKS);
            bear.getNavigation().stop();
        }

        @Override public void stop() {
            bear.entityData.set(BUILDING, 0);
        }

        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            // Start sets 100, and the first tick yields 99; the squeak plays at 80, 60, 40, 20 and
            // 0, and the replica appears on the 100th tick.
            int building = bear.entityData.get(BUILDING) - 1;
            // Navigation is stopped on every tick so the bear keeps standing still for the whole
            // build.
            bear.getNavigation().stop();
            if (building % 20 == 0) {
                bear.playSound(ModSounds.SCP1048_BUILD.get(), 0.7f,
                        0.9f + bear.random.nextFloat() * 0.3f);
            }
            // At zero, finishReplica clears BUILDING itself, so the return skips writing the
            // counter back.
            if (building <= 0 && bear.level() instanceof ServerLevel server) {
                bear.finishReplica(server);
                return;
            }
            bear.entityData.set(BUILDING, building);
        }
    }

    /** Immune to everything but the void and /kill; an attacker makes it teleport away. */
    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource source, float amount) {
        // Void damage and the kill command bypass the immunity and go through normal damage
        // handling.
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)
                || source.is(DamageTypes.GENERIC_KILL)) {
            return super.hurtServer(serverLevel, source, amount);
        }
        // Only damage with a causing entity triggers the escape. The bear makes up to 16 attempts
        // at a spot within 10 blocks horizontally and 4 vertically, and stops at the first
        // success. It also cancels any build and takes no damage.
        if (!level().isClientSide() && source.getEntity() != null && level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.POOF, getX(), getY(0.5), getZ(),
                    12, 0.2, 0.3, 0.2, 0.02);
            playSound(ModSounds.SCP1048_GIGGLE.get(), 0.8f, 1.1f);
            for (int i = 0; i < 16; i++) {
                double x = getX() + (random.nextDouble() - 0.5) * 20;
                double z = getZ() + (random.nextDouble() - 0.5) * 20;
                if (Compat.randomTeleport(this, x, getY() + random.nextInt(9) - 4, z, false)) break;
            }
            entityData.set(BUILDING, 0);
            return false;
        }
        // Damage without a causing entity, such as a fall or fire, is ignored entirely.
        return false;
    }

    /**
     * Returning null means the bear has no ambient sound.
     */
    @Nullable @Override protected SoundEvent getAmbientSound() { return null; }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        // The finally block writes the tag even if the superclass save throws.
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            tag.putInt("BuildCooldown", this.buildCooldown);
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        // The tag is read before the superclass read, the same order used when saving.
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        this.buildCooldown = Nbt.getInt(tag, "BuildCooldown");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // BUILD loops for as long as BUILDING is above zero, and otherwise walk or idle plays with
        // a 4-tick blend.
        controllers.add(new AnimationController<>(this, "body", 4,
                state -> {
                    if (isBuilding()) return state.setAndContinue(BUILD);
                    return state.setAndContinue(state.isMoving() ? WALK : IDLE);
                }));
        // This controller stops on its own and plays only the "wave" animation that tick()
        // triggers by name.
        controllers.add(new AnimationController<>(this, "action", 0,
                state -> PlayState.STOP).triggerableAnim("wave", WAVE));
    }
}
