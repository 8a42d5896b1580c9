// Stand-in for Minecraft's PlaceCommand: places a structure as /place structure does: generates its start at the
// position's chunk and builds each of its pieces into the level; no feedback message.
package net.minecraft.server.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class PlaceCommand {
    public static int placeStructure(CommandSourceStack source, Holder.Reference<Structure> structure, BlockPos pos)
            throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        ChunkPos chunk = ChunkPos.containing(pos);
        // A new RandomState, where the game takes its level's.
        StructureStart start = structure.value().generate(
                new Structure.GenerationContext(generator, new RandomState(), level.getRandom(), chunk, level));
        if (!start.isValid()) {
            throw new CommandSyntaxException("Failed to place structure " + structure.key().identifier());
        }
        BlockPos pivot = start.getPieces().get(0).center();
        // Each piece is built over its whole box; the game places chunk by chunk, failing on
        // unloaded chunks.
        for (StructurePiece piece : start.getPieces()) {
            piece.postProcess(level, level.structureManager(), generator, level.getRandom(), piece.getBoundingBox(),
                    chunk, pivot);
        }
        return 1;
    }
}
