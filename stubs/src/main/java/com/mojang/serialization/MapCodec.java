// Stand-in for DataFixerUpper's MapCodec: encodes a value as named entries of a map and reads them back.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A> {
    /**
     * Entries here are a Map keyed by String, where the real MapCodec decodes from a MapLike and
     * encodes into a RecordBuilder, both keyed by values of the format itself.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return DataResult.success(prefix);
            }
        };
    }

    public static <A> MapCodec<A> assumeMapUnsafe(Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return codec.parse(ops, toMap(ops, input));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return codec.encodeStart(ops, input).flatMap(value -> readMap(ops, value)).map(entries -> {
                    prefix.putAll(entries);
                    return prefix;
                });
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encode(input, ops, new LinkedHashMap<>()).map(map -> toMap(ops, map));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return readMap(ops, input).flatMap(map -> self.decode(ops, map));
            }
        };
    }

    private static <T> T toMap(DynamicOps<T> ops, Map<String, T> entries) {
        Map<T, T> map = new LinkedHashMap<>();
        entries.forEach((key, value) -> map.put(ops.createString(key), value));
        return ops.createMap(map);
    }

    private static <T> DataResult<Map<String, T>> readMap(DynamicOps<T> ops, T input) {
        return ops.getMapValues(input).flatMap(entries -> {
            Map<String, T> map = new LinkedHashMap<>();
            for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                DataResult<String> key = ops.getStringValue(entry.getFirst());
                // Any key that is not a string fails the whole read in this stub, while the real
                // MapLike holds keys of any form.
                if (key.result().isEmpty()) {
                    return DataResult.error(() -> "Not a string key: " + entry.getFirst());
                }
                map.put(key.getOrThrow(), entry.getSecond());
            }
            return DataResult.success(map);
        });
    }
}
