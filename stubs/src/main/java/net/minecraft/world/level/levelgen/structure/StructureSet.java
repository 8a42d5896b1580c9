// Stand-in for Minecraft's StructureSet: keeps the structures of a set with their weights; placement is not kept.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;

public record StructureSet(List<StructureSelectionEntry> structures) {
    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }
}
