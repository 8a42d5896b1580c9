package com.telnevio.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnevio.TestWorld;
import com.telnevio.registry.ModEntities;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

/** Jobs 5 and 18, SCP-096: a glance at its face, by a player whose eyes are open, makes that player its target. */
class Scp096EntityTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    private final Scp096Entity shy = ModEntities.SCP096.get().create(level, EntitySpawnReason.STRUCTURE);

    /** SCP-096 at z 6.5 turned to its yaw, the player 10 blocks south looking north at its face height. */
    private Scp096Entity.State stateAfterAGlance(float yaw) {
        shy.snapTo(0.5, 64, 6.5, yaw, 0);
        player.snapTo(0.5, 64, 16.5, 180, (float) -Math.toDegrees(Math.atan2(0.5 + 0.23, 10)));
        player.setYHeadRot(180);
        for (int i = 0; i < 20; i++) {
            shy.setYRot(yaw);
            shy.setYHeadRot(yaw);
            shy.yBodyRot = yaw;
            TestWorld.tick(level, 1);
        }
        return shy.getState();
    }

    @Test
    void seeingItsFaceMakesThePlayerItsTargetButTheBackOfItsHeadLeavesItDocile() {
        level.addFreshEntity(shy);
        assertEquals(Scp096Entity.State.DOCILE, stateAfterAGlance(180));
        assertEquals(Scp096Entity.State.AGITATED, stateAfterAGlance(0));
        assertEquals(Set.of(player.getUUID()), shy.getTargets());
    }
}
