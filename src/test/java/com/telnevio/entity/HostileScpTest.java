/*
 * Spawns each hostile SCP near the test player and checks the targets it picks, the damage type
 * and effects of its attacks, and its special moves. These include SCP-049's cure and surgery,
 * SCP-106's grab and sinking, and SCP-682's adapting and regenerating. They also cover SCP-966
 * waiting for weak sanity, SCP-939 hunting whoever hurt it or fired nearby, and SCP-610 spreading
 * up to its cap. Timing comes from running level ticks with TestWorld.tick, and hit clears the
 * hurt cooldown so that several blows within one tick all count.
 */
package com.telnevio.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModTags;
import com.telnevio.system.ScpPlayerData;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 18, hostile SCP entities: targets, attacks with their damage types and special moves, as their ticks and hurts decide. */
class HostileScpTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);

    /** Ticks the level while the condition holds, failing after 200 ticks (its targeting rolls are random). */
    private void tickWhile(BooleanSupplier condition) {
        // The condition is checked before each tick, so at most 200 ticks run before the assertion
        // fails.
        for (int i = 0; condition.getAsBoolean(); i++) {
            assertTrue(i < 200, "still waiting after 200 ticks");
            TestWorld.tick(level, 1);
        }
    }


    /** Hits the entity as a fresh blow, past the hurt cooldown of the one before. */
    private static boolean hit(LivingEntity entity, DamageSource source, float amount) {
        // Clearing invulnerable time makes each call count as a new blow even when no tick has
        // passed since the last one.
        entity.setInvulnerableTime(0);
        return entity.hurtServer((ServerLevel) entity.level(), source, amount);
    }

    @Test
    void scp049TouchesThePlayerToDeathThenRaisesAZombieFromTheBody() {
        Scp049Entity doctor = TestWorld.spawn(level, ModEntities.SCP049.get(), 0.5, 0.5);
        // The player stands 1.5 blocks from the doctor, facing north toward it.
        player.snapTo(0.5, 64, 2.0, 180, 0);

        TestWorld.tick(level, 5);
        assertEquals(Scp049Entity.Mode.PURSUE, doctor.getMode());
        assertEquals(player, doctor.getTarget());
        // After TOUCH_WINDUP more ticks the touch has killed the player with the cure damage type,
        // and the doctor has moved to surgery.
        TestWorld.tick(level, Scp049Entity.TOUCH_WINDUP);
        assertFalse(player.isAlive());
        assertTrue(player.getLastDamageSource().is(ModTags.SCP049_CURE));
        assertEquals(Scp049Entity.Mode.SURGERY, doctor.getMode());
        TestWorld.tick(level, Scp049Entity.SURGERY_TICKS);
        // Once surgery ends there is exactly one zombie within four blocks of the doctor.
        assertEquals(1, level.getEntitiesOfClass(Scp0492Entity.class, new AABB(doctor.blockPosition()).inflate(4)).size());
    }

    @Test
    void scp106GrabsWithCorrosionWitherAndSlownessAndSinksInsteadOfDying() {
        Scp106Entity oldMan = TestWorld.spawn(level, ModEntities.SCP106.get(), 0.5, 0.5);
        // The player stands only 0.3 blocks from SCP-106.
        player.snapTo(0.5, 64, 0.8, 0, 0);
        DamageSource generic = level.damageSources().generic();

        assertFalse(hit(oldMan, generic, 20), "emerging, it takes no harm");
        // After one tick of hunting, the grab has dealt corrosion damage and applied wither and
        // slowness.
        oldMan.startHuntingSilently();
        TestWorld.tick(level, 1);
        assertTrue(player.getLastDamageSource().is(ModTags.SCP106_CORROSION));
        assertTrue(player.hasEffect(MobEffects.WITHER) && player.hasEffect(MobEffects.SLOWNESS));

        assertTrue(hit(oldMan, generic, 20));
        // 140 after a 20-point blow means 10 came off, which is half.
        assertEquals(140, oldMan.getHealth(), "hunting, it takes half");
        // A 200-point blow puts it into sinking with full health instead of killing it, and after
        // SINK_TICKS it is removed.
        hit(oldMan, generic, 200);
        assertEquals(Scp106Entity.Phase.SINKING, oldMan.getPhase());
        assertEquals(oldMan.getMaxHealth(), oldMan.getHealth());
        TestWorld.tick(level, Scp106Entity.SINK_TICKS);
        assertTrue(oldMan.isRemoved());
    }

    @Test
    void scp682AdaptsToAKindOfHarmAndCollapsesToRegenerateTwiceBeforeDying() {
        Scp682Entity lizard = TestWorld.spawn(level, ModEntities.SCP682.get(), 0.5, 0.5);
        DamageSource magic = level.damageSources().magic();
        for (int i = 0; i < Scp682Entity.ADAPT_HITS; i++) {
            hit(lizard, magic, 10);
        }
        assertTrue(lizard.isAdaptedTo(Scp682Entity.Harm.MAGIC));
        hit(lizard, magic, 10);
        // A fifth of 10 is 2, so health was 840 before this hit.
        assertEquals(838, lizard.getHealth(), "an adapted kind deals a fifth");

        // A 5000-point blow leaves it at 1 health and starts regeneration instead of killing it.
        hit(lizard, level.damageSources().generic(), 5000);
        assertEquals(1, lizard.getHealth());
        assertEquals(Scp682Entity.Phase.REGENERATING, lizard.getPhase());
        assertFalse(hit(lizard, magic, 10), "regenerating, it ignores ordinary harm");
        TestWorld.tick(level, Scp682Entity.REGEN_TICKS);
        assertEquals(Scp682Entity.Phase.ACTIVE, lizard.getPhase());
        // After REGEN_TICKS it is active again with at least half its maximum health.
        assertTrue(lizard.getHealth() >= lizard.getMaxHealth() / 2);

        // Second collapse and regeneration; the third lethal blow is the one that kills.
        hit(lizard, level.damageSources().generic(), 5000);
        TestWorld.tick(level, Scp682Entity.REGEN_TICKS);
        hit(lizard, level.damageSources().generic(), 5000);
        assertFalse(lizard.isAlive(), "after two collapses a lethal blow kills");
    }

    @Test
    void scp966StalksAHealthyPlayerAndClawsOnlyOnceItsSanityIsWeakOrItIsProvoked() {
        Scp966Entity sleepless = TestWorld.spawn(level, ModEntities.SCP966.get(), 0.5, 0.5);
        // Yaw 0 faces the player south, toward +z, away from SCP-966 at the origin.
        player.snapTo(0.5, 64, 2.0, 0, 0);
        TestWorld.tick(level, 20);
        assertTrue(sleepless.isStalking());
        assertEquals(player.getMaxHealth(), player.getHealth());

        ((ScpPlayerData) player).telnevio$setSanity(Scp966Entity.WEAK_SANITY - 10);
        TestWorld.tick(level, 1);
        assertTrue(player.getLastDamageSource().is(ModTags.SCP966_CLAW));
        assertTrue(player.hasEffect(MobEffects.SLOWNESS));

        ((ScpPlayerData) player).telnevio$setSanity(100);
        TestWorld.tick(level, 1);
        assertTrue(sleepless.isStalking());
        hit(sleepless, level.damageSources().playerAttack(player), 1);
        TestWorld.tick(level, 1);
        assertTrue(sleepless.isAttacking(), "provoked, it strikes a healthy player");
    }

    @Test
    void scp939HuntsWhoeverHurtItAndBitesWithDarknessAndNausea() {
        Scp939Entity dog = TestWorld.spawn(level, ModEntities.SCP939.get(), 0.5, 0.5);
        player.snapTo(0.5, 64, 2.5, 0, 0);
        // One player blow is enough, and in the next tick it turns to hunting and bites with
        // darkness and nausea.
        hit(dog, level.damageSources().playerAttack(player), 1);
        TestWorld.tick(level, 1);
        assertEquals(Scp939Entity.Mood.HUNT, dog.getMood());
        assertTrue(player.getLastDamageSource().is(ModTags.SCP939_BITE));
        assertTrue(player.hasEffect(MobEffects.DARKNESS) && player.hasEffect(MobEffects.NAUSEA));
    }

    @Test
    void scp939HearsAnE11ShotTenBlocksAwayAndHuntsTheShooter() {
        Scp939Entity dog = TestWorld.spawn(level, ModEntities.SCP939.get(), 10.5, 0.5);
        // Yaw 90 faces the player west, toward −x, away from the dog ten blocks east.
        player.snapTo(0.5, 64, 0.5, 90, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.E11.get()));
        TestWorld.tick(level, 1);
        assertEquals(Scp939Entity.Mood.PROWL, dog.getMood());
        ModItems.E11.get().use(level, player, InteractionHand.MAIN_HAND);
        // Twelve ticks after the shot the dog is hunting, with the shooter's UUID as its quarry.
        TestWorld.tick(level, 12);
        assertEquals(Scp939Entity.Mood.HUNT, dog.getMood());
        assertEquals(player.getUUID(), dog.getQuarry());
    }

    @Test
    void scp610BitesAKillIntoANewFleshUpToItsCap() {
        Scp610Entity flesh = TestWorld.spawn(level, ModEntities.SCP610.get(), 0.5, 0.5);
        ClassDEntity prisoner = TestWorld.spawn(level, ModEntities.CLASS_D.get(), 0.5, 1.5);
        // At 3 health the prisoner dies within the 200-tick limit. The kill leaves two fleshes
        // within four blocks, the original and the new one.
        prisoner.setHealth(3);
        tickWhile(prisoner::isAlive);
        assertTrue(prisoner.hasEffect(MobEffects.WITHER) && prisoner.hasEffect(MobEffects.HUNGER));
        assertEquals(2, level.getEntitiesOfClass(Scp610Entity.class, new AABB(flesh.blockPosition()).inflate(4)).size());

        // Four more fleshes make six before the second kill, and after it the count within 24
        // blocks must equal CAP.
        for (int i = 0; i < 4; i++) {
            TestWorld.spawn(level, ModEntities.SCP610.get(), 6.5 + i, 6.5);
        }
        ClassDEntity another = TestWorld.spawn(level, ModEntities.CLASS_D.get(), 0.5, -0.5);
        another.setHealth(3);
        tickWhile(another::isAlive);
        assertEquals(Scp610Entity.CAP, level.getEntitiesOfClass(Scp610Entity.class, new AABB(flesh.blockPosition()).inflate(24)).size());
    }
}
