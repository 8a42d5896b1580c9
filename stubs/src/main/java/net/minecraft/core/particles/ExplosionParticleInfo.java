// Stand-in for Minecraft's ExplosionParticleInfo: keeps a particle and its scaling and speed.
package net.minecraft.core.particles;

public record ExplosionParticleInfo(ParticleOptions particle, float scaling, float speed) {
}
