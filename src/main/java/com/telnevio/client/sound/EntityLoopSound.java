/*
 * Plays a looping sound in the hostile category that follows an entity. Each tick it fades in
 * toward a target volume while the predicate holds and the local player is within range, and fades
 * out and stops otherwise. tick() adjusts volume before moving, so a stopped sound returns without
 * updating its position.
 */
package com.telnevio.client.sound;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/** Loop sonore attaché à une entité. S'arrête tout seul : entité disparue,
 *  hors de portée ou condition de lecture plus remplie. */
public class EntityLoopSound extends AbstractTickableSoundInstance {

    private final Entity entity;
    private final Predicate<Entity> keepPlaying;
    private final float targetVolume;

    public EntityLoopSound(SoundEvent sound, Entity entity, Predicate<Entity> keepPlaying, float volume) {
        super(sound, SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
        this.entity = entity;
        this.keepPlaying = keepPlaying;
        this.targetVolume = volume;
        this.looping = true;
        this.delay = 0;
        // Starts near zero so the fade-in ramps at 0.05 per tick: with a target of 0.6, 0.01 plus
        // twelve steps gives 0.61, which is capped to 0.6.
        this.volume = 0.01F;
        this.x = entity.getX();
        this.y = entity.getEyeY();
        this.z = entity.getZ();
    }

    @Override
    public void tick() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Any failing condition starts the fade-out. The distance test compares squared distances
        // against 56*56 = 3136, which avoids a square root.
        boolean keep = !entity.isRemoved()
                && keepPlaying.test(entity)
                && player != null
                && player.distanceToSqr(entity) < 56 * 56;
        if (keep) {
            this.volume = Math.min(targetVolume, this.volume + 0.05F);
        } else {
            // At 0.08 per tick a volume of 0.6 drops to zero or below on the eighth tick, and
            // stop() ends the instance.
            this.volume -= 0.08F;
            if (this.volume <= 0.0F) {
                stop();
                return;
            }
        }
        this.x = entity.getX();
        this.y = entity.getEyeY();
        this.z = entity.getZ();
    }

    @Override
    public boolean canStartSilent() {
        return true; // démarre même à volume quasi nul (fondu d'entrée)
    }
}
