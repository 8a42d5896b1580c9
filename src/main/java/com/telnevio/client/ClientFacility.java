/*
 * Handles facility messages from the server and runs two client-side effects on each tick. receive
 * picks an action by the payload's action string. It can open a screen, set the loop or blackout
 * end time in game ticks, reset hallucinations or show a name message. camerasLooping and blackout
 * compare those end times with the current game time. tick plays escalating sounds from a nearby
 * vent while the player stands still, and fades a shadow figure in and out when sanity is low,
 * which render draws over the screen. All state is static, and reset clears the timers and effect
 * levels.
 */
package com.telnevio.client;

import com.telnevio.Compat;
import com.telnevio.TelneVio;
import com.telnevio.network.FacilityPayload;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client side of the facility systems: screen hooks, overlays and ambient sounds.
 */
public final class ClientFacility {

    private static final Identifier SHADOW = TelneVio.id("textures/gui/shadow_figure.png");
    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * Game time at which the camera loop ends; 0 means no loop.
     */
    private static long loopUntil;
    /**
     * Game time at which the blackout ends; 0 means none.
     */
    private static long blackoutUntil;

    /**
     * Where the player stood when stillness last reset; compared on each tick.
     */
    private static Vec3 lastPos = Vec3.ZERO;
    private static int stillTicks;
    /**
     * How far the vent sequence has escalated; 0 means no sound yet.
     */
    private static int ductStage;
    private static BlockPos vent;

    /**
     * Drawn opacity, eased towards shadowTarget on each tick.
     */
    private static float shadowAlpha;
    private static float shadowTarget;
    private static boolean shadowLeft;
    /**
     * Ticks the figure stays before it starts fading out.
     */
    private static int shadowTicks;

    private ClientFacility() {}

    public static void receive(FacilityPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        long now = mc.level.getGameTime();
        switch (payload.action()) {
            case "wire" ->
                    mc.gui.setScreen(new WireScreen(payload.pos(), payload.a()));
            case "console" ->
                    mc.gui.setScreen(new ControlScreen(payload.pos(), payload.a(), payload.b()));
            case "guide" ->
                    mc.gui.setScreen(new GuideScreen());
            case "archive" ->
                    mc.gui.setScreen(GuideScreen.archive((long) payload.b() << 32 | payload.a() & 0xffffffffL));
            case "drone" -> DroneScreen.open(payload.a(), payload.b());
            // a is a duration in ticks: a = 200 at game time 1000 loops until 1200, and a value of
            // 0 or less ends the loop.
            case "loop" -> loopUntil = payload.a() > 0 ? now + payload.a() : 0;
            case "blackout" -> blackoutUntil = payload.a() > 0 ? now + payload.a() : 0;
            case "amnestic" -> Hallucinations.reset();
            case "pa_name" ->
                    Compat.message(mc.player, Component.translatable("pa.telnevio.name", mc.player.getName().getString())
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), true);
            default -> {}
        }
    }

    public static boolean camerasLooping() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && loopUntil > mc.level.getGameTime();
    }

    public static boolean blackout() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && blackoutUntil > mc.level.getGameTime();
    }

    public static void reset() {
        loopUntil = 0;
        blackoutUntil = 0;
        ductStage = 0;
        shadowAlpha = 0;
        shadowTarget = 0;
        shadowTicks = 0;
    }

    // -----------------------------------------------------------------------------------
    // Ticking

    public static void tick(Minecraft mc, LocalPlayer player, float sanity) {
        tickDucts(mc, player);
        tickShadows(sanity);
    }

    /**
     * Standing still near a vent plays escalating crawling, banging and breathing sounds
     * from the vent.
     */
    private static void tickDucts(Minecraft mc, LocalPlayer player) {
        // 0.0025 is 0.05 squared, so moving more than 0.05 blocks resets stillness and escalation.
        if (player.position().distanceToSqr(lastPos) > 0.0025) {
            lastPos = player.position();
            stillTicks = 0;
            ductStage = 0;
            return;
        }
        stillTicks++;
        // Work runs only every 40 still ticks.
        if (stillTicks % 40 != 0) {
            return;
        }
        // The vent is looked up only at stage 0, so once sounds begin they keep coming from the
        // same vent until the player moves.
        if (ductStage == 0) {
            vent = findVent(mc, player.blockPosition());
            if (vent == null) {
                return;
            }
        }
        // The first sound can come at tick 120 at the earliest, the first multiple of 40 past 100.
        // Each check is then skipped one time in three.
        if (vent == null || stillTicks < 100 || RANDOM.nextInt(3) == 0) {
            return;
        }
        ductStage++;
        Vec3 at = Vec3.atCenterOf(vent);
        // For example, 0.43 at stage 1 and 1.15 at stage 5, capped at 1.2.
        float volume = Math.min(1.2f, 0.25f + ductStage * 0.18f);
        switch (Math.min(ductStage, 5)) {
            case 1, 2 -> ClientHorror.play(mc, ModSounds.DUCT_CRAWL.get(), SoundSource.AMBIENT, volume,
                    0.8f + RANDOM.nextFloat() * 0.2f, at.add(0, 2, 0));
            case 3 -> ClientHorror.play(mc, ModSounds.DUCT_BANG.get(), SoundSource.AMBIENT, volume, 0.9f, at);
            case 4 -> ClientHorror.play(mc, ModSounds.DUCT_CRAWL.get(), SoundSource.AMBIENT, volume, 1.0f, at);
            // Breathing, and sometimes a loud bang that restarts the cycle.
            default -> {
                ClientHorror.play(mc, ModSounds.DUCT_BREATH.get(), SoundSource.AMBIENT, 1.0f, 0.9f, at);
                if (RANDOM.nextInt(3) == 0) {
                    ClientHorror.play(mc, ModSounds.DUCT_BANG.get(), SoundSource.AMBIENT, 1.4f, 0.7f, at);
                    // Setting the stage to 1 makes the next step stage 2, restarting the crawl
                    // sounds.
                    ductStage = 1;
                }
            }
        }
    }

    private static BlockPos findVent(Minecraft mc, BlockPos around) {
        // Searches a 15 by 8 by 15 box and returns the first match. immutable is needed because
        // betweenClosed reuses one mutable position.
        for (BlockPos p : BlockPos.betweenClosed(around.offset(-7, -3, -7), around.offset(7, 4, 7))) {
            if (mc.level.getBlockState(p).is(ModBlocks.VENT.get())) {
                return p.immutable();
            }
        }
        return null;
    }

    private static void tickShadows(float sanity) {
        // Ease the alpha towards the target.
        shadowAlpha += (shadowTarget - shadowAlpha) * 0.08f;
        // While a figure is showing, no new one starts. When the countdown ends, the target drops
        // to 0 so it fades out.
        if (shadowTicks > 0) {
            if (--shadowTicks == 0) {
                shadowTarget = 0;
            }
            return;
        }
        // A new figure starts only once the last has nearly faded. The chance is 1 in 300 per tick
        // below sanity 20 and 1 in 700 below 40.
        if (sanity < 40 && shadowAlpha < 0.02f && RANDOM.nextInt(sanity < 20 ? 300 : 700) == 0) {
            shadowLeft = RANDOM.nextBoolean();
            // Sanity 10 gives 0.75. Sanity 30 gives 0.25, which is raised to the 0.35 floor.
            shadowTarget = Mth.clamp((40 - sanity) / 40.0f, 0.35f, 0.85f);
            shadowTicks = 40 + RANDOM.nextInt(60);
        }
    }

    public static void render(GuiGraphicsExtractor g, float partialTick) {
        if (shadowAlpha < 0.02f) {
            return;
        }
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Tall figure, partly off the left or right edge of the screen.
        int fh = (int) (h * 0.75f);
        int fw = fh / 2;
        int x = shadowLeft ? -fw / 3 : w - fw + fw / 3;
        ClientCompat.blit(g, SHADOW, x, h - fh, fw, fh, 0,
                0, 64, 128, 64, 128, ClientCompat.argb(1, 1, 1, shadowAlpha));
    }
}
