/*
 * Spawns each friendly SCP beside the test player and checks what interacting, hurting or ticking
 * gives back: SCP-999's healing tickle and its sugar-shortened cooldown, and SCP-529's petting and
 * fish feeding. It also covers SCP-131 making a statue count as observed, SCP-1048 building
 * replicas up to its limit, and SCP-073 turning blows back on the attacker. Sanity is read and set
 * through the ScpPlayerData methods on the player.
 */
package com.telnevio.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.registry.ModEntities;
import com.telnevio.system.ScpPlayerData;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 19, friendly SCP entities: what their interactions, hurts and ticks give the player. */
class FriendlyScpTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);


    /**
     * Sanity lives on the player object, reached by casting it to ScpPlayerData.
     */
    private float sanity() {
        return ((ScpPlayerData) player).telnevio$sanity();
    }

    @Test
    void scp999TicklesAwayAilmentsOnceAWhileAndCandyShortensTheWait() {
        Scp999Entity blob = TestWorld.spawn(level, ModEntities.SCP999.get(), 0.5, 1.5);
        ((ScpPlayerData) player).telnevio$setSanity(40);
        player.setHealth(10);
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 200));

        // From health 10 and sanity 40, one tickle gives health 16 (+6) and sanity 70 (+30), and
        // clears nausea.
        player.interactOn(blob, InteractionHand.MAIN_HAND);
        assertEquals(16, player.getHealth());
        assertFalse(player.hasEffect(MobEffects.NAUSEA));
        assertEquals(70, sanity());
        // The tickle just set the full cooldown, so a second try right away returns CONSUME and
        // changes nothing.
        assertEquals(InteractionResult.CONSUME, player.interactOn(blob, InteractionHand.MAIN_HAND), "refused while on cooldown");
        assertEquals(70, sanity());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SUGAR, 2));
        // One sugar is used up and takes 200 ticks off the cooldown. No tick has run since the
        // tickle, so what is left is TICKLE_COOLDOWN − 200.
        player.interactOn(blob, InteractionHand.MAIN_HAND);
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(Scp999Entity.TICKLE_COOLDOWN - 200, blob.getTickleCooldown());
    }

    @Test
    void scp529PurrsForAPetThenIsBusyUntilFedAFish() {
        Scp529Entity cat = TestWorld.spawn(level, ModEntities.SCP529.get(), 0.5, 1.5);
        ((ScpPlayerData) player).telnevio$setSanity(40);

        player.interactOn(cat, InteractionHand.MAIN_HAND);
        assertTrue(player.hasEffect(MobEffects.REGENERATION));
        assertEquals(40 + Scp529Entity.PET_SANITY, sanity());
        // A second pet while the cat is busy adds no sanity and sends the busy message instead.
        player.interactOn(cat, InteractionHand.MAIN_HAND);
        assertEquals(40 + Scp529Entity.PET_SANITY, sanity());
        assertEquals(List.of("message.telnevio.scp529_pet", "message.telnevio.scp529_busy"), TestWorld.messages(player));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COD));
        // Feeding the single cod empties the hand and clears the pet cooldown.
        player.interactOn(cat, InteractionHand.MAIN_HAND);
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(0, cat.getPetCooldown());
        // An off-hand interaction is passed on rather than handled.
        assertEquals(InteractionResult.PASS, player.interactOn(cat, InteractionHand.OFF_HAND));
    }

    @Test
    void scp131WatchesANearbyStatueSoItCountsAsObservedAndRaisesTheAlarm() {
        Scp173Entity statue = TestWorld.spawn(level, ModEntities.SCP173.get(), 0.5, 8.5);
        TestWorld.tick(level, 1);
        assertFalse(statue.isObserved(), "nobody sees it in the dark");

        // The pod spawns eight blocks from the statue, and ten ticks are enough for it to watch
        // the statue, mark it observed and raise its alarm.
        Scp131Entity pod = TestWorld.spawn(level, ModEntities.SCP131.get(), 0.5, 0.5);
        TestWorld.tick(level, 10);
        assertTrue(pod.isWatching(statue));
        assertTrue(statue.isObserved());
        assertTrue(pod.isAlarmed());
    }

    @Test
    void scp1048BuildsAReplicaInTheDarkUpToTwoAndSlipsAwayFromABlow() {
        Scp1048Entity bear = TestWorld.spawn(level, ModEntities.SCP1048.get(), 0.5, 3.5);
        // Yaw 180 faces the player north, toward −z, while the bear is to the south at z 3.5.
        player.snapTo(0.5, 64, 0.5, 180, 0);
        bear.setBuildCooldown(0);
        // The build must start within 20 ticks once the cooldown is cleared.
        for (int i = 0; i < 20 && !bear.isBuilding(); i++) {
            TestWorld.tick(level, 1);
        }
        assertTrue(bear.isBuilding(), "dark, with a player near");
        // The blow is refused, it stops the build, and the bear keeps full health.
        assertFalse(bear.hurtServer(level, level.damageSources().playerAttack(player), 5));
        assertFalse(bear.isBuilding(), "a blow stops the build");
        assertEquals(bear.getMaxHealth(), bear.getHealth());

        bear.setBuildCooldown(0);
        // 20 ticks to start plus BUILD_TICKS to finish give one finished replica.
        TestWorld.tick(level, 20 + Scp1048Entity.BUILD_TICKS);
        assertEquals(1, replicasAround(bear));
        // With the built replica and this extra one present, one more build cycle must leave
        // exactly MAX_REPLICAS nearby.
        TestWorld.spawn(level, ModEntities.SCP1048_A.get(), 0.5, -3.5);
        bear.setBuildCooldown(0);
        TestWorld.tick(level, 20 + Scp1048Entity.BUILD_TICKS);
        assertEquals(Scp1048Entity.MAX_REPLICAS, replicasAround(bear));
    }

    private static int replicasAround(Scp1048Entity bear) {
        // Counts replicas within 32 blocks of the bear's box in every direction.
        return bear.level().getEntitiesOfClass(Scp1048AEntity.class, bear.getBoundingBox().inflate(32)).size();
    }

    @Test
    void scp073TakesNoHarmAndTurnsEachBlowBackOnItsAttacker() {
        Scp073Entity cain = TestWorld.spawn(level, ModEntities.SCP073.get(), 0.5, 1.5);

        // The blow does the bear no harm and costs the player 5, taking a full 20-point player to
        // 15.
        assertFalse(cain.hurtServer(level, level.damageSources().playerAttack(player), 5));
        assertEquals(cain.getMaxHealth(), cain.getHealth());
        assertEquals(15, player.getHealth());
        assertFalse(cain.hurtServer(level, level.damageSources().generic(), 5));
        // Generic damage has no attacker, so nothing is turned back and the player stays at 15.
        assertEquals(15, player.getHealth(), "a blow with no attacker is absorbed");
    }
}
