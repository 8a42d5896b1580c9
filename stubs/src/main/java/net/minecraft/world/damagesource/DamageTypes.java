// Stand-in for Minecraft's DamageTypes: the keys of the vanilla damage types the program and the stand-ins use; bootstrap fills a
// damage type registry as a server loads it, with these built in and each data/<namespace>/damage_type/<name>.json on the class path.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    public static final ResourceKey<DamageType> IN_WALL = create("in_wall");
    public static final ResourceKey<DamageType> CRAMMING = create("cramming");
    public static final ResourceKey<DamageType> DROWN = create("drown");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world");
    public static final ResourceKey<DamageType> GENERIC = create("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    public static final ResourceKey<DamageType> MAGIC = create("magic");
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }

    public static void bootstrap(Registry<DamageType> registry) {
        Registry.register(registry, IN_WALL, new DamageType("inWall", 0.0F));
        Registry.register(registry, CRAMMING, new DamageType("cramming", 0.0F));
        Registry.register(registry, DROWN, new DamageType("drown", 0.0F));
        Registry.register(registry, FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
        Registry.register(registry, GENERIC, new DamageType("generic", 0.0F));
        Registry.register(registry, GENERIC_KILL, new DamageType("genericKill", 0.0F));
        Registry.register(registry, MAGIC, new DamageType("magic", 0.0F));
        Registry.register(registry, MOB_ATTACK, new DamageType("mob", 0.1F));
        Registry.register(registry, PLAYER_ATTACK, new DamageType("player", 0.1F));
        try {
            for (URL url : Collections.list(DamageTypes.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                        readDataFiles(jar.getPath("data"), registry);
                    }
                } else {
                    readDataFiles(Path.of(uri), registry);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    // A file lacking message_id or exhaustion fails, as the game's codec would.
    private static void readDataFiles(Path data, Registry<DamageType> registry) throws IOException {
        List<Path> namespaces;
        try (Stream<Path> listed = Files.list(data)) {
            namespaces = listed.toList();
        }
        for (Path namespace : namespaces) {
            Path folder = namespace.resolve("damage_type");
            if (!Files.isDirectory(folder)) {
                continue;
            }
            List<Path> files;
            try (Stream<Path> listed = Files.list(folder)) {
                files = listed.filter(file -> file.getFileName().toString().endsWith(".json")).toList();
            }
            for (Path file : files) {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                String name = file.getFileName().toString();
                Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                        name.substring(0, name.length() - ".json".length()));
                Registry.register(registry, id,
                        new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
            }
        }
    }
}
