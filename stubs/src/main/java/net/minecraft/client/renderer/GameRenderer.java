// Stand-in for Minecraft's GameRenderer: a frame posts Forge's camera angle and field of view events, submits the
// entities and block entities near the camera through their renderers, then extracts the GUI: the HUD and the open
// screen, each into GUI graphics that keep what was drawn. Nothing reaches a window.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;

public class GameRenderer {
    private static final double RENDER_DISTANCE = 64.0;

    private final Minecraft minecraft;
    private GuiGraphicsExtractor hudGraphics = new GuiGraphicsExtractor();
    private GuiGraphicsExtractor screenGraphics = new GuiGraphicsExtractor();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        ClientLevel level = minecraft.level;
        Entity camera = minecraft.getCameraEntity();
        if (level != null && camera != null) {
            ViewportEvent.ComputeCameraAngles.BUS.post(new ViewportEvent.ComputeCameraAngles(partialTick,
                    camera.getYRot(), camera.getXRot(), 0.0F));
            ViewportEvent.ComputeFov.BUS.post(new ViewportEvent.ComputeFov(partialTick, minecraft.options.fov(), true));
            renderLevel(level, camera, partialTick);
        }
        hudGraphics = new GuiGraphicsExtractor();
        if (level != null) {
            minecraft.gui.hud.extractRenderState(hudGraphics, deltaTracker);
        }
        screenGraphics = new GuiGraphicsExtractor();
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            // The mouse is always passed as 0, 0, where the game passes the cursor position.
            screen.extractBackground(screenGraphics, 0, 0, partialTick);
            screen.extractRenderState(screenGraphics, 0, 0, partialTick);
        }
    }

    private void renderLevel(ClientLevel level, Entity camera, float partialTick) {
        PoseStack poseStack = new PoseStack();
        // Every submitted node is dropped by this empty collector, whereas the game's collector
        // keeps them to be drawn.
        SubmitNodeCollector collector = (pose, renderType, renderer) -> {
        };
        CameraRenderState cameraState = new CameraRenderState();
        for (Entity entity : level.entitiesForRendering()) {
            // Entities are chosen by a fixed 64-block radius, not by the game's render distance
            // setting and view frustum.
            if (entity != camera && entity.distanceToSqr(camera) < RENDER_DISTANCE * RENDER_DISTANCE) {
                minecraft.getEntityRenderDispatcher().submit(entity, partialTick, poseStack, collector, cameraState);
            }
        }
        for (BlockEntity blockEntity : level.blockEntities()) {
            if (Vec3.atCenterOf(blockEntity.getBlockPos()).distanceToSqr(camera.position())
                    < RENDER_DISTANCE * RENDER_DISTANCE) {
                minecraft.getBlockEntityRenderDispatcher().submit(blockEntity, partialTick, camera.position(),
                        poseStack, collector, cameraState);
            }
        }
    }

    public GuiGraphicsExtractor hudGraphics() {
        return hudGraphics;
    }

    public GuiGraphicsExtractor screenGraphics() {
        return screenGraphics;
    }
}
