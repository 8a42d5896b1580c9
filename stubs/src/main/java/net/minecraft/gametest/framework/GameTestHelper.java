// Stand-in for Minecraft's GameTestHelper: a test's view of its level from its structure block, with the checks and
// the tick-by-tick sequencing the tests use; its test calls tick() once per level tick until the test is done.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class GameTestHelper {
    private record Scheduled(long tick, Runnable task) {
    }

    private final GameTestInfo testInfo;
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<Runnable> everyTick = new ArrayList<>();
    private final List<Runnable> successConditions = new ArrayList<>();
    private long tick;
    @Nullable
    private GameTestAssertException notYet;

    public GameTestHelper(GameTestInfo testInfo) {
        this.testInfo = testInfo;
        this.level = testInfo.getLevel();
        this.origin = testInfo.getStructureBlockPos();
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * This only adds the structure block position. The game's helper also turns the result about
     * that position by the test's rotation, so a test with rotation steps reaches other blocks
     * here than in the game.
     */
    public BlockPos absolutePos(BlockPos pos) {
        return origin.offset(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Like absolutePos, this and relativeVec below leave out the test's rotation, which the game
     * applies.
     */
    public Vec3 absoluteVec(Vec3 pos) {
        return pos.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public Vec3 relativeVec(Vec3 pos) {
        return pos.subtract(origin.getX(), origin.getY(), origin.getZ());
    }

    public void setBlock(int x, int y, int z, Block block) {
        setBlock(new BlockPos(x, y, z), block.defaultBlockState());
    }

    public void setBlock(int x, int y, int z, BlockState state) {
        setBlock(new BlockPos(x, y, z), state);
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, 3);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(absolutePos(pos));
    }

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        return spawn(type, Vec3.atBottomCenterOf(pos));
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        E entity = type.create(level, EntitySpawnReason.STRUCTURE);
        if (entity == null) {
            throw new NullPointerException("Failed to create entity " + type);
        }
        Vec3 at = absoluteVec(pos);
        entity.snapTo(at.x, at.y, at.z, entity.getYRot(), entity.getXRot());
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
        level.addFreshEntity(entity);
        return entity;
    }

    public Player makeMockPlayer(GameType gameType) {
        return new Player(level, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean isSpectator() {
                return gameType == GameType.SPECTATOR;
            }

            @Override
            public boolean isCreative() {
                return gameType == GameType.CREATIVE;
            }
        };
    }

    public ServerPlayer makeMockServerPlayerInLevel() {
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(new GameProfile(UUID.randomUUID(), "test-mock-player"), false);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, cookie.gameProfile(), cookie.clientInformation()) {
            @Override
            public boolean isSpectator() {
                return false;
            }

            @Override
            public boolean isCreative() {
                return true;
            }
        };
        level.getServer().getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void assertFalse(boolean condition, String message) {
        assertTrue(!condition, message);
    }

    public void assertBlockPresent(Block block, int x, int y, int z) {
        assertBlockPresent(block, new BlockPos(x, y, z));
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        assertTrue(state.is(block), "Expected " + block + ", got " + state.getBlock() + " at " + pos);
    }

    public void assertEntityPresent(EntityType<?> type) {
        // This searches every entity in the level, dead or alive. The game's helper looks only
        // among living entities inside the test's bounds, so an entity of this type anywhere else
        // in the level passes here but not in the game.
        assertTrue(!level.getEntities(EntityTypeTest.forClass(Entity.class), entity -> entity.getType() == type).isEmpty(),
                "Expected " + type + " to exist");
    }

    public void onEachTick(Runnable task) {
        everyTick.add(task);
    }

    public void runAtTickTime(long tick, Runnable task) {
        scheduled.add(new Scheduled(tick, task));
    }

    public void runAfterDelay(long delay, Runnable task) {
        runAtTickTime(tick + delay, task);
    }

    public void succeedWhen(Runnable condition) {
        successConditions.add(condition);
    }

    public void succeed() {
        testInfo.succeed();
    }

    /** Runs one tick of the test: the tasks due now, the every-tick tasks, then the success conditions. */
    void tick(long tickCount) {
        tick = tickCount;
        for (Scheduled task : List.copyOf(scheduled)) {
            if (task.tick() <= tick && !testInfo.isDone()) {
                scheduled.remove(task);
                task.task().run();
            }
        }
        if (!testInfo.isDone()) {
            everyTick.forEach(Runnable::run);
        }
        for (Runnable condition : List.copyOf(successConditions)) {
            if (!testInfo.isDone()) {
                try {
                    condition.run();
                    succeed();
                } catch (GameTestAssertException e) {
                    notYet = e;
                }
            }
        }
    }

    /** At the timeout, a success condition that never held fails the test with its own message, as in the game. */
    GameTestAssertException timeoutError(int maxTicks) {
        return notYet != null ? notYet
                : new GameTestAssertException("Didn't succeed or fail within " + maxTicks + " ticks");
    }
}
