/*
 * Drives a staff mob that looks for broken fuse boxes within 16 blocks on its own and, when a
 * player interacts with it, tries to unseal doors within 10 blocks. The idle RepairGoal polls for
 * a fuse once per second, walks to it and calls repair(), which passes the block to Facility;
 * overrideDoors() likewise takes its count from Facility. Both actions are gated by tick counters
 * that tick() decrements, and both return false or 0 outside a ServerLevel, so they only take
 * effect on the server.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.Facility;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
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
 * Engineer: walks over to broken fuse boxes nearby and repairs them. Its
 * emergency override opens the sealed doors around it.
 */
public class EngineerEntity extends StaffEntity {

    private int repairCooldown;
    private int overrideCooldown;

    public EngineerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Door opening is enabled only when navigation is ground-based; paths can then lead
        // through doors, which the OpenDoorGoal at priority 2 opens on the way.
        if (getNavigation() instanceof GroundPathNavigation ground) ground.setCanOpenDoors(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 22.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public Role role() {
        return Role.ENGINEER;
    }

    @Override
    public float voicePitch() {
        // Example: a getLook() of 2 gives 0.88 + 0.10 = 0.98.
        return 0.88f + 0.05f * getLook();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so fleeing at 1 preempts repairs at 4. RepairGoal also declines while
        // an order is set, which keeps idle repair below both escape and order handling.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FleeScpGoal(this, 12.0, 1.35));
        goalSelector.addGoal(2, new OpenDoorGoal(this, true));
        addOrderGoal(3);
        goalSelector.addGoal(4, new RepairGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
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

    public static final int OVERRIDE_RADIUS = 10;
    public static final int OVERRIDE_COOLDOWN = 600; // one emergency override every 30s

    /** Repair one fuse box block right where it stands. Returns true on success.
        Used by the idle {@link RepairGoal}. */
    public boolean repair(BlockPos pos) {
        // On the client, or while the previous repair is still cooling down, it returns false
        // without touching the cooldown.
        if (!(level() instanceof ServerLevel server) || repairCooldown > 0) return false;
        // The cooldown and the sound start before Facility reports the outcome, so a failed
        // repairFuse still costs the full REPAIR_COOLDOWN of 100 ticks.
        repairCooldown = REPAIR_COOLDOWN;
        playTriggered("action", "talk");
        server.playSound(null, pos, ModSounds.ENGINEER_REPAIR.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        return Facility.repairFuse(server, pos);
    }

    /**
     * Emergency door override: open the sealed doors around it. Returns
     * how many were lifted.
     */
    public int overrideDoors() {
        if (!(level() instanceof ServerLevel server) || overrideCooldown > 0) return 0;
        int lifted = Facility.unsealDoors(server, blockPosition(), OVERRIDE_RADIUS);
        // The cooldown and the sound follow only when at least one door was lifted, so an override
        // that finds nothing can be retried at once.
        if (lifted > 0) {
            overrideCooldown = OVERRIDE_COOLDOWN;
            server.playSound(null, getX(), getY(), getZ(), ModSounds.ENGINEER_REPAIR.get(),
                    SoundSource.BLOCKS, 1.0f, 0.8f);
        }
        return lifted;
    }

    @Override
    public void tick() {
        super.tick();
        // Both counters stop at zero, which is the value repair(), overrideDoors() and
        // RepairGoal.canUse() require before acting.
        if (repairCooldown > 0) repairCooldown--;
        if (overrideCooldown > 0) overrideCooldown--;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The order of checks matters. Weapon holders get PASS before anything else, and sneaking
        // players reach the StaffEntity handling. Only after that are spectators and a cowering
        // engineer turned away.
        if (holdsWeapon(player, hand)) return InteractionResult.PASS;
        if (player.isShiftKeyDown()) return super.mobInteract(player, hand);
        if (player.isSpectator() || isCowering()) return InteractionResult.PASS;
        if (!level().isClientSide()) {
            getNavigation().stop();
            getLookControl().setLookAt(player);
            speak(ModSounds.RESEARCHER_TALK.get(), true);
            // The override runs on every plain interaction. While it is cooling down it returns 0,
            // and the player sees the idle message instead of a count.
            int lifted = overrideDoors();
            Compat.message(player, lifted > 0
                    ? Component.translatable("message.telnevio.engineer.override", lifted).withStyle(ChatFormatting.GOLD)
                    : Component.translatable("message.telnevio.engineer.idle").withStyle(ChatFormatting.GRAY), true);
        }
        return Compat.success(level().isClientSide());
    }

    public static final double SEARCH = 16.0;
    public static final int REPAIR_COOLDOWN = 100;

    /** Hunt for broken fuse boxes and walk over to repair them. Idle: only when
        it has no order. */
    class RepairGoal extends Goal {
        private BlockPos fuse;

        RepairGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!(level() instanceof ServerLevel server) || repairCooldown > 0) return false;
            // The (tickCount + getId()) % 20 test lets each engineer search once per 20 ticks, on
            // a tick offset by its id. For example, an engineer with id 7 searches when tickCount
            // is 13, 33, 53 and so on.
            if (getOrder() != ORDER_NONE || isCowering() || (tickCount + getId()) % 20 != 0) return false;
            fuse = Facility.nearestBrokenFuse(server, blockPosition(), SEARCH);
            return fuse != null;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal continues only while a lookup of radius 0.5 around the target returns that
            // same position. Once tick() clears fuse, the null check ends it.
            return fuse != null && level() instanceof ServerLevel server
                    && fuse.equals(Facility.nearestBrokenFuse(server, fuse, 0.5));
        }

        @Override
        public void stop() {
            fuse = null;
            getNavigation().stop();
        }

        @Override
        public void tick() {
            getLookControl().setLookAt(fuse.getX() + 0.5, fuse.getY() + 0.5, fuse.getZ() + 0.5);
            // distSqr is the squared distance between block positions. Two blocks across and two
            // along gives 8, so the repair happens at once.
            if (blockPosition().distSqr(fuse) <= 9.0) {   // within ~3 blocks: repair now
                getNavigation().stop();
                repair(fuse);
                // fuse is cleared after any attempt, successful or not. canContinueToUse then
                // fails, stop() runs, and the next fuse has to come from a fresh canUse search.
                fuse = null;
            } else if (tickCount % 10 < 2) {
                // A path is re-issued only while tickCount % 10 is 0 or 1, so at most two path
                // requests go out in every ten ticks.
                getNavigation().moveTo(fuse.getX() + 0.5, fuse.getY(), fuse.getZ() + 0.5, 0.9);
            }
        }
    }
}
