// Stand-in for Minecraft's BlockGetter: block states and block entities by position; clip walks a ray through them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        BlockPos pos = new BlockPos(x, y, z);
        if (!context.getBlockShape(getBlockState(pos), this, pos).isEmpty()) {
            return new BlockHitResult(from, nearest(-dx, -dy, -dz), pos, true);
        }
        int stepX = dx > 0 ? 1 : -1;
        int stepY = dy > 0 ? 1 : -1;
        int stepZ = dz > 0 ? 1 : -1;
        double deltaX = 1.0 / Math.abs(dx);
        double deltaY = 1.0 / Math.abs(dy);
        double deltaZ = 1.0 / Math.abs(dz);
        double tX = dx == 0 ? deltaX : deltaX * (dx > 0 ? x + 1 - from.x : from.x - x);
        double tY = dy == 0 ? deltaY : deltaY * (dy > 0 ? y + 1 - from.y : from.y - y);
        double tZ = dz == 0 ? deltaZ : deltaZ * (dz > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            double t;
            Direction face;
            if (tX <= tY && tX <= tZ) {
                t = tX;
                x += stepX;
                tX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tY <= tZ) {
                t = tY;
                y += stepY;
                tY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tZ;
                z += stepZ;
                tZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) {
                return BlockHitResult.miss(to, nearest(-dx, -dy, -dz),
                        new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)));
            }
            pos = new BlockPos(x, y, z);
            // Any non-empty shape counts as filling its whole cell, so the hit point lies on the
            // cell face; the game clips the ray against the shape itself and hits a slab at its
            // top.
            if (!context.getBlockShape(getBlockState(pos), this, pos).isEmpty()) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, pos, false);
            }
        }
    }

    private static Direction nearest(double x, double y, double z) {
        if (Math.abs(x) >= Math.abs(y) && Math.abs(x) >= Math.abs(z)) {
            return x > 0 ? Direction.EAST : Direction.WEST;
        }
        if (Math.abs(y) >= Math.abs(z)) {
            return y > 0 ? Direction.UP : Direction.DOWN;
        }
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
