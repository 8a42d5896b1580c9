// Stand-in for Minecraft's ContextMap: declared only, so that the recipe display stand-ins compile.
package net.minecraft.util.context;

public final class ContextMap {
}
