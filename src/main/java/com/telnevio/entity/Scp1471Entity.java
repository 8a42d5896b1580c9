/*
 * A hostile mob that targets players passing isPrey and isInTerritory and hunts them through a
 * custom StalkGoal that shares two counters with the server tick, staredAt and attackCooldown.
 * Each tick, staredAt rises while the target player can see the mob within 32 blocks and falls by
 * one otherwise; reaching STARE_LIMIT calls vanishBehind, which clears the counter and tries
 * teleporting to a random point behind the player that the player can't see. StalkGoal freezes
 * whenever staredAt is above zero, strikes within reach when attackCooldown is zero, and otherwise
 * paths toward or behind the player. A landed hit in doHurtTarget sets the cooldown and adds
 * blindness and nausea, and a whisper sound goes to the target on a random countdown.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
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
 * SCP-1471-A. A quiet stalker that never approaches while stared at: it holds
 * still, tracking the focus player, until that player has met its gaze for
 * {@link #STARE_LIMIT} ticks — then 1471 vanishes and reappears out of sight
 * behind the player's back. It hunts only while unwatched; the moment the
 * player looks at it again it freezes in place.
 */
public class Scp1471Entity extends ScpEntity {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp1471.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp1471.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp1471.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp1471.death");

    /** Ticks of player stare before 1471 reappears behind them (~0.75 s). */
    public static final int STARE_LIMIT = 15;

    /**
     * Decays by one per unseen tick instead of resetting, so after 10 stared ticks StalkGoal stays
     * frozen for about 10 more once the player looks away.
     */
    private int staredAt;
    /**
     * Set to 160 by a landed hit; while it is nonzero StalkGoal won't strike and keeps its
     * distance instead.
     */
    private int attackCooldown;
    /**
     * The first whisper comes 200 ticks into having a live target, because it only counts down
     * while a player is targeted.
     */
    private int whisperCooldown = 200;

    public Scp1471Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 15;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new StalkGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this, ScpEntity.class));
        // The two false flags mean a target needs neither line of sight nor a reachable path to be
        // chosen.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
                (entity, level) -> entity instanceof Player p && isPrey(p) && isInTerritory(p)));
    }

    @Override
    public float sanityPressure() {
        return 1.4F;
    }

    @Override
    protected int flickerRadius() {
        return 6;
    }

    @Override
    protected float flickerChance() {
        return 0.25F;
    }

    @Override
    protected int deathDuration() {
        return 34;
    }

    public int getStaredAt() {
        return staredAt;
    }

    @Override
    public void tick() {
        super.tick();
        // Stare tracking and whispers run only on the server and only while alive.
        if (level().isClientSide() || !isAlive()) return;

        if (attackCooldown > 0) attackCooldown--;

        if (getTarget() instanceof Player player && player.isAlive()) {
            // The squared compare is a 32-block limit; beyond it, or out of the player's view,
            // staring doesn't count and the counter decays.
            if (distanceToSqr(player) < 32 * 32 && ScpVision.canSee(player, this)) {
                // Since looks add up, seeing it for 10 ticks, losing it for 3, then seeing it for
                // 8 more gives 10 - 3 + 8 = 15 and triggers the vanish.
                if (++staredAt >= STARE_LIMIT) vanishBehind(player);
            } else {
                staredAt = Math.max(0, staredAt - 1);
            }

            // Only counts down while a live player is targeted, then resets to 300 to 699 ticks.
            if (--whisperCooldown <= 0) {
                whisperCooldown = 300 + getRandom().nextInt(400);
                Compat.notifySound(player, ModSounds.SCP1471_WHISPER.get(), SoundSource.HOSTILE, 0.6F, 1.0F);
            }
        }
    }

    /** Point behind the player's back by {@code side} (± right/left) and {@code distance}. */
    public static Vec3 behind(Player player, double distance, double side) {
        Vec3 look = player.getLookAngle();
        // Flattening drops pitch so looking up or down doesn't shorten the offset; a nearly
        // vertical look leaves almost no flat vector, so +Z is used as the facing.
        Vec3 flat = new Vec3(look.x, 0, look.z);
        flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
        // Turning the facing a quarter turn gives the sideways axis: a player at the origin facing
        // +Z with distance 7 and side 2 gives (-2, 0, -7).
        Vec3 right = new Vec3(-flat.z, 0, flat.x);
        return player.position().subtract(flat.scale(distance)).add(right.scale(side));
    }

    /** Vanish from the stare and reappear beyond the player's back, out of their sight. */
    public boolean vanishBehind(Player player) {
        // Cleared first so the counter restarts even if all eight attempts fail; the sound plays
        // where the mob stood before moving.
        staredAt = 0;
        playSound(ModSounds.SCP1471_APPEAR.get(), 0.8F, 0.9F + getRandom().nextFloat() * 0.2F);
        for (int attempt = 0; attempt < 8; attempt++) {
            // Each try lands 7 to 14 blocks behind, up to 4 blocks to either side, at the player's
            // height plus -2 to +2.
            Vec3 p = behind(player, 7.0 + getRandom().nextDouble() * 7.0, (getRandom().nextDouble() - 0.5) * 8.0);
            if (Compat.randomTeleport(this, p.x, player.getY() + getRandom().nextInt(5) - 2, p.z, false)) {
                // A point the player can still see is rejected and the loop tries another.
                if (!ScpVision.canSee(player, this)) {
                    getNavigation().stop();
                    return true;
                }
            }
        }
        // Returns false after eight misses; tick ignores the result either way.
        return false;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // During these 160 ticks StalkGoal keeps its distance instead of striking.
            attackCooldown = 160;
            playTriggered("action", "attack");
            playSound(ModSounds.SCP1471_ATTACK.get(), 1.0F, 0.9F + getRandom().nextFloat() * 0.2F);
            if (target instanceof LivingEntity living) {
                // Blindness lasts 80 ticks and nausea 140, both at level I.
                living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
                living.addEffect(new MobEffectInstance(Compat.nausea(), 140, 0));
            }
        }
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP1471_BREATH.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 160;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP1471_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP1471_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Almost silent — it moves like breath, not footfalls.
        playSound(ModSounds.SCP049_STEP.get(), 0.15F, 0.45F + getRandom().nextFloat() * 0.1F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death wins over movement, so the held death pose plays for the whole deathDuration.
        controllers.add(new AnimationController<>(this, "body", 5, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // This controller only plays the "attack" animation that doHurtTarget triggers.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }

    /** Follows the target player while unwatched, attacking when off cooldown and keeping behind them otherwise. */
    private class StalkGoal extends Goal {

        /**
         * Ticks until the next path request; starting at zero means the first tick that reaches
         * the path logic paths at once.
         */
        private int repath;

        StalkGoal() {
            // Claiming MOVE and LOOK keeps the stroll and look-around goals from running alongside
            // it.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // The goal runs whenever a live player is the target; the target goals decide who that
            // is.
            return getTarget() instanceof Player p && p.isAlive();
        }

        @Override
        public void stop() {
            // Clears any leftover path so the mob doesn't keep walking once the goal ends.
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes tick run on each game tick, so the freeze and the reach check react at once.
            return true;
        }

        @Override
        public void tick() {
            Scp1471Entity self = Scp1471Entity.this;
            if (!(self.getTarget() instanceof Player player)) return;

            // The look is set before the freeze check, so the mob keeps its eyes on the player
            // while frozen.
            self.getLookControl().setLookAt(player, 30, 30);

            // Frozen while stared at.
            if (self.staredAt > 0) {
                self.getNavigation().stop();
                return;
            }

            double dist = self.distanceToSqr(player);
            boolean hunting = self.attackCooldown == 0;
            // The squared reach is about 6.76, and the hit is dealt straight from here with no
            // melee goal involved.
            if (hunting && dist < 2.6 * 2.6) { // 2.6 blocks
                self.doHurtTarget((ServerLevel) self.level(), player);
                return;
            }
            // Paths are requested only every 10 ticks, while the freeze and reach checks above run
            // on every tick.
            if (--repath > 0) return;
            repath = 10;

            // Squared 100 and 25 are 10 and 5 blocks: on cooldown, beyond 10 blocks it walks back
            // at speed 1.0, within 5 it retreats 7 blocks behind the player, and in between it
            // stands still.
            if (hunting || dist > 100) {
                // Close in for the attack, or walk back toward a player who got too far away.
                self.getNavigation().moveTo(player, hunting ? 1.15 : 1.0);
            } else if (dist < 25) {
                // Too close but can't attack (cooldown): drift behind the player to stay unseen.
                Vec3 away = behind(player, 7.0, 0.0);
                // The destination uses the player's height, since behind returns a point at the
                // player's Y.
                self.getNavigation().moveTo(away.x, player.getY(), away.z, 0.9);
            } else {
                self.getNavigation().stop();
            }
        }
    }
}
