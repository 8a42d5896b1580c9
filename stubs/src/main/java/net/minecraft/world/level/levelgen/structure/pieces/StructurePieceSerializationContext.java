// Stand-in for Minecraft's StructurePieceSerializationContext: what a piece is saved with; keeps nothing.
package net.minecraft.world.level.levelgen.structure.pieces;

public record StructurePieceSerializationContext() {
}
