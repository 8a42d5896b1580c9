/*
 * Exercises gear by calling item use methods on a TestWorld player, ticking the level in 20-tick
 * steps of one second, and reading back item damage, effects, entities, sanity, payloads sent to
 * the player and chat message keys. use puts the stack in the main hand before calling its use
 * method, lastSent picks the newest payload of one class, and wearing builds a separate armoured
 * player for each set, so their sanity drains can be compared side by side.
 */
package com.telnevio.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.block.KeycardReaderBlock;
import com.telnevio.entity.DroneEntity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.network.FacilityPayload;
import com.telnevio.network.PlayerActionPayload;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.system.SanitySystem;
import com.telnevio.system.ScpArchive;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Job 17, gear and SCP items: flashlight, goggles, armour sets, drone, capsule, amnestic, SCP-005, SCP-963 and
 * the archive (pills and SCP-500 are in ConsumablesTest, the toolkit in ReaderAndFuseToolsTest); the armour sets also
 * stand for job 4's rule that hazmat slows the sanity drain.
 */
class GearTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);

    /**
     * The stack goes into the hand first, so the item's use sees it held there, as when the game
     * calls use.
     */
    private InteractionResult use(ItemStack held) {
        player.setItemInHand(HAND, held);
        return held.getItem().use(level, player, HAND);
    }

    /**
     * Filters the payloads TestWorld recorded for the player by class and returns the last one; if
     * none was sent, the list lookup throws and the test fails.
     */
    private <T> T lastSent(Class<T> type) {
        List<?> sent = TestWorld.sent(player).stream().filter(type::isInstance).toList();
        return type.cast(sent.get(sent.size() - 1));
    }

    @Test
    void theFlashlightShinesWhenUsedAndSpendsASecondOfChargeEachSecondUntilItDies() {
        ItemStack flashlight = new ItemStack(ModItems.FLASHLIGHT.get());
        // Damage BATTERY_SECONDS - 2 leaves two seconds of charge: one second of shining leaves 1,
        // the second empties it and the light goes out with a "dead" message, and using it again
        // only repeats that message.
        flashlight.setDamageValue(FlashlightItem.BATTERY_SECONDS - 2);
        use(flashlight);
        assertSame(flashlight, FlashlightItem.shining(player));
        TestWorld.tick(level, 20);
        assertEquals(1, FlashlightItem.charge(flashlight));
        TestWorld.tick(level, 20);
        assertTrue(FlashlightItem.shining(player).isEmpty());
        use(flashlight);
        assertTrue(FlashlightItem.shining(player).isEmpty());
        assertEquals(List.of("message.telnevio.flashlight_on", "message.telnevio.flashlight_dead", "message.telnevio.flashlight_dead"),
                TestWorld.messages(player));
    }

    @Test
    void theGogglesKeySwitchesWornChargedGogglesWhoseNightVisionDrainsThemAndLeavesAPotionsAlone() {
        PlayerActionPayload key = new PlayerActionPayload(PlayerActionPayload.Action.TOGGLE_GOGGLES);
        // Pressed before any goggles are worn, the key only sends goggles_not_worn.
        TestWorld.handle(player, key);
        ItemStack goggles = new ItemStack(ModItems.NIGHT_VISION_GOGGLES.get());
        // Maximum damage equals the battery's seconds, so each damage point is one second and 20
        // ticks on cost exactly 1.
        assertEquals(NightVisionGogglesItem.BATTERY_SECONDS, goggles.getMaxDamage());
        player.setItemSlot(EquipmentSlot.HEAD, goggles);
        TestWorld.handle(player, key);
        TestWorld.tick(level, 20);
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
        assertEquals(1, goggles.getDamageValue());
        TestWorld.handle(player, key);
        assertFalse(player.hasEffect(MobEffects.NIGHT_VISION));

        // With a 400-tick potion active, switching the goggles on and off must leave the potion's
        // night vision in place.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400));
        TestWorld.handle(player, key);
        TestWorld.handle(player, key);
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
        // With one second of charge left, the key does not switch the goggles on and sends
        // goggles_empty instead.
        goggles.setDamageValue(goggles.getMaxDamage() - 1);
        TestWorld.handle(player, key);
        assertFalse(NightVisionGogglesItem.isOn(goggles));
        assertEquals(List.of("message.telnevio.goggles_not_worn", "message.telnevio.goggles_empty"), TestWorld.messages(player));
    }

    /**
     * Fills HEAD, CHEST, LEGS and FEET in that order from the arguments; a null leaves that slot
     * empty and slots past the last argument are not touched.
     */
    private ServerPlayer wearing(Item... armour) {
        ServerPlayer wearer = TestWorld.player(level);
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < armour.length; i++) {
            wearer.setItemSlot(slots[i], armour[i] == null ? ItemStack.EMPTY : new ItemStack(armour[i]));
        }
        return wearer;
    }

    @Test
    void armourSetsSpareTheWearersSanityByTheirPiecesHazmatMostAndClassDNot() {
        ServerPlayer hazmat = wearing(ModItems.HAZMAT_HELMET.get(), ModItems.HAZMAT_SUIT.get(), ModItems.HAZMAT_PANTS.get(),
                ModItems.HAZMAT_BOOTS.get());
        ServerPlayer mtf = wearing(ModItems.MTF_HELMET.get(), ModItems.MTF_VEST.get(), ModItems.MTF_PANTS.get(),
                ModItems.MTF_BOOTS.get());
        ServerPlayer classD = wearing(null, ModItems.CLASS_D_JUMPSUIT.get(), ModItems.CLASS_D_PANTS.get());
        // A second in the dark drains 0.25, less the armour's share.
        TestWorld.tick(level, 20);
        // Worked drains for one second: hazmat 0.25 × 0.4 = 0.1, MTF 0.25 × 0.55 = 0.1375, and
        // Class D the full 0.25.
        assertEquals(0.25f * (1f - 0.6f), 100f - SanitySystem.getSanity(hazmat), 1e-4);
        assertEquals(0.25f * (1f - 0.45f), 100f - SanitySystem.getSanity(mtf), 1e-4);
        assertEquals(0.25f, 100f - SanitySystem.getSanity(classD), 1e-4);
    }

    @Test
    void aDroneTakesOffWithItsItemsChargeOnceAndAFlatOneStaysInHand() {
        ItemStack flat = new ItemStack(ModItems.RECON_DRONE.get());
        // Damage equal to BATTERY_SECONDS is an empty battery: no drone flies, the stack stays in
        // hand and drone_flat is sent.
        flat.setDamageValue(DroneItem.BATTERY_SECONDS);
        use(flat);
        assertNull(DroneEntity.of(player));
        assertEquals(1, flat.getCount());

        ItemStack drone = new ItemStack(ModItems.RECON_DRONE.get());
        // Thirty seconds of charge become a battery of 30 × 20 = 600 ticks, sent with the drone's
        // entity id in the payload.
        drone.setDamageValue(DroneItem.BATTERY_SECONDS - 30);
        use(drone);
        DroneEntity flying = DroneEntity.of(player);
        assertEquals(30 * 20, flying.battery());
        assertTrue(drone.isEmpty());
        assertEquals(new FacilityPayload("drone", BlockPos.ZERO, flying.getId(), 30 * 20), lastSent(FacilityPayload.class));
        ItemStack another = new ItemStack(ModItems.RECON_DRONE.get());
        // While a drone is already flying, another drone item neither launches a second one nor is
        // used up, and sends no message.
        use(another);
        assertSame(flying, DroneEntity.of(player));
        assertEquals(1, another.getCount());
        assertEquals(List.of("message.telnevio.drone_flat"), TestWorld.messages(player));
    }

    @Test
    void aCapsuleSealsOnlyAWeakenedScpAndReleasesItBesideTheBlockItIsUsedOn() {
        ContainmentCapsuleItem item = ModItems.CONTAINMENT_CAPSULE.get();
        ItemStack capsule = new ItemStack(item);
        player.setItemInHand(HAND, capsule);
        Scp173Entity scp = ModEntities.SCP173.get().create(level, EntitySpawnReason.STRUCTURE);
        level.addFreshEntity(scp);
        // A zombie is not an SCP, so the capsule passes on it.
        assertEquals(InteractionResult.PASS,
                item.interactLivingEntity(capsule, player, EntityTypes.ZOMBIE.create(level, EntitySpawnReason.EVENT), HAND));
        item.interactLivingEntity(capsule, player, scp, HAND);
        assertFalse(ContainmentCapsuleItem.isFull(capsule));
        // At full health the SCP is too strong to seal; at 30% of its maximum health it is sealed,
        // removed from the level and its type stored in the capsule.
        scp.setHealth(scp.getMaxHealth() * 0.3f);
        item.interactLivingEntity(capsule, player, scp, HAND);
        assertTrue(scp.isRemoved() && ContainmentCapsuleItem.isFull(capsule));
        assertSame(ModEntities.SCP173.get(), ContainmentCapsuleItem.sealedType(capsule));

        BlockPos floor = new BlockPos(3, 63, 0);
        // Used on the top face of the block at 3, 63, 0, the capsule releases the SCP on the block
        // above, sets its home there and keeps its 30% health.
        item.useOn(new UseOnContext(level, player, HAND, capsule,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        // Searches 100 blocks around the removed SCP's last box, which takes in the release point.
        Scp173Entity released = (Scp173Entity) level.getEntitiesOfClass(Scp173Entity.class, scp.getBoundingBox().inflate(100)).get(0);
        assertEquals(floor.above(), released.blockPosition());
        assertEquals(floor.above(), released.getHome());
        assertEquals(scp.getMaxHealth() * 0.3f, released.getHealth(), 1e-4);
        assertFalse(ContainmentCapsuleItem.isFull(capsule));
        assertEquals(List.of("message.telnevio.capsule.too_strong", "message.telnevio.capsule.sealed",
                "message.telnevio.capsule.released"),
                TestWorld.messages(player));
    }

    @Test
    void anAmnesticShotRestoresSanityClearsTheHorrorsAndLeavesItsGradesAftereffect() {
        SanitySystem.setSanity(player, 20f);
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 400));
        ItemStack amnestics = new ItemStack(ModItems.AMNESTIC_B.get(), 2);
        use(amnestics);
        TestWorld.tick(level, 20);
        // One second after the shot sanity is full, less at most that second's 0.25 drain in the
        // dark.
        assertEquals(100f, SanitySystem.getSanity(player), 0.25f);
        assertFalse(player.hasEffect(MobEffects.BLINDNESS));
        // Grade B leaves weakness but not slowness, and its payload carries the grade letter 'B'
        // as an int.
        assertTrue(player.hasEffect(MobEffects.WEAKNESS) && !player.hasEffect(MobEffects.SLOWNESS));
        assertEquals(1, amnestics.getCount());
        assertEquals(new FacilityPayload("amnestic", BlockPos.ZERO, 'B', 0), lastSent(FacilityPayload.class));
        assertEquals(List.of("message.telnevio.amnestic_b"), TestWorld.messages(player));
    }

    @Test
    void scp005OpensAReaderOfTheTopLevelAndWearsWithEachSwipeExceptInCreative() {
        BlockPos pos = new BlockPos(3, 65, 1);
        // The stone goes on the block north of the reader, the side opposite the south it faces.
        level.setBlock(pos.north(1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, ModBlocks.KEYCARD_READER.get().defaultBlockState()
                .setValue(KeycardReaderBlock.FACING, Direction.SOUTH).setValue(KeycardReaderBlock.LEVEL, 5), 3);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false);
        ItemStack scp005 = new ItemStack(ModItems.SCP005.get());
        player.setItemInHand(HAND, scp005);
        ModBlocks.KEYCARD_READER.get().useItemOn(scp005, level.getBlockState(pos), level, pos, player, HAND, hit);
        assertEquals(KeycardReaderBlock.Status.GRANTED, level.getBlockState(pos).getValue(KeycardReaderBlock.STATUS));
        // A level-5 reader grants SCP-005, and the swipe costs one point of damage.
        assertEquals(1, scp005.getDamageValue());

        TestWorld.tick(level, 20);
        player.setGameMode(GameType.CREATIVE);
        // In creative mode the swipe still grants access but adds no wear, leaving the damage at
        // 1.
        ModBlocks.KEYCARD_READER.get().useItemOn(scp005, level.getBlockState(pos), level, pos, player, HAND, hit);
        assertEquals(KeycardReaderBlock.Status.GRANTED, level.getBlockState(pos).getValue(KeycardReaderBlock.STATUS));
        assertEquals(1, scp005.getDamageValue());
    }

    @Test
    void scp963RenamedStillPullsItsDyingCarrierBack() {
        ItemStack amulet = new ItemStack(ModItems.SCP963.get());
        // The custom name shows a renamed SCP-963 still works from the inventory, healing a player
        // at 3 health to full within one second.
        amulet.set(DataComponents.CUSTOM_NAME, Component.literal("Keepsake"));
        player.getInventory().add(amulet);
        player.setHealth(3f);
        TestWorld.tick(level, 20);
        assertEquals(player.getMaxHealth(), player.getHealth());
    }

    @Test
    void eachDocumentFilesANewDossierTheBinderShowsAndTheLastOneCompletesTheArchive() {
        ItemStack documents = new ItemStack(ModItems.SCP_DOCUMENT.get(), 3);
        // Reading one of three documents files the first dossier and uses up one document.
        use(documents);
        assertEquals(2, documents.getCount());
        assertEquals(1, ScpArchive.count(player));
        use(new ItemStack(ModItems.FOUNDATION_ARCHIVE.get()));
        // The archive payload carries the 64-bit archive mask split into its low and high int
        // halves.
        assertEquals(new FacilityPayload("archive", BlockPos.ZERO, (int) ScpArchive.mask(player),
                (int) (ScpArchive.mask(player) >>> 32)), lastSent(FacilityPayload.class));

        // These calls bring the count to DOCS.length - 1, so the next document completes the
        // archive and gives one SCP-500 and one level-5 keycard.
        for (int i = 0; i < ScpArchive.DOCS.length - 2; i++) {
            ScpArchive.file(player);
        }
        use(documents);
        assertEquals(ScpArchive.DOCS.length, ScpArchive.count(player));
        assertEquals(1, player.getInventory().countItem(ModItems.SCP500.get()));
        assertEquals(1, player.getInventory().countItem(ModItems.keycard(5)));
        int experience = player.totalExperience;
        // With the archive complete, a further document gives 10 experience instead and uses up
        // the last of the three.
        use(documents);
        assertEquals(experience + 10, player.totalExperience);
        assertTrue(documents.isEmpty());
    }
}
