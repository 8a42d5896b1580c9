// Stand-in for Minecraft's Structure: keeps a structure's settings; finds where it starts from a generation context
// and generates its start from the pieces it adds.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return StructureSettings.CODEC.decode(ops, input).map(factory);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) {
                return StructureSettings.CODEC.encode(input.settings, ops, prefix);
            }
        };
    }

    public StructureStart generate(GenerationContext context) {
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        // No check that the start lies in one of the structure's biomes, which the game requires
        // before generating.
        findGenerationPoint(context).ifPresent(stub -> stub.generator().accept(builder));
        return new StructureStart(builder.build());
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    // The settings a structure file must give (biomes, generation step, spawn overrides); the stand-in keeps none of them.
    public record StructureSettings() {
        static final MapCodec<StructureSettings> CODEC = new MapCodec<>() {
            @Override
            public <T> DataResult<StructureSettings> decode(DynamicOps<T> ops, Map<String, T> input) {
                for (String field : List.of("biomes", "step", "spawn_overrides")) {
                    if (!input.containsKey(field)) {
                        return DataResult.error(() -> "No key " + field + " in " + input.keySet());
                    }
                }
                return DataResult.success(new StructureSettings());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(StructureSettings input, DynamicOps<T> ops,
                    Map<String, T> prefix) {
                // Writes none of the settings, unlike the game's codec, which writes biomes, step
                // and spawn overrides.
                return DataResult.success(prefix);
            }
        };
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, RandomSource random,
            ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
