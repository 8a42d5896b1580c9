/*
 * Drives a fresh overworld tick by tick through the breach cycle and checks BreachManager's state
 * and the entities it spawns at each stage. Each test stands a player on a stone floor at the
 * origin, then tunes ScpConfig values, which are static and shared between tests. Because of that,
 * restore puts every changed value back to its default and posts ServerStoppedEvent before the
 * next test builds its own world. tickTo advances the level's own tick loop to a target game time,
 * and all gathers every loaded entity of a class for the assertions to count and filter.
 */
package com.telnevio.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.ScpConfig;
import com.telnevio.TestWorld;
import com.telnevio.entity.ChaosEntity;
import com.telnevio.entity.MtfEntity;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.entity.StaffEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 8, breach: the level tick's nightly roll starts a breach that releases SCPs, sends MTF and Chaos squads, and ends at dawn with a recall. */
class BreachManagerTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own level and
     * player.
     */
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);

    BreachManagerTest() {
        // The floor runs from -50 to 50 on x and z at y 63, giving ground to the SCPs and squads
        // that spawn around the player. Flag 3 updates neighbours and sends the change to clients.
        for (int x = -50; x <= 50; x++) {
            for (int z = -50; z <= 50; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // At y 64 the player stands on top of the floor, centred in its block.
        player.setPos(0.5, 64, 0.5);
        // The dark would wear the player's sanity down to a lethal fear before the night is out.
        ScpConfig.SANITY_DRAIN.set(0.0);
        // Released SCPs would kill the player, or SCP-106 take it to the pocket, before the squads come.
        player.getAbilities().invulnerable = true;
        ScpConfig.SCP106_POCKET_CHANCE.set(0.0);
    }

    @AfterEach
    void restore() {
        // MTF_DELAY holds an int rather than a double, so the generic set(getDefault()) call
        // resets it on its own line.
        List.of(ScpConfig.SANITY_DRAIN, ScpConfig.BREACH_CHANCE, ScpConfig.CHAOS_RAID_CHANCE, ScpConfig.SCP106_POCKET_CHANCE).forEach(value -> value.set(value.getDefault()));
        ScpConfig.MTF_DELAY.set(ScpConfig.MTF_DELAY.getDefault());
        // Lets the systems drop state tied to this server before the next test starts a new one.
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(level.getServer()));
    }

    /**
     * Runs the level's real tick, so every handler hooked to it runs as in play. The supplier
     * reports time left, so no work is put off. A target at or below the current time returns at
     * once.
     */
    private void tickTo(long time) {
        while (level.getGameTime() < time) {
            level.tick(() -> true);
        }
    }

    /**
     * EntityTypeTest.forClass matches any instance of the class, so all(ScpEntity.class) counts
     * every kind of SCP.
     */
    private <T extends Entity> List<? extends T> all(Class<T> type) {
        return level.getEntities(EntityTypeTest.forClass(type), entity -> true);
    }

    @Test
    void aCertainNightBreachReleasesScpsSendsBothSquadsAndIsRecalledAtDawn() {
        // Both chances at 1 make the nightly roll and the raid fire. A delay of 1 brings the MTF
        // squad in within the 20 ticks checked below.
        ScpConfig.BREACH_CHANCE.set(1.0);
        ScpConfig.CHAOS_RAID_CHANCE.set(1.0);
        ScpConfig.MTF_DELAY.set(1);
        // One tick before NIGHT_START no roll has happened yet. The tick that reaches NIGHT_START
        // starts the breach.
        tickTo(BreachManager.NIGHT_START - 1);
        assertFalse(BreachManager.isBreachActive(level));
        tickTo(BreachManager.NIGHT_START);
        assertTrue(BreachManager.isBreachActive(level));

        tickTo(BreachManager.NIGHT_START + 20);
        // The squad on the field matches the configured size exactly.
        assertEquals(ScpConfig.MTF_SQUAD_SIZE.get(), all(MtfEntity.class).size());
        // The first escape comes 8 to 17 seconds in.
        while (all(ScpEntity.class).isEmpty() && level.getGameTime() < BreachManager.NIGHT_START + 20 * 18) {
            level.tick(() -> true);
        }
        assertFalse(all(ScpEntity.class).isEmpty());
        // Every SCP on the field carries the breach mark and stands more than 11 blocks from the
        // player, so none is released on top of it.
        assertTrue(all(ScpEntity.class).stream().allMatch(scp -> scp.isBreachSpawn() && scp.distanceTo(player) > 11));
        // The raid comes 30 seconds in; counted as it lands, before the squads trade fire.
        while (all(ChaosEntity.class).isEmpty() && level.getGameTime() < BreachManager.NIGHT_START + 20 * 31) {
            level.tick(() -> true);
        }
        // The cap of 620 ticks is one second past the raid. The list is printed if fewer than two
        // Chaos entities land.
        assertTrue(all(ChaosEntity.class).size() >= 2, all(ChaosEntity.class).toString());

        tickTo(BreachManager.NIGHT_END);
        assertFalse(BreachManager.isBreachActive(level));
        // After the recall at NIGHT_END, no staff entity still carries the breach mark.
        assertTrue(all(StaffEntity.class).stream().noneMatch(StaffEntity::isBreachSpawn));
        // An SCP-076 that the squads cut down reforms later as a creature of its own, not an escapee.
        assertTrue(all(ScpEntity.class).stream().filter(ScpEntity::isBreachSpawn).allMatch(scp -> scp instanceof Scp106Entity old
                && old.getPhase() == Scp106Entity.Phase.SINKING), all(ScpEntity.class).toString());
    }

    @Test
    void theNightlyRollComesOnceANightAndADaytimeBreachLastsUntilTheDawnAfterItsNight() {
        // With the chance at zero when NIGHT_START passes, the roll fails. Raising it to 1
        // afterwards brings no second roll that night, so 200 ticks later there is still no
        // breach.
        ScpConfig.BREACH_CHANCE.set(0.0);
        tickTo(BreachManager.NIGHT_START);
        ScpConfig.BREACH_CHANCE.set(1.0);
        tickTo(BreachManager.NIGHT_START + 200);
        assertFalse(BreachManager.isBreachActive(level));

        // 24,000 ticks is one full day, so this is 100 ticks into the next day, well before its
        // night.
        tickTo(24_000 + 100);
        // A breach started by hand in daytime is still active 20 ticks before the coming night and
        // ends only at that night's NIGHT_END.
        BreachManager.start(level);
        tickTo(24_000 + BreachManager.NIGHT_START - 20);
        assertTrue(BreachManager.isBreachActive(level));
        tickTo(24_000 + BreachManager.NIGHT_END);
        assertFalse(BreachManager.isBreachActive(level));
    }

    @Test
    void aBreachTypedOffTheSecondKeepsTheClockOfItsOrdersAndDecontamination() {
        // Tick 227 is not a multiple of any interval, so the later checks only pass if the timers
        // count from the moment the breach starts.
        tickTo(227);
        // Making the player an operator lets the command run from its own command source.
        // performPrefixedCommand strips the leading slash.
        level.getServer().getPlayerList().op(player.getGameProfile());
        level.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/scp breach start");
        assertTrue(BreachManager.isBreachActive(level));
        tickTo(227 + Recontainment.INTERVAL);
        // The first recontainment order exists INTERVAL ticks after the start.
        assertNotNull(Recontainment.order(player));
        tickTo(227 + BreachManager.DECON_AT);
        // Decontamination covers the player's position DECON_AT ticks after the start.
        assertTrue(Decontamination.isActive(level, player.blockPosition()));
    }
}
