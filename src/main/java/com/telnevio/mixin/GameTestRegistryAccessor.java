package com.telnevio.mixin;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes GameTestRegistry's before/after batch consumer maps so
 * {@link com.telnevio.gametest.ScpGameTestFunctions} can register {@code @BeforeBatch}/{@code @AfterBatch}
 * methods into them.
 */
@Mixin(GameTestRegistry.class)
public interface GameTestRegistryAccessor {
    /**
     * Mixin replaces these bodies with reads of the static field, so callers get the live map. The
     * throw runs only if the mixin was not applied.
     */
    @Accessor("BEFORE_BATCH_FUNCTIONS")
    static Map<String, Consumer<ServerLevel>> telnevio$before() {
        throw new AssertionError();
    }

    @Accessor("AFTER_BATCH_FUNCTIONS")
    static Map<String, Consumer<ServerLevel>> telnevio$after() {
        throw new AssertionError();
    }
}
