/*
 * Checks two facility hazards on a bare overworld. The first is gas released by rupturing SCP-008
 * and vented by an extractor panel. The second is lab lights cut by a sabotaged fuse box or a
 * timed blackout. breathLost measures the gas as the air the player loses over one level tick, so
 * each change of position or helmet is followed by a single-tick reading.
 */
package com.telnevio.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.block.ExtractorPanelBlock;
import com.telnevio.block.LabLightBlock;
import com.telnevio.block.Scp008Block;
import com.telnevio.network.FacilityPayload;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 9 and 14, facility and lights: gas from SCP-008 and the extractors that vent it; a fuse and a blackout cut lab lights. */
class FacilityTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);

    /** How much breath the player loses in a tick. */
    private int breathLost() {
        // Zero means no gas reached the player in that tick.
        int air = player.getAirSupply();
        TestWorld.tick(level, 1);
        return air - player.getAirSupply();
    }

    @Test
    void aRupturedScp008GassesRoofedAirUnlessAHelmetFiltersItTillTheExtractorPanelVentsIt() {
        BlockPos scp008 = new BlockPos(0, 64, 0);
        BlockPos panel = new BlockPos(2, 64, 3);
        level.setBlock(scp008, ModBlocks.SCP008.get().defaultBlockState(), 3);
        level.setBlock(panel, ModBlocks.EXTRACTOR_PANEL.get().defaultBlockState(), 3);
        // Stone at x 4, y 67 gives a roof over the player's spot at x 4.5. x 6.5 has no roof.
        level.setBlock(new BlockPos(4, 67, 0), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(Scp008Block.rupture(level, scp008));

        player.setPos(4.5, 64, 0.5);
        // Under the roof, with no helmet, the player loses GAS_AIR_DRAIN air in the tick.
        assertEquals(Facility.GAS_AIR_DRAIN, breathLost());
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        assertEquals(0, breathLost());
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // Out from under the roof, the bare-headed player breathes normally.
        player.setPos(6.5, 64, 0.5);
        assertEquals(0, breathLost());

        player.setPos(4.5, 64, 0.5);
        // Using the panel by hand turns the extractors on and sends extractors_on. The gas under
        // the roof is gone within the next tick.
        ModBlocks.EXTRACTOR_PANEL.get().useWithoutItem(level.getBlockState(panel), level, panel, player,
                new BlockHitResult(Vec3.atCenterOf(panel), Direction.SOUTH, panel, false));
        assertTrue(TestWorld.messages(player).contains("message.telnevio.extractors_on"), TestWorld.messages(player).toString());
        assertEquals(0, breathLost());
        assertTrue(level.getBlockState(panel).getValue(ExtractorPanelBlock.POWERED));
        // The panel is unpowered again 100 ticks later.
        TestWorld.tick(level, 100);
        assertFalse(level.getBlockState(panel).getValue(ExtractorPanelBlock.POWERED));
    }

    @Test
    void aSparkedFuseDarkensOnlyTheLightsNearItAndABlackoutLiftsOnTheLevelTick() {
        BlockPos fuse = new BlockPos(0, 64, 0);
        // The near light is 5 blocks east and 3 up from the fuse. The far one is 30 blocks east,
        // over the player.
        BlockPos near = new BlockPos(5, 67, 0);
        BlockPos far = new BlockPos(30, 67, 0);
        level.setBlock(fuse, ModBlocks.FUSE_BOX.get().defaultBlockState(), 3);
        level.setBlock(near, ModBlocks.LAB_LIGHT.get().defaultBlockState(), 3);
        level.setBlock(far, ModBlocks.LAB_LIGHT.get().defaultBlockState(), 3);
        player.setPos(30.5, 64, 0.5);

        assertTrue(Facility.sabotageFuse(level, fuse));
        assertFalse(level.getBlockState(near).getValue(LabLightBlock.LIT));
        assertTrue(level.getBlockState(far).getValue(LabLightBlock.LIT));

        // The blackout around the player darkens the far light. After 100 ticks that light is lit
        // again, while the near one stays dark from the fuse.
        Facility.blackout(level, player.blockPosition(), 8, 100);
        assertFalse(level.getBlockState(far).getValue(LabLightBlock.LIT));
        TestWorld.tick(level, 100);
        assertTrue(level.getBlockState(far).getValue(LabLightBlock.LIT));
        assertFalse(level.getBlockState(near).getValue(LabLightBlock.LIT));
        // The player gets two blackout payloads: one at the start carrying 100 and 8, and one with
        // zeros when it lifts.
        assertEquals(List.of(new FacilityPayload("blackout", player.blockPosition(), 100, 8),
                new FacilityPayload("blackout", player.blockPosition(), 0, 0)),
                TestWorld.sent(player).stream().filter(FacilityPayload.class::isInstance).toList());

        // A blackout elsewhere ends the running one, whose lights come back on.
        Facility.blackout(level, player.blockPosition(), 8, 100);
        Facility.blackout(level, BlockPos.ZERO.west(100), 8, 100);
        assertTrue(level.getBlockState(far).getValue(LabLightBlock.LIT));
    }
}
