// Stand-in for Minecraft's StructureUtils: turns a test's rotation steps into a rotation; clears a test's space and
// places its template, read where the game reads templates (data/<namespace>/structure/<path>.nbt, gzipped NBT), with
// the template's blocks only (no block entity data or entities) and without rotation.
package net.minecraft.gametest.framework;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class StructureUtils {
    public static Rotation getRotationForRotationSteps(int steps) {
        return switch (steps) {
            case 0 -> Rotation.NONE;
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> throw new IllegalArgumentException("rotationSteps must be a value from 0-3: " + steps);
        };
    }

    public static Vec3i prepareTestStructure(GameTestInfo info, BlockPos pos, Rotation rotation, ServerLevel level) {
        if (rotation != Rotation.NONE) {
            // Any rotation other than none throws here, whereas the game places the template
            // rotated.
            throw new UnsupportedOperationException("Rotated test structures are not placed here: " + rotation);
        }
        CompoundTag template = readTemplate(Identifier.parse(info.getStructureName()));
        ListTag size = template.getListOrEmpty("size");
        Vec3i extent = new Vec3i(size.getIntOr(0, 0), size.getIntOr(1, 0), size.getIntOr(2, 0));
        clearSpaceForStructure(pos, extent, level);
        // Only the single "palette" list is read. A template that keeps its states under
        // "palettes", which the game also reads, gets an empty palette here, so its first block
        // throws IndexOutOfBoundsException.
        List<BlockState> palette = template.getListOrEmpty("palette").stream()
                .map(state -> NbtUtils.readBlockState(BuiltInRegistries.BLOCK, (CompoundTag) state)).toList();
        for (var entry : template.getListOrEmpty("blocks")) {
            CompoundTag block = (CompoundTag) entry;
            ListTag at = block.getListOrEmpty("pos");
            level.setBlock(pos.offset(at.getIntOr(0, 0), at.getIntOr(1, 0), at.getIntOr(2, 0)),
                    palette.get(block.getIntOr("state", 0)), 2);
        }
        return extent;
    }

    private static CompoundTag readTemplate(Identifier id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        try (InputStream in = StructureUtils.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing test structure: " + id);
            }
            return NbtIo.read(new DataInputStream(new GZIPInputStream(in)));
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't read test structure " + id, e);
        }
    }

    // As the game: the space three around the structure and twenty above it is cleared, stone under it and air
    // from its floor up, and the entities there other than players are discarded.
    private static void clearSpaceForStructure(BlockPos pos, Vec3i size, ServerLevel level) {
        BlockPos from = pos.offset(-3, -3, -3);
        BlockPos to = pos.offset(size.getX() + 2, size.getY() + 20, size.getZ() + 2);
        for (BlockPos at : BlockPos.betweenClosed(from, to)) {
            level.setBlock(at, at.getY() < pos.getY() ? Blocks.STONE.defaultBlockState()
                    : Blocks.AIR.defaultBlockState(), 2);
        }
        AABB box = new AABB(from.getX(), from.getY(), from.getZ(), to.getX() + 1, to.getY() + 1, to.getZ() + 1);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, box, entity -> !(entity instanceof Player))) {
            entity.discard();
        }
    }
}
