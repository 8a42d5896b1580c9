// Stand-in for Minecraft's StringTag: keeps one string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
}
