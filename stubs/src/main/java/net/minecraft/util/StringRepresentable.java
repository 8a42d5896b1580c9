// Stand-in for Minecraft's StringRepresentable: the one method enums implement to name themselves.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
