/*
 * A melee monster that leaps at its prey, stings it with poison and wither, and whispers every 100
 * ticks on the server to shake the sanity of nearby prey players. Targeting first answers whoever
 * hurt it, then prey players inside its territory, then any other living entity that hates accepts
 * inside that territory. A successful hit in doHurtTarget triggers the attack animation, the sting
 * sound and sting. The body animation controller picks death, walk or idle each frame, while the
 * action controller only plays the triggered attack.
 */
package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * SCP-058 — corpo-a-corpo que salta sobre a presa, ferroa com veneno e sussurra periodicamente, abalando a
 * sanidade das presas próximas. Caça presas e outras criaturas dentro do seu território.
 */
public class Scp058Entity extends ScpEntity {

    /** Choque de sanidade ao ouvir um sussurro. */
    public static final float WHISPER_SHOCK = 2f;
    /** Raio do sussurro em blocos. */
    public static final double WHISPER_RANGE = 8;

    public Scp058Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.FOLLOW_RANGE, 40)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.ATTACK_DAMAGE, 7);
    }

    /**
     * Returns false for any SCP, friendly or dead entity. Any other non-player is hated, and a
     * player only when isPrey accepts it, so a live zombie gives true.
     */
    public static boolean hates(LivingEntity e) {
        if (e instanceof ScpEntity || e instanceof FriendlyScpEntity || !e.isAlive()) return false;
        return !(e instanceof Player p) || isPrey(p);
    }

    @Override
    protected void registerGoals() {
        // nada à superfície da água e salta sobre a presa
        goalSelector.addGoal(0, new FloatGoal(this));
        // The 0.4 is the vertical leap strength, and leaping outranks the melee goal in priority.
        goalSelector.addGoal(2, new LeapAtTargetGoal(this, 0.4F));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2, false));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The interval of 10 makes a player search start on about one check in ten, twice as often
        // as the interval of 20 below. The flags require line of sight but not a reachable path.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class, 10, true, false,
                (p, srv) -> p instanceof Player ply && isPrey(ply) && isInTerritory(ply)));
        // Players are excluded here so they are only picked by the goal above, which also requires
        // isPrey.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 20,
                true, false, (e, srv) -> !(e instanceof Player) && hates(e) && isInTerritory(e)));
    }

    /** Ferroada: veneno e definhamento; em jogadores, também choque de sanidade. */
    public static void sting(LivingEntity source, LivingEntity target) {
        // Poison lasts 80 ticks at level II and wither lasts 40 ticks at level I. Passing source
        // credits the effects to the attacker.
        target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1), source);
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0), source);
        // Only server players get the shock of 4, which is twice a whisper's shock.
        if (target instanceof ServerPlayer sp) SanitySystem.shock(sp, 4f);
    }

    /** Emite um sussurro: som audível e choque em todas as presas próximas. Devolve quantas foram afetadas. */
    public int whisper() {
        // On the client nothing plays and the result is 0.
        if (!(level() instanceof ServerLevel sl)) return 0;
        int hit = 0;
        sl.playSound(null, getX(), getY(), getZ(), ModSounds.SCP058_WHISPER.get(), SoundSource.HOSTILE, 0.8F, 0.7F);
        // inflate grows the box by 8 blocks on every axis, so the reach is a box: corner players
        // up to about 13.9 blocks away still count.
        for (ServerPlayer p : sl.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(WHISPER_RANGE))) {
            if (isPrey(p)) {
                SanitySystem.shock(p, WHISPER_SHOCK);
                hit++;
            }
        }
        return hit;
    }

    @Override
    public void tick() {
        super.tick();
        // sussurra a cada 100 ticks (5s)
        if (!level().isClientSide() && !isDeadOrDying() && tickCount % 100 == 0) {
            // Because tickCount starts at 0, a whisper can also sound on the first server tick.
            whisper();
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The animation is triggered before the damage roll, so it also plays on a miss.
        playTriggered("action", "attack");
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // The pitch varies between 0.9 and 1.1 on each sting.
            playSound(ModSounds.SCP058_STING.get(), 1f, 0.9F + getRandom().nextFloat() * 0.2F);
            if (target instanceof LivingEntity le) sting(this, le);
        }
        return hit;
    }

    @Override public float sanityPressure() { return 1.5f; }

    @Override protected int deathDuration() { return 20; }

    // ── Som vivo. Intervalos em ticks: o batimento soa a cada ~2s. ──
    @Override
    protected SoundEvent getAmbientSound() { return ModSounds.SCP058_BEAT.get(); }
    @Override
    public int getAmbientSoundInterval() { return 40; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP058_BEAT.get(); }
    @Override
    protected SoundEvent getDeathSound() { return ModSounds.SCP058_DEATH.get(); }

    // ---- ANIMAÇÕES ----
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp058.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp058.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp058.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp058.death");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            // Death is checked first, so a dying entity that still slides never switches back to
            // walk.
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // The lambda always returns STOP, so this controller only plays animations triggered by
        // name, such as the attack from doHurtTarget.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}
