/*
 * Fires the mod's weapons through the same item use call the game makes, in one TestWorld
 * overworld with the shooter at the origin and a target player four blocks ahead on the line of
 * fire. Each test builds fresh stacks, places players, a mob or blocks along the x axis, calls
 * use, and then checks health, the damage source, ammunition or charge counters, effects, sounds
 * and sent messages. The shots left in a gun show in its damage value, which counts rounds spent:
 * setting it to the magazine size or to the maximum damage empties the gun. Tests tick the level
 * between uses so that reload and recharge times pass.
 */
package com.telnevio.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModTags;
import com.telnevio.system.SanitySystem;
import com.telnevio.system.Stun;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 16, weapons: the E-11 and the other guns, reloads, the taser, the flash grenade and batteries, used as the host uses items. */
class WeaponsTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer shooter = TestWorld.player(level);
    /**
     * Not final, because the test for the other guns discards and replaces it for each gun so
     * every gun fires at an unhurt player.
     */
    private ServerPlayer target = standing(4.5);

    /**
     * Runs after the field initialisers, so the shooter is placed before any test method uses it.
     */
    WeaponsTest() {
        // Looking along +x.
        shooter.snapTo(0.5, 64, 0.5, -90f, 0f);
    }

    /**
     * Puts a new player at height 64 and z 0.5, the same as the shooter, so with the shooter
     * facing +x the player stands in the line of fire at a distance of x − 0.5.
     */
    private ServerPlayer standing(double x) {
        ServerPlayer player = TestWorld.player(level);
        player.setPos(x, 64, 0.5);
        return player;
    }

    /**
     * The stack goes into the main hand first because Item.use reads the held stack back from the
     * player by hand; the result is returned for the test to check.
     */
    private InteractionResult use(ItemStack held) {
        shooter.setItemInHand(InteractionHand.MAIN_HAND, held);
        return held.getItem().use(level, shooter, InteractionHand.MAIN_HAND);
    }

    /**
     * True only when the player has lost health, the last damage carries the GUNSHOT tag and came
     * from the shooter; no damage at all gives false.
     */
    private boolean shot(ServerPlayer player) {
        return player.getHealth() < player.getMaxHealth() && player.getLastDamageSource().is(ModTags.GUNSHOT)
                && player.getLastDamageSource().getEntity() == shooter;
    }

    @Test
    void anE11ShotSpendsARoundAndHitsTheFirstOneInItsSightWithGunshotDamage() {
        // Four blocks behind the target on the same line, to show that the shot stops at the first
        // player it meets.
        ServerPlayer behind = standing(8.5);
        ItemStack e11 = new ItemStack(ModItems.E11.get());
        assertEquals(InteractionResult.CONSUME, use(e11));
        assertEquals(target.getMaxHealth() - E11Item.DAMAGE, target.getHealth());
        assertTrue(shot(target));
        assertEquals(behind.getMaxHealth(), behind.getHealth());
        assertEquals(E11Item.MAGAZINE - 1, E11Item.ammo(e11));
        // The player behind hears exactly one shot sound.
        assertEquals(List.of("telnevio:e11.shot"), TestWorld.sounds(behind));

        target.discard();
        // With the target gone, a stone block at x 6 and y 65 sits at eye height between the two,
        // so the second shot has to stop at the wall.
        level.setBlock(new BlockPos(6, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        use(e11);
        assertEquals(behind.getMaxHealth(), behind.getHealth());
    }

    @Test
    void anEmptyE11ReloadsOnlyWithABatteryAndHoldsFireUntilTheReloadIsDone() {
        ItemStack e11 = new ItemStack(ModItems.E11.get());
        // Damage equal to the magazine size means every round is spent.
        e11.setDamageValue(E11Item.MAGAZINE);
        assertEquals(InteractionResult.FAIL, use(e11));
        assertEquals(List.of("message.telnevio.e11.no_battery"), TestWorld.messages(shooter));

        ItemStack batteries = new ItemStack(ModItems.BATTERY.get(), 2);
        // The batteries are in a plain inventory slot, not in a hand, so the reload has to search
        // the inventory.
        shooter.getInventory().setItem(5, batteries);
        assertEquals(InteractionResult.CONSUME, use(e11));
        assertEquals(E11Item.MAGAZINE, E11Item.ammo(e11));
        assertEquals(1, batteries.getCount());
        // Still inside the reload time, so use is refused and the target stays unhurt.
        assertEquals(InteractionResult.FAIL, use(e11));
        assertEquals(target.getMaxHealth(), target.getHealth());
        TestWorld.tick(level, E11Item.RELOAD_TICKS);
        use(e11);
        assertTrue(shot(target));
    }

    @Test
    void everyOtherGunFiresGunshotDamageAndReloadsFromItsOwnAmmunition() {
        // Pairs each gun with the vanilla item that reloads it.
        Map<Item, Item> ammunition = Map.of(
                ModItems.RIOT_SHOTGUN.get(), Items.GUNPOWDER, ModItems.MARKSMAN_RIFLE.get(), Items.GUNPOWDER,
                ModItems.PULSE_CARBINE.get(), Items.REDSTONE, ModItems.GAUSS_RIFLE.get(), Items.IRON_INGOT,
                ModItems.CRYO_RIFLE.get(), Items.SNOWBALL, ModItems.FLARE_GUN.get(), Items.GLOWSTONE_DUST,
                ModItems.TRANQ_PISTOL.get(), Items.SLIME_BALL, ModItems.INCINERATOR.get(), Items.BLAZE_POWDER);
        ammunition.forEach((gun, ammo) -> {
            target.discard();
            target = standing(4.5);
            ItemStack held = new ItemStack(gun);
            assertEquals(InteractionResult.SUCCESS, use(held), gun.toString());
            assertTrue(shot(target), gun.toString());
            // One shot adds one point of damage, which is one spent round.
            assertEquals(1, held.getDamageValue(), gun.toString());

            held.setDamageValue(held.getMaxDamage());
            // Forty ticks pass so that the refusal below comes from the empty gun and not from the
            // shot just fired.
            TestWorld.tick(level, 40);
            assertEquals(InteractionResult.FAIL, use(held), gun.toString());
            shooter.getInventory().setItem(5, new ItemStack(ammo));
            // A single ammunition item refills the whole gun to zero damage and is used up.
            assertEquals(InteractionResult.SUCCESS, use(held), gun.toString());
            assertEquals(0, held.getDamageValue(), gun.toString());
            assertTrue(shooter.getInventory().getItem(5).isEmpty(), gun.toString());
        });
    }

    @Test
    void aTaserStunsWithoutHarmAndRechargesFromABattery() {
        ItemStack taser = new ItemStack(ModItems.TASER.get());
        use(taser);
        assertTrue(Stun.isStunned(target));
        assertEquals(target.getMaxHealth(), target.getHealth());
        // The shot costs one charge and does no damage.
        assertEquals(TaserItem.CHARGES - 1, TaserItem.charges(taser));

        taser.setDamageValue(TaserItem.CHARGES);
        // The taser is drained, then twenty-five ticks pass before the battery is used.
        TestWorld.tick(level, 25);
        shooter.getInventory().setItem(5, new ItemStack(ModItems.BATTERY.get()));
        assertEquals(InteractionResult.SUCCESS, use(taser));
        assertEquals(TaserItem.CHARGES, TaserItem.charges(taser));
        assertTrue(shooter.getInventory().getItem(5).isEmpty());
    }

    @Test
    void aFlashGrenadeDazesWhoeverSeesTheBurstLongestThoseFacingItButNoOneBehindAWallOrInCreative() {
        // The stone at x 7 stands between the throw and the player at x 9.5, who must stay
        // unaffected.
        level.setBlock(new BlockPos(7, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer walledOff = standing(9.5);
        // Stands in front of the shooter, closer than the target, and is still spared because of
        // creative mode.
        ServerPlayer creative = standing(3.5);
        creative.setGameMode(GameType.CREATIVE);
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.EVENT);
        // Off the line of fire at z 2.5, so the burst must reach beyond the straight line ahead.
        zombie.setPos(5.5, 64, 2.5);
        level.addFreshEntity(zombie);
        ItemStack grenades = new ItemStack(ModItems.FLASH_GRENADE.get(), 2);

        use(grenades);
        assertEquals(1, grenades.getCount());
        assertTrue(Stun.isStunned(zombie) && zombie.hasEffect(MobEffects.BLINDNESS));
        // Players get nausea and lose sanity; the check on sanity assumes it starts at 100.
        assertTrue(target.hasEffect(MobEffects.NAUSEA) && SanitySystem.getSanity(target) < 100f);
        assertFalse(walledOff.hasEffect(MobEffects.BLINDNESS) || creative.hasEffect(MobEffects.BLINDNESS));
        // Three seconds for the one looking aside, six for the thrower, who looks straight at it.
        TestWorld.tick(level, 60);
        assertFalse(target.hasEffect(MobEffects.BLINDNESS));
        assertTrue(shooter.hasEffect(MobEffects.BLINDNESS));
    }

    @Test
    void aBatteryChargesADrainedFlashlightOrTheWornGogglesAndIsKeptOtherwise() {
        ItemStack batteries = new ItemStack(ModItems.BATTERY.get(), 2);
        ItemStack flashlight = new ItemStack(ModItems.FLASHLIGHT.get());
        flashlight.setDamageValue(100);
        // The drained flashlight is in the off hand while the batteries are used from the main
        // hand.
        shooter.setItemInHand(InteractionHand.OFF_HAND, flashlight);
        assertEquals(InteractionResult.SUCCESS, use(batteries));
        assertEquals(0, flashlight.getDamageValue());
        // Nothing is drained any more, so the second use fails and the battery is kept.
        assertEquals(InteractionResult.FAIL, use(batteries));
        assertEquals(1, batteries.getCount());

        ItemStack goggles = new ItemStack(ModItems.NIGHT_VISION_GOGGLES.get());
        goggles.setDamageValue(50);
        shooter.setItemSlot(EquipmentSlot.HEAD, goggles);
        // With the flashlight full, the battery goes to the goggles worn on the head, and this
        // uses the last battery.
        assertEquals(InteractionResult.SUCCESS, use(batteries));
        assertEquals(0, goggles.getDamageValue());
        assertTrue(batteries.isEmpty());
        // The middle message is the one from the failed use, which comes before the goggles are
        // put on.
        assertEquals(List.of("message.telnevio.battery_used", "message.telnevio.battery_no_goggles", "message.telnevio.battery_used"),
                TestWorld.messages(shooter));
    }
}
