package com.telnevio.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import java.util.List;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.Test;

/** The data the mod ships, as a server built from the class path reads it. */
class ShippedDataTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);

    @Test
    void telekillConcreteStopsScp106AndALabKeycardBarrelGivesItsCardWhenOpened() {
        level.setBlock(new BlockPos(0, 64, 0), ModBlocks.TELEKILL_CONCRETE.get().defaultBlockState(), 3);
        Scp106Entity scp106 = ModEntities.SCP106.get().create(level, EntitySpawnReason.STRUCTURE);
        assertTrue(scp106.touchesTelekill(new AABB(0, 64, 0, 1, 66, 1)));
        assertFalse(scp106.touchesTelekill(new AABB(2, 64, 0, 3, 66, 1)));

        BlockPos pos = new BlockPos(4, 64, 4);
        level.setBlock(pos, Blocks.BARREL.defaultBlockState(), 3);
        RandomizableContainer.setBlockEntityLootTable(level, level.getRandom(), pos, ScpStructurePiece.keycardLoot(3));
        RandomizableContainer barrel = (RandomizableContainer) level.getBlockEntity(pos);
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        assertNull(barrel.getLootTable());
        assertTrue(IntStream.range(0, barrel.getContainerSize()).anyMatch(i -> barrel.getItem(i).is(ModItems.keycard(3))));
    }

    @Test
    void scpLabTpFindsNoLabWithoutTerrainAndTheLabPlacedByItsIdBuildsItsPieces() throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
        List<String> feedback = new ArrayList<>();
        assertEquals(0, dispatcher.execute("scp lab tp survivor", new CommandSourceStack(
                message -> feedback.add(message.getString()), Vec3.ZERO, level, LevelBasedPermissionSet.GAMEMASTER, null)));
        assertEquals(List.of("command.telnevio.lab.none"), feedback);

        // The overworld's generator makes no terrain for the lab to stand on; the pocket's empty flat one does.
        ServerLevel pocket = PocketDimension.level(level.getServer());
        PlaceCommand.placeStructure(level.getServer().createCommandSourceStack().withLevel(pocket),
                pocket.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                        .getOrThrow(ResourceKey.create(Registries.STRUCTURE, TelneVio.id("abandoned_lab"))), BlockPos.ZERO);
        int doors = 0;
        for (BlockPos pos : BlockPos.betweenClosed(-64, 0, -64, 64, 40, 64)) {
            doors += pocket.getBlockState(pos).is(ModBlocks.HEAVY_DOOR.get()) ? 1 : 0;
        }
        assertTrue(doors >= 3, "heavy doors: " + doors);
    }
}
