/*
 * Runs the client's ambience and hallucinations through TestWorld.client and TestWorld.play, which
 * advances ticks, optionally after a command or key, and returns the lines shown, sounds included
 * as "[sound] telnevio:<id>". The tests count those lines. Creatures are spawned with AI off so
 * they stay where they are placed. Floors are laid one block below y=0, and the client disconnects
 * after each test.
 */
package com.telnevio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.entity.Scp096Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 27, ambience and hallucinations on the client tick: phantom sounds, heartbeat, apparitions, creature loops,
 * facility ambience (sounds played by id).
 */
class AmbienceTest {
    /**
     * Each id here counts as a phantom sound; hearing any one of them in the long run is enough.
     */
    private static final List<String> PHANTOMS = List.of("sanity.whisper", "sanity.footsteps", "sanity.knock",
            "sanity.breath", "scp173.scrape", "scp106.laugh", "scp939.voice");

    private final ServerPlayer player = TestWorld.client();
    private final ServerLevel level = player.level();
    private final Minecraft minecraft = Minecraft.getInstance();

    @AfterEach
    void leave() {
        minecraft.disconnect();
    }

    private static long played(List<String> shown, String sound) {
        // Counts exact matches only. A family of sounds sharing a prefix has to be matched with
        // startsWith instead.
        return shown.stream().filter(("[sound] telnevio:" + sound)::equals).count();
    }

    /**
     * Places the mob at x=0, y=0 and the given z, and turns its AI off so it neither moves nor
     * turns.
     */
    private <T extends Mob> T spawn(EntityType<T> type, double z) {
        T mob = type.create(level, EntitySpawnReason.STRUCTURE);
        mob.setPos(0, 0, z);
        mob.setNoAi(true);
        level.addFreshEntity(mob);
        return mob;
    }

    private void floor(Block block, int radius) {
        // Covers a square of side 2r + 1 one block below y=0. For example, radius 8 lays 17 × 17 =
        // 289 blocks.
        for (BlockPos pos : BlockPos.betweenClosed(-radius, -1, -radius, radius, -1, radius)) {
            level.setBlock(pos, block.defaultBlockState(), 3);
        }
    }

    @Test
    void atLowSanityTheHeartBeatsAtOnceAndPhantomSoundsComeAfterAQuietSpell() {
        // Within 20 ticks of sanity dropping to 10 the heartbeat sounds at least once.
        assertTrue(played(TestWorld.play("/scp sanity set survivor 10", 20), "sanity.heartbeat") > 0);
        // Phantom sounds are only checked across the 1000 ticks that follow.
        List<String> later = TestWorld.play(null, 1000);
        assertTrue(PHANTOMS.stream().anyMatch(sound -> played(later, sound) > 0), later.toString());
    }

    @Test
    void aDocileScp096CriesInOneLoopWhileNearAndScp173JumpingCloserStings() {
        Scp096Entity shy = spawn(ModEntities.SCP096.get(), 20);
        // The SCP-096 at z=20 cries exactly once in 40 ticks.
        assertEquals(1, played(TestWorld.play(null, 40), "scp096.cry"));
        shy.discard();
        TestWorld.play(null, 30);
        spawn(ModEntities.SCP096.get(), -20);
        // After 30 quiet ticks, a new SCP-096 on the other side starts exactly one new cry.
        assertEquals(1, played(TestWorld.play(null, 40), "scp096.cry"));

        Scp173Entity statue = spawn(ModEntities.SCP173.get(), 6);
        // At 6 blocks away the statue plays no stinger. Moving it to 3 plays exactly one in the
        // next 2 ticks, so getting closer triggers it, not being near.
        assertEquals(0, played(TestWorld.play(null, 2), "scp173.stinger"));
        statue.setPos(0, 0, 3);
        assertEquals(1, played(TestWorld.play(null, 2), "scp173.stinger"));
    }

    @Test
    void onALabFloorTheFacilitySoundsAndANearbyVentStirsWhileThePlayerStandsStill() {
        floor(ModBlocks.LAB_FLOOR.get(), 8);
        level.setBlock(new BlockPos(2, 1, 0), ModBlocks.VENT.get().defaultBlockState(), 3);
        List<String> shown = TestWorld.play(null, 600);
        assertTrue(played(shown, "ambient.lab") > 0, shown.toString());
        assertTrue(shown.stream().anyMatch(line -> line.startsWith("[sound] telnevio:ambient.facility_")), shown.toString());
        assertTrue(played(shown, "duct.crawl") > 0, shown.toString());
    }

    private ScpEntity apparition() {
        // Returns the first client-side SCP creature that Hallucinations marks as an apparition,
        // or null.
        return StreamSupport.stream(minecraft.level.entitiesForRendering().spliterator(), false)
                .filter(entity -> entity instanceof ScpEntity scp && Hallucinations.isApparition(scp))
                .map(ScpEntity.class::cast).findFirst().orElse(null);
    }

    @Test
    void atLowSanityAnApparitionStandsOnTheFloorOffToTheSideAndVanishesWhenTheEyesClose() {
        // Radius 17 lays a 35 by 35 floor below y=0, wide enough to stand on wherever the
        // apparition appears more than 7 blocks out.
        floor(Blocks.STONE, 17);
        TestWorld.play("/scp sanity set survivor 10", 1);
        // Stops on the first tick an apparition appears. After 1000 ticks it gives up, and the
        // not-null check fails.
        for (int tick = 0; tick < 1000 && apparition() == null; tick++) {
            TestWorld.play(null, 1);
        }
        ScpEntity seen = apparition();
        assertNotNull(seen);
        // A negative id marks an entity that lives only on the client.
        assertTrue(seen.getId() < 0 && seen.getY() == 0 && seen.distanceTo(minecraft.player) > 7);
        TestWorld.play("key.telnevio.blink", 1);
        // One blink tick removes the apparition from the entities the client draws.
        assertFalse(StreamSupport.stream(minecraft.level.entitiesForRendering().spliterator(), false).anyMatch(seen::equals));
    }
}
