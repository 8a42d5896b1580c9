package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableInstanceCache;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.GeckoLibUtil;
import com.telnevio.anim.GeoEntity;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Recon drone — a gravity-free {@link Mob} with no AI, steered by its pilot through {@link #control}.
 * It runs on a battery; when that runs out, the pilot is gone or too far away, or it takes any hit,
 * it is recalled: it goes back into the pilot's inventory as an item (remaining battery stored as
 * item damage), or drops if that isn't possible.
 */
public class DroneEntity extends Mob implements GeoEntity {

    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.drone.fly");

    /** Blocks per tick of steering force. */
    public static final double SPEED = 0.32;
    /** Leashed to the pilot — past this it auto-returns. */
    public static final double MAX_RANGE = 96.0;

    /** pilot → their drone, so content can find it ({@link #of}) and {@link #clearAll} can wipe it. */
    private static final Map<UUID, DroneEntity> ACTIVE = new HashMap<>();

    /**
     * One animation cache exists per drone. GeoEntity hands it out through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Who flies it, or null. */
    private UUID owner;
    /** Ticks of battery left (1200 unless set at launch). */
    private int battery = 1200;
    /**
     * These are ticks since the last control() call. Past 4, the drone coasts to a stop.
     */
    private int idleTicks;
    private boolean recalled;

    public DroneEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        setNoGravity(true); // hangs in the air
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30);
    }

    /** Spawns {@code pilot}'s drone just ahead of their eyes with {@code batteryTicks} of battery; null if it can't be created. */
    public static DroneEntity launch(ServerPlayer pilot, int batteryTicks) {
        DroneEntity drone = Compat.create(ModEntities.DRONE.get(), pilot.level());
        // Nothing is placed or registered when creation fails.
        if (drone == null) return null;
        // It spawns 1.2 blocks along the look direction and 0.2 below eye level.
        Vec3 at = pilot.getEyePosition().add(pilot.getViewVector(1.0F).scale(1.2));
        Compat.moveTo(drone, at.x, at.y - 0.2, at.z, pilot.getYRot(), 0.0F);
        drone.owner = pilot.getUUID();
        drone.battery = batteryTicks;
        // never despawns on its own
        drone.setPersistenceRequired();
        pilot.level().addFreshEntity(drone);
        // This replaces any earlier entry for the pilot. An older drone stays in the world but is
        // no longer returned by of().
        ACTIVE.put(pilot.getUUID(), drone);
        return drone;
    }

    /** The pilot's live drone, or null. */
    public static DroneEntity of(Player pilot) {
        DroneEntity drone = ACTIVE.get(pilot.getUUID());
        return drone != null && drone.isAlive() ? drone : null;
    }

    public static void clearAll() { ACTIVE.clear(); }

    /** Battery left, in ticks. */
    public int battery() { return battery; }

    /** Steering input from the pilot. Each axis is clamped to -1/0/+1. */
    public void control(int forward, int strafe, int climb, float yaw) {
        idleTicks = 0;
        setYRot(yaw);
        setYHeadRot(yaw);
        yBodyRot = yaw;
        float rad = yaw * Mth.DEG_TO_RAD;
        // Yaw 0 points along +Z, and yaw 90 along -X.
        Vec3 ahead = new Vec3(-Mth.sin(rad), 0.0, Mth.cos(rad));      // where it's pointing
        Vec3 right = new Vec3(-ahead.z, 0.0, ahead.x);                // and sideways, for strafing
        Vec3 move = ahead.scale(Mth.clamp(forward, -1, 1))
                .add(right.scale(-Mth.clamp(strafe, -1, 1)));
        // Forward plus strafe together has length √2, which is scaled back to 1 so diagonals
        // aren't faster. Climb is added afterwards at 0.7 × 0.32 = 0.224 blocks per tick.
        if (move.lengthSqr() > 1) move = move.normalize();
        setDeltaMovement(move.scale(SPEED).add(0.0, Mth.clamp(climb, -1, 1) * SPEED * 0.7, 0.0));
    }

    @Override
    public void tick() {
        super.tick();
        // Battery drain, idle damping and recall happen only on the server.
        if (level().isClientSide()) return;
        // Velocity falls by 40% per idle tick: 0.32, then 0.192, then 0.115.
        if (++idleTicks > 4) setDeltaMovement(getDeltaMovement().scale(0.6)); // bleeds off momentum
        if (tickCount % 40 == 0) playSound(ModSounds.DRONE_HUM.get(), 0.5f, 1.0f);

        Player pilot = owner == null ? null : level().getPlayerByUUID(owner);
        // One battery tick is spent per server tick, so 1200 ticks last 60 s. An offline pilot
        // also triggers a recall.
        if (--battery <= 0 || pilot == null || !pilot.isAlive()
                || pilot.distanceToSqr(this) > MAX_RANGE * MAX_RANGE) {
            recall();
        }
    }

    /** Pockets the drone — back into the pilot's inventory if possible, else it drops. Discards it. */
    public void recall() {
        // The flag stops a second recall in the same tick, such as a hit followed by tick(), from
        // dropping a second item.
        if (recalled || !(level() instanceof ServerLevel)) return;
        recalled = true;
        ItemStack item = new ItemStack(ModItems.RECON_DRONE.get());
        int maxDamage = item.getMaxDamage();
        // Each 20 battery ticks is one point of durability. For example, 600 ticks leave the
        // damage at max − 30. An empty battery gives full damage.
        item.setDamageValue(Mth.clamp(maxDamage - battery / 20, 0, maxDamage)); // remaining battery → item damage
        Player pilot = owner == null ? null : level().getPlayerByUUID(owner);
        if (pilot == null || !pilot.isAlive() || pilot.distanceToSqr(this) >= MAX_RANGE * MAX_RANGE
                || !pilot.getInventory().add(item)) {
            com.telnevio.Compat.spawnAtLocation(this, item);
        } else {
            pilot.level().playSound(null, pilot.getX(), pilot.getY(), pilot.getZ(),
                    ModSounds.DRONE_HUM.get(), SoundSource.PLAYERS, 0.6f, 1.4f);
        }
        // The entry is removed only if it still points to this drone, so a newer drone's entry
        // survives.
        if (owner != null && ACTIVE.get(owner) == this) ACTIVE.remove(owner);
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource source, float amount) {
        // Zero or negative damage is ignored. Any other hit recalls the drone and reports true
        // without the damage being applied.
        if (level().isClientSide() || amount <= 0 || isInvulnerable()) return false;
        playSound(ModSounds.FUSE_SPARK.get(), 0.8f, 1.5f);
        battery = 0; // any hit drains it and sends it back
        recall();
        return true;
    }

    @Override public boolean isPushable() { return false; }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // only recall() removes it
        return false;
    }

    // ---------- persistence ----------

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            if (owner != null) Nbt.putUUID(tag, "Pilot", owner);
            tag.putInt("Battery", battery);
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        // Loading does not put the drone back into ACTIVE, so of() won't find a reloaded drone.
        owner = tag.contains("Pilot") ? Nbt.getUUID(tag, "Pilot") : null;
        battery = Nbt.getInt(tag, "Battery");
    }

    // ---------- animation ----------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 0,
                state -> state.setAndContinue(FLY)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }
}
