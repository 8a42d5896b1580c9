/*
 * Defines the pistol-armed guard as a concrete ArmedStaffEntity, filling in the hooks that the
 * base calls: its role, its gun, which entities count as enemies, extra goals and its sounds. The
 * constructor lets ground navigation path through doors, and addRoleGoals adds the goal that opens
 * them.
 */
package com.telnevio.entity;

import com.telnevio.registry.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;

/**
 * The site's guards: armed with a pistol and hostile to anything threatening the Foundation.
 */
public class GuardEntity extends ArmedStaffEntity {
    /** Semi-automatic pistol. */
    private static final Gun PISTOL = new Gun(false, 5.0f, 1, 1, 16, 12, 20.0, 0.012, 0.004, ModSounds.GUN_PISTOL);

    public GuardEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Without this flag, ground paths would not pass through doors, so the OpenDoorGoal added
        // in addRoleGoals would not come into play; other navigation types are left unchanged.
        if (getNavigation() instanceof GroundPathNavigation ground) ground.setCanOpenDoors(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 28.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 28.0);
    }

    @Override
    public Role role() {
        return Role.GUARD;
    }

    @Override
    public Gun gun() {
        return PISTOL;
    }

    @Override
    public boolean isEnemy(LivingEntity entity) {
        // Enemy selection is entirely the shared isFoundationThreat test, with no guard-specific
        // exceptions.
        return isFoundationThreat(entity);
    }

    @Override
    protected void addRoleGoals() {
        // The true argument makes the guard close each door behind it after passing through.
        goalSelector.addGoal(4, new OpenDoorGoal(this, true));
    }

    @Override
    protected SoundEvent alertLine() {
        return ModSounds.GUARD_ALERT.get();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.GUARD_IDLE.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // 700 ticks is about 35 seconds at 20 ticks per second, well above the default of 80.
        return 700;
    }
}
