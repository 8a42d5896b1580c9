package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * SCP-1507. Only targets players within 6 blocks of it. When killed by a player it shrieks and
 * calls more of its kind.
 */
public class Scp1507Entity extends ScpEntity {

    /** Geese that can exist within the flock radius; further shrieks do nothing once reached. */
    public static final int FLOCK_CAP = 10;
    /** How far around the death site the flock is counted. */
    public static final double FLOCK_RADIUS = 24.0;
    /** How many new geese answer each shriek. */
    public static final int ANSWER = 2;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp1507.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp1507.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp1507.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp1507.death");

    public Scp1507Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    /**
     * The player search below uses a random interval of 40, so it starts on about one tick in
     * forty. It needs line of sight but not a reachable path.
     */
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // With true, it keeps chasing a target after losing sight of it.
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Only targets players within 6 blocks.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 40, true, false,
                (player, level) -> player instanceof Player p && isPrey(p) && isInTerritory(p)
                        && p.distanceToSqr(this) < 6.0 * 6.0));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) playTriggered("action", "attack");
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // The shriek: nearby geese answer up to a cap.
        if (this.level() instanceof ServerLevel server && source.getEntity() instanceof Player) {
            answer(server, this.blockPosition());
        }
    }

    /**
     * Spawns up to {@link #ANSWER} geese near {@code pos}, without letting the flock within
     * {@link #FLOCK_RADIUS} grow past {@link #FLOCK_CAP}.
     *
     * @return how many geese were spawned.
     */
    public static int answer(ServerLevel level, BlockPos pos) {
        // Counts geese that pass the isAlive filter in a box grown by FLOCK_RADIUS around the
        // block at pos. This local count, not the whole level, is held against FLOCK_CAP.
        int present = level.getEntitiesOfClass(Scp1507Entity.class, new AABB(pos).inflate(FLOCK_RADIUS),
                Entity::isAlive).size();
        int spawned = 0;
        // The loop stops after ANSWER spawns or once the flock reaches the cap. With FLOCK_CAP 10
        // and ANSWER 2, 8 present gives 2 spawns, 9 gives 1, and 10 or more gives 0.
        for (int i = 0; i < ANSWER && present + spawned < FLOCK_CAP; i++) {
            Scp1507Entity bird = Compat.create(ModEntities.SCP1507.get(), level);
            // A failed create ends the loop, so no further attempts are made for this shriek.
            if (bird == null) break;
            // Each bird is placed at the block centre plus a random horizontal offset scaled by 3,
            // so the two answers do not stack on one spot.
            double ox = pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 3;
            double oz = pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 3;
            Compat.moveTo(bird, ox, pos.getY(), oz, level.getRandom().nextFloat() * 360f, 0f);
            level.addFreshEntity(bird);
            level.sendParticles(ParticleTypes.POOF, ox, pos.getY() + 0.8, oz, 6, 0.2, 0.4, 0.2, 0.02);
            spawned++;
        }
        // No sound plays when nothing spawned, so a capped flock or a failed create stays silent.
        if (spawned > 0) {
            level.playSound(null, pos, ModSounds.SCP1507_SHRIEK.get(), SoundSource.HOSTILE, 1.2f, 1.0f);
        }
        return spawned;
    }

    @Override
    public float sanityPressure() {
        return 0.30f;
    }

    @Override
    protected int deathDuration() {
        return 20;
    }

    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP1507_HONK.get();
    }

    public int getAmbientSoundInterval() {
        return 160;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP1507_HURT.get();
    }

    protected SoundEvent getDeathSound() {
        return ModSounds.SCP1507_DEATH.get();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            // Death is tested first so the held death pose wins over walk or idle.
            if (this.isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // The STOP state function never starts anything, so only playTriggered plays here. The
        // trigger name "attack" must match the call in doHurtTarget.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}
