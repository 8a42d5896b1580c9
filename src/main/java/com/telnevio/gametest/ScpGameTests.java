package com.telnevio.gametest;

import com.mojang.authlib.GameProfile;
import com.telnevio.Compat;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.block.KeycardReaderBlock;
import com.telnevio.block.PocketExitBlock;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.entity.Scp096Entity;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.Scp939Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModTags;
import com.telnevio.system.BlinkSystem;
import com.telnevio.system.PocketDimension;
import io.netty.channel.embedded.EmbeddedChannel;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

/**
 * Game tests for the SCP entities, the Pocket Dimension and the door blocks, all built in the
 * ARENA template. Every test that adds a player removes it through cleanup before it succeeds.
 */
public final class ScpGameTests {

    /** Structure template the tests run in. */
    private static final String ARENA = "arena";
    /** Height at which the tests place players and entities. */
    private static final int FLOOR = 2;

    private ScpGameTests() {}

    /** Adds a real (embedded-channel) player at a position relative to the arena. */
    private static ServerPlayer survivor(GameTestHelper helper, double x, double z, float yaw, float pitch) {
        var server = helper.getLevel().getServer();
        // A fresh random UUID per call keeps players from different tests apart, even though all
        // of them share the name "survivor".
        var cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "survivor"), false);
        ServerPlayer player = new ServerPlayer(server, helper.getLevel(), cookie.gameProfile(),
                ClientInformation.createDefault()) {
            // Pin both flags so the player always counts as a survival player.
            @Override
            public boolean isSpectator() { return false; }

            @Override
            public boolean isCreative() { return false; }
        };
        // The EmbeddedChannel takes the connection as its handler, so the connection has a channel
        // to write to without any socket.
        var connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        // This adds the player to the server's player list, so every test must pass it to cleanup
        // or it stays on the server.
        server.getPlayerList().placeNewPlayer(connection, player, cookie);
        player.setGameMode(GameType.SURVIVAL);
        // No grace period for the test player.
        ModAttachments.HORROR_STATE.get(player).graceTicks = 0;
        // The y coordinate is always FLOOR; only x and z come from the caller, relative to the
        // arena.
        Vec3 pos = helper.absoluteVec(new Vec3(x, FLOOR, z));
        Compat.moveTo(player, pos.x, pos.y, pos.z, yaw, pitch);
        player.setYHeadRot(yaw);
        player.tickCount = 100;
        // No client will ever report that it has loaded, so the flag is set by hand.
        player.setClientLoaded(true);
        return player;
    }

    /**
     * Distance in the x/z plane only, so a height difference has no effect. For example, (0,0,0)
     * and (3,9,4) are 5 apart.
     */
    private static double horizontal(Vec3 a, Vec3 b) {
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.z - b.z) * (a.z - b.z));
    }

    /**
     * This must run on every path that succeeds; if an assertion fails first, it is skipped.
     */
    private static void cleanup(GameTestHelper helper, ServerPlayer... players) {
        for (ServerPlayer player : players) {
            helper.getLevel().getServer().getPlayerList().remove(player);
        }
    }

    /** Turns the entity's body and head to the given yaw. */
    private static void faceNorth(ScpEntity entity, float yaw) {
        entity.setYRot(yaw);
        entity.setYHeadRot(yaw);
        entity.yBodyRot = yaw;
    }

    /** State of heavy-door part 1 with the given facing, open flag and lock level. */
    private static BlockState door(Direction facing, boolean open, int lock) {
        // The result is used both as the master's state and as the template that placeParts
        // copies.
        return AbstractHeavyDoorBlock.partState(1, facing, open, lock);
    }

    /** Places a closed heavy door with its master at the given relative position; returns the master's absolute position. */
    private static BlockPos placeDoor(GameTestHelper helper, int x, int y, int z,
                                      Direction facing, int lock) {
        BlockPos master = helper.absolutePos(new BlockPos(x, y, z));
        BlockState state = door(facing, false, lock);
        // Flag 3 updates neighbours and sends the change to clients. The master has to be in place
        // before placeParts builds the other parts from it.
        helper.getLevel().setBlock(master, state, 3);
        AbstractHeavyDoorBlock.placeParts(helper.getLevel(), master, state, 3);
        return master;
    }

    // ==================================================================
    //  SCP-173
    // ==================================================================

    @GameTest(template = ARENA, batch = "scp173_unobserved", timeoutTicks = 100)
    public static void scp173ClosesInWhenUnobserved(GameTestHelper helper) {
        // The player is at z 20 and the statue at z 3.5, about 16.5 apart. It must close at least
        // 5 of those blocks within 100 ticks.
        ServerPlayer player = survivor(helper, 12, 20, 0, 0); // facing south, away from the statue
        Scp173Entity statue = (Scp173Entity) helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, FLOOR, 3.5));
        double start = horizontal(statue.position(), player.position());
        helper.succeedWhen(() -> {
            // succeedWhen repeats this block every tick until all assertions pass or the timeout
            // is reached.
            helper.assertTrue(horizontal(statue.position(), player.position()) < start - 5.0,
                    "SCP-173 should close in while nobody looks at it");
            cleanup(helper, player);
        });
    }

    @GameTest(template = ARENA, batch = "scp173_watched", timeoutTicks = 100)
    public static void scp173FreezesWhenWatched(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12, 20, 180, 5); // looking north at the statue
        // 400 ticks of night vision outlast the 100-tick timeout.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400));
        Scp173Entity statue = (Scp173Entity) helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, FLOOR, 6.5));
        Vec3 start = statue.position();
        // The check runs once, at tick 50, and the statue must not have moved by then.
        helper.runAtTickTime(50, () -> {
            helper.assertTrue(horizontal(statue.position(), start) < 0.01,
                    "SCP-173 moved while being watched: " + horizontal(statue.position(), start));
            helper.assertTrue(statue.isObserved(), "the observation raycast should see SCP-173");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    @GameTest(template = ARENA, batch = "scp173_blink", timeoutTicks = 100)
    public static void scp173MovesWhenTheWatcherBlinks(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12, 20, 180, 5);
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400));
        Scp173Entity statue = (Scp173Entity) helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, FLOOR, 6.5));
        // The player is at x 12 and the statue at x 12.5, so the start distance is sqrt(0.25 +
        // 13.5²) ≈ 13.51.
        double start = horizontal(statue.position(), player.position());
        helper.runAtTickTime(10, () -> {
            // Still watched: SCP-173 must not have moved yet.
            helper.assertTrue(Math.abs(horizontal(statue.position(), player.position()) - start) < 0.01,
                    "SCP-173 moved before the blink");
            // The blink starts at tick 10, so the statue has 30 ticks before the check at tick 40.
            BlinkSystem.forceBlink(player, 200);
        });
        // After the forced blink SCP-173 should have closed in.
        helper.runAtTickTime(40, () -> {
            helper.assertTrue(horizontal(statue.position(), player.position()) < start - 4.0,
                    "SCP-173 should move during the blink");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    @GameTest(template = ARENA, batch = "scp173_snap", timeoutTicks = 60)
    public static void scp173SnapsTheNeckOfAVictimLookingAway(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0); // facing south
        // The statue is 1.7 blocks north of a victim who faces south.
        helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, FLOOR, 10.8));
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
        Scp096Entity shy = (Scp096Entity) helper.spawn(ModEntities.SCP096.get(), new Vec3(12.5, FLOOR, 6.5));
        faceNorth(shy, 0); // its face points south
        // The player looks slightly up, at its face.
        ServerPlayer player = survivor(helper, 12.5, 16.5, 180,
                (float) -Math.toDegrees(Math.atan2(0.5 + 0.23, 4 + 6)));
        // The facing is set again every tick, so any turning by the entity cannot change which
        // side the player sees.
        helper.onEachTick(() -> faceNorth(shy, 0)); // keep it facing south
        helper.succeedWhen(() -> {
            helper.assertTrue(shy.getState() == Scp096Entity.State.AGITATED,
                    "SCP-096 should be agitated, is " + shy.getState());
            helper.assertTrue(shy.getTargets().contains(player.getUUID()), "the viewer should be a target");
            cleanup(helper, player);
        });
    }

    @GameTest(template = ARENA, batch = "scp096_back", timeoutTicks = 60)
    public static void scp096IgnoresTheBackOfItsHead(GameTestHelper helper) {
        Scp096Entity shy = (Scp096Entity) helper.spawn(ModEntities.SCP096.get(), new Vec3(12.5, FLOOR, 6.5));
        // Yaw 180 faces north, away from the player standing to the south.
        faceNorth(shy, 180); // face turned away: the player looks at the back of its head
        ServerPlayer player = survivor(helper, 12.5, 16.5, 180,
                (float) -Math.toDegrees(Math.atan2(0.5 + 0.23, 4 + 6)));
        helper.onEachTick(() -> faceNorth(shy, 180));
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
            for (int y = 2; y <= 7; y++) {
                helper.setBlock(x, y, 11, Blocks.STONE);
            }
        }
        helper.setBlock(12, 4, 11, ModBlocks.TELEKILL_CONCRETE.get());
        ServerPlayer player = survivor(helper, 12.5, 21.5, 180, 0);
        Scp096Entity shy = (Scp096Entity) helper.spawn(ModEntities.SCP096.get(), new Vec3(12.5, FLOOR, 3.5));
        // The wall blocks any line of sight, so the test triggers it directly.
        shy.trigger(player); // triggers it directly, without being looked at
        helper.succeedWhen(() -> {
            helper.assertTrue(shy.getState() == Scp096Entity.State.RAGE, "SCP-096 should be enraged");
            // (12, 2, 11) is the floor-level stone on SCP-096's straight path to the player.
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
                helper.setBlock(x, y, 10, Blocks.STONE);
            }
        }
        ServerPlayer player = survivor(helper, 12.5, 20.5, 180, 0);
        Scp106Entity old = (Scp106Entity) helper.spawn(ModEntities.SCP106.get(), new Vec3(12.5, FLOOR, 3.5));
        old.startHuntingSilently();
        helper.succeedWhen(() -> {
            // The wall block spans z 10 to 11, so z > 11.5 means half a block past its far side.
            helper.assertTrue(helper.relativeVec(old.position()).z > 11.5,
                    "SCP-106 should have walked through the stone wall");
            cleanup(helper, player);
        });
    }

    @GameTest(template = ARENA, batch = "scp106_telekill", timeoutTicks = 200)
    public static void scp106CannotLeaveATelekillCell(GameTestHelper helper) {
        // A closed Telekill cell (x 9..15, y 1..7, z 1..7) around SCP-106.
        for (int x = 9; x <= 15; x++) {
            for (int y = 1; y <= 7; y++) {
                for (int z = 1; z <= 7; z++) {
                    // Only the shell is placed, which leaves a hollow of x 10..14, y 2..6, z 2..6
                    // with SCP-106 at (12.5, 2, 4.5).
                    boolean shell = x == 9 || x == 15 || y == 1 || y == 7 || z == 1 || z == 7;
                    if (shell) {
                        helper.setBlock(x, y, z, ModBlocks.TELEKILL_CONCRETE.get());
                    }
                }
            }
        }
        ServerPlayer player = survivor(helper, 12.5, 18.5, 180, 0);
        Scp106Entity old = (Scp106Entity) helper.spawn(ModEntities.SCP106.get(), new Vec3(12.5, FLOOR, 4.5));
        old.startHuntingSilently();
        // SCP-106 must still be alive and inside the cell.
        helper.runAtTickTime(150, () -> {
            Vec3 rel = helper.relativeVec(old.position());
            helper.assertTrue(old.isAlive(), "a sealed SCP-106 should stay (not sink away)");
            // The bounds include half of each shell block, so touching a wall still counts as
            // inside.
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
        // With no Pocket Dimension level, only the hub build is checked, inside the test level,
        // and the test returns early.
        if (PocketDimension.level(helper.getLevel().getServer()) == null) {
            // Without the Pocket Dimension, check the hub build in the test level.
            ServerLevel level = helper.getLevel();
            PocketDimension.build(level);
            BlockState floor = level.getBlockState(PocketDimension.HUB.below());
            helper.assertTrue(floor.is(ModBlocks.CORRODED_STONE.get()) || floor.is(ModBlocks.GLOWING_CORROSION.get()),
                    "the hub floor should be built, found " + floor);
            helper.assertTrue(level.getBlockState(PocketDimension.HUB).isAir(), "the hub should be hollow");
            // One flag per exit veil, indexed by the EXIT property. This needs EXIT to stay within
            // 0..5.
            boolean[] exits = new boolean[6];
            // The scan covers x and z from -30 to 30 around the hub, and y from one below it to
            // four above.
            for (BlockPos p : BlockPos.betweenClosed(PocketDimension.HUB.offset(-30, -1, -30),
                    PocketDimension.HUB.offset(30, 4, 30))) {
                BlockState s = level.getBlockState(p);
                if (s.is(ModBlocks.POCKET_EXIT.get())) {
                    exits[s.getValue(PocketExitBlock.EXIT)] = true;
                }
            }
            for (int i = 0; i < exits.length; i++) {
                helper.assertTrue(exits[i], "exit veil " + i + " is missing");
            }
            helper.succeed();
            return;
        }

        // Send the victim away and let it escape.
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0);
        net.minecraft.core.BlockPos taken = player.blockPosition();
        ServerLevel home = helper.getLevel();
        // The dimension is checked straight after, with no tick in between, so send must move the
        // player at once.
        helper.assertTrue(PocketDimension.send(player), "send should succeed");
        helper.assertTrue(player.level().dimension() == ModTags.POCKET_DIMENSION, "the victim should be in the Pocket Dimension");
        BlockState floor = ((ServerLevel) player.level()).getBlockState(PocketDimension.HUB.below());
        helper.assertTrue(floor.is(ModBlocks.CORRODED_STONE.get())
                || floor.is(ModBlocks.GLOWING_CORROSION.get()),
                "the hub floor should be built, found " + floor);
        helper.assertTrue(ModAttachments.POCKET_RETURN.get(player).active(), "a return ticket should be stored");

        // Escape using the stored return ticket.
        PocketDimension.escape(player, ModAttachments.POCKET_RETURN.get(player), false);
        helper.assertTrue(player.level() == home, "the escape should lead back to the overworld");
        // The return has to land within 2 blocks of where the player stood before send.
        helper.assertTrue(player.blockPosition().closerThan(taken, 2.0)
                , "the escape should lead back to where the victim was taken");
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
        // The sign has no level, so this exercises the path used during world generation.
        Compat.signText(sign, new String[] {"block.minecraft.stone"}, DyeColor.WHITE, true);
        Component line = sign.getFrontText().getMessage(0, false);
        helper.assertTrue(line.getContents() instanceof TranslatableContents t
                        && t.getKey().equals("block.minecraft.stone"),
                "the sign should hold its text, has " + line);
        helper.assertTrue(sign.getFrontText().hasGlowingText(), "the sign text should glow");
        helper.succeed();
    }

    @GameTest(template = ARENA, batch = "logic")
    public static void pocketExitsAlwaysHaveOneWayHome(GameTestHelper helper) {
        // Seeds 0 to 63. Each shuffle must have 6 outcomes with exactly one ESCAPE, one SURFACE
        // and two LOOP. The other two are not checked.
        for (long seed = 0; seed < 64; seed++) {
            PocketDimension.Outcome[] outcomes = PocketDimension.shuffle(seed);
            int escape = 0;
            int surface = 0;
            int loop = 0;
            for (PocketDimension.Outcome o : outcomes) {
                escape += o == PocketDimension.Outcome.ESCAPE ? 1 : 0;
                surface += o == PocketDimension.Outcome.SURFACE ? 1 : 0;
                loop += o == PocketDimension.Outcome.LOOP ? 1 : 0;
            }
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
        Scp939Entity beast = (Scp939Entity) helper.spawn(ModEntities.SCP939.get(), new Vec3(12.5, FLOOR, 5.5));
        ServerPlayer player = survivor(helper, 12.5, 12.5, 180, 0);
        // A step sound at the player's feet on every tick.
        helper.onEachTick(() -> helper.getLevel().gameEvent(player, GameEvent.STEP, player.position()));
        helper.succeedWhen(() -> {
            helper.assertTrue(beast.getMood() == Scp939Entity.Mood.HUNT,
                    "SCP-939 should hunt the noisy player, is " + beast.getMood());
            // equals is called on the player's UUID, so a null quarry fails the assertion instead
            // of throwing.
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
        // A lock-level-3 door at (6, 2, 6); the player stands 3.5 blocks south of it.
        BlockPos master = placeDoor(helper, 6, FLOOR, 6, Direction.NORTH, 3);
        ServerPlayer player = survivor(helper, 6.5, 9.5, 180, 0);
        ServerLevel level = helper.getLevel();
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(master);
        helper.assertTrue(door != null, "the master should own a block entity");

        // A level 2 card must not open a level 3 door.
        AbstractHeavyDoorBlock.operate(level, master, level.getBlockState(master), player, 2);
        helper.assertFalse(door.isOpenTarget(), "a level 2 card must not open a level 3 door");

        // A level 4 card opens it.
        AbstractHeavyDoorBlock.operate(level, master, level.getBlockState(master), player, 4);
        // Only levels 2 (refused) and 4 (accepted) are tested against lock 3.
        helper.assertTrue(door.isOpenTarget(), "a level 4 card should open a level 3 door");

        // Later every part of the door is open.
        helper.runAtTickTime(21, () -> {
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
        // A lock-0 door; the reader three blocks east carries its own level of 2.
        BlockPos master = placeDoor(helper, 12, FLOOR, 12, Direction.NORTH, 0);
        // A stone block behind the south-facing reader.
        helper.setBlock(15, FLOOR + 1, 10, Blocks.STONE);
        helper.setBlock(15, FLOOR + 1, 11,
                ModBlocks.KEYCARD_READER.get().defaultBlockState()
                        .setValue(KeycardReaderBlock.FACING, Direction.SOUTH)
                        .setValue(KeycardReaderBlock.LEVEL, 2));
        ServerPlayer player = survivor(helper, 15.5, 14.5, 180, 0);
        ServerLevel level = helper.getLevel();
        BlockPos readerPos = helper.absolutePos(new BlockPos(15, FLOOR + 1, 11));
        KeycardReaderBlock reader = ModBlocks.KEYCARD_READER.get();
        HeavyDoorBlockEntity door = (HeavyDoorBlockEntity) level.getBlockEntity(master);

        // A level 1 card is denied, and the door stays shut.
        reader.swipe(level.getBlockState(readerPos), level, readerPos, player, 1);
        // The state is read again from the level because swipe replaces the reader's block state.
        helper.assertTrue(level.getBlockState(readerPos).getValue(KeycardReaderBlock.STATUS)
                == KeycardReaderBlock.Status.DENIED, "level 1 should be denied");
        helper.assertFalse(door.isOpenTarget(), "a denied card must not open the door");

        // A level 2 card opens the door.
        reader.swipe(level.getBlockState(readerPos), level, readerPos, player, 2);
        helper.assertTrue(door.isOpenTarget(), "a level 2 card should open the door through the reader");
        // POWERED is checked in the same tick as the successful swipe.
        helper.assertTrue(level.getBlockState(readerPos).getValue(KeycardReaderBlock.POWERED),
                "the reader should emit a redstone pulse");

        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * A 3×3 stone roof at y FLOOR + 3. For example, roof(helper, 12, 12) covers x 11..13 and z
     * 11..13.
     */
    private static void roof(GameTestHelper helper, int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                helper.setBlock(x + dx, FLOOR + 3, z + dz, Blocks.STONE);
            }
        }
    }
}
