/*
 * Shows a full-screen security camera feed by making a detached ArmorStand the client's camera
 * entity and re-placing it at the lens of the chosen camera block every tick. open builds the
 * screen. init creates the stand once, saves the previous camera entity and HUD state, and shows
 * the first camera. show and placeEye move the stand and tell the server which camera is being
 * watched. tick closes the view when the player dies, is hurt or strays too far, and updates the
 * switch-static, glitch and dropout counters that extractRenderState reads to draw its overlays.
 * removed restores the saved camera and HUD and sends a stop message.
 */
package com.telnevio.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.telnevio.TelneVio;
import com.telnevio.ScpConfig;
import com.telnevio.block.SecurityCameraBlock;
import com.telnevio.entity.ScpEntity;
import com.telnevio.network.CctvViewPayload;
import com.telnevio.platform.Platform;
import com.telnevio.system.Cctv;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Full-screen security camera feed. The player's camera is moved to a client-side
 * armor stand placed at the camera lens, which follows the camera's sweep.
 */
public class CctvScreen extends Screen {

    private static final Identifier VIGNETTE = TelneVio.id("textures/gui/vignette.png");
    private static final Identifier NOISE = TelneVio.id("textures/gui/nvg_noise.png");
    /**
     * Date and time separated by two spaces, used for the bottom-right clock.
     */
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd  HH:mm:ss");
    /**
     * One generator shared by all instances for static offsets, tear bands and dropout rolls.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * Screen now showing a feed. It is set in init and cleared in removed only if it still points
     * to that instance, so isActive reports whether any feed is open.
     */
    private static CctvScreen active;

    private final List<BlockPos> cameras;
    /**
     * Position in cameras, kept in range by floorMod in show.
     */
    private int index;
    /**
     * Stand used as the camera entity. It is created once in init, and the null check there stops
     * a second stand being made when init runs again.
     */
    private ArmorStand eye;
    /**
     * Saved in init so removed can put the view back.
     */
    private Entity previousCamera;
    private boolean previousHideGui;

    /** Counts down after switching cameras. */
    private int switchStatic;
    /**
     * Ticks left of the NO SIGNAL frame; while this is above zero, only static and the caption are
     * drawn.
     */
    private int dropout;
    /** Smoothed disturbance level, raised by SCPs near the camera during a breach. */
    private float glitch;

    /**
     * The list is kept as given and must not be empty, because show reads an element of it
     * straight away.
     */
    public CctvScreen(List<BlockPos> cameras) {
        super(Component.translatable("screen.telnevio.cctv"));
        this.cameras = cameras;
    }

    /**
     * Returns without opening on an empty list or with no level or player, so the screen can
     * assume a non-empty list and a loaded level.
     */
    public static void open(List<BlockPos> cameras) {
        Minecraft mc = Minecraft.getInstance();
        if (cameras.isEmpty() || mc.level == null || mc.player == null) {
            return;
        }
        mc.gui.setScreen(new CctvScreen(cameras));
    }

    public static boolean isActive() {
        return active != null;
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        if (eye != null || mc.level == null) {
            return;
        }
        eye = new ArmorStand(EntityTypes.ARMOR_STAND, mc.level);
        previousCamera = mc.getCameraEntity();
        // The HUD state is recorded before it is hidden, so closing restores whatever the player
        // had.
        previousHideGui = mc.gui.hud.isHidden();
        hideGui(mc, true);
        active = this;
        show(0);
    }

    private void show(int i) {
        // Wraps in both directions: with 3 cameras, show(-1) gives index 2 and show(3) gives index
        // 0.
        index = Math.floorMod(i, cameras.size());
        // Six ticks of heavy static, counted down in tick.
        switchStatic = 6;
        // Snapping sets the old yaw to the new one, so the first frame does not sweep from the
        // previous camera's angle.
        placeEye(true);
        Minecraft mc = Minecraft.getInstance();
        mc.setCameraEntity(eye);
        Platform.sendToServer(new CctvViewPayload(cameras.get(index), true));
    }

    private void placeEye(boolean snap) {
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = cameras.get(index);
        // If the block is no longer a camera, dropout is raised to 2 and the stand is left where
        // it is. tick then decrements it to 1, so it never reaches zero while the block is
        // missing.
        BlockState state = mc.level.getBlockState(pos);
        if (!(state.getBlock() instanceof SecurityCameraBlock)) {
            // No camera block here any more: keep showing no signal.
            dropout = Math.max(dropout, 2);
            return;
        }
        // Game time drives the sweep, so the angle follows world time rather than how long the
        // screen has been open.
        double t = mc.level.getGameTime();
        float yaw = Cctv.sweepYaw(pos, state.getValue(SecurityCameraBlock.FACING), t);
        // Lens position from the block and a view direction pitched 22.5 degrees at the current
        // yaw, the same pitch set on the stand below.
        Vec3 lens = Cctv.lens(pos, Vec3.directionFromRotation(22.5f, yaw));

        // Without a snap, the previous tick's yaw becomes the old value, so rendering interpolates
        // smoothly across the tick.
        float oldYaw = snap ? yaw : eye.getYRot();
        // The eye height is subtracted so the stand's eyes, not its feet, sit at the lens.
        eye.setPos(lens.x, lens.y - eye.getEyeHeight(), lens.z);
        // Interpolation stamps must match or the render twitches between two sweep angles.
        eye.xo = eye.getX(); eye.yo = eye.getY(); eye.zo = eye.getZ();
        eye.xOld = eye.getX(); eye.yOld = eye.getY(); eye.zOld = eye.getZ();
        eye.yRotO = oldYaw;
        eye.setYRot(yaw);
        eye.xRotO = 22.5f;
        eye.setXRot(22.5f);
        eye.setYHeadRot(yaw);
        eye.yHeadRotO = oldYaw;
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || eye == null) {
            return;
        }
        BlockPos cam = cameras.get(index);
        double range = ScpConfig.CCTV_MAX_DISTANCE.get().intValue();
        // The squared distance is compared with (2 * range) squared. For example, range 32 gives a
        // limit of 4096, which is 64 blocks.
        if (!mc.player.isAlive() || mc.player.hurtTime > 0
                || mc.player.distanceToSqr(Vec3.atCenterOf(cam)) > range * range * 4.0) {
            // Died, were hurt or walked too far from the camera.
            onClose();
            return;
        }

        placeEye(false);
        if (switchStatic > 0) {
            switchStatic--;
        }

        // SCPs near the camera during a breach disturb the feed, unless the cameras are looping.
        boolean disturbed = !ClientFacility.camerasLooping()
                && ClientHorror.breach
                && !mc.level.getEntitiesOfClass(ScpEntity.class, new AABB(cam).inflate(14)).isEmpty();
        // Rises 0.08 per tick while disturbed and falls 0.05 otherwise, so it goes from 0 to 1 in
        // 13 ticks and decays fully in 20.
        glitch = Mth.clamp(glitch + (disturbed ? 0.08f : -0.05f), 0.0f, 1.0f);

        // A new dropout can start only once the last one has run out: a 5% chance per disturbed
        // tick, lasting 4 to 13 ticks.
        if (dropout > 0) {
            dropout--;
        } else if (disturbed && RANDOM.nextFloat() < 0.05f) {
            dropout = 4 + RANDOM.nextInt(10);
        }
    }

    /** Hides or shows the HUD. */
    private static void hideGui(Minecraft mc, boolean hidden) {
    	// toggle flips the state, so it is called only when the current state differs from the one
    	// wanted.
    	if (mc.gui.hud.isHidden() != hidden) {
    		mc.gui.hud.toggle();
    	}
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Switch keys are consumed; any other key goes to Screen's default handling.
        return switchKey(event.key()) || super.keyPressed(event);
    }

    private boolean switchKey(int key) {
        // Previous camera
        if (key == InputConstants.KEY_LEFT || key == InputConstants.KEY_A) {
            show(index - 1);
            return true;
        }
        // Next camera
        if (key == InputConstants.KEY_RIGHT || key == InputConstants.KEY_D) {
            show(index + 1);
            return true;
        }
        return false;
    }


	@Override
	public void removed() {
		Minecraft mc = Minecraft.getInstance();
		// Only the active instance restores the view. It falls back to the player when the saved
		// camera entity is gone or dead.
		if (active == this) {
			active = null;
			hideGui(mc, previousHideGui);
			mc.setCameraEntity(previousCamera != null && previousCamera.isAlive() ? previousCamera : mc.player);
			// Tell the server this viewer stopped watching.
			Platform.sendToServer(new CctvViewPayload(cameras.get(index), false));
		}
		super.removed();
	}

	/**
	 * Never pause the singleplayer game
	 */
	@Override
    public boolean isPauseScreen() {
        return false;
    }

	/**
	 * No background; the camera view shows through.
	 */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        int w = this.width;
        int h = this.height;
        // Effect strength that scales the tint, static, scanlines and vignette.
        float k = ScpConfig.CCTV_EFFECT.get().floatValue();

        if (dropout > 0) {
            // Black frame broken only by static and the NO SIGNAL caption.
            g.fill(0, 0, w, h, 0xff050505);
            // Random texture offsets each frame make the noise jump instead of sitting still.
            ClientCompat.blit(g, NOISE, 0, 0, w, h, RANDOM.nextInt(256), RANDOM.nextInt(256),
                    256, 256, 256, 256, ClientCompat.argb(0.7f, 0.7f, 0.7f, 0.5f));
            g.centeredText(this.font, Component.translatable("screen.telnevio.cctv.no_signal"),
                    w / 2, h / 2 - 4, 0xffe0e0e0);
        } else {
            // Green tint over the live view.
            g.fill(0, 0, w, h, ClientCompat.argb(0.55f, 0.65f, 0.58f, 0.10f * k));

            // Static, stronger while glitching or just after switching cameras.
            float noise = Mth.clamp(0.10f * k + glitch * 0.35f + (switchStatic > 0 ? 0.6f : 0.0f), 0.0f, 0.9f);
            ClientCompat.blit(g, NOISE, 0, 0, w, h,
                    RANDOM.nextInt(256), RANDOM.nextInt(256), 256, 256, 256, 256,
                    ClientCompat.argb(0.8f, 0.8f, 0.8f, noise));

            // Rolling scanlines.
            int lineAlpha = (int) (Mth.clamp(0.22f * k, 0.0f, 0.6f) * 255.0f);
            int roll = (int) (mc.level == null ? 0L : mc.level.getGameTime() % 3L);
            for (int y = roll; y < h; y += 3) {
                g.fill(0, y, w, y + 1, lineAlpha << 24);
            }

            // Tracking errors: a few torn bright bands when glitched.
            if (glitch > 0.05f) {
                // Band count is 2 plus floor(glitch * 8), for example 6 bands at glitch 0.5. Each
                // band starts between -w/8 and w/8, so some begin off the left edge.
                for (int i = 0; i < 2 + (int) (glitch * 8); i++) {
                    int y = RANDOM.nextInt(Math.max(1, h));
                    g.fill(RANDOM.nextInt(w / 4) - w / 8, y, w, y + 1 + RANDOM.nextInt(4),
                            ClientCompat.argb(0.9f, 0.9f, 0.9f, 0.25f + glitch * 0.3f));
                }
            }

            // Vignette, drawn twice for darker edges.
            for (int i = 0; i < 2; i++) {
                // Alpha is 0.55 + 0.2k, for example 0.75 at k = 1, clamped to at most 1.
                ClientCompat.blit(g, VIGNETTE, 0, 0, w, h, 0, 0, 256, 256, 256, 256,
                        ClientCompat.argb(0, 0, 0, Mth.clamp(0.55f + 0.2f * k, 0.0f, 1.0f)));
            }
        }

        // On-screen display: camera number and position.
        BlockPos cam = cameras.get(index);
        int white = 0xffe8e8e8;
        // Camera numbers are shown from 1 and padded to two digits, for example CAM 03 / 12.
        g.text(this.font, String.format("CAM %02d / %02d", index + 1, cameras.size()), 10, 10, white);
        g.text(this.font, "SITE-19  " + cam.getX() + " " + cam.getY() + " " + cam.getZ(), 10, 22, 0xffa8a8a8);

        // Blinking REC dot.
        boolean pulse = mc.level != null && (mc.level.getGameTime() / 15L) % 2L == 0L;
        if (pulse) {
            g.fill(w - 52, 12, w - 46, 18, 0xffe02020);
        }
        g.text(this.font, "REC", w - 40, 11, white);

        // The clock. While looping, the seconds repeat within a 30 second window.
        LocalDateTime now = LocalDateTime.now();
        // While looping, the seconds are taken mod 30, so a real time of :47 shows as :17.
        String stamp = (ClientFacility.camerasLooping()
                ? now.withSecond(now.getSecond() % 30) : now).format(STAMP);
        g.text(this.font, stamp, w - 10 - this.font.width(stamp), h - 18, white);

        g.text(this.font, Component.translatable("screen.telnevio.cctv.hint"), 10, h - 18, 0xffa8a8a8);
    }
}
