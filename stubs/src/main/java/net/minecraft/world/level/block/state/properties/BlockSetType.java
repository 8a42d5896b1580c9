// Stand-in for Minecraft's BlockSetType: names a door/trapdoor material set; no sounds or open rules.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
    public static final BlockSetType COPPER = new BlockSetType("copper");
}
