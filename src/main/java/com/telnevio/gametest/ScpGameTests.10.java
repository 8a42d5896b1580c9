package com.telnevio.gametest;
import com.telnevio.block.DisplayCaseBlock;
import com.telnevio.entity.GuardEntity;
import com.telnevio.entity.QuartermasterEntity;
import com.telnevio.entity.Scp049Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.item.ContainmentCapsuleItem;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.system.BreachManager;
import com.telnevio.system.Facility;
import com.telnevio.system.FieldKit;
import com.telnevio.system.Lockdown;
import com.telnevio.system.NightShift;
import com.telnevio.system.SanitySystem;
import com.telnevio.system.SiteProtocols;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Each test names its own batch, so the framework runs it apart from the others and none shares
 * arena state with another.
 */
public final class ScpGameTests {

    @GameTest(template = "arena", batch = "v1370_supply", timeoutTicks = 60)
    public static void supplyDropLeavesStockedCrate(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        // Checks run 5 ticks after the survivor is placed. Keep timeoutTicks above that delay plus
        // any nested delay.
        helper.runAfterDelay(5L, () -> {
            BlockPos drop = SiteProtocols.drop(level, survivor);
            // The null check comes first so that getBlockState is never called with a null
            // position.
            helper.assertTrue(drop != null && level.getBlockState(drop).is(Blocks.BARREL), "crate dropped");
            BlockEntity blockEntity = level.getBlockEntity(drop);
            // The pattern match fails for a null block entity, so a missing container counts as
            // unstocked rather than throwing.
            helper.assertTrue(blockEntity instanceof Container container && !container.isEmpty(), "crate stocked");
            // The crate is emptied before it becomes air, so removing the barrel does not scatter
            // its stock as item entities.
            if (level.getBlockEntity(drop) instanceof Container container) container.clearContent();
            level.setBlock(drop, Blocks.AIR.defaultBlockState(), 3);
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1370_generator", timeoutTicks = 60)
    public static void generatorRestartEndsBlackout(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            BlockPos generator = survivor.blockPosition().east();
            // The blast furnace goes one block east before the blackout starts, so nearGenerator
            // has something to find.
            level.setBlock(generator, Blocks.BLAST_FURNACE.defaultBlockState(), 3);
            Facility.blackout(level, survivor.blockPosition(), 16, 1200);
            helper.assertTrue(Facility.blackoutActive(level), "dark");
            helper.assertTrue(SiteProtocols.nearGenerator(level, survivor.blockPosition()), "generator found");
            SiteProtocols.restart(level, survivor);
            // restart must clear the blackout at once, in the same tick, because this check
            // follows it directly.
            helper.assertFalse(Facility.blackoutActive(level), "breakers back on");
            level.setBlock(generator, Blocks.AIR.defaultBlockState(), 3);
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1370_breakroom", timeoutTicks = 60)
    public static void breakRoomSteadiesNerves(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            // The run starts with no breach, and sanity is set to 50, so any rise after breakRoom
            // comes from the cake alone.
            BreachManager.end(level);
            SanitySystem.setSanity(survivor, 50.0F);
            // This must fail before the cake exists. Otherwise the later pass proves nothing.
            helper.assertFalse(SiteProtocols.breakRoom(survivor), "no cafeteria yet");
            BlockPos cake = survivor.blockPosition().north(2);
            level.setBlock(cake, Blocks.CAKE.defaultBlockState(), 3);
            helper.assertTrue(SiteProtocols.breakRoom(survivor), "rest by the cake");
            helper.assertTrue(SanitySystem.getSanity(survivor) > 50.0F, "calmer");
            level.setBlock(cake, Blocks.AIR.defaultBlockState(), 3);
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1370_bulletin", timeoutTicks = 40)
    public static void o5BulletinReachesSurvivors(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(SiteProtocols.bulletin(level, 3) >= 1, "bulletin heard");
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1380_medbay", timeoutTicks = 60)
    public static void medBayHealsTheHurt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            // Health is cut to 10, below the player's default maximum of 20, so there is something
            // to treat.
            survivor.setHealth(10.0F);
            // Being hurt alone is not enough; a brewing stand two blocks south is what makes the
            // med bay count.
            helper.assertFalse(NightShift.medBay(survivor), "no bed yet");
            BlockPos stand = survivor.blockPosition().south(2);
            level.setBlock(stand, Blocks.BREWING_STAND.defaultBlockState(), 3);
            helper.assertTrue(NightShift.medBay(survivor), "treated");
            helper.assertTrue(survivor.hasEffect(MobEffects.REGENERATION), "regenerating");
            level.setBlock(stand, Blocks.AIR.defaultBlockState(), 3);
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1380_scan", timeoutTicks = 60)
    public static void terminalSweepFindsAnomalies(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            BlockPos desk = survivor.blockPosition().west();
            level.setBlock(desk, ModBlocks.TERMINAL.get().defaultBlockState(), 3);
            helper.assertTrue(NightShift.nearTerminal(level, survivor.blockPosition()), "at the desk");
            // The baseline is counted before the spawn, so the check needs exactly one more,
            // whatever else the arena holds.
            int calm = NightShift.scan(level, survivor);
            // helper.spawn takes coordinates relative to the test structure. This puts SCP-173 3
            // blocks off the survivor on both x and z.
            Scp173Entity scp = (Scp173Entity) helper.spawn(ModEntities.SCP173.get(), new Vec3(13.5D, 2.0D, 13.5D));
            helper.assertTrue(NightShift.scan(level, survivor) == calm + 1, "cameras see it");
            scp.discard();
            level.setBlock(desk, Blocks.AIR.defaultBlockState(), 3);
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1380_report", timeoutTicks = 40)
    public static void dawnShiftReport(GameTestHelper helper) {
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            // Experience is read before the report, so the pay shows as a strict increase.
            int xp = survivor.totalExperience;
            helper.assertTrue(NightShift.report(helper.getLevel(), 3L) >= 1, "report heard");
            helper.assertTrue(survivor.totalExperience > xp, "shift pay");
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1390_buddy", timeoutTicks = 60)
    public static void buddySystemSteadiesNerves(GameTestHelper helper) {
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            helper.assertFalse(Lockdown.buddy(survivor), "alone");
            // The second player stands 2 blocks east. The 3-tick wait lets it join the level
            // before buddy is asked again, for 8 ticks in all, within the 60-tick timeout.
            ServerPlayer buddy = survivor(helper, 12.5D, 10.5D, 0.0F, 0.0F);
            helper.runAfterDelay(3L, () -> {
                helper.assertTrue(Lockdown.buddy(survivor), "buddy found");
                cleanup(helper, survivor, buddy);
                helper.succeed();
            });
        });
    }

    @GameTest(template = "arena", batch = "v1390_hide", timeoutTicks = 60)
    public static void barrelHidingLosesPursuers(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            Scp173Entity scp = (Scp173Entity) helper.spawn(ModEntities.SCP173.get(), new Vec3(3.5D, 2.0D, 3.5D));
            scp.setTarget(survivor);
            // With a pursuer but no barrel, hide loses no one.
            helper.assertTrue(Lockdown.hide(level, survivor) == 0, "no barrel yet");
            BlockPos barrel = survivor.blockPosition().east();
            level.setBlock(barrel, Blocks.BARREL.defaultBlockState(), 3);
            // Once a barrel is adjacent east, the single SCP-173 aimed at the survivor must be
            // shed, and its target cleared.
            helper.assertTrue(Lockdown.hide(level, survivor) == 1, "lost track");
            helper.assertTrue(scp.getTarget() == null, "no target");
            scp.discard();
            level.setBlock(barrel, Blocks.AIR.defaultBlockState(), 3);
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1390_threat", timeoutTicks = 60)
    public static void threatRadioCounts(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            int calm = Lockdown.threat(level, survivor);
            Scp173Entity scp = (Scp173Entity) helper.spawn(ModEntities.SCP173.get(), new Vec3(13.5D, 2.0D, 13.5D));
            helper.assertTrue(Lockdown.threat(level, survivor) == calm + 1, "radio sees it");
            scp.discard();
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1390_rush", timeoutTicks = 60)
    public static void adrenalineRushOnce(GameTestHelper helper) {
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            // At full health no rush fires.
            helper.assertFalse(Lockdown.adrenaline(survivor), "healthy");
            survivor.setHealth(4.0F);
            // Health 4 together with a large sanity drop sets up the low-health, frightened case
            // that triggers it.
            SanitySystem.addSanity(survivor, -1000.0F);
            helper.assertTrue(Lockdown.adrenaline(survivor), "rush");
            helper.assertTrue(survivor.hasEffect(MobEffects.SPEED), "fast");
            // An immediate second call must fail, so the rush fires once and then waits out a
            // cooldown.
            helper.assertFalse(Lockdown.adrenaline(survivor), "cooldown");
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1391_914", timeoutTicks = 20)
    public static void scp914KeepsGearData(GameTestHelper helper) {
        // This test needs no player and runs synchronously, hence the short 20-tick timeout.
        var goggles = new net.minecraft.world.item.ItemStack(ModItems.NIGHT_VISION_GOGGLES.get());
        // The damage is max minus 1, leaving a single point of durability, which counts as a flat
        // battery.
        goggles.setDamageValue(goggles.getMaxDamage() - 1);
        com.telnevio.registry.ModDataComponents.setGogglesOn(goggles, true);
        helper.assertFalse(com.telnevio.item.NightVisionGogglesItem.hasCharge(goggles), "flat battery");

        var refined = com.telnevio.block.Scp914Block.refineStack(goggles, 3, helper.getLevel().getRandom());

        // Refining must keep the same item and reset its damage to 0, not swap it for something
        // else.
        helper.assertTrue(refined.getItem() == goggles.getItem() && refined.getDamageValue() == 0, "mended");
        // The goggles-on flag set before refining must survive onto the new stack.
        helper.assertTrue(com.telnevio.registry.ModDataComponents.gogglesOn(refined), "data kept");
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "v1400_light", timeoutTicks = 60)
    public static void handLightSteadies(GameTestHelper helper) {
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            helper.assertFalse(FieldKit.handLight(survivor), "empty hands");
            // A lantern in the off hand counts as a hand light.
            survivor.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, new net.minecraft.world.item.ItemStack(Items.LANTERN));
            helper.assertTrue(FieldKit.handLight(survivor), "lantern comforts");
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1400_escort", timeoutTicks = 60)
    public static void guardEscortProtects(GameTestHelper helper) {
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            helper.assertFalse(FieldKit.escort(survivor), "no escort");
            // The guard is spawned 2 blocks east of the survivor.
            GuardEntity guard = (GuardEntity) helper.spawn(ModEntities.GUARD.get(), new Vec3(12.5D, 2.0D, 10.5D));
            helper.assertTrue(FieldKit.escort(survivor), "escorted");
            helper.assertTrue(survivor.hasEffect(MobEffects.RESISTANCE), "resistance");
            guard.discard();
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1401_campfire", timeoutTicks = 60)
    public static void campfireCalms(GameTestHelper helper) {
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            helper.assertFalse(FieldKit.campfire(survivor), "no fire");
            helper.getLevel().setBlock(survivor.blockPosition().east(2), Blocks.CAMPFIRE.defaultBlockState(), 3);
            helper.assertTrue(FieldKit.campfire(survivor), "fire calms");
            helper.getLevel().setBlock(survivor.blockPosition().east(2), Blocks.AIR.defaultBlockState(), 3);
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1410_companions", timeoutTicks = 60)
    public static void companionsCalm(GameTestHelper helper) {
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            helper.assertFalse(FieldKit.companion(survivor), "no pet");
            helper.assertFalse(FieldKit.music(survivor), "no music");
            // The wolf starts wild and must not calm anyone until it is tamed to this survivor.
            TamableAnimal wolf = helper.spawn(EntityTypes.WOLF, new Vec3(12.5D, 2.0D, 10.5D));
            helper.assertFalse(FieldKit.companion(survivor), "wild wolf");
            wolf.tame(survivor);
            helper.assertTrue(FieldKit.companion(survivor), "pet calms");
            // one spot reused for each calming block in turn
            BlockPos spot = survivor.blockPosition().east(3);
            // The jukebox counts as playing from its HAS_RECORD state alone; no disc item is
            // inserted.
            helper.getLevel().setBlock(spot, Blocks.JUKEBOX.defaultBlockState().setValue(JukeboxBlock.HAS_RECORD, true), 3);
            helper.assertTrue(FieldKit.music(survivor), "music calms");
            helper.getLevel().setBlock(spot, Blocks.AIR.defaultBlockState(), 3);
            // The spot is air at this point, so both the beacon check and the candle check below
            // must fail.
            wolf.discard();
            helper.assertFalse(FieldKit.beacon(survivor), "no beacon");
            helper.assertFalse(FieldKit.candles(survivor), "no candles");
            helper.getLevel().setBlock(spot, Blocks.BEACON.defaultBlockState(), 3);
            helper.assertTrue(FieldKit.beacon(survivor), "beacon calms");
            // Replacing the beacon with candles also shows that each check looks for its own
            // block, not for any calming block.
            helper.getLevel().setBlock(spot, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 3);
            helper.assertTrue(FieldKit.candles(survivor), "candles calm");
            // Lit candles must not pass as a hearth; only the lit furnace that follows should.
            helper.assertFalse(FieldKit.hearth(survivor), "no hearth");
            helper.getLevel().setBlock(spot, Blocks.FURNACE.defaultBlockState().setValue(AbstractFurnaceBlock.LIT, true), 3);
            helper.assertTrue(FieldKit.hearth(survivor), "hearth calms");
            helper.getLevel().setBlock(spot, Blocks.AIR.defaultBlockState(), 3);
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1430_research", timeoutTicks = 80)
    public static void displayCaseStudies(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // DisplayCaseBlock works in world coordinates, so the relative position is converted here,
        // unlike helper.spawn.
        BlockPos pos = helper.absolutePos(new BlockPos(10, 2, 10));
        level.setBlock(pos, ModBlocks.DISPLAY_CASE.get().defaultBlockState(), 3);
        // A stack of 5 is offered, but the case keeps only one item, as the count check below
        // requires.
        helper.assertTrue(DisplayCaseBlock.put(level, pos, new ItemStack(ModItems.SCP207.get(), 5)), "put");
        // A second put is refused while the case is occupied.
        helper.assertFalse(DisplayCaseBlock.put(level, pos, new ItemStack(ModItems.SCP207.get())), "only one");
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(DisplayCaseBlock.shown(level, pos).getCount() == 1, "one item shown");
            // A fixed seed makes the 40 studies repeat identically, so the threshold of 30 (75%)
            // is stable.
            RandomSource random = RandomSource.create(7L);
            int printed = 0;
            for (int i = 0; i < 40; i++) {
                if (DisplayCaseBlock.study(level, pos, random) == 1) {
                    printed++;
                }
            }
            helper.assertTrue(printed >= 30, "studies print research data, got " + printed);
            // Printed data is looked for within 3 blocks of the case. It is discarded afterwards
            // so it does not linger in the arena.
            List<ItemEntity> data = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3.0D),
                    item -> item.getItem().is(ModItems.RESEARCH_DATA.get()));
            helper.assertFalse(data.isEmpty(), "data dropped");
            data.forEach(Entity::discard);
            helper.assertTrue(DisplayCaseBlock.take(level, pos).is(ModItems.SCP207.get()), "take back");
            // After take, display must report null rather than an empty stack.
            helper.assertTrue(DisplayCaseBlock.display(level, pos) == null, "case empty");
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1430_capsule", timeoutTicks = 80)
    public static void capsuleSealsAndReleases(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Scp049Entity doctor = (Scp049Entity) helper.spawn(ModEntities.SCP049.get(), new Vec3(10.5D, 2.0D, 10.5D));
        ItemStack capsule = new ItemStack(ModItems.CONTAINMENT_CAPSULE.get());
        helper.runAfterDelay(3L, () -> {
            helper.assertTrue(ContainmentCapsuleItem.seal(capsule, doctor), "sealed");
            // Sealing removes the entity from the world.
            helper.assertFalse(doctor.isAlive(), "gone into the capsule");
            helper.assertTrue(ContainmentCapsuleItem.isFull(capsule), "full");
            helper.assertTrue(ContainmentCapsuleItem.sealedType(capsule) == ModEntities.SCP049.get(), "remembers its SCP");
            BlockPos releaseAt = helper.absolutePos(new BlockPos(12, 2, 12));
            Entity released = ContainmentCapsuleItem.release(capsule, level, releaseAt, false);
            helper.assertTrue(released instanceof Scp049Entity, "released");
            // The released SCP's home becomes the release position.
            helper.assertTrue(releaseAt.equals(((ScpEntity) released).getHome()), "contained where released");
            helper.assertFalse(ContainmentCapsuleItem.isFull(capsule), "empty again");
            // Every requisition roll from 0 to 6 must yield a non-empty stack.
            for (int roll = 0; roll < 7; roll++) {
                helper.assertFalse(QuartermasterEntity.requisitionPick(roll).isEmpty(), "requisition " + roll);
            }
            released.discard();
            helper.succeed();
        });
    }
}
