/*
 * Checks SCP-106's pocket dimension on a test overworld. grabbed() forces the pocket chance to 1,
 * spawns SCP-106 next to the player and ticks once, so the grab sends the player in. The tests
 * then read the return ticket stored on the player, wait for decay damage and step the player onto
 * exit blocks. walkInto finds the exit for an outcome by reshuffling the outcomes with the
 * ticket's seed. It relies on each exit block's EXIT property matching that shuffled order.
 */
package com.telnevio.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.ScpConfig;
import com.telnevio.TestWorld;
import com.telnevio.block.PocketExitBlock;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 6, pocket dimension: SCP-106's grab takes its victim in with a return ticket; decay inside; the exits. */
class PocketDimensionTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);

    @AfterEach
    void resetChance() {
        // grabbed() sets this shared config value to 1.0, and restoring it keeps later tests from
        // starting with a certain pocket trip.
        ScpConfig.SCP106_POCKET_CHANCE.set(ScpConfig.SCP106_POCKET_CHANCE.getDefault());
    }

    /**
     * The player stands 0.3 blocks from SCP-106 along z (0.8 against 0.5). One tick after silent
     * hunting starts, the level the player reports is returned as the pocket.
     */
    private ServerLevel grabbed() {
        ScpConfig.SCP106_POCKET_CHANCE.set(1.0);
        player.snapTo(0.5, 64, 0.8, 0, 0);
        Scp106Entity oldMan = ModEntities.SCP106.get().create(level, EntitySpawnReason.STRUCTURE);
        oldMan.snapTo(0.5, 64, 0.5, 0, 0);
        level.addFreshEntity(oldMan);
        oldMan.startHuntingSilently();
        level.tick(() -> true);
        return player.level();
    }

    /** Puts the player into the built exit whose outcome the visit's ticket maps to, and ticks until it resolves. */
    private void walkInto(ServerLevel pocket, PocketDimension.Outcome outcome) {
        // The same seed gives the same order, so the outcome's index in the shuffled list is the
        // EXIT value of its block. An outcome not found gives -1, which matches no block and ends
        // in the AssertionError below.
        int exit = List.of(PocketDimension.shuffle(ModAttachments.POCKET_RETURN.get(player).exitSeed())).indexOf(outcome);
        BlockPos hub = PocketDimension.HUB;
        // The box is 61 by 7 by 61 around the hub, so an exit further than 30 blocks across or 3
        // up or down from HUB is not found.
        for (BlockPos pos : BlockPos.betweenClosed(hub.offset(-30, -3, -30), hub.offset(30, 3, 30))) {
            BlockState state = pocket.getBlockState(pos);
            if (state.is(ModBlocks.POCKET_EXIT.get()) && state.getValue(PocketExitBlock.EXIT) == exit) {
                player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
                // Ticks until the player leaves the pocket or is moved off the exit, capped at 100
                // ticks so an exit that never fires cannot hang the test; the caller's asserts
                // then fail instead.
                for (int i = 0; i < 100 && player.level() == pocket && player.blockPosition().equals(pos); i++) {
                    pocket.tick(() -> true);
                }
                return;
            }
        }
        throw new AssertionError("no exit " + exit + " was built");
    }

    @Test
    void scp106sGrabTakesItsVictimInWhereItDecaysAndTheEscapeExitBringsItHome() {
        ServerLevel pocket = grabbed();
        assertEquals(ModTags.POCKET_DIMENSION, pocket.dimension());
        PocketReturn ticket = ModAttachments.POCKET_RETURN.get(player);
        assertEquals(level.dimension().identifier(), ticket.dimension());
        // The ticket keeps the player's own z from before the grab, 0.8, not SCP-106's 0.5.
        assertEquals(0.8, ticket.z(), 1e-9);

        // 80 ticks inside must bring at least one hit whose damage source carries the decay tag.
        TestWorld.tick(pocket, 80);
        assertTrue(player.getLastDamageSource().is(ModTags.POCKET_DECAY));

        walkInto(pocket, PocketDimension.Outcome.ESCAPE);
        assertEquals(level, player.level());
        // The ticket's spot (0.5, 64, 0.8) lies in block (0, 64, 0), so ESCAPE must land the
        // player within 2 blocks of it.
        assertTrue(player.blockPosition().closerThan(new BlockPos(0, 64, 0), 2.0), player.blockPosition().toString());
        assertFalse(ModAttachments.POCKET_RETURN.get(player).active());
    }

    @Test
    void theVoidExitDropsThePlayerFarOutsideTheHubAndALoopReturnsItToTheHub() {
        ServerLevel pocket = grabbed();
        walkInto(pocket, PocketDimension.Outcome.LOOP);
        assertTrue(player.blockPosition().closerThan(PocketDimension.HUB, PocketDimension.HUB_RADIUS));

        // Zeroed so that an exit cooldown left by the LOOP exit cannot stop the VOID exit from
        // firing straight after it.
        ModAttachments.HORROR_STATE.get(player).pocketExitCooldown = 0;
        walkInto(pocket, PocketDimension.Outcome.VOID);
        assertEquals(pocket, player.level());
        // VOID keeps the player in the pocket but moves them to x 400.5 and y 60, far outside
        // HUB_RADIUS.
        assertEquals(400.5, player.getX(), 1e-9);
        assertEquals(60.0, player.getY(), 1e-9);
    }
}
