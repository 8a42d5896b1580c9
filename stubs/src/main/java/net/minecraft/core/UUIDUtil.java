// Stand-in for Minecraft's UUIDUtil: converts a UUID to and from four ints, most significant first.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.UUID;

/**
 * Splits a UUID's two longs into four ints, high half first, and joins them back.
 */
public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.INT_STREAM.comapFlatMap(
            stream -> {
                int[] ints = stream.toArray();
                return ints.length == 4 ? DataResult.success(uuidFromIntArray(ints))
                        : DataResult.error(() -> "Expected 4 ints for a UUID, got " + ints.length);
            },
            uuid -> Arrays.stream(uuidToIntArray(uuid)));

    private UUIDUtil() {
    }

    public static int[] uuidToIntArray(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID uuidFromIntArray(int[] ints) {
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
