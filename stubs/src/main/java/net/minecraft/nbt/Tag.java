// Stand-in for Minecraft's Tag: the common type of NBT values; no binary format.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_COMPOUND = 10;
}
