// Stand-in for Minecraft's BlockEntityRenderDispatcher: the block entity renderers, made at each resource reload from
// the providers registered through Forge's RegisterRenderers, each with its context. A frame extracts and submits the
// render state of each block entity that has a renderer; drawing what is submitted is the engine's.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher implements ResourceManagerReloadListener {
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> providers = new LinkedHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void submit(BlockEntity blockEntity, float partialTick, Vec3 cameraPos, PoseStack poseStack,
            SubmitNodeCollector collector, CameraRenderState cameraState) {
        BlockEntityRenderer renderer = renderers.get(blockEntity.getType());
        if (renderer != null) {
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(blockEntity, state, partialTick, cameraPos, null);
            renderer.submit(state, poseStack, collector, cameraState);
        }
    }
}
