// Stand-in for Minecraft's SoundEvent: keeps the sound's id and its fixed range, if any, which is how far it is heard (else by its volume); plays nothing.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }

    public float getRange(float volume) {
        return fixedRange.orElse(Math.max(16.0F, 16.0F * volume));
    }
}
