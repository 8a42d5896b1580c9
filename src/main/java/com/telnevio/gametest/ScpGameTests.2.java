package com.telnevio.gametest;

import com.telnevio.Compat;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.block.ControlConsoleBlock;
import com.telnevio.block.EmergencyLightBlock;
import com.telnevio.block.ExtractorPanelBlock;
import com.telnevio.block.FuseBoxBlock;
import com.telnevio.block.LabLightBlock;
import com.telnevio.block.Scp008Block;
import com.telnevio.block.Scp079Block;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.entity.ChaosEntity;
import com.telnevio.entity.DroneEntity;
import com.telnevio.entity.InfectedStaffEntity;
import com.telnevio.entity.MtfEntity;
import com.telnevio.entity.ResearcherEntity;
import com.telnevio.entity.Scp0871Entity;
import com.telnevio.entity.Scp372Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.item.AmnesticItem;
import com.telnevio.item.FieldManualItem;
import com.telnevio.item.FlashlightItem;
import com.telnevio.item.ToolkitItem;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.system.Facility;
import com.telnevio.system.SanitySystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

/**
 * Each test builds its own scene in the "arena" template. Tests that change level-wide Facility
 * state (leaks, power, hacks, lockdowns) each sit in their own batch and call Facility.reset
 * before and after, so state left by one test cannot make another pass or fail.
 */
public final class ScpGameTests {

    /* ---------------------------------------------------------------------- */
    /*  Facility systems: minds, containment, light and air                   */
    /* ---------------------------------------------------------------------- */

    @GameTest(template = "arena", batch = "facility_gas", timeoutTicks = 80)
    public static void scp008GasChokesUntilTheExtractorsRun(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Facility.reset(level);

        helper.setBlock(8, 2, 8, ModBlocks.SCP008.get().defaultBlockState());
        helper.setBlock(14, 2, 8, ModBlocks.EXTRACTOR_PANEL.get().defaultBlockState());
        roof(helper, 10, 8); // indoors: the leak cannot escape to the sky
        ServerPlayer player = survivor(helper, 10.5D, 8.5D, 0.0F, 0.0F);
        // This survivor stands one block from the first, so both breathe the same leak and the
        // helmet is the only difference between them.
        ServerPlayer suited = survivor(helper, 10.5D, 9.5D, 0.0F, 0.0F);
        suited.setItemSlot(EquipmentSlot.HEAD, new ItemStack((ItemLike) ModItems.HAZMAT_HELMET.get()));

        helper.assertTrue(Scp008Block.rupture(level, helper.absolutePos(new BlockPos(8, 2, 8))),
                "the canister should start leaking");
        helper.assertTrue(Facility.isToxic(level, player.getEyePosition()),
                "the air next to SCP-008 should be contaminated");

        int air = player.getAirSupply();
        for (int i = 0; i < 10; i++) {
            Facility.tickPlayer(player);
            Facility.tickPlayer(suited);
        }
        // Ten ticks must take more than 50 air, so contaminated air has to drain over 5 air per
        // tickPlayer call on average.
        helper.assertTrue(player.getAirSupply() < air - 50,
                "contaminated air should drain the air bar fast");
        // This is exact equality with the maximum. The helmet wearer must lose no air at all, not
        // merely less than the bare-faced survivor.
        helper.assertTrue(suited.getAirSupply() == suited.getMaxAirSupply(),
                "a sealed HAZMAT helmet should filter the air");

        int cleared = ExtractorPanelBlock.switchOn(level, helper.absolutePos(new BlockPos(14, 2, 8)));
        // Exactly one leak must be cleared: the single ruptured SCP-008 canister.
        helper.assertTrue(cleared == 1, "the extractors should blow the leak out");
        helper.assertFalse(Facility.isToxic(level, player.getEyePosition()), "the air should be clean after venting");

        Facility.reset(level);
        cleanup(helper, player, suited);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility_fuse", timeoutTicks = 80)
    public static void blownFuseDarkensTheHallUntilRewired(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Facility.reset(level);

        helper.setBlock(6, 5, 6, ModBlocks.LAB_LIGHT.get().defaultBlockState());
        helper.setBlock(8, 5, 6, ModBlocks.EMERGENCY_LIGHT.get().defaultBlockState());
        helper.setBlock(10, 2, 6, ModBlocks.FUSE_BOX.get().defaultBlockState());
        // setBlock takes coordinates relative to the test structure, while Facility, ToolkitItem
        // and block state lookups take absolute positions, hence absolutePos.
        BlockPos light = helper.absolutePos(new BlockPos(6, 5, 6));
        BlockPos fuse = helper.absolutePos(new BlockPos(10, 2, 6));

        helper.assertTrue(Facility.sabotageFuse(level, fuse), "the fuse box should blow");
        helper.assertFalse(level.getBlockState(light).getValue(LabLightBlock.LIT), "the lab light should die with its fuse");
        helper.assertTrue(Facility.isPowerCut(level, light), "the hall should have no power");

        ServerPlayer player = survivor(helper, 10.5D, 8.5D, 180.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TOOLKIT.get()));

        // succeed is called only inside the delayed callback, so the test cannot pass before these
        // checks run. The 15-tick delay has to stay below the 80-tick timeout.
        helper.runAfterDelay(15L, () -> {
            helper.assertTrue(level.getBlockState(helper.absolutePos(new BlockPos(8, 5, 6)))
                    .getBlock() instanceof EmergencyLightBlock, "the emergency light should still be there");
            helper.assertTrue(ToolkitItem.finishRepair(player, fuse), "a solved wire puzzle should rewire the box");
            helper.assertTrue(level.getBlockState(light).getValue(LabLightBlock.LIT), "the light should come back");
            helper.assertFalse(level.getBlockState(fuse).getValue(FuseBoxBlock.BROKEN), "the box should be whole again");

            Facility.reset(level);
            cleanup(helper, player);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "facility_blackout", timeoutTicks = 80)
    public static void blackoutKillsTheLightsAndTheConsoleRestoresThem(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Facility.reset(level);

        helper.setBlock(6, 5, 6, ModBlocks.LAB_LIGHT.get().defaultBlockState());
        helper.setBlock(12, 2, 6, ModBlocks.CONTROL_CONSOLE.get().defaultBlockState());
        BlockPos light = helper.absolutePos(new BlockPos(6, 5, 6));

        Facility.blackout(level, light, 8, 600);
        helper.assertTrue(Facility.blackoutActive(level), "the blackout should be running");
        helper.assertFalse(level.getBlockState(light).getValue(LabLightBlock.LIT), "every lab light should go out");

        ServerPlayer player = survivor(helper, 12.5D, 8.5D, 180.0F, 0.0F);
        helper.assertTrue(ControlConsoleBlock.run(level, helper.absolutePos(new BlockPos(12, 2, 6)), player,
                ControlConsoleBlock.Action.RESTORE_POWER), "the console should take the command");
        helper.assertFalse(Facility.blackoutActive(level), "restoring power should end the blackout");
        helper.assertTrue(level.getBlockState(light).getValue(LabLightBlock.LIT), "the lights should come back on");

        Facility.reset(level);
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility_079", timeoutTicks = 80)
    public static void scp079SealsTheDoorsAndLoopsTheCameras(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Facility.reset(level);

        BlockPos master = placeDoor(helper, 12, 2, 12, Direction.NORTH, 0);
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(master);
        // The door starts open, so SCP-079 closing it shows up in isOpenTarget.
        door.setOpen(true, false);
        helper.setBlock(4, 2, 4, ModBlocks.SCP079.get().defaultBlockState());

        ServerPlayer player = survivor(helper, 12.5D, 14.5D, 180.0F, 0.0F);
        // Action 0 is the one this test expects to slam and seal the door. Action 1, further down,
        // loops the cameras.
        Scp079Block.act(level, helper.absolutePos(new BlockPos(4, 2, 4)), player, 0);
        helper.assertFalse(door.isOpenTarget(), "SCP-079 should slam the door on the survivor");
        helper.assertTrue(Facility.isHacked(level, master), "the door should be sealed by the hack");

        // a hacked door shrugs off even the top keycard
        AbstractHeavyDoorBlock.operate(level, master, level.getBlockState(master), player, 5);
        helper.assertFalse(door.isOpenTarget(), "not even a level 5 card opens a hacked door");

        Scp079Block.act(level, helper.absolutePos(new BlockPos(4, 2, 4)), player, 1);
        helper.assertTrue(Facility.camerasLooping(level), "the CCTV feeds should be on a loop");

        // a reboot clears the hack again
        Facility.reboot079(level);
        helper.assertFalse(Facility.isHacked(level, master), "a reboot should release the doors");
        helper.assertFalse(Facility.camerasLooping(level), "a reboot should bring the live feeds back");

        Facility.reset(level);
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility_console", timeoutTicks = 80)
    public static void controlConsoleLockdownNeedsClearance(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Facility.reset(level);

        BlockPos master = placeDoor(helper, 12, 2, 12, Direction.NORTH, 0);
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(master);
        helper.setBlock(6, 2, 6, ModBlocks.CONTROL_CONSOLE.get().defaultBlockState());
        BlockPos console = helper.absolutePos(new BlockPos(6, 2, 6));

        ServerPlayer player = survivor(helper, 6.5D, 8.5D, 180.0F, 0.0F);
        helper.assertTrue(ControlConsoleBlock.run(level, console, player, ControlConsoleBlock.Action.OPEN_DOORS),
                "doors open from the console");
        helper.assertTrue(door.isOpenTarget(), "the console should open the door");

        // an empty hand is not clearance 4
        helper.assertFalse(ControlConsoleBlock.run(level, console, player, ControlConsoleBlock.Action.LOCKDOWN),
                "a lockdown without clearance 4 must be refused");

        // Index 3 of KEYCARDS is the card the assertions treat as clearance level 4.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KEYCARDS.get(3).get()));
        // The lockdown is tried again 30 ticks after the card is handed over, well inside the
        // 80-tick timeout. succeed stays inside the callback so the checks always run first.
        helper.runAfterDelay(30L, () -> {
            helper.assertTrue(ControlConsoleBlock.run(level, console, player, ControlConsoleBlock.Action.LOCKDOWN),
                    "a level 4 card authorises the lockdown");
            helper.assertFalse(door.isOpenTarget(), "the lockdown should close the door");
            helper.assertTrue(Facility.isHacked(level, master), "the lockdown should seal the door");

            Facility.reset(level);
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /* ---------------------------------------------------------------------- */
    /*  Drone, secondary items and SCP entities                               */
    /* ---------------------------------------------------------------------- */

    @GameTest(template = "arena", batch = "facility", timeoutTicks = 80)
    public static void reconDroneFliesAndComesHome(final GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5D, 5.5D, 0.0F, 0.0F);
        DroneEntity drone = DroneEntity.launch(player, 400);
        helper.assertTrue(drone != null && DroneEntity.of(player) == drone,
                "the drone should launch for its pilot");

        // The starting z is captured before steering, so the check measures only movement caused
        // by the forward command.
        double z = drone.getZ();
        drone.control(1, 0, 0, 0.0F); // forward
        helper.runAfterDelay(10L, () -> {
            // Yaw 0 faces south (+Z), so forward flight must add more than one block of z within
            // 10 ticks.
            helper.assertTrue(drone.getZ() > z + 1.0D,
                    "forward on the sticks should fly the drone ahead (south at yaw 0)");
            drone.recall();
            helper.assertTrue(drone.isRemoved(), "a recalled drone leaves the world");
            // Recall must both remove the drone entity and give the RECON_DRONE item back to the
            // pilot's main inventory.
            helper.assertTrue(Compat.mainItems(player.getInventory()).stream()
                    .anyMatch(s -> s.is(ModItems.RECON_DRONE.get())), "the drone should be back in the pilot's pocket");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "facility")
    public static void amnesticsClearTheMindAndMakeChaosForget(final GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5D, 5.5D, 0.0F, 0.0F);
        // Sanity starts at 12, so a rise to 100 can only come from the amnestic.
        SanitySystem.setSanity(player, 12.0F);

        // an amnestic dart fully restores the sanity
        AmnesticItem.inject(player, 'B');
        helper.assertTrue(SanitySystem.getSanity(player) >= 100.0F, "an amnestic should bring sanity back to 100%");

        // a drugged insurgent stands down: it forgets the survivor is its enemy
        ChaosEntity raider = (ChaosEntity) helper.spawn(ModEntities.CHAOS.get(),
                new BlockPos(5, 2, 12));
        helper.assertTrue(raider.isEnemy(player), "an insurgent wants the survivor dead");
        raider.forget(ModItems.AMNESTIC_A.get().forgetTicks());
        helper.assertFalse(raider.isEnemy(player), "a darted insurgent forgets the survivor is the enemy");
        helper.assertTrue(raider.getTarget() == null, "and drops its target");

        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility")
    public static void flashlightBatteryRunsDown(final GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5D, 5.5D, 0.0F, 0.0F);
        ItemStack torch = new ItemStack(ModItems.FLASHLIGHT.get());
        torch.setDamageValue(torch.getMaxDamage() - 2); // two seconds of power left
        player.setItemInHand(InteractionHand.MAIN_HAND, torch);

        helper.assertTrue(FlashlightItem.toggle(player, player.getMainHandItem()), "the flashlight should switch on");
        helper.assertFalse(FlashlightItem.shining(player).isEmpty(), "it shines from the hand");

        // The stack was left with two units of charge, so each tickSecond must spend one. After
        // the second call the light has to be out.
        FlashlightItem.tickSecond(player);
        FlashlightItem.tickSecond(player);
        helper.assertTrue(FlashlightItem.shining(player).isEmpty(), "a flat battery leaves you in the dark");

        FlashlightItem.recharge(player.getMainHandItem());
        // Recharging must fill the battery to exactly 360, not just lift it above zero.
        helper.assertTrue(FlashlightItem.charge(player.getMainHandItem()) == 360,
                "a battery fills it up");
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility")
    public static void paVoiceCallsTheSurvivorByName(final GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5D, 5.5D, 0.0F, 0.0F);
        // Sanity starts at 80, so any loss from the PA call shows as a value below it.
        SanitySystem.setSanity(player, 80.0F);

        Facility.callByName(player);
        helper.assertTrue(SanitySystem.getSanity(player) < 80.0F,
                "hearing your name over the PA should cost sanity");

        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility", timeoutTicks = 60)
    public static void scpsLeaveTracesAndRemains(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(6, 2, 6));
        helper.assertTrue(Facility.leaveTrace(level, at, false), "claw marks should be left on the floor");
        helper.assertTrue(level.getBlockState(at).is(ModBlocks.CLAW_MARKS.get()), "the claw marks are there");

        // staff killed by an SCP leave their remains behind
        ScpEntity killer = (ScpEntity) helper.spawn(ModEntities.SCP049.get(),
                new BlockPos(12, 2, 12));
        ResearcherEntity victim = (ResearcherEntity) helper.spawn(ModEntities.RESEARCHER.get(),
                new BlockPos(10, 2, 10));
        // 500 damage kills the researcher in one hit, and mobAttack(killer) credits the death to
        // SCP-049 so the remains rule applies. The remains are then looked for at the researcher's
        // spawn cell.
        Compat.hurt(victim, level.damageSources().mobAttack(killer), 500.0F);
        // The check waits five ticks instead of looking in the same tick as the kill.
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(level.getBlockState(helper.absolutePos(new BlockPos(10, 2, 10)))
                    .is(ModBlocks.STAFF_REMAINS.get()), "staff killed by an SCP should leave their remains");
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "facility", timeoutTicks = 60)
    public static void infectedStaffOnlyMovesBehindYourBack(final GameTestHelper helper) {
        InfectedStaffEntity infected = (InfectedStaffEntity) helper.spawn(
                ModEntities.INFECTED_STAFF.get(), new BlockPos(8, 2, 14));
        // Yaw 0 faces south (+Z), so from z 8.5 the survivor looks straight at the infected at z
        // 14.
        ServerPlayer player = survivor(helper, 8.5D, 8.5D, 0.0F, 0.0F);
        helper.assertFalse(infected.behindBackOf(player), "looked at, it is just a colleague standing there");
        // turn the survivor's back on it
        player.setYRot(180.0F);
        // Head yaw is turned along with body yaw, so both face north (-Z) and the infected at z 14
        // ends up directly behind.
        player.setYHeadRot(180.0F);
        helper.assertTrue(infected.behindBackOf(player), "back turned: it comes for you");
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility", timeoutTicks = 60)
    public static void scp372LeavesDirectSight(final GameTestHelper helper) {
        Scp372Entity jumper = (Scp372Entity) helper.spawn(ModEntities.SCP372.get(),
                new BlockPos(8, 2, 13));
        // Standing at z 8.5 with yaw 0 (south), the survivor looks straight at SCP-372 at z 13, so
        // its angle from the look starts near zero.
        ServerPlayer player = survivor(helper, 8.5D, 8.5D, 0.0F, 0.0F);
        // looked straight at it: inside the survivor's forward cone
        helper.assertTrue(Scp372Entity.angleFromLook(player, jumper) < 30.0D, "it starts dead ahead");
        helper.assertTrue(jumper.jumpAway(player), "looked at directly, SCP-372 should jump away");
        // after the jump it should be outside that cone
        helper.assertTrue(Scp372Entity.angleFromLook(player, jumper) > 30.0D,
                "it should end up at the edge of sight or behind");
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility", timeoutTicks = 100)
    public static void scp0871ShrinksFromTheLight(final GameTestHelper helper) {
        // Glowstone one block below and above the spawn row, one block over in z, lights up
        // SCP-087-1. It then has 60 ticks to vanish, inside the 100-tick timeout.
        helper.setBlock(8, 2, 8, Blocks.GLOWSTONE);
        helper.setBlock(8, 5, 8, Blocks.GLOWSTONE);
        Scp0871Entity face = (Scp0871Entity) helper.spawn(ModEntities.SCP0871.get(),
                new BlockPos(8, 3, 9));
        helper.runAfterDelay(60L, () -> {
            helper.assertTrue(face.isRemoved(), "SCP-087-1 should vanish when it is lit up");
            helper.succeed();
        });
    }

    /* ---------------------------------------------------------------------- */
    /*  Items, entities and manuals                                           */
    /* ---------------------------------------------------------------------- */

    @GameTest(template = "arena", batch = "facility")
    public static void mtfTreatsClassDJumpsuitsAsEscapees(final GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5D, 5.5D, 0.0F, 0.0F);
        MtfEntity mtf = (MtfEntity) helper.spawn(ModEntities.MTF.get(), new BlockPos(5, 2, 12));
        helper.assertFalse(mtf.isEnemy(player), "the MTF escorts survivors");
        // Only the chest slot changes between the two checks, so the jumpsuit alone must turn the
        // MTF hostile.
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack((ItemLike) ModItems.CLASS_D_JUMPSUIT.get()));
        helper.assertTrue(mtf.isEnemy(player), "an orange jumpsuit makes the survivor an escaped Class-D to the MTF");
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility")
    public static void fieldManualCoversEveryMechanic(final GameTestHelper helper) {
        // Both packaged languages must carry the full manual.
        for (String lang : new String[] {"en_us", "es_es"}) {
            String json;
            try (InputStream in = ScpGameTests.class.getResourceAsStream("/assets/telnevio/lang/" + lang + ".json")) {
                // A missing lang file fails here, because the assertion throws before readAllBytes
                // is reached.
                helper.assertTrue(in != null, lang + " should be packaged");
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A read error is rethrown unchecked, which fails the test.
                throw new IllegalStateException(e);
            }
            // Every manual entry needs both a title and a body key in each language. The
            // surrounding quotes make each key match whole, not as part of a longer key.
            for (String entry : FieldManualItem.ENTRIES) {
                helper.assertTrue(json.contains("\"guide.telnevio." + entry + ".title\"")
                                && json.contains("\"guide.telnevio." + entry + ".body\""),
                        "the field manual (" + lang + ") is missing the entry " + entry);
            }
        }
        helper.succeed();
    }
}
