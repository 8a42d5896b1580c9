/*
 * Minecraft game tests for the mod's anomalies, staff, blocks, items, generated sites and
 * facility-wide systems, each a static method run inside the "arena" structure template. Most
 * tests build their own scene: blocks through GameTestHelper.setBlock or Level.setBlock, mobs
 * through helper.spawn, and a real server-side player through survivor, which joins the server
 * over an in-memory channel. Each test then calls the mod's static or entity APIs, checks the
 * outcome with helper assertions, and ends with succeed, with succeedWhen (re-checked every tick
 * until it holds or the timeout runs out) or with a callback scheduled for a later tick. Tests
 * that touch level-wide state such as Facility, Decontamination, Evacuation or Recontainment reset
 * it around their work, and survivors are taken off the player list again through cleanup so they
 * do not linger into later tests.
 */
package com.telnevio.gametest;

import com.mojang.authlib.GameProfile;
import com.telnevio.Compat;
import com.telnevio.ScpConfig;
import com.telnevio.TelneVio;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.block.ControlConsoleBlock;
import com.telnevio.block.DisplayCaseBlock;
import com.telnevio.block.EmergencyLightBlock;
import com.telnevio.block.ExtractorPanelBlock;
import com.telnevio.block.FlickerLightBlock;
import com.telnevio.block.FuseBoxBlock;
import com.telnevio.block.HeavyDoorBlock;
import com.telnevio.block.KeycardReaderBlock;
import com.telnevio.block.LabLightBlock;
import com.telnevio.block.PocketExitBlock;
import com.telnevio.block.Scp008Block;
import com.telnevio.block.Scp012Block;
import com.telnevio.block.Scp019Block;
import com.telnevio.block.Scp079Block;
import com.telnevio.block.Scp1162Block;
import com.telnevio.block.Scp1609Block;
import com.telnevio.block.Scp261Block;
import com.telnevio.block.Scp294Block;
import com.telnevio.block.Scp330Block;
import com.telnevio.block.Scp914Block;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.entity.ArmedStaffEntity;
import com.telnevio.entity.ChaosEntity;
import com.telnevio.entity.ClassDEntity;
import com.telnevio.entity.DeconTechnicianEntity;
import com.telnevio.entity.DroneEntity;
import com.telnevio.entity.EngineerEntity;
import com.telnevio.entity.FriendlyScpEntity;
import com.telnevio.entity.GuardEntity;
import com.telnevio.entity.InfectedStaffEntity;
import com.telnevio.entity.JanitorEntity;
import com.telnevio.entity.MedicEntity;
import com.telnevio.entity.MtfEntity;
import com.telnevio.entity.PsychologistEntity;
import com.telnevio.entity.QuartermasterEntity;
import com.telnevio.entity.ResearcherEntity;
import com.telnevio.entity.Scp0192Entity;
import com.telnevio.entity.Scp0492Entity;
import com.telnevio.entity.Scp049Entity;
import com.telnevio.entity.Scp053Entity;
import com.telnevio.entity.Scp058Entity;
import com.telnevio.entity.Scp073Entity;
import com.telnevio.entity.Scp076Entity;
import com.telnevio.entity.Scp0871Entity;
import com.telnevio.entity.Scp096Entity;
import com.telnevio.entity.Scp1000Entity;
import com.telnevio.entity.Scp1048AEntity;
import com.telnevio.entity.Scp1048Entity;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.entity.Scp1440Entity;
import com.telnevio.entity.Scp1471Entity;
import com.telnevio.entity.Scp1499Entity;
import com.telnevio.entity.Scp1507Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.Scp1867Entity;
import com.telnevio.entity.Scp2006Entity;
import com.telnevio.entity.Scp2521Entity;
import com.telnevio.entity.Scp280Entity;
import com.telnevio.entity.Scp2845Entity;
import com.telnevio.entity.Scp3008Entity;
import com.telnevio.entity.Scp3199EggEntity;
import com.telnevio.entity.Scp3199Entity;
import com.telnevio.entity.Scp343Entity;
import com.telnevio.entity.Scp372Entity;
import com.telnevio.entity.Scp4271Entity;
import com.telnevio.entity.Scp457Entity;
import com.telnevio.entity.Scp507Entity;
import com.telnevio.entity.Scp529Entity;
import com.telnevio.entity.Scp610Entity;
import com.telnevio.entity.Scp650Entity;
import com.telnevio.entity.Scp662Entity;
import com.telnevio.entity.Scp682Entity;
import com.telnevio.entity.Scp811Entity;
import com.telnevio.entity.Scp8602Entity;
import com.telnevio.entity.Scp912Entity;
import com.telnevio.entity.Scp939Entity;
import com.telnevio.entity.Scp966Entity;
import com.telnevio.entity.Scp999Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.entity.StaffEntity;
import com.telnevio.item.AmnesticItem;
import com.telnevio.item.ClearanceProgrammerItem;
import com.telnevio.item.ContainmentCapsuleItem;
import com.telnevio.item.E11Item;
import com.telnevio.item.FieldManualItem;
import com.telnevio.item.FlashGrenadeItem;
import com.telnevio.item.FlashlightItem;
import com.telnevio.item.NightVisionGogglesItem;
import com.telnevio.item.ScpObjectItem;
import com.telnevio.item.TaserItem;
import com.telnevio.item.ToolkitItem;
import com.telnevio.item.VestAccessoryItem;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModTags;
import com.telnevio.registry.RegEntry;
import com.telnevio.system.AlphaWarhead;
import com.telnevio.system.BlinkSystem;
import com.telnevio.system.BreachManager;
import com.telnevio.system.Cctv;
import com.telnevio.system.ChainBreach;
import com.telnevio.system.Decontamination;
import com.telnevio.system.Evacuation;
import com.telnevio.system.Facility;
import com.telnevio.system.FieldKit;
import com.telnevio.system.HitStyle;
import com.telnevio.system.LightFlicker;
import com.telnevio.system.LightsOut;
import com.telnevio.system.Lockdown;
import com.telnevio.system.NightShift;
import com.telnevio.system.PlayerHorrorState;
import com.telnevio.system.PocketDimension;
import com.telnevio.system.Recontainment;
import com.telnevio.system.SanitySystem;
import com.telnevio.system.SiteProtocols;
import com.telnevio.system.Stun;
import com.telnevio.system.TacticalVest;
import com.telnevio.world.LabLayout;
import io.netty.channel.embedded.EmbeddedChannel;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.commands.PlaceCommand;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * All coordinates a test passes to GameTestHelper are relative to the placed arena;
 * helper.absolutePos and helper.absoluteVec turn them into world coordinates, and the mod's own
 * static calls (Facility, Cctv, LightFlicker and so on) are always handed those absolute
 * positions. Mixing the two would aim at a different block, so relative values only ever go to
 * helper methods.
 */
public final class ScpGameTests {

    /** Structure template the tests run in. */
    private static final String ARENA = "arena";
    /** Height at which the tests place players and entities. */
    private static final int FLOOR = 2;

    /**
     * Holds nothing but static members, so the private constructor keeps anyone from making an
     * instance.
     */
    private ScpGameTests() {}

    /** Adds a real (embedded-channel) player at a position relative to the arena. */
    private static ServerPlayer survivor(GameTestHelper helper, double x, double z, float yaw, float pitch) {
        // The player is built against the test's own level and server, so it joins in the same
        // dimension as the arena it is about to be placed in.
        var server = helper.getLevel().getServer();
        // A fresh random UUID per call keeps several survivors in one test distinct on the player
        // list even though every profile carries the same name.
        var cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "survivor"), false);
        // The anonymous subclass is needed because the two flags are overridden below; everything
        // else is plain ServerPlayer behaviour.
        ServerPlayer player = new ServerPlayer(server, helper.getLevel(), cookie.gameProfile(),
                ClientInformation.createDefault()) {
            // Pin both flags so the player always counts as a survival player.
            @Override
            public boolean isSpectator() { return false; }

            @Override
            public boolean isCreative() { return false; }
        };
        // A serverbound Connection with no socket behind it; the player list needs a connection to
        // build the player's network listener.
        var connection = new Connection(PacketFlow.SERVERBOUND);
        // Wrapping the connection in Netty's EmbeddedChannel registers it as the channel's handler
        // and activates it, so packets sent to the player are written into memory rather than
        // dropped or failing on a missing network.
        new EmbeddedChannel(connection);
        // Joining through the player list is what makes the survivor show up in lookups over the
        // server's players; cleanup undoes exactly this step by removing it again.
        server.getPlayerList().placeNewPlayer(connection, player, cookie);
        // Set after the join so the game mode chosen for new players does not override it.
        player.setGameMode(GameType.SURVIVAL);
        // No grace period for the test player.
        ModAttachments.HORROR_STATE.get(player).graceTicks = 0;
        // The height is fixed to FLOOR and only x and z come from the caller; for example
        // survivor(helper, 12, 20, ...) stands the player at arena (12, 2, 20) before conversion
        // to world coordinates.
        Vec3 pos = helper.absoluteVec(new Vec3(x, FLOOR, z));
        // Yaw follows Minecraft's convention: 0 looks south (+z), 180 north (-z), 90 west (-x) and
        // -90 east (+x). Positive pitch tilts the view downward, negative upward.
        Compat.moveTo(player, pos.x, pos.y, pos.z, yaw, pitch);
        // Keeps the head turned the same way as the body from the first tick, so any check reading
        // the head yaw agrees with the yaw passed in.
        player.setYHeadRot(yaw);
        // Presets the tick counter to 100 instead of 0, so code that looks at how long the player
        // has existed sees it as already established.
        player.tickCount = 100;
        // Marks the client side as loaded; with an embedded channel there is no real client that
        // could ever report this.
        player.setClientLoaded(true);
        return player;
    }

    /**
     * Distance in the x-z plane only, so a mob stepping up or down a block does not count as
     * closing in or moving away. For a = (0, 0, 0) and b = (3, 5, 4) it gives sqrt(9 + 16) = 5,
     * ignoring the 5 in y.
     */
    private static double horizontal(Vec3 a, Vec3 b) {
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.z - b.z) * (a.z - b.z));
    }

    /**
     * Removes each given player from the server's player list; with no arguments it does nothing.
     * Tests call it as their last step, inside the success callback when they finish late.
     */
    private static void cleanup(GameTestHelper helper, ServerPlayer... players) {
        for (ServerPlayer player : players) {
            helper.getLevel().getServer().getPlayerList().remove(player);
        }
    }

    /** Turns the entity's body and head to the given yaw. */
    private static void face(ScpEntity entity, float yaw) {
        // Yaw, head yaw and body yaw are all set to the same value so that whichever of the three
        // a gaze or facing check reads, it sees this one. Tests that must hold a facing call this
        // again every tick through onEachTick.
        entity.setYRot(yaw);
        entity.setYHeadRot(yaw);
        entity.yBodyRot = yaw;
    }

    /** State of heavy-door part 1 with the given facing, open flag and lock level. */
    private static BlockState door(Direction facing, boolean open, int lock) {
        // Part index 1 is the state placeDoor puts at the master position; the other parts of the
        // door are derived from it by placeParts.
        return AbstractHeavyDoorBlock.partState(1, facing, open, lock);
    }

    /** Places a closed heavy door with its master at the given relative position; returns the master's absolute position. */
    private static BlockPos placeDoor(GameTestHelper helper, int x, int y, int z,
                                      Direction facing, int lock) {
        // The caller's relative coordinates are converted once here, and the absolute master
        // position is what every door call later takes.
        BlockPos master = helper.absolutePos(new BlockPos(x, y, z));
        BlockState state = door(facing, false, lock);
        // Flag 3 updates neighbours and sends the change to clients. Placing the master first
        // creates the HeavyDoorBlockEntity that tests fetch at this position.
        helper.getLevel().setBlock(master, state, 3);
        // Builds the remaining parts of the same door from the closed master state, so the whole
        // door starts closed with the given lock level.
        AbstractHeavyDoorBlock.placeParts(helper.getLevel(), master, state, 3);
        return master;
    }

    // ==================================================================
    //  SCP-173
    // ==================================================================

    @GameTest(template = ARENA, batch = "scp173_unobserved", timeoutTicks = 100)
    public static void scp173ClosesInWhenUnobserved(GameTestHelper helper) {
        // The player stands at arena (12, 20) facing south, while the statue spawns north of it at
        // z 3.5, i.e. directly behind. The starting gap is about 16.5 blocks.
        ServerPlayer player = survivor(helper, 12, 20, 0, 0); // facing south, away from the statue
        // Spawned with its AI running; the test only watches its position.
        Scp173Entity statue = helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, FLOOR, 3.5));
        // Distance in x-z only; with the numbers above it is about sqrt(0.5² + 16.5²) ≈ 16.5.
        double start = horizontal(statue.position(), player.position());
        // Re-checked every tick up to the 100-tick timeout; it passes once the statue is more than
        // 5 blocks closer than at the start, below about 11.5 blocks.
        helper.succeedWhen(() -> {
            helper.assertTrue(horizontal(statue.position(), player.position()) < start - 5.0,
                    "SCP-173 should close in while nobody looks at it");
            cleanup(helper, player);
        });
    }

    @GameTest(template = ARENA, batch = "scp173_watched", timeoutTicks = 100)
    public static void scp173FreezesWhenWatched(GameTestHelper helper) {
        // Yaw 180 faces north straight at the statue 13.5 blocks away, and pitch 5 tilts the view
        // slightly down toward its body.
        ServerPlayer player = survivor(helper, 12, 20, 180, 5); // looking north at the statue
        // The 400-tick night-vision effect outlasts the 100-tick timeout, so it holds for the
        // whole check.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400));
        Scp173Entity statue = helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, FLOOR, 6.5));
        Vec3 start = statue.position();
        // A single check at tick 50 rather than succeedWhen: a statue that has not moved yet would
        // pass at tick 0, so standing still has to hold over a stretch of time.
        helper.runAtTickTime(50, () -> {
            // Less than 0.01 blocks of horizontal drift counts as frozen.
            helper.assertTrue(horizontal(statue.position(), start) < 0.01,
                    "SCP-173 moved while being watched: " + horizontal(statue.position(), start));
            // Confirms the freeze comes from the statue's own observation check and not from
            // something else holding it in place.
            helper.assertTrue(statue.isObserved(), "the observation raycast should see SCP-173");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    @GameTest(template = ARENA, batch = "scp173_blink", timeoutTicks = 100)
    public static void scp173MovesWhenTheWatcherBlinks(GameTestHelper helper) {
        // Same watcher as the frozen case: 13.5 blocks south of the statue, looking north with a
        // slight downward pitch.
        ServerPlayer player = survivor(helper, 12, 20, 180, 5);
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400));
        Scp173Entity statue = helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, FLOOR, 6.5));
        // The gap at the start, about 13.5 blocks, is the yardstick for both checks below.
        double start = horizontal(statue.position(), player.position());
        helper.runAtTickTime(10, () -> {
            // Still watched: SCP-173 must not have moved yet.
            helper.assertTrue(Math.abs(horizontal(statue.position(), player.position()) - start) < 0.01,
                    "SCP-173 moved before the blink");
            // After confirming the statue is still frozen at tick 10, this forces the watcher to
            // blink; the 200 is passed straight through to BlinkSystem.
            BlinkSystem.forceBlink(player, 200);
        });
        // After the forced blink SCP-173 should have closed in.
        helper.runAtTickTime(40, () -> {
            // Thirty ticks after the forced blink the statue must have closed more than 4 blocks
            // of the roughly 13.5-block gap.
            helper.assertTrue(horizontal(statue.position(), player.position()) < start - 4.0,
                    "SCP-173 should move during the blink");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    @GameTest(template = ARENA, batch = "scp173_snap", timeoutTicks = 60)
    public static void scp173SnapsTheNeckOfAVictimLookingAway(GameTestHelper helper) {
        // The victim stands at (12.5, 12.5) facing south; the statue spawns at z 10.8, about 1.7
        // blocks north and therefore behind it and within reach.
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0); // facing south
        helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, FLOOR, 10.8));
        // Passes on the first tick the victim is no longer alive, within the 60-tick timeout.
        helper.succeedWhen(() -> {
            helper.assertFalse(player.isAlive(), "the victim should be dead");
            cleanup(helper, player);
        });
    }

    // ==================================================================
    //  SCP-096
    // ==================================================================

    @GameTest(template = ARENA, batch = "scp096_gaze", timeoutTicks = 60)
    public static void scp096IsTriggeredByLookingAtItsFace(GameTestHelper helper) {
        // The SCP stands 10 blocks north of where the player will be, both on the x = 12.5 line.
        Scp096Entity shy = helper.spawn(ModEntities.SCP096.get(), new Vec3(12.5, FLOOR, 6.5));
        // Yaw 0 turns its face south, toward the player at z 16.5.
        face(shy, 0); // its face points south
        // The player looks slightly up, at its face.
        ServerPlayer player = survivor(helper, 12.5, 16.5, 180,
                (float) -Math.toDegrees(Math.atan2(0.5 + 0.23, 4 + 6)));
        // Re-applies the facing on every tick so its own AI cannot turn it away. The player's
        // pitch was computed as -atan2(0.5 + 0.23, 4 + 6): atan2(0.73, 10) is about 4.2 degrees,
        // so the pitch is about -4.2, a slight upward look; the 10 equals the z gap between 16.5
        // and 6.5.
        helper.onEachTick(() -> face(shy, 0)); // keep it facing south
        // Passes once SCP-096 is agitated and the viewer's UUID has been added to its target set.
        helper.succeedWhen(() -> {
            helper.assertTrue(shy.getState() == Scp096Entity.State.AGITATED,
                    "SCP-096 should be agitated, is " + shy.getState());
            helper.assertTrue(shy.getTargets().contains(player.getUUID()), "the viewer should be a target");
            cleanup(helper, player);
        });
    }

    @GameTest(template = ARENA, batch = "scp096_back", timeoutTicks = 60)
    public static void scp096IgnoresTheBackOfItsHead(GameTestHelper helper) {
        Scp096Entity shy = helper.spawn(ModEntities.SCP096.get(), new Vec3(12.5, FLOOR, 6.5));
        // Yaw 180 turns its face north, away from the player, who still stands south of it looking
        // at it from behind.
        face(shy, 180); // face turned away: the player looks at the back of its head
        // Same position and upward pitch as in the face test, so the only difference between the
        // two tests is which way SCP-096 faces.
        ServerPlayer player = survivor(helper, 12.5, 16.5, 180,
                (float) -Math.toDegrees(Math.atan2(0.5 + 0.23, 4 + 6)));
        // Holds the turned-away facing every tick, as in the face test.
        helper.onEachTick(() -> face(shy, 180));
        // Checked at tick 20: by then a viewer meeting its face would already have set it off, so
        // DOCILE here means the back of the head does not count.
        helper.runAtTickTime(20, () -> {
            helper.assertTrue(shy.getState() == Scp096Entity.State.DOCILE,
                    "SCP-096 should stay docile, is " + shy.getState());
            cleanup(helper, player);
            helper.succeed();
        });
    }

    @GameTest(template = ARENA, batch = "scp096_smash", timeoutTicks = 400)
    public static void scp096SmashesThroughStoneButNotTelekill(GameTestHelper helper) {
        // A stone wall six blocks high between SCP-096 and its target, one Telekill block at head height.
        for (int x = -4; x <= 27; x++) {
            // Fills x -4..27 and y 2..7 at z 11 with stone, a wall six blocks high between the SCP
            // at z 3.5 and the player at z 21.5, wider than the arena path so it cannot simply
            // walk round.
            for (int y = 2; y <= 7; y++) {
                helper.setBlock(x, y, 11, Blocks.STONE);
            }
        }
        // One Telekill block replaces stone at x 12, y 4, in the same column the SCP walks along,
        // two blocks above the floor-level stone that must break.
        helper.setBlock(12, 4, 11, ModBlocks.TELEKILL_CONCRETE.get());
        ServerPlayer player = survivor(helper, 12.5, 21.5, 180, 0);
        // Spawns it on the same x = 12.5 line as the player, 18 blocks away with the wall in
        // between.
        Scp096Entity shy = helper.spawn(ModEntities.SCP096.get(), new Vec3(12.5, FLOOR, 3.5));
        // Starts the rage by calling trigger directly instead of arranging a gaze.
        shy.trigger(player); // triggers it directly, without being looked at
        // Re-checked until it holds within 400 ticks: it must be enraged, the stone at (12, 2, 11)
        // in its path must be gone, and the Telekill block two above it must still stand.
        helper.succeedWhen(() -> {
            helper.assertTrue(shy.getState() == Scp096Entity.State.RAGE, "SCP-096 should be enraged");
            helper.assertBlockPresent(Blocks.AIR, 12, 2, 11); // smashed through the stone layer
            // The Telekill block must survive.
            helper.assertBlockPresent(ModBlocks.TELEKILL_CONCRETE.get(), 12, 4, 11);
            cleanup(helper, player);
        });
    }

    // ==================================================================
    //  SCP-106
    // ==================================================================

    @GameTest(template = ARENA, batch = "scp106_phase", timeoutTicks = 300)
    public static void scp106PhasesThroughStone(GameTestHelper helper) {
        // A stone wall between SCP-106 and the player.
        for (int x = 0; x < 24; x++) {
            for (int y = 2; y <= 7; y++) {
                // A stone wall at z 10 spanning x 0..23 and y 2..7, between SCP-106 at z 3.5 and
                // the player at z 20.5.
                helper.setBlock(x, y, 10, Blocks.STONE);
            }
        }
        ServerPlayer player = survivor(helper, 12.5, 20.5, 180, 0);
        Scp106Entity old = helper.spawn(ModEntities.SCP106.get(), new Vec3(12.5, FLOOR, 3.5));
        // Puts it straight into its hunting behaviour.
        old.startHuntingSilently();
        helper.succeedWhen(() -> {
            // The wall block at z 10 covers z 10 to 11; a relative z above 11.5 means its position
            // has reached the far side.
            helper.assertTrue(helper.relativeVec(old.position()).z > 11.5,
                    "SCP-106 should have walked through the stone wall");
            cleanup(helper, player);
        });
    }

    @GameTest(template = ARENA, batch = "scp106_telekill", timeoutTicks = 200)
    public static void scp106CannotLeaveATelekillCell(GameTestHelper helper) {
        // A closed Telekill cell (x 9..15, y 1..7, z 1..7) around SCP-106.
        for (int x = 9; x <= 15; x++) {
            // Builds only the shell of a 7×7×7 cube spanning x 9..15, y 1..7 and z 1..7: a block
            // is placed when any one coordinate lies on a face. That is 343 - 125 = 218 Telekill
            // blocks around a 5×5×5 inside.
            for (int y = 1; y <= 7; y++) {
                for (int z = 1; z <= 7; z++) {
                    boolean shell = x == 9 || x == 15 || y == 1 || y == 7 || z == 1 || z == 7;
                    if (shell) {
                        helper.setBlock(x, y, z, ModBlocks.TELEKILL_CONCRETE.get());
                    }
                }
            }
        }
        ServerPlayer player = survivor(helper, 12.5, 18.5, 180, 0);
        // Spawns it at (12.5, 2, 4.5), inside the shell, with the player outside at z 18.5.
        Scp106Entity old = helper.spawn(ModEntities.SCP106.get(), new Vec3(12.5, FLOOR, 4.5));
        old.startHuntingSilently();
        // SCP-106 must still be alive and inside the cell.
        helper.runAtTickTime(150, () -> {
            // Checked once at tick 150 in arena coordinates, so the bounds below can be compared
            // with the cell's block coordinates.
            Vec3 rel = helper.relativeVec(old.position());
            helper.assertTrue(old.isAlive(), "a sealed SCP-106 should stay (not sink away)");
            // Each axis has to stay between 0.5 past the low shell block and 0.5 past the high
            // one, e.g. x between 9.5 and 15.5 for shell blocks at 9 and 15; outside that range it
            // has left the cell.
            helper.assertTrue(rel.x > 9.5 && rel.x < 15.5 && rel.z > 1.5 && rel.z < 7.5 && rel.y > 1.5
                            && rel.y < 7.5,
                    "SCP-106 escaped its Telekill cell: " + rel);
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // ==================================================================
    //  Pocket Dimension
    // ==================================================================

    @GameTest(template = ARENA, batch = "pocket", timeoutTicks = 100)
    public static void pocketDimensionTakesAndReturnsTheVictim(GameTestHelper helper) {
        // Without a registered Pocket Dimension level, the test can only check that the hub
        // builds; it does this in the arena's own level and returns early.
        if (PocketDimension.level(helper.getLevel().getServer()) == null) {
            // Without the Pocket Dimension, check the hub build in the test level.
            ServerLevel level = helper.getLevel();
            // Builds the hub into the test level at PocketDimension.HUB.
            PocketDimension.build(level);
            // The block under the hub must be one of the two corroded floor blocks.
            BlockState floor = level.getBlockState(PocketDimension.HUB.below());
            helper.assertTrue(floor.is(ModBlocks.CORRODED_STONE.get()) || floor.is(ModBlocks.GLOWING_CORROSION.get()),
                    "the hub floor should be built, found " + floor);
            helper.assertTrue(level.getBlockState(PocketDimension.HUB).isAir(), "the hub should be hollow");
            // One flag per exit index; the EXIT property value of each veil block found picks the
            // flag.
            boolean[] exits = new boolean[6];
            // Scans a box 61 blocks wide in x and z (±30 around the hub) and from one below to
            // four above it, collecting every exit veil.
            for (BlockPos p : BlockPos.betweenClosed(PocketDimension.HUB.offset(-30, -1, -30),
                    PocketDimension.HUB.offset(30, 4, 30))) {
                BlockState s = level.getBlockState(p);
                if (s.is(ModBlocks.POCKET_EXIT.get())) {
                    exits[s.getValue(PocketExitBlock.EXIT)] = true;
                }
            }
            // All six exit indexes 0..5 must have turned up in the scan.
            for (int i = 0; i < exits.length; i++) {
                helper.assertTrue(exits[i], "exit veil " + i + " is missing");
            }
            helper.succeed();
            return;
        }

        // Send the victim away and let it escape.
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0);
        // Remembered before sending, so the return trip can be compared with where the victim was
        // taken from.
        net.minecraft.core.BlockPos taken = player.blockPosition();
        ServerLevel home = helper.getLevel();
        // send must both report success and actually move the player into the Pocket Dimension
        // level.
        helper.assertTrue(PocketDimension.send(player), "send should succeed");
        helper.assertTrue(player.level().dimension() == ModTags.POCKET_DIMENSION, "the victim should be in the Pocket Dimension");
        // The hub floor is read from the player's new level, showing that send builds or finds the
        // hub there.
        BlockState floor = ((ServerLevel) player.level()).getBlockState(PocketDimension.HUB.below());
        helper.assertTrue(floor.is(ModBlocks.CORRODED_STONE.get())
                || floor.is(ModBlocks.GLOWING_CORROSION.get()),
                "the hub floor should be built, found " + floor);
        // A return ticket is stored on the player when it is taken; escape below reads it.
        helper.assertTrue(ModAttachments.POCKET_RETURN.get(player).active(), "a return ticket should be stored");

        // Escape using the stored return ticket.
        PocketDimension.escape(player, ModAttachments.POCKET_RETURN.get(player), false);
        // The player must come back to the same level object it was taken from.
        helper.assertTrue(player.level() == home, "the escape should lead back to the overworld");
        // Within 2 blocks of the block it was taken from; closerThan compares squared distances,
        // so this means a squared distance under 4.
        helper.assertTrue(player.blockPosition().closerThan(taken, 2.0)
                , "the escape should lead back to where the victim was taken");
        // The ticket is spent by the escape, so a second escape cannot reuse it.
        helper.assertFalse(ModAttachments.POCKET_RETURN.get(player).active(), "the ticket should be used up");

        cleanup(helper, player);
        helper.succeed();
    }

    // ==================================================================
    //  Pure logic
    // ==================================================================

    @GameTest(template = ARENA, batch = "logic")
    public static void worldgenSignsTakeTheirTextWithoutALevel(GameTestHelper helper) {
        // A sign block entity without a level must still take its text.
        var sign = new SignBlockEntity(BlockPos.ZERO, Blocks.SPRUCE_WALL_SIGN.defaultBlockState());
        // The sign entity is never placed in a level, so this shows text can be written into it
        // during world generation before it belongs to a world. The string is stored as a
        // translation key and the true makes it glow.
        Compat.signText(sign, new String[] {"block.minecraft.stone"}, DyeColor.WHITE, true);
        Component line = sign.getFrontText().getMessage(0, false);
        // The line must hold a translatable component with exactly that key, not a literal string.
        helper.assertTrue(line.getContents() instanceof TranslatableContents t
                        && t.getKey().equals("block.minecraft.stone"),
                "the sign should hold its text, has " + line);
        helper.assertTrue(sign.getFrontText().hasGlowingText(), "the sign text should glow");
        helper.succeed();
    }

    @GameTest(template = ARENA, batch = "logic")
    public static void pocketExitsAlwaysHaveOneWayHome(GameTestHelper helper) {
        // Sixty-four fixed seeds, so any seed that breaks the rule can be reproduced from the
        // message.
        for (long seed = 0; seed < 64; seed++) {
            PocketDimension.Outcome[] outcomes = PocketDimension.shuffle(seed);
            int escape = 0;
            int surface = 0;
            int loop = 0;
            // Counts each of the three outcomes of interest; any other outcome values are not
            // counted.
            for (PocketDimension.Outcome o : outcomes) {
                escape += o == PocketDimension.Outcome.ESCAPE ? 1 : 0;
                surface += o == PocketDimension.Outcome.SURFACE ? 1 : 0;
                loop += o == PocketDimension.Outcome.LOOP ? 1 : 0;
            }
            // Six exits with exactly one ESCAPE, one SURFACE and two LOOP, which leaves two exits
            // for other outcomes: 1 + 1 + 2 + 2 = 6.
            helper.assertTrue(outcomes.length == 6 && escape == 1 && surface == 1 && loop == 2,
                    "bad exit shuffle for seed " + seed);
        }
        helper.succeed();
    }

    // ==================================================================
    //  SCP-939
    // ==================================================================

    @GameTest(template = ARENA, batch = "scp939_hearing", timeoutTicks = 80)
    public static void scp939HuntsWhatItHears(GameTestHelper helper) {
        // The beast stands 7 blocks north of the player on the same x line.
        Scp939Entity beast = helper.spawn(ModEntities.SCP939.get(), new Vec3(12.5, FLOOR, 5.5));
        ServerPlayer player = survivor(helper, 12.5, 12.5, 180, 0);
        // A step sound at the player's feet on every tick.
        helper.onEachTick(() -> helper.getLevel().gameEvent(player, GameEvent.STEP, player.position()));
        // Passes once the beast has switched to its hunting mood and recorded this player's UUID
        // as its quarry.
        helper.succeedWhen(() -> {
            helper.assertTrue(beast.getMood() == Scp939Entity.Mood.HUNT,
                    "SCP-939 should hunt the noisy player, is " + beast.getMood());
            helper.assertTrue(player.getUUID().equals(beast.getQuarry()),
                    "the player should be its quarry");
            cleanup(helper, player);
        });
    }

    // ==================================================================
    //  Blocks
    // ==================================================================

    @GameTest(template = ARENA, batch = "blocks", timeoutTicks = 80)
    public static void heavyDoorHonoursItsKeycardLevel(GameTestHelper helper) {
        // A lock-3 door whose master sits at arena (6, 2, 6), facing north.
        BlockPos master = placeDoor(helper, 6, FLOOR, 6, Direction.NORTH, 3);
        // The player stands 3.5 blocks south of the door facing north toward it.
        ServerPlayer player = survivor(helper, 6.5, 9.5, 180, 0);
        ServerLevel level = helper.getLevel();
        // The master's block entity holds the open target that the assertions below read.
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(master);
        helper.assertTrue(door != null, "the master should own a block entity");

        // A level 2 card must not open a level 3 door.
        AbstractHeavyDoorBlock.operate(level, master, level.getBlockState(master), player, 2);
        helper.assertFalse(door.isOpenTarget(), "a level 2 card must not open a level 3 door");

        // A level 4 card opens it.
        AbstractHeavyDoorBlock.operate(level, master, level.getBlockState(master), player, 4);
        helper.assertTrue(door.isOpenTarget(), "a level 4 card should open a level 3 door");

        // Later every part of the door is open.
        helper.runAtTickTime(21, () -> {
            // Nine parts, indexes 0 to 8, each found with partPos from the master and facing.
            for (int part = 0; part < 9; part++) {
                BlockState s = level.getBlockState(AbstractHeavyDoorBlock.partPos(master, Direction.NORTH, part));
                helper.assertTrue(AbstractHeavyDoorBlock.isDoor(s) && s.getValue(AbstractHeavyDoorBlock.OPEN),
                        "part " + part + " should be open");
            }
            cleanup(helper, player);
            helper.succeed();
        });
    }

    @GameTest(template = ARENA, batch = "blocks", timeoutTicks = 80)
    public static void keycardReaderOpensNearbyDoors(GameTestHelper helper) {
        // A lock-0 door, so any block on the way is the reader, not the door's own lock.
        BlockPos master = placeDoor(helper, 12, FLOOR, 12, Direction.NORTH, 0);
        // A stone block behind the south-facing reader.
        helper.setBlock(15, FLOOR + 1, 10, Blocks.STONE);
        // The reader asks for level 2 and faces south.
        helper.setBlock(15, FLOOR + 1, 11,
                ModBlocks.KEYCARD_READER.get().defaultBlockState()
                        .setValue(KeycardReaderBlock.FACING, Direction.SOUTH)
                        .setValue(KeycardReaderBlock.LEVEL, 2));
        // The player stands 3.5 blocks south of the reader facing it.
        ServerPlayer player = survivor(helper, 15.5, 14.5, 180, 0);
        ServerLevel level = helper.getLevel();
        BlockPos readerPos = helper.absolutePos(new BlockPos(15, FLOOR + 1, 11));
        KeycardReaderBlock reader = ModBlocks.KEYCARD_READER.get();
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(master);

        // A level 1 card is denied, and the door stays shut.
        reader.swipe(level.getBlockState(readerPos), level, readerPos, player, 1);
        // A denied swipe shows in the reader's STATUS property.
        helper.assertTrue(level.getBlockState(readerPos).getValue(KeycardReaderBlock.STATUS)
                == KeycardReaderBlock.Status.DENIED, "level 1 should be denied");
        helper.assertFalse(door.isOpenTarget(), "a denied card must not open the door");

        // A level 2 card opens the door.
        reader.swipe(level.getBlockState(readerPos), level, readerPos, player, 2);
        helper.assertTrue(door.isOpenTarget(), "a level 2 card should open the door through the reader");
        // The reader also switches to POWERED, its redstone pulse.
        helper.assertTrue(level.getBlockState(readerPos).getValue(KeycardReaderBlock.POWERED),
                "the reader should emit a redstone pulse");

        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * Lays a 3×3 stone ceiling at height FLOOR + 3 = 5 centred on (x, z), so the stretch beneath
     * counts as indoors.
     */
    private static void roof(GameTestHelper helper, int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                helper.setBlock(x + dx, FLOOR + 3, z + dz, Blocks.STONE);
            }
        }
    }

    /* ---------------------------------------------------------------------- */
    /*  Facility systems: minds, containment, light and air                   */
    /* ---------------------------------------------------------------------- */

    @GameTest(template = "arena", batch = "facility_gas", timeoutTicks = 80)
    public static void scp008GasChokesUntilTheExtractorsRun(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Clears facility state left by other tests before this one starts, so leaks or outages
        // from elsewhere cannot change the results.
        Facility.reset(level);

        helper.setBlock(8, 2, 8, ModBlocks.SCP008.get().defaultBlockState());
        helper.setBlock(14, 2, 8, ModBlocks.EXTRACTOR_PANEL.get().defaultBlockState());
        // The roof covers x 9..11 and z 7..9 at y 5; both players below stand under it.
        roof(helper, 10, 8); // indoors: the leak cannot escape to the sky
        // The unprotected player stands 2.5 blocks east of the canister at (8, 2, 8).
        ServerPlayer player = survivor(helper, 10.5D, 8.5D, 0.0F, 0.0F);
        // The suited player stands one block further south, still under the roof.
        ServerPlayer suited = survivor(helper, 10.5D, 9.5D, 0.0F, 0.0F);
        // Only a HAZMAT helmet is worn, to show that the helmet alone filters the air.
        suited.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));

        // rupture reports whether the canister started to leak.
        helper.assertTrue(Scp008Block.rupture(level, helper.absolutePos(new BlockPos(8, 2, 8))),
                "the canister should start leaking");
        // The contamination is tested at the player's eye position, where breathing happens.
        helper.assertTrue(Facility.isToxic(level, player.getEyePosition()),
                "the air next to SCP-008 should be contaminated");

        // The air supply before any contaminated ticks, the baseline for the drop.
        int air = player.getAirSupply();
        // Ten manual ticks for each player, so the drain does not depend on the game's own tick
        // timing.
        for (int i = 0; i < 10; i++) {
            Facility.tickPlayer(player);
            Facility.tickPlayer(suited);
        }
        // After ten ticks the unprotected player must have lost more than 50 air, more than 5 per
        // tick on average.
        helper.assertTrue(player.getAirSupply() < air - 50,
                "contaminated air should drain the air bar fast");
        // The helmet wearer has to keep a full air bar.
        helper.assertTrue(suited.getAirSupply() == suited.getMaxAirSupply(),
                "a sealed HAZMAT helmet should filter the air");

        // switchOn returns how many leaks it cleared; exactly one was started above.
        int cleared = ExtractorPanelBlock.switchOn(level, helper.absolutePos(new BlockPos(14, 2, 8)));
        helper.assertTrue(cleared == 1, "the extractors should blow the leak out");
        helper.assertFalse(Facility.isToxic(level, player.getEyePosition()), "the air should be clean after venting");

        // Resets again so the cleared leak and any other facility state do not carry into later
        // tests.
        Facility.reset(level);
        cleanup(helper, player, suited);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility_fuse", timeoutTicks = 80)
    public static void blownFuseDarkensTheHallUntilRewired(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Starts from clean facility state so no earlier outage affects the fuse.
        Facility.reset(level);

        // The lab light hangs at y 5, the emergency light two blocks east, and the fuse box at
        // floor level further east.
        helper.setBlock(6, 5, 6, ModBlocks.LAB_LIGHT.get().defaultBlockState());
        helper.setBlock(8, 5, 6, ModBlocks.EMERGENCY_LIGHT.get().defaultBlockState());
        helper.setBlock(10, 2, 6, ModBlocks.FUSE_BOX.get().defaultBlockState());
        BlockPos light = helper.absolutePos(new BlockPos(6, 5, 6));
        BlockPos fuse = helper.absolutePos(new BlockPos(10, 2, 6));

        // sabotageFuse reports whether the box blew.
        helper.assertTrue(Facility.sabotageFuse(level, fuse), "the fuse box should blow");
        // The lab light switches off as the fuse goes.
        helper.assertFalse(level.getBlockState(light).getValue(LabLightBlock.LIT), "the lab light should die with its fuse");
        // The hall counts as without power at the light's position.
        helper.assertTrue(Facility.isPowerCut(level, light), "the hall should have no power");

        ServerPlayer player = survivor(helper, 10.5D, 8.5D, 180.0F, 0.0F);
        // The survivor holds a toolkit, the item whose repair is finished below.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TOOLKIT.get()));

        // Runs the repair 15 ticks later, after checking that the emergency light is still in
        // place during the outage.
        helper.runAfterDelay(15L, () -> {
            helper.assertTrue(level.getBlockState(helper.absolutePos(new BlockPos(8, 5, 6)))
                    .getBlock() instanceof EmergencyLightBlock, "the emergency light should still be there");
            // finishRepair is called directly, standing in for the finished wire puzzle, and must
            // report success.
            helper.assertTrue(ToolkitItem.finishRepair(player, fuse), "a solved wire puzzle should rewire the box");
            // Rewiring brings the lab light back on and clears the fuse box's BROKEN state.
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

        // Starts a blackout around the light; the 8 and 600 are passed to Facility as they stand.
        Facility.blackout(level, light, 8, 600);
        // blackoutActive reports the level-wide blackout that was just started.
        helper.assertTrue(Facility.blackoutActive(level), "the blackout should be running");
        helper.assertFalse(level.getBlockState(light).getValue(LabLightBlock.LIT), "every lab light should go out");

        ServerPlayer player = survivor(helper, 12.5D, 8.5D, 180.0F, 0.0F);
        // The console runs RESTORE_POWER for the player and reports whether it took the command.
        helper.assertTrue(ControlConsoleBlock.run(level, helper.absolutePos(new BlockPos(12, 2, 6)), player,
                ControlConsoleBlock.Action.RESTORE_POWER), "the console should take the command");
        // Restoring power must end the blackout and relight the lamp at once, in the same tick.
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

        // A lock-0 door, so only the hack can keep it shut.
        BlockPos master = placeDoor(helper, 12, 2, 12, Direction.NORTH, 0);
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(master);
        // The door starts open; the hack has to close it.
        door.setOpen(true, false);
        helper.setBlock(4, 2, 4, ModBlocks.SCP079.get().defaultBlockState());

        ServerPlayer player = survivor(helper, 12.5D, 14.5D, 180.0F, 0.0F);
        // Action index 0 on SCP-079 slams and seals the door.
        Scp079Block.act(level, helper.absolutePos(new BlockPos(4, 2, 4)), player, 0);
        helper.assertFalse(door.isOpenTarget(), "SCP-079 should slam the door on the survivor");
        // isHacked at the master is what marks the door as sealed.
        helper.assertTrue(Facility.isHacked(level, master), "the door should be sealed by the hack");

        // a hacked door shrugs off even the top keycard
        AbstractHeavyDoorBlock.operate(level, master, level.getBlockState(master), player, 5);
        helper.assertFalse(door.isOpenTarget(), "not even a level 5 card opens a hacked door");

        // Action index 1 puts the camera feeds on a loop.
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

        // A lock-0 door that the console opens for anyone.
        BlockPos master = placeDoor(helper, 12, 2, 12, Direction.NORTH, 0);
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(master);
        helper.setBlock(6, 2, 6, ModBlocks.CONTROL_CONSOLE.get().defaultBlockState());
        BlockPos console = helper.absolutePos(new BlockPos(6, 2, 6));

        // The player stands in front of the console with an empty hand.
        ServerPlayer player = survivor(helper, 6.5D, 8.5D, 180.0F, 0.0F);
        // OPEN_DOORS needs no clearance: it works with an empty hand.
        helper.assertTrue(ControlConsoleBlock.run(level, console, player, ControlConsoleBlock.Action.OPEN_DOORS),
                "doors open from the console");
        helper.assertTrue(door.isOpenTarget(), "the console should open the door");

        // an empty hand is not clearance 4
        helper.assertFalse(ControlConsoleBlock.run(level, console, player, ControlConsoleBlock.Action.LOCKDOWN),
                "a lockdown without clearance 4 must be refused");

        // Index 3 of the KEYCARDS list, the card the following lockdown is expected to accept as
        // clearance 4.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KEYCARDS.get(3).get()));
        // The lockdown is run 30 ticks later, after the console opened the door above.
        helper.runAfterDelay(30L, () -> {
            // Now the lockdown is accepted, closes the door and seals it like a hack.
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
        // The pilot faces south (yaw 0).
        ServerPlayer player = survivor(helper, 5.5D, 5.5D, 0.0F, 0.0F);
        // launch returns the new drone, or null if none was launched; the 400 is passed through as
        // given.
        DroneEntity drone = DroneEntity.launch(player, 400);
        // The drone is also recorded as this pilot's current drone.
        helper.assertTrue(drone != null && DroneEntity.of(player) == drone,
                "the drone should launch for its pilot");

        // The z coordinate at launch, for comparing after the flight.
        double z = drone.getZ();
        // The first argument is forward thrust; with the pilot at yaw 0 forward is south, +z.
        drone.control(1, 0, 0, 0.0F); // forward
        helper.runAfterDelay(10L, () -> {
            // After 10 ticks of forward input the drone must be more than a block further south.
            helper.assertTrue(drone.getZ() > z + 1.0D,
                    "forward on the sticks should fly the drone ahead (south at yaw 0)");
            // recall removes the drone from the world and returns the drone item to the pilot's
            // main inventory, both checked straight away.
            drone.recall();
            helper.assertTrue(drone.isRemoved(), "a recalled drone leaves the world");
            helper.assertTrue(Compat.mainItems(player.getInventory()).stream()
                    .anyMatch(s -> s.is(ModItems.RECON_DRONE.get())), "the drone should be back in the pilot's pocket");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "facility")
    public static void amnesticsClearTheMindAndMakeChaosForget(final GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5D, 5.5D, 0.0F, 0.0F);
        // Starts the survivor at 12 sanity so the recovery is plain to see.
        SanitySystem.setSanity(player, 12.0F);

        // an amnestic dart fully restores the sanity
        AmnesticItem.inject(player, 'B');
        // Sanity must come back to at least 100.
        helper.assertTrue(SanitySystem.getSanity(player) >= 100.0F, "an amnestic should bring sanity back to 100%");

        // a drugged insurgent stands down: it forgets the survivor is its enemy
        ChaosEntity raider = helper.spawn(ModEntities.CHAOS.get(),
                new BlockPos(5, 2, 12));
        // Before the amnestic an insurgent counts the survivor as an enemy.
        helper.assertTrue(raider.isEnemy(player), "an insurgent wants the survivor dead");
        // The forget time comes from the class A amnestic item.
        raider.forget(ModItems.AMNESTIC_A.get().forgetTicks());
        // While forgetting, the insurgent no longer counts the survivor as an enemy and also drops
        // its current target.
        helper.assertFalse(raider.isEnemy(player), "a darted insurgent forgets the survivor is the enemy");
        helper.assertTrue(raider.getTarget() == null, "and drops its target");

        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility")
    public static void flashlightBatteryRunsDown(final GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5D, 5.5D, 0.0F, 0.0F);
        ItemStack torch = new ItemStack(ModItems.FLASHLIGHT.get());
        // Damage is set two points short of the maximum, which the comment counts as two seconds
        // of power.
        torch.setDamageValue(torch.getMaxDamage() - 2); // two seconds of power left
        player.setItemInHand(InteractionHand.MAIN_HAND, torch);

        // toggle switches the light on and reports it; shining then returns a non-empty result.
        helper.assertTrue(FlashlightItem.toggle(player, player.getMainHandItem()), "the flashlight should switch on");
        helper.assertFalse(FlashlightItem.shining(player).isEmpty(), "it shines from the hand");

        // Two one-second ticks use up the two points of charge that were left.
        FlashlightItem.tickSecond(player);
        FlashlightItem.tickSecond(player);
        // With the battery flat, shining comes back empty.
        helper.assertTrue(FlashlightItem.shining(player).isEmpty(), "a flat battery leaves you in the dark");

        // A recharge brings the charge to 360.
        FlashlightItem.recharge(player.getMainHandItem());
        helper.assertTrue(FlashlightItem.charge(player.getMainHandItem()) == 360,
                "a battery fills it up");
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility")
    public static void paVoiceCallsTheSurvivorByName(final GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5D, 5.5D, 0.0F, 0.0F);
        // Starts at 80 sanity so a loss shows as any value below it.
        SanitySystem.setSanity(player, 80.0F);

        // Playing the PA call names this player and has to cost sanity.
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
        // leaveTrace places claw marks at the position and reports whether it did; the false is
        // passed through as given.
        helper.assertTrue(Facility.leaveTrace(level, at, false), "claw marks should be left on the floor");
        helper.assertTrue(level.getBlockState(at).is(ModBlocks.CLAW_MARKS.get()), "the claw marks are there");

        // staff killed by an SCP leave their remains behind
        ScpEntity killer = helper.spawn(ModEntities.SCP049.get(),
                new BlockPos(12, 2, 12));
        // The researcher stands two blocks from the killer in x and z.
        ResearcherEntity victim = helper.spawn(ModEntities.RESEARCHER.get(),
                new BlockPos(10, 2, 10));
        // 500 damage attributed to the SCP is far beyond a researcher's health, so it dies
        // outright.
        Compat.hurt(victim, level.damageSources().mobAttack(killer), 500.0F);
        // Checked five ticks later, at the block where the researcher died.
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(level.getBlockState(helper.absolutePos(new BlockPos(10, 2, 10)))
                    .is(ModBlocks.STAFF_REMAINS.get()), "staff killed by an SCP should leave their remains");
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "facility", timeoutTicks = 60)
    public static void infectedStaffOnlyMovesBehindYourBack(final GameTestHelper helper) {
        // The infected staff member stands 5.5 blocks south of the player.
        InfectedStaffEntity infected = helper.spawn(
                ModEntities.INFECTED_STAFF.get(), new BlockPos(8, 2, 14));
        // Facing south (yaw 0), the player looks straight at it.
        ServerPlayer player = survivor(helper, 8.5D, 8.5D, 0.0F, 0.0F);
        // While it is in front of the player, behindBackOf is false.
        helper.assertFalse(infected.behindBackOf(player), "looked at, it is just a colleague standing there");
        // turn the survivor's back on it
        player.setYRot(180.0F);
        player.setYHeadRot(180.0F);
        // The same check on the same positions flips once only the player's facing has changed.
        helper.assertTrue(infected.behindBackOf(player), "back turned: it comes for you");
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility", timeoutTicks = 60)
    public static void scp372LeavesDirectSight(final GameTestHelper helper) {
        // The SCP stands 4.5 blocks south of the player on the same x line.
        Scp372Entity jumper = helper.spawn(ModEntities.SCP372.get(),
                new BlockPos(8, 2, 13));
        ServerPlayer player = survivor(helper, 8.5D, 8.5D, 0.0F, 0.0F);
        // looked straight at it: inside the survivor's forward cone
        helper.assertTrue(Scp372Entity.angleFromLook(player, jumper) < 30.0D, "it starts dead ahead");
        // jumpAway reports whether it jumped; afterwards the angle must exceed 30 degrees, putting
        // it outside that forward cone.
        helper.assertTrue(jumper.jumpAway(player), "looked at directly, SCP-372 should jump away");
        // after the jump it should be outside that cone
        helper.assertTrue(Scp372Entity.angleFromLook(player, jumper) > 30.0D,
                "it should end up at the edge of sight or behind");
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility", timeoutTicks = 100)
    public static void scp0871ShrinksFromTheLight(final GameTestHelper helper) {
        // Two glowstone blocks, one at floor level and one three blocks above, both next to where
        // the SCP spawns.
        helper.setBlock(8, 2, 8, Blocks.GLOWSTONE);
        helper.setBlock(8, 5, 8, Blocks.GLOWSTONE);
        // Spawned at height 3, one block off and between the two lights.
        Scp0871Entity face = helper.spawn(ModEntities.SCP0871.get(),
                new BlockPos(8, 3, 9));
        // Within 60 ticks the lit SCP must have removed itself.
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
        // The MTF operative stands 6.5 blocks away, regarding the plain survivor as no enemy.
        ServerPlayer player = survivor(helper, 5.5D, 5.5D, 0.0F, 0.0F);
        MtfEntity mtf = helper.spawn(ModEntities.MTF.get(), new BlockPos(5, 2, 12));
        helper.assertFalse(mtf.isEnemy(player), "the MTF escorts survivors");
        // A Class-D jumpsuit in the chest slot turns the same player into an enemy.
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.CLASS_D_JUMPSUIT.get()));
        helper.assertTrue(mtf.isEnemy(player), "an orange jumpsuit makes the survivor an escaped Class-D to the MTF");
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "facility")
    public static void fieldManualCoversEveryMechanic(final GameTestHelper helper) {
        // Both the English and Spanish language files are checked.
        for (String lang : new String[] {"en_us", "es_es"}) {
            String json;
            // Reads the language file off the classpath; if it is missing the stream is null, the
            // assertion fails before any read, and try-with-resources skips closing a null
            // resource.
            try (InputStream in = ScpGameTests.class.getResourceAsStream("/assets/telnevio/lang/" + lang + ".json")) {
                helper.assertTrue(in != null, lang + " should be packaged");
                // Read whole as UTF-8 text; keys are matched as quoted strings, not by parsing the
                // JSON.
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // An I/O failure is wrapped unchecked, which fails the test.
                throw new IllegalStateException(e);
            }
            // Every entry of the field manual needs both a title key and a body key of the form
            // guide.telnevio.<entry>.title and .body.
            for (String entry : FieldManualItem.ENTRIES) {
                helper.assertTrue(json.contains("\"guide.telnevio." + entry + ".title\"")
                                && json.contains("\"guide.telnevio." + entry + ".body\""),
                        "the field manual (" + lang + ") is missing the entry " + entry);
            }
        }
        helper.succeed();
    }

    // Game tests for the mod's blocks, entities, items and systems.
    /** Reprogramming a reader raises the lock level of the door it controls. */
    @GameTest(template = "arena", batch = "blocks", timeoutTicks = 80)
    public static void reprogrammedReaderRaisesTheDoor(GameTestHelper helper) {
        // A lock-2 door at arena (12, 2, 4), facing north.
        BlockPos bottom = placeDoor(helper, 12, 2, 4, Direction.NORTH, 2);
        // The stone at z 2 sits directly north of the reader at z 3, the block a south-facing
        // reader is mounted on.
        helper.setBlock(15, 3, 2, Blocks.STONE); // the wall behind the reader
        helper.setBlock(15, 3, 3, ModBlocks.KEYCARD_READER.get().defaultBlockState()
                .setValue(KeycardReaderBlock.FACING, Direction.SOUTH)
                .setValue(KeycardReaderBlock.LEVEL, 2));
        // The player stands 3.5 blocks south of the reader facing it.
        ServerPlayer player = survivor(helper, 15.5, 6.5, 180, 0);
        ServerLevel level = helper.getLevel();
        BlockPos reader = helper.absolutePos(new BlockPos(15, 3, 3));
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(bottom);

        // Reprogramming the reader to level 5 also rewrites the lock of the door it controls.
        KeycardReaderBlock.setLevel(level, reader, 5);
        // The stored LOCK property and the level the door demands must both now read 5.
        helper.assertTrue(level.getBlockState(bottom).getValue(AbstractHeavyDoorBlock.LOCK) == 5,
                "the door should store the reader's new level");
        helper.assertTrue(AbstractHeavyDoorBlock.requiredLevel(level, bottom, level.getBlockState(bottom)) == 5,
                "the door should ask for level 5 now");

        // A level 2 card opens the door neither directly nor through the reader.
        AbstractHeavyDoorBlock.operate(level, bottom, level.getBlockState(bottom), player, 2);
        helper.assertFalse(door.isOpenTarget(), "a level 2 card must not open a door switched to level 5");
        var readerBlock = ModBlocks.KEYCARD_READER.get();
        // The reader itself must refuse the level 2 card as well, since its level is now 5.
        readerBlock.swipe(level.getBlockState(reader), level, reader, player, 2);
        helper.assertFalse(door.isOpenTarget(), "the reader must refuse the level 2 card too");

        // A level 5 card meets the new lock and opens the door.
        AbstractHeavyDoorBlock.operate(level, bottom, level.getBlockState(bottom), player, 5);
        helper.assertTrue(door.isOpenTarget(), "a level 5 card should open it");
        cleanup(helper, player);
        helper.succeed();
    }

    /** Removing one part of the door removes all nine parts. */
    @GameTest(template = "arena", batch = "blocks")
    public static void heavyDoorBreaksAsAUnit(GameTestHelper helper) {
        // A lock-0 door facing east, placed away from the other door tests.
        BlockPos bottom = placeDoor(helper, 12, 2, 18, Direction.EAST, 0);
        ServerLevel level = helper.getLevel();
        // Remove the last part of the door.
        BlockPos top = AbstractHeavyDoorBlock.partPos(bottom, Direction.EAST, 8);
        // Flag 3 sends neighbour updates, which is what lets the other parts react to the lost
        // part.
        level.setBlock(top, Blocks.AIR.defaultBlockState(), 3);
        // All nine parts, indexes 0 to 8, must be air in the same tick.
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
        // start replaces the glowstone with a flicker holder and reports success; the 20 is passed
        // through as the duration.
        helper.assertTrue(LightFlicker.start(helper.getLevel(), glow, 20), "glowstone should start flickering");
        // While flickering the block is the holder, whose LIGHT property is then read.
        helper.assertBlockPresent(ModBlocks.FLICKER_HOLDER.get(), 3, 2, 3);
        helper.assertTrue(helper.getLevel().getBlockState(glow).getValue(FlickerLightBlock.LIGHT) >= 0,
                "holder state");
        // By tick 40, well past the 20 passed to start, the original glowstone must be back.
        helper.runAtTickTime(40, () -> {
            helper.assertBlockPresent(Blocks.GLOWSTONE, 3, 2, 3);
            helper.succeed();
        });
    }

    // --- Horror systems ---------------------------------------------------------------------

    /** Sanity drains next to an SCP with no HAZMAT suit, and drains less with one. */
    @GameTest(template = "arena", batch = "sanity")
    public static void sanityDrainsNearAnScpAndHazmatHelps(GameTestHelper helper) {
        // The statue's AI is turned off so it stays put and only its nearness matters.
        Scp173Entity scp = helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, 2, 12.5));
        scp.setNoAi(true);
        // The unprotected player stands 4 blocks west and faces east (-90) toward the statue.
        ServerPlayer bare = survivor(helper, 8.5, 12.5, -90, 0);     // 4 blocks away
        // The suited player stands 4 blocks east and faces west (90) toward it, the mirror image
        // of the other player.
        ServerPlayer suited = survivor(helper, 16.5, 12.5, 90, 0);
        // A full HAZMAT set, all four armour slots.
        suited.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        suited.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.HAZMAT_SUIT.get()));
        suited.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.HAZMAT_PANTS.get()));
        suited.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.HAZMAT_BOOTS.get()));

        // Each player's horror state is fetched once and passed into every sanity tick.
        PlayerHorrorState bareState = ModAttachments.HORROR_STATE.get(bare);
        PlayerHorrorState suitedState = ModAttachments.HORROR_STATE.get(suited);
        // Ten one-second sanity ticks for each player, called directly rather than waited for.
        for (int i = 0; i < 10; i++) {  // ten seconds
            SanitySystem.tickSecond(bare, bareState);
            SanitySystem.tickSecond(suited, suitedState);
        }
        float a = SanitySystem.getSanity(bare);
        float b = SanitySystem.getSanity(suited);
        // The unprotected player has to end below 97 and the suited player strictly above that
        // value.
        helper.assertTrue(a < 97, "sanity should drain next to SCP-173, is " + a);
        helper.assertTrue(b > a, "a HAZMAT suit should protect the mind (" + b + " vs " + a + ")");
        cleanup(helper, bare, suited);
        helper.succeed();
    }

    /** One pill restores 35 sanity. */
    @GameTest(template = "arena", batch = "sanity")
    public static void pillsRestoreSanity(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        // Starting at 20 sanity, one pill should end at 55, which is 20 + 35.
        SanitySystem.setSanity(player, 20);
        // A stack of two: using one leaves one, which the count check below relies on.
        ItemStack pills = new ItemStack(ModItems.SANITY_PILLS.get(), 2);  // one pill left after use
        // Uses the pill as if eaten, through finishUsingItem on the stack.
        pills.finishUsingItem(helper.getLevel(), player);
        // A tolerance of 0.01 absorbs float rounding in the sanity sum.
        helper.assertTrue(Math.abs(SanitySystem.getSanity(player) - 55) < 0.01f, "pills should restore 35 sanity");
        helper.assertTrue(pills.getCount() == 1, "one pill should be used");
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-330: only two pieces are safe; the third one wounds. */
    @GameTest(template = "arena", batch = "sanity")
    public static void scp330TakeOnlyTwo(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        // Two pieces are taken, and the bowl counts them per player.
        Scp330Block.take(player);
        Scp330Block.take(player);
        helper.assertTrue(Scp330Block.taken(player) == 2, "the bowl should count two pieces");
        helper.assertFalse(player.hasEffect(MobEffects.WITHER), "two pieces should be harmless");
        // The third piece is the one that applies wither.
        Scp330Block.take(player);
        helper.assertTrue(player.hasEffect(MobEffects.WITHER), "the third piece should make the player bleed");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP logic ---------------------------------------------------------------------------

    /** SCP-073 takes no damage; the attacker does. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp073ReflectsDamage(GameTestHelper helper) {
        // Cain stands two blocks west of the pig.
        Scp073Entity cain = helper.spawn(ModEntities.SCP073.get(), new BlockPos(4, 2, 4));
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(6, 2, 4));
        // The pig's health before the attack, to show it took the reflected damage.
        float pigHealth = pig.getHealth();
        // 6 damage attributed to the pig as attacker; Cain's health must stay full while the pig's
        // drops.
        Compat.hurt(cain, helper.getLevel().damageSources().mobAttack(pig), 6.0f);
        helper.assertTrue(cain.getHealth() == cain.getMaxHealth(), "Cain should not take damage");
        helper.assertTrue(pig.getHealth() < pigHealth, "the attacker should take the damage instead");
        // Blighted grass turns to dirt; the floor block is restored afterwards.
        BlockPos floorAt = new BlockPos(2, 1, 2);
        // The block at (2, 1, 2), under the floor level, is saved so it can be put back
        // afterwards.
        BlockState restore = helper.getLevel().getBlockState(helper.absolutePos(floorAt));
        helper.setBlock(floorAt, Blocks.GRASS_BLOCK.defaultBlockState());
        // blight turns the grass block into dirt.
        Scp073Entity.blight(helper.getLevel(), helper.absolutePos(floorAt));
        helper.assertBlockPresent(Blocks.DIRT, floorAt);
        // Restores the saved block so the arena floor is unchanged for the next test.
        helper.setBlock(floorAt, restore);
        helper.succeed();
    }

    /** SCP-914 refines keycards and other items by setting. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp914RefinesKeycards(GameTestHelper helper) {
        BlockPos machine = new BlockPos(4, 2, 4);
        // The machine block is placed only to check that it exists and can be placed; refine below
        // is called statically.
        helper.setBlock(machine, ModBlocks.SCP914.get().defaultBlockState());
        helper.assertBlockPresent(ModBlocks.SCP914.get(), machine);
        // A fixed seed of 914 makes the random outcomes below repeatable from run to run.
        RandomSource random = RandomSource.create(914);
        // The second argument is the setting: 3 is Fine, and turns a level 1 card into level 2.
        helper.assertTrue(Scp914Block.refine(ModItems.keycard(1), 3, random)
                .is(ModItems.keycard(2)), "Fine should promote a level 1 keycard to level 2");
        // Setting 0, Rough, turns a diamond into coal, and setting 1, Coarse, turns stone into
        // cobblestone.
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
        // The music stand is placed in the arena at (4, 2, 4).
        helper.setBlock(stand, ModBlocks.SCP012.get().defaultBlockState());
        // The player stands 6 blocks east of the stand and faces west (90) toward it.
        ServerPlayer reader = survivor(helper, 10.5, 4.5, 90, 0);  // east of the stand
        // Clears any motion first, so movement afterwards comes only from the pull.
        reader.setDeltaMovement(Vec3.ZERO);
        // compel returns how many players it reached; only this one is within the arena.
        int listeners = Scp012Block.compel(helper.getLevel(), helper.absolutePos(stand));
        helper.assertTrue(listeners == 1, "the survivor should be lured");
        // The vector from the player to the bottom centre of the stand block.
        Vec3 toward = Vec3.atBottomCenterOf(helper.absolutePos(stand)).subtract(reader.position());
        // A positive dot product means the new motion has a component toward the stand.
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
        // scrub063 reports whether it erased the block; stone must become air.
        helper.assertTrue(ScpObjectItem.scrub063(helper.getLevel(), helper.absolutePos(stone)),
                "the toothbrush should erase stone");
        helper.assertBlockPresent(Blocks.AIR, stone);
        // Bedrock resists and the call reports false.
        helper.assertFalse(ScpObjectItem.scrub063(helper.getLevel(), helper.absolutePos(bedrock)),
                "bedrock should resist");
        // The bedrock is cleared by hand afterwards so it does not stay in the arena.
        helper.setBlock(bedrock, Blocks.AIR.defaultBlockState());
        helper.succeed();
    }

    /** SCP-458 is food that never ends. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp458NeverEmpties(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        // Food level 4 before eating; a slice should bring it to 9.
        player.getFoodData().setFoodLevel(4);
        ItemStack box = new ItemStack(ModItems.SCP458.get());
        // finishUsingItem is called on the item itself; the returned stack is what the player
        // would be left holding.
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
            // Each roll must return a service index from 0 to 5.
            int service = Scp662Entity.serve(player, random);
            helper.assertTrue(service >= 0 && service < 6, "Mr. Deeds offered an unknown service");
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SCP662.get()));
        // Using the SCP-662 item must put a Mr. Deeds entity into the arena.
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
        // SCP-507 stands one block west of the player.
        Scp507Entity bloody = helper.spawn(ModEntities.SCP507.get(), new BlockPos(4, 2, 4));
        ServerPlayer player = survivor(helper, 5.5, 4.5, 0, 0);  // one block away
        Vec3 start = player.position();
        // hop returns how many nearby players it took along; the seed makes the destination
        // repeatable.
        int taken = Scp507Entity.hop(bloody, RandomSource.create(507));
        helper.assertTrue(taken == 1, "the player next to SCP-507 should be taken along");
        // The player must end at least 10 blocks from where it stood, measured in x and z only.
        helper.assertTrue(player.position().subtract(start).horizontalDistance() >= 10,
                "the hop should land at least 10 blocks away");
        // The player lands within 4 blocks of SCP-507.
        helper.assertTrue(bloody.distanceTo(player) < 4, "SCP-507 and the player should land together");
        // The block at the player's new feet position must not be one that suffocates.
        helper.assertFalse(helper.getLevel().getBlockState(player.blockPosition())
                .isSuffocating(helper.getLevel(), player.blockPosition()), "the player must not land inside a block");
        bloody.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-343 grants one of six miracles. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp343GrantsMiracles(GameTestHelper helper) {
        // An SCP-343 is spawned and discarded at once; miracle below is called statically.
        helper.spawn(ModEntities.SCP343.get(), new BlockPos(4, 2, 4)).discard();
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        // Seed 343 makes the 60 draws repeatable.
        RandomSource random = RandomSource.create(343);
        boolean[] seen = new boolean[6];
        for (int i = 0; i < 60; i++) {  // six outcomes, ten each on average
            int miracle = Scp343Entity.miracle(player, random);
            // Each miracle index must lie in 0..5, or the seen array would be indexed out of
            // range.
            helper.assertTrue(miracle >= 0 && miracle < seen.length, "SCP-343 performed an unknown miracle");
            seen[miracle] = true;
        }
        // All six indexes have to turn up at least once in the 60 draws.
        for (boolean s : seen) {
            helper.assertTrue(s, "every miracle should come up in 60 asks");
        }
        // One of the miracles gives a diamond, which must now be in the inventory.
        helper.assertTrue(player.getInventory().countItem(Items.DIAMOND) > 0,
                "the diamond miracle should give a diamond");
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-504: a tomato hurts the target in sight; with no target it hurts the thrower instead. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp504TomatoesNeedATarget(GameTestHelper helper) {
        // Facing east (-90), the player looks toward the pig 3.5 blocks away on the same z line.
        ServerPlayer player = survivor(helper, 2.5, 4.5, -90, 0);  // facing east
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(6, 2, 4));
        float pigHealth = pig.getHealth();
        // Three tomatoes; two throws leave one.
        ItemStack tomatoes = new ItemStack(ModItems.SCP504.get(), 3);
        // With the pig in sight the throw hits it and returns true.
        helper.assertTrue(ScpObjectItem.throw504(helper.getLevel(), player, tomatoes),
                "the tomato should hit the pig in sight");
        helper.assertTrue(pig.getHealth() < pigHealth, "the pig should take the hit");
        // The pig is removed so nothing is in sight for the second throw.
        pig.discard();
        float health = player.getHealth();
        // Nobody in sight: the tomato comes back at the thrower.
        helper.assertFalse(ScpObjectItem.throw504(helper.getLevel(), player, tomatoes),
                "with nobody in sight the joke backfires");
        helper.assertTrue(player.getHealth() < health, "the tomato should come back at the thrower");
        helper.assertTrue(tomatoes.getCount() == 1, "each throw uses one tomato");
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-178 makes nearby monsters glow and turn on the wearer. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp178RevealsMonsters(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 2.5, 4.5, 0, 0);
        // The zombie stands 4.5 blocks east of the player, who faces south.
        Zombie zombie = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(7, 2, 4));
        // look178 returns how many creatures the specs revealed; at least the zombie.
        helper.assertTrue(ScpObjectItem.look178(helper.getLevel(), player) >= 1,
                "the specs should reveal the zombie");
        helper.assertTrue(zombie.hasEffect(MobEffects.GLOWING), "revealed creatures should glow");
        // A revealed monster must turn to target the wearer.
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
        // Each of the eight slot indexes 0..7 must vend a snack.
        for (int i = 0; i < 8; i++) {
            helper.assertFalse(Scp261Block.vend(i).isEmpty(), "every slot should drop a snack");
        }
        // Gold nuggets count as coins and diamonds do not.
        helper.assertTrue(Scp261Block.isCoin(new ItemStack(Items.GOLD_NUGGET)), "gold nuggets are coins");
        helper.assertFalse(Scp261Block.isCoin(new ItemStack(Items.DIAMOND)), "diamonds are not coins");
        helper.setBlock(machine, Blocks.AIR.defaultBlockState());
        helper.succeed();
    }

    /** SCP-1609 hurts attackers, heals those who sit, and never stacks the comfort. */
    @GameTest(template = "arena", batch = "logic")
    public static void scp1609PunishesAttackers(GameTestHelper helper) {
        BlockPos chair = new BlockPos(4, 2, 4);
        // The chair is placed in the arena at (4, 2, 4).
        helper.setBlock(chair, ModBlocks.SCP1609.get().defaultBlockState());
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        float health = player.getHealth();
        // Calls the block's attack handler as if this player had punched the chair.
        ModBlocks.SCP1609.get().attack(helper.getBlockState(chair), helper.getLevel(),
                helper.absolutePos(chair), player);
        helper.assertTrue(player.getHealth() < health, "hitting the chair should hurt the attacker");
        helper.assertTrue(player.hasEffect(MobEffects.SLOWNESS), "the splinters should leave the attacker breathless");
        // The first rest succeeds and gives regeneration; the second is refused so the effect
        // cannot be stacked.
        helper.assertTrue(Scp1609Block.rest(player), "the first sit should work");
        helper.assertTrue(player.hasEffect(MobEffects.REGENERATION), "sitting in the chair should be soothing");
        helper.assertFalse(Scp1609Block.rest(player), "spamming the chair should not stack regeneration");
        helper.setBlock(chair, Blocks.AIR.defaultBlockState());
        cleanup(helper, player);
        helper.succeed();
    }

    /* ================================================================ SCP-529 + tools */

    @GameTest(template = "arena", batch = "logic")
    public static void scp529PurrsWhenPetted(GameTestHelper helper) {
        // SCP-529 stands one block west of the player.
        Scp529Entity josie = helper.spawn(ModEntities.SCP529.get(), new BlockPos(4, 2, 4));
        ServerPlayer player = survivor(helper, 5.5, 4.5, 0f, 0f);

        // The first pet returns true and soothes the player with regeneration.
        helper.assertTrue(josie.pet(player), "a first scratch should make SCP-529 purr");
        helper.assertTrue(player.hasEffect(MobEffects.REGENERATION), "the purring should soothe the player");
        // Each pet sets a cooldown of 400, and while it runs a second pet is refused.
        helper.assertTrue(josie.getPetCooldown() == 400,
                "SCP-529 should need a break after a scratch");
        helper.assertFalse(josie.pet(player), "SCP-529 should not put up with a second scratch right away");
        // Cod counts as fish for tempting.
        helper.assertTrue(Scp529Entity.isFish(new ItemStack(net.minecraft.world.item.Items.COD)),
                "cod should tempt SCP-529");
        josie.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "blocks")
    public static void clearanceProgrammerRekeysReaders(GameTestHelper helper) {
        // The stone at z 3 is directly north of the reader at z 4, the block a south-facing reader
        // is mounted on.
        helper.setBlock(4, 3, 3, net.minecraft.world.level.block.Blocks.STONE);
        // The reader starts at level 1.
        helper.setBlock(4, 3, 4, com.telnevio.registry.ModBlocks.KEYCARD_READER.get().defaultBlockState()
                .setValue(KeycardReaderBlock.FACING, net.minecraft.core.Direction.SOUTH)
                .setValue(KeycardReaderBlock.LEVEL, 1));
        // The technician stands 2.5 blocks south of the reader facing it.
        ServerPlayer player = survivor(helper, 4.5, 6.5, 180f, 0f);
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.core.BlockPos readerPos = helper.absolutePos(new net.minecraft.core.BlockPos(4, 3, 4));

        // No keycard: nothing happens.
        helper.assertTrue(ClearanceProgrammerItem.program(level, readerPos, player) == 0,
                "no keycard, no reprogramming");

        // A level 2 card steps the reader up to level 2.
        player.getInventory().add(ModItems.keycard(2).getDefaultInstance());
        // program returns the new level: one step up from 1 to 2, which the block state confirms.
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
        // A reader above the user's clearance cannot be reprogrammed, and program returns 0.
        helper.assertTrue(ClearanceProgrammerItem.program(level, readerPos, player) == 0,
                "a level 4 reader must refuse a level 2 technician");

        // The programmer item has a maximum stack size of one.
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
        // The terminal position is absolute, since it is only passed to Cctv calls.
        BlockPos terminal = helper.absolutePos(new BlockPos(4, 2, 6));
        BlockState camera = ModBlocks.SECURITY_CAMERA.get().defaultBlockState();
        helper.setBlock(cam, camera);
        helper.setBlock(cam2, camera);

        // A camera sweeps within 40 degrees of its facing.
        for (int t = 0; t < 400; t += 7) {
            float off = Cctv.sweepYaw(cam, Direction.NORTH, t) - Direction.NORTH.toYRot();
            helper.assertTrue(Math.abs(off) <= 40.01f, "camera swept too far: " + off);
        }
        // The angles at times 0 and 45 must differ, which proves the camera actually moves.
        helper.assertTrue(Cctv.sweepYaw(cam, Direction.NORTH, 0.0) != Cctv.sweepYaw(cam, Direction.NORTH, 45.0),
                "camera should sweep over time");

        // A keycard marks cameras, the terminal links what is marked.
        ServerPlayer player = survivor(helper, 2, 2, 0f, 0f);
        ServerLevel level = helper.getLevel();
        // Marks use absolute positions; cam2 is marked twice.
        Cctv.mark(player, helper.absolutePos(cam));
        Cctv.mark(player, helper.absolutePos(cam2));
        Cctv.mark(player, helper.absolutePos(cam2)); // marking twice does not duplicate
        // link returns how many cameras it linked; 2 shows the double mark on cam2 was counted
        // once.
        helper.assertTrue(Cctv.link(level, terminal, player) == 2,
                "the terminal should link both marked cameras once");

        // Breaking a camera drops it from the feeds.
        helper.setBlock(cam2, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        helper.assertTrue(Cctv.cameras(level, terminal).size() == 1,
                "a broken camera should drop off the terminal");

        // Unlinking clears all cameras from the terminal.
        Cctv.unlinkAll(level, terminal);
        helper.assertTrue(Cctv.cameras(level, terminal).isEmpty(), "sneak + card clears the links");
        cleanup(helper, player);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "cctv_watch", timeoutTicks = 100)
    public static void scp173FreezesOnCamera(GameTestHelper helper) {
        // The player stands at z 20 facing south, away from the statue at z 6.5, so its own gaze
        // cannot freeze it.
        ServerPlayer player = survivor(helper, 12, 20, 0f, 0f);
        BlockPos cam = new BlockPos(12, 4, 12);
        // The camera is mounted at height 4, between the player and the statue.
        helper.setBlock(cam, ModBlocks.SECURITY_CAMERA.get().defaultBlockState());
        Scp173Entity statue = (Scp173Entity) helper
                .spawn(ModEntities.SCP173.get(), new Vec3(12.5, 2, 6.5));

        // Puts the player into the camera's view, as watching a feed would.
        Cctv.forceView(player, helper.absolutePos(cam));

        Vec3 start = statue.position();
        // Checked at tick 50: the camera must show the statue and the statue must not have moved.
        helper.runAtTickTime(50L, () -> {
            helper.assertTrue(Cctv.isSeenByCamera(statue), "the watched feed should show SCP-173");
            helper.assertTrue(horizontal(statue.position(), start) < 0.01,
                    "SCP-173 moved while on camera: " + horizontal(statue.position(), start));
            // Once viewing stops, the camera no longer counts as watching.
            Cctv.stopViewing(player);
            helper.assertFalse(Cctv.isSeenByCamera(statue), "nobody watching: the camera is just a camera");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /* ================================================================ Hit effects */

    @GameTest(template = "arena", batch = "logic")
    public static void hitEffectsPickTheirLook(GameTestHelper helper) {
        // HitStyle.of takes an attacker id and a damage type; the first four checks map SCP ids to
        // their styles.
        helper.assertTrue(HitStyle.of("scp096", "telnevio.scp096_maul") == HitStyle.BLOOD,
                "SCP-096 should tint red");
        helper.assertTrue(HitStyle.of("scp049", "mob") == HitStyle.BLOOD, "SCP-049 should tint red");
        helper.assertTrue(HitStyle.of("scp106", "telnevio.scp106_corrosion") == HitStyle.CORROSION,
                "SCP-106 should be corrosive black");
        helper.assertTrue(HitStyle.of("scp173", "telnevio.neck_snap") == HitStyle.STATIC,
                "SCP-173 should be static");
        // With an empty attacker id the damage type alone picks the style: teleport, magic and
        // fall each map to their own.
        helper.assertTrue(HitStyle.of("", "teleport") == HitStyle.GLITCH, "a teleport should glitch");
        helper.assertTrue(HitStyle.of("", "magic") == HitStyle.TOXIC, "poison should be toxic");
        helper.assertTrue(HitStyle.of("", "fall") == HitStyle.IMPACT, "a fall should be a plain impact");
        // label turns an entity id into its display name, for example scp049_2 into SCP-049-2 and
        // scp1048_a into SCP-1048-A.
        helper.assertTrue("SCP-049-2".equals(HitStyle.label("scp049_2", null)), "label of scp049_2");
        helper.assertTrue("SCP-1048-A".equals(HitStyle.label("scp1048_a", null)), "label of scp1048_a");

        // The packet survives the wire.
        net.minecraft.network.FriendlyByteBuf buf =
                new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        com.telnevio.network.HitFxPayload sent = new com.telnevio.network.HitFxPayload(42, "scp096", "mob", true);
        // Encodes through the payload's stream codec and decodes from the same buffer; the decoded
        // value must be equal to the original.
        com.telnevio.network.HitFxPayload.STREAM_CODEC.encode(buf, sent);
        helper.assertTrue(sent.equals(com.telnevio.network.HitFxPayload.STREAM_CODEC.decode(buf)),
                "hit_fx payload should survive the wire");
        helper.succeed();
    }

    /* ================================================================ Alpha warhead */

    @GameTest(template = "arena", batch = "warhead")
    public static void alphaWarheadVaporisesTheSite(GameTestHelper helper) {
        BlockPos rel = new BlockPos(4, 2, 4);
        // The warhead panel is placed in the arena at (4, 2, 4).
        helper.setBlock(rel, ModBlocks.ALPHA_WARHEAD.get().defaultBlockState());
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(rel);

        ScpEntity statue = helper.spawn(ModEntities.SCP173.get(), new BlockPos(2, 2, 2));
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(6, 2, 6));

        // Arms the warhead at the panel's absolute position; the third argument is null.
        AlphaWarhead.arm(level, pos, null);
        helper.assertTrue(AlphaWarhead.isArmed(level), "the panel should arm the warhead");
        // The countdown must start at the configured WARHEAD_COUNTDOWN value.
        helper.assertTrue(AlphaWarhead.secondsLeft(level) == ScpConfig.WARHEAD_COUNTDOWN.get().intValue(),
                "countdown should start full");

        // Detonates at once instead of waiting out the countdown; the return value counts what was
        // vaporised, and the statue must be among it.
        int gone = AlphaWarhead.detonate(level);
        helper.assertTrue(gone >= 1 && statue.isRemoved(), "SCP-173 should be vaporised");
        // The pig within the radius must be dead, and the warhead must no longer be armed.
        helper.assertFalse(pig.isAlive(), "everything living in the radius should die");
        helper.assertFalse(AlphaWarhead.isArmed(level), "a detonated warhead is spent");
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "warhead_cancel")
    public static void alphaWarheadCanBeCancelled(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(2, 2, 2));
        AlphaWarhead.arm(level, helper.absolutePos(new BlockPos(4, 2, 4)), null);
        // Cancelling straight after arming must disarm it.
        AlphaWarhead.cancel(level);
        helper.assertFalse(AlphaWarhead.isArmed(level), "cancel should disarm the warhead");
        // Still checked 45 ticks later: the pig must be alive.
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
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(2, 2, 2));
        // A fixed seed of 294 makes the 40 drinks repeatable.
        net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create(294L);
        for (int i = 0; i < 40; i++) {
            // Each drink poured into the pig must have an index from 0 to 7.
            int drink = Scp294Block.pour(pig, random);
            helper.assertTrue(drink >= 0 && drink < 8,
                    "SCP-294 poured an unknown drink");
        }
        // After 40 drinks the pig must carry at least one active effect.
        helper.assertFalse(pig.getActiveEffects().isEmpty(), "SCP-294 drinks should leave an effect");
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "logic")
    public static void scp1162TradesForFoundationLoot(GameTestHelper helper) {
        net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create(1162L);
        // 200 seeded trades, and none may come back empty.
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
        // Builds a vest stack whose contents list is filled in directly, skipping the menu.
        ItemStack vest = new ItemStack(ModItems.MTF_VEST.get());
        var items = TacticalVest.contents(vest);
        for (int i = 0; i < accessories.length; i++) {
            // Accessories fill contents slots 0 upward, one per argument.
            items.set(i, new ItemStack(accessories[i]));
        }
        // The keycard always goes into contents slot 10.
        items.set(10, card);
        // Writes the edited list back into the vest stack; without this the accessories would not
        // be stored.
        TacticalVest.store(vest, items);
        return vest;
    }

    @GameTest(template = "arena", batch = "logic")
    public static void vestStoresItsAccessories(GameTestHelper helper) {
        // Fill the vest through its menu container.
        ItemStack vest = new ItemStack(ModItems.MTF_VEST.get());
        // The vest's menu is a Container whose slots write through to the stack.
        Container menu = TacticalVest.menuContainer(vest);
        menu.setItem(0, new ItemStack(ModItems.VEST_FLASHLIGHT.get()));
        menu.setItem(1, new ItemStack(ModItems.VEST_POUCHES.get()));
        // Menu slot 9 is the first pocket; 12 torches are placed there.
        menu.setItem(9, new ItemStack(net.minecraft.world.item.Items.TORCH, 12)); // first pocket
        // setChanged is what writes the menu contents back into the vest.
        menu.setChanged();

        // Simulate save + reload with a copy of the stack.
        ItemStack reloaded = vest.copy();
        Set<VestAccessoryItem.Kind> kinds = TacticalVest.kinds(reloaded);
        // The copy must report exactly the two accessory kinds put in.
        helper.assertTrue(kinds.contains(VestAccessoryItem.Kind.FLASHLIGHT)
                && kinds.contains(VestAccessoryItem.Kind.POUCHES) && kinds.size() == 2,
                "the vest should keep its two accessories, got " + kinds);
        // Contents slot 6 holds the first pocket, which the menu showed as slot 9.
        ItemStack pocket = TacticalVest.contents(reloaded).get(6);
        helper.assertTrue(pocket.is(net.minecraft.world.item.Items.TORCH) && pocket.getCount() == 12,
                "the first pocket should hold 12 torches");
        // A fresh menu over the copy must show the same flashlight and the same 12 torches.
        Container again = TacticalVest.menuContainer(reloaded);
        helper.assertTrue(again.getItem(0).is(ModItems.VEST_FLASHLIGHT.get())
                && again.getItem(9).getCount() == 12, "reopening the menu should show the same items");
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "blocks", timeoutTicks = 80)
    public static void vestCardHolderOpensDoors(GameTestHelper helper) {
        // A lock-3 door at arena (6, 2, 6), facing north.
        BlockPos master = placeDoor(helper, 6, 2, 6, Direction.NORTH, 3);
        ServerPlayer player = survivor(helper, 6.5, 9.5, 180f, 0f);
        ServerLevel level = helper.getLevel();
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(master);

        // Without a card holder the keycard in the vest is out of reach.
        ItemStack card = new ItemStack(ModItems.keycard(4));
        // A vest with the card but no holder; cardLevel must report 0.
        player.setItemSlot(EquipmentSlot.CHEST, vestWith(card.copy()));
        helper.assertTrue(TacticalVest.cardLevel(player) == 0,
                "a card without a holder must not count");

        // With a card holder fitted, the same card counts and cardLevel reports 4.
        player.setItemSlot(EquipmentSlot.CHEST, vestWith(card.copy(), ModItems.VEST_CARD_HOLDER.get()));
        helper.assertTrue(TacticalVest.cardLevel(player) == 4, "the holder should present its level 4 card");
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
        // A vest whose only accessory is the medkit; the card slot is left empty.
        player.setItemSlot(EquipmentSlot.CHEST, vestWith(ItemStack.EMPTY, ModItems.VEST_MEDKIT.get()));
        // Clears the medkit cooldown so the first dose is allowed.
        TacticalVest.resetMedkit(player);
        // Health 8; a dose of 3 hearts (6 health) brings it to 14.
        player.setHealth(8f);

        // First dose heals 3 hearts.
        helper.assertTrue(TacticalVest.useMedkit(player), "the first dose should heal");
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
        // A vest whose only accessory is the armour plate.
        player.setItemSlot(EquipmentSlot.CHEST, vestWith(ItemStack.EMPTY, ModItems.VEST_ARMOR_PLATE.get()));
        double before = player.getAttributeValue(Attributes.ARMOR);
        // Applies the plate's armour bonus, enabled because the vest reports having a plate.
        TacticalVest.updateArmor(player, TacticalVest.has(player, VestAccessoryItem.Kind.ARMOR_PLATE));
        double after = player.getAttributeValue(Attributes.ARMOR);
        // The bonus must be exactly 2 armour points.
        helper.assertTrue(after - before == 2.0,
                "the plate should add 2 armour (" + before + " -> " + after + ")");
        // The plate also reduces gunshot damage.
        float shot = TacticalVest.gunshotDamage(player,
                Compat.damage(helper.getLevel(), ModTags.GUNSHOT, null), 10f);
        helper.assertTrue(shot < 10f, "the plate should soak part of a bullet, got " + shot);
        // Taking the plate off removes the bonus.
        TacticalVest.updateArmor(player, false);
        helper.assertTrue(player.getAttributeValue(Attributes.ARMOR) == before,
                "taking the plate off removes the bonus");
        cleanup(helper, player);
        helper.succeed();
    }

    /* ================================================================ SCP-005 + SCP-1499 + staff */

    @GameTest(template = "arena", batch = "logic")
    public static void scp005IsAMasterKeycard(GameTestHelper helper) {
        ItemStack key = new ItemStack(ModItems.SCP005.get());
        // SCP-005 must be a keycard item with clearance 5.
        helper.assertTrue(key.getItem() instanceof com.telnevio.item.KeycardItem card
                && card.clearance() == 5, "SCP-005 should open everything a level 5 card opens");
        // Unlike ordinary cards it is damageable, so it wears down with use.
        helper.assertTrue(key.isDamageableItem(), "SCP-005 should wear down");
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "logic", timeoutTicks = 60)
    public static void scp1499Spawns(GameTestHelper helper) {
        Scp1499Entity figure = (Scp1499Entity) helper
                .spawn(ModEntities.SCP1499.get(), new Vec3(6.5, 2, 6.5));
        // Checked 20 ticks after spawning: still alive and with a maximum health of 60.
        helper.runAfterDelay(20L, () -> {
            helper.assertTrue(figure.isAlive(), "SCP-1499-1 should be alive");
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
            // Parses it with Gson and takes the top-level animations object.
            com.google.gson.JsonObject anims = new com.google.gson.Gson()
                    .fromJson(reader, com.google.gson.JsonObject.class)
                    .getAsJsonObject("animations");
            // Only these six clips are checked.
            for (String clip : new String[] {"low_ready", "aim_rifle", "aim_pistol",
                    "shoot_rifle", "shoot_pistol", "clipboard"}) {
                // Follows the clip's arm_right bone to its rotation keyframes, keyed by time.
                var rot = anims.getAsJsonObject("animation.staff." + clip)
                        .getAsJsonObject("bones").getAsJsonObject("arm_right")
                        .getAsJsonObject("rotation");
                for (String key : rot.keySet()) {
                    // Element 1 of each keyframe vector is the Y rotation, which must be zero or
                    // below.
                    float yaw = rot.getAsJsonObject(key).getAsJsonArray("vector").get(1).getAsFloat();
                    helper.assertTrue(yaw <= 0f, "right arm of " + clip + " turns outwards at "
                            + key + "s (" + yaw + ")");
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        helper.succeed();
    }

    // --- SCP-1471-A -----------------------------------------------------------------

    @GameTest(template = "arena", batch = "logic", timeoutTicks = 60)
    public static void scp1471VanishesBehindTheWatcher(GameTestHelper helper) {
        // The player stands at (8.5, 8.5) facing south; SCP-1471-A spawns 4 blocks south, in front
        // of it.
        ServerPlayer player = survivor(helper, 8.5, 8.5, 0.0F, 0.0F);
        Scp1471Entity malo = helper.spawn(ModEntities.SCP1471.get(),
                new Vec3(8.5, 2.0, 12.5));

        // Checked 2 ticks after spawning, once its attributes are in place.
        helper.runAfterDelay(2L, () -> {
            helper.assertTrue(malo.getMaxHealth() == 50.0F,
                    "SCP-1471-A should have its attributes");

            // The spot behind the player
            Vec3 behind = Scp1471Entity.behind(player, 8.0, 0.0);
            helper.assertTrue(behind.subtract(player.position())
                            .dot(player.getLookAngle()) < 0.0,
                    "the spot should be behind the player");

            Vec3 before = malo.position();
            // vanishBehind may decline; only when it moves are the new position and the distance
            // travelled checked.
            if (malo.vanishBehind(player)) {
                Vec3 offset = malo.position().subtract(player.position());
                // The new offset from the player must point behind it, and the move must cover
                // more than 4 blocks.
                helper.assertTrue(offset.dot(player.getLookAngle()) < 0.0,
                        "SCP-1471-A should reappear behind the player");
                helper.assertTrue(malo.position().distanceTo(before) > 4.0,
                        "SCP-1471-A should have moved");
            }
            // In either case the stare counter must read 0 afterwards.
            helper.assertTrue(malo.getStaredAt() == 0,
                    "vanishing resets the stare counter");
            malo.discard();
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // --- SCP-019 ---------------------------------------------------------------------

    @GameTest(template = "arena", batch = "scp019", timeoutTicks = 60)
    public static void scp019ReleasesOnlyWhileOpenAndUpToTheCap(GameTestHelper helper) {
        helper.setBlock(12, 2, 12, ModBlocks.SCP019.get());

        // The checks run 2 ticks after placing the pot.
        helper.runAfterDelay(2L, () -> {
            ServerLevel level = helper.getLevel();
            BlockPos pot = helper.absolutePos(new BlockPos(12, 2, 12));

            // The pot is placed with OPEN false, and while sealed release returns null.
            helper.assertTrue(!level.getBlockState(pot).getValue(Scp019Block.OPEN),
                    "SCP-019 should be placed sealed");
            helper.assertTrue(Scp019Block.release(level, pot) == null,
                    "a sealed pot releases nothing");

            Scp019Block.setOpen(level, pot, true);
            List<Scp0192Entity> brood = new ArrayList<>();
            // Five releases from the open pot, each returning a new creature with a maximum health
            // from 6 to 16.
            for (int i = 0; i < 5; i++) {
                Scp0192Entity creature = Scp019Block.release(level, pot);
                helper.assertTrue(creature != null, "an open pot should release a creature");
                helper.assertTrue(creature.getMaxHealth() >= 6.0F
                                && creature.getMaxHealth() <= 16.0F,
                        "each creature rolls its own health");
                brood.add(creature);
            }
            // brood counts the five released creatures.
            helper.assertTrue(Scp019Block.brood(level, pot) == 5,
                    "the brood should be counted");
            // A sixth release is refused, so the cap is five.
            helper.assertTrue(Scp019Block.release(level, pot) == null,
                    "the pot stops at the cap");

            // Sealing it again stops new creatures
            Scp019Block.setOpen(level, pot, false);
            brood.forEach(e -> e.discard());
            helper.assertTrue(Scp019Block.release(level, pot) == null,
                    "sealing it again stops it");
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "scp019", timeoutTicks = 60)
    public static void scp0192CreaturesAreNotAllAlike(GameTestHelper helper) {
        Set<String> rolls = new HashSet<>();
        // Seed 19 makes the six rolls repeatable.
        RandomSource random =
                RandomSource.create(19L);
        for (int i = 0; i < 6; i++) {
            // Six creatures spawned two blocks apart along x.
            Scp0192Entity creature = helper.spawn(ModEntities.SCP019_2.get(),
                    new Vec3(4.5 + i * 2, 2.0, 4.5));
            // mutate rolls each creature's stats; its health must then equal its new maximum.
            creature.mutate(random);
            helper.assertTrue(creature.getHealth() == creature.getMaxHealth(),
                    "a fresh creature is at full health");
            // Each roll is recorded as a "health/damage" string, so two creatures only match if
            // both values match.
            rolls.add(creature.getMaxHealth() + "/"
                    + creature.getAttributeValue(
                            Attributes.ATTACK_DAMAGE));
            creature.discard();
        }
        // More than one distinct roll among the six shows the creatures differ.
        helper.assertTrue(rolls.size() > 1,
                "SCP-019-2 creatures should differ from one another");
        helper.succeed();
    }

    // --- SCP-3199 --------------------------------------------------------------------

    @GameTest(template = "arena", batch = "logic", timeoutTicks = 80)
    public static void scp3199EggHatchesAndNestIsCapped(GameTestHelper helper) {
        Scp3199Entity mother = helper.spawn(ModEntities.SCP3199.get(),
                new Vec3(6.5, 2.0, 6.5));

        // Runs two ticks after spawning the mother.
        helper.runAfterDelay(2L, () -> {
            Scp3199EggEntity egg = mother.layEgg();
            helper.assertTrue(egg != null, "SCP-3199 should lay an egg");
            // Sets the egg's age to 1199; the check below expects it to have hatched within 25
            // ticks.
            egg.setAge(1199);

            helper.runAfterDelay(25L, () -> {
                helper.assertTrue(egg.isRemoved(), "the egg should have hatched");

                // Counts SCP-3199 within 8 blocks of the mother: the mother and the hatchling make
                // 2.
                List<Scp3199Entity> adults = helper.getLevel().getEntitiesOfClass(
                        Scp3199Entity.class, mother.getBoundingBox().inflate(8.0));
                helper.assertTrue(adults.size() == 2,
                        "the egg should hatch into a second SCP-3199 ("
                                + adults.size() + ")");

                // The nest is capped
                mother.layEgg();
                mother.layEgg();
                helper.assertTrue(mother.layEgg() == null, "a full nest stops new eggs");
                helper.assertTrue(mother.nestSize() == 4, "nest size");

                // Removes every SCP entity within 8 blocks of the mother, eggs and adults alike.
                for (Entity e : helper.getLevel().getEntitiesOfClass(
                        ScpEntity.class, mother.getBoundingBox().inflate(8.0))) {
                    e.discard();
                }
                helper.succeed();
            });
        });
    }

    // --- SCP-3008-2 ------------------------------------------------------------------------

    @GameTest(template = "arena", batch = "logic", timeoutTicks = 80)
    public static void scp3008IgnoresShoppersWhileOpen(GameTestHelper helper) {
        // The first two arguments and the flag are passed as they stand: (0, 0, false) and (3, 15,
        // true) count as closing time, while (3, 15, false) and (12, 0, true) do not.
        helper.assertTrue(Scp3008Entity.isClosingTime(0, 0, false), "dark rooms are closed");
        helper.assertTrue(Scp3008Entity.isClosingTime(3, 15, true), "nights are closed");
        helper.assertFalse(Scp3008Entity.isClosingTime(3, 15, false), "daylight is open");
        helper.assertFalse(Scp3008Entity.isClosingTime(12, 0, true), "a lit room is open");

        ServerPlayer player = survivor(helper, 6.5, 6.5, 0.0F, 0.0F);
        // The clerk stands 2 blocks from the player in x and z.
        Scp3008Entity clerk = helper.spawn(ModEntities.SCP3008.get(),
                new Vec3(8.5, 2.0, 8.5));

        // 45 ticks later the clerk's own state must match the level-based check at its position.
        helper.runAfterDelay(45L, () -> {
            boolean closed = Scp3008Entity.isClosingTime(
                    helper.getLevel(), clerk.blockPosition());
            helper.assertTrue(clerk.isClosed() == closed,
                    "SCP-3008-2 should follow the store hours");
            // Only while the store is open must the clerk have no target; a closed store is not
            // checked for targets.
            if (!closed) {
                helper.assertTrue(clerk.getTarget() == null,
                        "SCP-3008-2 should ignore shoppers while the store is open");
            }
            clerk.discard();
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // --- SCP-207 -----------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void scp207OverdoseHurtsTheHeart(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        // Three bottles drunk in a row.
        for (int i = 0; i < 3; i++) {
            ScpObjectItem.drink207(player);
        }
        // Speed amplifier 2 is level III, one level per bottle counting from 0; the third bottle
        // also applies wither.
        helper.assertTrue(player.getEffect(MobEffects.SPEED).getAmplifier() == 2,
                "each bottle should raise the speed");
        helper.assertTrue(player.hasEffect(MobEffects.WITHER),
                "the third bottle should hurt the heart");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- E-11 -----------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void e11ShootsAndReloadsWithABattery(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 3.5, 0.0F, 0.0F);
        // The pig stands 5 blocks south of the player with its AI off so it cannot move out of the
        // line of fire.
        Pig target = helper.spawn(EntityTypes.PIG, new Vec3(5.5, 2.0, 8.5));
        target.setNoAi(true);
        // Turns the player's eyes toward the centre of the pig's box, so the shot is aimed at it.
        player.lookAt(EntityAnchorArgument.Anchor.EYES,
                target.getBoundingBox().getCenter());

        ItemStack rifle = new ItemStack(ModItems.E11.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, rifle);
        // One shot fired directly through the item's fire method.
        E11Item.fire(helper.getLevel(), player, rifle);
        // The pig must have lost at least 7 health, with 0.01 slack for float rounding, and the
        // rifle must show 29 rounds left.
        helper.assertTrue(target.getHealth()
                        <= target.getMaxHealth() - 7.0F + 0.01F,
                "the shot should hit for 7");
        helper.assertTrue(E11Item.ammo(rifle) == 29,
                "a shot should spend a round");

        // Empty the magazine; only a battery brings it back
        rifle.setDamageValue(30);
        // With no battery in the inventory, reload returns false.
        helper.assertTrue(!E11Item.reload(helper.getLevel(), player, rifle),
                "no battery, no reload");
        player.getInventory().add(new ItemStack(ModItems.BATTERY.get()));
        // With one battery the reload succeeds, refills to 30 and removes the battery.
        helper.assertTrue(E11Item.reload(helper.getLevel(), player, rifle),
                "a battery should reload");
        helper.assertTrue(E11Item.ammo(rifle) == 30, "the magazine should be full");
        helper.assertTrue(player.getInventory().countItem(ModItems.BATTERY.get()) == 0,
                "the reload should spend the battery");
        target.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP-1853 ----------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void scp1853SharpensTheWounded(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        // At full health SCP-1853 gives strength with amplifier 0, level I.
        ScpObjectItem.take1853(player);
        helper.assertTrue(player.getEffect(MobEffects.STRENGTH).getAmplifier() == 0,
                "a healthy taker should get strength I");

        // Clears the first dose's effects before the second test of it.
        player.removeAllEffects();
        // Health 8 is four hearts, below the six-heart line.
        player.setHealth(8.0F);      // four hearts
        ScpObjectItem.take1853(player);
        // Below that line the dose gives haste with amplifier 1, level II.
        helper.assertTrue(player.getEffect(MobEffects.HASTE).getAmplifier() == 1,
                "below six hearts it should be haste II");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP-109 --------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void scp109PutsOutFire(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        // The player is set on fire for 200 ticks with no air left.
        player.setRemainingFireTicks(200);
        player.setAirSupply(0);
        // One drink must put the fire out and refill the air to its maximum.
        ScpObjectItem.drink109(player);
        helper.assertTrue(player.getRemainingFireTicks() <= 0,
                "a swig of SCP-109 should put the fire out");
        helper.assertTrue(player.getAirSupply() == player.getMaxAirSupply(),
                "SCP-109 should refill the air supply");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP-035 -------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void scp035PossessesItsWearer(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        // wear035 returns a cooldown that must be positive; wearing gives both strength and
        // wither.
        helper.assertTrue(ScpObjectItem.wear035(helper.getLevel(), player) > 0,
                "SCP-035 should need time before it is worn again");
        helper.assertTrue(player.hasEffect(MobEffects.STRENGTH),
                "the mask should make its host stronger");
        helper.assertTrue(player.hasEffect(MobEffects.WITHER),
                "the mask should rot its host away");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP-2295 -------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void scp2295StitchesItsHolderUp(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        // Health 4, poisoned for 200 ticks.
        player.setHealth(4.0F);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        // sew2295 returns a positive cooldown, heals to at least 14 and removes the poison.
        helper.assertTrue(ScpObjectItem.sew2295(helper.getLevel(), player) > 0,
                "SCP-2295 should need time before it sews again");
        helper.assertTrue(player.getHealth() >= 14.0F,
                "the bear should close the wounds");
        helper.assertTrue(!player.hasEffect(MobEffects.POISON),
                "the bear should pull the poison out");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP-2006 ---------------------------------------------------------------------------------

    @GameTest(template = "arena", batch = "scp2006")
    public static void scp2006ScaresAndDropsTheAct(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 2.5, 4.5, 0.0F, 0.0F);
        // The SCP stands 4.5 blocks east of the player.
        Scp2006Entity spooky = helper.spawn(ModEntities.SCP2006.get(), new BlockPos(7, 2, 4));

        // scare returns the form it took, which must be positive and equal to its current form.
        int form = spooky.scare(player);
        helper.assertTrue(form > 0 && spooky.getForm() == form,
                "SCP-2006 should take a borrowed shape to scare");
        // Each scare sets a cooldown of 200 and slows the survivor.
        helper.assertTrue(spooky.getScareCooldown() == 200,
                "SCP-2006 should rest between scares");
        helper.assertTrue(player.hasEffect(MobEffects.SLOWNESS),
                "the fright should freeze the survivor");

        // Dropping the act puts the form back to 0, its own shape.
        spooky.dropTheAct();
        helper.assertTrue(spooky.getForm() == 0, "SCP-2006 should go back to its own shape");
        // doHurtTarget must return false, so an attack lands no hit.
        helper.assertTrue(!spooky.doHurtTarget((ServerLevel) spooky.level(), player),
                "SCP-2006 never actually hurts anyone");

        spooky.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // --- COLOURED HEAVY DOORS ----------------------------------------------------------------------

    @GameTest(template = "arena", batch = "doors")
    public static void colouredDoorsShareTheDoorBlockEntity(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 2, 4);
        // Each coloured door is placed at the same spot in turn, replacing the previous one.
        for (RegEntry<HeavyDoorBlock> door : ModBlocks.HEAVY_DOOR_COLORS) {
            // Every colour must come with a HeavyDoorBlockEntity.
            helper.setBlock(pos, door.get().defaultBlockState());
            helper.assertTrue(helper.getBlockEntity(pos) instanceof HeavyDoorBlockEntity,
                    door.id() + " should keep the door block entity");
        }
        helper.succeed();
    }

    // --- NIGHT-VISION GOGGLES --------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void gogglesRunOnBatteries(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        ItemStack goggles = new ItemStack(ModItems.NIGHT_VISION_GOGGLES.get());
        // The goggles are put on, and below the stack is read back from the head slot.
        player.setItemSlot(EquipmentSlot.HEAD, goggles);
        // Re-read so every check below works on the stack the slot actually holds.
        goggles = player.getItemBySlot(EquipmentSlot.HEAD);

        // toggle switches them on through the wearer.
        NightVisionGogglesItem.toggle(player);
        helper.assertTrue(NightVisionGogglesItem.isOn(goggles), "the key should switch them on");
        // One wearer tick uses one point of battery and grants night vision.
        NightVisionGogglesItem.tickWearer(player);
        helper.assertTrue(goggles.getDamageValue() == 1, "one second of battery should be used");
        helper.assertTrue(player.hasEffect(MobEffects.NIGHT_VISION), "they should grant night vision");

        // One point short of the maximum leaves a single point of charge.
        goggles.setDamageValue(goggles.getMaxDamage() - 1);
        // The next tick drains it; the goggles switch off and night vision is removed.
        NightVisionGogglesItem.tickWearer(player);
        helper.assertFalse(NightVisionGogglesItem.isOn(goggles), "a flat battery switches them off");
        helper.assertFalse(player.hasEffect(MobEffects.NIGHT_VISION), "no battery, no night vision");

        // A recharge brings the damage value back to 0.
        NightVisionGogglesItem.recharge(goggles);
        helper.assertTrue(goggles.getDamageValue() == 0, "a battery recharges them");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- BREACH FLOW -------------------------------------------------------------------------

    @GameTest(template = "arena", batch = "breach")
    public static void breachStartsAndRecallsOnlyEscapees(GameTestHelper helper) {
        Scp939Entity escaped = helper.spawn(ModEntities.SCP939.get(),
                new Vec3(4.5, 2.0, 4.5));
        // Only this one is flagged as released by a breach.
        escaped.setBreachSpawn(true);
        // Both beasts have their AI off so they stay where they were spawned.
        escaped.setNoAi(true);
        Scp939Entity resident = helper.spawn(ModEntities.SCP939.get(),
                new Vec3(18.5, 2.0, 18.5));
        resident.setNoAi(true);

        ServerLevel level = helper.getLevel();
        // Starting and ending the breach directly, without waiting for any timer.
        BreachManager.start(level);
        helper.assertTrue(BreachManager.isBreachActive(level), "the breach should be active");

        BreachManager.end(level);
        helper.assertFalse(BreachManager.isBreachActive(level), "the breach should be over");
        // Ending the breach removes the breach-spawned beast and leaves the resident in place.
        helper.assertTrue(escaped.isRemoved(), "escapees are recaptured at the end of a breach");
        helper.assertTrue(resident.isAlive() && !resident.isRemoved(), "residents stay");
        resident.discard();
        helper.succeed();
    }

    // --- LABORATORY LAYOUT -------------------------------------------------------------------

    /** No generated laboratory may strand a room, checked over the first 400 seeds. */
    @GameTest(template = "arena", batch = "logic")
    public static void labPlansAreAlwaysCompletable(GameTestHelper helper) {
        // Four hundred fixed seeds, so a stranded plan can be reproduced from the seed in the
        // message.
        for (long seed = 0L; seed < 400L; seed++) {
            LabLayout.Plan plan = LabLayout.plan(RandomSource.create(seed));
            // One flag per grid cell, sized by the plan's grid width and height.
            boolean[][] reached = new boolean[plan.gw()][plan.gh()];
            // Only the entrance cell counts as reached at the start.
            reached[plan.ex()][plan.ez()] = true;

            int card = 0;
            int containment = 0;
            // Repeats whole passes until one reaches no new room: a room reached late may hold a
            // better card that opens doors the earlier passes could not.
            for (boolean progress = true; progress; ) {
                progress = false;
                // The card in hand is the highest keycard level found in any reached room.
                for (int x = 0; x < plan.gw(); x++) {
                    for (int z = 0; z < plan.gh(); z++) {
                        if (reached[x][z]) card = Math.max(card, plan.keycard(x, z));
                    }
                }
                // Each pass starts a breadth-first search from every room reached so far.
                ArrayDeque<int[]> queue = new ArrayDeque<>();
                for (int x = 0; x < plan.gw(); x++) {
                    for (int z = 0; z < plan.gh(); z++) {
                        if (reached[x][z]) queue.add(new int[] {x, z});
                    }
                }
                while (!queue.isEmpty()) {
                    int[] c = queue.poll();
                    // Four sides per room; the link value is the lock on that side, and a negative
                    // value means no passage.
                    for (int side = 0; side < 4; side++) {
                        int lock = plan.link()[c[0]][c[1]][side];
                        int nx = plan.neighbourX(c[0], side);
                        int nz = plan.neighbourZ(c[1], side);
                        // A neighbour is entered when the passage exists, its lock is no higher
                        // than the card, it lies in the grid and it was not reached before.
                        // Example: entrance card 1 opens lock 0 and 1 doors; a level 3 card found
                        // behind them opens lock 2 and 3 doors on the next pass.
                        if (lock >= 0 && lock <= card && plan.inside(nx, nz) && !reached[nx][nz]) {
                            reached[nx][nz] = true;
                            progress = true;
                            queue.add(new int[] {nx, nz});
                        }
                    }
                }
            }

            // Every cell must be reached; the containment chambers are counted on the same walk
            // over the grid.
            for (int x = 0; x < plan.gw(); x++) {
                for (int z = 0; z < plan.gh(); z++) {
                    helper.assertTrue(reached[x][z],
                            "seed " + seed + ": room " + x + "," + z + " ("
                                    + plan.rooms()[x][z] + ") is unreachable");
                    if (plan.rooms()[x][z].isContainment()) containment++;
                }
            }
            // Each plan must hold four or five containment chambers.
            helper.assertTrue(containment >= 4 && containment <= 5,
                    "seed " + seed + ": expected 4-5 containment chambers, found " + containment);
        }
        helper.succeed();
    }

    /**
     * Places the abandoned lab structure and checks that it arrives with heavy
     * doors, keycard readers and its SCPs.
     */
    @GameTest(template = "arena", batch = "lab_placement", timeoutTicks = 200)
    public static void labStructurePlacesDoorsAndResidents(GameTestHelper helper) throws Exception {
        ServerLevel level = helper.getLevel();
        // The structure goes 640 blocks off in x and z, away from the arena itself.
        BlockPos at = helper.absolutePos(new BlockPos(0, 0, 0)).offset(640, 0, 640);

        // Looks up the abandoned_lab structure in the structure registry; getOrThrow fails the
        // test if it is not registered.
        var lab = level.registryAccess()
            .lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
            .getOrThrow(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.STRUCTURE, com.telnevio.TelneVio.id("abandoned_lab")));

        // Load the chunks around the placement point before placing the structure.
        for (int cx = -6; cx <= 6; cx++) {
            for (int cz = -6; cz <= 6; cz++) {
                level.getChunk((at.getX() >> 4) + cx, (at.getZ() >> 4) + cz);
            }
        }

        // A command source on this level with its output suppressed, as the place command expects.
        var source = level.getServer().createCommandSourceStack()
            .withLevel(level).withSuppressedOutput();
        PlaceCommand.placeStructure(source, lab, at);

        // Count what arrived.
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(at)
            .inflate(48, 80, 48);
        int doors = 0;
        int readers = 0;
        // Scans from the level's lowest y up to 80 above the placement point, capped at one below
        // the build height.
        for (BlockPos p : BlockPos.betweenClosed(
                BlockPos.containing(area.minX, Compat.minY(level), area.minZ),
                BlockPos.containing(area.maxX, Math.min(Compat.maxBuildHeight(level) - 1, at.getY() + 80), area.maxZ))) {
            BlockState state = level.getBlockState(p);
            // Every heavy door block found must carry its block entity; readers are only counted.
            if (state.is(ModBlocks.HEAVY_DOOR.get())) {
                doors++;
                // Every heavy door block must carry its block entity.
                helper.assertTrue(level.getBlockEntity(p) instanceof HeavyDoorBlockEntity,
                    "door master without block entity at " + p);
            } else if (state.is(ModBlocks.KEYCARD_READER.get())) {
                readers++;
            }
        }
        // SCPs and friendly SCPs are counted together, in a box stretched 200 blocks further up
        // and down.
        int scps = level.getEntitiesOfClass(ScpEntity.class,
                area.inflate(0, 200, 0)).size()
            + level.getEntitiesOfClass(FriendlyScpEntity.class, area.inflate(0, 200, 0)).size();

        helper.assertTrue(doors >= 3, "a site should have heavy doors, found " + doors);
        helper.assertTrue(readers >= 2, "a site should have keycard readers, found " + readers);
        helper.assertTrue(scps >= 4, "a site should hold its SCPs, found " + scps);

        // Leave the arena as we found it.
        for (var mob : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                area.inflate(0, 200, 0))) {
            mob.discard();
        }
        for (var stand : level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand.class,
                area.inflate(0, 200, 0))) {
            stand.discard();
        }
        helper.succeed();
    }

    // ===== The grace window =====

    /**
     * A survivor in the grace window after respawning is not prey, and SCP-173
     * leaves them alive.
     */
    @GameTest(template = "arena", batch = "grace", timeoutTicks = 80)
    public static void scpsLeaveARespawnedSurvivorAlone(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0);
        // Unlike survivor's default of 0, a grace window of 200 ticks.
        ModAttachments.HORROR_STATE.get(player).graceTicks = 200;

        // The statue spawns 1.7 blocks behind the player, as in the neck-snap case that kills.
        helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, 2, 10.8));

        // In the grace window the player is not prey, checked straight away.
        helper.assertFalse(ScpEntity.isPrey(player),
            "a survivor in the grace window is not prey");

        // Still alive at tick 40, the point by which the neck-snap case would have killed.
        helper.runAtTickTime(40, () -> {
            helper.assertTrue(player.isAlive(),
                "SCP-173 must not kill a survivor who has just respawned");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // ===== Territories =====

    /**
     * An SCP whose home lies elsewhere neither moves toward nor targets a
     * survivor outside its site.
     */
    @GameTest(template = "arena", batch = "territory", timeoutTicks = 80)
    public static void siteResidentsIgnoreSurvivorsOutsideTheirSite(GameTestHelper helper) {
        // The survivor and 106 are 17 blocks apart.
        ServerPlayer player = survivor(helper, 12.5, 20.5, 180, 0);
        // SCP-106 stands 17 blocks north of the player.
        Scp106Entity old = helper.spawn(ModEntities.SCP106.get(),
            new Vec3(12.5, 2, 3.5));
        // He is hunting, but his home is set somewhere the survivor is not.
        old.startHuntingSilently();
        // Its home is set 30 blocks below its spawn, so the survivor is outside its site.
        old.setHome(old.blockPosition().below(30));
        var start = old.position();

        // At tick 40 it must have moved less than half a block and have no target.
        helper.runAtTickTime(40, () -> {
            helper.assertTrue(old.position().distanceTo(start) < 0.5,
                "a resident SCP-106 left its site after someone outside it");
            helper.assertTrue(old.getTarget() == null,
                "a resident SCP-106 should not target someone outside its site");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // ===== Light flicker =====

    /**
     * At most six lights may flicker at once, and every flickering light is
     * restored afterwards.
     */
    @GameTest(template = "arena", batch = "flicker_budget", timeoutTicks = 200)
    public static void flickeringIsRationed(GameTestHelper helper) {
        for (int i = 0; i < 12; i++) {
            // Twelve lab lights in a row at x 1..12, y 2, z 5.
            helper.setBlock(1 + i, 2, 5, ModBlocks.LAB_LIGHT.get());
        }
        int started = 0;
        // Tries to start each light for 60; start returns false for any it declines, and only the
        // accepted starts are counted.
        for (int i = 0; i < 12; i++) {
            if (LightFlicker.start(helper.getLevel(),
                    helper.absolutePos(new BlockPos(1 + i, 2, 5)), 60)) {
                started++;
            }
        }
        // No more than six may be flickering at once.
        helper.assertTrue(started <= 6,
            "only 6 lights may stutter at once, " + started + " did");
        // Passes once every light is a lab light again and none are left flickering, within the
        // 200-tick timeout.
        helper.succeedWhen(() -> {
            for (int i = 0; i < 12; i++) {
                helper.assertBlockPresent(ModBlocks.LAB_LIGHT.get(), new BlockPos(1 + i, 2, 5));
            }
            helper.assertTrue(LightFlicker.activeCount(helper.getLevel()) == 0,
                "every stuttering light should be restored");
        });
    }

    // ===== Who they are =====

    /**
     * The doctor's touch kills the survivor in front of him and raises an
     * SCP-049-2.
     */
    @GameTest(template = "arena", batch = "scp049", timeoutTicks = 260)
    public static void scp049CuresAndRaisesAnInstance(GameTestHelper helper) {
        // The player stands at z 13.8 facing north, 1.8 blocks from the doctor at z 12.
        ServerPlayer player = survivor(helper, 12.5, 13.8, 180, 0);

        Scp049Entity doctor = helper.spawn(ModEntities.SCP049.get(),
            new Vec3(12.5, 2, 12.0));
        // Yaw 0 turns the doctor south, toward the player.
        face(doctor, 0);

        // Passes once the patient is dead and an SCP-049-2 exists within 30 blocks of the arena
        // origin.
        helper.succeedWhen(() -> {
            helper.assertFalse(player.isAlive(), "the doctor's touch should have killed the patient");
            helper.assertTrue(!helper.getLevel()
                    .getEntitiesOfClass(Scp0492Entity.class,
                        new net.minecraft.world.phys.AABB(helper.absolutePos(BlockPos.ZERO))
                            .inflate(30)).isEmpty(),
                "the surgery should raise an SCP-049-2");
            cleanup(helper, player);
        });
    }

    /**
     * Stepping back during the wind-up dodges the doctor's touch.
     */
    @GameTest(template = "arena", batch = "scp049_reach", timeoutTicks = 60)
    public static void scp049TouchCanBeDodged(GameTestHelper helper) {
        // The player stands 1.8 blocks from the doctor, within reach at the start.
        ServerPlayer player = survivor(helper, 12.5, 14, 180, 0);
        Scp049Entity doctor = helper.spawn(ModEntities.SCP049.get(),
            new Vec3(12.5, 2, 12.2));
        face(doctor, 0);

        // Step back while he is still winding up.
        helper.runAtTickTime(8, () -> {
            player.teleportTo(player.getX(), player.getY(), player.getZ() + 3.5);
        });
        // Still alive at tick 40: the touch missed.
        helper.runAtTickTime(40, () -> {
            helper.assertTrue(player.isAlive(),
                "stepping back during the wind-up should dodge the touch");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /**
     * SCP-966 is invisible without night vision and strikes a survivor with
     * low sanity.
     */
    @GameTest(template = "arena", batch = "scp966", timeoutTicks = 200)
    public static void scp966IsUnseenAndStrikesTheWorn(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0);
        // Unseen by default.
        helper.assertFalse(Scp966Entity.visibleTo(player),
            "SCP-966 must be invisible to the naked eye");
        // Night vision reveals it.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.NIGHT_VISION, 400));
        helper.assertTrue(Scp966Entity.visibleTo(player),
            "night vision should reveal SCP-966");

        // Worn down, with the thing close by, the survivor takes a blow.
        SanitySystem.setSanity(player, 20f);
        // It spawns 6 blocks north of the player, who faces south, so it comes from behind.
        helper.spawn(ModEntities.SCP966.get(), new Vec3(12.5, 2, 6.5));
        float start = player.getHealth();
        // Passes once the player has lost any health, within the 200-tick timeout.
        helper.succeedWhen(() -> {
            helper.assertTrue(player.getHealth() < start,
                "SCP-966 should strike a survivor at the end of their tether");
            cleanup(helper, player);
        });
    }

    // ===== Friends =====

    /**
     * SCP-999's tickle restores sanity, removes darkness and starts a cooldown.
     */
    @GameTest(template = "arena", batch = "friendly")
    public static void scp999TickleSoothes(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0);
        // Starts at 20 sanity with 200 ticks of darkness.
        SanitySystem.setSanity(player, 20f);
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.DARKNESS, 200));
        Scp999Entity blob = helper.spawn(ModEntities.SCP999.get(),
            new Vec3(12.5, 2, 14.5));

        // One tickle must raise sanity by at least 30 (20 to 49.99 or more), remove the darkness
        // and set a positive cooldown.
        blob.tickle(player);

        helper.assertTrue(SanitySystem.getSanity(player) >= 49.99f,
            "a tickle should restore sanity");
        helper.assertFalse(player.hasEffect(net.minecraft.world.effect.MobEffects.DARKNESS),
            "a tickle should wash away the darkness");
        helper.assertTrue(blob.getTickleCooldown() > 0, "SCP-999 needs a rest between tickles");
        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * SCP-173 stays put while SCP-131 is near it.
     */
    @GameTest(template = "arena", batch = "scp131", timeoutTicks = 100)
    public static void scp131KeepsScp173Frozen(GameTestHelper helper) {
        // 131 stands near 173; the survivor is out across the room.
        ServerPlayer player = survivor(helper, 12.5, 20.5, 0, 0);
        Scp173Entity statue = helper.spawn(ModEntities.SCP173.get(),
            new Vec3(12.5, 2, 6.5));
        // SCP-131 stands 4 blocks south of the statue.
        helper.spawn(ModEntities.SCP131.get(), new Vec3(12.5, 2, 10.5));

        // A one-element array lets the tick-5 lambda hand the start position to the tick-60 check.
        var start = new Vec3[1];
        // The start is taken at tick 5, after the statue has settled.
        helper.runAtTickTime(5, () -> start[0] = statue.position());
        helper.runAtTickTime(60, () -> {
            // Between ticks 5 and 60 the statue must not move more than 0.01 blocks.
            helper.assertTrue(horizontal(statue.position(), start[0]) < 0.01,
                "SCP-173 moved under the gaze of SCP-131");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // ===== SCP-682 =====

    /**
     * Repeated damage of one kind makes SCP-682 adapt to it, cutting that
     * damage to a fifth; a killing blow makes it collapse and regenerate.
     */
    @GameTest(template = "arena", batch = "scp682")
    public static void scp682AdaptsAndRefusesToDie(GameTestHelper helper) {
        Scp682Entity beast = helper.spawn(ModEntities.SCP682.get(),
            new Vec3(12.5, 2, 12.5));
        // AI off so it stays put while damage is dealt directly.
        beast.setNoAi(true);

        // Six wounds with one thing.
        for (int i = 0; i < 6; i++) {
            // Clearing the invulnerability timer before each hit makes every one register, since
            // damage during those frames is otherwise ignored.
            beast.invulnerableTime = 0;
            Compat.hurt(beast, helper.getLevel().damageSources().magic(), 4f);
        }
        helper.assertTrue(beast.isAdaptedTo(Scp682Entity.Harm.MAGIC),
            "six magic wounds should make SCP-682 adapt to magic");

        // Health before the adapted hit, for measuring its loss.
        float before = beast.getHealth();
        beast.invulnerableTime = 0;
        Compat.hurt(beast, helper.getLevel().damageSources().magic(), 40f);
        // A fifth of 40 is 8; the half-point over that absorbs rounding.
        helper.assertTrue(before - beast.getHealth() <= 8.5f,
            "adapted damage should be cut to a fifth, lost " + (before - beast.getHealth()));

        // A killing blow leaves it alive and regenerating.
        beast.invulnerableTime = 0;
        // A blow far beyond its health: it has to stay alive and switch to REGENERATING.
        Compat.hurt(beast, helper.getLevel().damageSources().generic(), 100000f);
        helper.assertTrue(beast.isAlive(), "SCP-682 collapses instead of dying");
        helper.assertTrue(beast.getPhase() == Scp682Entity.Phase.REGENERATING,
            "a beaten SCP-682 regenerates");

        beast.discard();
        helper.succeed();
    }

    // ===== Blocks =====

    /**
     * A pig standing in acid loses health.
     */
    @GameTest(template = "arena", batch = "blocks", timeoutTicks = 60)
    public static void acidBurns(GameTestHelper helper) {
        // A single acid block at (12, 2, 12).
        helper.setBlock(12, 2, 12, ModBlocks.ACID.get());
        // Seal it in so the contact is deterministic, not about the entity AI.
        for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            // Glass on all four sides, two blocks high, so the pig cannot leave the acid.
            helper.setBlock(12 + d[0], 2, 12 + d[1], Blocks.GLASS);
            helper.setBlock(12 + d[0], 3, 12 + d[1], Blocks.GLASS);
        }
        var pig = helper.spawn(
            net.minecraft.world.entity.EntityTypes.PIG, new Vec3(12.5, 2, 12.5));
        float start = pig.getHealth();
        // Passes once the pig has lost any health.
        helper.succeedWhen(() -> helper.assertTrue(pig.getHealth() < start,
            "acid should burn whoever wades in it"));
    }

    // ===== Structures =====

    /**
     * The checkpoint, the convoy and SCP-682's vault place their heavy doors
     * and their SCPs.
     */
    @GameTest(template = "arena", batch = "structures", timeoutTicks = 200)
    public static void newStructuresPlaceTheirResidents(GameTestHelper helper) throws Exception {
        ServerLevel level = helper.getLevel();
        var source = level.getServer().createCommandSourceStack()
            .withLevel(level).withSuppressedOutput();
        // Three structures placed 160 blocks apart along x, starting 900 blocks west and 900 south
        // of the arena.
        String[] names = {"checkpoint", "convoy", "scp682_vault"};
        BlockPos base = helper.absolutePos(BlockPos.ZERO).offset(-900, 0, 900);
        int doors = 0;
        int mobs = 0;
        for (int i = 0; i < names.length; i++) {
            BlockPos at = base.offset(i * 160, 0, 0);
            // Loads a 9×9 chunk square around each spot before placing.
            for (int cx = -4; cx <= 4; cx++) {
                for (int cz = -4; cz <= 4; cz++) {
                    level.getChunk((at.getX() >> 4) + cx, (at.getZ() >> 4) + cz);
                }
            }
            // Each is looked up by id in the structure registry; a missing one fails the test.
            var structure = level.registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
                .getOrThrow(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.STRUCTURE,
                    com.telnevio.TelneVio.id(names[i])));
            PlaceCommand.placeStructure(source, structure, at);
            // Each survey box reaches 40 blocks each way horizontally and 400 vertically.
            var area = new net.minecraft.world.phys.AABB(at).inflate(40, 400, 40);
            // Scans only the lowest 140 blocks above the level's minimum y.
            for (BlockPos p : BlockPos.betweenClosed(
                    BlockPos.containing(area.minX, Compat.minY(level), area.minZ),
                    BlockPos.containing(area.maxX, Compat.minY(level) + 140, area.maxZ))) {
                if (level.getBlockState(p).is(ModBlocks.HEAVY_DOOR.get())) {
                    doors++;
                }
            }
            // Counts SCP mobs and removes every mob, then every armour stand, in each box.
            for (var mob : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, area)) {
                if (mob instanceof ScpEntity) {
                    mobs++;
                }
                mob.discard();
            }
            for (var stand : level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand.class, area)) {
                stand.discard();
            }
        }
        // Doors and SCPs are totalled over all three sites, and each total must reach 3.
        helper.assertTrue(doors >= 3, "the checkpoint bunker and the vault should have heavy doors, found " + doors);
        helper.assertTrue(mobs >= 3, "the new sites should hold their SCPs, found " + mobs);
        helper.succeed();
    }

    // ===== The rest of the sites =====

    /**
     * Places the named structure at the given slot, counts its doors, barrels,
     * signs, plaques and mobs by class name, then clears the mobs and armor stands.
     */
    private static Map<String, Integer> surveySite(GameTestHelper helper,
                                                   String name, int slot) throws Exception {
        // Places one structure and returns what it holds as name-to-count pairs.
        ServerLevel level = helper.getLevel();
        var source = level.getServer().createCommandSourceStack()
            .withLevel(level).withSuppressedOutput();
        // Slots step 160 blocks along x from 900 west, in a row 1500 blocks south of the arena, so
        // each site gets its own spot and clear of the other placements.
        BlockPos at = helper.absolutePos(BlockPos.ZERO).offset(-900 + slot * 160, 0, 1500);
        // Loads a 9×9 chunk square around the spot before placing.
        for (int cx = -4; cx <= 4; cx++) {
            for (int cz = -4; cz <= 4; cz++) {
                level.getChunk((at.getX() >> 4) + cx, (at.getZ() >> 4) + cz);
            }
        }
        var structure = level.registryAccess()
            .lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
            .getOrThrow(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.STRUCTURE,
                com.telnevio.TelneVio.id(name)));
        // Places the structure through the place command, with output suppressed.
        PlaceCommand.placeStructure(source, structure, at);

        Map<String, Integer> counts = new HashMap<>();
        var area = new net.minecraft.world.phys.AABB(at).inflate(40, 400, 40);
        // The same 40-block box as above, scanning the lowest 140 blocks above the level's minimum
        // y.
        for (BlockPos p : BlockPos.betweenClosed(
                BlockPos.containing(area.minX, Compat.minY(level), area.minZ),
                BlockPos.containing(area.maxX, Compat.minY(level) + 140, area.maxZ))) {
            var state = level.getBlockState(p);
            // Heavy doors, barrels, spruce wall signs and containment plaques count under fixed
            // keys; any other block is ignored.
            String key = state.is(ModBlocks.HEAVY_DOOR.get()) ? "door"
                : state.is(Blocks.BARREL) ? "barrel"
                : state.is(Blocks.SPRUCE_WALL_SIGN) ? "sign"
                : state.is(ModBlocks.CONTAINMENT_PLAQUE.get()) ? "plaque" : null;
            if (key != null) {
                counts.merge(key, 1, Integer::sum);
            }
        }
        for (var mob : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, area)) {
            // Mobs are counted under their class's simple name, such as "Scp457Entity", and
            // removed in the same pass.
            counts.merge(mob.getClass().getSimpleName(), 1, Integer::sum);
            mob.discard();
        }
        for (var stand : level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand.class, area)) {
            stand.discard();
        }
        return counts;
    }

    /**
     * Fails when the count for the key is below min; a key never counted reads as 0. The message
     * prints the whole map to show what was found.
     */
    private static void assertCount(GameTestHelper helper, Map<String, Integer> counts,
                                    String key, int min) {
        int n = counts.getOrDefault(key, 0);
        helper.assertTrue(n >= min,
            "expected at least " + min + " " + key + ", found " + n + " in " + counts);
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void bioSiteHoldsItsSubjects(GameTestHelper helper) throws Exception {
        // Slot 0. The assertions below only set minimums; more of anything passes.
        Map<String, Integer> counts = surveySite(helper, "bio_site", 0);
        assertCount(helper, counts, "Scp457Entity", 1);
        assertCount(helper, counts, "Scp1048Entity", 1);
        assertCount(helper, counts, "ResearcherEntity", 1);
        assertCount(helper, counts, "door", 6);
        assertCount(helper, counts, "barrel", 8);
        assertCount(helper, counts, "plaque", 2);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void heavySectorHoldsItsSubjects(GameTestHelper helper) throws Exception {
        // Slot 1: at least one each of SCP-173, SCP-939 and SCP-049, two guards, seven doors and
        // three plaques.
        Map<String, Integer> counts = surveySite(helper, "heavy_sector", 1);
        assertCount(helper, counts, "Scp173Entity", 1);
        assertCount(helper, counts, "Scp939Entity", 1);
        assertCount(helper, counts, "Scp049Entity", 1);
        assertCount(helper, counts, "GuardEntity", 2);
        assertCount(helper, counts, "door", 7);
        assertCount(helper, counts, "plaque", 3);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void anomalousArchiveHoldsItsSubjects(GameTestHelper helper) throws Exception {
        // Slot 2, checked by signs and plaques rather than doors.
        Map<String, Integer> counts = surveySite(helper, "anomalous_archive", 2);
        assertCount(helper, counts, "Scp529Entity", 1);
        assertCount(helper, counts, "Scp1471Entity", 1);
        assertCount(helper, counts, "Scp966Entity", 1);
        assertCount(helper, counts, "sign", 8);
        assertCount(helper, counts, "plaque", 5);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void lightContainmentHoldsItsClassD(GameTestHelper helper) throws Exception {
        // Slot 3: at least five Class-D among the other residents.
        Map<String, Integer> counts = surveySite(helper, "light_containment", 3);
        assertCount(helper, counts, "ClassDEntity", 5);
        assertCount(helper, counts, "Scp999Entity", 1);
        assertCount(helper, counts, "Scp131Entity", 1);
        assertCount(helper, counts, "GuardEntity", 2);
        assertCount(helper, counts, "door", 6);
        assertCount(helper, counts, "plaque", 2);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void insurgencyBunkerHoldsItsRaiders(GameTestHelper helper) throws Exception {
        // Slot 4, where barrels must number at least twelve.
        Map<String, Integer> counts = surveySite(helper, "insurgency_bunker", 4);
        assertCount(helper, counts, "ChaosEntity", 4);
        assertCount(helper, counts, "Scp966Entity", 1);
        assertCount(helper, counts, "ClassDEntity", 2);
        assertCount(helper, counts, "barrel", 12);
        assertCount(helper, counts, "plaque", 1);
        helper.succeed();
    }

    /**
     * Every SCP site should hold what the generator places in it.
     */
    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void scp106ChamberHoldsTheOldMan(GameTestHelper helper) throws Exception {
        // Slot 5.
        Map<String, Integer> counts = surveySite(helper, "scp106_chamber", 5);
        assertCount(helper, counts, "Scp106Entity", 1);
        assertCount(helper, counts, "MtfEntity", 2);
        assertCount(helper, counts, "ClassDEntity", 1);
        assertCount(helper, counts, "door", 7);
        assertCount(helper, counts, "plaque", 1);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void scp096IsolationHoldsTheShyGuy(GameTestHelper helper) throws Exception {
        // Slot 6.
        Map<String, Integer> counts = surveySite(helper, "scp096_isolation", 6);
        assertCount(helper, counts, "Scp096Entity", 1);
        assertCount(helper, counts, "MtfEntity", 1);
        assertCount(helper, counts, "ClassDEntity", 1);
        assertCount(helper, counts, "door", 7);
        assertCount(helper, counts, "plaque", 1);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void medicalWingHoldsTheDoctor(GameTestHelper helper) throws Exception {
        // Slot 7: the doctor with at least three SCP-049-2 instances.
        Map<String, Integer> counts = surveySite(helper, "medical_wing", 7);
        assertCount(helper, counts, "Scp049Entity", 1);
        assertCount(helper, counts, "Scp0492Entity", 3);
        assertCount(helper, counts, "MedicEntity", 1);
        assertCount(helper, counts, "plaque", 1);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void fieldOutpostHasItsCamp(GameTestHelper helper) throws Exception {
        // Slot 8.
        Map<String, Integer> counts = surveySite(helper, "field_outpost", 8);
        assertCount(helper, counts, "door", 1);
        // Either the guards or the SCP-939 that got them count.
        int people = counts.getOrDefault("GuardEntity", 0) + counts.getOrDefault("Scp939Entity", 0);
        helper.assertTrue(people >= 1, "the outpost should hold its team or what got them, found " + counts);
        helper.assertTrue(counts.getOrDefault("barrel", 0) >= 6, "the outpost should have its crates, found " + counts);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "staff_guard", timeoutTicks = 240)
    public static void guardShootsAHostileScp(GameTestHelper helper) {
        // The guard stands 12 blocks north of the SCP-049-2.
        GuardEntity guard = helper.spawn(ModEntities.GUARD.get(), new Vec3(12.5, 2, 4.5));
        Scp0492Entity zombie = helper.spawn(ModEntities.SCP049_2.get(), new Vec3(12.5, 2, 16.5));
        // The target's AI is off so it stays in the line of fire.
        zombie.setNoAi(true);
        float start = zombie.getHealth();
        // Wait until the guard has fired.
        helper.succeedWhen(() -> {
            helper.assertTrue(!zombie.isAlive() || zombie.getHealth() < start, "the guard should shoot the SCP-049-2");
            helper.assertTrue(guard.getAmmo() < guard.gun().magazine() || guard.isReloading(),
                    "shooting should use up rounds");
        });
    }

    /**
     * SCP-173 does not move while it is watched. An MTF operative faces the
     * statue, and the test checks by its position that it stays put.
     */
    @GameTest(template = "arena", batch = "staff_173", timeoutTicks = 120)
    public static void mtfKeepsScp173Frozen(GameTestHelper helper) {
        // At first the player watches the statue from 14 blocks south, facing north with a slight
        // downward pitch.
        ServerPlayer player = survivor(helper, 12.5, 20.5, 180, 5);
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.NIGHT_VISION, 400));
        Scp173Entity statue = helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, 2, 6.5));
        // Turned to face the statue.
        MtfEntity operative = helper.spawn(ModEntities.MTF.get(), new Vec3(19.5, 2, 13.5));
        // Yaw 135 looks toward -x and -z; from (19.5, 13.5) to the statue at (12.5, 6.5) the
        // offset is (-7, -7), exactly that direction.
        operative.setYRot(135f);
        operative.setYHeadRot(135f);
        // A one-element array carries the tick-30 position into the tick-90 check.
        Vec3[] start = new Vec3[1];
        // At tick 30 the start is recorded and the player turns south, so only the operative is
        // watching.
        helper.runAtTickTime(30, () -> {
            start[0] = statue.position();
            // Turn the player away so only the operative is watching.
            player.setYRot(0f);
            player.setYHeadRot(0f);
        });

        // Between ticks 30 and 90 the statue must not move more than 0.01 blocks, and must count
        // as watched by staff.
        helper.runAtTickTime(90, () -> {
            helper.assertTrue(statue.position().distanceTo(start[0]) < 0.01,
                    "SCP-173 moved under the gaze of the MTF operative: moved "
                            + statue.position().distanceTo(start[0])
                            + " watched=" + ArmedStaffEntity.isWatchedByStaff(statue)
                            + " id=" + operative.getWatchingId() + "/" + statue.getId()
                            + " head=" + operative.getYHeadRot() + " body=" + operative.yBodyRot
                            + " pitch=" + operative.getXRot() + " los=" + operative.hasLineOfSight(statue)
                            + " op=" + helper.relativeVec(operative.position())
                            + " st=" + helper.relativeVec(statue.position())
                            + " target=" + operative.getTarget());
            helper.assertTrue(ArmedStaffEntity.isWatchedByStaff(statue),
                    "the operative should be watching SCP-173");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /**
     * A Class-D should flee from a nearby SCP, or cower if it cannot.
     */
    @GameTest(template = "arena", batch = "staff_flee", timeoutTicks = 120)
    public static void classDRunsFromAnScp(GameTestHelper helper) {
        // The Class-D stands 3 blocks south of the SCP-049-2.
        ClassDEntity prisoner = helper.spawn(ModEntities.CLASS_D.get(), new Vec3(12.5, 2, 10.5));
        Scp0492Entity zombie = helper.spawn(ModEntities.SCP049_2.get(), new Vec3(12.5, 2, 7.5));
        // The threat's AI is off, so any change in distance comes from the Class-D.
        zombie.setNoAi(true);
        double start = prisoner.distanceTo(zombie);

        // Passes once it is more than 3 blocks further away than at the start (more than 6 in all)
        // or is cowering.
        helper.succeedWhen(() -> helper.assertTrue(prisoner.distanceTo(zombie) > start + 3
                || prisoner.isCowering(),
                "a Class-D should run from an SCP (or cower if cornered)"));
    }

    /**
     * Talks to staff the way a player's right-click does.
     */
    @GameTest(template = "arena", batch = "staff_talk")
    public static void researcherHandsOverAKeycardOnce(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0);

        // The researcher stands 1.5 blocks south with its AI off.
        ResearcherEntity researcher = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(12.5, 2, 14));
        researcher.setNoAi(true);

        // Level 3 is the card it holds to hand over.
        researcher.setKeycardLevel(3);
        // interactOn is the right-click path; exactly one level 3 card must land in the inventory.
        player.interactOn(researcher, InteractionHand.MAIN_HAND);
        helper.assertTrue(player.getInventory().countItem(ModItems.keycard(3)) == 1,
                "the researcher should hand over a level 3 keycard");

        ClassDEntity prisoner = helper.spawn(ModEntities.CLASS_D.get(), new Vec3(10.5, 2, 12.5));
        // Talking to a Class-D makes it follow with this player as leader.
        player.interactOn(prisoner, InteractionHand.MAIN_HAND);
        helper.assertTrue(prisoner.isFollowing() && prisoner.getLeader() == player,
                "talking to a Class-D should make it follow");

        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * Chaos Insurgents shoot survivors.
     */
    @GameTest(template = "arena", batch = "staff_chaos", timeoutTicks = 240)
    public static void chaosInsurgentsShootSurvivors(GameTestHelper helper) {
        // The player stands 14 blocks south of the insurgent, facing it.
        ServerPlayer player = survivor(helper, 12.5, 19.5, 180, 0);
        // Resistance so the shots hurt without killing the player.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.RESISTANCE, 400, 2));
        helper.spawn(ModEntities.CHAOS.get(), new Vec3(12.5, 2, 5.5));
        float start = player.getHealth();

        // Passes once the player has lost any health.
        helper.succeedWhen(() -> {
            helper.assertTrue(player.getHealth() < start, "the insurgent should open fire on the survivor");
            cleanup(helper, player);
        });
    }

    /**
     * SCP-049 cures a researcher: the researcher dies and an SCP-049-2 rises in
     * its place, keeping the lab coat (variant 1).
     */
    @GameTest(template = "arena", batch = "scp049_staff", timeoutTicks = 300)
    public static void scp049CuresAResearcherIntoAScientistInstance(GameTestHelper helper) {
        // The doctor stands 1.6 blocks north of the researcher and is turned south to face it.
        Scp049Entity doctor = helper.spawn(ModEntities.SCP049.get(), new Vec3(12.5, 2, 12));
        ResearcherEntity researcher = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(12.5, 2, 13.6));
        // The researcher's AI is off so it cannot run.
        researcher.setNoAi(true);
        face(doctor, 0f);

        // Passes once the researcher is dead and an SCP-049-2 within 30 blocks of the arena origin
        // has variant 1; only the first instance found is checked for the variant.
        helper.succeedWhen(() -> {
            helper.assertFalse(researcher.isAlive(), "the doctor should cure the researcher");
            List<Scp0492Entity> instances = helper.getLevel().getEntitiesOfClass(Scp0492Entity.class,
                    new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(30));
            helper.assertTrue(!instances.isEmpty(), "the surgery should raise an SCP-049-2");
            helper.assertTrue(instances.get(0).getVariant() == 1,
                    "a cured researcher should keep the lab coat");
        });
    }

    @GameTest(template = "arena", batch = "breach")
    public static void dawnSendsTheSquadsHome(GameTestHelper helper) {
        MtfEntity sent = helper.spawn(ModEntities.MTF.get(), new Vec3(8.5, 2, 8.5));
        // Only the MTF is flagged as sent by the breach; the guard is a local.
        sent.setBreachSpawn(true);
        GuardEntity local = helper.spawn(ModEntities.GUARD.get(), new Vec3(16.5, 2, 16.5));

        // recallEscapees removes the breach-flagged MTF and leaves the local guard.
        BreachManager.recallEscapees(helper.getLevel());
        helper.assertTrue(sent.isRemoved(), "an MTF squad sent in by the breach should leave at dawn");
        helper.assertFalse(local.isRemoved(), "the site's own guards stay");
        local.discard();
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "scp457", timeoutTicks = 200)
    public static void scp457SetsItsPreyAlight(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 14.5, 180, 0);
        // SCP-457 stands 5 blocks north of the player.
        Scp457Entity fire = helper.spawn(ModEntities.SCP457.get(), new Vec3(12.5, 2, 9.5));
        float start = player.getHealth();
        // Passes once the player is burning or hurt, while SCP-457 is still alive.
        helper.succeedWhen(() -> {
            helper.assertTrue(player.getRemainingFireTicks() > 0 || player.getHealth() < start,
                    "SCP-457 should set its prey on fire");
            helper.assertTrue(fire.isAlive(), "SCP-457 should still be burning");
            cleanup(helper, player);
        });
    }

    @GameTest(template = "arena", batch = "scp457_water", timeoutTicks = 120)
    public static void scp457IsHurtByWater(GameTestHelper helper) {
        BlockPos at = new BlockPos(12, 2, 12);
        // A water block at the exact spot where SCP-457 is spawned.
        helper.setBlock(at, Blocks.WATER);
        Scp457Entity fire = helper.spawn(ModEntities.SCP457.get(), new Vec3(12.5, 2, 12.5));
        // AI off so it stays in the water.
        fire.setNoAi(true);
        float start = fire.getHealth();
        // Passes once it has lost any health.
        helper.succeedWhen(() -> helper.assertTrue(fire.getHealth() < start, "water should hurt SCP-457"));
    }

    // SCP-1048 builds the replica in front of its victim, then teleports away
    // when struck.
    @GameTest(template = "arena", batch = "scp1048", timeoutTicks = 60)
    public static void scp1048BuildsAScreamingReplica(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 16.5, 180, 0);
        Scp1048Entity bear = helper.spawn(ModEntities.SCP1048.get(), new Vec3(12.5, 2, 10.5));
        // The bear stands 6 blocks north of the player, its AI off.
        bear.setNoAi(true);

        // finishReplica presents an SCP-1048-A at once and must return a live one.
        Scp1048AEntity replica = bear.finishReplica(helper.getLevel());
        helper.assertTrue(replica != null && replica.isAlive(), "the bear should present an SCP-1048-A");
        // The replica's scream must give the nearby player nausea.
        helper.assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.NAUSEA),
                "the replica's scream should turn the survivor's stomach");

        // Striking the bear should not damage it but should make it teleport away.
        Vec3 before = bear.position();
        // A 4-damage player attack: the bear must stay at full health and move more than a block.
        Compat.hurt(bear, helper.getLevel().damageSources().playerAttack(player), 4f);
        helper.assertTrue(bear.isAlive() && bear.getHealth() == bear.getMaxHealth(),
                "SCP-1048 cannot be hurt");
        helper.assertTrue(bear.position().distanceTo(before) > 1.0,
                "struck, SCP-1048 should vanish and turn up elsewhere");

        replica.discard();
        bear.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    private static net.minecraft.world.level.levelgen.WorldDimensions dimensions(
            Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.dimension.LevelStem>,
            net.minecraft.world.level.dimension.LevelStem> stems) {
        // Wraps the given stems in a WorldDimensions so its bake can judge them.
        return new net.minecraft.world.level.levelgen.WorldDimensions(stems);
    }

    /**
     * Copies a stem with the same dimension type and generator.
     */
    private static net.minecraft.world.level.dimension.LevelStem copyOf(
            net.minecraft.world.level.dimension.LevelStem stem) {
        // Shares the type and generator holders of the original, so the copy only differs by the
        // key it is filed under.
        return new net.minecraft.world.level.dimension.LevelStem(stem.type(), stem.generator());
    }

    /**
     * Adding the Pocket Dimension should not mark a world experimental, while
     * another mod's dimension still does. The lifecycle is baked from the
     * vanilla stems with and without the Pocket Dimension.
     */
    @GameTest(template = "arena", batch = "logic")
    public static void pocketDimensionDoesNotMakeWorldsExperimental(GameTestHelper helper) {
        // The server's real level stem registry supplies the vanilla stems.
        var stems = helper.getLevel().getServer().registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.LEVEL_STEM);

        Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.dimension.LevelStem>,
                net.minecraft.world.level.dimension.LevelStem> vanilla = new java.util.LinkedHashMap<>();
        // Takes the overworld, nether and end stems when present, in that order.
        for (var key : List.of(net.minecraft.world.level.dimension.LevelStem.OVERWORLD,
                net.minecraft.world.level.dimension.LevelStem.NETHER,
                net.minecraft.world.level.dimension.LevelStem.END)) {
            stems.getOptional(key).ifPresent(stem -> vanilla.put(key, stem));
        }

        // An empty registry, so only the given dimensions are judged.
        var empty = new net.minecraft.core.MappedRegistry<>(
                net.minecraft.core.registries.Registries.LEVEL_STEM,
                com.mojang.serialization.Lifecycle.stable()).freeze();

        // The lifecycle of the vanilla-only set is the baseline.
        com.mojang.serialization.Lifecycle base = dimensions(vanilla).bake(empty).lifecycle();

        Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.dimension.LevelStem>,
                net.minecraft.world.level.dimension.LevelStem> withPocket = new java.util.LinkedHashMap<>(vanilla);

        // Files a copy of the overworld stem under the pocket dimension key, so only the key
        // differs from a vanilla stem.
        withPocket.put(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.LEVEL_STEM,
                com.telnevio.TelneVio.id("pocket_dimension")), copyOf(vanilla.get(
                        net.minecraft.world.level.dimension.LevelStem.OVERWORLD)));

        com.mojang.serialization.Lifecycle pocket = dimensions(withPocket).bake(empty).lifecycle();

        // The vanilla set must be stable, and adding the pocket entry must leave the lifecycle
        // unchanged.
        helper.assertTrue(base == com.mojang.serialization.Lifecycle.stable(),
                "three vanilla dimensions should be stable, got " + base + " with " + vanilla.keySet());
        helper.assertTrue(pocket == base,
                "the Pocket Dimension must not change the world lifecycle (" + base + " -> " + pocket + ")");

        // The same world with another mod's dimension added.
        Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.dimension.LevelStem>,
                net.minecraft.world.level.dimension.LevelStem> foreign = new java.util.LinkedHashMap<>(withPocket);

        // Files another copy under a foreign namespace to show that the lifecycle check still
        // flags other dimensions.
        foreign.put(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.LEVEL_STEM,
                net.minecraft.resources.Identifier.fromNamespaceAndPath("othermod", "realm")),
                copyOf(vanilla.get(net.minecraft.world.level.dimension.LevelStem.OVERWORLD)));

        // With the foreign stem added, the lifecycle must no longer be stable.
        helper.assertTrue(dimensions(foreign).bake(empty).lifecycle()
                != com.mojang.serialization.Lifecycle.stable(),
                "another mod's dimension should still count as experimental");
        helper.succeed();
    }

    /**
     * The taser stuns its target without hurting it and spends one charge.
     */
    @GameTest(template = "arena", batch = "v1210_taser")
    public static void taserStunsWithoutHurting(GameTestHelper helper) {
        // Pitch 10 tilts the player's view slightly down toward the target.
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 10);
        // In front of the player.
        ResearcherEntity target = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(5.5, 2, 9.5));
        // The researcher stands 4 blocks south with its AI off.
        target.setNoAi(true);
        float health = target.getHealth();

        ItemStack taser = new ItemStack(ModItems.TASER.get());
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, taser);

        // fire returns the entity it hit, which must be the researcher.
        LivingEntity hit = TaserItem.fire(helper.getLevel(), player, taser);
        helper.assertTrue(hit == target, "the barbs should hit the researcher in front of the player");
        // The target is stunned and cowering but has not lost health.
        helper.assertTrue(com.telnevio.system.Stun.isStunned(target), "a tased target should be stunned");
        helper.assertTrue(target.isCowering(), "tased staff should drop and cower");
        helper.assertTrue(target.getHealth() >= health, "the taser must not hurt");
        // A shot leaves 11 charges, one fewer than a fresh taser holds.
        helper.assertTrue(TaserItem.charges(taser) == 11, "a shot should spend one charge");

        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * A flash grenade blinds a player facing it and stuns mobs in the open.
     */
    @GameTest(template = "arena", batch = "v1210_flash")
    public static void flashGrenadeBlindsWhoeverSeesIt(GameTestHelper helper) {
        // Facing the grenade when it lands.
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        // A researcher standing in the open.
        ResearcherEntity bystander = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(9.5, 2, 9.5));
        // The researcher stands in the open with its AI off.
        bystander.setNoAi(true);

        // The burst sits 3.5 blocks south of the player, in front of it, and 3.6 high.
        Vec3 burst = helper.absoluteVec(new Vec3(5.5, 3.6, 9.0));
        // detonate returns how many it caught; at least the player and the researcher.
        int caught = FlashGrenadeItem.detonate(helper.getLevel(), burst);
        helper.assertTrue(caught >= 2, "the burst should catch the player and the researcher (caught " + caught + ")");
        helper.assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS),
                "a player facing the flash should be blinded");
        helper.assertTrue(com.telnevio.system.Stun.isStunned(bystander),
                "a mob in the open should be stunned");

        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * Filing a document must file a different SCP every time until the archive
     * is complete.
     */
    @GameTest(template = "arena", batch = "v1210_archive")
    public static void archiveFilesEveryDocumentOnce(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        java.util.Set<String> seen = new java.util.HashSet<>();
        // Files once per document; each call must return a document not seen before.
        for (int i = 0; i < com.telnevio.system.ScpArchive.DOCS.length; i++) {
            String doc = com.telnevio.system.ScpArchive.file(player);
            helper.assertTrue(doc != null && seen.add(doc),
                    "each document should file a new SCP (got " + doc + ")");
        }
        // After that many files the archive's count equals the number of documents.
        helper.assertTrue(com.telnevio.system.ScpArchive.count(player)
                == com.telnevio.system.ScpArchive.DOCS.length, "the archive should be complete");
        // A further file returns null once the archive is full.
        helper.assertTrue(com.telnevio.system.ScpArchive.file(player) == null,
                "a full archive files nothing new");
        // Completing the archive puts SCP-500 into the inventory.
        helper.assertTrue(player.getInventory().contains(new ItemStack(ModItems.SCP500.get())),
                "completing the archive should pay out SCP-500");
        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * The O5 keycard outranks Level 5, but a reader and the clearance
     * programmer clamp it to Level 5.
     */
    @GameTest(template = "arena", batch = "v1210_o5")
    public static void o5KeycardOutranksEveryReader(GameTestHelper helper) {
        // The O5 card's clearance must be above 5.
        helper.assertTrue(ModItems.KEYCARD_O5.get().clearance() > 5,
                "the O5 card should outrank Level 5");

        // Programming a reader with the O5 clearance clamps to Level 5.
        BlockPos pos = helper.absolutePos(new BlockPos(3, 2, 3));
        // A fresh reader at arena (3, 2, 3), placed with update flags.
        helper.getLevel().setBlockAndUpdate(pos, ModBlocks.KEYCARD_READER.get().defaultBlockState());
        // Programming it with the O5 clearance must store 5 in LEVEL.
        KeycardReaderBlock.setLevel(helper.getLevel(), pos, ModItems.KEYCARD_O5.get().clearance());
        helper.assertTrue(helper.getLevel().getBlockState(pos).getValue(KeycardReaderBlock.LEVEL) == 5,
                "programming a reader with the O5 card should clamp to Level 5, not crash");

        // The programmer reads a carried O5 card as Level 5.
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        // With an O5 card carried, the programmer reports clearance 5.
        player.getInventory().add(new ItemStack(ModItems.KEYCARD_O5.get()));
        helper.assertTrue(com.telnevio.item.ClearanceProgrammerItem.clearanceOf(player) == 5,
                "the programmer tops out at Level 5");
        cleanup(helper, player);
        helper.succeed();
    }

    // staff follow orders
    @GameTest(template = "arena", batch = "v1210_orders", timeoutTicks = 300)
    public static void staffFollowOrders(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 3.5, 3.5, 0f, 0f);
        // The Class-D starts 9 blocks from the player in each of x and z.
        ClassDEntity dclass = helper.spawn(ModEntities.CLASS_D.get(), new Vec3(12.5, 2, 12.5));
        // Order 1 is given by this player, who is then stored as the one who gave it.
        dclass.order(player, 1);
        helper.assertTrue(dclass.getOrderedBy() == player, "the Class-D should take the order");

        // Passes once the Class-D is within 4 blocks of the player; order 0 then cancels it before
        // cleanup.
        helper.succeedWhen(() -> {
            helper.assertTrue(dclass.distanceTo(player) < 4f,
                    "the Class-D should walk up to the player ("
                            + dclass.distanceTo(player) + " order=" + dclass.getOrder()
                            + " at " + helper.relativeVec(dclass.position()) + ")");
            dclass.order(player, 0);
            cleanup(helper, player);
        });
    }

    // SCP-2521 takes only the texts about itself
    @GameTest(template = "arena", batch = "v1230_2521", timeoutTicks = 60)
    public static void scp2521StealsOnlyTextsAboutIt(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        // A paper renamed "Notes on SCP-2521" is the only text about it.
        ItemStack note = Compat.named(new ItemStack(Items.PAPER),
                Component.literal("Notes on SCP-2521"));
        // Three plain papers that must stay untouched.
        ItemStack plain = new ItemStack(Items.PAPER, 3);
        player.getInventory().add(note);
        player.getInventory().add(plain);

        // textsCarried counts only the renamed note.
        helper.assertTrue(Scp2521Entity.textsCarried(player) == 1, "only the note mentions 2521");

        // notice returns the SCP-2521 it drew out; with one already out, the next call returns
        // null.
        Scp2521Entity it = Scp2521Entity.notice(player, true);
        helper.assertTrue(it != null, "carrying a text about it should draw SCP-2521 out");
        helper.assertTrue(Scp2521Entity.notice(player, true) == null, "only one SCP-2521 comes at a time");

        // steal takes the one note, leaving no texts about it and all three plain papers.
        helper.assertTrue(Scp2521Entity.steal(player) == 1, "it takes the note");
        helper.assertTrue(Scp2521Entity.textsCarried(player) == 0, "nothing about it is left");
        helper.assertTrue(player.getInventory().countItem(Items.PAPER) == 3,
                "it leaves unrelated paper alone");

        // After it vanishes, a player carrying nothing about it does not draw it out.
        it.vanish();
        helper.assertTrue(Scp2521Entity.notice(player, true) == null,
                "with nothing about it carried, it does not come");
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-963 pulls a dying carrier back, once
    @GameTest(template = "arena", batch = "v1230_963", timeoutTicks = 60)
    public static void scp963RevivesItsCarrierOnce(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        // Health 2 with no amulet: revive963 does nothing.
        player.setHealth(2f);
        helper.assertTrue(!ScpObjectItem.revive963(player), "without the amulet nothing happens");

        player.getInventory().add(new ItemStack(ModItems.SCP963.get()));
        // Health 12 with the amulet is not low enough.
        player.setHealth(12f);
        helper.assertTrue(!ScpObjectItem.revive963(player), "a healthy carrier is left alone");

        // Health 2 with the amulet brings the carrier back to full health.
        player.setHealth(2f);
        helper.assertTrue(ScpObjectItem.revive963(player), "a dying carrier is pulled back");
        helper.assertTrue(player.getHealth() == player.getMaxHealth(), "the carrier is back at full health");

        // A second drop to health 2 right after is refused because of the cooldown.
        player.setHealth(2f);
        helper.assertTrue(!ScpObjectItem.revive963(player), "SCP-963 rests on a cooldown after acting");
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-1123 relives an atrocity
    @GameTest(template = "arena", batch = "v1230_1123", timeoutTicks = 60)
    public static void scp1123RelivesAnAtrocity(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        float before = com.telnevio.system.SanitySystem.getSanity(player);

        // relive1123 returns a cooldown, which must be positive.
        int cooldown = ScpObjectItem.relive1123(helper.getLevel(), player);

        helper.assertTrue(cooldown > 0, "SCP-1123 should rest after a vision");
        helper.assertTrue(com.telnevio.system.SanitySystem.getSanity(player) < before,
                "the vision costs sanity");
        helper.assertTrue(player.hasEffect(MobEffects.BLINDNESS),
                "the vision blinds");
        helper.assertTrue(player.hasEffect(MobEffects.RESISTANCE),
                "and leaves the survivor steeled");
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-513 calls its follower
    @GameTest(template = "arena", batch = "v1240_513", timeoutTicks = 60)
    public static void scp513CallsItsFollower(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        float before = com.telnevio.system.SanitySystem.getSanity(player);

        // ring513 returns a cooldown, which must be positive.
        int cooldown = ScpObjectItem.ring513(helper.getLevel(), player);

        helper.assertTrue(cooldown > 0, "SCP-513 rests after ringing");
        helper.assertTrue(com.telnevio.system.SanitySystem.getSanity(player) < before,
                "the follower costs sanity");
        helper.assertTrue(player.hasEffect(MobEffects.WEAKNESS),
                "the ringer's hands shake");
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-860 finds an exit where there is none
    @GameTest(template = "arena", batch = "v1240_860", timeoutTicks = 60)
    public static void scp860OpensOntoTheFarSide(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        // The z coordinate before using SCP-860.
        double z = player.getZ();

        // unlock860 returns 200 when it finds an exit.
        helper.assertTrue(ScpObjectItem.unlock860(helper.getLevel(), player) == 200,
                "SCP-860 should find an exit");
        // The player faces south (yaw 0), so stepping through moves it at least 1.5 blocks in +z.
        helper.assertTrue(player.getZ() - z >= 1.5,
                "the holder stepped through");
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-244 freezes what is near
    @GameTest(template = "arena", batch = "v1240_244", timeoutTicks = 60)
    public static void scp244FreezesWhatIsNear(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        // The pig stands about a block and a half from the player.
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(6, 2, 4));

        // open244 returns how many it caught; at least the pig, whose frozen-tick count rises
        // above 0.
        helper.assertTrue(ScpObjectItem.open244(helper.getLevel(), player) >= 1,
                "the fog catches the pig");
        helper.assertTrue(pig.getTicksFrozen() > 0, "the pig freezes");
        pig.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-811 spits corrosive sludge
    @GameTest(template = "arena", batch = "v1250_811", timeoutTicks = 60)
    public static void scp811SpitsCorrosiveSludge(GameTestHelper helper) {
        // The player stands 9 blocks south of SCP-811 facing it.
        ServerPlayer player = survivor(helper, 5.5, 14.5, 180f, 0f);
        Scp811Entity swamp = helper.spawn(ModEntities.SCP811.get(), new Vec3(5.5, 2, 5.5));
        swamp.setNoAi(true);
        float before = player.getHealth();

        // spitAt reports a hit: the player loses health and is poisoned.
        helper.assertTrue(swamp.spitAt(player), "the sludge should hit the player");
        helper.assertTrue(player.getHealth() < before, "the sludge burns");
        helper.assertTrue(player.hasEffect(MobEffects.POISON),
                "the sludge poisons");
        // A second spit right after is refused.
        helper.assertFalse(swamp.spitAt(player),
                "she needs time before the next spit");
        swamp.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-058 whispers, and hates staff too
    @GameTest(template = "arena", batch = "v1250_058", timeoutTicks = 60)
    public static void scp058WhispersAndStings(GameTestHelper helper) {
        // The player stands 4 blocks south of SCP-058.
        ServerPlayer player = survivor(helper, 5.5, 9.5, 180f, 0f);
        Scp058Entity heart = helper.spawn(ModEntities.SCP058.get(), new Vec3(5.5, 2, 5.5));
        heart.setNoAi(true);
        float sanity = com.telnevio.system.SanitySystem.getSanity(player);

        // whisper returns how many heard it; the one player within 8 blocks.
        helper.assertTrue(heart.whisper() == 1, "the player within 8 blocks should hear it");
        helper.assertTrue(com.telnevio.system.SanitySystem.getSanity(player) < sanity,
                "the whisper wears the mind down");
        // sting poisons and withers the player.
        Scp058Entity.sting(heart, player);
        helper.assertTrue(player.hasEffect(MobEffects.POISON)
                        && player.hasEffect(MobEffects.WITHER),
                "the sting poisons and withers");

        // A researcher with its AI off shows staff are hated too.
        com.telnevio.entity.ResearcherEntity researcher = helper.spawn(
                ModEntities.RESEARCHER.get(), new Vec3(12.5, 2, 12.5));
        researcher.setNoAi(true);
        helper.assertTrue(Scp058Entity.hates(researcher), "it hates staff too");
        // SCP-058 does not hate another anomaly, here itself.
        helper.assertFalse(Scp058Entity.hates(heart), "but not other anomalies");
        researcher.discard();
        heart.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-076 gets stronger every time Able is toppled
    @GameTest(template = "arena", batch = "v1250_076", timeoutTicks = 60)
    public static void scp076RisesAgainAngrier(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Scp076Entity able = helper.spawn(ModEntities.SCP076.get(), new Vec3(8.5, 2, 8.5));
        able.setNoAi(true);
        // Rage 2 gives an attack damage of 16.
        able.setRage(2);

        helper.assertTrue(able.getAttributeValue(Attributes.ATTACK_DAMAGE) == 16.0,
                "rage sharpens the blade");
        // The spot where Able stood, used as the reform point.
        BlockPos at = able.blockPosition();
        able.discard();

        // Schedules his return at that spot with rage 3.
        Scp076Entity.scheduleReform(level, at, 3);
        // A tickReforms call with false returns 0 reformed; the following call with true returns
        // at least 1.
        helper.assertTrue(Scp076Entity.tickReforms(level.getServer(), false) == 0,
                "he does not come back at once");
        helper.assertTrue(Scp076Entity.tickReforms(level.getServer(), true) >= 1,
                "his minute up, he rises again");

        // Exactly one live SCP-076 within 2 blocks of the spot, with rage 3.
        List<Scp076Entity> back = level.getEntitiesOfClass(Scp076Entity.class,
                new AABB(at).inflate(2), e -> e.isAlive());
        helper.assertTrue(back.size() == 1 && back.get(0).getRage() == 3,
                "Able walks out of the dust with his rage");
        back.forEach(e -> e.discard());
        helper.succeed();
    }

    // field medic treats the wounded
    @GameTest(template = "arena", batch = "v1250_medic", timeoutTicks = 60)
    public static void fieldMedicTreatsTheWounded(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);
        // The medic stands 2 blocks north of the player, AI off.
        MedicEntity medic = helper.spawn(ModEntities.MEDIC.get(), new Vec3(5.5, 2, 5.5));
        medic.setNoAi(true);

        // A healthy survivor is turned away; at health 8 the treatment works and restores at least
        // 6.
        helper.assertFalse(medic.treat(player), "a healthy survivor needs nothing");
        player.setHealth(8f);
        helper.assertTrue(medic.treat(player), "a wounded survivor is treated");
        helper.assertTrue(player.getHealth() >= 13.99f, "the treatment restores health");

        // A second patient right after is refused.
        player.setHealth(8f);
        helper.assertFalse(medic.treat(player), "the medic needs time between patients");
        medic.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // engineers rewire fuse boxes and clear lockdowns
    @GameTest(template = "arena", batch = "v1250_engineer", timeoutTicks = 80)
    public static void engineerRewiresAndReleasesDoors(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Starts from clean facility state.
        Facility.reset(level);
        helper.setBlock(10, 2, 6, ModBlocks.FUSE_BOX.get().defaultBlockState());
        BlockPos fuse = helper.absolutePos(new BlockPos(10, 2, 6));
        BlockPos master = placeDoor(helper, 12, 2, 12, Direction.NORTH, 0);
        // The engineer stands 2.5 blocks south of the fuse box, AI off.
        EngineerEntity engineer = helper.spawn(ModEntities.ENGINEER.get(), new Vec3(10.5, 2, 8.5));
        engineer.setNoAi(true);

        helper.assertTrue(Facility.sabotageFuse(level, fuse), "the fuse box should blow");
        // The blown box must be found within 16 blocks of the engineer.
        helper.assertTrue(Facility.nearestBrokenFuse(level, engineer.blockPosition(), 16) != null,
                "the engineer finds the dead box");
        // repair reports success and clears the box's BROKEN state.
        helper.assertTrue(engineer.repair(fuse), "the engineer rewires it");
        helper.assertFalse(level.getBlockState(fuse).getValue(FuseBoxBlock.BROKEN),
                "the box is whole again");

        // The lockdown part runs 20 ticks later.
        helper.runAfterDelay(20, () -> {
            // A lockdown around the door; the 8 and 1200 are passed to Facility as they stand.
            Facility.lockdown(level, master, 8, 1200);
            helper.assertTrue(Facility.isHacked(level, master), "the lockdown seals the door");
            // overrideDoors returns how many seals it lifted; at least this door's.
            helper.assertTrue(engineer.overrideDoors() >= 1, "the manual release lifts the seal");
            helper.assertFalse(Facility.isHacked(level, master), "the door answers to cards again");
            Facility.reset(level);
            engineer.discard();
            helper.succeed();
        });
    }

    // the breach protocol seals the heavy doors
    @GameTest(template = "arena", batch = "v1250_protocol", timeoutTicks = 80)
    public static void breachProtocolSealsTheDoors(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Starts from clean facility state.
        Facility.reset(level);
        BlockPos master = placeDoor(helper, 12, 2, 12, Direction.NORTH, 0);
        ServerPlayer player = survivor(helper, 6.5, 8.5, 180f, 0f);

        // Runs the protocol 20 ticks in, with this player passed as the one who triggers it.
        helper.runAfterDelay(20, () -> {
            BreachManager.breachProtocol(level, player);
            // The door must be sealed afterwards.
            helper.assertTrue(Facility.isHacked(level, master), "the breach protocol seals the heavy doors");
            Facility.reset(level);
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // SCP-610 rots and spreads
    @GameTest(template = "arena", batch = "v1260_610", timeoutTicks = 60)
    public static void scp610RotsAndSpreads(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer player = survivor(helper, 5.5, 9.5, 180f, 0f);
        Scp610Entity flesh = helper.spawn(ModEntities.SCP610.get(), new Vec3(5.5, 2, 5.5));
        flesh.setNoAi(true);

        // infect applies wither to the player.
        Scp610Entity.infect(player, flesh);
        helper.assertTrue(player.hasEffect(MobEffects.WITHER), "the bite rots");

        // Spreading is seeded at arena (12, 2, 12).
        BlockPos at = helper.absolutePos(new BlockPos(12, 2, 12));
        int made = 0;
        while (Scp610Entity.spread(level, at) != null) made++;
        helper.assertTrue(made == 5, "the flesh spreads up to its cap, got " + made);

        // Removes every SCP-610 within 30 blocks, the original included.
        level.getEntitiesOfClass(Scp610Entity.class, new AABB(at).inflate(30))
                .forEach(e -> e.discard());
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-650 stands behind you and startles once per move
    @GameTest(template = "arena", batch = "v1260_650", timeoutTicks = 60)
    public static void scp650StandsBehindYou(GameTestHelper helper) {
        // The player faces north (yaw 180); the statue starts 5 blocks off diagonally.
        ServerPlayer player = survivor(helper, 8.5, 8.5, 180f, 0f);
        Scp650Entity statue = helper.spawn(ModEntities.SCP650.get(), new Vec3(3.5, 2, 3.5));
        statue.setNoAi(true);

        // relocateBehind reports whether it found room behind the player.
        helper.assertTrue(statue.relocateBehind(player), "it finds room behind the survivor");
        Vec3 offset = statue.position().subtract(player.position());
        // Under 3.5 blocks away horizontally, and behind (negative dot product with the look
        // vector).
        helper.assertTrue(offset.horizontalDistance() < 3.5
                        && offset.dot(player.getLookAngle()) < 0,
                "it stands right behind them");

        float sanity = com.telnevio.system.SanitySystem.getSanity(player);
        // The first startle costs sanity; a second before it moves again is refused.
        helper.assertTrue(statue.startle(player), "turning round finds it");
        helper.assertTrue(com.telnevio.system.SanitySystem.getSanity(player) < sanity,
                "and it is a shock");
        helper.assertFalse(statue.startle(player), "only once per move");
        statue.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-1507 answers every death
    @GameTest(template = "arena", batch = "v1260_1507", timeoutTicks = 60)
    public static void scp1507FlockAnswersEveryDeath(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(8, 2, 8));

        // The first answer to a death brings two flamingos.
        helper.assertTrue(Scp1507Entity.answer(level, at) == 2, "two flamingos answer a death");
        int total = 2;
        // Keeps answering while each call adds birds, recounting the flock within 30 blocks each
        // time; the loop stops when a call adds none.
        while (Scp1507Entity.answer(level, at) > 0) {
            total = level.getEntitiesOfClass(Scp1507Entity.class, new AABB(at).inflate(30)).size();
        }
        // The flock must stop at exactly 10.
        helper.assertTrue(total == 10, "the flock stops at its cap, got " + total);

        level.getEntitiesOfClass(Scp1507Entity.class, new AABB(at).inflate(30))
                .forEach(e -> e.discard());
        helper.succeed();
    }

    // decon techs scrub survivors and burn contamination
    @GameTest(template = "arena", batch = "v1260_hazmat", timeoutTicks = 60)
    public static void deconTechnicianCleansAndSprays(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);
        // The technician stands 2 blocks north of the player, AI off.
        DeconTechnicianEntity tech = helper.spawn(ModEntities.DECON_TECH.get(), new Vec3(5.5, 2, 5.5));
        tech.setNoAi(true);

        // A clean survivor is turned away; a poisoned one is treated and the poison cleared.
        helper.assertFalse(tech.treat(player), "a clean survivor needs nothing");
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        helper.assertTrue(tech.treat(player), "a poisoned survivor is hosed down");
        helper.assertFalse(player.hasEffect(MobEffects.POISON), "the poison washes off");

        Scp610Entity flesh = helper.spawn(ModEntities.SCP610.get(), new Vec3(8.5, 2, 5.5));
        flesh.setNoAi(true);
        float hp = flesh.getHealth();
        // sprayFlesh reports a hit on the SCP-610 3 blocks away, which must lose health.
        helper.assertTrue(tech.sprayFlesh(flesh) && flesh.getHealth() < hp,
                "the sprayer burns SCP-610");

        flesh.discard();
        tech.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // the Quartermaster signs out kit
    @GameTest(template = "arena", batch = "v1260_quartermaster", timeoutTicks = 60)
    public static void quartermasterSignsOutKit(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);
        QuartermasterEntity qm = helper.spawn(ModEntities.QUARTERMASTER.get(), new Vec3(5.5, 2, 5.5));
        qm.setNoAi(true);

        // issue returns the kit it signed out, which must also be in the inventory.
        ItemStack kit = qm.issue(player);
        helper.assertFalse(kit.isEmpty(), "the first request is signed out");
        helper.assertTrue(player.getInventory().contains(kit), "the kit lands in the inventory");
        // A second request straight away gets nothing.
        helper.assertTrue(qm.issue(player).isEmpty(), "one item per head every two minutes");
        qm.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // decontamination gasses the unprotected
    @GameTest(template = "arena", batch = "v1260_decon", timeoutTicks = 80)
    public static void decontaminationGassesTheUnprotected(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Clears any decontamination left over before starting.
        Decontamination.reset();
        ServerPlayer player = survivor(helper, 6.5, 8.5, 180f, 0f);
        ServerPlayer suited = survivor(helper, 9.5, 8.5, 180f, 0f);
        // Only the suited player wears a HAZMAT helmet.
        suited.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        Scp610Entity flesh = helper.spawn(ModEntities.SCP610.get(), new Vec3(12.5, 2, 12.5));
        flesh.setNoAi(true);

        // The sequence runs 5 ticks in.
        helper.runAfterDelay(5, () -> {
            // start announces decontamination at the unprotected player's position.
            helper.assertTrue(Decontamination.start(level, player.blockPosition()),
                    "decontamination is announced");
            // During the countdown a tick vents nothing and returns 0.
            helper.assertTrue(Decontamination.tick(level.getServer()) == 0,
                    "nothing vents during the countdown");

            // Skips 1200 ticks of the countdown, so the next tick vents.
            Decontamination.fastForward(level, 1200);
            float hp = flesh.getHealth();
            // That tick gasses at least 2 targets: the unprotected player and the SCP-610.
            helper.assertTrue(Decontamination.tick(level.getServer()) >= 2, "the gas flows");
            helper.assertTrue(player.hasEffect(MobEffects.POISON), "it poisons the unprotected");
            // The helmet keeps the poison off the suited player.
            helper.assertFalse(suited.hasEffect(MobEffects.POISON), "a hazmat hood keeps it out");
            helper.assertTrue(flesh.getHealth() < hp, "it eats SCP-610");
            Decontamination.reset();
            flesh.discard();
            cleanup(helper, player, suited);
            helper.succeed();
        });
    }

    /**
     * Game tests that exercise individual anomalies, staff routines and facility
     * systems, each checking one behaviour in a small arena.
     */
    /**
     * SCP-280 thrives in a blackout: in the dark its claws
     * are deadly.
     */
    @GameTest(template = "arena", batch = "v1270_280", timeoutTicks = 80)
    public static void scp280IsDeadlyInTheDark(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Starts from clean facility state.
        Facility.reset(level);
        Scp280Entity shade = helper.spawn(ModEntities.SCP280.get(), new Vec3(8.5, 2, 8.5));
        shade.setNoAi(true);
        // The blackout is started 5 ticks in.
        helper.runAfterDelay(5, () -> {
            // A blackout centred on SCP-280; the 16 and 400 are passed to Facility as they stand.
            Facility.blackout(level, shade.blockPosition(), 16, 400);
            // Once in darkness, adaptToLight reports it thriving and its attack damage reads 9.
            helper.assertTrue(shade.inDarkness(), "a blackout is darkness");
            helper.assertTrue(shade.adaptToLight(), "it thrives in the dark");
            helper.assertTrue(shade.getAttributeValue(Attributes.ATTACK_DAMAGE) == 9.0,
                    "its claws are deadly in the dark");
            Facility.reset(level);
            shade.discard();
            helper.succeed();
        });
    }

    /** SCP-860-2 leaps at its prey, and smells a survivor that holds
     *  the blue key. */
    @GameTest(template = "arena", batch = "v1270_860_2", timeoutTicks = 60)
    public static void scp8602LeapsAndSmellsTheKey(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 14.5, 180f, 0f);

        // The beast stands 9 blocks north of the player, AI off.
        Scp8602Entity beast = helper.spawn(ModEntities.SCP860_2.get(),
                new Vec3(5.5, 2, 5.5));
        beast.setNoAi(true);

        helper.assertFalse(Scp8602Entity.carriesKey(player), "no key yet");
        // Carrying SCP-860 is what the beast can smell.
        player.getInventory().add(new ItemStack(ModItems.SCP860.get()));
        helper.assertTrue(Scp8602Entity.carriesKey(player),
                "it smells the blue key");

        // pounce reports the leap; its motion must point south toward the player (z above 0.1) and
        // upward (y above 0.2).
        helper.assertTrue(beast.pounce(player), "it leaps at its prey");
        helper.assertTrue(beast.getDeltaMovement().z > 0.1
                && beast.getDeltaMovement().y > 0.2,
                "the leap goes towards the prey");
        // A second pounce right after is refused.
        helper.assertFalse(beast.pounce(player),
                "it needs time before the next leap");

        beast.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-427-1 drains life: it feeds on a survivor next to it and
     *  heals as they weaken. */
    @GameTest(template = "arena", batch = "v1270_427_1", timeoutTicks = 60)
    public static void scp4271DrainsLife(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);

        Scp4271Entity mass = helper.spawn(ModEntities.SCP427_1.get(),
                new Vec3(5.5, 2, 5.5));
        // AI off, and health set to 40 so the gain from draining can be seen.
        mass.setNoAi(true);
        mass.setHealth(40f);

        float hp = player.getHealth();
        // drainLife returns how many it drained, the one player 2 blocks away.
        helper.assertTrue(mass.drainLife() == 1, "it drains the survivor next to it");
        // Life moves across: the player loses health and the mass ends above 40.
        helper.assertTrue(player.getHealth() < hp && mass.getHealth() > 40f,
                "life flows from the survivor to the mass");

        mass.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** The psychologist talks a rattled survivor back down -
     *  once per session. */
    @GameTest(template = "arena", batch = "v1270_psych", timeoutTicks = 60)
    public static void psychologistTalksSurvivorsDown(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);

        PsychologistEntity psych = helper.spawn(ModEntities.PSYCH.get(),
                new Vec3(5.5, 2, 5.5));
        psych.setNoAi(true);

        SanitySystem.setSanity(player, 100);
        // At 100 sanity no session is given.
        helper.assertFalse(psych.treat(player), "a steady survivor needs no session");

        SanitySystem.setSanity(player, 30);
        // At 30 sanity the session restores at least 25.
        helper.assertTrue(psych.treat(player), "a shaken survivor is talked down");
        helper.assertTrue(SanitySystem.getSanity(player) >= 54.99f,
                "sanity comes back");

        SanitySystem.setSanity(player, 30);
        // A second session right after is refused.
        helper.assertFalse(psych.treat(player), "one session at a time");

        psych.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** The janitor finds the nearest mess and scrubs it clean. */
    @GameTest(template = "arena", batch = "v1270_janitor", timeoutTicks = 60)
    public static void janitorMopsUpTheMess(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Three messes around the janitor: blood 2 blocks away, claw marks about 2.2 (sqrt(4 + 1))
        // and remains 3, all measured from block (5, 2, 5).
        helper.setBlock(7, 2, 5, ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
        helper.setBlock(3, 2, 6, ModBlocks.CLAW_MARKS.get().defaultBlockState());
        helper.setBlock(5, 2, 8, ModBlocks.STAFF_REMAINS.get().defaultBlockState());

        JanitorEntity janitor = helper.spawn(ModEntities.JANITOR.get(),
                new Vec3(5.5, 2, 5.5));
        janitor.setNoAi(true);

        BlockPos blood = helper.absolutePos(new BlockPos(7, 2, 5));
        // nearestMess must pick the blood, the closest of the three.
        helper.assertTrue(blood.equals(
                JanitorEntity.nearestMess(level, janitor.blockPosition(), 16)),
                "the janitor spots the nearest mess");
        // mop reports success and leaves air where the blood was.
        helper.assertTrue(janitor.mop(blood), "and mops it up");
        helper.assertTrue(level.getBlockState(blood).isAir(), "the blood is gone");

        // sweep returns how many it cleaned, the two messes left.
        helper.assertTrue(janitor.sweep() == 2, "a sweep cleans the rest");
        helper.assertTrue(JanitorEntity.nearestMess(level, janitor.blockPosition(), 16)
                == null, "the floor is clean");
        janitor.discard();
        helper.succeed();
    }

    /** Lights-out cuts the power over the survivor's sector. */
    @GameTest(template = "arena", batch = "v1270_lightsout", timeoutTicks = 80)
    public static void lightsOutCutsThePower(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Starts from clean facility state.
        Facility.reset(level);
        ServerPlayer player = survivor(helper, 6.5, 8.5, 180f, 0f);
        helper.runAfterDelay(5, () -> {
            // Starting lights-out cuts the power at the player's position.
            LightsOut.start(level);
            helper.assertTrue(Facility.isPowerCut(level, player.blockPosition()),
                    "the sector goes dark");
            // Removes any SCP-280 within 48 blocks of the player before finishing.
            level.getEntitiesOfClass(Scp280Entity.class,
                    new net.minecraft.world.phys.AABB(player.blockPosition()).inflate(48))
                    .forEach(net.minecraft.world.entity.Entity::discard);
            Facility.reset(level);
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /** SCP-912 only hunts the armed - an empty-handed survivor is no
     *  suspect, an armed one is tased still. */
    @GameTest(template = "arena", batch = "v1280_912", timeoutTicks = 60)
    public static void scp912OnlyHuntsTheArmed(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 8.5, 180f, 0f);
        Scp912Entity armor = helper.spawn(ModEntities.SCP912.get(), new Vec3(5.5, 2, 5.5));
        armor.setNoAi(true);

        // Empty hands are not armed; a sword or a bow is, and bread is no weapon.
        helper.assertFalse(Scp912Entity.isArmed(player), "an empty-handed survivor is no suspect");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        helper.assertTrue(Scp912Entity.isArmed(player), "a sword makes a suspect");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        helper.assertTrue(Scp912Entity.isArmed(player), "so does a bow");
        helper.assertFalse(Scp912Entity.isWeapon(new ItemStack(Items.BREAD)), "bread is not a weapon");

        // restrain stuns the armed player; a second try right after is refused.
        helper.assertTrue(armor.restrain(player), "it tases the suspect");
        helper.assertTrue(Stun.isStunned(player), "the suspect is held still");
        helper.assertFalse(armor.restrain(player), "the taser must recharge");

        armor.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-1000 is a bigfoot that avoids groups and roars at the
     *  lone. */
    @GameTest(template = "arena", batch = "v1280_1000", timeoutTicks = 60)
    public static void scp1000AvoidsGroupsAndRoars(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 9.5, 180f, 0f);
        Scp1000Entity bigfoot = helper.spawn(ModEntities.SCP1000.get(), new Vec3(5.5, 2, 5.5));
        bigfoot.setNoAi(true);

        // With only the player near, SCP-1000 is not outnumbered.
        helper.assertFalse(bigfoot.outnumbered(), "one survivor alone is prey");

        // Two researchers with their AI off bring the humans near to at least 3, which counts as
        // outnumbered.
        ResearcherEntity a = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(8.5, 2, 5.5));
        ResearcherEntity b = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(2.5, 2, 5.5));
        a.setNoAi(true);
        b.setNoAi(true);
        helper.assertTrue(bigfoot.humansNear() >= 3 && bigfoot.outnumbered(),
                "three humans together are a group it avoids");
        a.discard();
        b.discard();

        // With the researchers gone, the first roar slows the player and a second is refused.
        helper.assertTrue(bigfoot.roar(player), "it roars at lone prey");
        helper.assertTrue(player.hasEffect(Compat.slowness()), "the roar freezes them");
        helper.assertFalse(bigfoot.roar(player), "one roar at a time");

        bigfoot.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-1440 brews misfortune: it withers whoever strays within
     *  reach, and leaves the rest untouched. */
    @GameTest(template = "arena", batch = "v1280_1440", timeoutTicks = 60)
    public static void scp1440BlightsWhatIsNear(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 8.5, 180f, 0f);
        // One player 3 blocks from SCP-1440 and one 9 blocks away.
        ServerPlayer far = survivor(helper, 5.5, 14.5, 180f, 0f);

        Scp1440Entity old = helper.spawn(ModEntities.SCP1440.get(), new Vec3(5.5, 2, 5.5));
        old.setNoAi(true);

        // blight returns how many it touched: only the nearer player, who is withered while the
        // far one is not.
        helper.assertTrue(old.blight() == 1, "only the survivor in reach is touched");
        helper.assertTrue(player.hasEffect(MobEffects.WITHER), "misfortune withers them");
        helper.assertFalse(far.hasEffect(MobEffects.WITHER), "distance is the only defence");

        old.discard();
        cleanup(helper, player, far);
        helper.succeed();
    }

    /** An evacuation point lifts out the civilian staff that reach it,
     *  while guards stay behind. */
    @GameTest(template = "arena", batch = "v1280_evac", timeoutTicks = 80)
    public static void evacuationLiftsStaffOut(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Clears evacuation state before starting.
        Evacuation.reset();
        ServerPlayer player = survivor(helper, 5.5, 5.5, 180f, 0f);
        BlockPos point = helper.absolutePos(new BlockPos(5, 2, 5));

        // One researcher a block from the point, one far away, and a guard beside the point; all
        // with AI off.
        ResearcherEntity near = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(6.5, 2, 5.5));
        ResearcherEntity away = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(12.5, 2, 12.5));
        GuardEntity guard = helper.spawn(ModEntities.GUARD.get(), new Vec3(6.5, 2, 4.5));
        guard.setNoAi(true);
        near.setNoAi(true);
        away.setNoAi(true);

        helper.runAfterDelay(5, () -> {
            // Sanity 40 so the rise on reaching the flare can be seen.
            SanitySystem.setSanity(player, 40);
            // Opens the point for this player; the returned Point keeps its own evacuated count.
            Evacuation.Point p = Evacuation.open(level, point, player);

            helper.assertFalse(Evacuation.isCivilian(guard), "guards hold the line");
            helper.assertTrue(Evacuation.isCivilian(near), "researchers are evacuated");
            // run returns how many it lifted out: only the nearby researcher.
            helper.assertTrue(Evacuation.run(level) == 1, "staff at the flare are lifted out");
            helper.assertTrue(near.isRemoved() && !away.isRemoved() && guard.isAlive(),
                    "only the one who reached it leaves");
            helper.assertTrue(p.evacuated == 1, "the point counts the evacuated");
            helper.assertTrue(SanitySystem.getSanity(player) > 40f,
                    "reaching the flare steadies the survivor");

            // Removes all staff within 24 blocks of the point before resetting.
            level.getEntitiesOfClass(StaffEntity.class, new AABB(point).inflate(24))
                    .forEach(Entity::discard);
            Evacuation.reset();
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /** SCP-2845 blinks away when struck and leaves the striker
     *  blinded. */
    @GameTest(template = "arena", batch = "v1290_2845", timeoutTicks = 60)
    public static void scp2845BlinksAwayWhenStruck(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 8.5, 180f, 0f);
        Scp2845Entity deer = helper.spawn(ModEntities.SCP2845.get(), new Vec3(5.5, 2, 5.5));
        deer.setNoAi(true);

        // The position before the blink.
        Vec3 from = deer.position();
        // blink must move it at least 6 blocks and blind the striker; a second blink straight away
        // is refused.
        helper.assertTrue(deer.blink(player), "struck, it is somewhere else");
        helper.assertTrue(deer.position().distanceTo(from) >= 6.0, "it reappears out of reach");
        helper.assertTrue(player.hasEffect(MobEffects.BLINDNESS), "the striker is left blinded");
        helper.assertFalse(deer.blink(player), "it needs a moment before the next blink");

        deer.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-053 turns an armed guard on the person next to him, and
     *  her own wounds close at once. */
    @GameTest(template = "arena", batch = "v1290_053", timeoutTicks = 60)
    public static void scp053TurnsTheArmedOnTheirOwn(GameTestHelper helper) {
        Scp053Entity girl = helper.spawn(ModEntities.SCP053.get(), new Vec3(5.5, 2, 5.5));
        girl.setNoAi(true);
        // The guard stands 3 blocks east of SCP-053 and the Class-D 2 further east.
        GuardEntity guard = helper.spawn(ModEntities.GUARD.get(), new Vec3(8.5, 2, 5.5));
        ClassDEntity dclass = helper.spawn(ModEntities.CLASS_D.get(), new Vec3(10.5, 2, 5.5));
        dclass.setNoAi(true);

        // incite returns how many it turned; the guard must then target the Class-D.
        helper.assertTrue(girl.incite() == 1, "the armed guard near her turns");
        helper.assertTrue(guard.getTarget() == dclass, "on the person next to him");
        guard.discard();
        dclass.discard();

        // Health 2; within 12 ticks it must be back at its maximum.
        girl.setHealth(2f);
        helper.runAfterDelay(12, () -> {
            helper.assertTrue(girl.getHealth() >= girl.getMaxHealth(), "her wounds close at once");
            girl.discard();
            helper.succeed();
        });
    }

    /** SCP-1867 serves tea that steadies the nerves and mends a
     *  little - one pot at a time. */
    @GameTest(template = "arena", batch = "v1290_1867", timeoutTicks = 60)
    public static void scp1867ServesTea(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);
        Scp1867Entity turtle = helper.spawn(ModEntities.SCP1867.get(), new Vec3(5.5, 2, 5.5));
        turtle.setNoAi(true);

        // Sanity 40; one cup of tea must bring it to at least 60 and give regeneration.
        SanitySystem.setSanity(player, 40);
        helper.assertTrue(turtle.serveTea(player), "a cup of tea, properly served");
        helper.assertTrue(SanitySystem.getSanity(player) >= 59.99f, "tea steadies the nerves");
        helper.assertTrue(player.hasEffect(MobEffects.REGENERATION), "and mends a little");
        // A second serving straight away is refused.
        helper.assertFalse(turtle.serveTea(player), "the next pot needs brewing");

        turtle.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** A chain breach rallies the guards onto the survivor; nothing
     *  cascades off-schedule. */
    @GameTest(template = "arena", batch = "v1290_cascade", timeoutTicks = 80)
    public static void chainBreachRalliesGuards(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer player = survivor(helper, 5.5, 5.5, 180f, 0f);
        GuardEntity guard = helper.spawn(ModEntities.GUARD.get(), new Vec3(12.5, 2, 12.5));

        // Runs 5 ticks in.
        helper.runAfterDelay(5, () -> {
            // A chain-breach tick at time 100 must cascade nothing.
            helper.assertTrue(ChainBreach.tick(level, 100L) == 0, "nothing cascades off-schedule");
            // rallyGuards returns how many guards it sent; at least the one spawned here.
            helper.assertTrue(ChainBreach.rallyGuards(level, player) >= 1,
                    "guards converge on the survivor");
            // Called for its effects only; the SCPs within 64 blocks are then removed.
            ChainBreach.cascadeAt(level, player);

            level.getEntitiesOfClass(ScpEntity.class, new AABB(player.blockPosition()).inflate(64))
                    .forEach(Entity::discard);
            guard.discard();
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /** A site command issues a recovery order: the nearest loose
     *  anomaly is marked, and bringing it down pays out and closes
     *  the order. */
    @GameTest(template = "arena", batch = "v1340_recontain", timeoutTicks = 80)
    public static void recontainmentOrderPaysOut(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer player = survivor(helper, 5.5, 5.5, 180f, 0f);

        Scp173Entity statue = helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, 2, 12.5));

        helper.runAfterDelay(5, () -> {
            // Clears recovery orders before issuing a new one, with sanity set to 40.
            Recontainment.reset();
            SanitySystem.setSanity(player, 40);

            // issue returns the anomaly it marked, the statue, which is also made to glow.
            helper.assertTrue(Recontainment.issue(level, player) == statue,
                    "site command marks the nearest anomaly");
            helper.assertTrue(statue.hasEffect(MobEffects.GLOWING),
                    "the target shows on the sensors");

            // While the statue is alive, check returns 0.
            helper.assertTrue(Recontainment.check(level, player) == 0,
                    "still loose");
            // Health 0 counts as neutralised; check then returns 1, raises sanity by at least 25
            // and closes the order.
            statue.setHealth(0f);
            helper.assertTrue(Recontainment.check(level, player) == 1,
                    "neutralised target pays out");
            helper.assertTrue(SanitySystem.getSanity(player) >= 64.99f, "relief");
            helper.assertTrue(Recontainment.order(player) == null, "order closed");

            statue.discard();
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /**
     * The procedural facility wing builds with its docking opening,
     * generator, mezzanine, cafeteria and atrium in place.
     */
    @GameTest(template = "arena", batch = "v1360_wing", timeoutTicks = 60)
    public static void facilityWingBuilds(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The wing is built 3000 blocks off in x and z, away from the arena.
        net.minecraft.core.BlockPos o = helper.absolutePos(net.minecraft.core.BlockPos.ZERO)
                .offset(3000, 0, 3000);
        // Built with yaw 0 and seed 42, passed as they stand.
        com.telnevio.world.FacilityWingPiece wing =
                new com.telnevio.world.FacilityWingPiece(o.getX(), o.getY(), o.getZ(), 0f, 42L);
        // postProcess places the wing's blocks inside its own bounding box.
        wing.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                level.getRandom(), wing.getBoundingBox(),
                new net.minecraft.world.level.ChunkPos(o.getX() >> 4, o.getZ() >> 4), o);

        // wx is o.x + 40; the checks below are offsets from that x.
        int wx = o.getX() + 41 - 1;
        // The wing must dock: an opening in the shared wall, centred on z=15.
        helper.assertTrue(level.getBlockState(
                new net.minecraft.core.BlockPos(wx, o.getY(), o.getZ() + 15)).isAir(),
                "opening from the site corridor");

        // Generator at the back.
        helper.assertTrue(level.getBlockState(
                new net.minecraft.core.BlockPos(wx + 19, o.getY() + 1, o.getZ() + 25))
                .is(net.minecraft.world.level.block.Blocks.BLAST_FURNACE),
                "generator");
        // Observation mezzanine.
        helper.assertTrue(level.getBlockState(
                new net.minecraft.core.BlockPos(wx + 24, o.getY() + 4, o.getZ() + 15))
                .is(net.minecraft.world.level.block.Blocks.POLISHED_ANDESITE),
                "mezzanine");
        // Cafeteria furnished.
        helper.assertTrue(level.getBlockState(
                new net.minecraft.core.BlockPos(wx + 3, o.getY(), o.getZ() + 3))
                .is(net.minecraft.world.level.block.Blocks.SMOOTH_QUARTZ_SLAB),
                "cafeteria table");
        // Double-height atrium clear.
        helper.assertTrue(level.getBlockState(
                new net.minecraft.core.BlockPos(wx + 10, o.getY() + 9, o.getZ() + 15)).isAir(),
                "double-height atrium");

        // Removes mobs in a box around the wing, from 10 before its origin to 90 past it in x.
        level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                new net.minecraft.world.phys.AABB(o.getX() - 10, o.getY() - 5, o.getZ() - 10,
                        o.getX() + 90, o.getY() + 15, o.getZ() + 40))
                .forEach(net.minecraft.world.entity.Entity::discard);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "v1370_supply", timeoutTicks = 60)
    public static void supplyDropLeavesStockedCrate(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer survivor = survivor(helper, 10.5D, 10.5D, 0.0F, 0.0F);
        helper.runAfterDelay(5L, () -> {
            // drop returns the crate's position, which must hold a barrel.
            BlockPos drop = SiteProtocols.drop(level, survivor);
            helper.assertTrue(drop != null && level.getBlockState(drop).is(Blocks.BARREL), "crate dropped");
            BlockEntity blockEntity = level.getBlockEntity(drop);
            // The barrel's block entity must be a non-empty container.
            helper.assertTrue(blockEntity instanceof Container container && !container.isEmpty(), "crate stocked");
            // Emptied before removal so removing the barrel does not spill its stock as item
            // entities.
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
            // A blast furnace one block east serves as the generator.
            BlockPos generator = survivor.blockPosition().east();
            level.setBlock(generator, Blocks.BLAST_FURNACE.defaultBlockState(), 3);
            // A blackout around the survivor; the 16 and 1200 are passed to Facility as they
            // stand.
            Facility.blackout(level, survivor.blockPosition(), 16, 1200);
            helper.assertTrue(Facility.blackoutActive(level), "dark");
            helper.assertTrue(SiteProtocols.nearGenerator(level, survivor.blockPosition()), "generator found");
            // The restart must end the blackout at once.
            SiteProtocols.restart(level, survivor);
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
            // Any running breach is ended first.
            BreachManager.end(level);
            SanitySystem.setSanity(survivor, 50.0F);
            // Without a cake nearby breakRoom returns false; with one 2 blocks north it returns
            // true and raises sanity above 50.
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
            // bulletin returns how many heard it; at least this survivor.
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
            // Health 10 so there is something to treat.
            survivor.setHealth(10.0F);
            // Without a brewing stand nearby medBay returns false; with one 2 blocks south it
            // treats and gives regeneration.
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
            // The terminal is one block west of the survivor.
            helper.assertTrue(NightShift.nearTerminal(level, survivor.blockPosition()), "at the desk");
            // A baseline count, so anomalies found elsewhere do not affect the check.
            int calm = NightShift.scan(level, survivor);
            Scp173Entity scp = helper.spawn(ModEntities.SCP173.get(), new Vec3(13.5D, 2.0D, 13.5D));
            // After spawning one statue nearby the count is exactly one higher.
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
            // Experience before the report, so the pay can be seen as a rise.
            int xp = survivor.totalExperience;
            // report returns how many heard it; the 3 is passed as it stands.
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
            // Alone, buddy returns false.
            helper.assertFalse(Lockdown.buddy(survivor), "alone");
            // A second survivor 2 blocks east, checked 3 ticks later.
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
            Scp173Entity scp = helper.spawn(ModEntities.SCP173.get(), new Vec3(3.5D, 2.0D, 3.5D));
            // The statue is given the survivor as its target.
            scp.setTarget(survivor);
            // Without a barrel, hide returns 0.
            helper.assertTrue(Lockdown.hide(level, survivor) == 0, "no barrel yet");
            // A barrel one block east; hide then returns 1 and clears the statue's target.
            BlockPos barrel = survivor.blockPosition().east();
            level.setBlock(barrel, Blocks.BARREL.defaultBlockState(), 3);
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
            // A baseline count, so anomalies found elsewhere do not affect the check.
            int calm = Lockdown.threat(level, survivor);
            Scp173Entity scp = helper.spawn(ModEntities.SCP173.get(), new Vec3(13.5D, 2.0D, 13.5D));
            // After spawning one statue nearby the count is exactly one higher.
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
            // A healthy player gets no rush.
            helper.assertFalse(Lockdown.adrenaline(survivor), "healthy");
            // Health 4 and sanity pushed down by 1000 meet the conditions.
            survivor.setHealth(4.0F);
            SanitySystem.addSanity(survivor, -1000.0F);
            // The rush gives speed; a second try straight away is refused.
            helper.assertTrue(Lockdown.adrenaline(survivor), "rush");
            helper.assertTrue(survivor.hasEffect(MobEffects.SPEED), "fast");
            helper.assertFalse(Lockdown.adrenaline(survivor), "cooldown");
            cleanup(helper, survivor);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1391_914", timeoutTicks = 20)
    public static void scp914KeepsGearData(GameTestHelper helper) {
        var goggles = new net.minecraft.world.item.ItemStack(ModItems.NIGHT_VISION_GOGGLES.get());
        // One point short of the maximum, with the flag switched on.
        goggles.setDamageValue(goggles.getMaxDamage() - 1);
        com.telnevio.registry.ModDataComponents.setGogglesOn(goggles, true);
        // With that damage hasCharge reports false.
        helper.assertFalse(com.telnevio.item.NightVisionGogglesItem.hasCharge(goggles), "flat battery");

        // Refines on setting 3.
        var refined = com.telnevio.block.Scp914Block.refineStack(goggles, 3, helper.getLevel().getRandom());

        // The result is the same item with damage 0 and the switched-on flag kept.
        helper.assertTrue(refined.getItem() == goggles.getItem() && refined.getDamageValue() == 0, "mended");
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
            // No guard near: no escort.
            helper.assertFalse(FieldKit.escort(survivor), "no escort");
            // A guard 2 blocks east; escort then succeeds and gives resistance.
            GuardEntity guard = helper.spawn(ModEntities.GUARD.get(), new Vec3(12.5D, 2.0D, 10.5D));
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
            // A campfire 2 blocks east; campfire then succeeds, and the fire is removed again.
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
            // A wild wolf does not count until tamed by this survivor.
            TamableAnimal wolf = helper.spawn(EntityTypes.WOLF, new Vec3(12.5D, 2.0D, 10.5D));
            helper.assertFalse(FieldKit.companion(survivor), "wild wolf");
            wolf.tame(survivor);
            helper.assertTrue(FieldKit.companion(survivor), "pet calms");
            // one spot reused for each calming block in turn
            BlockPos spot = survivor.blockPosition().east(3);
            // A jukebox only counts with HAS_RECORD set to true.
            helper.getLevel().setBlock(spot, Blocks.JUKEBOX.defaultBlockState().setValue(JukeboxBlock.HAS_RECORD, true), 3);
            helper.assertTrue(FieldKit.music(survivor), "music calms");
            helper.getLevel().setBlock(spot, Blocks.AIR.defaultBlockState(), 3);
            wolf.discard();
            helper.assertFalse(FieldKit.beacon(survivor), "no beacon");
            helper.assertFalse(FieldKit.candles(survivor), "no candles");
            helper.getLevel().setBlock(spot, Blocks.BEACON.defaultBlockState(), 3);
            helper.assertTrue(FieldKit.beacon(survivor), "beacon calms");
            // A candle only counts when LIT, and so does a furnace below.
            helper.getLevel().setBlock(spot, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 3);
            helper.assertTrue(FieldKit.candles(survivor), "candles calm");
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
        // The display case goes at arena (10, 2, 10).
        BlockPos pos = helper.absolutePos(new BlockPos(10, 2, 10));
        level.setBlock(pos, ModBlocks.DISPLAY_CASE.get().defaultBlockState(), 3);
        // Offering a stack of 5 succeeds; a second offer while it is occupied is refused.
        helper.assertTrue(DisplayCaseBlock.put(level, pos, new ItemStack(ModItems.SCP207.get(), 5)), "put");
        helper.assertFalse(DisplayCaseBlock.put(level, pos, new ItemStack(ModItems.SCP207.get())), "only one");
        // Checked 5 ticks later: the case shows a single item from the stack of 5.
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(DisplayCaseBlock.shown(level, pos).getCount() == 1, "one item shown");
            // Seed 7 makes the 40 studies repeatable.
            RandomSource random = RandomSource.create(7L);
            int printed = 0;
            for (int i = 0; i < 40; i++) {
                // study returns 1 when it prints research data; at least 30 of the 40 must.
                if (DisplayCaseBlock.study(level, pos, random) == 1) {
                    printed++;
                }
            }
            helper.assertTrue(printed >= 30, "studies print research data, got " + printed);
            // The printed data drops as item entities within 3 blocks, which are then removed.
            List<ItemEntity> data = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3.0D),
                    item -> item.getItem().is(ModItems.RESEARCH_DATA.get()));
            helper.assertFalse(data.isEmpty(), "data dropped");
            data.forEach(Entity::discard);
            // take returns the shown SCP-207, leaving the case empty.
            helper.assertTrue(DisplayCaseBlock.take(level, pos).is(ModItems.SCP207.get()), "take back");
            helper.assertTrue(DisplayCaseBlock.display(level, pos) == null, "case empty");
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "v1430_capsule", timeoutTicks = 80)
    public static void capsuleSealsAndReleases(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Scp049Entity doctor = helper.spawn(ModEntities.SCP049.get(), new Vec3(10.5D, 2.0D, 10.5D));
        ItemStack capsule = new ItemStack(ModItems.CONTAINMENT_CAPSULE.get());
        helper.runAfterDelay(3L, () -> {
            // seal stores the doctor in the capsule, removes it from the world and marks the
            // capsule full.
            helper.assertTrue(ContainmentCapsuleItem.seal(capsule, doctor), "sealed");
            helper.assertFalse(doctor.isAlive(), "gone into the capsule");
            helper.assertTrue(ContainmentCapsuleItem.isFull(capsule), "full");
            // The capsule remembers the entity type it holds.
            helper.assertTrue(ContainmentCapsuleItem.sealedType(capsule) == ModEntities.SCP049.get(), "remembers its SCP");
            BlockPos releaseAt = helper.absolutePos(new BlockPos(12, 2, 12));
            // release puts it back at arena (12, 2, 12); the false is passed as it stands.
            Entity released = ContainmentCapsuleItem.release(capsule, level, releaseAt, false);
            helper.assertTrue(released instanceof Scp049Entity, "released");
            // The released SCP's home is the release point.
            helper.assertTrue(releaseAt.equals(((ScpEntity) released).getHome()), "contained where released");
            helper.assertFalse(ContainmentCapsuleItem.isFull(capsule), "empty again");
            // Each requisition roll from 0 to 6 must pick an item.
            for (int roll = 0; roll < 7; roll++) {
                helper.assertFalse(QuartermasterEntity.requisitionPick(roll).isEmpty(), "requisition " + roll);
            }
            released.discard();
            helper.succeed();
        });
    }
}
