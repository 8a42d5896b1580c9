package com.telnevio.gametest;

import com.telnevio.Compat;
import com.telnevio.TelneVio;
import com.telnevio.ScpConfig;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.block.KeycardReaderBlock;
import com.telnevio.block.Scp1162Block;
import com.telnevio.block.Scp294Block;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.entity.Scp1499Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.Scp529Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.item.ClearanceProgrammerItem;
import com.telnevio.item.VestAccessoryItem;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModTags;
import com.telnevio.system.AlphaWarhead;
import com.telnevio.system.Cctv;
import com.telnevio.system.HitStyle;
import com.telnevio.system.TacticalVest;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Tests in the same batch share a level, and warhead and CCTV state is looked up per level. That
 * is why the warhead and camera tests each get a batch of their own.
 */
public final class ScpGameTests {

    /* ================================================================ SCP-529 + tools */

    @GameTest(template = "arena", batch = "logic")
    public static void scp529PurrsWhenPetted(GameTestHelper helper) {
        Scp529Entity josie = (Scp529Entity) helper.spawn(ModEntities.SCP529.get(), new BlockPos(4, 2, 4));
        ServerPlayer player = survivor(helper, 5.5, 4.5, 0f, 0f);

        helper.assertTrue(josie.pet(player), "a first scratch should make SCP-529 purr");
        helper.assertTrue(player.hasEffect(MobEffects.REGENERATION), "the purring should soothe the player");
        // 400 ticks is 20 seconds at 20 ticks per second.
        helper.assertTrue(josie.getPetCooldown() == 400,
                "SCP-529 should need a break after a scratch");
        helper.assertFalse(josie.pet(player), "SCP-529 should not put up with a second scratch right away");
        helper.assertTrue(Scp529Entity.isFish(new ItemStack(net.minecraft.world.item.Items.COD)),
                "cod should tempt SCP-529");
        // The entity and the player are removed so they do not linger in the level other tests in
        // this batch share.
        josie.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "blocks")
    public static void clearanceProgrammerRekeysReaders(GameTestHelper helper) {
        helper.setBlock(4, 3, 3, net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(4, 3, 4, com.telnevio.registry.ModBlocks.KEYCARD_READER.get().defaultBlockState()
                .setValue(KeycardReaderBlock.FACING, net.minecraft.core.Direction.SOUTH)
                .setValue(KeycardReaderBlock.LEVEL, 1));
        // Yaw 180 faces north, toward the reader at z 4.
        ServerPlayer player = survivor(helper, 4.5, 6.5, 180f, 0f);
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.core.BlockPos readerPos = helper.absolutePos(new net.minecraft.core.BlockPos(4, 3, 4));

        // No keycard: nothing happens.
        helper.assertTrue(ClearanceProgrammerItem.program(level, readerPos, player) == 0,
                "no keycard, no reprogramming");

        // A level 2 card steps the reader up to level 2.
        player.getInventory().add(ModItems.keycard(2).getDefaultInstance());
        helper.assertTrue(ClearanceProgrammerItem.program(level, readerPos, player) == 2,
                "a level 2 card should raise the reader to 2");
        helper.assertTrue(level.getBlockState(readerPos).getValue(KeycardReaderBlock.LEVEL) == 2,
                "the reader should now ask for level 2");

        // It wraps back to 1 after the user's clearance.
        helper.assertTrue(ClearanceProgrammerItem.program(level, readerPos, player) == 1,
                "past the user's clearance it wraps back to 1");

        // A reader above the user's clearance cannot be touched.
        level.setBlock(readerPos, level.getBlockState(readerPos)
                .setValue(KeycardReaderBlock.LEVEL, 4), 3);
        // A return of 0 means the reader was left as it was, both for a missing card and for a
        // reader above the user's clearance.
        helper.assertTrue(ClearanceProgrammerItem.program(level, readerPos, player) == 0,
                "a level 4 reader must refuse a level 2 technician");

        helper.assertTrue(new ItemStack(ModItems.CLEARANCE_PROGRAMMER.get()).getMaxStackSize() == 1,
                "the programmer should not stack");
        cleanup(helper, player);
        helper.succeed();
    }

    /* ================================================================ CCTV */

    @GameTest(template = "arena", batch = "cctv_link")
    public static void securityCameraSweepsAndLinks(GameTestHelper helper) {
        BlockPos cam = new BlockPos(3, 4, 3);
        BlockPos cam2 = new BlockPos(6, 4, 3);
        BlockPos terminal = helper.absolutePos(new BlockPos(4, 2, 6));
        BlockState camera = ModBlocks.SECURITY_CAMERA.get().defaultBlockState();
        helper.setBlock(cam, camera);
        helper.setBlock(cam2, camera);

        // A camera sweeps within 40 degrees of its facing.
        for (int t = 0; t < 400; t += 7) {
            // Direction.NORTH.toYRot() is 180, so a camera at yaw 220 is 40 degrees off. The 0.01
            // margin allows for float rounding.
            float off = Cctv.sweepYaw(cam, Direction.NORTH, t) - Direction.NORTH.toYRot();
            helper.assertTrue(Math.abs(off) <= 40.01f, "camera swept too far: " + off);
        }
        helper.assertTrue(Cctv.sweepYaw(cam, Direction.NORTH, 0.0) != Cctv.sweepYaw(cam, Direction.NORTH, 45.0),
                "camera should sweep over time");

        // A keycard marks cameras, the terminal links what is marked.
        ServerPlayer player = survivor(helper, 2, 2, 0f, 0f);
        ServerLevel level = helper.getLevel();
        Cctv.mark(player, helper.absolutePos(cam));
        Cctv.mark(player, helper.absolutePos(cam2));
        Cctv.mark(player, helper.absolutePos(cam2)); // marking twice does not duplicate
        helper.assertTrue(Cctv.link(level, terminal, player) == 2,
                "the terminal should link both marked cameras once");

        // Breaking a camera drops it from the feeds.
        helper.setBlock(cam2, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        // Setting the block to air removes the camera without using the terminal. cameras() must
        // skip linked positions that no longer hold a camera.
        helper.assertTrue(Cctv.cameras(level, terminal).size() == 1,
                "a broken camera should drop off the terminal");

        // Unlinking clears all cameras from the terminal.
        Cctv.unlinkAll(level, terminal);
        helper.assertTrue(Cctv.cameras(level, terminal).isEmpty(), "sneak + card clears the links");
        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * The check runs at tick 50, leaving headroom under the 100-tick timeout.
     */
    @GameTest(template = "arena", batch = "cctv_watch", timeoutTicks = 100)
    public static void scp173FreezesOnCamera(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12, 20, 0f, 0f);
        BlockPos cam = new BlockPos(12, 4, 12);
        helper.setBlock(cam, ModBlocks.SECURITY_CAMERA.get().defaultBlockState());
        Scp173Entity statue = (Scp173Entity) helper
                .spawn(ModEntities.SCP173.get(), new Vec3(12.5, 2, 6.5));

        Cctv.forceView(player, helper.absolutePos(cam));

        Vec3 start = statue.position();
        helper.runAtTickTime(50L, () -> {
            helper.assertTrue(Cctv.isSeenByCamera(statue), "the watched feed should show SCP-173");
            // Only horizontal distance is compared, so SCP-173 settling onto the floor after
            // spawning is not counted as movement.
            helper.assertTrue(horizontal(statue.position(), start) < 0.01,
                    "SCP-173 moved while on camera: " + horizontal(statue.position(), start));
            // The camera freezes SCP-173 only while a player is viewing its feed, and this takes
            // effect at once.
            Cctv.stopViewing(player);
            helper.assertFalse(Cctv.isSeenByCamera(statue), "nobody watching: the camera is just a camera");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /* ================================================================ Hit effects */

    @GameTest(template = "arena", batch = "logic")
    public static void hitEffectsPickTheirLook(GameTestHelper helper) {
        helper.assertTrue(HitStyle.of("scp096", "telnevio.scp096_maul") == HitStyle.BLOOD,
                "SCP-096 should tint red");
        // The entity id decides the style before the damage type does, so even generic "mob"
        // damage from SCP-049 is blood.
        helper.assertTrue(HitStyle.of("scp049", "mob") == HitStyle.BLOOD, "SCP-049 should tint red");
        helper.assertTrue(HitStyle.of("scp106", "telnevio.scp106_corrosion") == HitStyle.CORROSION,
                "SCP-106 should be corrosive black");
        helper.assertTrue(HitStyle.of("scp173", "telnevio.neck_snap") == HitStyle.STATIC,
                "SCP-173 should be static");
        // With an empty entity id, the style falls back to the damage type name.
        helper.assertTrue(HitStyle.of("", "teleport") == HitStyle.GLITCH, "a teleport should glitch");
        helper.assertTrue(HitStyle.of("", "magic") == HitStyle.TOXIC, "poison should be toxic");
        helper.assertTrue(HitStyle.of("", "fall") == HitStyle.IMPACT, "a fall should be a plain impact");
        helper.assertTrue("SCP-049-2".equals(HitStyle.label("scp049_2", null)), "label of scp049_2");
        helper.assertTrue("SCP-1048-A".equals(HitStyle.label("scp1048_a", null)), "label of scp1048_a");

        // The packet survives the wire.
        net.minecraft.network.FriendlyByteBuf buf =
                new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        com.telnevio.network.HitFxPayload sent = new com.telnevio.network.HitFxPayload(42, "scp096", "mob", true);
        com.telnevio.network.HitFxPayload.STREAM_CODEC.encode(buf, sent);
        // The round trip fails if encode and decode disagree on field order or on any field.
        helper.assertTrue(sent.equals(com.telnevio.network.HitFxPayload.STREAM_CODEC.decode(buf)),
                "hit_fx payload should survive the wire");
        helper.succeed();
    }

    /* ================================================================ Alpha warhead */

    @GameTest(template = "arena", batch = "warhead")
    public static void alphaWarheadVaporisesTheSite(GameTestHelper helper) {
        BlockPos rel = new BlockPos(4, 2, 4);
        helper.setBlock(rel, ModBlocks.ALPHA_WARHEAD.get().defaultBlockState());
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(rel);

        ScpEntity statue = (ScpEntity) helper.spawn(ModEntities.SCP173.get(), new BlockPos(2, 2, 2));
        LivingEntity pig = (LivingEntity) helper.spawn(EntityTypes.PIG, new BlockPos(6, 2, 6));

        // A null third argument arms the warhead without a player.
        AlphaWarhead.arm(level, pos, null);
        helper.assertTrue(AlphaWarhead.isArmed(level), "the panel should arm the warhead");
        helper.assertTrue(AlphaWarhead.secondsLeft(level) == ScpConfig.WARHEAD_COUNTDOWN.get().intValue(),
                "countdown should start full");

        // Detonation is forced without waiting out the countdown. The returned count must include
        // the statue.
        int gone = AlphaWarhead.detonate(level);
        helper.assertTrue(gone >= 1 && statue.isRemoved(), "SCP-173 should be vaporised");
        helper.assertFalse(pig.isAlive(), "everything living in the radius should die");
        helper.assertFalse(AlphaWarhead.isArmed(level), "a detonated warhead is spent");
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "warhead_cancel")
    public static void alphaWarheadCanBeCancelled(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LivingEntity pig = (LivingEntity) helper.spawn(EntityTypes.PIG, new BlockPos(2, 2, 2));
        AlphaWarhead.arm(level, helper.absolutePos(new BlockPos(4, 2, 4)), null);
        AlphaWarhead.cancel(level);
        helper.assertFalse(AlphaWarhead.isArmed(level), "cancel should disarm the warhead");
        // After 45 ticks, a countdown left running after cancel would have had time to act on the
        // pig.
        helper.runAfterDelay(45L, () -> {
            helper.assertTrue(pig.isAlive(), "a cancelled warhead must not go off");
            helper.succeed();
        });
    }

    /* ================================================================ SCP-294 / SCP-1162 */

    @GameTest(template = "arena", batch = "logic")
    public static void scp294PoursADrink(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 2, 4);
        helper.setBlock(pos, ModBlocks.SCP294.get().defaultBlockState());
        helper.assertBlockPresent(ModBlocks.SCP294.get(), pos);
        LivingEntity pig = (LivingEntity) helper.spawn(EntityTypes.PIG, new BlockPos(2, 2, 2));
        // A fixed seed makes the 40 pours repeat the same way on every run.
        net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create(294L);
        for (int i = 0; i < 40; i++) {
            int drink = Scp294Block.pour(pig, random);
            helper.assertTrue(drink >= 0 && drink < 8,
                    "SCP-294 poured an unknown drink");
        }
        // Forty pours on one pig must leave at least one effect active.
        helper.assertFalse(pig.getActiveEffects().isEmpty(), "SCP-294 drinks should leave an effect");
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "logic")
    public static void scp1162TradesForFoundationLoot(GameTestHelper helper) {
        // With a fixed seed, the 200 trades are the same on every run.
        net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create(1162L);
        for (int i = 0; i < 200; i++) {
            helper.assertFalse(Scp1162Block.trade(random).isEmpty(),
                    "SCP-1162 should always give something back");
        }
        BlockPos pos = new BlockPos(4, 2, 4);
        helper.setBlock(pos, ModBlocks.SCP1162.get().defaultBlockState());
        helper.assertBlockPresent(ModBlocks.SCP1162.get(), pos);
        helper.succeed();
    }

    /* ================================================================ Tactical vest */

    private static ItemStack vestWith(ItemStack card, VestAccessoryItem... accessories) {
        ItemStack vest = new ItemStack(ModItems.MTF_VEST.get());
        var items = TacticalVest.contents(vest);
        for (int i = 0; i < accessories.length; i++) {
            items.set(i, new ItemStack(accessories[i]));
        }
        // The card always goes in contents index 10, after the accessories fill indices 0 upward.
        // An eleventh accessory would be overwritten by the card.
        items.set(10, card);
        TacticalVest.store(vest, items);
        return vest;
    }

    @GameTest(template = "arena", batch = "logic")
    public static void vestStoresItsAccessories(GameTestHelper helper) {
        // Fill the vest through its menu container.
        ItemStack vest = new ItemStack(ModItems.MTF_VEST.get());
        Container menu = TacticalVest.menuContainer(vest);
        menu.setItem(0, new ItemStack(ModItems.VEST_FLASHLIGHT.get()));
        menu.setItem(1, new ItemStack(ModItems.VEST_POUCHES.get()));
        menu.setItem(9, new ItemStack(net.minecraft.world.item.Items.TORCH, 12)); // first pocket
        menu.setChanged();

        // Simulate save + reload with a copy of the stack.
        ItemStack reloaded = vest.copy();
        Set<VestAccessoryItem.Kind> kinds = TacticalVest.kinds(reloaded);
        helper.assertTrue(kinds.contains(VestAccessoryItem.Kind.FLASHLIGHT)
                && kinds.contains(VestAccessoryItem.Kind.POUCHES) && kinds.size() == 2,
                "the vest should keep its two accessories, got " + kinds);
        ItemStack pocket = TacticalVest.contents(reloaded).get(6);
        helper.assertTrue(pocket.is(net.minecraft.world.item.Items.TORCH) && pocket.getCount() == 12,
                "the first pocket should hold 12 torches");
        Container again = TacticalVest.menuContainer(reloaded);
        helper.assertTrue(again.getItem(0).is(ModItems.VEST_FLASHLIGHT.get())
                && again.getItem(9).getCount() == 12, "reopening the menu should show the same items");
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "blocks", timeoutTicks = 80)
    public static void vestCardHolderOpensDoors(GameTestHelper helper) {
        BlockPos master = placeDoor(helper, 6, 2, 6, Direction.NORTH, 3);
        ServerPlayer player = survivor(helper, 6.5, 9.5, 180f, 0f);
        ServerLevel level = helper.getLevel();
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(master);

        // Without a card holder the keycard in the vest is out of reach.
        ItemStack card = new ItemStack(ModItems.keycard(4));
        // Each vest gets its own copy so the two vests never share one card stack.
        player.setItemSlot(EquipmentSlot.CHEST, vestWith(card.copy()));
        helper.assertTrue(TacticalVest.cardLevel(player) == 0,
                "a card without a holder must not count");

        player.setItemSlot(EquipmentSlot.CHEST, vestWith(card.copy(), ModItems.VEST_CARD_HOLDER.get()));
        helper.assertTrue(TacticalVest.cardLevel(player) == 4, "the holder should present its level 4 card");
        // Empty hands show that the level 4 came from the vest, not from a held card.
        helper.assertTrue(player.getMainHandItem().isEmpty(), "the player holds nothing");

        // A level 3 door is open for a level 4 player — from the vest,
        // with both hands free.
        AbstractHeavyDoorBlock.operate(level, master, level.getBlockState(master),
                player, TacticalVest.cardLevel(player));
        helper.assertTrue(door.isOpenTarget(), "the card in the vest should open a level 3 door");

        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "logic")
    public static void vestMedkitHealsWithCooldown(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0f, 0f);
        player.setItemSlot(EquipmentSlot.CHEST, vestWith(ItemStack.EMPTY, ModItems.VEST_MEDKIT.get()));
        // Clears any cooldown left from an earlier test so the first dose is accepted.
        TacticalVest.resetMedkit(player);
        player.setHealth(8f);

        // First dose heals 3 hearts.
        helper.assertTrue(TacticalVest.useMedkit(player), "the first dose should heal");
        // Three hearts are 6 health points, so 8 becomes 14.
        helper.assertTrue(player.getHealth() == 14f, "the medkit heals 3 hearts, health " + player.getHealth());

        // One minute cooldown: the second tap does nothing.
        helper.assertFalse(TacticalVest.useMedkit(player), "a second dose within 60 s must be refused");
        helper.assertTrue(player.getHealth() == 14f, "the refused dose must not heal");

        // The fifth dose empties the medkit (uses 2-5 after the reset)
        // and it leaves the vest.
        for (int dose = 2; dose <= 5; dose++) {
            TacticalVest.resetMedkit(player);
            helper.assertTrue(TacticalVest.useMedkit(player), "dose " + dose + " should heal");
        }
        helper.assertFalse(TacticalVest.has(player, VestAccessoryItem.Kind.MEDKIT),
                "the medkit is used up after 5 doses");
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "logic")
    public static void vestArmorPlateAddsArmor(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0f, 0f);
        player.setItemSlot(EquipmentSlot.CHEST, vestWith(ItemStack.EMPTY, ModItems.VEST_ARMOR_PLATE.get()));
        double before = player.getAttributeValue(Attributes.ARMOR);
        TacticalVest.updateArmor(player, TacticalVest.has(player, VestAccessoryItem.Kind.ARMOR_PLATE));
        double after = player.getAttributeValue(Attributes.ARMOR);
        // Armour is read before updateArmor, so equipping the vest alone must add nothing. Exact
        // equality holds because both values are small whole numbers.
        helper.assertTrue(after - before == 2.0,
                "the plate should add 2 armour (" + before + " -> " + after + ")");
        // The plate also reduces gunshot damage.
        float shot = TacticalVest.gunshotDamage(player,
                Compat.damage(helper.getLevel(), ModTags.GUNSHOT, null), 10f);
        helper.assertTrue(shot < 10f, "the plate should soak part of a bullet, got " + shot);
        // Taking the plate off removes the bonus.
        TacticalVest.updateArmor(player, false);
        // Armour has to return exactly to the starting value, so removing the plate cannot leave a
        // second modifier behind.
        helper.assertTrue(player.getAttributeValue(Attributes.ARMOR) == before,
                "taking the plate off removes the bonus");
        cleanup(helper, player);
        helper.succeed();
    }

    /* ================================================================ SCP-005 + SCP-1499 + staff */

    @GameTest(template = "arena", batch = "logic")
    public static void scp005IsAMasterKeycard(GameTestHelper helper) {
        ItemStack key = new ItemStack(ModItems.SCP005.get());
        helper.assertTrue(key.getItem() instanceof com.telnevio.item.KeycardItem card
                && card.clearance() == 5, "SCP-005 should open everything a level 5 card opens");
        helper.assertTrue(key.isDamageableItem(), "SCP-005 should wear down");
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "logic", timeoutTicks = 60)
    public static void scp1499Spawns(GameTestHelper helper) {
        Scp1499Entity figure = (Scp1499Entity) helper
                .spawn(ModEntities.SCP1499.get(), new Vec3(6.5, 2, 6.5));
        helper.runAfterDelay(20L, () -> {
            helper.assertTrue(figure.isAlive(), "SCP-1499-1 should be alive");
            // 60 health is 30 hearts.
            helper.assertTrue(figure.getMaxHealth() == 60, "SCP-1499-1 should have its attributes");
            figure.discard();
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "logic")
    public static void staffRightArmHoldsInward(GameTestHelper helper) {
        // Every staff pose must keep the right arm's Y rotation at or below zero.
        try (java.io.Reader reader = new java.io.InputStreamReader(
                TelneVio.class.getResourceAsStream(
                        "/assets/telnevio/animations/entity/staff.animation.json"),
                java.nio.charset.StandardCharsets.UTF_8)) {
            com.google.gson.JsonObject anims = new com.google.gson.Gson()
                    .fromJson(reader, com.google.gson.JsonObject.class)
                    .getAsJsonObject("animations");
            // Only these six clips are checked; other clips in the file may turn the arm either
            // way.
            for (String clip : new String[] {"low_ready", "aim_rifle", "aim_pistol",
                    "shoot_rifle", "shoot_pistol", "clipboard"}) {
                var rot = anims.getAsJsonObject("animation.staff." + clip)
                        .getAsJsonObject("bones").getAsJsonObject("arm_right")
                        .getAsJsonObject("rotation");
                for (String key : rot.keySet()) {
                    // Keys are keyframe times in seconds. Index 1 of each rotation vector is the Y
                    // rotation.
                    float yaw = rot.getAsJsonObject(key).getAsJsonArray("vector").get(1).getAsFloat();
                    helper.assertTrue(yaw <= 0f, "right arm of " + clip + " turns outwards at "
                            + key + "s (" + yaw + ")");
                }
            }
        } catch (java.io.IOException e) {
            // Rethrown unchecked so a read failure fails the test.
            throw new IllegalStateException(e);
        }
        helper.succeed();
    }

}
