// Stand-in for Minecraft's ParticleOptions: a particle kind with its settings; nothing is drawn.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
