package com.telnevio.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

class Scp173EntityTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    private final Scp173Entity statue = ModEntities.SCP173.get().create(level, EntitySpawnReason.STRUCTURE);

    /** Whether the statue, 16.5 blocks north of the player, counts as watched after a tick with the player turned to yaw. */
    private boolean observedWithYaw(float yaw) {
        player.snapTo(0.5, 64, 20.5, yaw, 5);
        player.setYHeadRot(yaw);
        level.tick(() -> true);
        return statue.isObserved();
    }

    @Test
    void itIsWatchedOnlyByAPlayerFacingItWhoCanSeeInTheDark() {
        statue.snapTo(0.5, 64, 4.0, 0, 0);
        level.addFreshEntity(statue);

        assertFalse(observedWithYaw(180), "total darkness hides it");
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400));
        assertFalse(observedWithYaw(0), "the player faces away");
        assertTrue(observedWithYaw(180));
    }
}
