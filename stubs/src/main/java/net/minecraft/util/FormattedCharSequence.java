// Stand-in for Minecraft's FormattedCharSequence: a type name only; no text layout.
package net.minecraft.util;

public interface FormattedCharSequence {
}
