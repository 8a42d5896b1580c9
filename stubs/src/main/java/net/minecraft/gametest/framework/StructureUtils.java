// Stand-in for Minecraft's StructureUtils: turns a test's rotation steps into a rotation.
package net.minecraft.gametest.framework;

import net.minecraft.world.level.block.Rotation;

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
}
