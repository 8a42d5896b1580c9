/*
 * Draws a heavy door from an animated geo model. Bone poses come from the door's animation at a
 * tick taken from the world's game time. The pose stack is centred on the block, turned by FACING,
 * and the model is drawn into an entity-cutout buffer whose texture the door block picks; the
 * stack is popped afterwards. A widened bounding box, off-screen rendering and a 96 view distance
 * keep a door larger than its block drawn. Texture identifiers are cached in a static map shared
 * by all doors.
 */
package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.telnevio.TelneVio;
import com.telnevio.anim.AnimationState;
import com.telnevio.anim.BonePose;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.block.HeavyDoorBlock;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.client.geo.GeoAssets;
import com.telnevio.client.geo.GeoRenderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Draws a heavy door from its animated geo model, turned to the way it faces. */
public class HeavyDoorRenderer extends ModBlockEntityRenderer<HeavyDoorBlockEntity> {
    private static final Identifier MODEL = TelneVio.id("geo/block/heavy_door.geo.json");
    private static final Identifier ANIMATIONS = TelneVio.id("animations/block/heavy_door.animation.json");
    private static final Map<String, Identifier> TEXTURES = new HashMap<>();

    public HeavyDoorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(HeavyDoorBlockEntity door, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light, int overlay) {
        // The animation clock is the world's game time; without a level only the partial tick is left.
        double tick = door.getLevel() == null ? partialTick : door.getLevel().getGameTime() + partialTick;
        // For example, game time 1200 and partial tick 0.25 give a tick of 1200.25.
        Map<String, BonePose> pose = ScpEntityRenderer.animate(door,
            new AnimationState<>(door, 0, 0, partialTick, false), tick, ANIMATIONS);

        // Centre on the block first, so the turn below is about the block's middle.
        poseStack.pushPose();
        // Half a block on x and z only, so the model stays on the block's floor.
        poseStack.translate(0.5, 0, 0.5);
        BlockState state = door.getBlockState();
        // A state without FACING is treated as NORTH, which gets no turn.
        Direction facing = state.hasProperty(AbstractHeavyDoorBlock.FACING)
            ? state.getValue(AbstractHeavyDoorBlock.FACING) : Direction.NORTH;
        // Turns about +Y: SOUTH 180, WEST 90, EAST 270; NORTH and any other value are left as
        // modelled.
        switch (facing) {
            case SOUTH -> poseStack.rotate(Axis.YP.rotationDegrees(180));
            case WEST -> poseStack.rotate(Axis.YP.rotationDegrees(90));
            case EAST -> poseStack.rotate(Axis.YP.rotationDegrees(270));
            default -> {
            }
        }

        // The render type depends on the texture, so doors with different textures are recorded as
        // separate layers.
        GeoRenderer.render(poseStack,
            buffers.getBuffer(RenderTypes.entityCutout(texture(state))),
            GeoAssets.model(MODEL), pose, light, overlay, -1, null);
        // Matches the push above, so the caller's stack is left as it was.
        poseStack.popPose();
    }

    /** The texture named by the door block, or the default heavy door texture; identifiers are cached by name. */
    private static Identifier texture(BlockState state) {
        String name = state.getBlock() instanceof HeavyDoorBlock door
            ? door.texture() : "heavy_door";
        // For example, "heavy_door" becomes textures/block/heavy_door.png, built once per name.
        return TEXTURES.computeIfAbsent(name, n -> TelneVio.id("textures/block/" + n + ".png"));
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public AABB getRenderBoundingBox(HeavyDoorBlockEntity door) {
        BlockPos pos = door.getBlockPos();
        // For a door at (10, 64, 10) this spans x and z 8.5 to 12.5 and y 62.5 to 68.5.
        return new AABB(pos.getX() - 1.5, pos.getY() - 1.5, pos.getZ() - 1.5,
            pos.getX() + 2.5, pos.getY() + 4.5, pos.getZ() + 2.5);
    }

    public int getViewDistance() {
        return 96;
    }
}
