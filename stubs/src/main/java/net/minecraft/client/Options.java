// Stand-in for Minecraft's Options: the key mappings (the game's own are not kept, so only those Forge's
// RegisterKeyMappingsEvent adds) and the field of view; nothing is read from or written to options.txt.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final int fov = 70;

    public int fov() {
        return fov;
    }
}
