// Stand-in for Minecraft's RenderTypes: one render type per kind and texture, kept once made.
package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return type("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return type("entity_translucent", texture);
    }

    public static RenderType eyes(Identifier texture) {
        return type("eyes", texture);
    }

    /**
     * Unlike the game's, these types carry no shader or blending, just the kind and texture.
     */
    private static RenderType type(String name, Identifier texture) {
        return TYPES.computeIfAbsent(name + " " + texture, key -> new RenderType(name, texture));
    }
}
