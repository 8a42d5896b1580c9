package com.telnevio.mixin;

import com.mojang.serialization.Lifecycle;

import java.util.Optional;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the pocket dimension from marking the level-stem registry as experimental.
 *
 * <p>Hooks {@code bake()} and, when the baked registry is experimental only because of entries in
 * the {@code telnevio} namespace while every other entry is stable, replaces it with a
 * re-registered, {@code stable} registry containing the same entries.
 */
@Mixin(WorldDimensions.class)
public abstract class WorldDimensionsMixin {

    @Inject(method = "bake", at = @At("RETURN"), cancellable = true)
    private void telnevio$pocketDimensionIsStable(Registry<LevelStem> stemRegistry,
            CallbackInfoReturnable<WorldDimensions.Complete> cir) {
        WorldDimensions.Complete complete = cir.getReturnValue();
        Registry<LevelStem> reg = complete.dimensions();

        // Only when the registry ended up experimental, every other entry is stable and there are
        // exactly three of them (the vanilla dimensions) beside ours.
        if (reg.registryLifecycle() == Lifecycle.stable()) return;
        // Counts every entry outside the telnevio namespace; exactly three are required below.
        int vanilla = 0;
        boolean hasPocket = false;
        for (int id = 0; id < reg.size(); id++) {
            LevelStem stem = reg.byId(id);
            // A null slot is handled like a missing key, so the registry is left unchanged.
            Optional<ResourceKey<LevelStem>> key = stem == null ? Optional.empty() : reg.getResourceKey(stem);
            if (key.isEmpty()) return; // unidentifiable entry: don't guess
            if (key.get().identifier().getNamespace().equals("telnevio")) {
                hasPocket = true;
            } else {
                vanilla++;
                Lifecycle entry = reg.registrationInfo(key.get())
                        .map(RegistrationInfo::lifecycle).orElse(Lifecycle.experimental());
                if (entry != Lifecycle.stable()) return; // another entry is experimental: leave the registry as is
            }
        }
        // Without a pocket entry, something else made the registry experimental.
        if (!hasPocket || vanilla != 3) return;

        MappedRegistry<LevelStem> stable = new MappedRegistry<>(Registries.LEVEL_STEM, Lifecycle.stable());
        // One shared stable info with no known pack is used for every entry.
        RegistrationInfo info = new RegistrationInfo(Optional.empty(), Lifecycle.stable());
        // Registering in id order gives each entry the same id as before.
        for (int id = 0; id < reg.size(); id++) {
            LevelStem stem = reg.byId(id);
            ResourceKey<LevelStem> key = reg.getResourceKey(stem).orElseThrow(); // checked above
            stable.register(key, stem, info);
        }
        // The copy is frozen and the special world property is passed on unchanged.
        cir.setReturnValue(new WorldDimensions.Complete(stable.freeze(), complete.specialWorldProperty()));
    }
}
