// Stand-in for Minecraft's ParticleType: names a kind of particle; nothing is drawn.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    protected ParticleType() {
    }
}
