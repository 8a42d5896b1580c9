package com.telnevio.gametest;

import com.telnevio.Compat;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.block.FlickerLightBlock;
import com.telnevio.block.KeycardReaderBlock;
import com.telnevio.block.Scp012Block;
import com.telnevio.block.Scp1609Block;
import com.telnevio.block.Scp261Block;
import com.telnevio.block.Scp330Block;
import com.telnevio.block.Scp914Block;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.entity.Scp073Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.Scp343Entity;
import com.telnevio.entity.Scp507Entity;
import com.telnevio.entity.Scp662Entity;
import com.telnevio.item.ScpObjectItem;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.system.LightFlicker;
import com.telnevio.system.PlayerHorrorState;
import com.telnevio.system.SanitySystem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// Game tests for the mod's blocks, entities, items and systems.
public final class ScpGameTests {

    /** Reprogramming a reader raises the lock level of the door it controls. */
    @GameTest(template = "arena", batch = "blocks", timeoutTicks = 80)
    public static void reprogrammedReaderRaisesTheDoor(GameTestHelper helper) {
        BlockPos bottom = placeDoor(helper, 12, 2, 4, Direction.NORTH, 2);
        helper.setBlock(15, 3, 2, Blocks.STONE); // the wall behind the reader
        // The reader starts at level 2, the same number passed to placeDoor. It faces south, away
        // from the stone wall at z 2 and toward the player.
        helper.setBlock(15, 3, 3, ModBlocks.KEYCARD_READER.get().defaultBlockState()
                .setValue(KeycardReaderBlock.FACING, Direction.SOUTH)
                .setValue(KeycardReaderBlock.LEVEL, 2));
        // The player stands at z 6.5 with yaw 180, which faces north toward the reader at z 3.
        ServerPlayer player = survivor(helper, 15.5, 6.5, 180, 0);
        ServerLevel level = helper.getLevel();
        BlockPos reader = helper.absolutePos(new BlockPos(15, 3, 3));
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(bottom);

        // Changing the reader's level has to reach the door itself: both the door's stored LOCK
        // value and the level it asks for are checked, not just the reader's own state.
        KeycardReaderBlock.setLevel(level, reader, 5);
        helper.assertTrue(level.getBlockState(bottom).getValue(AbstractHeavyDoorBlock.LOCK) == 5,
                "the door should store the reader's new level");
        helper.assertTrue(AbstractHeavyDoorBlock.requiredLevel(level, bottom, level.getBlockState(bottom)) == 5,
                "the door should ask for level 5 now");

        // A level 2 card opens the door neither directly nor through the reader.
        AbstractHeavyDoorBlock.operate(level, bottom, level.getBlockState(bottom), player, 2);
        // isOpenTarget is read right after operate with no ticks in between, so the refusal is
        // checked at once.
        helper.assertFalse(door.isOpenTarget(), "a level 2 card must not open a door switched to level 5");
        // The swipe goes through the registered block instance, so the reader path is tested
        // separately from the direct operate call.
        var oldReader = ModBlocks.KEYCARD_READER.get();
        oldReader.swipe(level.getBlockState(reader), level, reader, player, 2);
        helper.assertFalse(door.isOpenTarget(), "the reader must refuse the level 2 card too");

        // Level 5 is the first level that matches the door's new lock, so this is the boundary
        // case that must succeed.
        AbstractHeavyDoorBlock.operate(level, bottom, level.getBlockState(bottom), player, 5);
        helper.assertTrue(door.isOpenTarget(), "a level 5 card should open it");
        cleanup(helper, player);
        helper.succeed();
    }

    /** Removing one part of the door removes all nine parts. */
    @GameTest(template = "arena", batch = "blocks")
    public static void heavyDoorBreaksAsAUnit(GameTestHelper helper) {
        BlockPos bottom = placeDoor(helper, 12, 2, 18, Direction.EAST, 0);
        ServerLevel level = helper.getLevel();
        // Remove the last part of the door.
        BlockPos top = AbstractHeavyDoorBlock.partPos(bottom, Direction.EAST, 8);
        // Flag 3 sends block updates and syncs clients, as a normal break does. Removing only part
        // 8 checks that the teardown spreads from the far end back down to the bottom.
        level.setBlock(top, Blocks.AIR.defaultBlockState(), 3);
        // Parts are numbered 0 to 8 from partPos, so all nine are checked, including the one
        // removed by hand.
        for (int part = 0; part < 9; part++) {
            BlockPos p = AbstractHeavyDoorBlock.partPos(bottom, Direction.EAST, part);
            helper.assertTrue(level.getBlockState(p).isAir(), "part " + part + " should be gone");
        }
        helper.succeed();
    }

    /** The lamp flickers and comes back. */
    @GameTest(template = "arena", batch = "blocks", timeoutTicks = 100)
    public static void flickeringLightComesBack(GameTestHelper helper) {
        helper.setBlock(3, 2, 3, Blocks.GLOWSTONE);
        BlockPos glow = helper.absolutePos(new BlockPos(3, 2, 3));
        // The flicker runs for 20 ticks. The check at tick 40 gives it 20 ticks of margin, well
        // inside the 100-tick timeout.
        helper.assertTrue(LightFlicker.start(helper.getLevel(), glow, 20), "glowstone should start flickering");
        helper.assertBlockPresent(ModBlocks.FLICKER_HOLDER.get(), 3, 2, 3);
        // Only checks that the holder carries a readable LIGHT value while it flickers.
        helper.assertTrue(helper.getLevel().getBlockState(glow).getValue(FlickerLightBlock.LIGHT) >= 0,
                "holder state");
        helper.runAtTickTime(40, () -> {
            helper.assertBlockPresent(Blocks.GLOWSTONE, 3, 2, 3);
            helper.succeed();
        });
    }

    // --- Horror systems ---------------------------------------------------------------------

    /** Sanity drains next to an SCP with no HAZMAT suit, and drains less with one. */
    @GameTest(template = "arena", batch = "sanity")
    public static void sanityDrainsNearAnScpAndHazmatHelps(GameTestHelper helper) {
        Scp173Entity scp = helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, 2, 12.5));
        scp.setNoAi(true);
        // Both players stand 4 blocks from the SCP at x 12.5 (8.5 and 16.5), on opposite sides,
        // each facing it. The suit is the only difference between them.
        ServerPlayer bare = survivor(helper, 8.5, 12.5, -90, 0);     // 4 blocks away
        ServerPlayer suited = survivor(helper, 16.5, 12.5, 90, 0);
        suited.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        suited.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.HAZMAT_SUIT.get()));
        suited.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.HAZMAT_PANTS.get()));
        suited.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.HAZMAT_BOOTS.get()));

        PlayerHorrorState bareState = ModAttachments.HORROR_STATE.get(bare);
        PlayerHorrorState suitedState = ModAttachments.HORROR_STATE.get(suited);
        // tickSecond is called directly, so ten calls stand in for ten seconds without waiting 200
        // ticks.
        for (int i = 0; i < 10; i++) {  // ten seconds
            SanitySystem.tickSecond(bare, bareState);
            SanitySystem.tickSecond(suited, suitedState);
        }
        float a = SanitySystem.getSanity(bare);
        float b = SanitySystem.getSanity(suited);
        // The bound of 97 requires a measurable drop over the ten calls, not just a rounding
        // change.
        helper.assertTrue(a < 97, "sanity should drain next to SCP-173, is " + a);
        // Less drain for the suited player shows up as the higher remaining value.
        helper.assertTrue(b > a, "a HAZMAT suit should protect the mind (" + b + " vs " + a + ")");
        cleanup(helper, bare, suited);
        helper.succeed();
    }

    /** One pill restores 35 sanity. */
    @GameTest(template = "arena", batch = "sanity")
    public static void pillsRestoreSanity(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        SanitySystem.setSanity(player, 20);
        // With a count of 2 the stack is not empty after use, so the drop to 1 can be checked.
        ItemStack pills = new ItemStack(ModItems.SANITY_PILLS.get(), 2);  // one pill left after use
        // Calling finishUsingItem directly skips the eating time.
        pills.finishUsingItem(helper.getLevel(), player);
        // 20 + 35 = 55. The 0.01 tolerance absorbs float error.
        helper.assertTrue(Math.abs(SanitySystem.getSanity(player) - 55) < 0.01f, "pills should restore 35 sanity");
        helper.assertTrue(pills.getCount() == 1, "one pill should be used");
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-330: only two pieces are safe; the third one wounds. */
    @GameTest(template = "arena", batch = "sanity")
    public static void scp330TakeOnlyTwo(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        Scp330Block.take(player);
        Scp330Block.take(player);
        helper.assertTrue(Scp330Block.taken(player) == 2, "the bowl should count two pieces");
        helper.assertFalse(player.hasEffect(MobEffects.WITHER), "two pieces should be harmless");
        // The third call is the first that must apply Wither. The first two are checked to leave
        // none.
        Scp330Block.take(player);
        helper.assertTrue(player.hasEffect(MobEffects.WITHER), "the third piece should make the player bleed");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP logic ---------------------------------------------------------------------------

    /** SCP-073 takes no damage; the attacker does. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp073ReflectsDamage(GameTestHelper helper) {
        Scp073Entity cain = helper.spawn(ModEntities.SCP073.get(), new BlockPos(4, 2, 4));
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(6, 2, 4));
        float pigHealth = pig.getHealth();
        // mobAttack names the pig as the attacker, which gives the reflected damage a target.
        Compat.hurt(cain, helper.getLevel().damageSources().mobAttack(pig), 6.0f);
        helper.assertTrue(cain.getHealth() == cain.getMaxHealth(), "Cain should not take damage");
        helper.assertTrue(pig.getHealth() < pigHealth, "the attacker should take the damage instead");
        // Blighted grass turns to dirt; the floor block is restored afterwards.
        BlockPos floorAt = new BlockPos(2, 1, 2);
        // The absolute floor state is read before it is overwritten, so it can be put back after
        // the test.
        BlockState restore = helper.getLevel().getBlockState(helper.absolutePos(floorAt));
        helper.setBlock(floorAt, Blocks.GRASS_BLOCK.defaultBlockState());
        Scp073Entity.blight(helper.getLevel(), helper.absolutePos(floorAt));
        helper.assertBlockPresent(Blocks.DIRT, floorAt);
        helper.setBlock(floorAt, restore);
        helper.succeed();
    }

    /** SCP-914 refines keycards and other items by setting. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp914RefinesKeycards(GameTestHelper helper) {
        BlockPos machine = new BlockPos(4, 2, 4);
        helper.setBlock(machine, ModBlocks.SCP914.get().defaultBlockState());
        helper.assertBlockPresent(ModBlocks.SCP914.get(), machine);
        // The fixed seed makes the random refinements repeat the same way on every run.
        RandomSource random = RandomSource.create(914);
        helper.assertTrue(Scp914Block.refine(ModItems.keycard(1), 3, random)
                .is(ModItems.keycard(2)), "Fine should promote a level 1 keycard to level 2");
        helper.assertTrue(Scp914Block.refine(Items.DIAMOND, 0, random)
                .is(Items.COAL), "Rough should grind a diamond down to coal");
        helper.assertTrue(Scp914Block.refine(Items.STONE, 1, random)
                .is(Items.COBBLESTONE), "Coarse should break stone into cobblestone");
        // Very Fine on a level 4 card either deletes it or turns it into SCP-005.
        for (int i = 0; i < 20; i++) {
            ItemStack out = Scp914Block.refine(ModItems.keycard(4), 4, random);
            helper.assertTrue(out.isEmpty() || out.is(ModItems.SCP005.get()),
                    "Very Fine on a level 4 card makes SCP-005 or nothing");
        }
        helper.succeed();
    }

    /** SCP-012 lures survivors toward the music stand. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp012LuresSurvivors(GameTestHelper helper) {
        BlockPos stand = new BlockPos(4, 2, 4);
        helper.setBlock(stand, ModBlocks.SCP012.get().defaultBlockState());
        // The player stands 6 blocks east of the stand (10.5 against 4.5), facing west toward it.
        ServerPlayer reader = survivor(helper, 10.5, 4.5, 90, 0);  // east of the stand
        // Zeroing velocity first means any motion afterwards comes from compel. A positive dot
        // product with the vector to the stand means the pull points toward it.
        reader.setDeltaMovement(Vec3.ZERO);
        int listeners = Scp012Block.compel(helper.getLevel(), helper.absolutePos(stand));
        helper.assertTrue(listeners == 1, "the survivor should be lured");
        Vec3 toward = Vec3.atBottomCenterOf(helper.absolutePos(stand)).subtract(reader.position());
        helper.assertTrue(reader.getDeltaMovement().dot(toward) > 0, "the pull should point at the music stand");
        helper.assertTrue(reader.hasEffect(MobEffects.NAUSEA), "the composition should make the reader dizzy");
        cleanup(helper, reader);
        helper.succeed();
    }

    /** SCP-063 scrubs real blocks and not bedrock. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp063ScrubsBlocks(GameTestHelper helper) {
        BlockPos stone = new BlockPos(4, 2, 4);
        BlockPos bedrock = new BlockPos(6, 2, 4);
        helper.setBlock(stone, Blocks.STONE.defaultBlockState());
        helper.setBlock(bedrock, Blocks.BEDROCK.defaultBlockState());
        helper.assertTrue(ScpObjectItem.scrub063(helper.getLevel(), helper.absolutePos(stone)),
                "the toothbrush should erase stone");
        helper.assertBlockPresent(Blocks.AIR, stone);
        // scrub063 returns false for bedrock, and the block stays in place.
        helper.assertFalse(ScpObjectItem.scrub063(helper.getLevel(), helper.absolutePos(bedrock)),
                "bedrock should resist");
        // Bedrock is cleared by hand because the item refused to remove it.
        helper.setBlock(bedrock, Blocks.AIR.defaultBlockState());
        helper.succeed();
    }

    /** SCP-458 is food that never ends. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp458NeverEmpties(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        // A food level of 4 leaves room for the +5 (4 + 5 = 9) without reaching the cap of 20.
        player.getFoodData().setFoodLevel(4);
        ItemStack box = new ItemStack(ModItems.SCP458.get());
        ItemStack after = box.getItem().finishUsingItem(box, helper.getLevel(), player);
        helper.assertTrue(player.getFoodData().getFoodLevel() == 9, "a slice should restore five hunger points");
        // The returned stack is still a single pizza box.
        helper.assertTrue(after.getCount() == 1 && after.is(ModItems.SCP458.get()),
                "the pizza box should never empty");
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-662 summons Mr. Deeds, who serves. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp662SummonsMrDeeds(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        // Every roll is one of the six services.
        RandomSource random = RandomSource.create(662);
        for (int i = 0; i < 30; i++) {
            int service = Scp662Entity.serve(player, random);
            helper.assertTrue(service >= 0 && service < 6, "Mr. Deeds offered an unknown service");
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SCP662.get()));
        ModItems.SCP662.get().use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        helper.assertEntityPresent(ModEntities.SCP662.get());
        // Remove Mr. Deeds, animals and dropped items around the player.
        helper.getLevel().getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(4),
                e -> e instanceof Scp662Entity || e instanceof Animal
                        || e instanceof ItemEntity).forEach(Entity::discard);
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-507 takes whoever is standing next to it along on its hop. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp507HopsWithPlayers(GameTestHelper helper) {
        Scp507Entity bloody = helper.spawn(ModEntities.SCP507.get(), new BlockPos(4, 2, 4));
        ServerPlayer player = survivor(helper, 5.5, 4.5, 0, 0);  // one block away
        // The start position is recorded so the hop distance can be measured horizontally,
        // ignoring any change in height.
        Vec3 about = player.position();
        int taken = Scp507Entity.hop(bloody, RandomSource.create(507));
        helper.assertTrue(taken == 1, "the player next to SCP-507 should be taken along");
        helper.assertTrue(player.position().subtract(about).horizontalDistance() >= 10,
                "the hop should land at least 10 blocks away");
        // Under 4 blocks apart counts as landing together.
        helper.assertTrue(bloody.distanceTo(player) < 4, "SCP-507 and the player should land together");
        helper.assertFalse(helper.getLevel().getBlockState(player.blockPosition())
                .isSuffocating(helper.getLevel(), player.blockPosition()), "the player must not land inside a block");
        bloody.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-343 grants one of six miracles. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp343GrantsMiracles(GameTestHelper helper) {
        // The entity is only spawned to check that its type registers, then removed. miracle is
        // called statically.
        helper.spawn(ModEntities.SCP343.get(), new BlockPos(4, 2, 4)).discard();
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        RandomSource random = RandomSource.create(343);
        boolean[] seen = new boolean[6];
        // With seed 343 the 60 draws are fixed, and each of the six results must come up at least
        // once.
        for (int i = 0; i < 60; i++) {  // six outcomes, ten each on average
            int miracle = Scp343Entity.miracle(player, random);
            helper.assertTrue(miracle >= 0 && miracle < seen.length, "SCP-343 performed an unknown miracle");
            seen[miracle] = true;
        }
        for (boolean s : seen) {
            helper.assertTrue(s, "every miracle should come up in 60 asks");
        }
        // This relies on the diamond miracle being among the six seen above.
        helper.assertTrue(player.getInventory().countItem(Items.DIAMOND) > 0,
                "the diamond miracle should give a diamond");
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-504: a tomato hurts the target in sight; with no target it hurts the thrower instead. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp504TomatoesNeedATarget(GameTestHelper helper) {
        // The pig sits about 4 blocks straight east along z 4.5, in the player's facing direction.
        ServerPlayer player = survivor(helper, 2.5, 4.5, -90, 0);  // facing east
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(6, 2, 4));
        float pigHealth = pig.getHealth();
        ItemStack tomatoes = new ItemStack(ModItems.SCP504.get(), 3);
        helper.assertTrue(ScpObjectItem.throw504(helper.getLevel(), player, tomatoes),
                "the tomato should hit the pig in sight");
        helper.assertTrue(pig.getHealth() < pigHealth, "the pig should take the hit");
        // With the pig gone, the second throw has nobody in sight.
        pig.discard();
        float health = player.getHealth();
        // Nobody in sight: the tomato comes back at the thrower.
        helper.assertFalse(ScpObjectItem.throw504(helper.getLevel(), player, tomatoes),
                "with nobody in sight the joke backfires");
        helper.assertTrue(player.getHealth() < health, "the tomato should come back at the thrower");
        // Three tomatoes minus two throws leaves 1. The backfiring throw also uses one.
        helper.assertTrue(tomatoes.getCount() == 1, "each throw uses one tomato");
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-178 makes nearby monsters glow and turn on the wearer. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp178RevealsMonsters(GameTestHelper helper) {
        // Yaw 0 faces south while the zombie is 4.5 blocks east, so the test expects a reveal that
        // does not depend on facing.
        ServerPlayer player = survivor(helper, 2.5, 4.5, 0, 0);
        Zombie zombie = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(7, 2, 4));
        helper.assertTrue(ScpObjectItem.look178(helper.getLevel(), player) >= 1,
                "the specs should reveal the zombie");
        helper.assertTrue(zombie.hasEffect(MobEffects.GLOWING), "revealed creatures should glow");
        helper.assertTrue(zombie.getTarget() == player, "revealed monsters should notice the wearer");
        zombie.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-261 dispenses one of eight snacks and tells coins from everything else. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp261VendsSnacks(GameTestHelper helper) {
        // Every slot has a snack, and only gold nuggets count as coins.
        BlockPos machine = new BlockPos(4, 2, 4);
        helper.setBlock(machine, ModBlocks.SCP261.get().defaultBlockState());
        helper.assertBlockPresent(ModBlocks.SCP261.get(), machine);
        // Slots 0 to 7 are the eight snacks, and none may be empty.
        for (int i = 0; i < 8; i++) {
            helper.assertFalse(Scp261Block.vend(i).isEmpty(), "every slot should drop a snack");
        }
        helper.assertTrue(Scp261Block.isCoin(new ItemStack(Items.GOLD_NUGGET)), "gold nuggets are coins");
        helper.assertFalse(Scp261Block.isCoin(new ItemStack(Items.DIAMOND)), "diamonds are not coins");
        helper.setBlock(machine, Blocks.AIR.defaultBlockState());
        helper.succeed();
    }

    /** SCP-1609 hurts attackers, heals those who sit, and never stacks the comfort. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp1609PunishesAttackers(GameTestHelper helper) {
        BlockPos chair = new BlockPos(4, 2, 4);
        helper.setBlock(chair, ModBlocks.SCP1609.get().defaultBlockState());
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        float health = player.getHealth();
        // The block's attack handler is called directly, as a left click on the chair would.
        ModBlocks.SCP1609.get().attack(helper.getBlockState(chair), helper.getLevel(),
                helper.absolutePos(chair), player);
        helper.assertTrue(player.getHealth() < health, "hitting the chair should hurt the attacker");
        helper.assertTrue(player.hasEffect(MobEffects.SLOWNESS), "the splinters should leave the attacker breathless");
        helper.assertTrue(Scp1609Block.rest(player), "the first sit should work");
        helper.assertTrue(player.hasEffect(MobEffects.REGENERATION), "sitting in the chair should be soothing");
        // A second rest returns false while the first comfort is still in effect.
        helper.assertFalse(Scp1609Block.rest(player), "spamming the chair should not stack regeneration");
        helper.setBlock(chair, Blocks.AIR.defaultBlockState());
        cleanup(helper, player);
        helper.succeed();
    }
}
