// Stand-in for Minecraft's SoundManager: there is no sound engine, so a sound played is printed by its id; a tickable
// sound is ticked each client tick until it stops, as the engine does while it plays.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<AbstractTickableSoundInstance> tickingSounds = new ArrayList<>();

    public void play(SoundInstance sound) {
        System.out.println("[sound] " + sound.getIdentifier());
        if (sound instanceof AbstractTickableSoundInstance tickable) {
            tickingSounds.add(tickable);
        }
    }

    public void tick(boolean paused) {
        for (AbstractTickableSoundInstance sound : List.copyOf(tickingSounds)) {
            sound.tick();
        }
        tickingSounds.removeIf(AbstractTickableSoundInstance::isStopped);
    }

    public void stop() {
        tickingSounds.clear();
    }
}
