/*
 * Exercises four item-taking SCP blocks through useItemOn and useWithoutItem as the server calls
 * them, with the stack held in the player's main hand. Each test checks the returned
 * InteractionResult, the held stack's count afterwards, how many inventory slots are filled and
 * which messages were sent. The SCP-914 refine table is also sampled directly with a seeded random
 * source, apart from any block. Before a use, place sets both the block and the hand, so the stack
 * passed to useItemOn is the same object the player holds.
 */
package com.telnevio.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModItems;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 15, SCP blocks: SCP-914, 294, 1162 and 261, used as the host uses blocks. */
class ScpMachinesTest {
    /**
     * Every use goes through the main hand.
     */
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    private final BlockPos pos = new BlockPos(2, 64, 0);
    private final BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false);

    /** Places the block and puts the stack in the player's main hand. */
    private ItemStack place(Block block, ItemStack held) {
        // Flag 3 updates neighbours and notifies clients. Each call replaces the block at the one
        // shared position.
        level.setBlock(pos, block.defaultBlockState(), 3);
        player.setItemInHand(HAND, held);
        // Returning the same stack object lets callers check its count after the block has shrunk
        // it in place.
        return held;
    }

    private int filledSlots() {
        // Counts the non-empty stacks among the inventory's non-equipment slots. The held stack
        // counts too, since it fills one of those slots, and the SCP-1162 and SCP-261 expectations
        // depend on that.
        return (int) player.getInventory().getNonEquipmentItems().stream().filter(s -> !s.isEmpty()).count();
    }

    @Test
    void scp914TurnsItsDialWithAnEmptyHandAndRefinesTheHeldItemOneStepAtFine() {
        Scp914Block machine = ModBlocks.SCP914.get();
        place(machine, ItemStack.EMPTY);
        // In an empty hand, useItemOn returns TRY_WITH_EMPTY_HAND. That hands the interaction to
        // useWithoutItem, which turns the dial.
        assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND,
                machine.useItemOn(ItemStack.EMPTY, level.getBlockState(pos), level, pos, player, HAND, hit));
        // From 1:1 once round the dial, past Very Fine back to Rough, and on to Fine.
        for (int i = 0; i < 6; i++) {
            machine.useWithoutItem(level.getBlockState(pos), level, pos, player, hit);
        }
        assertEquals(Scp914Block.FINE, level.getBlockState(pos).getValue(Scp914Block.SETTING));

        ItemStack cobble = new ItemStack(Items.COBBLESTONE, 2);
        player.setItemInHand(HAND, cobble);
        // One use refines a single item from the stack of two: one cobblestone stays in the hand
        // and one stone, the Fine step from cobblestone, lands in the inventory.
        machine.useItemOn(cobble, level.getBlockState(pos), level, pos, player, HAND, hit);
        assertEquals(1, cobble.getCount());
        assertEquals(1, player.getInventory().countItem(Items.STONE));
        // The last message sent is the output notice.
        assertEquals("message.telnevio.scp914_out", TestWorld.messages(player).get(TestWorld.messages(player).size() - 1));
    }

    private static Set<Item> outputs(Item input, int setting) {
        Set<Item> items = new HashSet<>();
        // The fixed seed makes all 40 draws, and so each returned set, the same on every run. The
        // set records which outputs appeared, not how often each appeared.
        RandomSource random = RandomSource.create(914);
        for (int i = 0; i < 40; i++) {
            items.add(Scp914Block.refine(input, setting, random).getItem());
        }
        return items;
    }

    @Test
    void refiningMovesAlongTheChainStopsAtItsEndsAndLeavesItemsOfNoChainAlmostAlone() {
        // Rough takes stone down to gravel, and Coarse leaves gravel as gravel, so gravel is where
        // that chain bottoms out.
        assertEquals(Set.of(Items.GRAVEL), outputs(Items.STONE, Scp914Block.ROUGH));
        assertEquals(Set.of(Items.GRAVEL), outputs(Items.GRAVEL, Scp914Block.COARSE));
        // Fine leaves chiseled stone bricks unchanged, the chain's top end, while Fine turns
        // keycard level 5 into SCP-005.
        assertEquals(Set.of(Items.CHISELED_STONE_BRICKS), outputs(Items.CHISELED_STONE_BRICKS, Scp914Block.FINE));
        assertEquals(Set.of(ModItems.SCP005.get()), outputs(ModItems.keycard(5), Scp914Block.FINE));
        // Very Fine carries stone all the way to chiseled stone bricks. From stone bricks it
        // sometimes yields air instead, and the 40 draws include both outcomes.
        assertEquals(Set.of(Items.CHISELED_STONE_BRICKS), outputs(Items.STONE, Scp914Block.VERY_FINE));
        assertEquals(Set.of(Items.AIR, Items.CHISELED_STONE_BRICKS), outputs(Items.STONE_BRICKS, Scp914Block.VERY_FINE));
        // 1:1 trades into some chain at the same tier, the short stick chain at its top.
        Set<Item> sameTier = Set.of(Items.STONE, Items.OAK_LOG, Items.GOLD_INGOT, Items.RABBIT_HIDE,
                Items.ENCHANTED_GOLDEN_APPLE, Items.GLASS_PANE, Items.SKELETON_SKULL, ModItems.keycard(3));
        Set<Item> swapped = outputs(Items.STONE, Scp914Block.ONE_TO_ONE);
        // The failure message prints the sampled set. Requiring more than two distinct results
        // rules out a trade that always lands on one or two items.
        assertTrue(sameTier.containsAll(swapped) && swapped.size() > 2, swapped.toString());

        // Paper belongs to no chain. Rough still grinds it to gravel, Fine gives paper back, and
        // Very Fine gives either air or a poisonous potato.
        assertEquals(Set.of(Items.GRAVEL), outputs(Items.PAPER, Scp914Block.ROUGH));
        assertEquals(Set.of(Items.PAPER), outputs(Items.PAPER, Scp914Block.FINE));
        assertEquals(Set.of(Items.AIR, Items.POISONOUS_POTATO), outputs(Items.PAPER, Scp914Block.VERY_FINE));
    }

    @Test
    void scp294PoursOneDrinkForACupAndIgnoresAnythingElse() {
        Scp294Block machine = ModBlocks.SCP294.get();
        ItemStack paper = place(machine, new ItemStack(Items.PAPER));
        // Paper is not a cup, so the machine passes on the held item and leaves the stack at 1.
        assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND,
                machine.useItemOn(paper, level.getBlockState(pos), level, pos, player, HAND, hit));
        assertEquals(1, paper.getCount());

        ItemStack cups = place(machine, new ItemStack(Items.GLASS_BOTTLE, 2));
        machine.useItemOn(cups, level.getBlockState(pos), level, pos, player, HAND, hit);
        // One bottle out of two is used for one drink, which leaves exactly one active effect on
        // the player.
        assertEquals(1, cups.getCount());
        assertEquals(1, player.getActiveEffects().size());
        // The failure message prints every message sent.
        assertTrue(TestWorld.messages(player).get(0).startsWith("message.telnevio.scp294_"), TestWorld.messages(player).toString());
    }

    @Test
    void scp1162TakesOneOfTheOfferedItemsForAnotherItem() {
        Scp1162Block machine = ModBlocks.SCP1162.get();
        ItemStack diamonds = place(machine, new ItemStack(Items.DIAMOND, 2));
        // One diamond of the two is taken. The 2 filled slots are the remaining diamond plus the
        // item given in exchange.
        machine.useItemOn(diamonds, level.getBlockState(pos), level, pos, player, HAND, hit);
        assertEquals(1, diamonds.getCount());
        assertEquals(2, filledSlots());
    }

    @Test
    void scp261SellsASnackForACoinAndOnlyHintsWithoutOne() {
        Scp261Block machine = ModBlocks.SCP261.get();
        ItemStack paper = place(machine, new ItemStack(Items.PAPER));
        // Paper is not accepted as a coin: the result is TRY_WITH_EMPTY_HAND.
        assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND,
                machine.useItemOn(paper, level.getBlockState(pos), level, pos, player, HAND, hit));
        machine.useWithoutItem(level.getBlockState(pos), level, pos, player, hit);
        // The empty-handed use only hints. The paper stays the single filled slot and no snack is
        // added.
        assertEquals(1, filledSlots());

        ItemStack coins = place(machine, new ItemStack(Items.EMERALD, 2));
        // One of two emeralds pays for the snack, giving 2 filled slots: the remaining emerald and
        // the snack.
        machine.useItemOn(coins, level.getBlockState(pos), level, pos, player, HAND, hit);
        assertEquals(1, coins.getCount());
        assertEquals(2, filledSlots());
        // The first message sent is the coin prompt, and the second is something other than a
        // repeat of it.
        assertEquals("message.telnevio.scp261_coin", TestWorld.messages(player).get(0));
        assertNotEquals("message.telnevio.scp261_coin", TestWorld.messages(player).get(1));
    }
}
