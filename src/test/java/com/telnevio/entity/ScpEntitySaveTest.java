/*
 * Round-trips an agitated SCP-096 through addAdditionalSaveData and load, using tag value output
 * and input, and compares state, targets and home on a second entity. The home is set and trigger
 * called before saving, so the saved data has to carry all three values together.
 */
package com.telnevio.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnevio.TestWorld;
import com.telnevio.registry.ModEntities;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

/** Job 22, saved data: an SCP's state comes back through its save and load. */
class ScpEntitySaveTest {

    @Test
    void anAgitatedScp096KeepsItsStateTargetsAndHomeThroughSaveAndLoad() {
        ServerLevel level = TestWorld.overworld();
        ServerPlayer player = TestWorld.player(level);
        Scp096Entity shy = ModEntities.SCP096.get().create(level, EntitySpawnReason.STRUCTURE);
        level.addFreshEntity(shy);
        shy.setHome(new BlockPos(4, 60, -7));
        shy.trigger(player);
        assertEquals(Scp096Entity.State.AGITATED, shy.getState());

        // The registry access context lets registry-backed values be written; DISCARDING drops any
        // read or write problems, so a fault only shows up as a wrong value in the asserts below.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        shy.addAdditionalSaveData(output);
        // The loaded copy is never added to the level; everything it reports comes from load
        // alone.
        Scp096Entity loaded = ModEntities.SCP096.get().create(level, EntitySpawnReason.STRUCTURE);
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));

        assertEquals(Scp096Entity.State.AGITATED, loaded.getState());
        assertEquals(Set.of(player.getUUID()), loaded.getTargets());
        assertEquals(new BlockPos(4, 60, -7), loaded.getHome());
    }
}
