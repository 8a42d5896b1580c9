/*
 * A support staff mob that restores health to hurt allies, either when a player right-clicks it or
 * when its own treat goal picks the nearest hurt ally and walks up to it. Both paths end in
 * treat(), which checks the shared treatCooldown and needsCare() before healing. treat() then arms
 * the cooldown that tick() counts back down. Goals are ordered so floating, fleeing, doors and
 * orders all outrank treating, and treating outranks wandering and looking around.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.registry.ModSounds;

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
import net.minecraft.world.effect.MobEffectInstance;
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
 * Field medic: heals hurt allies within reach.
 *
 * <p>Each treatment restores {@link #HEAL} and grants a brief Regeneration,
 * then the medic waits {@link #TREAT_COOLDOWN} ticks before the next one. The
 * treat goal finds the nearest hurt ally (player or non-Chaos staff) within
 * {@link #SEARCH} blocks and walks over to treat it.</p>
 */
public class MedicEntity extends StaffEntity {

    /** Health restored per treatment — a soft heal, well below full. */
    public static final float HEAL = 6.0F;
    /** Ticks before another treatment is allowed (~10 s). */
    public static final int TREAT_COOLDOWN = 200;
    /** Radius (blocks) to look for someone worth treating. */
    public static final double SEARCH = 12.0;

    /**
     * Ticks left until the next treatment: treat() sets it to TREAT_COOLDOWN and tick() lowers it
     * by one per tick down to zero, so zero means ready.
     */
    private int treatCooldown;

    public MedicEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Navigation has to allow paths through doors for the OpenDoorGoal registered in
        // registerGoals() to have doors on the path to open.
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
        return Role.MEDIC;
    }

    @Override
    public float voicePitch() {
        // Pitch grows linearly with getLook(); a value of 2 gives 1.0 + 0.12 = 1.12.
        return 1.0F + 0.06F * getLook();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence. TreatGoal at 4 claims MOVE and LOOK, so while it runs the
        // stroll and look goals at 6 to 8 stay idle.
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

    /** Whether the medic's next treatment is off cooldown. */
    public boolean canTreat() {
        // Zero or below means ready; the counter never goes under zero because tick() only
        // decrements positive values.
        return treatCooldown <= 0;
    }

    /** Whether {@code e} is hurt enough to be worth a treatment. */
    public static boolean needsCare(LivingEntity e) {
        // A patient must be alive and down at least 4 health from its maximum. With 20 max, 16.5
        // returns false here and 16 passes on.
        if (!e.isAlive() || e.getHealth() > e.getMaxHealth() - 4.0F) return false;
        // Players qualify unless spectating or in creative mode.
        if (e instanceof Player player) return !player.isSpectator() && !player.isCreative();
        // Any other living entity qualifies only as a StaffEntity whose role is not Chaos, so
        // animals and other mobs never do.
        return e instanceof StaffEntity staff && !staff.role().isChaos();
    }

    /**
     * Administers one treatment to {@code patient}. Returns {@code true} if the
     * heal actually went through.
     */
    public boolean treat(LivingEntity patient) {
        // Both rules are checked here, so the right-click path and TreatGoal can call treat()
        // without their own checks. A false return leaves all state untouched.
        if (!canTreat() || !needsCare(patient)) return false;
        // The cooldown is armed before any effect, so the 200-tick wait starts from this tick.
        treatCooldown = TREAT_COOLDOWN;
        patient.heal(HEAL);
        // Adds 100 ticks (5 s) of Regeneration at amplifier 0, which is level I, with this medic
        // as its source.
        patient.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0), this);
        playTriggered("action", "talk");
        // A null player argument makes the sound play for every nearby player, the treated one
        // included.
        level().playSound(null, patient.getX(), patient.getY(), patient.getZ(),
                ModSounds.MEDIC_HEAL.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        // Particles are only sent from the server level: three hearts 0.3 blocks above the
        // patient's head, with small spread and zero speed.
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HEART,
                    patient.getX(), patient.getY() + patient.getBbHeight() + 0.3, patient.getZ(),
                    3, 0.3, 0.2, 0.3, 0.0);
        }
        // Only players get the green feedback message; treated staff are healed silently.
        if (patient instanceof Player player) {
            Compat.message(player,
                    Component.translatable("message.telnevio.medic.treat")
                            .withStyle(ChatFormatting.GREEN), true);
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Counts down after the base tick; at 20 ticks per second the 200-tick cooldown lasts 10
        // seconds.
        if (treatCooldown > 0) treatCooldown--;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A weapon-holding player passes and a sneaking player goes to the base handler before any
        // treatment is tried. A spectator or a cowering medic gets no response.
        if (holdsWeapon(player, hand)) return InteractionResult.PASS;
        if (player.isShiftKeyDown()) return super.mobInteract(player, hand);
        if (player.isSpectator() || isCowering()) return InteractionResult.PASS;

        // Treatment and messaging run only on the server; the client side only returns the
        // Compat.success result.
        if (!level().isClientSide()) {
            getNavigation().stop();
            getLookControl().setLookAt(player);
            // On a failed treat, needsCare tells the cases apart. A player who is still hurt was
            // blocked by the cooldown (busy); otherwise the player is fine.
            if (!treat(player)) {
                speak(ModSounds.RESEARCHER_TALK.get(), true);
                Compat.message(player, Component.translatable(needsCare(player)
                        ? "message.telnevio.medic.busy" : "message.telnevio.medic.fine")
                                .withStyle(ChatFormatting.GRAY), true);
            }
        }
        return Compat.success(level().isClientSide());
    }

    /** Walks to and patches up the nearest hurt ally. */
    class TreatGoal extends Goal {
        /**
         * Set by canUse and cleared by stop; tick relies on it being non-null between the two.
         */
        private LivingEntity patient;

        TreatGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Skips the entity scan entirely while on cooldown, under an order, or cowering.
            if (!canTreat() || getOrder() != ORDER_NONE || isCowering()) return false;
            // The box grows by 12 blocks on each side, so its corners reach farther than 12 in
            // straight-line distance. The medic itself is excluded.
            List<LivingEntity> hurt = level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(SEARCH),
                    candidate -> candidate != MedicEntity.this && needsCare(candidate));
            LivingEntity best = null;
            double bestDist = Double.MAX_VALUE;
            // Keeps the candidate with the smallest squared distance; ties keep the first one
            // found. An empty list leaves best null, so the goal does not start.
            for (LivingEntity e : hurt) {
                double d = e.distanceToSqr(MedicEntity.this);
                if (d < bestDist) {
                    best = e;
                    bestDist = d;
                }
            }
            patient = best;
            return patient != null;
        }

        @Override
        public boolean canContinueToUse() {
            // The squared limit 12*12*2 = 288 lets the patient drift to about 17 blocks before the
            // medic gives up. Healing to within 4 of max or the cooldown starting also ends the
            // goal.
            return patient != null && canTreat() && needsCare(patient)
                    && patient.distanceToSqr(MedicEntity.this) < SEARCH * SEARCH * 2;
        }

        @Override
        public void stop() {
            patient = null;
            getNavigation().stop();
        }

        @Override
        public void tick() {
            getLookControl().setLookAt(patient);
            // 6.25 is 2.5 blocks squared; within that range the medic stops and treats. After that
            // canTreat turns false and the goal ends.
            if (distanceToSqr(patient) <= 6.25) {
                getNavigation().stop();
                treat(patient);
            } else if (tickCount % 10 < 2) {
                getNavigation().moveTo(patient, 0.9);
            }
        }
    }
}
