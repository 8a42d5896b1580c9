// Stand-in for Minecraft's KnownPack: a bare type, named by RegistrationInfo; the program builds none.
package net.minecraft.server.packs.repository;

public record KnownPack() {
}
