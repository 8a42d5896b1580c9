/*
 * Drives a staff mob that removes mess blocks, either one at a time through the idle MopGoal or
 * across the whole nearby area when a player interacts with it. MopGoal polls nearestMess once per
 * second, walks to the result and calls mop(); the interaction path calls sweep() instead. Both
 * removal paths use isMess as their only test for what may be removed. Each is gated by its own
 * tick counter that tick() decrements, and each returns false or 0 outside a ServerLevel.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModSounds;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.level.block.state.BlockState;

/**
 * Janitor: mops blood splatter, claw marks and staff remains off the floor,
 * one at a time or in a sweep of the area around it. Can also open doors.
 */
public class JanitorEntity extends StaffEntity {

    /**
     * mopCooldown gates mopping a single block.
     */
    private int mopCooldown;
    /**
     * sweepCooldown gates the area sweep.
     */
    private int sweepCooldown;

    public JanitorEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Door opening is enabled only for ground navigation, so paths can run through doors,
        // which the OpenDoorGoal at priority 2 then opens.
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
        return Role.JANITOR;
    }

    @Override
    public float voicePitch() {
        // A getLook() of 0 gives the base pitch of 0.88, and each step adds 0.05.
        return 0.88f + 0.05f * getLook();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so fleeing at 1 preempts mopping at 4. MopGoal also declines while an
        // order is set.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FleeScpGoal(this, 12.0, 1.35));
        goalSelector.addGoal(2, new OpenDoorGoal(this, true));
        addOrderGoal(3);
        goalSelector.addGoal(4, new MopGoal());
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

    // ---- mop ------------------------------------------------------------------------------------

    /** What counts as a mess: blood splatter, claw marks and staff remains. */
    public static boolean isMess(BlockState state) {
        // mop(), sweep(), nearestMess() and MopGoal.canContinueToUse() all rely on this one test,
        // so a block type added here becomes removable by all of them.
        return state.is(ModBlocks.BLOOD_SPLATTER.get()) || state.is(ModBlocks.CLAW_MARKS.get())
                || state.is(ModBlocks.STAFF_REMAINS.get());
    }

    /** The nearest mess within {@code radius}, for the idle cleaning goal. */
    public static BlockPos nearestMess(ServerLevel level, BlockPos from, int radius) {
        // The result stays null when no block in the box is a mess, which MopGoal.canUse treats as
        // nothing to do.
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // The box spans the radius horizontally but only three blocks up and down. With MopGoal's
        // radius of 16, that is 33 × 7 × 33 = 7623 block reads per search.
        for (BlockPos p : BlockPos.betweenClosed(from.offset(-radius, -3, -radius),
                from.offset(radius, 3, radius))) {
            if (!isMess(level.getBlockState(p))) continue;
            double d = p.distSqr(from);
            // The strict less-than keeps the first block found when two are at the same distance.
            if (d < bestDist) {
                bestDist = d;
                // betweenClosed reuses one mutable position, so the winner is copied with
                // immutable(); otherwise best would keep changing as the loop advances.
                best = p.immutable();
            }
        }
        return best;
    }

    /** Mop one mess block away (loot-free: this is cleaning, not breaking).
        Used by the idle cleaning goal. */
    public boolean mop(BlockPos pos) {
        if (!(level() instanceof ServerLevel server) || mopCooldown > 0) return false;
        // The mess check comes before the cooldown is set, so a target that has already been
        // cleaned costs no cooldown.
        if (!isMess(server.getBlockState(pos))) return false;
        mopCooldown = MOP_COOLDOWN;
        playTriggered("action", "talk");
        server.playSound(null, pos, ModSounds.JANITOR_MOP.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        // Ten splash particles, spread 0.3 sideways and 0.1 vertically, appear at the block's
        // centre, 0.2 above its base.
        server.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 0.2,
                pos.getZ() + 0.5, 10, 0.3, 0.1, 0.3, 0.0);
        // The return value says whether the block was actually removed. The cooldown, sound and
        // particles have already happened by this point.
        return server.removeBlock(pos, false);
    }

    public static final int SWEEP_RADIUS = 6;
    public static final int SWEEP_COOLDOWN = 600;

    /**
     * Deep-clean the whole area around the janitor in one go.
     * Returns how many mess blocks were removed.
     */
    public int sweep() {
        // On the client, or while the sweep is cooling down, it returns 0 and removes nothing.
        if (!(level() instanceof ServerLevel server) || sweepCooldown > 0) return 0;
        int cleaned = 0;
        // The sweep box is 13 × 5 × 13 = 845 blocks, which is shallower (±2) than the ±3 used by
        // nearestMess.
        for (BlockPos p : BlockPos.betweenClosed(
                blockPosition().offset(-SWEEP_RADIUS, -2, -SWEEP_RADIUS),
                blockPosition().offset(SWEEP_RADIUS, 2, SWEEP_RADIUS))) {
            if (!isMess(server.getBlockState(p))) continue;
            // immutable() hands removeBlock a fixed position rather than the loop's reused one.
            // Only removals that report success are counted.
            if (server.removeBlock(p.immutable(), false)) cleaned++;
        }
        // The cooldown starts only when something was cleaned, so a sweep that finds nothing can
        // be retried at once.
        if (cleaned > 0) {
            sweepCooldown = SWEEP_COOLDOWN;
            server.playSound(null, getX(), getY(), getZ(), ModSounds.JANITOR_MOP.get(),
                    SoundSource.BLOCKS, 1.0f, 0.9f);
        }
        return cleaned;
    }

    @Override
    public void tick() {
        super.tick();
        if (mopCooldown > 0) mopCooldown--;
        if (sweepCooldown > 0) sweepCooldown--;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (holdsWeapon(player, hand)) return InteractionResult.PASS;
        if (player.isShiftKeyDown()) return super.mobInteract(player, hand);
        // The order of checks matters. Weapon holders get PASS before anything else, and sneaking
        // players reach the StaffEntity handling. Only after that are spectators and a cowering
        // janitor refused.
        if (player.isSpectator() || isCowering()) return InteractionResult.PASS;
        if (!level().isClientSide()) {
            getNavigation().stop();
            getLookControl().setLookAt(player);
            speak(ModSounds.RESEARCHER_TALK.get(), true);
            // A sweep is attempted on every plain interaction. During its cooldown it returns 0,
            // and the player gets the idle message instead of a count.
            int cleaned = sweep();
            Compat.message(player, cleaned > 0
                    ? Component.translatable("message.telnevio.janitor.sweep", cleaned).withStyle(ChatFormatting.GOLD)
                    : Component.translatable("message.telnevio.janitor.idle").withStyle(ChatFormatting.GRAY), true);
        }
        return Compat.success(level().isClientSide());
    }

    public static final double SEARCH = 16.0;
    public static final int MOP_COOLDOWN = 100;

    /** Mop up any blood/claw-mark/remains nearby. Idle: only when it has no order. */
    class MopGoal extends Goal {
        private BlockPos mess;

        MopGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!(level() instanceof ServerLevel server) || mopCooldown > 0) return false;
            // The (tickCount + getId()) % 20 test lets each janitor search once per 20 ticks,
            // offset by its id. For example, id 25 searches at tickCount 15, 35, 55 and so on.
            if (getOrder() != ORDER_NONE || isCowering() || (tickCount + getId()) % 20 != 0) return false;
            // (int) SEARCH turns 16.0 into the integer radius that nearestMess takes.
            mess = nearestMess(server, blockPosition(), (int) SEARCH);
            return mess != null;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal ends as soon as the target block is no longer a mess, whatever removed it,
            // or once tick() has cleared mess.
            return mess != null && level() instanceof ServerLevel server
                    && isMess(server.getBlockState(mess));
        }

        @Override
        public void stop() {
            mess = null;
            getNavigation().stop();
        }

        @Override
        public void tick() {
            getLookControl().setLookAt(mess.getX() + 0.5, mess.getY() + 0.5, mess.getZ() + 0.5);
            // distSqr is the squared distance between block positions. A mess one block up and two
            // across gives 5, so mopping happens at once.
            if (blockPosition().distSqr(mess) <= 9.0) {   // within ~3 blocks: clean now
                getNavigation().stop();
                mop(mess);
                // mess is cleared after the attempt whatever mop() returned. canContinueToUse then
                // fails, and the next target has to come from a new canUse search.
                mess = null;
            } else if (tickCount % 10 < 2) {
                // A path is re-issued only while tickCount % 10 is 0 or 1, so at most two path
                // requests go out in every ten ticks.
                getNavigation().moveTo(mess.getX() + 0.5, mess.getY(), mess.getZ() + 0.5, 0.9);
            }
        }
    }
}
