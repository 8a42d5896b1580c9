// Stand-in for Minecraft's ValueInput: where an entity or block entity loads its values from.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.MapCodec;

public interface ValueInput {
    <T> Optional<T> read(MapCodec<T> codec);
}
