// Stand-in for Minecraft's GameTestInfo: one run of a test function: its template placed, its function started, its
// ticks counted against its timeout, and whether it passed or failed and why; on success the non-player entities in
// its bounds are discarded, as the game does.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Runs its function once and reports only through its getters, unlike the game's class, which also
 * notifies listeners when a test starts, passes or fails.
 */
public class GameTestInfo {
    private final TestFunction testFunction;
    private final ServerLevel level;
    private BlockPos structureBlockPos;
    private Vec3i size = new Vec3i(0, 0, 0);
    private GameTestHelper helper;
    private long tickCount;
    private boolean done;
    @Nullable
    private Throwable error;

    public GameTestInfo(TestFunction testFunction, ServerLevel level) {
        this.testFunction = testFunction;
        this.level = level;
    }

    public void prepareTestStructure(BlockPos northWestCorner) {
        structureBlockPos = northWestCorner.below();
        try {
            size = StructureUtils.prepareTestStructure(this, northWestCorner, testFunction.rotation(), level);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /**
     * Starts the function at once and ignores setupTicks, unlike the game, which waits that many
     * ticks first.
     */
    public void startExecution() {
        if (done) {
            return;
        }
        helper = new GameTestHelper(this);
        try {
            testFunction.run(helper);
        } catch (Throwable e) {
            fail(e);
        }
    }

    public void tick() {
        if (done) {
            return;
        }
        tickCount++;
        try {
            helper.tick(tickCount);
        } catch (Throwable e) {
            fail(e);
        }
        if (!done && tickCount >= testFunction.maxTicks()) {
            fail(helper.timeoutError(testFunction.maxTicks()));
        }
    }

    public void succeed() {
        if (!done) {
            done = true;
            BlockPos corner = structureBlockPos.above();
            AABB bounds = new AABB(corner.getX(), corner.getY(), corner.getZ(), corner.getX() + size.getX(),
                    corner.getY() + size.getY(), corner.getZ() + size.getZ());
            for (Entity entity : level.getEntitiesOfClass(Entity.class, bounds.inflate(1.0),
                    entity -> !(entity instanceof Player))) {
                entity.discard();
            }
        }
    }

    public void fail(Throwable error) {
        if (!done) {
            this.error = error;
            done = true;
        }
    }

    public String getTestName() {
        return testFunction.testName();
    }

    public String getStructureName() {
        return testFunction.structureName();
    }

    public boolean isRequired() {
        return testFunction.required();
    }

    public boolean isDone() {
        return done;
    }

    public boolean hasFailed() {
        return error != null;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }

    public Vec3i getStructureSize() {
        return size;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getStructureBlockPos() {
        return structureBlockPos;
    }
}
