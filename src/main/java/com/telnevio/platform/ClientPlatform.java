package com.telnevio.platform;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * Client-only Forge helpers, including the key conflict context used by the driving keys.
 */
public final class ClientPlatform {
    /**
     * Not instantiable; every member is static.
     */
    private ClientPlatform() {
    }

    /** The {@code InputConstants.Key} currently bound to {@code key}. */
    public static InputConstants.Key boundKey(KeyMapping key) {
        return key.getKey();
    }

    /**
     * A key mapping in the {@link #DRIVING} context, bound to {@code defaultValue} by default.
     */
    public static KeyMapping drivingKey(String name, InputConstants.Type type, int defaultValue,
            KeyMapping.Category category) {
        // DRIVING is declared below, but static initialisation completes before any call here, so
        // the key never receives a null context.
        return new KeyMapping(name, DRIVING, type, defaultValue, category, 0);
    }

    /**
     * Active whenever Forge's {@code IN_GAME} context is; conflicts only with itself.
     */
    private static final IKeyConflictContext DRIVING = new IKeyConflictContext() {
        @Override
        public boolean isActive() {
            // Driving keys are active exactly when IN_GAME keys are, so they stop responding in
            // the same situations.
            return KeyConflictContext.IN_GAME.isActive();
        }

        @Override
        public boolean conflicts(IKeyConflictContext other) {
            // Only another driving key counts as a clash in this context, so gameplay keys in
            // other contexts don't flag a driving key that shares their binding.
            return other == this;
        }
    };

    public static void setRenderLayer(Block block, boolean translucent) {
    }
}
