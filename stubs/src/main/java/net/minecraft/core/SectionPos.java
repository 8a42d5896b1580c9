// Stand-in for Minecraft's SectionPos: keeps the block-to-section coordinate conversion.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int coordinate) {
        return coordinate >> 4;
    }
}
