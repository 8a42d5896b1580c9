// Stand-in for Minecraft's ChatFormatting: the colour and format codes the program uses, as plain constants.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE,
    YELLOW, WHITE, BOLD, ITALIC
}
