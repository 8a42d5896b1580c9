package com.telnevio.client;

import com.telnevio.TelneVio;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

/**
 * Client-side helpers around level entity handling and GUI drawing.
 */
public final class ClientCompat {

    private ClientCompat() {}

    /** Adds an entity to the client level. */
    public static void addClientEntity(ClientLevel level, Entity entity) {
        level.addEntity(entity);
    }

    /** Removes an entity from the client level. */
    public static void removeClientEntity(ClientLevel level, Entity entity) {
        // Removes by entity id, with the DISCARDED reason.
        level.removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
    }

    /** Draws a tinted region of a texture. */
    public static void blit(GuiGraphicsExtractor g, Identifier texture,
                            int x, int y, int width, int height,
                            float u, float v, int uWidth, int vHeight,
                            int texWidth, int texHeight, int argb) {

        // The wrapper takes size before UV, while this call takes UV before size.
        g.blit(RenderPipelines.GUI_TEXTURED, texture,
                x, y, u, v, width, height, uWidth, vHeight, texWidth, texHeight, argb);
    }

    /** Packs 0..1 float channels into an ARGB int for vertex/blit tint parameters. */
    public static int argb(float r, float g, float b, float a) {
        // Each channel is clamped to 0..1, scaled by 255 and truncated, so 0.5 becomes 127. Alpha
        // goes in the top byte.
        return ((int) (Math.max(0.0f, Math.min(1.0f, a)) * 255) << 24)
                | ((int) (Math.max(0.0f, Math.min(1.0f, r)) * 255) << 16)
                | ((int) (Math.max(0.0f, Math.min(1.0f, g)) * 255) << 8)
                | ((int) (Math.max(0.0f, Math.min(1.0f, b)) * 255));
    }

    /** Shortcut to {@link TelneVio#id} for client classes. */
    static Identifier id(String path) {
        return TelneVio.id(path);
    }
}
