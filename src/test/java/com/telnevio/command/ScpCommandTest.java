/*
 * Runs the /scp command's subcommands through a dispatcher that is filled by posting
 * RegisterCommandsEvent, collecting each feedback message's text in a list. The tests cover sanity
 * set and get, breach start, status, stop and release, pocket send, leave and rebuild, light
 * flicker, forced blinking, and the cases where a command is refused. Commands name the test
 * player as survivor, and the changes land on the player object held here, so that name resolves
 * to it. Unless a test says otherwise, commands run at gamemaster level with no source entity.
 */
package com.telnevio.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.telnevio.ScpConfig;
import com.telnevio.TestWorld;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModTags;
import com.telnevio.system.BlinkSystem;
import com.telnevio.system.LightFlicker;
import com.telnevio.system.PocketDimension;
import com.telnevio.system.SanitySystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

/** Job 12, the /scp command: run through the dispatcher that RegisterCommandsEvent fills. */
class ScpCommandTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<String> feedback = new ArrayList<>();

    /**
     * The constructor runs once per test, so every test gets its own dispatcher with /scp
     * registered and an empty feedback list.
     */
    ScpCommandTest() {
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    private int run(String command, PermissionSet permissions, Entity entity) throws CommandSyntaxException {
        // The source stands at the origin in the overworld, and every message sent back to it is
        // appended to feedback as text.
        return dispatcher.execute(command, new CommandSourceStack(message -> feedback.add(message.getString()),
                Vec3.ZERO, level, permissions, entity));
    }

    private int run(String command) throws CommandSyntaxException {
        // With no source entity, the player forms must name a player or use a selector.
        return run(command, LevelBasedPermissionSet.GAMEMASTER, null);
    }

    @Test
    void sanityIsSetAndReadBackForANamedPlayer() throws Exception {
        // The command returns 1, and the stored sanity keeps the fraction, 42.6.
        assertEquals(1, run("/scp sanity set survivor 42.6"));
        assertEquals(42.6f, SanitySystem.getSanity(player));
        // get returns the sanity rounded to the nearest whole number, so 42.6 gives 43, not 42.
        assertEquals(43, run("scp sanity get survivor"));
        assertEquals(List.of("command.telnevio.sanity.set", "command.telnevio.sanity.get"), feedback);
    }

    @Test
    void breachStartsRefusesSleepAndIsStoppedAgain() throws Exception {
        // status returns 0 while no breach is running and 1 while one is.
        assertEquals(0, run("scp breach status"));
        run("scp breach start");
        assertEquals(1, run("scp breach status"));
        assertTrue(TestWorld.messages(player).contains("message.telnevio.breach.lockdown"), TestWorld.messages(player).toString());

        // Sleeping during a breach is refused with a message to the player.
        PlayerSleepInBedEvent.BUS.post(new PlayerSleepInBedEvent(player));
        assertTrue(TestWorld.messages(player).contains("message.telnevio.no_sleep_breach"), TestWorld.messages(player).toString());

        run("scp breach stop");
        assertEquals(0, run("scp breach status"));
        // There is one feedback line per run call, in call order: status, start, status, stop,
        // status.
        assertEquals(List.of("command.telnevio.breach.inactive", "command.telnevio.breach.started",
                "command.telnevio.breach.active", "command.telnevio.breach.stopped",
                "command.telnevio.breach.inactive"), feedback);
    }

    @Test
    void releaseLetsScpsOutAwayFromThePlayerUpToTheCap() throws Exception {
        // Lays a 101 by 101 stone floor at y 63, from −50 to 50 on both axes, so released SCPs
        // have ground around the player.
        for (int x = -50; x <= 50; x++) {
            for (int z = -50; z <= 50; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        player.setPos(0.5, 64, 0.5);
        int released = 0;
        // Four release calls are enough to reach the per-player cap, and the total they report
        // must equal the cap exactly.
        for (int i = 0; i < 4; i++) {
            released += run("scp breach release survivor");
        }
        List<? extends ScpEntity> loose = level.getEntities(EntityTypeTest.forClass(ScpEntity.class), ScpEntity::isBreachSpawn);
        assertEquals(ScpConfig.BREACH_MAX_SCPS_PER_PLAYER.get(), released);
        assertEquals(released, loose.size());
        // Each breach spawn must stand more than 11 blocks from the player.
        assertTrue(loose.stream().allMatch(scp -> scp.distanceTo(player) > 11), loose.toString());
    }

    @Test
    void pocketSendTakesThePlayerIntoTheBuiltHubLeaveBringsThemBackAndRebuildRestoresTheHub() throws Exception {
        player.setPos(10.5, 64, -3.5);
        // From 10.5, 64, −3.5 the block position is 10, 64, −4; this is what the return trip is
        // measured against.
        BlockPos taken = player.blockPosition();

        assertEquals(1, run("scp pocket send survivor"));
        // After send, the player's level is the pocket dimension, which is kept here for the
        // rebuild check.
        ServerLevel pocket = player.level();
        assertEquals(ModTags.POCKET_DIMENSION, pocket.dimension());
        assertTrue(pocket.getBlockState(PocketDimension.HUB.below()).is(ModBlocks.CORRODED_STONE.get())
                || pocket.getBlockState(PocketDimension.HUB.below()).is(ModBlocks.GLOWING_CORROSION.get()));
        // The return attachment is active while the player is inside and inactive once they have
        // left.
        assertTrue(ModAttachments.POCKET_RETURN.get(player).active());

        assertEquals(1, run("scp pocket leave survivor"));
        assertEquals(level, player.level());
        assertTrue(player.blockPosition().closerThan(taken, 2.0), player.blockPosition().toString());
        assertFalse(ModAttachments.POCKET_RETURN.get(player).active());

        // Removing the hub floor block gives rebuild something to restore.
        pocket.setBlock(PocketDimension.HUB.below(), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(1, run("scp pocket rebuild"));
        assertFalse(pocket.getBlockState(PocketDimension.HUB.below()).isAir());
    }

    @Test
    void flickerPutsOutAtMostSixLightsAroundTheSourceUntilTheyComeBackOn() throws Exception {
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(level.getServer()));
        // Places eight glowstone blocks at x −4 to 3, which is more than MAX_ACTIVE when that is
        // six.
        for (int x = -4; x < 4; x++) {
            level.setBlock(new BlockPos(x, 1, 0), Blocks.GLOWSTONE.defaultBlockState(), 3);
        }
        // The command returns how many lights it put out, which is capped at MAX_ACTIVE even
        // though there are eight in range.
        assertEquals(LightFlicker.MAX_ACTIVE, run("scp flicker 8"));
        int out = 0;
        for (int x = -4; x < 4; x++) {
            out += level.getBlockState(new BlockPos(x, 1, 0)).is(ModBlocks.FLICKER_HOLDER.get()) ? 1 : 0;
        }
        assertEquals(LightFlicker.MAX_ACTIVE, out);
        // After 80 ticks every swapped block is glowstone again, and no flicker is left active.
        TestWorld.tick(level, 80);
        for (int x = -4; x < 4; x++) {
            assertTrue(level.getBlockState(new BlockPos(x, 1, 0)).is(Blocks.GLOWSTONE));
        }
        assertEquals(0, LightFlicker.activeCount(level));
    }

    @Test
    void blinkClosesThePlayersEyesForTheGivenTicks() throws Exception {
        // With no source entity, @p picks the player nearest the origin.
        assertEquals(1, run("scp blink @p 30"));
        assertTrue(BlinkSystem.eyesClosed(player));
        assertEquals(30, ModAttachments.HORROR_STATE.get(player).eyesClosedTicks);
    }

    @Test
    void theCommandIsRefusedBelowGamemasterPlayerFormsNeedAPlayerAndArgumentsOutOfRange() {
        // A moderator is below gamemaster, so the command fails to parse for them. The same
        // happens with a missing player, an unknown name, and a sanity of 500, which is out of
        // range. None of them runs, so feedback stays empty.
        assertThrows(CommandSyntaxException.class,
                () -> run("scp sanity get survivor", LevelBasedPermissionSet.MODERATOR, player));
        assertThrows(CommandSyntaxException.class, () -> run("scp sanity get"));
        assertThrows(CommandSyntaxException.class, () -> run("scp sanity get nobody"));
        assertThrows(CommandSyntaxException.class, () -> run("scp sanity set survivor 500"));
        assertTrue(feedback.isEmpty());
    }
}
