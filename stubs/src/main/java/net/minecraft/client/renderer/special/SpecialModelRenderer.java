// Stand-in for Minecraft's SpecialModelRenderer: an item model drawn by code, from an argument taken from the stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public interface SpecialModelRenderer<T> {
    void submit(T argument, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay,
            boolean foiled, int outlineColor);

    T extractArgument(ItemStack stack);

    interface Unbaked<T> {
        SpecialModelRenderer<T> bake(BakingContext context);
    }

    final class BakingContext {
    }
}
