// Stand-in for Minecraft's ByteBufCodecs: the boolean and UTF-8 string codecs, writing real bytes into the buffer.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buffer, value) -> new FriendlyByteBuf(buffer).writeUtf(value), buffer -> new FriendlyByteBuf(buffer).readUtf());

    private ByteBufCodecs() {
    }
}
