// Stand-in for Minecraft's copper block family: the weathering (unwaxed) line, of which the program uses the unaffected block; the type's real shape is unverified.
package net.minecraft.world.level.block;

public record WeatheringCopperBlocks(Stages weathering) {
    public record Stages(Block unaffected) {
    }
}
