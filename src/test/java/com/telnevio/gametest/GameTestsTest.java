/*
 * Registers game tests the way Forge's game-test server does, by scanning the class path, and
 * requires exactly 169, all built on the telnevio:arena structure. It then runs the
 * pocket-dimension test by hand: the batch's before-batch function first, the arena placed at 0,
 * 64, 0, then level and test ticks in step until the test is done, failing if that takes longer
 * than its maxTicks.
 */
package com.telnevio.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.gametest.ForgeGameTestHooks;

import org.junit.jupiter.api.Test;

/** Job 28, game tests: the holder that Forge's game-test server finds by scanning the mod hands it all 169. */
class GameTestsTest {

    @Test
    void scanningTheModRegistersEveryGameTestOnTheArenaAndOneRunsToSuccessInItsPlacedArena() throws Exception {
        ForgeGameTestHooks.registerGametests(ModFileScanData.scan(getClass().getClassLoader()));
        Collection<TestFunction> all = GameTestRegistry.getAllTestFunctions();
        assertEquals(169, all.size());
        assertTrue(all.stream().allMatch(function -> function.structureName().equals("telnevio:arena")));

        ServerLevel level = TestWorld.overworld();
        TestFunction stable = all.stream()
                .filter(function -> function.testName().endsWith("pocketdimensiondoesnotmakeworldsexperimental"))
                .findFirst().orElseThrow();
        // The batch's before-batch function runs before the test starts, as a batch run would do
        // it.
        GameTestRegistry.getBeforeBatchFunction(stable.batchName()).accept(level);
        GameTestInfo info = new GameTestInfo(stable, level);
        info.prepareTestStructure(new BlockPos(0, 64, 0));
        info.startExecution();
        for (int tick = 0; !info.isDone(); tick++) {
            assertTrue(tick < stable.maxTicks());
            // Each loop ticks the level and then the test info, so the test sees the world one
            // tick further each time.
            level.tick(() -> true);
            info.tick();
        }
        // A null error means the test finished successfully.
        assertNull(info.getError());
    }
}
