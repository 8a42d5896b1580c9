// Stand-in for Minecraft's GameTestServer, the dedicated server that Forge's game-test run starts: loads the mods of
// the class path, registers the tests of their @GameTestHolder classes, makes a flat world from the class path's
// data, then runs each batch in its overworld: the batch's before hook, each test's template placed on a grid and its
// function started, the server ticked until every test of the batch is done, the after hook. Prints a line per test
// and the count; exits non-zero when a required test failed.
package net.minecraft.gametest.framework;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.gametest.ForgeGameTestHooks;

public class GameTestServer extends MinecraftServer {
    private static final int MAX_TESTS_PER_BATCH = 50;
    private static final int TESTS_PER_ROW = 8;
    private static final int SPACING = 5;

    private record GameTestBatch(String name, List<GameTestInfo> gameTestInfos,
            Consumer<ServerLevel> beforeBatchFunction, Consumer<ServerLevel> afterBatchFunction) {
    }

    private final List<GameTestInfo> finished = new ArrayList<>();
    private BlockPos nextTestNorthWestCorner = new BlockPos(0, -59, 0);
    private int testsInRow;
    private int rowDepth;

    private GameTestServer() {
    }

    // As the game's game-test server: a flat world (bedrock, two dirt, grass), whose overworld the tests run in.
    @Override
    protected WorldDimensions worldDimensions(RegistryAccess registries) {
        List<BlockState> layers = List.of(Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState());
        LevelStem overworld = registries.lookupOrThrow(Registries.LEVEL_STEM).getOrThrow(LevelStem.OVERWORLD).value();
        return new WorldDimensions(Map.of(LevelStem.OVERWORLD,
                new LevelStem(overworld.type(), new FlatLevelSource(layers))));
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        ModFileScanData scanData = ModFileScanData.scan(GameTestServer.class.getClassLoader());
        ModLoader.loadMods(scanData, Path.of("config"));
        ForgeGameTestHooks.registerGametests(scanData);
        GameTestServer server = new GameTestServer();
        server.runTests(GameTestRegistry.getAllTestFunctions());
        System.exit(server.onTestsFinished() == 0 ? 0 : 1);
    }

    private void runTests(Iterable<TestFunction> testFunctions) {
        Map<String, List<TestFunction>> byBatch = new LinkedHashMap<>();
        for (TestFunction function : testFunctions) {
            byBatch.computeIfAbsent(function.batchName(), batch -> new ArrayList<>()).add(function);
        }
        byBatch.forEach((batchName, functions) -> {
            functions.sort(Comparator.comparing(TestFunction::testName));
            for (int i = 0; i * MAX_TESTS_PER_BATCH < functions.size(); i++) {
                List<GameTestInfo> infos = functions.subList(i * MAX_TESTS_PER_BATCH,
                        Math.min(functions.size(), (i + 1) * MAX_TESTS_PER_BATCH)).stream()
                        .map(function -> new GameTestInfo(function, overworld())).toList();
                runBatch(new GameTestBatch(batchName + ":" + i, infos,
                        GameTestRegistry.getBeforeBatchFunction(batchName),
                        GameTestRegistry.getAfterBatchFunction(batchName)));
            }
        });
    }

    private void runBatch(GameTestBatch batch) {
        batch.beforeBatchFunction().accept(overworld());
        for (GameTestInfo info : batch.gameTestInfos()) {
            info.prepareTestStructure(nextTestNorthWestCorner);
            nextSpot(info);
        }
        batch.gameTestInfos().forEach(GameTestInfo::startExecution);
        while (!batch.gameTestInfos().stream().allMatch(GameTestInfo::isDone)) {
            tickServer(() -> true);
            batch.gameTestInfos().forEach(GameTestInfo::tick);
        }
        batch.afterBatchFunction().accept(overworld());
        for (GameTestInfo info : batch.gameTestInfos()) {
            Throwable error = info.getError();
            System.out.println(info.getTestName() + (error == null ? " passed"
                    : " failed: " + (error instanceof GameTestAssertException ? error.getMessage() : error)));
            finished.add(info);
        }
    }

    // As the game's grid spawner: tests side by side along x, eight to a row, five blocks apart.
    private void nextSpot(GameTestInfo info) {
        Vec3i size = info.getStructureSize();
        rowDepth = Math.max(rowDepth, size.getZ());
        if (++testsInRow < TESTS_PER_ROW) {
            nextTestNorthWestCorner = nextTestNorthWestCorner.offset(size.getX() + SPACING, 0, 0);
        } else {
            nextTestNorthWestCorner = new BlockPos(0, nextTestNorthWestCorner.getY(),
                    nextTestNorthWestCorner.getZ() + rowDepth + SPACING);
            testsInRow = 0;
            rowDepth = 0;
        }
    }

    private int onTestsFinished() {
        long failed = finished.stream().filter(GameTestInfo::hasFailed).count();
        long failedRequired = finished.stream().filter(info -> info.hasFailed() && info.isRequired()).count();
        System.out.println("========= " + finished.size() + " tests completed: " + (finished.size() - failed)
                + " passed, " + failed + " failed (" + failedRequired + " required) =========");
        return (int) failedRequired;
    }
}
