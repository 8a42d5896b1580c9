// Stand-in for Minecraft's NbtIo: reads and writes the game's binary NBT (a named root compound), gzipped in a file as
// the game's .dat files are.
package net.minecraft.nbt;

import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag read(DataInput input) throws IOException {
        if (input.readByte() != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) readPayload(input, Tag.TAG_COMPOUND);
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return read(new DataInputStream(new GZIPInputStream(in)));
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (OutputStream out = new GZIPOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            write(tag, new DataOutputStream(out));
        }
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        writePayload(tag, output);
    }

    private static byte type(Tag tag) {
        if (tag instanceof NumericTag numeric) {
            Number value = numeric.value;
            return (byte) (value instanceof Byte ? 1 : value instanceof Short ? 2 : value instanceof Integer ? 3
                    : value instanceof Long ? 4 : value instanceof Float ? 5 : 6);
        }
        return (byte) (tag instanceof StringTag ? 8 : tag instanceof ListTag ? 9
                : tag instanceof CompoundTag ? 10 : 11);
    }

    private static void writePayload(Tag tag, DataOutput output) throws IOException {
        byte type = type(tag);
        Number number = tag instanceof NumericTag numeric ? numeric.value : null;
        switch (type) {
            case 1 -> output.writeByte(number.byteValue());
            case 2 -> output.writeShort(number.shortValue());
            case 3 -> output.writeInt(number.intValue());
            case 4 -> output.writeLong(number.longValue());
            case 5 -> output.writeFloat(number.floatValue());
            case 6 -> output.writeDouble(number.doubleValue());
            case 8 -> output.writeUTF(((StringTag) tag).value());
            case 9 -> {
                ListTag list = (ListTag) tag;
                output.writeByte(list.isEmpty() ? 0 : type(list.get(0)));
                output.writeInt(list.size());
                for (Tag element : list) {
                    writePayload(element, output);
                }
            }
            case 10 -> {
                for (Map.Entry<String, Tag> entry : ((CompoundTag) tag).tags.entrySet()) {
                    output.writeByte(type(entry.getValue()));
                    output.writeUTF(entry.getKey());
                    writePayload(entry.getValue(), output);
                }
                output.writeByte(0);
            }
            default -> {
                int[] data = ((IntArrayTag) tag).getAsIntArray();
                output.writeInt(data.length);
                for (int value : data) {
                    output.writeInt(value);
                }
            }
        }
    }

    private static Tag readPayload(DataInput input, byte type) throws IOException {
        return switch (type) {
            case 1 -> new NumericTag(input.readByte());
            case 2 -> new NumericTag(input.readShort());
            case 3 -> new NumericTag(input.readInt());
            case 4 -> new NumericTag(input.readLong());
            case 5 -> new NumericTag(input.readFloat());
            case 6 -> new NumericTag(input.readDouble());
            case 8 -> new StringTag(input.readUTF());
            case 9 -> {
                byte elementType = input.readByte();
                ListTag list = new ListTag();
                for (int i = input.readInt(); i > 0; i--) {
                    list.add(readPayload(input, elementType));
                }
                yield list;
            }
            case 10 -> {
                CompoundTag compound = new CompoundTag();
                // No depth or size limit is kept while nesting, whereas the game's reader refuses
                // compounds and lists nested deeper than 512.
                for (byte child = input.readByte(); child != 0; child = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(input, child));
                }
                yield compound;
            }
            case 11 -> {
                int[] data = new int[input.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = input.readInt();
                }
                yield new IntArrayTag(data);
            }
            // Byte arrays (type 7) and long arrays (type 12) throw here, though the game reads
            // both.
            default -> throw new IOException("Unsupported NBT tag type " + type);
        };
    }
}
