// Stand-in for Minecraft's GameTestRegistry: keeps the functions run before and after each batch, by batch name.
package net.minecraft.gametest.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;

public class GameTestRegistry {
    private static final Map<String, Consumer<ServerLevel>> BEFORE_BATCH_FUNCTIONS = new HashMap<>();
    private static final Map<String, Consumer<ServerLevel>> AFTER_BATCH_FUNCTIONS = new HashMap<>();

}
