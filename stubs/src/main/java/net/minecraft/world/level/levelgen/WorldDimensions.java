// Stand-in for Minecraft's WorldDimensions: keeps the level stems of a world; baking joins them with the data's stems,
// stable for the three vanilla dimensions and experimental for any other.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Lifecycle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.PrimaryLevelData;

public record WorldDimensions(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
    public Complete bake(Registry<LevelStem> stems) {
        Map<ResourceKey<LevelStem>, LevelStem> all = new LinkedHashMap<>(dimensions);
        stems.stream().forEach(stem -> all.putIfAbsent(stems.getResourceKey(stem).orElseThrow(), stem));
        MappedRegistry<LevelStem> registry = new MappedRegistry<>(Registries.LEVEL_STEM, Lifecycle.stable());
        all.forEach((key, stem) -> registry.register(key, stem, new RegistrationInfo(Optional.empty(),
                List.of(LevelStem.OVERWORLD, LevelStem.NETHER, LevelStem.END).contains(key)
                        ? Lifecycle.stable() : Lifecycle.experimental())));
        // Always NONE here; the game reports FLAT or DEBUG for flat and debug overworlds.
        return new Complete(registry.freeze(), PrimaryLevelData.SpecialWorldProperty.NONE);
    }

    public record Complete(Registry<LevelStem> dimensions, PrimaryLevelData.SpecialWorldProperty specialWorldProperty) {
        public Lifecycle lifecycle() {
            return dimensions.registryLifecycle();
        }
    }
}
