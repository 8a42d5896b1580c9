package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.ScpConfig;
import com.telnevio.block.FlickerLightBlock;
import com.telnevio.block.entity.FlickerLightBlockEntity;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModTags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Briefly turns light fixtures off by swapping them for a flicker holder block, and keeps
 * count of the ones currently out.
 */
public final class LightFlicker {

    /** Lights dimmer than this are left alone. */
    public static final int MIN_EMISSION = 6;

    /** Per scan, not per level. */
    private static final int MAX_TRACKED = 48;

    /** The most lights out at once in one dimension. */
    public static final int MAX_ACTIVE = 6;

    /** Lights currently out, per dimension. */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> ACTIVE = new HashMap<>();

    private LightFlicker() {}

    /** Can this block be turned off, and back on? */
    public static boolean canFlicker(BlockState state) {
        if (state.isAir() || state.getLightEmission() < MIN_EMISSION) {
            return false;
        }
        // The holder itself is excluded, so a light that is already out cannot be started again.
        if (state.getBlock() instanceof com.telnevio.block.FlickerLightBlock) {
            return false;
        }
        // begin keeps only the block state, so any block entity data would be lost in the swap.
        if (state.hasBlockEntity() || !state.getFluidState().isEmpty()) {
            return false;
        }
        // Signal sources, fire and tagged blocks are left alone.
        if (state.isSignalSource() || state.getBlock() instanceof BaseFireBlock
                || state.is(ModTags.NO_FLICKER)) {
            return false;
        }
        return true;
    }

    /**
     * Collects up to {@link #MAX_TRACKED} flickerable lights within {@code radius} of {@code center},
     * skipping unloaded chunks and sections that cannot hold one.
     */
    public static void scan(ServerLevel level, BlockPos center, int radius, List<BlockPos> out) {
        out.clear();
        // Compared against the squared distance between block positions.
        int r2 = radius * radius;
        int minSx = SectionPos.blockToSectionCoord(center.getX() - radius);
        int maxSx = SectionPos.blockToSectionCoord(center.getX() + radius);
        int minSz = SectionPos.blockToSectionCoord(center.getZ() - radius);
        int maxSz = SectionPos.blockToSectionCoord(center.getZ() + radius);
        // Clamped to the level's build range so section lookups stay in bounds.
        int minY = Math.max(Compat.minY(level), center.getY() - radius);
        int maxY = Math.min(Compat.maxBuildHeight(level) - 1, center.getY() + radius);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int sx = minSx; sx <= maxSx; sx++) {
            for (int sz = minSz; sz <= maxSz; sz++) {
                // hasChunk skips chunks that are not loaded instead of loading them. Section x/z
                // coordinates equal chunk coordinates.
                if (!level.hasChunk(sx, sz)) {
                    continue;
                }
                LevelChunk chunk = level.getChunk(sx, sz);
                for (int sy = SectionPos.blockToSectionCoord(minY); sy <= SectionPos.blockToSectionCoord(maxY); sy++) {
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndexFromSectionY(sy));
                    // maybeHas is a fast palette test that can pass falsely, so each block is
                    // still checked below.
                    if (section == null || section.hasOnlyAir() || !section.maybeHas(LightFlicker::canFlicker)) {
                        continue;
                    }
                    // Limits the loop to the part of the radius box that lies inside this section.
                    int x0 = Math.max(sx << 4, center.getX() - radius);
                    int x1 = Math.min((sx << 4) + 15, center.getX() + radius);
                    int y0 = Math.max(sy << 4, minY);
                    int y1 = Math.min((sy << 4) + 15, maxY);
                    int z0 = Math.max(sz << 4, center.getZ() - radius);
                    int z1 = Math.min((sz << 4) + 15, center.getZ() + radius);
                    for (int y = y0; y <= y1; y++) {
                        for (int z = z0; z <= z1; z++) {
                            for (int x = x0; x <= x1; x++) {
                                cursor.set(x, y, z);
                                if (cursor.distSqr(center) > r2) {
                                    continue;
                                }
                                // & 15 gives the section-local coordinate, and also works for
                                // negative world coordinates.
                                if (canFlicker(section.getBlockState(x & 15, y & 15, z & 15))) {
                                    out.add(cursor.immutable());
                                    if (out.size() >= MAX_TRACKED) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** One random light, {@code chance} of the time, for 16 to 39 ticks. */
    public static void flickerSome(ServerLevel level, List<BlockPos> lights, float chance, RandomSource random) {
        if (lights.isEmpty() || !ScpConfig.LIGHT_FLICKER.get()) {
            return;
        }
        // A chance of 1 or more always fires; 0 or less never does.
        if (random.nextFloat() >= chance) {
            return;
        }
        // 16 + [0, 23] gives 16 to 39 ticks.
        start(level, lights.get(random.nextInt(lights.size())), 16 + random.nextInt(24));
    }

    /** Number of lights currently out in this dimension. */
    public static int activeCount(Level level) {
        Set<BlockPos> set = ACTIVE.get(level.dimension());
        return set == null ? 0 : set.size();
    }

    /** A fixture coming back on frees its slot. */
    public static void finished(Level level, BlockPos pos) {
        Set<BlockPos> set = ACTIVE.get(level.dimension());
        if (set != null) {
            // Matches by equality, so a mutable position with the same coordinates works.
            set.remove(pos);
        }
    }

    public static void clear(Level level) {
        ACTIVE.remove(level.dimension());
    }

    public static void clearAll() {
        ACTIVE.clear();
    }

    /**
     * Darken one fixture, briefly, and count it until it comes back on.
     *
     * @return {@code false} when it was not a loaded light, when the dimension is already at the cap,
     *         or when the swap failed
     */
    public static boolean start(ServerLevel level, BlockPos pos, int duration) {
        if (!level.isLoaded(pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        // The cap is checked before the swap, so the set never goes past MAX_ACTIVE.
        if (!canFlicker(state) || activeCount(level) >= MAX_ACTIVE) {
            return false;
        }

        BlockState holder = ModBlocks.FLICKER_HOLDER.get().defaultBlockState()
                .setValue(com.telnevio.block.FlickerLightBlock.LIGHT, 0);
        // Sent to clients, without shape updates to the neighbours.
        if (!level.setBlock(pos, holder, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) {
            return false;
        }
        if (level.getBlockEntity(pos) instanceof com.telnevio.block.entity.FlickerLightBlockEntity be) {
            be.begin(state, duration);
            // Counted only after the block entity holds the original state, so every counted light
            // can be restored.
            ACTIVE.computeIfAbsent(level.dimension(), k -> new HashSet<>()).add(pos.immutable());
            return true;
        }
        // No block entity to restore it later, so put the light back now.
        level.setBlock(pos, state, Block.UPDATE_ALL);
        return false;
    }
}
