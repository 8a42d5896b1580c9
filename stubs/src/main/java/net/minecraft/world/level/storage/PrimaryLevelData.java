// Stand-in for Minecraft's PrimaryLevelData: the special world kinds.
package net.minecraft.world.level.storage;

public class PrimaryLevelData {
    public enum SpecialWorldProperty {
        NONE
    }
}
