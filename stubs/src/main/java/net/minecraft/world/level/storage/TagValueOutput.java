// Stand-in for Minecraft's TagValueOutput: keeps the saved values in a compound tag.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag = new CompoundTag();

    private TagValueOutput() {
    }

    /**
     * Ignores reporter and registries, which the game uses for problem reports and encoding.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput();
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        codec.encode(value, NbtOps.INSTANCE, new LinkedHashMap<>()).getOrThrow().forEach(tag::put);
    }

    public CompoundTag buildResult() {
        return tag;
    }
}
