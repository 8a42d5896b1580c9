package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * SCP-650 — a motionless figure that never moves while observed. When no player is
 * looking, it teleports behind the nearest prey in its territory; when that player
 * turns and sees it close by, they are startled and lose sanity.
 */
public class Scp650Entity extends ScpEntity {
    /**
     * At 20 ticks per second, this is 10 seconds.
     */
    public static final int RELOCATE_COOLDOWN = 200;   // min ticks (10s) between relocations
    public static final double HUNT_RANGE = 24.0;
    public static final float STARTLE = 3.0f;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp650.idle");
    private static final RawAnimation POSE = RawAnimation.begin().thenLoop("animation.scp650.pose");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp650.death");

    /**
     * Starts full, so a new one waits 200 ticks before it can relocate for the first time.
     */
    private int relocateCooldown = Scp650Entity.RELOCATE_COOLDOWN;
    /** The player it last relocated behind; cleared once they are startled, die or get out of range. */
    private Player waitingFor;

    public Scp650Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 15;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero speed and no goals mean it never walks. All movement is teleporting.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 80.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0)
            .add(Attributes.FOLLOW_RANGE, HUNT_RANGE)
            .add(Attributes.ARMOR, 15.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.ATTACK_DAMAGE, 0.0);  // it doesn't fight; it just stands behind you
    }

    @Override
    protected void registerGoals() {
        // Deliberately empty: all of its movement comes from relocateBehind().
    }

    @Override
    public boolean isPushable() {
        return false; // it doesn't flinch, even when shoved
    }

    /**
     * Find a clear spot just behind this player and move there, trying several
     * distances so it never ends up inside a wall.
     */
    public boolean relocateBehind(Player player) {
        if (!(level() instanceof ServerLevel server)) return false;
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // When the player looks almost straight up or down, the horizontal part nearly vanishes.
        // Fall back to +Z so there is still a direction to step back along.
        if (horizontal.lengthSqr() < 1.0E-4) horizontal = new Vec3(0.0, 0.0, 1.0);
        horizontal = horizontal.normalize();
        double[] distances = {1.8, 2.5, 1.2, 3.2};   // preferred distance first, then fallbacks in case of a wall
        for (double d : distances) {
            // The candidate is d blocks behind the player along their flattened gaze, at the
            // player's foot height.
            Vec3 candidate = player.position().subtract(horizontal.scale(d));
            // Tests its own box shifted to the candidate and skips any spot that would collide.
            if (!server.noCollision(this, getBoundingBox().move(candidate.subtract(position())))) continue;
            // Same yaw as the player's horizontal gaze, so it faces the player's back. Looking
            // along +Z gives yaw 0.
            float yaw = (float) Math.toDegrees(Math.atan2(-horizontal.x, horizontal.z)); // face the player's gaze direction
            Compat.moveTo(this, candidate.x, candidate.y, candidate.z, yaw, 0.0F);
            setYHeadRot(yaw);
            setYBodyRot(yaw);
            server.playSound(null, candidate.x, candidate.y, candidate.z,
                ModSounds.SCP650_SHIFT.get(), SoundSource.HOSTILE, 0.35f, 0.8f);   // a faint shift
            // The target and cooldown are set only on success. A failed attempt leaves the
            // cooldown at zero, so it retries on the next 20-tick check.
            waitingFor = player;
            relocateCooldown = Scp650Entity.RELOCATE_COOLDOWN;
            return true;
        }
        return false;
    }

    /** Startle the player it is waiting for: sanity shock and a sting sound. */
    public boolean startle(Player player) {
        // Only the player it last relocated behind can be startled, and only once, because the
        // reference is cleared.
        if (player != waitingFor) return false;
        waitingFor = null;
        // A player who is not a ServerPlayer still clears the wait but gets no shock or sound.
        if (player instanceof ServerPlayer sp) {
            SanitySystem.shock(sp, STARTLE);
            Compat.notifySound(sp, ModSounds.SCP650_STING.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || isDeadOrDying()) return;
        // Vertical motion is kept so gravity still applies.
        setDeltaMovement(0.0, getDeltaMovement().y, 0.0);  // never drifts off-spot, regardless of stray knockback

        // Checked before the cooldown return, so a startle can happen during cooldown.
        if (waitingFor != null) {
            // Compared squared: 24 squared is 576.
            if (!waitingFor.isAlive() || waitingFor.distanceToSqr(this) > HUNT_RANGE * HUNT_RANGE) {
                waitingFor = null;
            } else if (tickCount % 5 == 0 && waitingFor.distanceToSqr(this) < 36.0
                    && ScpVision.canSee(waitingFor, this)) {
                startle(waitingFor);   // they turned around and saw it close behind them
            }
        }

        // During cooldown the method returns here, so no relocation is attempted.
        if (relocateCooldown > 0) {
            relocateCooldown--;
            return;
        }
        if (tickCount % 20 != 0) return;
        // Any player observing within 48 blocks blocks relocation for this check.
        if (ScpVision.isObservedByAnyPlayer(this, 48.0)) return;   // frozen while watched

        // Relocate behind the nearest in-territory prey.
        List<Player> prey = level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(HUNT_RANGE),
            p -> isPrey(p) && isInTerritory(p));
        Player nearest = null;
        for (Player p : prey) {
            // Picks by squared distance. On a tie, the earlier player in the list is kept.
            if (nearest == null || p.distanceToSqr(this) < nearest.distanceToSqr(this)) nearest = p;
        }
        if (nearest != null) {
            relocateBehind(nearest);
        }
    }

    @Override
    public float sanityPressure() {
        return 0.8f;
    }

    @Override
    protected int deathDuration() {
        return 20;
    }

    @Override protected SoundEvent getAmbientSound() { return null; } // silent
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP650_SHIFT.get(); }

    /** Default pose alternates with position so a cluster of them isn't visually identical. */
    public boolean altPose() {
        // Parity of floor(X) plus floor(Z). For example, 3.7 and -1.2 give 3 + -2 = 1, which is
        // odd, so it uses POSE. The & 1 also handles negative sums.
        return (((int) Math.floor(getX()) + (int) Math.floor(getZ())) & 1) == 1;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Zero transition ticks, so a pose change snaps instantly.
        controllers.add(new AnimationController(this, "body", 0, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(altPose() ? POSE : IDLE);
        }));
    }
}
