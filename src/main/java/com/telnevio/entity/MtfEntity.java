/*
 * An armored, rifle-armed staff mob that picks enemies by clothing and threat checks. With nothing
 * to shoot, it follows the nearest prey player who has strayed far. Its shooting data comes from
 * one shared Gun returned by gun(), while addRoleGoals adds door opening and the EscortGoal on top
 * of the base class's goals.
 */
package com.telnevio.entity;

import com.telnevio.item.ScpArmorItem;
import com.telnevio.registry.ModSounds;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Mobile Task Force: armored rifleman. With no target it tails the nearest
 * prey player that has strayed too far away.
 */
public class MtfEntity extends ArmedStaffEntity {

    /**
     * One instance shared by every MTF mob and returned by gun().
     */
    private static final Gun CARBINE =
            new Gun(true, 4.0F, 3, 3, 24, 30, 28.0, 0.008, 0.003, ModSounds.GUN_RIFLE);

    public MtfEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Door paths must be allowed for the OpenDoorGoal added in addRoleGoals to have doors to
        // open.
        if (getNavigation() instanceof GroundPathNavigation ground) {
            ground.setCanOpenDoors(true);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 36.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3);
    }

    @Override
    public Role role() {
        return Role.MTF;
    }

    @Override
    public float voicePitch() {
        return 0.9F + 0.05F * getLook();
    }

    @Override
    public Gun gun() {
        return CARBINE;
    }

    @Override
    public boolean isEnemy(LivingEntity entity) {
        // Prey players in the Class-D set are always targets; everything else
        // goes through the general Foundation threat check.
        if (entity instanceof Player player && ScpEntity.isPrey(player) && wearsClassD(player)) {
            return true;
        }
        return isFoundationThreat(entity);
    }

    /** Whether {@code player} is wearing the Class-D chest piece. */
    public static boolean wearsClassD(Player player) {
        // Only the chest slot is checked. The literal-first equals stays false instead of throwing
        // if modelSet() yields null.
        return player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ScpArmorItem armor
                && "classd".equals(armor.modelSet());
    }

    @Override
    protected void addRoleGoals() {
        goalSelector.addGoal(3, new OpenDoorGoal(this, true));
        goalSelector.addGoal(4, new EscortGoal(this));
    }

    @Override
    protected SoundEvent alertLine() {
        return ModSounds.MTF_ALERT.get();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.MTF_IDLE.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // Spaces idle lines by about 600 ticks, 30 seconds at 20 ticks per second.
        return 600;
    }

    /**
     * With nothing to shoot, walk toward the nearest prey player once it is
     * 14 or more blocks away, and stop again within 5 blocks.
     */
    static final class EscortGoal extends Goal {
        private final MtfEntity mob;
        /**
         * The player being followed; set in canUse and cleared in stop.
         */
        @Nullable private Player ward;
        /**
         * Ticks until the next path request; start() zeroes it so the first tick paths at once.
         */
        private int repath;
        /**
         * Counts the canUse calls made while the mob has no target, so the 48-block player search
         * runs on every fifth such call.
         */
        private int scans;

        EscortGoal(MtfEntity mob) {
            this.mob = mob;
            // Claims only MOVE, so goals that only turn the head can still run while escorting.
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (mob.getTarget() != null) return false;
            if (++scans % 5 != 0) return false; // amortized nearest-player scan
            Player p = mob.level().getNearestPlayer(mob.getX(), mob.getY(), mob.getZ(), 48.0,
                    e -> e instanceof Player pl && ScpEntity.isPrey(pl));
            // The goal starts only at 14 blocks or more but canContinueToUse stops it within 5, so
            // the mob does not flicker on and off at a single distance.
            if (p == null || mob.distanceTo(p) < 14.0) return false;
            ward = p;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // A new target ends the escort at once, as does the ward dying.
            return ward != null && ward.isAlive() && mob.getTarget() == null
                    && mob.distanceTo(ward) > 5.0;
        }

        @Override
        public void start() {
            repath = 0;
        }

        @Override
        public void stop() {
            ward = null;
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            // After start, repath goes from 0 to -1, so the first tick paths and resets it to 10.
            // The next nine ticks count 9 down to 1 and return; the tenth reaches 0 and paths
            // again.
            if (ward == null || --repath > 0) return;
            repath = 10;
            // Beyond 20 blocks it moves at speed 1.25 to catch up, otherwise at 1.0.
            mob.getNavigation().moveTo(ward, mob.distanceTo(ward) > 20.0F ? 1.25 : 1.0);
        }
    }
}
