// Stand-in for Minecraft's DyeColor: the dye colours the program names.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE,
    ORANGE,
    LIGHT_BLUE,
    YELLOW,
    LIME,
    PINK,
    GRAY,
    BLUE,
    BROWN,
    GREEN,
    RED,
    BLACK
}
