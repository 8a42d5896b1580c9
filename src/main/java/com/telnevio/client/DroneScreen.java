/*
 * Lets the player fly a DroneEntity through a full-screen camera view. On init the camera moves to
 * the drone and the HUD is hidden, with the old values saved; the static active field marks the
 * one screen that did this, so re-running init does not repeat it. Each tick sends the held
 * movement keys and yaw to the server, applies the yaw locally and derives interference from the
 * nearest SCP. It also spends battery and closes when the drone is gone, the player dies or is
 * hurt, or the battery runs out. removed restores the camera and HUD and sends a recall. Rendering
 * draws static, scanlines, a vignette, a crosshair and readouts, or a link-lost frame during a
 * dropout.
 */
package com.telnevio.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.telnevio.TelneVio;
import com.telnevio.entity.DroneEntity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.network.FacilityActionPayload;
import com.telnevio.platform.Platform;
import com.telnevio.registry.ModSounds;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class DroneScreen extends Screen {
    private static final Identifier NOISE = TelneVio.id("textures/gui/nvg_noise.png");
    private static final Identifier VIGNETTE = TelneVio.id("textures/gui/vignette.png");
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Degrees of yaw added per tick while A or D is held.
     */
    private static final float TURN = 5f;
    /**
     * The screen that currently owns the camera swap, or null; isActive exposes this to other
     * code.
     */
    private static DroneScreen active;

    private final int droneId;
    /**
     * Key codes held down, kept by keyPressed and keyReleased and read once per tick.
     */
    private final Set<Integer> down = new HashSet<>();
    private Entity previousCamera;
    private boolean previousHideGui;
    /**
     * Remaining battery in ticks; one is spent per tick and the display divides by 20 for seconds.
     */
    private int battery;
    /**
     * interference is a smoothed 0 to 1 signal loss; dropout counts the ticks left of a link-lost
     * frame.
     */
    private float yaw, interference;
    private int dropout;

    public DroneScreen(int droneId, int battery) {
        super(Component.translatable("screen.telnevio.drone"));
        this.droneId = droneId;
        this.battery = battery;
    }

    public static void open(int droneId, int battery) {
        var mc = Minecraft.getInstance();
        if (mc.level != null && mc.player != null) mc.gui.setScreen(new DroneScreen(droneId, battery));
    }

    public static boolean isActive() {
        return active != null;
    }

    private DroneEntity drone() {
        var mc = Minecraft.getInstance();
        // Null when there is no level, the id is not a drone, or the drone is dead.
        return mc.level != null && mc.level.getEntity(droneId) instanceof DroneEntity drone && drone.isAlive() ? drone : null;
    }

    @Override
    protected void init() {
        var mc = Minecraft.getInstance();
        var drone = drone();
        // Without the active check, a second init would save the drone as the camera to restore.
        // With no drone nothing is swapped, and the next tick closes the screen.
        if (active == this || drone == null) return;
        previousCamera = mc.getCameraEntity();
        previousHideGui = mc.gui.hud.isHidden();
        // The view starts out facing the way the player faces.
        yaw = mc.player != null ? mc.player.getYRot() : drone.getYRot();
        hideGui(mc, true);
        mc.setCameraEntity(drone);
        active = this;
    }

    @Override
    public void tick() {
        var mc = Minecraft.getInstance();
        var drone = drone();
        // Short-circuiting means battery is only spent on ticks where every earlier check passed;
        // at 1 it drops to 0 and the screen closes.
        if (drone == null || mc.player == null || !mc.player.isAlive() || mc.player.hurtTime > 0 || --battery <= 0) {
            onClose();
            return;
        }

        // A and D turn the drone; six further keys form the movement bitmask.
        if (down.contains(InputConstants.KEY_A)) yaw -= TURN;
        if (down.contains(InputConstants.KEY_D)) yaw += TURN;
        // Bits are W 1, S 2, Q 4, E 8, Space 16 and Left Shift 32; W with Space gives 17.
        int keys = (down.contains(InputConstants.KEY_W) ? 1 : 0) | (down.contains(InputConstants.KEY_S) ? 2 : 0)
                | (down.contains(InputConstants.KEY_Q) ? 4 : 0) | (down.contains(InputConstants.KEY_E) ? 8 : 0)
                | (down.contains(InputConstants.KEY_SPACE) ? 16 : 0) | (down.contains(InputConstants.KEY_LSHIFT) ? 32 : 0);
        // Yaw is sent in tenths of a degree as an int, so 92.5 becomes 925; it is not wrapped.
        Platform.sendToServer(new FacilityActionPayload("drone", BlockPos.ZERO, keys, Math.round(yaw * 10)));
        // Apply the orientation locally right away so the view turns smoothly.
        drone.setYRot(yaw);
        // Setting the previous-tick rotations as well stops interpolation from swinging back
        // toward the old angle; pitch is held at 12 degrees.
        drone.yRotO = yaw;
        drone.setYHeadRot(yaw);
        drone.yHeadRotO = yaw;
        drone.setXRot(12f);
        drone.xRotO = 12f;

        // 99 stands for nothing found; the target is 1 − nearest / 16 clamped to 0..1, so an SCP 4
        // blocks away gives 0.75.
        double nearest = 99;
        for (var scp : mc.level.getEntitiesOfClass(ScpEntity.class,
                new AABB(drone.blockPosition()).inflate(16), Entity::isAlive)) {
            nearest = Math.min(nearest, scp.distanceTo(drone));
        }
        float target = (float) Mth.clamp(1 - nearest / 16, 0, 1);
        // Moves a fifth of the way toward the target each tick.
        interference += (target - interference) * 0.2f;
        if (dropout > 0) dropout--;
        else if (interference > 0.55f && RANDOM.nextFloat() < interference * 0.08f) {
            dropout = 3 + RANDOM.nextInt(8);
            ClientHorror.play(mc, ModSounds.DRONE_STATIC.get(), SoundSource.PLAYERS, 0.6f,
                    0.9f + RANDOM.nextFloat() * 0.2f, mc.player.position());
        }
    }

    private static void hideGui(Minecraft mc, boolean hidden) {
        // The HUD can only be toggled, so it toggles just when its state differs from the one
        // asked for.
        if (mc.gui.hud.isHidden() != hidden) mc.gui.hud.toggle();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes the screen and is not tracked as held.
        if (event.key() != InputConstants.KEY_ESCAPE) down.add(event.key());
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        // Releasing a key stops it counting as held, including keys released while Escape closes
        // the screen.
        down.remove(event.key());
        return super.keyReleased(event);
    }

    @Override
    public void removed() {
        var mc = Minecraft.getInstance();
        // Only the screen that made the swap undoes it; the old camera is used if still alive,
        // else the player.
        if (active == this) {
            active = null;
            hideGui(mc, previousHideGui);
            mc.setCameraEntity(previousCamera != null && previousCamera.isAlive() ? previousCamera : mc.player);
            Platform.sendToServer(new FacilityActionPayload("drone_recall", BlockPos.ZERO, 0, 0));
        }
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The world is drawn underneath; the drone view itself is drawn in extractRenderState.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int w = width, h = height;
        // During a dropout the view is replaced by dark static and the link-lost text.
        if (dropout > 0) {
            g.fill(0, 0, w, h, 0xFF050505);
            ClientCompat.blit(g, NOISE, 0, 0, w, h, RANDOM.nextInt(256), RANDOM.nextInt(256), 256, 256, 256, 256,
                    ClientCompat.argb(0.8f, 0.8f, 0.8f, 0.7f));
            g.centeredText(font, Component.translatable("screen.telnevio.drone.lost"), w / 2, h / 2 - 4, 0xFFE0E0E0);
            return;
        }

        // Static opacity runs from 0.06 with no interference up to a 0.9 cap; interference 1 gives
        // 0.81.
        float noise = Mth.clamp(0.06f + interference * 0.75f, 0, 0.9f);
        ClientCompat.blit(g, NOISE, 0, 0, w, h, RANDOM.nextInt(256), RANDOM.nextInt(256), 256, 256, 256, 256,
                ClientCompat.argb(0.85f, 0.85f, 0.85f, noise));
        if (interference > 0.1f) {
            // Draws 1 + interference × 10 random scanlines, for example 6 at 0.5.
            for (int i = 0; i < 1 + (int) (interference * 10); i++) {
                // Math.max keeps the bound for nextInt positive if the height is 0.
                int y = RANDOM.nextInt(Math.max(1, h));
                g.fill(0, y, w, y + 1 + RANDOM.nextInt(3), ClientCompat.argb(0.9f, 0.9f, 0.9f, 0.2f + interference * 0.4f));
            }
        }

        ClientCompat.blit(g, VIGNETTE, 0, 0, w, h, 0f, 0f, 256, 256, 256, 256, ClientCompat.argb(0f, 0f, 0f, 0.6f));
        int cx = w / 2, cy = h / 2;
        g.fill(cx - 12, cy, cx - 4, cy + 1, 0xCCE8E8E8);
        g.fill(cx + 4, cy, cx + 12, cy + 1, 0xCCE8E8E8);
        g.fill(cx, cy - 12, cx + 1, cy - 4, 0xCCE8E8E8);
        g.fill(cx, cy + 4, cx + 1, cy + 12, 0xCCE8E8E8);

        var drone = drone();
        g.text(font, "RECON-UAV  LINK " + (int) ((1 - interference) * 100) + "%", 10, 10, 0xFFE8E8E8);
        if (drone != null) g.text(font, String.format("ALT %.1f   HDG %03d", drone.getY(),
                Math.floorMod((int) yaw, 360)), 10, 22, 0xFFA8A8A8);
        // Example: 2450 ticks is 122 seconds, shown as 2:02; under 30 seconds it turns red.
        int secs = battery / 20;
        g.text(font, String.format("BAT %d:%02d", secs / 60, secs % 60), w - 70, 10,
                secs < 30 ? 0xFFFF5040 : 0xFFE8E8E8);
        // Above 0.35 interference the anomaly warning blinks, on and off every 300 milliseconds.
        if (interference > 0.35f && (System.currentTimeMillis() / 300) % 2 == 0) {
            g.centeredText(font, Component.translatable("screen.telnevio.drone.anomaly"), cx, 30, 0xFFFF4A3A);
        }
        g.text(font, Component.translatable("screen.telnevio.drone.hint"), 10, h - 18, 0xFFA8A8A8);
    }
}
