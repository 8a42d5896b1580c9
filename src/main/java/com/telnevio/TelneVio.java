/*
 * Holds the mod id and logger, and a one-time `init` that forces the registry classes to load in a
 * fixed order. It also has two helpers that build identifiers in the mod's namespace or the
 * default one.
 */
package com.telnevio;

import com.mojang.logging.LogUtils;
import com.telnevio.registry.ModArmorMaterials;
import com.telnevio.registry.ModBlockEntities;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModCreativeTabs;
import com.telnevio.registry.ModDataComponents;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModStructures;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

public final class TelneVio {

    public static final String MOD_ID = "telnevio";
    public static final Logger LOGGER = LogUtils.getLogger();

    private static boolean initialized;

    private TelneVio() {}

    /**
     * Loads the mod's registry classes in order. Guarded so it runs once.
     */
    public static void init() {
        // Second and later calls return at once.
        if (initialized) {
            return;
        }
        // Set before any loading, so a call made again while the classes below are loading also
        // returns early.
        initialized = true;
        // The order is kept as written. Two registries are started through their own `init`
        // methods; the rest are loaded through `touch`.
        touch(ModSounds.class);
        ModDataComponents.init();
        ModArmorMaterials.init();
        touch(ModBlocks.class);
        touch(ModEntities.class);
        touch(ModItems.class);
        touch(ModBlockEntities.class);
        touch(ModStructures.class);
        touch(ModCreativeTabs.class);
    }

    private static void touch(Class<?> registryClass) {
        try {
            // Passing `true` makes `Class.forName` run the class's static initializers; a plain
            // class literal does not run them.
            Class.forName(registryClass.getName(), true, registryClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For example, `id("x")` yields `telnevio:x`.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /** A vanilla id, via {@link Identifier#withDefaultNamespace}. */
    public static Identifier vanilla(String path) {
        return Identifier.withDefaultNamespace(path);
    }
}
