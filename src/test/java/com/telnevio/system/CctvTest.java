/*
 * Checks the surveillance chain end to end. A keycard used on cameras marks them, the same card on
 * the terminal links them, and an empty hand on the terminal sends the player a CctvOpenPayload
 * listing the linked cameras. A CctvViewPayload handled on the server picks the camera being
 * watched, and Cctv.isSeenByCamera answers from that view. SCP-079's act sends a loop payload and
 * drives the control console's status until Facility.LOOP_TICKS pass.
 */
package com.telnevio.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.block.ControlConsoleBlock;
import com.telnevio.block.Scp079Block;
import com.telnevio.block.SecurityCameraBlock;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.network.CctvOpenPayload;
import com.telnevio.network.CctvViewPayload;
import com.telnevio.network.FacilityPayload;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 10, CCTV: cameras marked with a card are linked to a terminal that opens their feeds; the view switches between them while SCP-079 can loop them. */
class CctvTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    /**
     * Camera A sits 20 blocks west of the terminal and B 20 east. tooFar lies 100 blocks away,
     * beyond the terminal's reach.
     */
    private final BlockPos cameraA = new BlockPos(0, 66, 0);
    private final BlockPos cameraB = new BlockPos(40, 66, 0);
    private final BlockPos tooFar = new BlockPos(120, 66, 0);
    private final BlockPos terminal = new BlockPos(20, 64, -3);

    CctvTest() {
        for (BlockPos camera : List.of(cameraA, cameraB, tooFar)) {
            level.setBlock(camera, ModBlocks.SECURITY_CAMERA.get().defaultBlockState()
                    .setValue(SecurityCameraBlock.FACING, Direction.SOUTH), 3);
        }
        level.setBlock(terminal, ModBlocks.SURVEILLANCE_TERMINAL.get().defaultBlockState(), 3);
        player.setPos(20.5, 64, -1.5);
    }

    @AfterEach
    void stop() {
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(level.getServer()));
    }

    /**
     * Puts the stack in the player's main hand and calls useItemOn directly, as a right click
     * would. Cameras get their own block's handler, and anything else the terminal block's.
     */
    private void use(ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockState state = level.getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false);
        if (state.getBlock() instanceof SecurityCameraBlock camera) {
            camera.useItemOn(stack, state, level, pos, player, InteractionHand.MAIN_HAND, hit);
        } else {
            ModBlocks.SURVEILLANCE_TERMINAL.get().useItemOn(stack, state, level, pos, player, InteractionHand.MAIN_HAND, hit);
        }
    }

    /**
     * Sends the server the view packet a client would send, with the watching flag given.
     */
    private void view(BlockPos camera, boolean watching) {
        TestWorld.handle(player, new CctvViewPayload(camera, watching));
    }

    /**
     * Returns the newest packet sent to the player, and throws if none was sent.
     */
    private CustomPacketPayload lastSent() {
        return TestWorld.sent(player).get(TestWorld.sent(player).size() - 1);
    }

    @Test
    void theTerminalOpensTheMarkedCamerasInReachAndTheViewFollowsTheCameraChosen() {
        ItemStack card = new ItemStack(ModItems.keycard(1));
        // Camera A is marked twice and tooFar once, yet the list holds A once and leaves tooFar
        // out.
        for (BlockPos camera : List.of(cameraA, cameraB, cameraA, tooFar)) {
            use(card, camera);
        }
        use(card, terminal);
        // An empty hand on the terminal opens the feed list.
        use(ItemStack.EMPTY, terminal);
        assertEquals(new CctvOpenPayload(List.of(cameraA, cameraB)), lastSent());

        // Something straight ahead of camera B, out of camera A's sight.
        Vec3 look = Cctv.look(cameraB, level.getBlockState(cameraB), level.getGameTime());
        // The point 5 blocks along camera B's look from its lens. The statue's feet go half its
        // height lower, so its centre sits there.
        Vec3 seen = Cctv.lens(cameraB, look).add(look.scale(5));
        Scp173Entity statue = ModEntities.SCP173.get().create(level, EntitySpawnReason.STRUCTURE);
        statue.setPos(seen.x, seen.y - statue.getBbHeight() / 2, seen.z);
        assertFalse(Cctv.isSeenByCamera(statue));
        // The statue counts as seen only while B is watched. Switching to tooFar drops it, and
        // asking for B again afterwards does not bring it back.
        view(cameraB, true);
        assertTrue(Cctv.isSeenByCamera(statue));
        view(tooFar, true);
        assertFalse(Cctv.isSeenByCamera(statue));
        view(cameraB, true);
        assertFalse(Cctv.isSeenByCamera(statue));

        // Removing camera A drops it from the next list the terminal sends.
        level.setBlock(cameraA, Blocks.AIR.defaultBlockState(), 3);
        use(ItemStack.EMPTY, terminal);
        assertEquals(new CctvOpenPayload(List.of(cameraB)), lastSent());
    }

    @Test
    void scp079LoopsTheFeedsForAMinuteAndTheConsoleShowsIt() {
        BlockPos scp079 = new BlockPos(5, 64, 5);
        level.setBlock(scp079, ModBlocks.SCP079.get().defaultBlockState(), 3);
        // act with 1 sends a loop FacilityPayload carrying LOOP_TICKS. The console reads 4 until
        // those ticks pass, then 0.
        Scp079Block.act(level, scp079, player, 1);
        assertEquals(new FacilityPayload("loop", BlockPos.ZERO, Facility.LOOP_TICKS, 0), lastSent());
        assertEquals(4, ControlConsoleBlock.status(level));
        TestWorld.tick(level, Facility.LOOP_TICKS);
        assertEquals(0, ControlConsoleBlock.status(level));
    }
}
