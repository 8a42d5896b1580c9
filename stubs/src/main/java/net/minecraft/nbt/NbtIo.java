// Stand-in for Minecraft's NbtIo: reads the game's binary NBT (a named root compound) into the map-backed tags; no
// writing.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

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
            default -> throw new IOException("Unsupported NBT tag type " + type);
        };
    }
}
