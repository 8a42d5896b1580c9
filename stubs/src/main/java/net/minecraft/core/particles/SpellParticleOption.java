// Stand-in for Minecraft's SpellParticleOption: keeps the particle kind, its colour and its power.
package net.minecraft.core.particles;

/**
 * Holds colour and power with no getters or codecs, unlike Minecraft's.
 */
public class SpellParticleOption implements ParticleOptions {
    private final ParticleType<SpellParticleOption> type;
    private final int color;
    private final float power;

    private SpellParticleOption(ParticleType<SpellParticleOption> type, int color, float power) {
        this.type = type;
        this.color = color;
        this.power = power;
    }

    public static SpellParticleOption create(ParticleType<SpellParticleOption> type, int color, float power) {
        return new SpellParticleOption(type, color, power);
    }

    @Override
    public ParticleType<SpellParticleOption> getType() {
        return type;
    }
}
