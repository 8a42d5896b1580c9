package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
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

/**
 * A turned staff member that hunts players. It strikes from BEHIND: it only
 * closes in while it is out of its target's view, and backs off the moment it
 * is looked at.
 */
public class InfectedStaffEntity extends ScpEntity {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.staff.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.staff.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.staff.run");

    private int attackCooldown;
    /**
     * Drives sanity pressure, the ambient sound and step volume. It is true only while it charges
     * unseen.
     */
    private boolean lunging; // for sanity/panic flavour

    public InfectedStaffEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new BackstabGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Strike back at whatever hurt it...
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // ...and hunt players that count as prey.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
                (p, lvl) -> p instanceof Player pl && isPrey(pl)));
    }

    /** Much more sanity pressure while lunging. */
    @Override
    public float sanityPressure() {
        // Six times the pressure while charging: 1.2 against 0.2.
        return lunging ? 1.2f : 0.2f;
    }

    // ---- the backstab hunt ---------------------------------------------------------------------

    /** Degrees away from the target's look direction beyond which it counts as behind them. */
    public static final double BACK_ANGLE = 100.0;

    public boolean isLunging() {
        return lunging;
    }

    /** true when it is outside the target's view cone or the target can't see it;
        it only ever commits to a strike at that point. */
    public boolean behindBackOf(Player player) {
        // 100 degrees is past a right angle, so being just beside the target does not count. A
        // blocked line of sight counts wherever it stands.
        return Scp372Entity.angleFromLook(player, this) > BACK_ANGLE
                || !ScpVision.canSee(player, this);
    }

    /** Charges the target only while it is behind the target's back; calls off the
        lunge the moment it is looked at again. */
    private class BackstabGoal extends Goal {
        private int repath;

        BackstabGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Only player targets run this goal; a non-player picked by HurtByTargetGoal gets no
            // backstab.
            return getTarget() instanceof Player player && player.isAlive();
        }

        @Override
        public void stop() {
            // Reset here so the lunging effects do not outlast the goal.
            lunging = false;
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Checks every tick whether it is being looked at, so it stops within one tick of
            // being seen.
            return true;
        }

        @Override
        public void tick() {
            // The target can change or clear between canUse and tick.
            if (!(getTarget() instanceof Player player)) return;
            getLookControl().setLookAt(player, 10.0f, 10.0f);

            boolean back = behindBackOf(player);
            // When seen, it halts and holds still instead of retreating.
            if (!back) {
                // Seen: call off the lunge.
                if (lunging) {
                    lunging = false;
                    getNavigation().stop();
                }
                return;
            }
            // Shrieks only when a lunge starts, not on every tick of it.
            if (!lunging) {
                lunging = true;
                playSound(ModSounds.INFECTED_SHRIEK.get(), 0.6f, 0.7f);
            }
            // Squared distance: under 4 means within 2 blocks.
            if (distanceToSqr(player) < 4.0 && attackCooldown == 0) {
                // Goals only tick on the server, so level() is a ServerLevel here.
                doHurtTarget((ServerLevel) level(), player);
            } else if (--repath <= 0) {
                // Re-paths at most every 5 ticks. The counter only runs down while it is not
                // striking.
                repath = 5;
                getNavigation().moveTo(player, 1.9);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Counted down only on the server, where the strike check reads it.
        if (!level().isClientSide() && attackCooldown > 0) attackCooldown--;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // 30 ticks, or 1.5 seconds, before the next strike can land.
            attackCooldown = 30;
            playSound(ModSounds.INFECTED_SHRIEK.get(), 1.0f, 0.9f + getRandom().nextFloat() * 0.2f);
            if (target instanceof ServerPlayer player) {
                SanitySystem.shock(player, 8.0f); // ambush shock, on top of the scream
            }
        }
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return lunging ? ModSounds.INFECTED_SHRIEK.get() : ModSounds.INFECTED_MUTTER.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 200;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.INFECTED_SHRIEK.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.INFECTED_MUTTER.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Reuses SCP-049's step sound, louder while lunging.
        playSound(ModSounds.SCP049_STEP.get(), lunging ? 0.3f : 0.12f, 1.0f);
    }

    // ---- animation -----------------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 4 ticks. Horizontal speed squared above 0.012, about 0.11 blocks per tick,
        // picks the run loop.
        controllers.add(new AnimationController(this, "body", 4, state ->
                state.setAndContinue(!state.isMoving() ? IDLE
                        : (getDeltaMovement().horizontalDistanceSqr() > 0.012 ? RUN : WALK))));
    }
}
