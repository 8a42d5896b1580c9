// Stand-in for Minecraft's numeric NBT tags (byte, short, int, long, float, double): keeps one number of its own Java type.
package net.minecraft.nbt;

final class NumericTag implements Tag {
    final Number value;

    NumericTag(Number value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && value.equals(tag.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
