/*
 * Makes a D-Class mob that players can toggle into following them. Right-clicking stores the
 * clicking player's UUID as leader, or clears it when that same player clicks again.
 * FollowLeaderGoal resolves that UUID to a live player each time it tries to start, and paths
 * toward them. It stops once the stored UUID no longer matches the player it cached. The leader
 * UUID is the only state this class saves and loads, under the "Leader" key, so following carries
 * across a reload.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.registry.ModSounds;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * D-Class personnel that can be made into a follower: use them to have them follow you, use them
 * again to release them. {@link StaffEntity.FleeScpGoal} makes them run from SCPs.
 */
public class ClassDEntity extends StaffEntity {

    /** Designation numbers, picked by their look. */
    public static final String[] NUMBERS = {"D-9341", "D-1702", "D-6588", "D-4210"};

    /** The player they're following, or null. */
    @Nullable private UUID leader;

    public ClassDEntity(EntityType<? extends PathfinderMob> type, Level level) {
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

    @Override public Role role() { return Role.DCLASS; }

    /** Designation number, picked by their look. */
    public String number() { return NUMBERS[getLook() % NUMBERS.length]; }

    /**
     * Gives each look its own pitch, e.g. look 2 gives 0.92 + 2 × 0.06 = 1.04.
     */
    @Override public float voicePitch() { return 0.92f + getLook() * 0.06f; }

    /**
     * Lower numbers win, so fleeing an SCP at 1 cuts off following at 3, and following cuts off
     * strolling at 6 whenever both want MOVE.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FleeScpGoal(this, 12.0, 1.35D));
        goalSelector.addGoal(2, new OpenDoorGoal(this, true));
        goalSelector.addGoal(3, new FollowLeaderGoal(this));
        addOrderGoal(3);
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override protected net.minecraft.sounds.SoundEvent panicLine() { return ModSounds.DCLASS_PANIC.get(); }

    @Nullable @Override protected net.minecraft.sounds.SoundEvent orderLine() { return ModSounds.DCLASS_FOLLOW.get(); }

    /** Who they're following, or null. */
    @Nullable
    public Player getLeader() {
        // Looks the player up only in this mob's own level, so this is null while the leader is
        // offline or in another level, even though isFollowing stays true.
        return leader == null ? null : level().getPlayerByUUID(leader);
    }

    /**
     * Checks only the stored UUID, so this is true even when getLeader returns null.
     */
    public boolean isFollowing() { return leader != null; }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The checks run in order: holding a weapon passes first, and sneaking goes to the
        // inherited interaction before the follow toggle is reached.
        if (holdsWeapon(player, hand)) return InteractionResult.PASS;
        if (player.isShiftKeyDown()) return super.mobInteract(player, hand);
        if (player.isSpectator() || isCowering()) return InteractionResult.PASS;
        if (!level().isClientSide()) {
            // A click from anyone other than the current leader makes that player the new leader;
            // a click from the current leader clears it, so the same player alternates between
            // follow and stay.
            boolean follow = !player.getUUID().equals(leader);
            leader = follow ? player.getUUID() : null;
            speak(follow ? ModSounds.DCLASS_FOLLOW.get() : ModSounds.DCLASS_STAY.get(), true);
            playTriggered("action", follow ? "wave" : "talk");
            // Drops the current path so the mob doesn't keep walking toward the old target after
            // the switch.
            getNavigation().stop();
            com.telnevio.Compat.message(player, Component.translatable(
                    follow ? "message.telnevio.dclass.follow" : "message.telnevio.dclass.stay",
                    number()).withStyle(ChatFormatting.GOLD), true);
        }
        return Compat.success(level().isClientSide());
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        // The finally block writes the tag even when the super call throws, so the leader entry is
        // saved whenever the code before it completed.
        try {
            super.addAdditionalSaveData(output);
            if (leader != null) Nbt.putUUID(tag, "Leader", leader);
        } finally {
            Nbt.write(output, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        // Overwrites any leader held in memory with the saved value on every load.
        leader = Nbt.getUUID(tag, "Leader");
    }

    /** Walks to within a few blocks of their leader. */
    static final class FollowLeaderGoal extends Goal {
        private final ClassDEntity mob;
        @Nullable private Player leader;
        /**
         * Ticks left until the next path request.
         */
        private int repath;

        FollowLeaderGoal(ClassDEntity mob) {
            this.mob = mob;
            // Claims MOVE and LOOK, so the stroll goal and the look goals can't steer or turn the
            // mob while it follows.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            Player p = mob.getLeader();
            // The leader is dropped beyond 48 blocks, in another level, or as a spectator.
            // canContinueToUse rechecks only the leader, life and distance.
            if (p == null || !p.isAlive() || p.isSpectator() || p.level() != mob.level()
                    || mob.distanceTo(p) > 48.0f) return false;
            leader = p;
            // Starts only beyond 4 blocks, while canContinueToUse keeps going down to 3. The gap
            // stops the goal from flickering on and off at one distance.
            return mob.distanceTo(p) > 4.0;
        }

        @Override
        public boolean canContinueToUse() {
            // Also ends the goal as soon as mobInteract clears or replaces mob.leader, because the
            // cached player's UUID no longer matches.
            return leader != null && leader.getUUID().equals(mob.leader) && leader.isAlive()
                    && mob.distanceTo(leader) > 3.0 && mob.distanceTo(leader) < 48.0f;
        }

        /**
         * Resetting to 0 makes the first tick decrement to -1 and request a path at once.
         */
        @Override public void start() { repath = 0; }
        @Override public void stop() { leader = null; mob.getNavigation().stop(); }

        @Override
        public void tick() {
            if (leader == null) return;
            mob.getLookControl().setLookAt(leader, 20.0f, mob.getMaxHeadXRot());
            // From then on it repaths every 8 ticks: after a request, repath is 8, and the
            // countdown reaches 0 on the eighth tick after it.
            if (--repath <= 0) {
                repath = 8;
                // Walks faster (1.3) when more than 10 blocks away and at normal speed (1.0) when
                // closer.
                mob.getNavigation().moveTo(leader, mob.distanceTo(leader) > 10.0f ? 1.3D : 1.0D);
            }
        }
    }
}
