/*
 * Tests the control console's lockdown against one heavy door and its reader, built in the
 * constructor for every test. useCard first ticks 30 times so a door still moving does not swallow
 * the use, then calls the block's useItemOn with the card in hand; press sends a console action
 * through the server's payload handler with a card in hand. The door's open target and Facility's
 * hacked flag are checked, the latter also on a new server read from the same world data after a
 * save.
 */
package com.telnevio.block;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.network.FacilityActionPayload;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModItems;
import com.telnevio.system.Facility;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 9, facility: a control console's lockdown seals the heavy doors, which refuse every card until the doors are opened from the console. */
class LockdownTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    private final BlockPos master = new BlockPos(0, 64, 0);
    private final BlockPos reader = new BlockPos(3, 65, 1);
    private final BlockPos console = new BlockPos(2, 64, 4);
    /**
     * Set in the constructor, after the parts are placed.
     */
    private final HeavyDoorBlockEntity door;

    LockdownTest() {
        BlockState closed = AbstractHeavyDoorBlock.partState(AbstractHeavyDoorBlock.MASTER, Direction.NORTH, false, 0);
        level.setBlock(master, closed, 3);
        AbstractHeavyDoorBlock.placeParts(level, master, closed, 3);
        door = (HeavyDoorBlockEntity) level.getBlockEntity(master);
        level.setBlock(reader.north(1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(reader, ModBlocks.KEYCARD_READER.get().defaultBlockState()
                .setValue(KeycardReaderBlock.FACING, Direction.SOUTH), 3);
        level.setBlock(console, ModBlocks.CONTROL_CONSOLE.get().defaultBlockState(), 3);
        // Two blocks south of the console, where the console actions are sent from.
        player.setPos(2.5, 64, 6.5);
    }

    /** Once the door has stopped moving, the player uses a keycard of the given level on the block at pos. */
    private void useCard(int card, BlockPos pos) {
        // Gives any opening or closing time to finish first, since heavy doors ignore uses while
        // moving.
        TestWorld.tick(level, 30);
        ItemStack stack = new ItemStack(ModItems.keycard(card));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockState state = level.getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false);
        if (state.getBlock() instanceof KeycardReaderBlock block) {
            block.useItemOn(stack, state, level, pos, player, InteractionHand.MAIN_HAND, hit);
        } else {
            ((AbstractHeavyDoorBlock) state.getBlock()).useItemOn(stack, state, level, pos, player, InteractionHand.MAIN_HAND, hit);
        }
    }

    /** The console button the client reports, holding a keycard of the given level. */
    private void press(ControlConsoleBlock.Action action, int card) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.keycard(card)));
        // The action goes by its ordinal, as the client reports it, together with the console's
        // position.
        TestWorld.handle(player, new FacilityActionPayload("console", console, action.ordinal(), 0));
    }

    @Test
    void aLockdownNeedsClearanceFourAndLeavesTheDoorDeafToEveryCardUntilTheConsoleOpensIt() {
        useCard(1, master);
        assertTrue(door.isOpenTarget());
        // Clearance 3 is refused: the door stays open and the player is told access is denied.
        press(ControlConsoleBlock.Action.LOCKDOWN, 3);
        assertTrue(door.isOpenTarget());
        assertTrue(TestWorld.messages(player).contains("message.telnevio.access_denied"), TestWorld.messages(player).toString());

        // Clearance 4 starts the lockdown, which also closes the open door.
        press(ControlConsoleBlock.Action.LOCKDOWN, 4);
        assertFalse(door.isOpenTarget());
        // Even level 5, on the door or on its reader, now opens nothing.
        useCard(5, master);
        assertFalse(door.isOpenTarget());
        useCard(5, reader);
        assertFalse(door.isOpenTarget());
        assertTrue(Facility.isHacked(level, master));
        level.getServer().saveEverything(false, true, true);

        // Opening from the console lifts the lockdown, and afterwards a card toggles the door
        // again.
        press(ControlConsoleBlock.Action.OPEN_DOORS, 1);
        assertTrue(door.isOpenTarget());
        useCard(1, master);
        assertFalse(door.isOpenTarget());
        level.getServer().saveEverything(false, true, true);
        // A new server built from the saved world data has to read the lifted state from disk, so
        // the second save must have written it.
        assertFalse(Facility.isHacked(new MinecraftServer(level.getServer().worldData()).overworld(), master));
    }
}
