/*
 * Checks the protocols that run while a breach is active: recontainment orders, door lockdown and
 * the chain breach that follows, decontamination, and evacuation, all driven by ticking the level.
 * The constructor builds a world, then silences escapes, the MTF delay, Chaos raids and sanity
 * drain, so each breach acts as a quiet clock whose effects can be asserted one at a time. enter
 * also serves the decontamination test, which needs a second world after the server stops. Most
 * checks read, in order, the message keys a player received through TestWorld.messages.
 */
package com.telnevio.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.ScpConfig;
import com.telnevio.TestWorld;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.entity.ClassDEntity;
import com.telnevio.entity.GuardEntity;
import com.telnevio.entity.MtfEntity;
import com.telnevio.entity.Scp049Entity;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 9, facility: the breach clock's orders, door seals and chain breach, decontamination and evacuation, run by the level tick. */
class BreachProtocolsTest {
    /**
     * These fields are not final because enter replaces both partway through a test.
     */
    private ServerLevel level;
    private ServerPlayer player;

    /** On these breaches nothing escapes or is sent in, and no sanity drains. */
    BreachProtocolsTest() {
        enter();
        ScpConfig.BREACH_MAX_SCPS_PER_PLAYER.set(0);
        ScpConfig.MTF_DELAY.set(0);
        ScpConfig.CHAOS_RAID_CHANCE.set(0.0);
        ScpConfig.SANITY_DRAIN.set(0.0);
    }

    /** A new world with a floor, the player standing on it. */
    private void enter() {
        level = TestWorld.overworld();
        // A 61 by 61 stone floor at y 63, from -30 to 30, holds the SCPs spawned as far out as x
        // 25.5.
        for (int x = -30; x <= 30; x++) {
            for (int z = -30; z <= 30; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        player = TestWorld.player(level);
        player.setPos(0.5, 64, 0.5);
    }

    @AfterEach
    void restore() {
        // The first pair holds ints and the second doubles. The generic set(getDefault()) call
        // needs one element type per list, so they are split in two.
        List.of(ScpConfig.BREACH_MAX_SCPS_PER_PLAYER, ScpConfig.MTF_DELAY).forEach(value -> value.set(value.getDefault()));
        List.of(ScpConfig.CHAOS_RAID_CHANCE, ScpConfig.SANITY_DRAIN).forEach(value -> value.set(value.getDefault()));
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(level.getServer()));
    }

    private void tickTo(long time) {
        while (level.getGameTime() < time) {
            level.tick(() -> true);
        }
    }


    @Test
    void anOrderMarksTheNearestScpAndAKillIsRewardedWhileALapsedOrderCostsSanity() {
        // The far SCP-049 stands 25 blocks east and the near one 16 west, so the nearest-first
        // choice picks near for the first order.
        Scp049Entity far = TestWorld.spawn(level, ModEntities.SCP049.get(), 25.5, 0.5);
        Scp049Entity near = TestWorld.spawn(level, ModEntities.SCP049.get(), -15.5, 0.5);
        BreachManager.start(level);
        tickTo(Recontainment.INTERVAL);
        // After INTERVAL ticks the player holds an order on the nearest SCP, and that target
        // glows.
        assertEquals(near, Recontainment.order(player).target);
        assertTrue(near.hasEffect(MobEffects.GLOWING));
        SanitySystem.setSanity(player, 50f);
        // Killing the target lets the next ticks mark the order done and add REWARD_SANITY to the
        // 50 set above.
        near.setHealth(0f);
        tickTo(Recontainment.INTERVAL + 20);
        assertEquals(50f + Recontainment.REWARD_SANITY, SanitySystem.getSanity(player));

        // The next round, at twice INTERVAL, targets the only SCP left.
        tickTo(2 * Recontainment.INTERVAL);
        assertEquals(far, Recontainment.order(player).target);
        // Leaving far alive for WINDOW ticks lets that order lapse.
        tickTo(2 * Recontainment.INTERVAL + Recontainment.WINDOW);
        // The failed order frees the player for a new one on the same round.
        assertEquals(List.of("message.telnevio.recontain.order", "message.telnevio.recontain.done",
                "message.telnevio.recontain.order", "message.telnevio.recontain.failed", "message.telnevio.recontain.order"),
                TestWorld.messages(player).stream().filter(m -> m.startsWith("message.telnevio.recontain.")).toList());
    }

    @Test
    void theBreachProtocolSealsTheDoorsAroundThePlayerForTwoMinutesAndTheFirstCascadeBreaksALaterSeal() {
        BlockPos master = new BlockPos(10, 64, 0);
        BlockState door = AbstractHeavyDoorBlock.partState(AbstractHeavyDoorBlock.MASTER, Direction.NORTH, true, 0);
        level.setBlock(master, door, 3);
        AbstractHeavyDoorBlock.placeParts(level, master, door, 3);
        // Starting the breach at once sets the door 10 blocks from the player to a closed target.
        BreachManager.start(level);
        assertFalse(((HeavyDoorBlockEntity) level.getBlockEntity(master)).isOpenTarget());
        // Facility.isHacked reports the seal. It still holds 20 ticks before LOCKDOWN_TICKS and is
        // gone on that tick.
        tickTo(BreachManager.LOCKDOWN_TICKS - 20);
        assertTrue(Facility.isHacked(level, master));
        tickTo(BreachManager.LOCKDOWN_TICKS);
        assertFalse(Facility.isHacked(level, master));

        // This second seal is placed after the first one has ended. It still holds 20 ticks before
        // the first cascade wave, is broken on that wave's tick, and the cascade start message
        // reaches the player.
        Facility.lockdown(level, master, 8, 1200);
        tickTo(ChainBreach.WAVES[0] - 20);
        assertTrue(Facility.isHacked(level, master));
        tickTo(ChainBreach.WAVES[0]);
        assertFalse(Facility.isHacked(level, master));
        assertTrue(TestWorld.messages(player).contains("message.telnevio.cascade.start"), TestWorld.messages(player).toString());
    }

    @Test
    void decontaminationCountsDownThenPoisonsTheUnfilteredAndNoZoneOutlivesItsServer() {
        // The Class-D stands 5 blocks away with no filter, while the player wears the hazmat
        // helmet.
        ClassDEntity prisoner = TestWorld.spawn(level, ModEntities.CLASS_D.get(), 5.5, 0.5);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        BreachManager.start(level);
        // Gas follows DECON_AT plus COUNTDOWN ticks after the start, so 20 ticks earlier no one is
        // poisoned yet.
        tickTo(BreachManager.DECON_AT + Decontamination.COUNTDOWN - 20);
        assertFalse(prisoner.hasEffect(MobEffects.POISON));
        tickTo(BreachManager.DECON_AT + Decontamination.COUNTDOWN);
        assertTrue(prisoner.hasEffect(MobEffects.POISON));
        // The hazmat helmet keeps the poison off the player.
        assertFalse(player.hasEffect(MobEffects.POISON));
        tickTo(BreachManager.DECON_AT + Decontamination.COUNTDOWN + Decontamination.GAS_TICKS);
        // By the end of GAS_TICKS the player has heard the start, two countdown notices, the gas
        // and the end, in that order.
        assertEquals(List.of("message.telnevio.decon.start", "message.telnevio.decon.countdown",
                "message.telnevio.decon.countdown", "message.telnevio.decon.gas", "message.telnevio.decon.done"),
                TestWorld.messages(player).stream().filter(m -> m.startsWith("message.telnevio.decon.")).toList());

        // A zone started by hand is dropped when the server stops. The new world from enter
        // therefore sees no poison and no message, even past twice the full cycle.
        Decontamination.start(level, player.blockPosition());
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(level.getServer()));
        enter();
        tickTo(BreachManager.DECON_AT + 2 * (Decontamination.COUNTDOWN + Decontamination.GAS_TICKS));
        assertFalse(player.hasEffect(MobEffects.POISON));
        assertTrue(TestWorld.messages(player).isEmpty(), TestWorld.messages(player).toString());
    }

    @Test
    void anEvacuationPointOpensForThePlayerExtractsCiviliansNotGuardsAndRewardsTheSurvivorOnce() {
        BreachManager.start(level);
        // At EVAC_AT exactly GUARDS MTF marked as breach spawns are on the field, and the first
        // evacuation point exists.
        tickTo(Evacuation.EVAC_AT);
        BlockPos point = Evacuation.points().get(0).pos;
        assertEquals(Evacuation.GUARDS, level.getEntities(EntityTypeTest.forClass(MtfEntity.class), MtfEntity::isBreachSpawn).size());
        // The Class-D stands on the point, the guard one block south and the player two blocks
        // north of the Class-D.
        ClassDEntity prisoner = TestWorld.spawn(level, ModEntities.CLASS_D.get(), point.getX() + 0.5, point.getZ() + 0.5);
        GuardEntity guard = TestWorld.spawn(level, ModEntities.GUARD.get(), point.getX() + 0.5, point.getZ() + 1.5);
        player.setPos(point.getX() + 0.5, 64, point.getZ() - 1.5);
        SanitySystem.setSanity(player, 50f);
        // Within 40 ticks the Class-D is taken away and the guard stays. The player gains 30
        // sanity, 50 to 80, and one survivor message rather than one per tick.
        tickTo(Evacuation.EVAC_AT + 40);

        assertTrue(prisoner.isRemoved());
        assertFalse(guard.isRemoved());
        assertEquals(80f, SanitySystem.getSanity(player));
        assertEquals(1, TestWorld.messages(player).stream().filter("message.telnevio.evacuation.safe"::equals).count());
        // The point closes DURATION ticks after EVAC_AT.
        tickTo(Evacuation.EVAC_AT + Evacuation.DURATION);
        assertTrue(Evacuation.points().isEmpty());

        // A point opened by hand is cleared by the server stop.
        Evacuation.open(level, point, player);
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(level.getServer()));
        assertTrue(Evacuation.points().isEmpty());
    }
}
