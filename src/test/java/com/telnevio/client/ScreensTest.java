/*
 * Exercises the client screens that server-side actions open: the control console panel, and the
 * CCTV feed reached from it, which moves the camera between marked cameras and hides the HUD. It
 * also covers the field manual's pages, the archive's redaction, the wire-matching screen of a
 * sabotaged fuse box, and the drone feed's steering and recall. Screen content is read from the
 * "[screen] … draws …" lines that TestWorld.play returns, and drawn keeps only the last one. Input
 * goes straight to the open screen's keyPressed or mouseClicked, and a tick is played afterwards
 * when its effect must be seen.
 */
package com.telnevio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.telnevio.TestWorld;
import com.telnevio.block.ControlConsoleBlock;
import com.telnevio.block.FuseBoxBlock;
import com.telnevio.block.SecurityCameraBlock;
import com.telnevio.entity.DroneEntity;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModItems;
import com.telnevio.system.Cctv;
import com.telnevio.system.Facility;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 25, screens: those the clientbound payloads open (control console, CCTV, wiring, field manual, archive, drone),
 * what they draw and what they send.
 */
class ScreensTest {
    private final ServerPlayer player = TestWorld.client();
    private final ServerLevel level = player.level();
    private final Minecraft minecraft = Minecraft.getInstance();

    @AfterEach
    void leave() {
        minecraft.disconnect();
    }

    /** What the open screen drew in the last frame, as the start prints it. */
    private static String drawn(List<String> shown) {
        // When no screen drew during the played ticks, draws is empty and get(-1) throws, which
        // fails the test.
        List<String> draws = shown.stream().filter(line -> line.startsWith("[screen] ") && line.contains(" draws ")).toList();
        return draws.get(draws.size() - 1);
    }

    private void key(int key) {
        // Acts on whichever screen is open at the call and runs no tick, so callers play ticks
        // themselves before reading a frame.
        minecraft.gui.screen().keyPressed(new KeyEvent(key));
    }

    @Test
    void theConsoleScreenListsItsProceduresAndItsCamerasKeyOpensTheCctvFeedWhichSwitchesCameras() {
        BlockPos console = new BlockPos(2, 0, 0);
        BlockPos terminal = new BlockPos(0, 0, 6);
        BlockPos cameraA = new BlockPos(8, 3, 8);
        BlockPos cameraB = new BlockPos(-8, 3, 8);
        // Flag 3 makes setBlock update neighbours and send the change to clients.
        level.setBlock(console, ModBlocks.CONTROL_CONSOLE.get().defaultBlockState(), 3);
        level.setBlock(terminal, ModBlocks.SURVEILLANCE_TERMINAL.get().defaultBlockState(), 3);
        // Camera A is marked before camera B, and the feed numbers them in that order: CAM 01 is
        // at 8 3 8 and CAM 02 at −8 3 8.
        for (BlockPos camera : List.of(cameraA, cameraB)) {
            level.setBlock(camera, ModBlocks.SECURITY_CAMERA.get().defaultBlockState()
                    .setValue(SecurityCameraBlock.FACING, Direction.NORTH), 3);
            Cctv.mark(player, camera);
        }
        // Linking happens after both cameras are marked, so both are listed in the feed.
        Cctv.link(level, terminal, player);

        level.getBlockState(console).useWithoutItem(level, player,
                new BlockHitResult(Vec3.atCenterOf(console), Direction.UP, console, false));
        String panel = drawn(TestWorld.play(null, 1));
        assertTrue(panel.startsWith("[screen] ControlScreen draws \"SITE-19 // FACILITY CONTROL\", "
                + "\"[1] screen.telnevio.console.open_doors\""), panel);
        assertTrue(panel.contains("\"screen.telnevio.console.status.gas.ok\", \"screen.telnevio.console.status.blackout.ok\", "
                + "\"screen.telnevio.console.status.loop.ok\", \"screen.telnevio.console.warhead_safe\""), panel);

        // Procedures are numbered from [1], so the digit key is KEY_1 plus the action's ordinal;
        // ordinal 0 would be the 1 key.
        key(InputConstants.KEY_1 + ControlConsoleBlock.Action.CAMERAS.ordinal());
        String feed = drawn(TestWorld.play(null, 2));
        assertTrue(feed.contains("\"CAM 01 / 02\", \"SITE-19  8 3 8\""), feed);
        // The right arrow steps to the next camera. The client camera then sits within 1.5 blocks
        // of camera B's centre, and the HUD stays hidden while the feed is open.
        key(InputConstants.KEY_RIGHT);
        feed = drawn(TestWorld.play(null, 1));
        assertTrue(feed.contains("\"CAM 02 / 02\", \"SITE-19  -8 3 8\""), feed);
        assertTrue(minecraft.getCameraEntity().getEyePosition().distanceTo(Vec3.atCenterOf(cameraB)) < 1.5);
        assertTrue(minecraft.gui.hud.isHidden());

        // Escape closes the feed, which returns the camera to the player and shows the HUD again.
        key(InputConstants.KEY_ESCAPE);
        assertSame(minecraft.player, minecraft.getCameraEntity());
        assertFalse(minecraft.gui.hud.isHidden());
    }

    @Test
    void theFieldManualTurnsItsPagesAndTheArchiveRedactsTheEntriesNotFiled() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FIELD_MANUAL.get()));
        ModItems.FIELD_MANUAL.get().use(level, player, InteractionHand.MAIN_HAND);
        String guide = drawn(TestWorld.play(null, 1));
        // The first spread shows sections 1 and 2 of 10, as hint(1, 10).
        assertTrue(guide.endsWith("\"§ 1\", \"§ 2\", \"screen.telnevio.guide.hint(1, 10)\"; 7 fills"), guide);
        // Each right press turns one spread of two sections, so two presses go from spread 1 to
        // spread 3, showing sections 2·3−1 = 5 and 6.
        key(InputConstants.KEY_RIGHT);
        key(InputConstants.KEY_RIGHT);
        assertTrue(drawn(TestWorld.play(null, 1)).endsWith("\"§ 5\", \"§ 6\", \"screen.telnevio.guide.hint(3, 10)\"; 7 fills"));

        // Filed: SCP-173 (the first document) and SCP-019 (the 33rd, sent in the payload's second half).
        player.addTag("telnevio.doc.173");
        player.addTag("telnevio.doc.019");
        ModItems.FOUNDATION_ARCHIVE.get().use(level, player, InteractionHand.MAIN_HAND);
        // SCP-096 is not among the filed tags, so its entry is drawn with the redacted line in
        // place of its text.
        String archive = drawn(TestWorld.play(null, 1));
        assertTrue(archive.endsWith("\"§ 1\", \"§ 2\", \"SCP-096\", \"screen.telnevio.archive.redacted\", "
                + "\"screen.telnevio.archive.hint(1, 24, 2, 47)\"; 16 fills"), archive);
    }

    /** Drags a wire from its left end onto a row's tag; whether the screen beeped for a match. */
    private boolean drag(int wire, int row) {
        // Captures what is printed during the two clicks: a press on the wire's left end at x 120,
        // then a press on the row's tag at x 300. Rows are 28 pixels apart starting at y 75, so
        // wire 2 is at y 131. One tick is then played so the server can act on the result.
        List<String> shown = TestWorld.shown(() -> {
            minecraft.gui.screen().mouseClicked(new MouseButtonEvent(120, 75 + 28 * wire, new MouseButtonInfo(0, 0)), false);
            minecraft.gui.screen().mouseClicked(new MouseButtonEvent(300, 75 + 28 * row, new MouseButtonInfo(0, 0)), false);
        });
        TestWorld.play(null, 1);
        return shown.contains("[sound] telnevio:console.beep");
    }

    @Test
    void aWireOnAnotherColoursTagShocksThePlayerAndAllFourMatchedMendTheFuseBox() {
        BlockPos box = new BlockPos(1, 1, 1);
        level.setBlock(box, ModBlocks.FUSE_BOX.get().defaultBlockState(), 3);
        assertTrue(Facility.sabotageFuse(level, box));
        ItemStack kit = new ItemStack(ModItems.TOOLKIT.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, kit);
        ModBlocks.FUSE_BOX.get().useItemOn(kit, level.getBlockState(box), level, box, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(box), Direction.UP, box, false));
        TestWorld.play(null, 1);
        assertInstanceOf(WireScreen.class, minecraft.gui.screen());

        int first = 0;
        // Tries rows in order until wire 0 beeps, which finds the row holding its tag.
        while (!drag(0, first)) {
            first++;
        }
        // Wire 1 on wire 0's tag: a shock, reported to the server.
        assertFalse(drag(1, first));
        // Rows that are already matched are skipped, and because of the && short-circuit no drag
        // is made onto them. This way each remaining wire is tried only on free rows.
        boolean[] taken = new boolean[4];
        taken[first] = true;
        for (int wire = 1; wire < 4; wire++) {
            int row = 0;
            while (taken[row] || !drag(wire, row)) {
                row++;
            }
            taken[row] = true;
        }
        // Matching all four closes the screen and clears BROKEN. The health drop comes from the
        // shock taken when wire 1 was dragged onto the wrong tag.
        assertNull(minecraft.gui.screen());
        assertEquals(false, level.getBlockState(box).getValue(FuseBoxBlock.BROKEN));
        assertTrue(player.getHealth() < player.getMaxHealth());
    }

    @Test
    void theDroneFeedSendsTheHeldKeysToTheDroneAndClosingItRecallsIt() {
        ItemStack drone = new ItemStack(ModItems.RECON_DRONE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, drone);
        ModItems.RECON_DRONE.get().use(level, player, InteractionHand.MAIN_HAND);
        // The player's drone is fetched on the server so its motion and removal can be checked
        // later.
        DroneEntity flying = DroneEntity.of(player);
        String feed = drawn(TestWorld.play(null, 1));
        assertTrue(feed.contains("\"RECON-UAV  LINK 100%\""), feed);
        assertTrue(feed.contains("\"BAT 2:59\""), feed);
        // Entity ids match between server and client, so comparing ids shows that the client
        // camera is following the drone.
        assertEquals(flying.getId(), minecraft.getCameraEntity().getId());

        // Holding W for one tick must push the drone's z velocity above 0.1.
        key(InputConstants.KEY_W);
        TestWorld.play(null, 1);
        assertTrue(flying.getDeltaMovement().z > 0.1, flying.getDeltaMovement().toString());

        // Escape recalls the drone: it is removed, the camera goes back to the player, and the
        // drone item is back in the inventory.
        key(InputConstants.KEY_ESCAPE);
        TestWorld.play(null, 1);
        assertTrue(flying.isRemoved());
        assertSame(minecraft.player, minecraft.getCameraEntity());
        assertTrue(player.getInventory().contains(stack -> stack.is(ModItems.RECON_DRONE.get())));
    }
}
