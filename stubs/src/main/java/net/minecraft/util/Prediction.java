// Stand-in for Minecraft's Prediction: the constant the program passes when dropping items.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
