/*
 * A small, fast mob that places itself by a targeted player's view angle. angleFromLook gives the
 * angle in degrees between the player's look and the mob's centre. HoverAtEdgeGoal orbits six
 * blocks out, at 75° while the bite is cooling down and at 140° once it is ready. When the mob is
 * more than BEHIND degrees off the player's look, it closes in and calls doHurtTarget. tick counts
 * both cooldowns down and, when the player looks at it head-on from close range, calls jumpAway,
 * which teleports it 4 to 9 blocks out and 55 to 135° off the player's flat look. A landed bite
 * restarts the bite cooldown, shocks sanity and jumps away at once.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * SCP-372. A small, fast stalker that keeps to the edge of the player's
 * vision: seen head-on it jumps out of direct sight, and it bites from
 * behind, shaking the victim's sanity. Its presence flickers nearby lights.
 */
public class Scp372Entity extends ScpEntity {

    /** Angles are in degrees from the player's look. */
    public static final double EDGE_MIN = 55.0;
    public static final double EDGE_MAX = 95.0;
    /**
     * Under 30° off the look counts as being seen head-on. A jump only counts as successful when
     * it lands beyond this angle.
     */
    public static final double DIRECT = 30.0;
    /**
     * Over 125° counts as behind the player. This is where the goal stops orbiting and moves in to
     * bite.
     */
    public static final double BEHIND = 125.0;

    public Scp372Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 26.0)
                .add(Attributes.MOVEMENT_SPEED, 0.42)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // This custom goal takes the place of a melee attack goal here, and it is what decides
        // when a bite happens.
        goalSelector.addGoal(2, new HoverAtEdgeGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // The class argument makes it ignore damage dealt by other ScpEntity mobs when picking a
        // target to retaliate against.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, ScpEntity.class));
        // mustSee is false here, so a player in its territory can be targeted without line of
        // sight.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class,
                10, false, false, (p, lvl) -> p instanceof Player pl
                        && isPrey(pl) && isInTerritory(pl)));
    }

    /* --- ambient aura: flickering lights + gut dread --- */
    @Override
    public float sanityPressure() {
        return 1.6f;
    }

    @Override
    protected int flickerRadius() {
        return 5;
    }

    @Override
    protected float flickerChance() {
        return 0.15f;
    }

    /* --- jump + bite --- */

    private int biteCooldown = 60;
    private int jumpCooldown;

    /** The angle (degrees) between the player's look vector and the entity. */
    public static double angleFromLook(Player player, Entity target) {
        // The vector runs from the player's eyes to the centre of the mob's bounding box, not to
        // its feet.
        Vec3 toTarget = target.getBoundingBox().getCenter().subtract(player.getEyePosition());
        // When the eyes and the centre coincide, it returns 0° instead of normalising a zero
        // vector.
        if (toTarget.lengthSqr() < 1.0E-6) return 0.0;
        Vec3 look = player.getViewVector(1.0f).normalize();
        double dot = look.dot(toTarget.normalize());
        // The dot product is clamped to the range -1 to 1 because rounding can push it just
        // outside, which would make acos return NaN. For example, a dot of 0 gives 90° and a dot
        // of -1 gives 180°, directly behind.
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, dot))));
    }

    /**
     * Vanish from the player's centre of vision and reappear somewhere in their
     * peripheral / behind vision, biased to the side or rear so it ends up in
     * the blind angle. Returns whether it jumped.
     */
    public boolean jumpAway(Player player) {
        // Set before any attempt, so even a failed jump blocks further jumps from tick for 6
        // ticks.
        this.jumpCooldown = 6;
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // When the player looks almost straight up or down, the horizontal look is near zero, so
        // +Z is used as the facing instead.
        flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
        // This rotates the flat look by 90° about the vertical axis. For a flat look of (0,0,1),
        // side is (-1,0,0).
        Vec3 side = new Vec3(-flat.z, 0, flat.x);                   // horizontal right
        // It picks the side opposite to where the mob stands now. If the mob is on the +side half,
        // sideSign is -1.
        double sideSign = position().subtract(player.position()).dot(side) > 0 ? -1.0 : 1.0;
        for (int i = 0; i < 8; i++) {
            double theta = Math.toRadians(55 + getRandom().nextDouble() * 80);  // 55–135° off-look
            double r = 4 + getRandom().nextDouble() * 5;
            // This builds a unit horizontal direction theta away from the look. At 90° the offset
            // is purely sideways. At 135° it is about 0.71 behind and 0.71 sideways.
            Vec3 off = flat.scale(Math.cos(theta)).add(side.scale(sideSign * Math.sin(theta)));
            Vec3 target = player.position().add(off.scale(r));
            // The height lands 1 block below, level with or 1 block above the player's feet. A
            // teleport that succeeds but stays within DIRECT degrees leaves the mob at that spot,
            // and the loop keeps trying from there.
            if (Compat.randomTeleport(this, target.x, player.getY() + getRandom().nextInt(3) - 1.0,
                    target.z, false) && angleFromLook(player, this) > DIRECT) {
                playSound(ModSounds.SCP372_FLIT.get(), 0.7f,
                        0.9f + getRandom().nextFloat() * 0.3f);
                getNavigation().stop();
                return true;
            }
            // The side alternates on each of the 8 attempts.
            sideSign = -sideSign;
        }
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || !isAlive()) return;
        if (biteCooldown > 0) biteCooldown--;
        // While a jump cooldown runs, tick returns before the look check, but the bite cooldown
        // above still counts down.
        if (jumpCooldown > 0) {
            jumpCooldown--;
            return;
        }
        // seen head-on: jump out of the player's direct view
        if (getTarget() instanceof Player p && p.isAlive()
                && distanceToSqr(p) < 24 * 24
                && angleFromLook(p, this) < DIRECT
                && ScpVision.canSee(p, this)) {
            // This fires only when the target is a live player closer than 24 blocks (576 when
            // squared), looking within DIRECT degrees of the mob, and ScpVision.canSee allows it.
            jumpAway(p);
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // 70 ticks must pass before the goal's bite branch, which needs a cooldown of 0, can
            // fire again.
            biteCooldown = 70;
            playTriggered("action", "bite");
            playSound(ModSounds.SCP372_BITE.get(), 1.0f, 0.9f + getRandom().nextFloat() * 0.2f);
            if (target instanceof ServerPlayer sp) {
                SanitySystem.shock(sp, 6f);
                // Only a server-player victim takes the sanity shock and sees the jump. A hit on
                // any other entity leaves the mob in place.
                jumpAway(sp);   // strike, then vanish out of sight
            }
        }
        return hit;
    }

    /* --- sound --- */

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP372_BUZZ.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 90;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP372_FLIT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP372_BITE.get();
    }

    /**
     * The empty body stops footstep sounds from playing.
     */
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // no footstep sounds
    }

    /* --- animation --- */

    private static final RawAnimation IDLE = RawAnimation.begin()
            .thenLoop("animation.scp372.idle");
    private static final RawAnimation SKITTER = RawAnimation.begin()
            .thenLoop("animation.scp372.skitter");
    private static final RawAnimation BITE = RawAnimation.begin()
            .thenPlay("animation.scp372.bite");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController(this, "body", 3,
                state -> state.setAndContinue(state.isMoving() ? SKITTER : IDLE)));
        controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("bite", BITE));
    }

    /**
     * Hovers at ~6 blocks and circles toward the player's back. Once it is more
     * than 125° off the player's look and the bite is ready, it closes in and
     * bites within ~2.2 blocks; otherwise it keeps repathing onto the orbit point.
     */
    private class HoverAtEdgeGoal extends Goal {
        private int repath;

        HoverAtEdgeGoal() {
            // With the MOVE and LOOK flags, stroll and look-around goals that use those flags
            // cannot run while this goal is active.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // No canContinueToUse override is present, so the same check (a live player target)
            // also keeps the goal running.
            return getTarget() instanceof Player p && p.isAlive();
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Returning true makes tick run every game tick, so the repath countdowns below are
            // counted in ticks.
            return true;
        }

        @Override
        public void tick() {
            if (!(getTarget() instanceof Player player)) return;
            getLookControl().setLookAt(player, 30.0f, 30.0f);
            double angle = angleFromLook(player, Scp372Entity.this);
            double distSq = distanceToSqr(player);

            // The bite branch needs two things at once: the mob is behind the player and
            // biteCooldown has reached zero.
            if (angle > BEHIND && biteCooldown == 0) {
                // 2.2 blocks is compared squared (4.84). The cast relies on goals running only on
                // the server side.
                if (distSq < 2.2 * 2.2) doHurtTarget((ServerLevel) level(), player);
                else if (--repath <= 0) {
                    // While closing in, it repaths straight at the player every 4 ticks at a speed
                    // of 1.4.
                    repath = 4;
                    getNavigation().moveTo(player, 1.4);
                }
                // Returning here skips the orbit update, so the repath countdown is shared between
                // the two branches.
                return;
            }
            if (--repath <= 0) {
                // The orbit point is recomputed every 8 ticks.
                repath = 8;
                Vec3 look = player.getLookAngle();
                Vec3 flat = new Vec3(look.x, 0, look.z);
                flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
                Vec3 side = new Vec3(-flat.z, 0, flat.x);
                // Unlike jumpAway, this keeps the mob on the side it already occupies, so it
                // circles instead of crossing in front of the player.
                double sideSign = position().subtract(player.position()).dot(side) >= 0 ? 1.0 : -1.0;
                // peripheral angle early; push behind once the bite is ready
                double theta = Math.toRadians(biteCooldown == 0 ? 140 : 75);
                Vec3 dir = flat.scale(Math.cos(theta)).add(side.scale(sideSign * Math.sin(theta)));
                // At 140°, six blocks out is about 4.6 blocks behind and 3.9 sideways. At 75°, it
                // is about 1.6 ahead and 5.8 sideways.
                Vec3 target = player.position().add(dir.scale(6));
                // The move uses the player's Y for height and a speed of 1.1.
                getNavigation().moveTo(target.x, player.getY(), target.z, 1.1);
            }
        }
    }
}
