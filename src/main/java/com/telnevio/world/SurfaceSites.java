package com.telnevio.world;

import java.util.OptionalInt;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Terrain survey for structures placed on the surface: a site is accepted only on dry
 * land at or above sea level whose surface varies by at most {@code maxStep}.
 */
public final class SurfaceSites {
    private SurfaceSites() {
    }

    /**
     * Samples a 3x3 grid over the {@code w}x{@code d} footprint and returns the floor y,
     * one above the average surface height, or empty if the site is unsuitable.
     */
    public static OptionalInt floor(Structure.GenerationContext ctx, int x0, int z0, int w, int d, int maxStep) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        long sum = 0;
        int n = 0;
        for (int i = 0; i <= 2; i++) {
            for (int j = 0; j <= 2; j++) {
                // Samples corners, edge midpoints and centre: w = 16 gives x0, x0 + 7 and x0 + 15.
                int x = x0 + (w - 1) * i / 2, z = z0 + (d - 1) * j / 2;
                int y = ctx.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                        ctx.heightAccessor(), ctx.randomState());
                int ocean = ctx.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                        ctx.heightAccessor(), ctx.randomState());
                if (y - ocean > 0 || y < ctx.chunkGenerator().getSeaLevel()) {
                    // water over the ground, or a surface below sea level
                    return OptionalInt.empty();
                }
                min = Math.min(min, y);
                max = Math.max(max, y);
                sum += y;
                n++;
            }
        }
        // maxStep is inclusive: heights 64 to 67 pass with maxStep 3.
        if (max - min > maxStep) {
            return OptionalInt.empty();
        }
        // n is always 9 here. A sum of 580 averages to about 64.4, which rounds to 64, giving a
        // floor of 65.
        return OptionalInt.of((int) Math.round((double) sum / n) + 1);
    }
}
