/*
 * Exercises heavy doors, keycard readers and the small door on a fresh overworld with one
 * logged-in player, which JUnit builds again for every test through the field initializers. Cards
 * are used by calling the block's useItemOn directly with the card put into the main hand, so no
 * client click or reach check is involved. placeDoor sets the master part and then has placeParts
 * fill in the rest, and the tests read the master's block entity for its open target. Denials are
 * read back as messages recorded by TestWorld's connection.
 */
package com.telnevio.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModItems;
import com.telnevio.system.TacticalVest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 13, doors and keycards: heavy doors and their readers answer cards of their level, used as the host uses them; small doors. */
class HeavyDoorAccessTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    private final KeycardReaderBlock reader = ModBlocks.KEYCARD_READER.get();
    /**
     * Three blocks east and one south of the door's master; each reader test puts stone right
     * behind it at readerPos.north(1), and the creative test shows a relock here reaching the
     * door's LOCK.
     */
    private final BlockPos readerPos = new BlockPos(3, 65, 1);
    /**
     * The master part, from which partPos derives the other parts' positions by index.
     */
    private final BlockPos master = new BlockPos(0, 64, 0);

    /** The player uses a keycard of the given level on the block at pos. */
    private InteractionResult useCard(int card, BlockPos pos) {
        return useCard(ModItems.keycard(card), pos);
    }

    private InteractionResult useCard(Item card, BlockPos pos) {
        // The same stack is held and passed, so the block sees it both as the used item and as the
        // hand's content.
        ItemStack stack = new ItemStack(card);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockState state = level.getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false);
        // Chooses the reader or the heavy door by the block at pos; any other block there fails on
        // the cast, so pos must hold one of the two.
        return state.getBlock() instanceof KeycardReaderBlock block
                ? block.useItemOn(stack, state, level, pos, player, InteractionHand.MAIN_HAND, hit)
                : ((AbstractHeavyDoorBlock) state.getBlock()).useItemOn(stack, state, level, pos, player,
                        InteractionHand.MAIN_HAND, hit);
    }

    /** A closed heavy door facing north, with the lock level given; returns its block entity. */
    private HeavyDoorBlockEntity placeDoor(int lock) {
        BlockState door = AbstractHeavyDoorBlock.partState(AbstractHeavyDoorBlock.MASTER, Direction.NORTH, false, lock);
        level.setBlock(master, door, 3);
        AbstractHeavyDoorBlock.placeParts(level, master, door, 3);
        // Read from the master only after placeParts; the cast assumes the master carries a
        // HeavyDoorBlockEntity.
        return (HeavyDoorBlockEntity) level.getBlockEntity(master);
    }

    @Test
    void aCardOfTheReadersLevelOpensTheDoorNearbyWhileALowerOneIsDenied() {
        // Lock 0 on the door, so the reader's level 2 is the only gate here.
        HeavyDoorBlockEntity doorEntity = placeDoor(0);
        level.setBlock(readerPos.north(1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(readerPos, reader.defaultBlockState().setValue(KeycardReaderBlock.FACING, Direction.SOUTH)
                .setValue(KeycardReaderBlock.LEVEL, 2), 3);

        // Card 1 is below the reader's level 2, so the reader turns DENIED and the player gets the
        // denial message.
        useCard(1, readerPos);
        assertEquals(KeycardReaderBlock.Status.DENIED, level.getBlockState(readerPos).getValue(KeycardReaderBlock.STATUS));
        assertTrue(TestWorld.messages(player).contains("message.telnevio.access_denied"), TestWorld.messages(player).toString());
        // While the denial shows, even a good card is swallowed.
        assertEquals(InteractionResult.CONSUME, useCard(2, readerPos));
        assertFalse(doorEntity.isOpenTarget());

        // Within 20 ticks the denial wears off and the reader is idle again.
        TestWorld.tick(level, 20);
        assertEquals(KeycardReaderBlock.Status.IDLE, level.getBlockState(readerPos).getValue(KeycardReaderBlock.STATUS));
        useCard(2, readerPos);
        assertTrue(doorEntity.isOpenTarget());
        // A granted card both opens the door and powers the reader.
        assertTrue(level.getBlockState(readerPos).getValue(KeycardReaderBlock.POWERED));
        // After 21 more ticks all nine parts stand open and the reader's power has dropped, so the
        // door's movement and the power pulse both end within that time.
        TestWorld.tick(level, 21);
        for (int part = 0; part < 9; part++) {
            BlockState state = level.getBlockState(AbstractHeavyDoorBlock.partPos(master, Direction.NORTH, part));
            // isDoor is checked first so a missing part fails the assertion with its index instead
            // of throwing on getValue.
            assertTrue(AbstractHeavyDoorBlock.isDoor(state) && state.getValue(AbstractHeavyDoorBlock.OPEN), "part " + part);
        }
        assertFalse(level.getBlockState(readerPos).getValue(KeycardReaderBlock.POWERED));
    }

    @Test
    void aCreativeSneakUseRelocksTheReaderAndTheDoorToTheCardsLevelTheO5CardToTheTopOne() {
        HeavyDoorBlockEntity door = placeDoor(0);
        level.setBlock(readerPos.north(1), Blocks.STONE.defaultBlockState(), 3);
        // The reader keeps its default level; the O5 card below decides both levels.
        level.setBlock(readerPos, reader.defaultBlockState().setValue(KeycardReaderBlock.FACING, Direction.SOUTH), 3);
        player.setGameMode(GameType.CREATIVE);
        // With the player in creative mode and sneaking, a card use relocks instead of opening, as
        // the asserts below show.
        player.setShiftKeyDown(true);

        // The O5 card sets level 5 on the reader and, through it, on the door nearby.
        useCard(ModItems.KEYCARD_O5.get(), readerPos);
        assertEquals(5, level.getBlockState(readerPos).getValue(KeycardReaderBlock.LEVEL));
        assertEquals(5, level.getBlockState(master).getValue(AbstractHeavyDoorBlock.LOCK));
        // Used on the door itself, a card relocks it directly, down to 2 here and back up to 5
        // with O5.
        useCard(2, master);
        assertEquals(2, level.getBlockState(master).getValue(AbstractHeavyDoorBlock.LOCK));
        useCard(ModItems.KEYCARD_O5.get(), master);
        assertEquals(5, level.getBlockState(master).getValue(AbstractHeavyDoorBlock.LOCK));
        assertFalse(door.isOpenTarget());
    }

    @Test
    void aLockedDoorOpensOnlyForACardOfItsLevelInHandOrInTheVestsHolderAndIgnoresClicksWhileMoving() {
        // Lock 3; every use below aims at part 8, a corner, so any part answers for the door.
        HeavyDoorBlockEntity door = placeDoor(3);
        BlockPos corner = AbstractHeavyDoorBlock.partPos(master, Direction.NORTH, 8);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(corner), Direction.SOUTH, corner, false);

        useCard(2, corner);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty hand with no vest is denied too, giving the second of the two counted denials.
        level.getBlockState(corner).useWithoutItem(level, player, hit);
        assertFalse(door.isOpenTarget());
        assertEquals(2, TestWorld.messages(player).stream().filter("message.telnevio.access_denied"::equals).count());

        ItemStack vest = new ItemStack(ModItems.MTF_VEST.get());
        // contents gives the vest's slots; the edited list only takes effect once store writes it
        // back to the stack, before the vest is equipped.
        NonNullList<ItemStack> items = TacticalVest.contents(vest);
        items.set(0, new ItemStack(ModItems.VEST_CARD_HOLDER.get()));
        // A level-4 card in the holder's slot, one above the lock, is accepted, so a card higher
        // than the lock opens it.
        items.set(TacticalVest.CARD_SLOT, new ItemStack(ModItems.keycard(4)));
        TacticalVest.store(vest, items);
        player.setItemSlot(EquipmentSlot.CHEST, vest);
        // An empty-hand use now finds the card in the vest and opens the door.
        level.getBlockState(corner).useWithoutItem(level, player, hit);
        assertTrue(door.isOpenTarget());
        // Used while the door is still moving, the card neither closes nor reopens it; the open
        // target stays set.
        useCard(4, corner);
        assertTrue(door.isOpenTarget());
    }

    @Test
    void aSmallDoorPlacedFromItsItemStandsTwoHighOpensAndClosesByHandAndBreaksIntoOneDoorItem() {
        // The stone floor at y 63 is what the item is used on, from above, so the door goes into
        // the two blocks over it.
        BlockPos floor = new BlockPos(0, 63, 5);
        BlockPos lower = floor.above();
        BlockPos upper = lower.above();
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        ItemStack door = new ItemStack(ModItems.SMALL_DOOR.get());
        door.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, door,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        assertTrue(level.getBlockState(lower).is(ModBlocks.SMALL_DOOR.get()));
        assertTrue(level.getBlockState(upper).is(ModBlocks.SMALL_DOOR.get()));

        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(upper), Direction.SOUTH, upper, false);
        // Using the upper half toggles OPEN, read here on the lower half, so the halves share the
        // state.
        level.getBlockState(upper).useWithoutItem(level, player, hit);
        assertTrue(level.getBlockState(lower).getValue(DoorBlock.OPEN));
        level.getBlockState(upper).useWithoutItem(level, player, hit);
        assertFalse(level.getBlockState(lower).getValue(DoorBlock.OPEN));

        // Breaking the upper half with drops also clears the lower half.
        level.destroyBlock(upper, true, player);
        assertTrue(level.isEmptyBlock(lower));
        // Drops are counted within two blocks of the lower half; exactly one small-door item shows
        // the two halves drop one door between them.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(lower).inflate(2));
        assertEquals(1, drops.size());
        assertEquals(ModItems.SMALL_DOOR.get(), drops.get(0).getItem().getItem());
    }
}
