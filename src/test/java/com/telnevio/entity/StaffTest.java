/*
 * Drives the staff mobs' behaviour through level ticks and player interactions, then reads back
 * targets, orders, messages and block states. Mobs are spawned at x 0.5 along the z axis with gaps
 * chosen to be within or beyond reach. Where the timing is not fixed, a loop ticks one at a time
 * up to a cap and stops as soon as the expected state appears, so a stalled mob fails the assert
 * instead of hanging. Messages are compared as the keys TestWorld recorded for the player, in the
 * order they were sent.
 */
package com.telnevio.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.block.FuseBoxBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModTags;
import com.telnevio.system.Facility;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 20, staff: what guards, Chaos, researchers and medics decide on their ticks, and the orders players give them. */
class StaffTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);


    @Test
    void aGuardTargetsAChaosInsurgentAndShootsIt() {
        GuardEntity guard = TestWorld.spawn(level, ModEntities.GUARD.get(), 0.5, 0.5);
        ChaosEntity insurgent = TestWorld.spawn(level, ModEntities.CHAOS.get(), 0.5, 6.5);
        // Stops at the first tick the insurgent, six blocks south, has taken damage, or after 200
        // ticks.
        for (int i = 0; i < 200 && insurgent.getLastDamageSource() == null; i++) {
            TestWorld.tick(level, 1);
        }
        // assertSame requires the guard's target to be this very insurgent, not just any Chaos
        // entity.
        assertSame(insurgent, guard.getTarget());
        assertTrue(insurgent.getLastDamageSource().is(ModTags.GUNSHOT));
        assertSame(guard, insurgent.getLastDamageSource().getEntity());
    }

    @Test
    void sneakingWithAnEmptyHandCyclesOrdersWhichChaosRefuseAndDistanceEnds() {
        ResearcherEntity researcher = TestWorld.spawn(level, ModEntities.RESEARCHER.get(), 0.5, 2.5);
        // Sneaking with an empty hand is what makes an interaction change orders; each interaction
        // moves one step through FOLLOW, WAIT, FLEE, then back to NONE.
        player.setShiftKeyDown(true);
        for (int order : new int[] {StaffEntity.ORDER_FOLLOW, StaffEntity.ORDER_WAIT, StaffEntity.ORDER_FLEE, StaffEntity.ORDER_NONE}) {
            player.interactOn(researcher, InteractionHand.MAIN_HAND);
            assertEquals(order, researcher.getOrder());
        }
        assertEquals(List.of("message.telnevio.order.1", "message.telnevio.order.2", "message.telnevio.order.3",
                "message.telnevio.order.0"), TestWorld.messages(player));
        // A Chaos insurgent refuses orders, so the interaction passes.
        assertEquals(InteractionResult.PASS, player.interactOn(TestWorld.spawn(level, ModEntities.CHAOS.get(), 0.5, -2.5), InteractionHand.MAIN_HAND));

        // After NONE the cycle starts again, so this interaction puts the researcher back on
        // FOLLOW; moving the player 58 blocks away must then clear both the order and who gave it
        // within two ticks.
        player.interactOn(researcher, InteractionHand.MAIN_HAND);
        player.snapTo(0.5, 64, 60.5, 0, 0);
        TestWorld.tick(level, 2);
        assertEquals(StaffEntity.ORDER_NONE, researcher.getOrder(), "a player out of reach stands the order down");
        assertNull(researcher.getOrderedBy());
    }

    @Test
    void chaosSpareClassDAndForgetTheirEnemiesForAWhileAfterAnAmnestic() {
        ChaosEntity insurgent = TestWorld.spawn(level, ModEntities.CHAOS.get(), 0.5, 0.5);
        TestWorld.spawn(level, ModEntities.CLASS_D.get(), 0.5, 2.5);
        ResearcherEntity researcher = TestWorld.spawn(level, ModEntities.RESEARCHER.get(), 0.5, 6.5);
        // The 80-tick wait stays inside the forget(100) window, so no target is expected yet even
        // with the Class D two blocks away.
        insurgent.forget(100);
        TestWorld.tick(level, 80);
        assertNull(insurgent.getTarget());
        // Once the amnestic wears off, the insurgent must pick the researcher and still pass over
        // the nearer Class D.
        for (int i = 0; i < 200 && insurgent.getTarget() == null; i++) {
            TestWorld.tick(level, 1);
        }
        assertSame(researcher, insurgent.getTarget());
    }

    @Test
    void aClassDFollowsWhoeverRecruitsThemUntilReleasedButNotSomeoneArmed() {
        ClassDEntity prisoner = TestWorld.spawn(level, ModEntities.CLASS_D.get(), 0.5, 2.5);
        // The first interaction recruits the prisoner and the second releases them, each with its
        // own message.
        player.interactOn(prisoner, InteractionHand.MAIN_HAND);
        assertSame(player, prisoner.getLeader());
        player.interactOn(prisoner, InteractionHand.MAIN_HAND);
        assertFalse(prisoner.isFollowing());
        assertEquals(List.of("message.telnevio.dclass.follow", "message.telnevio.dclass.stay"), TestWorld.messages(player));

        // Holding an E11 makes the interaction pass, so an armed player cannot recruit.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.E11.get()));
        assertEquals(InteractionResult.PASS, player.interactOn(prisoner, InteractionHand.MAIN_HAND));
        assertFalse(prisoner.isFollowing());
    }

    @Test
    void engineersRepairSabotagedFuseBoxesAndJanitorsMopMessesOnTheirTicksWhateverTheirIds() {
        // Two of a kind spawned one after the other: one has an odd id, the other an even one.
        BlockPos[] fuses = {new BlockPos(2, 64, 0), new BlockPos(2, 64, 40)};
        // Each fuse box and mess is 40 blocks from the next, and each worker spawns at its job's
        // z, so every worker has its own job nearby; the 41-tick wait has to serve both the odd-id
        // and the even-id worker of each pair.
        BlockPos[] messes = {new BlockPos(2, 64, 80), new BlockPos(2, 64, 120)};
        for (BlockPos fuse : fuses) {
            TestWorld.spawn(level, ModEntities.ENGINEER.get(), 0.5, fuse.getZ() + 0.5);
            level.setBlockAndUpdate(fuse, ModBlocks.FUSE_BOX.get().defaultBlockState());
            // The sabotage must report success, so the later unbroken state can only come from a
            // repair.
            assertTrue(Facility.sabotageFuse(level, fuse));
        }
        for (BlockPos mess : messes) {
            TestWorld.spawn(level, ModEntities.JANITOR.get(), 0.5, mess.getZ() + 0.5);
            level.setBlockAndUpdate(mess, ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
        }
        TestWorld.tick(level, 41);
        for (BlockPos fuse : fuses) {
            assertFalse(level.getBlockState(fuse).getValue(FuseBoxBlock.BROKEN), "fuse at " + fuse);
        }
        for (BlockPos mess : messes) {
            assertTrue(level.getBlockState(mess).isAir(), "mess at " + mess);
        }
    }

    @Test
    void aResearcherHandsEachPlayerOneKeycardThenOnlyTips() {
        ResearcherEntity researcher = TestWorld.spawn(level, ModEntities.RESEARCHER.get(), 0.5, 2.5);
        player.interactOn(researcher, InteractionHand.MAIN_HAND);
        player.interactOn(researcher, InteractionHand.MAIN_HAND);
        // The second interaction comes while the researcher is still talking and gets nothing;
        // after 40 ticks the third gets a tip but no second card.
        TestWorld.tick(level, 40);
        player.interactOn(researcher, InteractionHand.MAIN_HAND);

        assertEquals(1, player.getInventory().countItem(ModItems.keycard(researcher.getKeycardLevel())));
        assertEquals(List.of("message.telnevio.researcher.gift", "message.telnevio.researcher.says",
                "message.telnevio.researcher.says"), TestWorld.messages(player), "a tip with the card, none while it talks");
    }

    @Test
    void aMedicTreatsTheHurtOnlyAndWalksUpToHurtStaffOnItsTick() {
        MedicEntity medic = TestWorld.spawn(level, ModEntities.MEDIC.get(), 0.5, 2.5);
        player.interactOn(medic, InteractionHand.MAIN_HAND);
        player.setHealth(10);
        // The first interaction came at full health and got only the "fine" reply; the second
        // heals by HEAL and the third, during the cooldown, is turned away as busy.
        player.interactOn(medic, InteractionHand.MAIN_HAND);
        player.interactOn(medic, InteractionHand.MAIN_HAND);
        assertEquals(10 + MedicEntity.HEAL, player.getHealth());
        assertTrue(player.hasEffect(MobEffects.REGENERATION));
        assertEquals(List.of("message.telnevio.medic.fine", "message.telnevio.medic.treat", "message.telnevio.medic.busy"),
                TestWorld.messages(player));

        GuardEntity guard = TestWorld.spawn(level, ModEntities.GUARD.get(), 0.5, 4.5);
        guard.setHealth(10);
        Scp529Entity cat = TestWorld.spawn(level, ModEntities.SCP529.get(), 0.5, 0.5);
        cat.setHealth(4);
        // After the cooldown from treating the player, with two ticks spare, the medic must have
        // reached and healed the hurt guard two blocks away while leaving the hurt SCP-529 as it
        // was.
        TestWorld.tick(level, MedicEntity.TREAT_COOLDOWN + 2);
        assertEquals(10 + MedicEntity.HEAL, guard.getHealth());
        assertEquals(4, cat.getHealth(), "only people get care");
    }
}
