// Stand-in for Minecraft's ColorParticleOption: keeps the particle kind and its ARGB colour.
package net.minecraft.core.particles;

/**
 * Keeps a particle kind and an ARGB colour.
 */
public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, color);
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }
}
