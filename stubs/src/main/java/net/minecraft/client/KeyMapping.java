// Stand-in for Minecraft's KeyMapping: declared only, so that the Forge client event stand-ins compile.
package net.minecraft.client;

public class KeyMapping {
}
