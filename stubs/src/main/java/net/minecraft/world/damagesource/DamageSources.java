// Stand-in for Minecraft's DamageSources: declared with its constructor only, so that the level and entity stand-ins compile.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;

public class DamageSources {
    public DamageSources(RegistryAccess registries) {
    }
}
