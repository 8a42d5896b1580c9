package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
 * SCP-076 — "Abel". Um gigante humanoide violento. Cada morte que causa lhe dá mais um nível de Rage (mais dano).
 * Ao ser morto por uma criatura, volta 60s depois no mesmo sítio, ainda mais furioso.
 */
public class Scp076Entity extends ScpEntity {

    /** Tempo até a ressurreição após a morte: 60s = 1200 ticks. */
    public static final int REFORM_TICKS = 20 * 60;
    /** Dano básico (sem Rage). */
    public static final double BASE_DAMAGE = 12;
    /** Dano extra por nível de Rage. */
    public static final double RAGE_STEP = 2;
    /** Rage máxima. */
    public static final int MAX_RAGE = 5;

    /** Um Abel que morreu à espera de voltar: onde e quando, e com que fúria renasce. */
    private record Reform(ResourceKey<Level> dimension, BlockPos pos, long at, int rage) {}

    /**
     * The queue lives only in memory and is shared by every level under its own lock. Pending
     * returns are lost when the server process stops.
     */
    private static final List<Reform> PENDING = new ArrayList<>();

    private int rage;

    // ---- ANIMAÇÕES ----
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp076.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp076.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp076.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp076.death");

    public Scp076Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 40;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 48)
                .add(Attributes.ARMOR, 6)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.ATTACK_DAMAGE, BASE_DAMAGE);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.25, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class, 10, true, false,
                (p, srv) -> p instanceof Player ply && isPrey(ply) && isInTerritory(ply)));
        // Também caça funcionários dentro do território.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<StaffEntity>(this, StaffEntity.class, 10,
                true, false, (e, srv) -> e instanceof StaffEntity s && s.isAlive() && isInTerritory(s)));
    }

    public int getRage() {
        return rage;
    }

    /** Fixa o nível de Rage (0..5) e ajusta o dano de ataque. */
    public void setRage(int rage) {
        // The value is clamped to 0..MAX_RAGE, so callers may pass rage + 1 freely. Damage is 12 +
        // 2 × rage: rage 0 gives 12, rage 5 gives 22.
        this.rage = Math.max(0, Math.min(MAX_RAGE, rage));
        // When the attribute is absent, only the clamped rage is stored.
        if (getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(BASE_DAMAGE + RAGE_STEP * this.rage);
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The animation and the slash sound run on every swing, hit or miss.
        playTriggered("action", "attack");
        // Som de corte a cada golpe; rugido ao matar (ganha mais um nível de Rage).
        playSound(ModSounds.SCP076_SLASH.get(), 1f, 0.9F + getRandom().nextFloat() * 0.2F);
        // Rage grows only when this hit lands and leaves a living target dead.
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity t && !t.isAlive()) {
            setRage(rage + 1);
            playSound(ModSounds.SCP076_ROAR.get(), 1.4f, 0.9F);
        }
        return hit;
    }

    /**
     * Ao ser morto por uma criatura, agenda a volta 60s depois (já com mais um nível de Rage, capado).
     */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Only deaths credited to a living attacker schedule a return, so other deaths are final.
        // rage + 1 may exceed MAX_RAGE here; setRage clamps it on reform.
        if (level() instanceof ServerLevel sl && source.getEntity() instanceof LivingEntity) {
            scheduleReform(sl, blockPosition(), rage + 1);
        }
    }

    // ------------------------------------------------------------------
    // Ressurreição temporizada (fila estática em memória, filtrada por dimensão)
    // ------------------------------------------------------------------

    /** Agenda uma ressurreição 60s depois, neste level, onde caiu. */
    public static void scheduleReform(ServerLevel level, BlockPos pos, int rage) {
        synchronized (PENDING) {
            // The position is stored immutable so later changes to a mutable BlockPos can't move
            // the spot. The entry is due 1200 ticks after this level's current game time.
            PENDING.add(new Reform(level.dimension(), pos.immutable(), level.getGameTime() + REFORM_TICKS, rage));
        }
    }

    /** Quantas ressurreições estão em espera. */
    public static int pendingReforms() {
        synchronized (PENDING) {
            return PENDING.size();
        }
    }

    /**
     * Reerge os Abeis cujo tempo chegou. {@code now=true} ignora o relógio. Devolve quantos voltaram.
     */
    public static int tickReforms(MinecraftServer server, boolean now) {
        int back = 0;
        synchronized (PENDING) {
            Iterator<Reform> it = PENDING.iterator();
            while (it.hasNext()) {
                Reform r = it.next();
                // Each entry is timed against its own dimension's clock.
                ServerLevel level = server.getLevel(r.dimension());
                // An entry whose dimension the server no longer returns is dropped rather than
                // kept.
                if (level == null) {
                    it.remove();
                    continue;
                }
                if (!now && level.getGameTime() < r.at()) continue;
                // The entry is removed before spawning, so a failed spawn is lost, not retried.
                // back counts only successful returns.
                it.remove();
                if (reform(level, r.pos(), r.rage()) != null) back++;
            }
        }
        return back;
    }

    /** Materializa um Abel vivo no ponto, com o nível de Rage dado, com fumaça e som. */
    public static Scp076Entity reform(ServerLevel level, BlockPos pos, int rage) {
        // When creation yields null, the caller gets null and tickReforms does not count it.
        Scp076Entity abel = com.telnevio.Compat.create(ModEntities.SCP076.get(), level);
        if (abel == null) return null;
        // The entity is centred on the block and given a random facing.
        Compat.moveTo(abel, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360F, 0);
        // Rage is set before the entity joins the level, so it enters with its damage already
        // raised.
        abel.setRage(rage);
        level.addFreshEntity(abel);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                40, 0.4, 1.0, 0.4, 0.02);
        level.playSound(null, pos, ModSounds.SCP076_REFORM.get(), SoundSource.HOSTILE, 1.5f, 0.8F);
        return abel;
    }

    // Constante e intimidador.
    @Override public float sanityPressure() { return 1.0f; }

    @Override protected int deathDuration() { return 28; }

    // ---- SONS ----
    @Override
    protected SoundEvent getAmbientSound() { return ModSounds.SCP076_ROAR.get(); }
    @Override
    public int getAmbientSoundInterval() { return 300; }
    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return ModSounds.SCP076_ROAR.get(); }

    // ------------------------------------------------------------------
    // Persistência: o Rage é guardado com a entidade.
    // ------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        // The tag is written in finally, so output still receives it if the parent save throws,
        // though then without Rage.
        try {
            super.addAdditionalSaveData(output);
            tag.putInt("Rage", rage);
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        // This runs after the parent load, so the damage attribute is recomputed from the stored
        // Rage last.
        setRage(Nbt.getInt(tag, "Rage"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}
