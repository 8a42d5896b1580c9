/*
 * Places structures by their registered ids through PlaceCommand.placeStructure into the pocket
 * level, whose flat, empty generator gives them room. It then scans the result for heavy doors and
 * for barrels that name a loot table. Each such barrel is used by the player, which fills it from
 * its table before its items are read. A keycard table must then yield the keycard whose level is
 * the last digit of the table's name. Two more checks cover SCP-106's telekill touch test and the
 * lab teleport command answering that no lab exists.
 */
package com.telnevio.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.telnevio.TelneVio;
import com.telnevio.TestWorld;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.system.PocketDimension;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.PlaceCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.Test;

/** Job 21, structures: placed by their ids as /place does, from the data the mod ships that the server reads. */
class ShippedDataTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    // The overworld's generator makes no terrain for the structures to stand on; the pocket's empty flat one does.
    private final ServerLevel pocket = PocketDimension.level(level.getServer());

    private void place(String id, BlockPos pos) throws Exception {
        // The command source is moved to the pocket level so the structure is built there;
        // getOrThrow fails the test at once if the id is not registered.
        PlaceCommand.placeStructure(level.getServer().createCommandSourceStack().withLevel(pocket),
                pocket.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                        .getOrThrow(ResourceKey.create(Registries.STRUCTURE, TelneVio.id(id))), pos);
    }

    @Test
    void telekillConcreteStopsScp106() {
        // In Minecraft, flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(new BlockPos(0, 64, 0), ModBlocks.TELEKILL_CONCRETE.get().defaultBlockState(), 3);
        Scp106Entity scp106 = ModEntities.SCP106.get().create(level, EntitySpawnReason.STRUCTURE);
        // The box from (0, 64, 0) to (1, 66, 1) covers the concrete block, while the one from x 2
        // to 3 stays clear of it.
        assertTrue(scp106.touchesTelekill(new AABB(0, 64, 0, 1, 66, 1)));
        assertFalse(scp106.touchesTelekill(new AABB(2, 64, 0, 3, 66, 1)));
    }

    @Test
    void scpLabTpFindsNoLabWithoutTerrainAndTheLabPlacedByItsIdBuildsItsPieces() throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // Posting the event lets the mod's listeners add their commands to this fresh dispatcher.
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
        List<String> feedback = new ArrayList<>();
        // With gamemaster permission the command runs. With no terrain it finds no lab, returns 0
        // and sends only the none message to the feedback list.
        assertEquals(0, dispatcher.execute("scp lab tp survivor", new CommandSourceStack(
                message -> feedback.add(message.getString()), Vec3.ZERO, level, LevelBasedPermissionSet.GAMEMASTER, null)));
        assertEquals(List.of("command.telnevio.lab.none"), feedback);

        place("abandoned_lab", BlockPos.ZERO);
        int doors = 0;
        // Scans 129 by 41 by 129 blocks around the origin; the lab must hold at least three heavy
        // doors there.
        for (BlockPos pos : BlockPos.betweenClosed(-64, 0, -64, 64, 40, 64)) {
            doors += pocket.getBlockState(pos).is(ModBlocks.HEAVY_DOOR.get()) ? 1 : 0;
        }
        assertTrue(doors >= 3, "heavy doors: " + doors);
    }

    @Test
    void aFacilityWingAndASurfaceCheckpointNameLootTablesForTheirBarrelsAndTheCardBarrelsHoldTheirCards() throws Exception {
        place("heavy_sector", BlockPos.ZERO);
        // The checkpoint is placed 96 blocks along x, inside the scan box that runs out to x 128.
        place("checkpoint", new BlockPos(96, 0, 0));
        Set<String> tables = new HashSet<>();
        for (BlockPos pos : BlockPos.betweenClosed(-64, 0, -64, 128, 127, 64)) {
            // The table is read before the barrel is opened, because in Minecraft unpacking the
            // loot clears the container's table.
            if (pocket.getBlockEntity(pos) instanceof RandomizableContainer barrel && barrel.getLootTable() != null) {
                String table = barrel.getLootTable().identifier().getPath();
                tables.add(table);
                pocket.getBlockState(pos).useWithoutItem(pocket, player,
                        new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos.immutable(), false));
                List<ItemStack> items = IntStream.range(0, barrel.getContainerSize()).mapToObj(barrel::getItem).toList();
                if (table.startsWith("chests/lab_keycard_")) {
                    // The last character of the path is the card level: for
                    // "chests/lab_keycard_5", '5' - '0' = 5. Only one digit is read.
                    int card = table.charAt(table.length() - 1) - '0';
                    assertTrue(items.stream().anyMatch(item -> item.is(ModItems.keycard(card))), table);
                }
            }
        }
        // Each of these three tables must appear at least once across both structures; other
        // tables may appear too.
        assertTrue(tables.containsAll(List.of("chests/lab_keycard_2", "chests/lab_keycard_5", "chests/lab_armory")),
                tables.toString());
    }
}
