// Stand-in for Minecraft's MappedRegistry: keeps entries in registration order by id, key and value; tags are read
// from data/<namespace>/tags/<registry>/<path>.json on the class path, as the game reads them, when a server starts or
// when first asked for.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Lifecycle;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * Registry entries are kept in registration order in three indexes that register fills together,
 * and tags are built from class-path JSON when first asked for.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Lifecycle lifecycle;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceKey<T>, RegistrationInfo> infos = new HashMap<>();
    private final Map<TagKey<T>, Collection<Holder<T>>> tags = new HashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this.key = key;
        this.lifecycle = lifecycle;
    }

    public Holder.Reference<T> register(ResourceKey<T> key, T value, RegistrationInfo info) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + key + ")");
        }
        if (byLocation.containsKey(key.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(this, key, value);
        byId.add(holder);
        byLocation.put(key.identifier(), holder);
        byValue.put(value, holder);
        infos.put(key, info);
        return holder;
    }

    /**
     * Freezing here only blocks further register calls; the game's freeze also checks for values
     * that were never bound and throws.
     */
    public Registry<T> freeze() {
        frozen = true;
        return this;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(byLocation.get(key.identifier()));
    }

    @Override
    @Nullable
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    @Nullable
    public T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : new Holder.Direct<>(value);
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public Stream<T> stream() {
        return byId.stream().map(Holder.Reference::value);
    }

    @Override
    public Lifecycle registryLifecycle() {
        Lifecycle result = lifecycle;
        for (RegistrationInfo info : infos.values()) {
            if (result == Lifecycle.stable() || info.lifecycle() == Lifecycle.experimental()) {
                result = info.lifecycle();
            }
        }
        return result;
    }

    @Override
    public Optional<RegistrationInfo> registrationInfo(ResourceKey<T> key) {
        return Optional.ofNullable(infos.get(key));
    }

    /**
     * A tag that fails to load is logged and cached as empty, so it is not read again, and a tag
     * read before its entries are registered keeps that early result. The game binds all tags when
     * data loads.
     */
    @Override
    public synchronized Collection<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        Collection<Holder<T>> members = tags.get(tag);
        if (members == null) {
            try {
                members = readTag(tag.location(), new HashSet<>());
            } catch (IOException | RuntimeException e) {
                LoggerFactory.getLogger(MappedRegistry.class).error("Couldn't load tag {}", tag.location(), e);
                members = Set.of();
            }
            tags.put(tag, members);
        }
        return members;
    }

    /**
     * Each matching file on the class path is applied in class-loader order, and a file with
     * replace set to true drops what earlier files added.
     */
    private Collection<Holder<T>> readTag(Identifier id, Set<Identifier> reading) throws IOException {
        if (!reading.add(id)) {
            throw new IllegalStateException("Tag " + id + " includes itself");
        }
        String path = "data/" + id.getNamespace() + "/" + Registries.tagsDirPath(key) + "/" + id.getPath() + ".json";
        Set<Holder<T>> members = new LinkedHashSet<>();
        for (URL url : Collections.list(MappedRegistry.class.getClassLoader().getResources(path))) {
            JsonObject json;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            if (json.has("replace") && json.get("replace").getAsBoolean()) {
                members.clear();
            }
            for (JsonElement element : json.getAsJsonArray("values")) {
                boolean required = !element.isJsonObject() || !element.getAsJsonObject().has("required")
                        || element.getAsJsonObject().get("required").getAsBoolean();
                String entry = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString()
                        : element.getAsString();
                if (entry.startsWith("#")) {
                    members.addAll(readTag(Identifier.parse(entry.substring(1)), reading));
                } else if (byLocation.containsKey(Identifier.parse(entry))) {
                    members.add(byLocation.get(Identifier.parse(entry)));
                } else if (required) {
                    throw new IllegalStateException("Tag " + id + " refers to missing " + entry);
                }
            }
        }
        reading.remove(id);
        return Collections.unmodifiableSet(members);
    }
}
