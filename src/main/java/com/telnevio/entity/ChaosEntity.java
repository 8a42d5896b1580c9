package com.telnevio.entity;

import com.telnevio.registry.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Chaos Insurgency trooper: allied with other Chaos, hostile to non-Chaos staff other than D-Class
 * and to players that count as prey.
 */
public class ChaosEntity extends ArmedStaffEntity {
    /** AK rifle: 3-round bursts, 30-round magazine, 26-block range; spread grows with distance. */
    private static final Gun RIFLE = new Gun(true, 4.5F, 3, 3, 30, 30, 26.0, 0.014, 0.005, ModSounds.GUN_AK);

    /** Ticks left in which an amnestic keeps this trooper from taking anyone for an enemy. */
    private int forgetTicks;

    public ChaosEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 36.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2);
    }

    @Override
    public Role role() {
        return Role.CHAOS;
    }

    @Override
    public float voicePitch() {
        // Each look value raises the pitch by 0.05; look 2 gives 0.96.
        return 0.86F + 0.05F * getLook();
    }

    @Override
    public Gun gun() {
        return RIFLE;
    }

    /** Amnestic dart: for at least the given ticks nobody counts as an enemy, and the target is dropped. */
    public void forget(int ticks) {
        this.forgetTicks = Math.max(this.forgetTicks, ticks);
        this.setTarget(null);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.forgetTicks > 0 && !this.level().isClientSide()) this.forgetTicks--;
    }

    @Override
    public boolean isEnemy(LivingEntity entity) {
        if (this.forgetTicks > 0) {
            return false;
        }
        if (entity instanceof Player player) {
            return ScpEntity.isPrey(player);
        }
        // D-Class and other Chaos are never targets. Dead staff are excluded here as well.
        return entity instanceof StaffEntity staff
                && !staff.role().isChaos()
                && staff.role() != Role.DCLASS
                && staff.isAlive();
    }

    @Override
    protected SoundEvent alertLine() {
        return ModSounds.CHAOS_ALERT.get();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.CHAOS_IDLE.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // 600 ticks, about 30 seconds at 20 ticks per second.
        return 600;
    }

}
