/*
 * Sets several kinds of stored state in one overworld: a breach, an armed warhead, a linked
 * camera, gas, a blackout and a hacked door. It also builds the pocket layout, saves everything,
 * starts a second server from the same world data and checks that each piece reads back. Blocks
 * are set again by hand after the restart, so only the stored data is checked, not the world's
 * blocks.
 */
package com.telnevio.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 22, saved data: what the level data storage saves comes back to a server restarted on the same world. */
class SavedDataTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerLevel pocket = level.getServer().getLevel(ModTags.POCKET_DIMENSION);
    private final ServerPlayer player = TestWorld.player(level);

    /** Saves the world as the server does, then starts a server on its files. */
    private MinecraftServer restart() {
        level.getServer().saveEverything(false, true, true);
        // The new server is built from the first server's world data, so it reads what the save
        // above wrote.
        return new MinecraftServer(level.getServer().worldData());
    }

    @Test
    void breachWarheadCamerasPocketLayoutAndFacilityStateComeBackAfterARestart() {
        BlockPos terminal = new BlockPos(0, 64, 0);
        BlockPos camera = new BlockPos(4, 66, 0);
        BlockPos gas = new BlockPos(20, 64, 20);
        BlockPos door = new BlockPos(30, 64, 30);
        BreachManager.start(level);
        AlphaWarhead.arm(level, new BlockPos(10, 64, 10), player);
        Cctv.mark(player, camera);
        Cctv.link(level, terminal, player);
        PocketDimension.ensureBuilt(pocket);
        Facility.leakGas(level, gas, 6);
        // The blackout and the door hack are both given 1000, and no ticks run before the checks,
        // so neither can have run out by then.
        Facility.blackout(level, BlockPos.ZERO, 8, 1000);
        Facility.hackDoor(level, door, 1000);

        MinecraftServer restarted = restart();
        ServerLevel loaded = restarted.overworld();
        // Blocks are not saved by the stand-ins: put back the camera and a roof over the gas.
        loaded.setBlockAndUpdate(camera, ModBlocks.SECURITY_CAMERA.get().defaultBlockState());
        loaded.setBlockAndUpdate(gas.above(3), Blocks.STONE.defaultBlockState());

        assertTrue(BreachManager.isBreachActive(loaded));
        // The countdown on the loaded level must equal the one on the old level, so the timer is
        // restored, not restarted.
        assertEquals(AlphaWarhead.secondsLeft(level), AlphaWarhead.secondsLeft(loaded));
        assertEquals(List.of(camera), Cctv.cameras(loaded, terminal));
        assertTrue(Facility.isToxic(loaded, Vec3.atCenterOf(gas)));
        assertTrue(Facility.blackoutActive(loaded));
        assertTrue(Facility.isHacked(loaded, door));
        ServerLevel loadedPocket = restarted.getLevel(ModTags.POCKET_DIMENSION);
        // The pocket's blocks do not come back, so the spot under the hub stays air unless
        // ensureBuilt builds again. Air proves it found the stored note that the layout was
        // already built.
        PocketDimension.ensureBuilt(loadedPocket);
        assertTrue(loadedPocket.getBlockState(PocketDimension.HUB.below()).isAir(), "the saved layout is not stamped again");
    }
}
