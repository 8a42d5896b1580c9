/*
 * A support staff mob that restores sanity through SanitySystem to shaken players and clears their
 * nausea and blindness. It acts on a right-click or through a treat goal that seeks the nearest
 * shaken player. Both routes go through treat(), which tests the shared treatCooldown and
 * needsCare() before acting and arms the 300-tick cooldown that tick() counts back down. Floating,
 * fleeing, doors and orders outrank treating, which outranks wandering and looking.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
 * Psychologist: a slow soft-heal that works on SANITY instead of health
 * (and doubles as a nausea/blindness purge).
 *
 * <p>Like the {@link MedicEntity}, its {@link TreatGoal} walks to the nearest
 * shaken player within {@link #SEARCH} blocks.</p>
 */
public class PsychologistEntity extends StaffEntity {

    /** Sanity restored per treatment. */
    public static final float CALM = 25.0F;
    /** Only patients below this sanity are worth a therapy session. */
    public static final float SHAKEN = 75.0F;
    /** Ticks before another session is allowed (~15 s — slower than medic). */
    public static final int TREAT_COOLDOWN = 300;
    /** Radius (blocks) to look for a shaken patient. */
    public static final double SEARCH = 12.0;

    /**
     * Ticks left until the next session: zero means ready, treat() sets it to 300, and tick()
     * lowers it by one per tick.
     */
    private int treatCooldown;

    public PsychologistEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Navigation has to allow door paths for the OpenDoorGoal registered in registerGoals() to
        // have doors to open.
        if (getNavigation() instanceof GroundPathNavigation ground) {
            ground.setCanOpenDoors(true);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public Role role() {
        return Role.PSYCH;
    }

    @Override
    public float voicePitch() {
        return 1.0F + 0.06F * getLook();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence. TreatGoal at 4 claims MOVE and LOOK, so the stroll and
        // look goals at 6 to 8 wait while it runs.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FleeScpGoal(this, 14.0, 1.4));
        goalSelector.addGoal(2, new OpenDoorGoal(this, true));
        addOrderGoal(3);
        goalSelector.addGoal(4, new TreatGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected SoundEvent orderLine() {
        return ModSounds.RESEARCHER_TALK.get();
    }

    @Override
    protected SoundEvent panicLine() {
        return ModSounds.RESEARCHER_PANIC.get();
    }

    /** Whether the psychologist's next session is off cooldown. */
    public boolean canTreat() {
        // Zero or below means ready; tick() only decrements positive values, so the counter stops
        // at zero.
        return treatCooldown <= 0;
    }

    /** Whether {@code e} is worth a session — a shaken, non-spectator, non-creative player. */
    public static boolean needsCare(LivingEntity e) {
        // Only server-side players qualify, so on the client this is always false and staff mobs
        // are never patients. Spectators and creative players are skipped too.
        if (!e.isAlive() || !(e instanceof ServerPlayer player)
                || player.isSpectator() || player.isCreative()) return false;
        // Strictly below 75: a player at exactly 75 sanity is left alone, while one at 74 gets a
        // session.
        return SanitySystem.getSanity(player) < SHAKEN;
    }

    /** Runs one therapy session on {@code patient}. Returns true if it counted. */
    public boolean treat(LivingEntity patient) {
        // Both checks sit here so the right-click path and TreatGoal share them; a false return
        // changes no state.
        if (!canTreat() || !needsCare(patient)) return false;
        // Armed before any effect, starting a 300-tick (15 s) wait from this tick.
        treatCooldown = TREAT_COOLDOWN;
        // The cast holds because needsCare passed only for a ServerPlayer; each session asks
        // SanitySystem to add CALM, 25.
        SanitySystem.addSanity((ServerPlayer) patient, CALM);
        // It also clears nausea and blindness.
        patient.removeEffect(MobEffects.NAUSEA);
        patient.removeEffect(MobEffects.BLINDNESS);
        playTriggered("action", "talk");
        // A null player argument plays the sound for every nearby player, the patient included.
        level().playSound(null, patient.getX(), patient.getY(), patient.getZ(),
                ModSounds.PSYCH_CALM.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        // Server only: three note particles 0.3 blocks above the patient's head, with small spread
        // and zero speed.
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.NOTE,
                    patient.getX(), patient.getY() + patient.getBbHeight() + 0.3, patient.getZ(),
                    3, 0.3, 0.2, 0.3, 0.0);
        }
        // Players are the only entities needsCare admits, so every successful session ends with
        // the green message.
        if (patient instanceof Player player) {
            Compat.message(player, Component.translatable("message.telnevio.psych.treat")
                    .withStyle(ChatFormatting.GREEN), true);
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs after the base tick; 300 ticks is 15 seconds at 20 ticks per second.
        if (treatCooldown > 0) treatCooldown--;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A weapon-holding player passes and a sneaking player goes to the base handler. A
        // spectator or a cowering psychologist gets no response.
        if (holdsWeapon(player, hand)) return InteractionResult.PASS;
        if (player.isShiftKeyDown()) return super.mobInteract(player, hand);
        if (player.isSpectator() || isCowering()) return InteractionResult.PASS;

        // Only the server treats and sends messages; the client side only returns the
        // Compat.success result.
        if (!level().isClientSide()) {
            getNavigation().stop();
            getLookControl().setLookAt(player);
            // If the session fails, needsCare separates the cases. A player who is still shaken
            // was blocked by the cooldown (busy); otherwise the player is fine.
            if (!treat(player)) {
                speak(ModSounds.RESEARCHER_TALK.get(), true);
                Compat.message(player, Component.translatable(needsCare(player)
                        ? "message.telnevio.psych.busy" : "message.telnevio.psych.fine")
                                .withStyle(ChatFormatting.GRAY), true);
            }
        }
        return Compat.success(level().isClientSide());
    }

    /** Walks to and calms the nearest shaken patient. */
    class TreatGoal extends Goal {
        /**
         * Set by canUse and cleared by stop; tick assumes it is non-null while the goal runs.
         */
        private LivingEntity patient;

        TreatGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Skips the scan while on cooldown, under an order, or cowering.
            if (!canTreat() || getOrder() != ORDER_NONE || isCowering()) return false;
            // The box reaches 12 blocks out on each side of the psychologist. Since needsCare
            // admits only server players, the list holds players alone.
            List<LivingEntity> shaken = level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(SEARCH),
                    candidate -> candidate != PsychologistEntity.this && needsCare(candidate));
            LivingEntity best = null;
            double bestDist = Double.MAX_VALUE;
            // The nearest by squared distance wins, with the first found kept on ties. An empty
            // list leaves patient null, so the goal does not start.
            for (LivingEntity e : shaken) {
                double d = e.distanceToSqr(PsychologistEntity.this);
                if (d < bestDist) { best = e; bestDist = d; }
            }
            patient = best;
            return patient != null;
        }

        @Override
        public boolean canContinueToUse() {
            // The squared limit 12*12*2 = 288 lets the patient get about 17 blocks away. Sanity
            // reaching 75 or the cooldown starting also ends the goal.
            return patient != null && canTreat() && needsCare(patient)
                    && patient.distanceToSqr(PsychologistEntity.this) < SEARCH * SEARCH * 2;
        }

        @Override
        public void stop() {
            patient = null;
            getNavigation().stop();
        }

        @Override
        public void tick() {
            getLookControl().setLookAt(patient);
            // 6.25 is 2.5 blocks squared; inside that range the psychologist stops and treats,
            // after which the cooldown ends the goal.
            if (distanceToSqr(patient) <= 6.25) {
                getNavigation().stop();
                treat(patient);
            } else if (tickCount % 10 < 2) {
                getNavigation().moveTo(patient, 0.9);
            }
        }
    }
}
