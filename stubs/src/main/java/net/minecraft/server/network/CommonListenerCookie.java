// Stand-in for Minecraft's CommonListenerCookie: declared only, so that the player list stand-in compiles.
package net.minecraft.server.network;

public record CommonListenerCookie() {
}
