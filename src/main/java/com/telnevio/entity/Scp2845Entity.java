/*
 * A heavy melee mob that teleports away after being hit. On each server tick, tick counts
 * blinkCooldown down. When hurtTime reads 9, shortly after a hit, it passes the last attacker to
 * blink. blink tries up to 16 random spots 8 to 16 blocks away. On the first success it starts the
 * cooldown, sends particles to both the old and the new position, plays a sound at the departure
 * point and triggers the "blink" clip. It then blinds and nauseates the striker, and shocks their
 * sanity if the striker is a server player. Its targets are players and living StaffEntity inside
 * its territory.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * SCP-2845. A heavy, knockback-immune melee hunter. When struck it "blinks":
 * a short teleport away that blinds and disorients whoever hit it.
 */
public class Scp2845Entity extends ScpEntity {

    public Scp2845Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 40;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance 1.0 cancels all knockback taken. Attack knockback 2.0 shoves
        // whatever it hits.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_KNOCKBACK, 2.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag keeps it chasing a target it can no longer see.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation has priority 1, so attackers outrank players (priority 2) and staff
        // (priority 3).
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // hunts prey inside its territory
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class,
                10, true, false, (p, lvl) -> p instanceof net.minecraft.world.entity.player.Player pl
                && isPrey(pl) && isInTerritory(pl)));
        // and living staff inside its territory as well
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<StaffEntity>(this, StaffEntity.class,
                10, true, false, (s, lvl) -> s instanceof StaffEntity st
                && st.isAlive() && isInTerritory(st)));
    }

    /**
     * Measured in ticks: 60 ticks between blinks, which is three seconds at 20 ticks per second.
     */
    public static final int BLINK_COOLDOWN = 60;

    private int blinkCooldown;

    /** Short disorienting teleport (reposition). Used when struck. */
    public boolean blink(LivingEntity striker) {
        // Does nothing and returns false while the cooldown runs or on the client.
        if (blinkCooldown > 0 || !(level() instanceof ServerLevel sl)) return false;
        // The origin is saved first because getX and related values change once a teleport
        // succeeds. It is used for the departure particles, the sound and the radius of every
        // attempt.
        double ox = getX();
        double oy = getY();
        double oz = getZ();
        for (int i = 0; i < 16; i++) {
            double ang = random.nextDouble() * Math.PI * 2.0;
            // Each attempt picks a uniform angle and a distance in the range 8 to 16 blocks around
            // the origin, not around the last failed spot.
            double dist = 8.0 + random.nextDouble() * 8.0;
            double tx = ox + Math.cos(ang) * dist;
            double tz = oz + Math.sin(ang) * dist;
            // nextInt(5) - 2 gives a vertical offset from -2 to +2 blocks. Only an attempt that
            // Compat.randomTeleport reports as successful starts the cooldown and the effects.
            if (Compat.randomTeleport(this, tx, oy + random.nextInt(5) - 2.0, tz, false)) {
                blinkCooldown = BLINK_COOLDOWN;
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, ox, oy + 1.5, oz, 40, 0.6, 1.0, 0.6, 0.05);
                // Read after the teleport, so this second burst marks the arrival point.
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 1.5, getZ(), 40, 0.6, 1.0, 0.6, 0.05);
                sl.playSound(null, ox, oy, oz, ModSounds.SCP2845_BLINK.get(), SoundSource.HOSTILE, 1.5f, 1.0f);
                playTriggered("action", "blink");
                // getLastHurtByMob can be null, for example after damage with no mob source. In
                // that case only the teleport and its effects happen.
                if (striker != null) {
                    // blinds and disorients the attacker
                    striker.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                    // Nausea lasts 120 ticks, twice as long as the 60 ticks of blindness.
                    striker.addEffect(new MobEffectInstance(Compat.nausea(), 120, 0));
                    if (striker instanceof ServerPlayer sp) {
                        SanitySystem.shock(sp, 8.0f);
                    }
                }
                return true;
            }
        }
        // When all 16 attempts fail, no cooldown is set, so the next hit can try again at once.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || isDeadOrDying()) return;
        // The cooldown counts down before the blink check, so a blink 60 ticks ago is ready again
        // this tick.
        if (blinkCooldown > 0) blinkCooldown--;
        // blink away right after being hit
        if (hurtTime == 9 && getHealth() > 0.0f) {
            // hurtTime passes 9 once per hit, so each hit asks for at most one blink, and the
            // cooldown can still refuse it.
            blink(getLastHurtByMob());
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            playTriggered("action", "attack");
            // Plays only on a landed hit, at a fixed pitch of 0.8.
            playSound(ModSounds.SCP2845_CHARGE.get(), 1.2f, 0.8f);
        }
        return hit;
    }

    /* --- pressure --- */
    @Override
    public float sanityPressure() {
        return 1.0f;
    }

    @Override
    protected int deathDuration() {
        return 28;
    }

    /* --- sound --- */

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP2845_CALL.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 260;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP2845_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP2845_DEATH.get();
    }

    /* --- animation --- */

    private static final RawAnimation IDLE = RawAnimation.begin()
            .thenLoop("animation.scp2845.idle");
    private static final RawAnimation WALK = RawAnimation.begin()
            .thenLoop("animation.scp2845.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin()
            .thenPlay("animation.scp2845.attack");
    private static final RawAnimation BLINK = RawAnimation.begin()
            .thenPlay("animation.scp2845.blink");
    private static final RawAnimation DEATH = RawAnimation.begin()
            .thenPlayAndHold("animation.scp2845.death");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController(this, "body", 4, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // Both clips live on the same action controller, so a blink started mid-attack replaces
        // the attack clip.
        controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("blink", BLINK));
    }
}
