/*
 * Tests two tools used on facility blocks at one shared position: the clearance programmer on a
 * keycard reader and the toolkit on a sabotaged fuse box. program rebuilds the reader at a given
 * level on each call, carries the card away from the hand and returns the reader's level after the
 * use. For the fuse box, the toolkit use sends a wire payload to the client, and report feeds the
 * client's wire_done or wire_shock reports back through the server's handler.
 */
package com.telnevio.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.network.FacilityActionPayload;
import com.telnevio.network.FacilityPayload;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModItems;
import com.telnevio.system.Facility;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 13, 9 and 17: the clearance programmer on a reader; the toolkit on a sparked fuse box and its wiring. */
class ReaderAndFuseToolsTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    private final BlockPos pos = new BlockPos(3, 65, 1);
    /**
     * Shared by the reader and fuse-box tests, which both use pos.
     */
    private final BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false);

    /** The player, carrying a keycard of the given level (none if 0), uses a programmer on a reader set to from. */
    private int program(int card, int from) {
        // The reader is rebuilt on each call, so every use starts from the level given in from.
        level.setBlock(pos.north(1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, ModBlocks.KEYCARD_READER.get().defaultBlockState()
                .setValue(KeycardReaderBlock.FACING, Direction.SOUTH).setValue(KeycardReaderBlock.LEVEL, from), 3);
        ItemStack programmer = new ItemStack(ModItems.CLEARANCE_PROGRAMMER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, programmer);
        // Slot 9 is outside the hotbar, so the programmer has to look beyond the hand for the
        // card; card 0 clears any card an earlier call left there.
        player.getInventory().getNonEquipmentItems().set(9, card == 0 ? ItemStack.EMPTY : new ItemStack(ModItems.keycard(card)));
        ModBlocks.KEYCARD_READER.get().useItemOn(programmer, level.getBlockState(pos), level, pos, player,
                InteractionHand.MAIN_HAND, hit);
        return level.getBlockState(pos).getValue(KeycardReaderBlock.LEVEL);
    }

    @Test
    void aClearanceProgrammerStepsTheReaderUpToTheCarriedCardThenBackToOneAndRelocksTheDoorByIt() {
        BlockPos master = new BlockPos(0, 64, 0);
        BlockState door = AbstractHeavyDoorBlock.partState(AbstractHeavyDoorBlock.MASTER, Direction.NORTH, false, 0);
        level.setBlock(master, door, 3);
        AbstractHeavyDoorBlock.placeParts(level, master, door, 3);
        BlockPos corner = AbstractHeavyDoorBlock.partPos(master, Direction.NORTH, 8);

        // Reader 2 with card 3 steps up to 3, and the door's corner part takes lock 3 too.
        assertEquals(3, program(3, 2));
        assertEquals(3, level.getBlockState(corner).getValue(AbstractHeavyDoorBlock.LOCK));
        // At the card's own level the reader wraps back to 1, and the door follows.
        assertEquals(1, program(3, 3));
        assertEquals(1, level.getBlockState(corner).getValue(AbstractHeavyDoorBlock.LOCK));
        // Index 1 is the message from the second call.
        assertEquals("message.telnevio.reader_level_set", TestWorld.messages(player).get(1));
    }

    @Test
    void aProgrammerLeavesTheReaderAloneWithoutACardOrBelowTheReadersLevel() {
        // No card leaves level 1; a level-3 card below reader level 4 leaves 4; each gives a
        // denial.
        assertEquals(1, program(0, 1));
        assertEquals(4, program(3, 4));
        assertEquals(2, TestWorld.messages(player).stream().filter("message.telnevio.programmer_denied"::equals).count());
    }

    /** The finished-wiring or shock report the client sends for the fuse box, as the server handles it. */
    private void report(String action) {
        TestWorld.handle(player, new FacilityActionPayload(action, pos, 0, 0));
    }

    private ItemStack sparkedFuseBoxAndToolkit() {
        level.setBlock(pos, ModBlocks.FUSE_BOX.get().defaultBlockState(), 3);
        // sabotageFuse reports true when it sparks the box, and the tests below need it to have
        // done so.
        assertTrue(Facility.sabotageFuse(level, pos));
        // About three blocks south of the box, within reach for the reports below.
        player.setPos(3.5, 65, 4.5);
        ItemStack kit = new ItemStack(ModItems.TOOLKIT.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, kit);
        return kit;
    }

    @Test
    void aToolkitOnASparkedFuseBoxOpensTheWiringWhoseCompletionMendsTheBoxAndWearsTheKit() {
        ItemStack kit = sparkedFuseBoxAndToolkit();
        ModBlocks.FUSE_BOX.get().useItemOn(kit, level.getBlockState(pos), level, pos, player, InteractionHand.MAIN_HAND, hit);
        // The last payload sent is the one the toolkit use just produced.
        FacilityPayload wire = (FacilityPayload) TestWorld.sent(player).get(TestWorld.sent(player).size() - 1);
        assertEquals("wire", wire.action());
        assertEquals(pos, wire.pos());

        report("wire_done");
        // wire_done from the player in reach and holding the kit mends the box, wears the kit by
        // one and sends the repaired message.
        assertEquals(false, level.getBlockState(pos).getValue(FuseBoxBlock.BROKEN));
        assertEquals(1, kit.getDamageValue());
        assertTrue(TestWorld.messages(player).contains("message.telnevio.fuse_repaired"), TestWorld.messages(player).toString());
    }

    @Test
    void wiringReportedFromOutOfReachOrWithoutTheKitMendsNothingAndALiveWireShocksWithinReach() {
        ItemStack kit = sparkedFuseBoxAndToolkit();
        float health = player.getHealth();
        // Seven blocks south, out of reach: neither report does anything, as the final health
        // check shows the shock here cost nothing.
        player.setPos(3.5, 65, 8.5);
        report("wire_done");
        report("wire_shock");
        player.setPos(3.5, 65, 4.5);
        // Back in reach but with an empty hand, wire_done still mends nothing and the kit is not
        // worn.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        report("wire_done");
        assertEquals(true, level.getBlockState(pos).getValue(FuseBoxBlock.BROKEN));
        assertEquals(0, kit.getDamageValue());

        report("wire_shock");
        // A shock within reach costs 2 health even with no kit in hand.
        assertEquals(health - 2f, player.getHealth());
    }
}
