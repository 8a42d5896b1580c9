package com.telnevio.entity;

import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableInstanceCache;
import com.telnevio.anim.GeckoLibUtil;
import com.telnevio.anim.GeoEntity;
import com.telnevio.registry.ModAttachments;
import com.telnevio.system.Facility;
import com.telnevio.system.LightFlicker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Base for SCPs: a {@link Monster} with a GeckoLib animation cache, light flickering around it,
 * breach traces, a home territory and persistence.
 */
public abstract class ScpEntity extends Monster implements GeoEntity {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    private boolean breachSpawn;
    /** Light positions around this SCP, refreshed periodically by {@link #tick}. */
    private final List<BlockPos> nearbyLights = new ArrayList<>();
    private int lightScanCooldown;

    /** Horizontal radius of the territory around {@link #getHome()}. */
    public static final double HOME_RADIUS = 40;
    /** Allowed vertical distance from the home either way. */
    public static final double HOME_DEPTH = 10;

    /** Territory centre; null means unrestricted. */
    private @Nullable BlockPos home;

    protected ScpEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 30;
    }

    /** Death-animation ticks before removal. */
    protected int deathDuration() {
        return 20;
    }

    /** The death pose plays out, then the body vanishes. */
    protected void tickDeath() {
        this.deathTime++;
        // Only the server removes the body. The isRemoved check keeps the event and the removal
        // from repeating if this runs again after removal.
        if (this.deathTime >= this.deathDuration() && !this.level().isClientSide() && !this.isRemoved()) {
            this.level().broadcastEntityEvent(this, (byte) 60); // smoke poof on vanish
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    /** Radius of the light scan around this SCP. */
    protected int flickerRadius() { return 9; }

    /** Chance per roll (about once a second) that nearby lights flicker. */
    protected float flickerChance() {
        return 0.35F;
    }

    /** 0..1 — how much this SCP's proximity weighs on an observer's sanity. */
    public abstract float sanityPressure();

    /** Whether this SCP is currently a threat (it has a target). */
    public boolean isActiveThreat() {
        return getTarget() != null;
    }

    @Override
    public void tick() {
        super.tick();
        // Vanilla ticking in super.tick() still runs on the client and while dying. Only the
        // flicker and trace logic below is server-side and for living SCPs.
        if (!(this.level() instanceof ServerLevel sl) || !this.isAlive()) return;
        // Runs once a second, staggered per entity.
        int slot = (this.tickCount + this.getId()) % 20;
        // Only one tick in twenty gets past here. Adding the id spreads entities over different
        // ticks: id 7 runs when tickCount is 13, 33, 53 and so on.
        if (slot != 0) return;
        // Re-scan the nearby lights every fourth run.
        if (--this.lightScanCooldown <= 0) {
            // The cooldown starts at 0, so the first run scans at once. After that the scan
            // repeats every fourth run, about every four seconds.
            this.lightScanCooldown = 4;
            LightFlicker.scan(sl, this.blockPosition(), this.flickerRadius(), this.nearbyLights);
        }
        LightFlicker.flickerSome(sl, this.nearbyLights, this.flickerChance(), this.getRandom());
        // A breach SCP on the move leaves a trace now and then.
        if (this.breachSpawn && this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4
                && this.getRandom().nextInt(10) == 0) {
            // About one run in ten leaves a trace. The flag is true for roughly a third of those.
            Facility.leaveTrace(sl, this.blockPosition(), this.getRandom().nextInt(3) == 0);
        }
    }

    public boolean isBreachSpawn() {
        return this.breachSpawn;
    }

    public void setBreachSpawn(boolean breachSpawn) {
        this.breachSpawn = breachSpawn;
    }

    /** SCPs never despawn by distance. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        // Opts out of the normal despawn checks alongside removeWhenFarAway.
        return true;
    }

    /** SCPs cannot be leashed. */
    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /** SCPs despawn in peaceful difficulty. */
    @Override
    protected boolean shouldDespawnInPeaceful() {
        return true;
    }

    /** SCPs are immune to suffocation in walls, drowning and cramming. */
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        if (source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.DROWN) || source.is(DamageTypes.CRAMMING)) {
            return true;
        }
        return super.isInvulnerableTo(level, source);
    }

    /** Valid prey/target for every SCP: alive, not creative/spectator, and not in the grace period. */
    public static boolean isPrey(Player player) {
        return player.isAlive() && !player.isSpectator() && !player.isCreative() && !inGrace(player);
    }

    /** Whether the player is in the grace period (only tracked server side). */
    public static boolean inGrace(Player player) {
        // Always false on the client, so there isPrey ignores grace.
        return !player.level().isClientSide() && ModAttachments.HORROR_STATE.get(player).graceTicks > 0;
    }

    // ─── Territory ──────────────────────────────────────────────────────────────────────────────

    public @Nullable BlockPos getHome() {
        return this.home;
    }

    public void setHome(@Nullable BlockPos home) {
        // Stores an immutable copy, so a caller reusing a mutable position cannot move the home
        // afterwards.
        this.home = home == null ? null : home.immutable();
    }

    /**
     * Whether the target lies within {@link #HOME_RADIUS} horizontally and {@link #HOME_DEPTH}
     * vertically of the home; always true without a home.
     */
    public boolean isInTerritory(Entity target) {
        if (this.home == null) {
            return true;
        }
        // The offset measures from the block centre. With a home x of 10 the centre is 10.5, so a
        // target at x 50.5 is exactly 40 out and still inside.
        double dx = target.getX() - (this.home.getX() + 0.5);
        double dz = target.getZ() - (this.home.getZ() + 0.5);
        // Squared distances avoid a square root (40² = 1600). The vertical check uses the raw
        // block Y, so a home at Y 64 accepts 54 to 74.
        return dx * dx + dz * dz <= HOME_RADIUS * HOME_RADIUS
            && Math.abs(target.getY() - this.home.getY()) <= HOME_DEPTH;
    }

    // --- persistence ------------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        // The finally writes the tag, even half-filled, when the superclass save throws; the
        // exception still propagates.
        try {
            super.addAdditionalSaveData(output);
            tag.putBoolean("BreachSpawn", this.breachSpawn);
            if (this.home != null) {
                Nbt.putBlockPos(tag, "Home", this.home);
            }
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        this.breachSpawn = Nbt.getBoolean(tag, "BreachSpawn");
        this.home = Nbt.getBlockPos(tag, "Home");
    }

    // --- animation --------------------------------------------------------------------------

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    /** Controller trigger that never fails a tick over an animation. */
    protected void playTriggered(String controller, String animation) {
        try {
            this.triggerAnim(controller, animation);
        } catch (RuntimeException ignored) {
            // controller not registered on this instance, or invoked off a usable level
        }
    }
}
