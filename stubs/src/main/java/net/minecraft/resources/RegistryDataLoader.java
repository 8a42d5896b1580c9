// Stand-in for Minecraft's RegistryDataLoader: reads each data/<namespace>/<registry folder>/<path>.json on the class path
// into the registries of data and binds the tags found there; a file that fails to decode fails the load, as in the game.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    /**
     * The registries of data: damage types, dimension types, dimensions (level stems), structures and structure sets,
     * each with the vanilla entries the stand-ins name built in, then every file of its folder.
     */
    public static RegistryAccess load() {
        bootstrap();
        // Only message_id and exhaustion are read here; the game's damage type codec also requires
        // scaling and reads effects and death_message_type.
        Registry<DamageType> damageTypes = load(Registries.DAMAGE_TYPE, DamageTypes::bootstrap,
                json -> new DamageType(field(json, "message_id").getAsString(), field(json, "exhaustion").getAsFloat()));
        Registry<DimensionType> dimensionTypes = load(Registries.DIMENSION_TYPE, RegistryDataLoader::vanillaTypes,
                RegistryDataLoader::dimensionType);
        Registry<LevelStem> stems = load(Registries.LEVEL_STEM, registry -> vanillaStems(registry, dimensionTypes),
                json -> new LevelStem(get(dimensionTypes, field(json, "type")), generator(field(json, "generator"))));
        Registry<Structure> structures = load(Registries.STRUCTURE, registry -> {}, json ->
                BuiltInRegistries.STRUCTURE_TYPE.getOptional(Identifier.parse(field(json, "type").getAsString()))
                        .orElseThrow(() -> new IllegalStateException("Unknown structure type " + json.get("type")))
                        .codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow());
        Registry<StructureSet> structureSets = load(Registries.STRUCTURE_SET, registry -> {},
                json -> structureSet(json, structures));
        List<Registry<?>> registries = List.of(damageTypes, dimensionTypes, stems, structures, structureSets);
        registries.forEach(RegistryDataLoader::bindTags);
        BuiltInRegistries.REGISTRY.stream().forEach(RegistryDataLoader::bindTags);
        return new RegistryAccess.ImmutableRegistryAccess(registries);
    }

    // The vanilla blocks and items are registered before any data naming them is read, as the game's bootstrap does.
    private static void bootstrap() {
        try {
            for (Class<?> holder : List.of(Blocks.class, Items.class)) {
                Class.forName(holder.getName(), true, holder.getClassLoader());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> Registry<T> load(ResourceKey<? extends Registry<T>> key, Consumer<Registry<T>> builtIn,
            Function<JsonObject, T> decoder) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, Lifecycle.stable());
        builtIn.accept(registry);
        listResources(Registries.elementsDirPath(key)).forEach((id, text) -> {
            T value;
            try {
                value = decoder.apply(JsonParser.parseString(text).getAsJsonObject());
            } catch (RuntimeException e) {
                // The first bad file ends the load here, whereas the game goes on through every
                // file and reports all failures together.
                throw new IllegalStateException("Failed to parse " + id + " of registry " + key.identifier(), e);
            }
            Registry.register(registry, id, value);
        });
        return registry.freeze();
    }

    private static <T> void bindTags(Registry<T> registry) {
        for (Identifier id : listResources(Registries.tagsDirPath(registry.key())).keySet()) {
            // Only the tag ids come from the files; their JSON is not used here, whereas the game
            // fills each tag with the entries its file lists.
            registry.getTagOrEmpty(TagKey.create(registry.key(), id));
        }
    }

    private static JsonElement field(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null) {
            throw new IllegalStateException("No key " + name + " in " + json.keySet());
        }
        return value;
    }

    private static <T> Holder<T> get(Registry<T> registry, JsonElement id) {
        return registry.get(ResourceKey.create(registry.key(), Identifier.parse(id.getAsString())))
                .orElseThrow(() -> new IllegalStateException("Unbound " + registry.key().identifier() + " " + id));
    }

    private static void vanillaTypes(Registry<DimensionType> registry) {
        Registry.register(registry, Identifier.withDefaultNamespace("overworld"), new DimensionType(false, -64, 384));
        Registry.register(registry, Identifier.withDefaultNamespace("the_nether"), new DimensionType(true, 0, 256));
        Registry.register(registry, Identifier.withDefaultNamespace("the_end"), new DimensionType(false, 0, 256));
    }

    private static void vanillaStems(Registry<LevelStem> registry, Registry<DimensionType> types) {
        for (ResourceKey<LevelStem> key : List.of(LevelStem.OVERWORLD, LevelStem.NETHER, LevelStem.END)) {
            Registry.register(registry, key, new LevelStem(types.getOrThrow(
                    ResourceKey.create(Registries.DIMENSION_TYPE, key.identifier())), new ChunkGenerator()));
        }
    }

    // The game's codec checks these bounds too.
    private static DimensionType dimensionType(JsonObject json) {
        DimensionType type = new DimensionType(field(json, "has_ceiling").getAsBoolean(),
                field(json, "min_y").getAsInt(), field(json, "height").getAsInt());
        int logicalHeight = field(json, "logical_height").getAsInt();
        // Only lower bounds are checked; the game's codec also keeps min_y within -2032..2031,
        // height at most 4064 and min_y plus height at most 2032.
        if (type.height() < 16 || type.height() % 16 != 0 || type.minY() % 16 != 0 || logicalHeight > type.height()) {
            throw new IllegalStateException("Invalid build range " + type.minY() + " + " + type.height());
        }
        return type;
    }

    // A flat generator keeps its layers; a noise generator makes no terrain here.
    private static ChunkGenerator generator(JsonElement element) {
        JsonObject json = element.getAsJsonObject();
        String type = Identifier.parse(field(json, "type").getAsString()).toString();
        if (type.equals("minecraft:noise")) {
            return new ChunkGenerator();
        } else if (!type.equals("minecraft:flat")) {
            // The game also accepts minecraft:debug, which is rejected here.
            throw new IllegalStateException("Unknown generator type " + type);
        }
        List<BlockState> layers = new ArrayList<>();
        for (JsonElement layer : field(field(json, "settings").getAsJsonObject(), "layers").getAsJsonArray()) {
            BlockState state = get(BuiltInRegistries.BLOCK, field(layer.getAsJsonObject(), "block")).value()
                    .defaultBlockState();
            layers.addAll(Collections.nCopies(field(layer.getAsJsonObject(), "height").getAsInt(), state));
        }
        return new FlatLevelSource(layers);
    }

    // The placement is checked as the game checks it (the sets here use random_spread), but not kept.
    private static StructureSet structureSet(JsonObject json, Registry<Structure> structures) {
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
        for (JsonElement entry : field(json, "structures").getAsJsonArray()) {
            entries.add(new StructureSet.StructureSelectionEntry(
                    get(structures, field(entry.getAsJsonObject(), "structure")),
                    field(entry.getAsJsonObject(), "weight").getAsInt()));
        }
        JsonObject placement = field(json, "placement").getAsJsonObject();
        if (!Identifier.parse(field(placement, "type").getAsString()).toString().equals("minecraft:random_spread")) {
            throw new IllegalStateException("Unknown structure placement " + placement.get("type"));
        }
        // The salt only has to be a JSON primitive and spacing and separation have no range here,
        // while the game wants a non-negative integer salt and both within 0..4096.
        if (field(placement, "spacing").getAsInt() <= field(placement, "separation").getAsInt()
                || !field(placement, "salt").isJsonPrimitive()) {
            throw new IllegalStateException("Spacing has to be larger than separation");
        }
        return new StructureSet(entries);
    }

    /** The JSON text of each data/<namespace>/<folder>/**.json on the class path, by namespace:path. */
    public static Map<Identifier, String> listResources(String folder) {
        Map<Identifier, String> found = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(RegistryDataLoader.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                        read(jar.getPath("data"), folder, found);
                    }
                } else {
                    read(Path.of(uri), folder, found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void read(Path data, String folder, Map<Identifier, String> found) throws IOException {
        List<Path> namespaces;
        try (Stream<Path> listed = Files.list(data)) {
            namespaces = listed.sorted().toList();
        }
        for (Path namespace : namespaces) {
            Path root = namespace.resolve(folder);
            if (!Files.isDirectory(root)) {
                continue;
            }
            List<Path> files;
            try (Stream<Path> walked = Files.walk(root)) {
                files = walked.filter(file -> file.getFileName().toString().endsWith(".json")).sorted().toList();
            }
            for (Path file : files) {
                String path = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), "/");
                found.put(Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                        path.substring(0, path.length() - ".json".length())), Files.readString(file));
            }
        }
    }
}
