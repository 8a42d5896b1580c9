/*
 * Checks the alpha warhead block placed at the origin, with the player two blocks south of it. The
 * use helper presses the control with a keycard of a given level, as the game does when a held
 * item is used on the block. A card at the configured clearance arms the countdown or cancels it,
 * a lower card does neither, and ticking the level by twenty ticks per second runs the countdown
 * until the blast, whose effects on an SCP, the armer and the armer's inventory are then checked.
 */
package com.telnevio.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.ScpConfig;
import com.telnevio.TestWorld;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 9, facility: the alpha warhead, armed and cancelled at its control with a keycard, and its blast. */
class AlphaWarheadTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    private final BlockPos pos = new BlockPos(0, 64, 0);
    /**
     * Read from the config, so the tests follow whatever clearance is set there.
     */
    private final int clearance = ScpConfig.WARHEAD_CLEARANCE.get();

    AlphaWarheadTest() {
        level.setBlock(pos, ModBlocks.ALPHA_WARHEAD.get().defaultBlockState(), 3);
        player.setPos(0.5, 64, 2.5);
    }

    /** The player uses the warhead's control holding a keycard of the given level. */
    private void use(int card) {
        ItemStack stack = new ItemStack(ModItems.keycard(card));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Calls useItemOn directly with a hit on the south face at the block's centre, the face
        // that looks at the player.
        ModBlocks.ALPHA_WARHEAD.get().useItemOn(stack, level.getBlockState(pos), level, pos, player,
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false));
    }

    @Test
    void anAuthorisedCardArmsACountdownWhoseBlastRemovesScpsAndRewardsTheArmerOutsideIt() {
        Scp173Entity statue = ModEntities.SCP173.get().create(level, EntitySpawnReason.STRUCTURE);
        // Six blocks east, inside the blast, so its removal shows the blast reached it.
        statue.setPos(6.5, 64, 0.5);
        level.addFreshEntity(statue);
        use(clearance);
        assertEquals(ScpConfig.WARHEAD_COUNTDOWN.get(), AlphaWarhead.secondsLeft(level));

        // Ten blocks beyond the blast radius, so the armer survives to be rewarded.
        player.setPos(0.5, 64, ScpConfig.WARHEAD_RADIUS.get() + 10.5);
        // Stops one second, or twenty ticks, short of zero, while it is still armed; the last
        // twenty ticks set it off.
        TestWorld.tick(level, 20 * (ScpConfig.WARHEAD_COUNTDOWN.get() - 1));
        assertTrue(AlphaWarhead.isArmed(level));
        TestWorld.tick(level, 20);
        assertFalse(AlphaWarhead.isArmed(level));
        assertTrue(statue.isRemoved());
        assertTrue(player.isAlive());
        assertEquals(1, player.getInventory().countItem(ModItems.SCP500.get()));
        assertEquals(1, player.getInventory().countItem(ModItems.keycard(5)));
    }

    @Test
    void aLowerCardOnlyReadsTheWarheadAndTheCountdownCanBeCancelledUntilTenSecondsAreLeft() {
        use(clearance - 1);
        assertFalse(AlphaWarhead.isArmed(level));
        use(clearance);
        // A lower card used while armed does not cancel the countdown.
        use(clearance - 1);
        assertTrue(AlphaWarhead.isArmed(level));
        use(clearance);
        assertFalse(AlphaWarhead.isArmed(level));

        use(clearance);
        // Runs the countdown until NO_RETURN seconds are left, after which the use of an
        // authorised card no longer cancels it.
        TestWorld.tick(level, 20 * (ScpConfig.WARHEAD_COUNTDOWN.get() - AlphaWarhead.NO_RETURN));
        use(clearance);
        assertEquals(AlphaWarhead.NO_RETURN, AlphaWarhead.secondsLeft(level));
        // Once the PA lines are dropped, only these three warhead messages remain, so arming and
        // cancelling send nothing else under this prefix.
        assertEquals(List.of("message.telnevio.warhead.clearance", "message.telnevio.warhead.status",
                "message.telnevio.warhead.no_return"), TestWorld.messages(player).stream()
                .filter(m -> m.startsWith("message.telnevio.warhead.") && !m.endsWith(".pa")).toList());
    }
}
