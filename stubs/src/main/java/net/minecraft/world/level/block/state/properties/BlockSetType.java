// Stand-in for Minecraft's BlockSetType: names a door/trapdoor material set and whether a hand opens it; no sounds.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType COPPER = new BlockSetType("copper", true);
}
