// Stand-in for Minecraft's ContextKey: declared only, so that the loot parameter stand-ins compile.
package net.minecraft.util.context;

public final class ContextKey<T> {
}
