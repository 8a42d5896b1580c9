package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.telnevio.block.SecurityCameraBlock;
import com.telnevio.block.entity.SecurityCameraBlockEntity;
import com.telnevio.system.Cctv;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the security camera's moving parts: PART 1 swept around its facing by
 * {@link Cctv#sweepYaw}, and PART 2, the lens light, blinking every half second at full brightness.
 */
public class SecurityCameraRenderer extends ModBlockEntityRenderer<SecurityCameraBlockEntity> {

    /**
     * Nothing is kept from the context.
     */
    public SecurityCameraRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(SecurityCameraBlockEntity camera, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = camera.getBlockState();
        // Draws nothing if the block is no longer a camera or there is no level to read the time
        // from.
        if (!(state.getBlock() instanceof SecurityCameraBlock) || camera.getLevel() == null) return;

        long time = camera.getLevel().getGameTime();
        Direction facing = state.getValue(SecurityCameraBlock.FACING);
        // Adding partialTick smooths the sweep between ticks. Subtracting the facing leaves only
        // the swing, because the block model already faces that way.
        float offset = Cctv.sweepYaw(camera.getBlockPos(), facing, time + partialTick) - facing.toYRot();

        // Rotate about the block centre by the sweep's offset from the facing.
        poseStack.pushPose();
        poseStack.translate(0.5, 0, 0.5);
        poseStack.rotate(Axis.YP.rotationDegrees(-offset));
        poseStack.translate(-0.5, 0, -0.5);
        // PART 1 is the swivelling head, drawn from the same block state.
        BlockDrawing.drawBlock(state.setValue(SecurityCameraBlock.PART, 1), poseStack, buffers, light, overlay);

        // the lens blinks: even half-seconds bright, odd ones snuffed.
        if (time / 10 % 2 == 0) {
            // Ticks 0–9 of every 20 draw the lens at full light, and ticks 10–19 skip it. The lens
            // shares the sweep's pose.
            BlockDrawing.drawBlock(state.setValue(SecurityCameraBlock.PART, 2), poseStack, buffers,
                    15728880, overlay);
        }
        poseStack.popPose();
    }
}
