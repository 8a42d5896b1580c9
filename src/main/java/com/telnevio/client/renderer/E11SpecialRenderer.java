/*
 * Lets item models draw the E-11 through a special model renderer. register() puts the Unbaked
 * codec into SpecialModelRenderers' id mapper under "e11"; bake() then hands out one shared
 * instance, and submit() records E11Client's drawing into fresh deferred buffers and submits them
 * to the collector. The extracted argument is always TRUE, so no stack changes how it draws.
 */
package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.telnevio.TelneVio;
import com.telnevio.client.E11Client;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Draws the E-11 on the item models that name it. */
public final class E11SpecialRenderer implements SpecialModelRenderer<Boolean> {
    public static final E11SpecialRenderer INSTANCE = new E11SpecialRenderer();

    /** Registers the renderer's codec under the "e11" id. */
    public static void register() {
        // SpecialModelRenderers does not expose its id mapper, so every field of that type is found by reflection and the codec is put into it.
        try {
            // Every declared field whose type is a LateBoundIdMapper gets the codec, so if several
            // match, each one receives it.
            for (java.lang.reflect.Field field : SpecialModelRenderers.class.getDeclaredFields()) {
                if (ExtraCodecs.LateBoundIdMapper.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((ExtraCodecs.LateBoundIdMapper) field.get(null))
                        .put(TelneVio.id("e11"), E11SpecialRenderer.Unbaked.MAP_CODEC);
                }
            }
        } catch (ReflectiveOperationException e) {
            // On failure this is only logged, and items naming "e11" get no renderer.
            TelneVio.LOGGER.error("Cannot register the E-11 item renderer", e);
        }
    }

    @Override
    public Boolean extractArgument(ItemStack stack) {
        return Boolean.TRUE;
    }

    @Override
    public void submit(Boolean held, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foiled, int outlineColor) {
        // New buffers on each call keep one item's recording apart from any other's.
        DeferredBuffers buffers = new DeferredBuffers();
        E11Client.render(pose, buffers, light, overlay, true);
        buffers.submit(pose, collector);
    }

    public void getExtents(Consumer<Vector3fc> output) {
        // A unit box.
        output.accept(new Vector3f(0, 0, 0));
        output.accept(new Vector3f(1, 1, 1));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Boolean> {
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public E11SpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            // The context is not read, and every bake returns the same instance.
            return INSTANCE;
        }
    }
}
