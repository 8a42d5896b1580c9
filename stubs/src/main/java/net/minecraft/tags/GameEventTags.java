// Stand-in for Minecraft's GameEventTags: the vanilla tag keys the program checks; their contents come from data files.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.gameevent.GameEvent;

public final class GameEventTags {
    public static final TagKey<GameEvent> WARDEN_CAN_LISTEN = create("warden_can_listen");

    private GameEventTags() {
    }

    private static TagKey<GameEvent> create(String name) {
        return TagKey.create(Registries.GAME_EVENT, Identifier.withDefaultNamespace(name));
    }
}
