/*
 * Keeps one saved-data object per level, fetched through data(level), that holds gas pockets,
 * broken fuse positions, door-seal expiry times, the current blackout window, the camera-loop end
 * time and the breach that last armed the warhead. Each public action changes that object and
 * calls setDirty, then acts on the world through block changes, sounds, particles and network
 * payloads. refreshLights re-evaluates lab lights after the saved state changes, so every caller
 * updates the data before refreshing. tick(level) runs its work every 20 game ticks: it expires
 * blackouts and lapsed seals, and during an active breach it rolls random announcements,
 * blackouts, infected spawns, fuse sabotage and the automatic warhead.
 */
package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.block.EmergencyLightBlock;
import com.telnevio.block.FuseBoxBlock;
import com.telnevio.block.HeavyDoorBlock;
import com.telnevio.block.LabLightBlock;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.compat.ScpSavedData;
import com.telnevio.entity.ChaosEntity;
import com.telnevio.entity.InfectedStaffEntity;
import com.telnevio.entity.Scp1471Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.Scp457Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.entity.ScpVision;
import com.telnevio.item.ScpArmorItem;
import com.telnevio.network.FacilityPayload;
import com.telnevio.network.ModNetwork;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The facility's own systems: gas leaks, the power grid with its
 * breakable fuse boxes, and blast doors that can be opened, sealed,
 * hacked or locked down.
 *
 * <pre>
 *  gas leak    toxic air around a source, dispersed under open sky;
 *              it drains the breath of anyone caught in it and raises
 *              an infected staffer when they die there. Vents clear it.
 *  power       fuse boxes can be sparked; a broken fuse or a blackout
 *              cuts the lights around it until repaired or restored.
 *  blast doors opened, closed, sealed or locked down in an area.
 * </pre>
 */
public final class Facility {

    /**
     * No instances; everything is reached through static members and the nested types.
     */
    private Facility() {}

    /**
     * Key under which ScpSavedData stores and finds this level's Data.
     */
    public static final String DATA_NAME = "telnevio_facility";

    public static final int GAS_RADIUS = 12;
    public static final int FUSE_RADIUS = 12;
    public static final int BLACKOUT_RADIUS = 32;
    /**
     * 20 * 60 = 1200 ticks, one minute at the game's 20 ticks per second; LOOP_TICKS has the same
     * value.
     */
    public static final int BLACKOUT_TICKS = 20 * 60;
    public static final int LOOP_TICKS = 20 * 60;
    /**
     * 400 ticks, twenty seconds; used for the trap's seal and blackout.
     */
    public static final int HACK_TICKS = 20 * 20;
    /**
     * Subtracted from the air supply on every tick a player breathes gas, so a default 300 air
     * empties in 34 ticks (300 / 9 = 33.3).
     */
    public static final int GAS_AIR_DRAIN = 9;
    public static final int VENT_RANGE = 48;

    /** A pocket of toxic air. */
    public record Gas(BlockPos source, int radius) {}

    /**
     * Returns the level's stored Data, built with Data::new when nothing is saved yet or with
     * Data::load from the saved tag. Changes made to it persist only after setDirty.
     */
    public static Data data(ServerLevel level) {
        return ScpSavedData.get(level, DATA_NAME, Data::new, Data::load);
    }

    /** Starts a leak, unless one already sits within four blocks. */
    public static boolean leakGas(ServerLevel level, BlockPos source, int radius) {
        // The spacing test uses a strict distance between block positions, so with a source at
        // (0,64,0) a new leak at (3,64,0) is refused and one at (4,64,0) is accepted, whatever
        // either radius is.
        Data data = data(level);
        for (Gas gas : data.gas) {
            if (gas.source.closerThan(source, 4.0)) {
                return false;
            }
        }
        // Stored as an immutable copy, so a mutable position passed by the caller cannot move the
        // source later.
        data.gas.add(new Gas(source.immutable(), radius));
        data.setDirty();
        // Announced farther than the gas reaches: radius 12 warns players within 36 blocks of the
        // source's centre.
        for (ServerPlayer player : playersNear(level, source, radius + 24)) {
            pa(player, ModSounds.PA_CONTAMINATION.get(),
                    "pa.telnevio.contamination", ChatFormatting.GREEN);
        }
        level.playSound(null, source, ModSounds.GAS_HISS.get(), SoundSource.BLOCKS, 1.5F, 0.9F);
        return true;
    }

    /**
     * Floors the point to its block for the sky test, then compares the exact point with the
     * centre of each source block. With a source at (0,64,0) and radius 12 the centre is
     * (0.5,64.5,0.5), so a point exactly 12 blocks away is not toxic because the test is strict.
     */
    public static boolean isToxic(ServerLevel level, Vec3 pos) {
        Data data = data(level);
        // Skips the heightmap lookup when no gas exists anywhere in the level.
        if (data.gas.isEmpty()) {
            return false;
        }
        BlockPos block = new BlockPos(net.minecraft.util.Mth.floor(pos.x),
                net.minecraft.util.Mth.floor(pos.y), net.minecraft.util.Mth.floor(pos.z));
        // Open sky always disperses it.
        if (underOpenSky(level, block)) {
            return false;
        }
        for (Gas gas : data.gas) {
            if (Vec3.atCenterOf(gas.source).distanceToSqr(pos)
                    < (double) gas.radius * gas.radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * The MOTION_BLOCKING heightmap gives the first free y above the highest motion-blocking block
     * in the column. With a roof top at y 70 it is 71, so a block at y 64 is covered and one at y
     * 71 or above is open.
     */
    public static boolean underOpenSky(ServerLevel level, BlockPos pos) {
        return level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types
                .MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    /** Vents every pocket near a point. Returns how many cleared. */
    public static int vent(ServerLevel level, BlockPos from, int range) {
        // Removes every pocket whose source lies strictly closer than range to the point. The
        // announcement goes out only when something cleared, but the fan sound plays on every
        // call.
        Data data = data(level);
        int cleared = 0;
        Iterator<Gas> iterator = data.gas.iterator();
        while (iterator.hasNext()) {
            Gas gas = iterator.next();
            if (gas.source.closerThan(from, range)) {
                iterator.remove();
                cleared++;
            }
        }
        if (cleared > 0) {
            data.setDirty();
            // Notice radius is range + 16, so the default 48-block vent range reaches players
            // within 64 blocks.
            for (ServerPlayer player : playersNear(level, from, range + 16)) {
                pa(player, ModSounds.PA_VENTED.get(), "pa.telnevio.vented", ChatFormatting.AQUA);
            }
        }
        level.playSound(null, from, ModSounds.EXTRACTOR_FAN.get(), SoundSource.BLOCKS, 1.4F, 1.0F);
        return cleared;
    }

    /** A hazmat helmet filters the air. */
    public static boolean breathesFiltered(Player player) {
        // Only the head slot counts, and the item must be an ScpArmorItem that reports isHazmat.
        return player.getItemBySlot(EquipmentSlot.HEAD).getItem()
                instanceof ScpArmorItem armor && armor.isHazmat();
    }

    /** Per-tick: toxic air chews the breath out of players. */
    public static void tickPlayer(ServerPlayer player) {
        // Creative, spectator and dead players take no effect at all.
        if (player.isCreative() || player.isSpectator() || !player.isAlive()) {
            return;
        }
        ServerLevel level = player.level();
        // Cheap emptiness check before the sky and distance tests in isToxic.
        if (data(level).gas.isEmpty()) {
            return;
        }
        // Gas is measured at eye height, and a filtered helmet skips every effect below, including
        // particles and coughing.
        if (!isToxic(level, player.getEyePosition()) || breathesFiltered(player)) {
            return;
        }
        // The unclamped result decides damage while the stored value never drops below zero. At 5
        // air the result is -4, so 0 is stored and damage can apply. Once at 0, every later tick
        // gives -9, which hurts 2.0 on ticks where tickCount is a multiple of 20.
        int air = player.getAirSupply() - GAS_AIR_DRAIN;
        player.setAirSupply(Math.max(0, air));
        if (air <= 0 && player.tickCount % 20 == 0) {
            Compat.hurt(player, com.telnevio.Compat.damage(level,
                    com.telnevio.registry.ModTags.TOXIC_AIR, null), 2.0F);
        }
        // A puff of six dust particles at the eyes every ten ticks, spread 1.6 sideways and 0.8 up
        // and down.
        if (player.tickCount % 10 == 0) {
            level.sendParticles(com.telnevio.Compat.dust(0.45F, 0.75F, 0.2F, 1.6F),
                    player.getX(), player.getEyeY(), player.getZ(),
                    6, 1.6, 0.8, 1.6, 0.0);
        }
        // Cough every 60 ticks, with pitch chosen between 0.9 and 1.1.
        if (player.tickCount % 60 == 0) {
            com.telnevio.Compat.notifySound(player,
                    ModSounds.GAS_COUGH.get(), SoundSource.PLAYERS,
                    0.8F, 0.9F + player.getRandom().nextFloat() * 0.2F);
        }
    }

    /** Dying in gas raises an infected staffer right where they fell. */
    public static void onPlayerDeath(ServerPlayer player) {
        // Uses the same eye-height gas test as tickPlayer, applied at the moment of death.
        ServerLevel level = player.level();
        if (data(level).gas.isEmpty() || !isToxic(level, player.getEyePosition())) {
            return;
        }
        // If creation yields null, nothing spawns; otherwise the staffer stands at the player's
        // feet facing their yaw with zero pitch.
        InfectedStaffEntity infected = Compat.create(
                com.telnevio.registry.ModEntities.INFECTED_STAFF.get(), level);
        if (infected != null) {
            Compat.moveTo(infected, player.getX(), player.getY(), player.getZ(),
                    player.getYRot(), 0.0F);
            level.addFreshEntity(infected);
        }
    }

    // -------------------------------------------------------------- power

    /** Sparks a fuse box. Lights fed by it drop out. */
    public static boolean sabotageFuse(ServerLevel level, BlockPos pos) {
        // Refuses anything that is not a fuse box and any box already broken, so a box is added to
        // the list only on its first break through this method. Flag 3 notifies neighbours and
        // sends the change to clients.
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof FuseBoxBlock) || state.getValue(FuseBoxBlock.BROKEN)) {
            return false;
        }
        level.setBlock(pos, state.setValue(FuseBoxBlock.BROKEN, true), 3);
        Data data = data(level);
        // Recorded before refreshLights so the relight runs against the new state; isPowerCut
        // reads this list.
        data.brokenFuses.add(pos.immutable());
        data.setDirty();
        level.playSound(null, pos, ModSounds.FUSE_SPARK.get(), SoundSource.BLOCKS, 1.2F, 0.9F);
        level.sendParticles(Compat.flash(),
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 1, 0, 0, 0, 0);
        refreshLights(level, pos, FUSE_RADIUS);
        return true;
    }

    /**
     * Searches only the saved list, not the world, and includes fuses exactly at range. The
     * comparison is <=, so on a tie the later list entry wins. Returns null when none is in range.
     */
    public static BlockPos nearestBrokenFuse(ServerLevel level, BlockPos from, double range) {
        BlockPos best = null;
        double bestDist = range * range;
        for (BlockPos fuse : data(level).brokenFuses) {
            double dist = fuse.distSqr(from);
            if (dist <= bestDist) {
                bestDist = dist;
                best = fuse;
            }
        }
        return best;
    }

    /** Repairs a broken fuse box and relights around it. */
    public static boolean repairFuse(ServerLevel level, BlockPos pos) {
        // Mirror of sabotageFuse: only a fuse box that is currently broken can be repaired.
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof FuseBoxBlock) || !state.getValue(FuseBoxBlock.BROKEN)) {
            return false;
        }
        level.setBlock(pos, state.setValue(FuseBoxBlock.BROKEN, false), 3);
        Data data = data(level);
        // List removal goes by position equality, so any BlockPos with the same coordinates
        // removes the first matching entry.
        data.brokenFuses.remove(pos);
        data.setDirty();
        level.playSound(null, pos, ModSounds.POWER_UP.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        refreshLights(level, pos, FUSE_RADIUS);
        return true;
    }

    /** Finds the nearest fuse box around a point that is (or isn't) broken. */
    public static BlockPos findFuse(ServerLevel level, BlockPos around, int range, boolean broken) {
        // Scans the world in a box range wide and 4 blocks up and down. Range 6 reads 13 * 13 * 9
        // = 1521 blocks. The strict < keeps the first box found among equal distances.
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(around.offset(-range, -4, -range),
                around.offset(range, 4, range))) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof FuseBoxBlock
                    && state.getValue(FuseBoxBlock.BROKEN) == broken) {
                double dist = pos.distSqr(around);
                if (dist < bestDist) {
                    bestDist = dist;
                    // betweenClosed reuses one mutable cursor, so the match is copied before the
                    // loop moves it.
                    best = pos.immutable();
                }
            }
        }
        return best;
    }

    /**
     * True while the power is out around a spot: a total blackout
     * zone, or anywhere near a broken fuse box.
     */
    public static boolean isPowerCut(Level level, BlockPos pos) {
        // Client levels always answer false, since the state exists only on the server.
        if (!(level instanceof ServerLevel server)) {
            return false;
        }
        Data data = data(server);
        // The blackout zone is a square prism: Chebyshev distance within the radius and height
        // within 16, checked only while the end time is still in the future.
        if (data.blackoutUntil > server.getGameTime()
                && horizontal(pos, data.blackoutCenter) <= data.blackoutRadius
                && Math.abs(pos.getY() - data.blackoutCenter.getY()) <= 16) {
            return true;
        }
        for (BlockPos fuse : data.brokenFuses) {
            // Each broken fuse darkens a 12-block square and 6 blocks up and down. For a fuse at
            // (100,40,100), a spot at (112,45,88) is cut and one at (113,45,88) is not.
            if (horizontal(pos, fuse) <= FUSE_RADIUS
                    && Math.abs(pos.getY() - fuse.getY()) <= 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chebyshev distance on x and z, which makes the affected areas squares rather than circles.
     */
    private static int horizontal(BlockPos a, BlockPos b) {
        return Math.max(Math.abs(a.getX() - b.getX()), Math.abs(a.getZ() - b.getZ()));
    }

    /** Cuts the lights over an area for a while. */
    public static void blackout(ServerLevel level, BlockPos center, int radius, int ticks) {
        // Only one blackout is tracked at a time, so a new one replaces the old.
        Data data = data(level);
        // End the previous blackout and re-seat its area's lights.
        if (data.blackoutUntil > level.getGameTime()) {
            // Cleared before relighting so the old area's lights are judged with that blackout
            // already over.
            data.blackoutUntil = 0L;
            refreshLights(level, data.blackoutCenter, data.blackoutRadius);
        }
        data.blackoutCenter = center.immutable();
        data.blackoutRadius = radius;
        // Stored as an absolute game time; isPowerCut, blackoutActive and tick compare against it.
        data.blackoutUntil = level.getGameTime() + ticks;
        data.setDirty();
        // The refresh runs after the new window is stored, so lights inside it are judged as cut.
        refreshLights(level, center, radius);
        for (ServerPlayer player : playersNear(level, center, radius)) {
            com.telnevio.Compat.notifySound(player, ModSounds.POWER_DOWN.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
            // The payload carries the centre, duration and radius; restorePower and tick send
            // zeros to end it.
            ModNetwork.sendTo(player, new FacilityPayload("blackout", center, ticks, radius));
            SanitySystem.shock(player, 3.0F);
        }
    }

    /** Power back on. Returns how many lights changed. */
    public static int restorePower(ServerLevel level) {
        Data data = data(level);
        // With no blackout running nothing changes and 0 is returned without touching any lights.
        if (data.blackoutUntil <= level.getGameTime()) {
            return 0;
        }
        data.blackoutUntil = 0L;
        data.setDirty();
        for (ServerPlayer player : playersNear(level, data.blackoutCenter, data.blackoutRadius)) {
            com.telnevio.Compat.notifySound(player, ModSounds.POWER_UP.get(), SoundSource.AMBIENT, 0.8F, 1.0F);
            ModNetwork.sendTo(player, new FacilityPayload("blackout", data.blackoutCenter, 0, 0));
        }
        // The count covers lab lights only, because emergency lights are just scheduled to
        // re-check.
        return refreshLights(level, data.blackoutCenter, data.blackoutRadius);
    }

    public static boolean blackoutActive(ServerLevel level) {
        // True only while the stored end time is still ahead of the current game time.
        return data(level).blackoutUntil > level.getGameTime();
    }

    /**
     * Re-evaluates every lab light and emergency light near a point.
     * Returns the number of lab lights that actually changed state.
     */
    public static int refreshLights(ServerLevel level, BlockPos center, int radius) {
        int changed = 0;
        // Vertical reach is capped at 12. Radius 32 scans 65 * 25 * 65 = 105,625 positions, and
        // radius 10 scans 21 * 21 * 21.
        int dy = Math.min(radius, 12);
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-radius, -dy, -radius), center.offset(radius, dy, radius))) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof LabLightBlock light) {
                // Each lab light decides for itself through shouldBeLit, and the block is written
                // only when that differs from its current LIT value.
                boolean lit = light.shouldBeLit(level, pos);
                if (lit != state.getValue(LabLightBlock.LIT)) {
                    // Flag 2 sends the change to clients without neighbour updates.
                    level.setBlock(pos, state.setValue(LabLightBlock.LIT, lit), 2);
                    changed++;
                }
            } else if (state.getBlock() instanceof EmergencyLightBlock) {
                // Emergency lights re-check on their next tick.
                level.scheduleTick(pos.immutable(), state.getBlock(), 1);
            }
        }
        return changed;
    }

    // ---------------------------------------------------------- blast doors

    /** Marks a blast door as hacked for a number of ticks. */
    public static void hackDoor(ServerLevel level, BlockPos master, int ticks) {
        Data data = data(level);
        // Stores an absolute expiry. put replaces any earlier entry, even one that expired later,
        // so re-hacking sets the time rather than extending it.
        data.hacked.put(master.immutable(), level.getGameTime() + ticks);
        data.setDirty();
    }

    /**
     * Client levels always report false. The lookup needs the same master position that setDoors
     * stores.
     */
    public static boolean isHacked(Level level, BlockPos master) {
        if (!(level instanceof ServerLevel server)) {
            return false;
        }
        Long until = data(server).hacked.get(master);
        // Expiry is strict: at the exact stored time the door no longer counts as hacked.
        return until != null && until > server.getGameTime();
    }

    /**
     * Drives every blast door near a point toward open or closed.
     * Returns how many doors started moving.
     *
     * @param sealTicks if closing, remember the seal for this long;
     *                  0 = a normal close with no lock behind it.
     *                  Opening always clears any previous seal.
     */
    public static int setDoors(ServerLevel level, BlockPos center, int radius,
                               boolean open, int sealTicks) {
        int moved = 0;
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-radius, -6, -radius), center.offset(radius, 6, radius))) {
            BlockState state = level.getBlockState(pos);
            // Only the door block with PART 1 and a HeavyDoorBlockEntity is handled, so each door
            // is acted on once, through that master position.
            if (!(state.getBlock() instanceof HeavyDoorBlock)
                    || state.getValue(HeavyDoorBlock.PART) != 1
                    || !(level.getBlockEntity(pos) instanceof HeavyDoorBlockEntity door)) {
                continue;
            }
            // Copied because the scan reuses one mutable cursor, and the copy is used as a map
            // key.
            BlockPos master = pos.immutable();
            if (open) {
                // Opening lifts whatever hack/lockdown had it shut.
                if (data(level).hacked.remove(master) != null) {
                    data(level).setDirty();
                }
            } else if (sealTicks > 0) {
                // A close with a seal stores it even when the door is already shut, so a lockdown
                // also locks doors that were closed.
                hackDoor(level, master, sealTicks);
            }
            // Counts a door only when its target differs and setOpen reports that it started.
            if (door.isOpenTarget() != open && door.setOpen(open, false)) {
                moved++;
            }
        }
        return moved;
    }

    /**
     * Lifts the hack/lockdown from nearby blast doors.
     * Returns how many seals were lifted.
     */
    public static int unsealDoors(ServerLevel level, BlockPos center, int radius) {
        Data data = data(level);
        int before = data.hacked.size();
        // Uses the same box shape as setDoors but works only on stored seals; no door moves. The
        // count is the drop in map size.
        data.hacked.keySet().removeIf(pos -> Math.abs(pos.getX() - center.getX()) <= radius
                && Math.abs(pos.getZ() - center.getZ()) <= radius
                && Math.abs(pos.getY() - center.getY()) <= 6);
        int lifted = before - data.hacked.size();
        if (lifted > 0) {
            data.setDirty();
        }
        return lifted;
    }

    /** Announces a lockdown and seals every blast door near a point. */
    public static int lockdown(ServerLevel level, BlockPos center, int radius, int ticks) {
        // Announces to players up to 16 blocks beyond the sealed area before closing the doors.
        for (ServerPlayer player : playersNear(level, center, radius + 16)) {
            pa(player, ModSounds.PA_LOCKDOWN.get(), "pa.telnevio.lockdown", ChatFormatting.RED);
        }
        // Returns how many doors started closing; already-closed doors are sealed without being
        // counted.
        return setDoors(level, center, radius, false, ticks);
    }

    /**
     * SCP-079's trap: seals and blacks out the victim's surroundings,
     * then moves a nearby SCP-173 behind them, out of their sight.
     */
    public static void trap(ServerLevel level, ServerPlayer victim) {
        BlockPos at = victim.blockPosition();
        // Doors within 12 blocks close and stay sealed, and lights within 10 go out, both for
        // HACK_TICKS (400 ticks).
        setDoors(level, at, 12, false, HACK_TICKS);
        blackout(level, at, 10, HACK_TICKS);
        com.telnevio.Compat.notifySound(victim, ModSounds.SCP079_VOICE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        Scp079Voice.message(victim, "message.telnevio.scp079.trap");
        // Teleport a nearby SCP-173 behind them.
        List<Scp173Entity> statues = level.getEntitiesOfClass(Scp173Entity.class,
                new AABB(at).inflate(64.0), LivingEntity::isAlive);
        if (!statues.isEmpty()) {
            Scp173Entity statue = statues.get(0);
            // Up to ten tries with values from 6 to 10 and from -2 to 2 passed to behind, at the
            // victim's height. The loop stops once a teleport succeeds out of the victim's sight;
            // if no try qualifies, the statue is left where its last successful teleport put it.
            for (int i = 0; i < 10; i++) {
                Vec3 point = Scp1471Entity.behind(victim, 6 + level.getRandom().nextInt(5),
                        (level.getRandom().nextDouble() - 0.5) * 4.0);
                if (com.telnevio.Compat.randomTeleport(statue, point.x, victim.getY(),
                        point.z, false) && !ScpVision.canSee(victim, statue)) {
                    break;
                }
            }
            // The crawl sound plays at the statue's final position whether or not a try qualified.
            level.playSound(null, statue.blockPosition(),
                    com.telnevio.registry.ModSounds.DUCT_CRAWL.get(), SoundSource.HOSTILE, 1.2F, 0.8F);
        }
    }

    /** SCP-079: freeze the camera wall on a loop. */
    public static void loopCameras(ServerLevel level) {
        Data data = data(level);
        // Each call restarts a full minute; the payload goes to every player in the level, not
        // only nearby ones.
        data.loopUntil = level.getGameTime() + LOOP_TICKS;
        data.setDirty();
        for (ServerPlayer player : level.players()) {
            ModNetwork.sendTo(player, new FacilityPayload("loop", BlockPos.ZERO, LOOP_TICKS, 0));
        }
    }

    public static boolean camerasLooping(ServerLevel level) {
        // True only while the stored end time is ahead of the current game time.
        return data(level).loopUntil > level.getGameTime();
    }

    /** SCP-079 reboot: drops every door hack and the camera loop. */
    public static void reboot079(ServerLevel level) {
        Data data = data(level);
        data.loopUntil = 0;
        // Clears every seal in the level, including lockdown seals, since they share the same map.
        // Doors stay where they are, and any blackout keeps running.
        data.hacked.clear();
        data.setDirty();
        for (ServerPlayer player : level.players()) {
            ModNetwork.sendTo(player, new FacilityPayload("loop", BlockPos.ZERO, 0, 0));
        }
    }

    /** SCP-079's styled action-bar messages. */
    public static final class Scp079Voice {
        private Scp079Voice() {}

        public static void message(Player player, String key) {
            // The final true sends the styled line to the action bar.
            Compat.message(player,
                    Component.translatable(key).withStyle(
                            ChatFormatting.DARK_RED, ChatFormatting.ITALIC),
                    true);
        }
    }

    // ------------------------------------------------------------- traces

    /** Scratch a wall and leave claw marks; or spill blood. */
    public static boolean leaveTrace(ServerLevel level, BlockPos pos, boolean blood) {
        // Blood picks the splatter decal; otherwise claw marks are used.
        net.minecraft.world.level.block.state.BlockState decal = blood
                ? com.telnevio.registry.ModBlocks.BLOOD_SPLATTER.get().defaultBlockState()
                : com.telnevio.registry.ModBlocks.CLAW_MARKS.get().defaultBlockState();
        return place(level, pos, decal);
    }

    /** Leaves a staff member's remains. */
    public static boolean leaveRemains(ServerLevel level, BlockPos pos) {
        return place(level, pos, com.telnevio.registry.ModBlocks.STAFF_REMAINS
                .get().defaultBlockState());
    }

    /**
     * Places only into air and only where the decal can survive, returning false otherwise; flag 3
     * notifies neighbours and clients.
     */
    private static boolean place(ServerLevel level, BlockPos pos,
            net.minecraft.world.level.block.state.BlockState decal) {
        if (!level.getBlockState(pos).isAir() || !decal.canSurvive(level, pos)) {
            return false;
        }
        level.setBlock(pos, decal, 3);
        return true;
    }

    /** The intercom: a sting, a line of text over the hotbar. */
    public static void pa(ServerPlayer player, SoundEvent sound, String key, ChatFormatting color) {
        Compat.notifySound(player, sound, SoundSource.AMBIENT, 1.0F, 1.0F);
        // The true flag shows the text over the hotbar instead of in chat.
        Compat.message(player, Component.translatable(key).withStyle(color), true);
    }

    /** The intercom calls a player by name, which shakes their sanity. */
    public static void callByName(ServerPlayer player) {
        Compat.notifySound(player, ModSounds.PA_NAME.get(), SoundSource.AMBIENT, 1.0F, 0.85F);
        // Tells the client to show the name call.
        ModNetwork.sendTo(player, new com.telnevio.network.FacilityPayload(
                "pa_name", net.minecraft.core.BlockPos.ZERO, 0, 0));
        // A stronger shock than a blackout's 3.0.
        SanitySystem.shock(player, 5.0F);
    }

    // --------------------------------------------------------- world ticks

    /** Does its work once a second. */
    public static void tick(ServerLevel level) {
        // Runs on game times divisible by 20, once a second.
        if (level.getGameTime() % 20L != 0L) {
            return;
        }
        Data data = data(level);
        long now = level.getGameTime();

        // Blackout expiring re-seats the lights.
        if (data.blackoutUntil != 0L && data.blackoutUntil <= now) {
            data.blackoutUntil = 0;
            data.setDirty();
            refreshLights(level, data.blackoutCenter, data.blackoutRadius);
            for (ServerPlayer player : playersNear(level, data.blackoutCenter, data.blackoutRadius)) {
                com.telnevio.Compat.notifySound(player, ModSounds.POWER_UP.get(), SoundSource.AMBIENT, 0.8F, 1.0F);
                ModNetwork.sendTo(player, new FacilityPayload("blackout", data.blackoutCenter, 0, 0));
            }
        }

        // Drop lapsed hacks.
        if (data.hacked.values().removeIf(until -> until <= now)) {
            data.setDirty();
        }

        // Breach events need both an active breach and mob spawning allowed.
        if (!BreachManager.isBreachActive(level) || !com.telnevio.Compat.mobSpawning(level)) {
            return;
        }
        breachEvents(level, data);
    }

    /** Foundation PA and opportunistic saboteurs during a breach. */
    private static void breachEvents(ServerLevel level, Data data) {
        RandomSource random = level.getRandom();
        // One random prey player is picked each second; if they are under open sky, nothing more
        // happens that second.
        List<ServerPlayer> prey = level.getPlayers(ScpEntity::isPrey);
        if (prey.isEmpty()) {
            return;
        }
        ServerPlayer player = prey.get(random.nextInt(prey.size()));
        if (underOpenSky(level, player.blockPosition())) {
            return;
        }
        // One roll picks at most one event: below 0.004 a blackout (0.4 %), then announcements up
        // to 0.012 (0.8 %), a name call up to 0.014 (0.2 %), and an infected spawn up to 0.020
        // (0.6 %). A blackout roll made while one is active falls through to the announcement
        // branch.
        float roll = random.nextFloat();
        if (roll < 0.004F && !blackoutActive(level)) {
            pa(player, ModSounds.PA_POWER.get(), "pa.telnevio.power", ChatFormatting.GOLD);
            blackout(level, player.blockPosition(), BLACKOUT_RADIUS, BLACKOUT_TICKS);
        } else if (roll < 0.012F) {
            // Both arrays are indexed together, so each line key is paired with its own sound.
            String[] lines = {"breach", "cut", "evacuate", "countdown"};
            int i = random.nextInt(lines.length);
            net.minecraft.sounds.SoundEvent[] sounds = {
                    ModSounds.PA_BREACH.get(), ModSounds.PA_CUT.get(),
                    ModSounds.PA_EVACUATE.get(), ModSounds.PA_COUNTDOWN.get()};
            pa(player, sounds[i], "pa.telnevio." + lines[i], ChatFormatting.GOLD);
        } else if (roll < 0.014F) {
            // The intercom calls the player by name.
            callByName(player);
        } else if (roll < 0.020F) {
            // An infected staffer turns up behind them.
            spawnInfected(level, player);
        }
        // Saboteurs: SCP-457 and Chaos near the player may spark a
        // fuse box close to them.
        if (random.nextFloat() < 0.05F) {
            // Runs on a separate 5 % roll. Living saboteurs within 24 blocks of the player each
            // look for an intact fuse within 6 blocks, and only the first one found is sparked.
            for (LivingEntity saboteur : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(24.0),
                    Facility::isSaboteur)) {
                BlockPos fuse = findFuse(level, saboteur.blockPosition(), 6, false);
                if (fuse != null) {
                    sabotageFuse(level, fuse);
                    break;
                }
            }
        }
        // After eight minutes of breach, six or more breached SCPs near
        // the player arm the warhead, once per breach and only if it
        // isn't armed already.
        long elapsed = level.getGameTime() - BreachManager.startedAt(level);
        // 480 * 20 = 9600 ticks is eight minutes. Storing the breach start time in
        // autoWarheadBreach stops a second arming in the same breach.
        if (elapsed > 480L * 20L && data.autoWarheadBreach != BreachManager.startedAt(level)
                && !AlphaWarhead.isArmed(level)) {
            int loose = level
                    .getEntitiesOfClass(ScpEntity.class,
                            player.getBoundingBox().inflate(48.0),
                            e -> e.isAlive() && e.isBreachSpawn())
                    .size();
            // Only live, breach-spawned ScpEntity within 48 blocks of the player's box count
            // toward the six.
            if (loose >= 6) {
                data.autoWarheadBreach = BreachManager.startedAt(level);
                data.setDirty();
                AlphaWarhead.arm(level, player.blockPosition(), null);
            }
        }
    }

    public static boolean isSaboteur(LivingEntity living) {
        return living.isAlive()
                && (living instanceof Scp457Entity || living instanceof ChaosEntity);
    }

    public static InfectedStaffEntity spawnInfected(ServerLevel level, ServerPlayer near) {
        // Up to twelve tries, with values from 12 to 21 and from -8 to 8 passed to behind. Each
        // try scans from 3 blocks below to 3 above for two air blocks over a solid-rendering
        // block.
        for (int i = 0; i < 12; i++) {
            Vec3 point = Scp1471Entity.behind(near, 12 + level.getRandom().nextInt(10),
                    (level.getRandom().nextDouble() - 0.5) * 16.0);
            BlockPos pos = new BlockPos(net.minecraft.util.Mth.floor(point.x),
                    net.minecraft.util.Mth.floor(near.getY()),
                    net.minecraft.util.Mth.floor(point.z));
            for (int dy = -3; dy <= 3; dy++) {
                BlockPos at = pos.above(dy);
                if (level.getBlockState(at).isAir()
                        && level.getBlockState(at.above()).isAir()
                        && com.telnevio.Compat.solidRender(level.getBlockState(at.below()), level, at.below())) {
                    InfectedStaffEntity e = com.telnevio.Compat.create(
                            ModEntities.INFECTED_STAFF.get(), level);
                    // A null from creation ends the whole search at once.
                    if (e == null) {
                        return null;
                    }
                    com.telnevio.Compat.moveTo(e, at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                            level.getRandom().nextFloat() * 360.0F, 0.0F);
                    // A staffer the player could see is discarded and the scan goes on; one out of
                    // sight is marked as a breach spawn and added.
                    if (!ScpVision.canSee(near, e)) {
                        e.setBreachSpawn(true);
                        level.addFreshEntity(e);
                        return e;
                    }
                }
            }
        }
        return null;
    }

    /**
     * All players in this level whose distance to the block's centre is strictly less than d.
     */
    private static List<ServerPlayer> playersNear(ServerLevel level, BlockPos pos, double d) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(Vec3.atCenterOf(pos)) < d * d) {
                out.add(player);
            }
        }
        return out;
    }

    /**
     * Clears the stored state only: fuse blocks stay broken in the world, no lights are refreshed,
     * and the blackout centre, radius and autoWarheadBreach are kept.
     */
    public static void reset(ServerLevel level) {
        Data data = data(level);
        data.gas.clear();
        data.brokenFuses.clear();
        data.hacked.clear();
        data.blackoutUntil = 0;
        data.loopUntil = 0;
        data.setDirty();
    }

    /** The facility's saved state. */
    public static final class Data extends ScpSavedData {

        /**
         * Package-private so Facility's static methods can change it directly; each change needs
         * setDirty to persist.
         */
        final List<Gas> gas = new ArrayList<>();
        /**
         * Broken fuse positions; isPowerCut and nearestBrokenFuse read this list, not the blocks.
         */
        final List<BlockPos> brokenFuses = new ArrayList<>();
        /**
         * Master door position mapped to the absolute game time its seal ends.
         */
        final Map<BlockPos, Long> hacked = new HashMap<>();
        /**
         * Absolute game time the blackout ends; 0 means none is running.
         */
        long blackoutUntil;
        BlockPos blackoutCenter = BlockPos.ZERO;
        /**
         * Starts at BLACKOUT_RADIUS until a blackout stores its own radius.
         */
        int blackoutRadius = BLACKOUT_RADIUS;
        long loopUntil;
        /**
         * Start time of the breach that already armed the warhead; -1 means none has.
         */
        long autoWarheadBreach = -1L;

        /**
         * Hands out the live list, so changes made through it also need setDirty.
         */
        public List<Gas> gas() {
            return gas;
        }

        /**
         * Rebuilds each list from compound entries whose positions are packed as longs, the same
         * layout that write produces.
         */
        static Data load(CompoundTag tag) {
            Data data = new Data();
            ListTag gas = Nbt.getList(tag, "Gas", Tag.TAG_COMPOUND);
            for (int i = 0; i < gas.size(); i++) {
                CompoundTag g = Nbt.getCompound(gas, i);
                data.gas.add(new Gas(BlockPos.of(Nbt.getLong(g, "Pos")),
                        Nbt.getInt(g, "Radius")));
            }
            ListTag fuses = Nbt.getList(tag, "Fuses", Tag.TAG_COMPOUND);
            for (int i = 0; i < fuses.size(); i++) {
                data.brokenFuses.add(BlockPos.of(Nbt.getLong(Nbt.getCompound(fuses, i), "Pos")));
            }
            ListTag hacked = Nbt.getList(tag, "Hacked", Tag.TAG_COMPOUND);
            for (int i = 0; i < hacked.size(); i++) {
                CompoundTag h = Nbt.getCompound(hacked, i);
                data.hacked.put(BlockPos.of(Nbt.getLong(h, "Pos")), Nbt.getLong(h, "Until"));
            }
            data.blackoutUntil = Nbt.getLong(tag, "BlackoutUntil");
            // The centre is unpacked with BlockPos.of from the long written by asLong.
            data.blackoutCenter = BlockPos.of(Nbt.getLong(tag, "BlackoutCenter"));
            // Clamped so a missing or bad value can't give a radius below one.
            data.blackoutRadius = Math.max(1, Nbt.getInt(tag, "BlackoutRadius"));
            data.loopUntil = Nbt.getLong(tag, "LoopUntil");
            // Absent in older saves: -1 matches no breach.
            data.autoWarheadBreach = tag.contains("AutoWarhead")
                    ? Nbt.getLong(tag, "AutoWarhead") : -1L;
            return data;
        }

        @Override
        public CompoundTag write(CompoundTag tag) {
            ListTag gas = new ListTag();
            for (Gas g : this.gas) {
                CompoundTag t = new CompoundTag();
                t.putLong("Pos", g.source().asLong());
                t.putInt("Radius", g.radius());
                gas.add(t);
            }
            tag.put("Gas", gas);
            ListTag fuses = new ListTag();
            for (BlockPos pos : brokenFuses) {
                CompoundTag t = new CompoundTag();
                t.putLong("Pos", pos.asLong());
                fuses.add(t);
            }
            tag.put("Fuses", fuses);
            ListTag hacked = new ListTag();
            for (Map.Entry<BlockPos, Long> entry : this.hacked.entrySet()) {
                CompoundTag t = new CompoundTag();
                t.putLong("Pos", entry.getKey().asLong());
                t.putLong("Until", entry.getValue());
                hacked.add(t);
            }
            tag.put("Hacked", hacked);
            tag.putLong("BlackoutUntil", blackoutUntil);
            tag.putLong("BlackoutCenter", blackoutCenter.asLong());
            tag.putInt("BlackoutRadius", blackoutRadius);
            tag.putLong("LoopUntil", loopUntil);
            tag.putLong("AutoWarhead", autoWarheadBreach);
            return tag;
        }
    }
}
