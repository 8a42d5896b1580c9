/*
 * Makes a hazmat staff mob that removes poison, wither, hunger, weakness and slowness from nearby
 * eligible entities and damages SCP-610 flesh in range. Two tick counters gate the work:
 * treatCooldown limits treat to one patient per 160 ticks, and sprayCooldown limits sprayFlesh to
 * one spray per 20 ticks. tick counts both down. SprayGoal and TreatGoal call those methods from
 * the AI, and mobInteract lets a player ask for treatment directly. All three paths go through the
 * same checks, so a treatment a player asks for also starts the cooldown that TreatGoal waits on.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Hazmat technician: clears poison, wither, hunger, weakness and slowness off nearby players and
 * staff, and sprays any {@link Scp610Entity} in reach. Flees SCPs through the inherited
 * {@link FleeScpGoal}.
 */
public class DeconTechnicianEntity extends StaffEntity {

    public static final int TREAT_COOLDOWN = 160; // 8 s between patients
    public static final float SPRAY_DAMAGE = 6.0f;
    /**
     * Straight-line reach of the spray in blocks; sprayFlesh compares squared distances, so the
     * limit is 25.
     */
    public static final double SPRAY_RANGE = 5.0;
    /**
     * How far TreatGoal's search box extends from the technician's bounding box on each axis.
     */
    public static final double SEARCH = 12.0;

    /**
     * Ticks until treat may run again; 0 means ready.
     */
    private int treatCooldown;
    /**
     * Ticks until sprayFlesh may run again; it is set to 20 after each spray.
     */
    private int sprayCooldown;

    public DeconTechnicianEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Lets the path finder plan routes through doors; OpenDoorGoal then opens the doors on
        // those routes.
        if (getNavigation() instanceof GroundPathNavigation ground) ground.setCanOpenDoors(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override public Role role() { return Role.HAZMAT; }

    @Override public float voicePitch() { return 1.0f + getLook() * 0.06f; }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new SprayGoal());                 // SCP-610 flesh in reach → spray it
        goalSelector.addGoal(2, new FleeScpGoal(this, 10.0, 1.3D)); // other SCPs: run
        goalSelector.addGoal(3, new OpenDoorGoal(this, true));
        addOrderGoal(3);
        goalSelector.addGoal(4, new TreatGoal());                 // treat contaminated people
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override protected net.minecraft.sounds.SoundEvent orderLine() { return ModSounds.RESEARCHER_TALK.get(); }

    @Override protected net.minecraft.sounds.SoundEvent panicLine() { return ModSounds.RESEARCHER_PANIC.get(); }

    /**
     * Depends only on the cooldown; it does not check whether anyone needs care.
     */
    public boolean canTreat() { return treatCooldown <= 0; }

    /** Contaminated, and either a player in survival/adventure or non-chaos staff. */
    public static boolean needsCare(net.minecraft.world.entity.LivingEntity e) {
        // Only players and StaffEntity instances can qualify. A player in spectator or creative
        // mode is skipped, and so is staff whose role is chaos.
        return e.isAlive() && contaminated(e)
                && (e instanceof Player p
                        ? (!p.isSpectator() && !p.isCreative())
                        : (e instanceof StaffEntity s && !s.role().isChaos()));
    }

    /** Has any ailment the spray treats. */
    public static boolean contaminated(net.minecraft.world.entity.LivingEntity e) {
        // True if any one of the five treatable effects is present.
        return e.hasEffect(MobEffects.POISON) || e.hasEffect(MobEffects.WITHER)
                || e.hasEffect(MobEffects.HUNGER) || e.hasEffect(MobEffects.WEAKNESS)
                || e.hasEffect(MobEffects.SLOWNESS);
    }

    /** Scrubs every treatable effect off the patient. */
    public boolean treat(net.minecraft.world.entity.LivingEntity patient) {
        // Fails without side effects when the cooldown is still running or the patient doesn't
        // qualify.
        if (!canTreat() || !needsCare(patient)) return false;
        // The cooldown is set before the effects are removed, so every successful treatment starts
        // it, whichever caller triggered it.
        treatCooldown = TREAT_COOLDOWN;
        patient.removeEffect(MobEffects.POISON);
        patient.removeEffect(MobEffects.WITHER);
        patient.removeEffect(MobEffects.HUNGER);
        patient.removeEffect(MobEffects.WEAKNESS);
        patient.removeEffect(MobEffects.SLOWNESS);
        playTriggered("action", "talk");
        level().playSound(null, patient.getX(), patient.getY(), patient.getZ(),
                ModSounds.HAZMAT_SPRAY.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.0f);
        // Particles are sent only from the server level; the sound call above runs on whichever
        // side calls treat.
        if (level() instanceof net.minecraft.server.level.ServerLevel server) {
            server.sendParticles(ParticleTypes.CLOUD, patient.getX(), patient.getY() + patient.getBbHeight() + 0.3,
                    patient.getZ(), 3, 0.3, 0.2, 0.3, 0.0);
        }
        if (patient instanceof Player player) {
            Compat.message(player, Component.translatable("message.telnevio.hazmat.treat")
                    .withStyle(ChatFormatting.GREEN), true);
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Both counters count down once per tick, after the inherited tick has run.
        if (treatCooldown > 0) treatCooldown--;
        if (sprayCooldown > 0) sprayCooldown--;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (holdsWeapon(player, hand)) return InteractionResult.PASS;
        if (player.isShiftKeyDown()) return super.mobInteract(player, hand);
        if (player.isSpectator() || isCowering()) return InteractionResult.PASS;
        if (!level().isClientSide()) {
            getNavigation().stop();
            getLookControl().setLookAt(player);
            // A failed treat with needsCare still true can only mean the cooldown is running, so
            // the player hears "busy"; otherwise they are told they are "fine".
            if (!treat(player)) {
                speak(ModSounds.RESEARCHER_TALK.get(), true);
                Compat.message(player, Component.translatable(needsCare(player)
                                ? "message.telnevio.hazmat.busy" : "message.telnevio.hazmat.fine")
                        .withStyle(ChatFormatting.GRAY), true);
            }
        }
        return Compat.success(level().isClientSide());
    }

    /** Sprays SCP-610 flesh in reach with toxic damage; true if it was hurt. */
    public boolean sprayFlesh(Scp610Entity flesh) {
        // Does nothing on the client, so the damage and effects happen on the server only.
        if (!(level() instanceof net.minecraft.server.level.ServerLevel server)) return false;
        // Compares squared distances: flesh 6 blocks away gives 36 > 25 and is rejected.
        if (sprayCooldown > 0 || flesh.distanceToSqr(this) > SPRAY_RANGE * SPRAY_RANGE) return false;
        // Allows one spray per second; SprayGoal calls this every tick, and this counter throttles
        // it.
        sprayCooldown = 20;
        getLookControl().setLookAt(flesh);
        server.playSound(null, getX(), getY(), getZ(), ModSounds.HAZMAT_SPRAY.get(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.2f);
        server.sendParticles(ParticleTypes.CLOUD, flesh.getX(), flesh.getY() + 0.5, flesh.getZ(),
                8, 0.4, 0.3, 0.4, 0.02);
        // The result is whatever Compat.hurt reports for the toxic-air damage.
        return Compat.hurt(flesh, Compat.damage(server, ModTags.TOXIC_AIR, this), SPRAY_DAMAGE);
    }

    /** Stands still and sprays the first living SCP-610 flesh in reach. */
    class SprayGoal extends Goal {
        /**
         * Reset on every canUse call, since this goal doesn't override canContinueToUse, which by
         * default runs canUse again.
         */
        private Scp610Entity flesh;
        SprayGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // The box reaches SPRAY_RANGE on each axis, so its corners lie beyond that range.
            // sprayFlesh rejects those targets, but the technician still stands still.
            java.util.List<Scp610Entity> near = level().getEntitiesOfClass(Scp610Entity.class,
                    getBoundingBox().inflate(SPRAY_RANGE), e -> e.isAlive());
            // Takes the first entry in the list, not the nearest one.
            flesh = near.isEmpty() ? null : near.get(0);
            return flesh != null;
        }

        @Override
        public void tick() {
            // Keeps the technician in place for as long as living flesh is in the box, even while
            // the cooldown blocks the spray.
            getNavigation().stop();
            sprayFlesh(flesh);
        }
    }

    /** Heads for the nearest contaminated person who needs care and treats them. */
    class TreatGoal extends Goal {
        private net.minecraft.world.entity.LivingEntity patient;
        TreatGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // Doesn't look for patients during the cooldown, while the mob has an order, or while
            // it cowers.
            if (!canTreat() || getOrder() != ORDER_NONE || isCowering()) return false;
            java.util.List<net.minecraft.world.entity.LivingEntity> patients = level().getEntitiesOfClass(
                    net.minecraft.world.entity.LivingEntity.class, getBoundingBox().inflate(SEARCH),
                    e -> e != DeconTechnicianEntity.this && needsCare(e));
            net.minecraft.world.entity.LivingEntity best = null;
            double bestDist = Double.MAX_VALUE;
            // Keeps the smallest squared distance, e.g. patients at 40 and 9 leave the one at 9 (3
            // blocks).
            for (net.minecraft.world.entity.LivingEntity e : patients) {
                double d = e.distanceToSqr(DeconTechnicianEntity.this);
                if (d < bestDist) { best = e; bestDist = d; }
            }
            patient = best;
            return best != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends right after a successful treat, since that starts the cooldown. It also ends
            // when the patient no longer qualifies or moves past about 17 blocks (squared 288).
            return patient != null && canTreat() && needsCare(patient)
                    && patient.distanceToSqr(DeconTechnicianEntity.this) < 288.0;
        }

        @Override
        public void stop() { patient = null; getNavigation().stop(); }

        @Override
        public void tick() {
            getLookControl().setLookAt(patient);
            // Treats from up to 2.5 blocks away (squared 6.25).
            if (distanceToSqr(patient) <= 6.25) {
                getNavigation().stop();
                treat(patient);
            } else if (tickCount % 10 < 2) {
                getNavigation().moveTo(patient, 0.9D);
            }
        }
    }
}
