// Stand-in for Minecraft's DataFixTypes: the kinds of saved data that data fixers upgrade; no data fixing.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
