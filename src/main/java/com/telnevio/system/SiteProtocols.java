/*
 * Runs breach survival aids from two tick entry points. tick, given ticks since the breach began,
 * schedules supply barrels for prey players and one nightly bulletin per day. tickPlayer lets a
 * sneaking player near a blast furnace restore power during a blackout and periodically checks for
 * break rooms. lastBulletinDay is static state shared by every level passed to tick.
 */
package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Survival aids during a breach: periodic supply drops, generator restarts
 * during blackouts, break rooms that restore sanity, and nightly bulletins.
 */
public final class SiteProtocols {
    /**
     * Drops happen at 600 ticks after the breach and every 2400 ticks after that: 600, 3000, 5400,
     * and so on.
     */
    public static final long SUPPLY_FIRST = 600L;
    public static final long SUPPLY_INTERVAL = 2400L;
    public static final float BREAK_ROOM_SANITY = 2.5f;
    public static final int GENERATOR_XP = 15;

    public static final long BULLETIN_TIME = 13500L;
    public static final int BULLETINS = 8;
    /**
     * Starts at -1 so the first qualifying night always broadcasts; it is never reset by this
     * class.
     */
    private static long lastBulletinDay = -1L;

    private SiteProtocols() {}

    /** Supply drops and night bulletins. */
    public static void tick(ServerLevel level, long sinceBreach) {
        // The exact-multiple test fires on a single tick value, so tick must see every value of
        // sinceBreach to hit each drop.
        if (sinceBreach >= SUPPLY_FIRST && (sinceBreach - SUPPLY_FIRST) % SUPPLY_INTERVAL == 0) {
            for (ServerPlayer p : level.players()) {
                if (ScpEntity.isPrey(p)) drop(level, p);
            }
        }
        long time = Compat.dayTime(level);
        long day = time / 24000L;
        // Day index is dayTime / 24000; a bulletin goes out once per day index, after time-of-day
        // 13500 and only while isNight holds. The index cycles through 8 texts: day 10 plays
        // bulletin 2, and floorMod keeps it non-negative.
        if (day != lastBulletinDay && time % 24000L >= BULLETIN_TIME && BreachManager.isNight(level)) {
            lastBulletinDay = day;
            bulletin(level, Math.floorMod(day, BULLETINS));
        }
    }

    public static void tickPlayer(ServerPlayer p) {
        ServerLevel level = p.level();
        // Checked every tick, so restart repeats for as long as all three conditions keep holding.
        if (p.isShiftKeyDown() && Facility.blackoutActive(level) && nearGenerator(level, p.blockPosition())) {
            restart(level, p);
        }
        // Each player checks the break rooms for 20 of every 100 ticks, staggered by id
        if ((p.tickCount + p.getId()) % 100 < 20) {
            // E.g. a player with id 30 at tickCount 75 gives 105 % 100 = 5, inside the window;
            // each call in the window can grant BREAK_ROOM_SANITY again.
            breakRoom(p);
        }
    }

    /** Place a resupply barrel in open space near the player and call it in. */
    public static BlockPos drop(ServerLevel level, ServerPlayer p) {
        BlockPos base = p.blockPosition();
        // Candidate offsets tried in order, nearest cardinal spots first, with the player's own
        // column plus one as a last resort.
        int[][] ring = {{2, 0}, {-2, 0}, {0, 2}, {0, -2}, {2, 2}, {-2, -2},
                {2, -2}, {-2, 2}, {3, 0}, {-3, 0}, {0, 3}, {0, -3}, {1, 0}};
        for (int[] o : ring) {
            // For each offset, heights from one above down to two below are tried; the first air
            // block resting on a non-air block wins, otherwise null is returned.
            for (int dy = 1; dy >= -2; dy--) {
                BlockPos spot = base.offset(o[0], dy, o[1]);
                if (level.getBlockState(spot).isAir() && !level.getBlockState(spot.below()).isAir()) {
                    // Flag 3 updates neighbors and sends the change to clients; the barrel faces
                    // up.
                    level.setBlock(spot, Blocks.BARREL.defaultBlockState()
                            .setValue(BarrelBlock.FACING, Direction.UP), 3);
                    fill(level, spot);
                    level.sendParticles(ParticleTypes.FIREWORK, spot.getX() + 0.5, spot.getY() + 1.2,
                            spot.getZ() + 0.5, 30, 0.2, 1.0, 0.2, 0.05);
                    level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, spot.getX() + 0.5, spot.getY() + 1.0,
                            spot.getZ() + 0.5, 8, 0.1, 0.3, 0.1, 0.01);
                    Facility.pa(p, ModSounds.PA_EVACUATE.get(), "message.telnevio.supply.drop", ChatFormatting.AQUA);
                    return spot;
                }
            }
        }
        return null;
    }

    private static void fill(ServerLevel level, BlockPos spot) {
        BlockEntity be = level.getBlockEntity(spot);
        // If no container block entity exists at the spot, the barrel is left empty.
        if (!(be instanceof Container box)) return;
        RandomSource r = level.getRandom();
        ItemStack[] loot = {
                new ItemStack(ModItems.SANITY_PILLS.get(), 1 + r.nextInt(2)),
                new ItemStack(ModItems.BATTERY.get(), 1 + r.nextInt(3)),
                new ItemStack(Items.BREAD, 3 + r.nextInt(4)),
                new ItemStack(Items.COOKED_BEEF, 2 + r.nextInt(3)),
                new ItemStack(Items.TORCH, 8 + r.nextInt(9)),
                new ItemStack(r.nextInt(4) == 0 ? Items.GOLDEN_APPLE : Items.APPLE, 1 + r.nextInt(2))};
        for (int i = 0; i < loot.length; i++) {
            // Stack i goes into slot 4i, 4i+1 or 4i+2, so the six stacks land in disjoint groups
            // and never overwrite each other.
            box.setItem(i * 4 + r.nextInt(3), loot[i]);
        }
    }

    // --- generator restart ---

    public static boolean nearGenerator(ServerLevel level, BlockPos at) {
        // Scans a 5×4×5 box, two blocks out horizontally and from one below to two above the
        // player's block; a blast furnace counts as a generator.
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-2, -1, -2), at.offset(2, 2, 2))) {
            if (level.getBlockState(pos).is(Blocks.BLAST_FURNACE)) return true;
        }
        return false;
    }

    /** Restore site power and reward the player who did it. */
    public static int restart(ServerLevel level, ServerPlayer p) {
        int lights = Facility.restorePower(level);
        Facility.pa(p, ModSounds.PA_POWER.get(), "message.telnevio.generator.restart", ChatFormatting.GREEN);
        p.giveExperiencePoints(GENERATOR_XP);
        SanitySystem.addSanity(p, 10f);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 1.0, p.getZ(),
                25, 0.8, 0.8, 0.8, 0.2);
        return lights;
    }

    // --- break rooms ---

    /** A nearby cake or smoker restores a little sanity while no breach is underway. */
    public static boolean breakRoom(ServerPlayer p) {
        ServerLevel level = p.level();
        if (BreachManager.isBreachActive(level)
                || SanitySystem.getSanity(p) >= SanitySystem.MAX) {
            return false;
        }
        BlockPos at = p.blockPosition();
        // Scans a 9×4×9 box; the first cake or smoker found grants one increment, so several in
        // range give no more than one.
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-4, -1, -4), at.offset(4, 2, 4))) {
            BlockState s = level.getBlockState(pos);
            if (s.is(Blocks.CAKE) || s.is(Blocks.SMOKER)) {
                SanitySystem.addSanity(p, BREAK_ROOM_SANITY);
                return true;
            }
        }
        return false;
    }

    // --- night bulletins ---

    /** Sends bulletin n to every prey player in the level. */
    public static int bulletin(ServerLevel level, int n) {
        int heard = 0;
        // Only prey players hear the bulletin; the return value counts them.
        for (ServerPlayer p : level.players()) {
            if (!ScpEntity.isPrey(p)) continue;
            Compat.notifySound(p, ModSounds.PA_CUT.get(), SoundSource.AMBIENT, 0.7f, 0.9f);
            Compat.message(p, Component.translatable("message.telnevio.o5.header")
                    .withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(" "))
                    .append(Component.translatable("message.telnevio.o5." + n)
                            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)), false);
            heard++;
        }
        return heard;
    }
}
