// Stand-in for Minecraft's WorldDimensions: keeps the level stems of a world.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Lifecycle;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.PrimaryLevelData;

public record WorldDimensions(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
    public Complete bake(Registry<LevelStem> stems) {
        return new Complete(stems, PrimaryLevelData.SpecialWorldProperty.NONE);
    }

    public record Complete(Registry<LevelStem> dimensions, PrimaryLevelData.SpecialWorldProperty specialWorldProperty) {
        public Lifecycle lifecycle() {
            return dimensions.registryLifecycle();
        }
    }
}
