/*
 * Exercises the tactical vest through its helpers and through player action payloads. wear() fills
 * the vest's stored contents and equips it, and press() delivers a key action as the client would.
 * The tests check health, item damage, vest contents and the chat messages each action produces.
 * Two tests drive a client-backed player with TestWorld.play to check the detector sound, the vest
 * screen and the flashlight beam, and they disconnect the client when done. Others build the vest
 * menu directly to check which slots take which items, or fire the E11 at a wearer to check the
 * plate.
 */
package com.telnevio.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.Compat;
import com.telnevio.TestWorld;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.item.E11Item;
import com.telnevio.item.VestAccessoryItem;
import com.telnevio.network.PlayerActionPayload;
import com.telnevio.network.PlayerActionPayload.Action;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 11, tactical vest: the vest item, its keys and its accessories at work. */
class TacticalVestTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);

    /** Puts on a vest with the accessories in its first slots. */
    private ItemStack wear(Item... accessories) {
        ItemStack vest = new ItemStack(ModItems.MTF_VEST.get());
        NonNullList<ItemStack> items = TacticalVest.contents(vest);
        for (int i = 0; i < accessories.length; i++) {
            items.set(i, new ItemStack(accessories[i]));
        }
        // Accessories fill slots 0, 1 and so on in the order given, and the list is written back
        // with store before the vest goes on the chest.
        TacticalVest.store(vest, items);
        player.setItemSlot(EquipmentSlot.CHEST, vest);
        return vest;
    }

    private void press(Action action) {
        // Hands the payload to the server's handler as if the player had pressed the key on the
        // client.
        TestWorld.handle(player, new PlayerActionPayload(action));
    }

    @Test
    void theMedkitKeyHealsTheWearerAndWearsTheKitThenWaitsOutItsCooldown() {
        ItemStack vest = wear(ModItems.VEST_RADIO.get(), ModItems.VEST_MEDKIT.get());
        player.setHealth(10f);
        press(Action.USE_MEDKIT);
        // The second press comes within the cooldown, so starting from 10 health the player ends
        // at 10 + MEDKIT_HEAL, one heal rather than two.
        press(Action.USE_MEDKIT);
        assertEquals(10f + TacticalVest.MEDKIT_HEAL, player.getHealth());
        // The medkit sits at index 1 because the radio was passed to wear() first; one use leaves
        // it at damage 1.
        assertEquals(1, TacticalVest.contents(vest).get(1).getDamageValue());
        assertEquals(List.of("message.telnevio.medkit_used", "message.telnevio.medkit_cooldown"), TestWorld.messages(player));
    }

    @Test
    void theKeysFindNoVestOrNoAccessoryAndTheLastDoseUsesTheKitUp() {
        // With no vest worn, each key gives its own refusal: no medkit, vest not worn and no
        // flashlight, the first three messages checked below.
        press(Action.USE_MEDKIT);
        press(Action.OPEN_VEST);
        press(Action.TOGGLE_FLASHLIGHT);
        ItemStack vest = wear(ModItems.VEST_MEDKIT.get());
        NonNullList<ItemStack> items = TacticalVest.contents(vest);
        // Damage one short of MEDKIT_USES leaves a single dose. If MEDKIT_USES were 5, the kit
        // would sit at 4, and the next use would reach 5 and remove it.
        items.get(0).setDamageValue(TacticalVest.MEDKIT_USES - 1);
        TacticalVest.store(vest, items);
        press(Action.USE_MEDKIT);
        // This press finds the slot empty and reports no medkit rather than a cooldown, so the
        // empty check wins over the cooldown.
        press(Action.USE_MEDKIT);
        assertTrue(TacticalVest.contents(vest).get(0).isEmpty());
        assertEquals(List.of("message.telnevio.vest_no_medkit", "message.telnevio.vest_not_worn",
                "message.telnevio.vest_no_flashlight", "message.telnevio.medkit_used", "message.telnevio.vest_no_medkit"),
                TestWorld.messages(player));
    }

    @Test
    void theFlashlightKeyTurnsTheVestsLightOnAndOff() {
        wear(ModItems.VEST_FLASHLIGHT.get());
        press(Action.TOGGLE_FLASHLIGHT);
        assertTrue(TacticalVest.flashlightOn(player));
        press(Action.TOGGLE_FLASHLIGHT);
        assertFalse(TacticalVest.flashlightOn(player));
        assertEquals(List.of("message.telnevio.flashlight_on", "message.telnevio.flashlight_off"), TestWorld.messages(player));
    }

    @Test
    void theDetectorOfAVestWornOnTheServerClicksOnTheWearersClientNearAnScp() {
        ServerPlayer wearer = TestWorld.client();
        ItemStack vest = wear(ModItems.VEST_DETECTOR.get());
        // wear() equipped the test player; the same stack is then put on the client-backed player,
        // whose client must hear the click.
        wearer.setItemSlot(EquipmentSlot.CHEST, vest);
        Scp173Entity statue = ModEntities.SCP173.get().create(wearer.level(), EntitySpawnReason.STRUCTURE);
        // Without AI the statue stays where it was added for the whole 40 ticks.
        statue.setNoAi(true);
        wearer.level().addFreshEntity(statue);
        // Plays 40 client ticks with no key pressed and returns what the client showed, with each
        // played sound as a "[sound] id" line.
        List<String> shown = TestWorld.play(null, 40);
        assertTrue(shown.contains("[sound] minecraft:block.stone_button.click_on"), shown.toString());
        Minecraft.getInstance().disconnect();
    }

    @Test
    void theVestKeyOpensItsScreenWhereClickedAccessoriesAreFittedAndTheFlashlightKeyThenLightsTheBeam() {
        ServerPlayer wearer = TestWorld.client();
        ItemStack vest = new ItemStack(ModItems.MTF_VEST.get());
        wearer.setItemSlot(EquipmentSlot.CHEST, vest);
        // Hotbar slots 0 and 1 hold the two accessories to be fitted through the screen.
        wearer.getInventory().setItem(0, new ItemStack(ModItems.VEST_FLASHLIGHT.get()));
        wearer.getInventory().setItem(1, new ItemStack(ModItems.VEST_RADIO.get()));
        try {
            assertTrue(TestWorld.play("key.telnevio.vest", 2)
                    .contains("[screen] opened ContainerScreen: container.telnevio.vest"));
            // The hotbar's first two slots are the menu's 45 and 46: the flashlight is picked up, refused by an
            // unused slot, put in the first accessory slot; the radio is shift-clicked into the next one.
            click(45, 0);
            click(6, 0);
            click(0, 0);
            click(46, 1);
            // One more tick passes before the vest's kinds are read from the equipped stack.
            TestWorld.play(null, 1);
            assertEquals(Set.of(VestAccessoryItem.Kind.FLASHLIGHT, VestAccessoryItem.Kind.RADIO),
                    TacticalVest.kinds(vest));
            assertTrue(TestWorld.play("key.telnevio.flashlight", 3).contains("[overlay] message.telnevio.flashlight_on"));
            // The light block must be at the very spot beamTarget computes for the wearer.
            assertTrue(wearer.level().getBlockState(TacticalVest.beamTarget(wearer)).is(ModBlocks.VEST_LIGHT.get()));
        } finally {
            Minecraft.getInstance().disconnect();
        }
    }

    /** Clicks the menu's slot on the open screen (176 by 150, centred on the 427 by 240 GUI), with these modifiers. */
    private static void click(int slot, int modifiers) {
        // Reads the slot from the client player's open menu, so the vest screen must already be
        // open.
        Slot at = Minecraft.getInstance().player.containerMenu.slots.get(slot);
        Minecraft.getInstance().gui.screen().mouseClicked(
                new MouseButtonEvent(125 + at.x + 8, 45 + at.y + 8, new MouseButtonInfo(0, modifiers)), false);
    }

    @Test
    void theVestMenuFitsAccessoriesInTheirRowAndCardsAndPocketItemsOnlyBehindTheirHolders() {
        ItemStack vest = wear();
        TacticalVest.VestMenu menu = new TacticalVest.VestMenu(1, player.getInventory(), vest);
        // Menu slot 0 is the first accessory slot, 6 an unused one, 9 a pocket and 13 the card
        // slot; index 13 is also written straight to the container below.
        Slot accessory = menu.slots.get(0);
        Slot unused = menu.slots.get(6);
        Slot pocket = menu.slots.get(9);
        Slot card = menu.slots.get(13);
        ItemStack pouches = new ItemStack(ModItems.VEST_POUCHES.get());
        ItemStack keycard = new ItemStack(ModItems.keycard(4));
        ItemStack stone = new ItemStack(Items.STONE);
        assertTrue(accessory.mayPlace(pouches));
        // With no holders fitted, the accessory slot refuses a keycard and a vest, the unused slot
        // refuses pouches, and the pocket and card slots refuse what is offered.
        assertFalse(accessory.mayPlace(keycard) || unused.mayPlace(pouches) || pocket.mayPlace(stone) || card.mayPlace(keycard)
                || accessory.mayPlace(new ItemStack(ModItems.MTF_VEST.get())));

        // Writing straight to the container fits pouches in slot 0 and a card holder in slot 1,
        // which opens the pocket and card slots.
        accessory.container.setItem(0, pouches);
        accessory.container.setItem(1, new ItemStack(ModItems.VEST_CARD_HOLDER.get()));
        assertTrue(pocket.mayPlace(stone) && card.mayPlace(keycard) && !card.mayPlace(stone));
        card.container.setItem(13, keycard);
        // The level-4 keycard in the card slot gives the wearer card level 4.
        assertEquals(4, TacticalVest.cardLevel(player));
        // What the menu's container holds is read back from the vest stack itself, so the menu
        // writes through to the item.
        assertEquals(ModItems.VEST_POUCHES.get(), TacticalVest.contents(vest).get(0).getItem());
    }

    @Test
    void anArmourPlateAddsArmourAndTakesTheEdgeOffGunshotsOnly() {
        ItemStack vest = wear(ModItems.VEST_ARMOR_PLATE.get());
        double bare = player.getAttributeValue(Attributes.ARMOR);
        // The plate's armour shows only after ticks pass, so the bare value read just before still
        // lacks it.
        TestWorld.tick(level, 10);
        assertEquals(bare + TacticalVest.PLATE_ARMOR, player.getAttributeValue(Attributes.ARMOR));

        ServerPlayer shooter = TestWorld.player(level);
        // In Minecraft a yaw of -90 faces +x, and the shooter stands 4 blocks on the -x side, so
        // it looks straight at the target.
        shooter.snapTo(player.getX() - 4, player.getY(), player.getZ(), -90f, 0f);
        shooter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.E11.get()));
        Compat.hurt(player, level.damageSources().magic(), 5f);
        ModItems.E11.get().use(level, shooter, InteractionHand.MAIN_HAND);
        // Both hits count: max health - 5 - DAMAGE * PLATE_GUNSHOT_FACTOR, so the plate scales
        // only the gunshot and not the magic hit before it.
        assertEquals(player.getMaxHealth() - 5f - E11Item.DAMAGE * TacticalVest.PLATE_GUNSHOT_FACTOR, player.getHealth(), 1e-4);

        // Emptying the vest removes the plate; after 10 more ticks the armour is back to the bare
        // value.
        TacticalVest.store(vest, NonNullList.withSize(TacticalVest.SIZE, ItemStack.EMPTY));
        TestWorld.tick(level, 10);
        assertEquals(bare, player.getAttributeValue(Attributes.ARMOR));
        float before = player.getHealth();
        ModItems.E11.get().use(level, shooter, InteractionHand.MAIN_HAND);
        // Without the plate the same shot takes the full E11 damage.
        assertEquals(before - E11Item.DAMAGE, player.getHealth(), 1e-4);
    }
}
