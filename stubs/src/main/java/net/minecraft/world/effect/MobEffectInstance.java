// Stand-in for Minecraft's MobEffectInstance: keeps its effect, duration, amplifier and display flags; counts its duration down.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return this.effect;
    }

    public int getAmplifier() {
        return this.amplifier;
    }

    public boolean isAmbient() {
        return this.ambient;
    }

    public boolean isVisible() {
        return this.visible;
    }

    // Takes the other's strength and duration where it is stronger, or as strong and longer; an ambient effect
    // turns plain only through a plain one. Says whether anything changed.
    public boolean update(MobEffectInstance other) {
        boolean changed = other.amplifier > this.amplifier
                || other.amplifier == this.amplifier && other.duration > this.duration;
        if (changed) {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
        }
        if (changed || this.ambient && !other.ambient) {
            changed |= this.ambient != other.ambient;
            this.ambient = other.ambient;
        }
        changed |= this.visible != other.visible || this.showIcon != other.showIcon;
        this.visible = other.visible;
        this.showIcon = other.showIcon;
        return changed;
    }

    // One tick less to run; false once it has run out. A duration of -1 never runs out.
    public boolean tickDownDuration() {
        if (this.duration == -1) {
            return true;
        }
        if (this.duration > 0) {
            this.duration--;
        }
        return this.duration > 0;
    }
}
