// Stand-in for DataFixerUpper's DynamicOps: the numbers, strings, int lists and maps of one data format.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;

public interface DynamicOps<T> {
    T createNumeric(Number value);

    default T createBoolean(boolean value) {
        return createNumeric((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createIntList(IntStream input);

    T createMap(Map<T, T> map);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<IntStream> getIntStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
}
