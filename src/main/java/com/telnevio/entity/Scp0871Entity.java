package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;

/**
 * SCP-0871 — flutua sem gravidade e persegue presas, mais depressa quando não é vista. O ataque cega e abala a
 * sanidade, e depois ela teleporta-se para longe. Na luz foge do jogador mais próximo e, se lá fica demasiado
 * tempo, desaparece a chorar.
 */
public class Scp0871Entity extends ScpEntity {

    /** Acima deste nível de luz (0..15), ela foge e acaba por desaparecer. */
    public static final int MAX_LIGHT = 5;
    /** Velocidade de deriva em direção à presa. */
    public static final double DRIFT = 0.075;

    /**
     * Counts ticks until the next attack. A landed hit sets it to 100 (5 s).
     */
    private int lungeCooldown;        // cooldown entre ataques
    private int fadeTicks;    // há quantos ticks está na luz (para desaparecer)

    public Scp0871Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.setNoGravity(true); // voa: sem queda
        this.xpReward = 20;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void registerGoals() {
        // Só escolhe presas, sem checar território; o movimento é feito à mão em tick().
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<Player>(this, Player.class, 10, false, false,
                (p, srv) -> p instanceof Player ply && isPrey(ply)));
    }

    @Override public float sanityPressure() { return 2.2f; }

    @Override protected int flickerRadius() { return 8; }
    @Override protected float flickerChance() { return 0.35f; }

    /** Nível de luz no bloco: o maior entre a luz de blocos e a do céu (esta só conta se o céu for visível). */
    public int lightHere() {
        var pos = blockPosition();
        return Math.max(level().getBrightness(LightLayer.BLOCK, pos),
                level().canSeeSky(pos) ? level().getBrightness(LightLayer.SKY, pos) - level().getSkyDarken() : 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || !isAlive()) return;

        // Na luz por mais de 30 ticks, desaparece a chorar.
        if (lightHere() > MAX_LIGHT) {
            // The counter is pre-incremented, so it vanishes on the 31st consecutive lit tick. Any
            // dark tick resets the count.
            if (++fadeTicks > 30) {
                playSound(ModSounds.SCP0871_SOB.get(), 0.6f, 0.6f);
                // discard removes it without dying, so no death handling runs.
                discard();
                return;
            }
            // foge do jogador mais próximo
            Player near = level().getNearestPlayer(this, 16);
            if (near != null) {
                // It flees at a fixed 0.15 blocks per tick from the nearest player within 16
                // blocks. With nobody near, its current motion is kept.
                Vec3 away = position().subtract(near.position()).normalize().scale(0.15);
                setDeltaMovement(away);
            }
            // While lit, the cooldown doesn't count down and it neither chases nor attacks.
            return;
        }
        fadeTicks = 0;

        if (lungeCooldown > 0) lungeCooldown--;

        if (getTarget() instanceof Player p && p.isAlive()) {
            // The vector runs from its box centre to the prey's eyes, so it homes in on head
            // height.
            Vec3 to = p.getEyePosition().subtract(getBoundingBox().getCenter());
            double dist = to.length();
            getLookControl().setLookAt(p, 30f, 30f);
            // Vira o corpo para a presa: voa com a frente virada para ela (senão avança de lado).
            float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
            this.setYRot(yaw);
            this.yBodyRot = yaw;
            this.setYHeadRot(yaw);
            // Within 1.6 blocks, eyes to centre, counts as contact.
            if (dist < 1.6 && lungeCooldown == 0) {
                doHurtTarget((ServerLevel) level(), p); // encosta-se e cega
            } else if (dist > 0.5) {
                // mais rápida (+80%) quando a presa não a vê
                double speed = DRIFT * (com.telnevio.entity.ScpVision.canSee(p, this) ? 1.0 : 1.8);
                setDeltaMovement(to.normalize().scale(speed));
            }
        } else if (tickCount % 40 == 0) {
            // Errática sem objectivo.
            setDeltaMovement(new Vec3(
                    getRandom().nextGaussian() * 0.02,
                    getRandom().nextGaussian() * 0.01,
                    getRandom().nextGaussian() * 0.02));
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // Only a landed hit starts the cooldown. A miss leaves it at 0, so it tries again next
            // tick.
            lungeCooldown = 100;
            playSound(ModSounds.SCP0871_SCREAM.get(), 1.2f, 1.0f);
            if (target instanceof ServerPlayer sp) {
                // Blindness lasts 120 ticks (6 s). The shock of 25 applies only to server players.
                sp.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 120, 0));
                SanitySystem.shock(sp, 25f);
            }
            // Teleporta-se para longe do alvo após o ataque.
            Vec3 back = position().subtract(target.position()).normalize().scale(10.0);
            com.telnevio.Compat.randomTeleport(this, getX() + back.x, getY(), getZ() + back.z, false);
        }
        return hit;
    }

    /** Não pode ser empurrada. */
    @Override
    public boolean isPushable() {
        return false;
    }

    // Voa em silêncio: sem passos.
    @Override protected void playStepSound(BlockPos pos, BlockState state) { /* voa */ }
    @Override
    protected SoundEvent getAmbientSound() { return ModSounds.SCP0871_SOB.get(); }
    @Override
    public int getAmbientSoundInterval() { return 120; } // a cada ~6s
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP0871_SOB.get(); }
    @Override
    protected SoundEvent getDeathSound() { return ModSounds.SCP0871_SCREAM.get(); }

    // ---- ANIMAÇÃO: flutua sempre. ----
    private static final RawAnimation FLOAT = RawAnimation.begin().thenLoop("animation.scp0871.float");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single always-looping controller with no transition time.
        controllers.add(new AnimationController<>(this, "body", 0, state -> state.setAndContinue(FLOAT)));
    }
}
