// Stand-in for Minecraft's RenderPipeline: a named pipeline; no shaders or GPU state.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;

    public RenderPipeline(Identifier location) {
        this.location = location;
    }
}
