/*
 * Runs the facility-wide containment breach and its events from a once-a-second overworld tick.
 * All breach state lives in one saved record kept on the overworld, so every dimension reads the
 * same breach. tick decides start and end from the night window and a config chance, then drives
 * the alarm, decontamination, MTF and Chaos squads and periodic SCP releases near each player.
 * start and end flip that record and notify every overworld player, while releaseNear and
 * squadNear place entities at floor spots that findHiddenSpot picks out of every nearby player's
 * sight. Other site systems are ticked from here with the breach clock, or -1 when no breach runs.
 */
package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.TelneVio;
import com.telnevio.ScpConfig;
import com.telnevio.compat.ScpSavedData;
import com.telnevio.entity.Scp076Entity;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.entity.ScpVision;
import com.telnevio.entity.StaffEntity;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Containment breach. Each night there is a configurable chance one starts — it runs until dawn,
 * floods the facility with escaped SCPs, and the site locks down.
 */
public final class BreachManager {

    /**
     * Key under which the breach record is saved on the overworld.
     */
    private static final String DATA_NAME = "telnevio_breach";

    /** Night window of the day cycle. */
    public static final long NIGHT_START = 13_000L;
    /**
     * Exclusive bound: isNight treats day time 23000 as already day.
     */
    public static final long NIGHT_END = 23_000L;

    /** The alarm klaxon repeats for this long after a breach starts. */
    public static final int ALARM_TICKS = 3_600;
    /** How long the breach protocol keeps the area sealed. */
    public static final int LOCKDOWN_TICKS = 2_400;

    /** Radius (blocks) the breach protocol seals around an operative. */
    public static final int PROTOCOL_RADIUS = 32;

    /** Tick, after a breach starts, at which the automatic decontamination countdown is set. */
    public static final long DECON_AT = 4_800L;

    private BreachManager() {}

    /**
     * Reads the shared overworld record, so any server level gives the same answer.
     */
    public static boolean isBreachActive(ServerLevel anyLevel) {
        return data(anyLevel).active;
    }

    /** Whether containment is breached. */
    public static boolean isRedAlert(Level level) {
        // Client-side levels always give false, since the record exists only on the server.
        return level instanceof ServerLevel server && isBreachActive(server);
    }

    private static Data data(ServerLevel anyLevel) {
        // Always resolves the overworld, so callers in other dimensions load and dirty the same
        // record.
        ServerLevel overworld = anyLevel.getServer().overworld();
        return ScpSavedData.get(overworld, DATA_NAME, Data::new, Data::load);
    }

    /** Game time the last breach began; {@code 0} if none happened. */
    public static long startedAt(ServerLevel anyLevel) {
        // Zero also comes from a fresh record, so callers check isBreachActive before trusting it.
        return data(anyLevel.getServer().overworld()).startedAt;
    }

    public static boolean isNight(ServerLevel level) {
        // Day time is reduced to the time of day, e.g. 37000 becomes 13000, which counts as night.
        long dayTime = Compat.dayTime(level) % 24_000L;
        return dayTime >= NIGHT_START && dayTime < NIGHT_END;
    }

    /** Overworld tick; does its work once a second. */
    public static void tick(ServerLevel overworld) {
        // Everything below runs only on game ticks divisible by 20, so all second-based counters
        // here, like breachCooldown, step once per second.
        if (overworld.getGameTime() % 20L != 0L) return;
        Scp076Entity.tickReforms(overworld.getServer(), false);
        Decontamination.tick(overworld.getServer());
        LightsOut.tick(overworld);
        // Each site system gets the breach clock (ticks since startedAt) or -1 with no breach;
        // because startedAt is aligned to 20, these values are multiples of 20 that can hit exact
        // offsets.
        Evacuation.tick(overworld,
                isBreachActive(overworld) ? overworld.getGameTime() - startedAt(overworld) : -1L);
        ChainBreach.tick(overworld,
                isBreachActive(overworld) ? overworld.getGameTime() - startedAt(overworld) : -1L);
        Recontainment.tick(overworld,
                isBreachActive(overworld) ? overworld.getGameTime() - startedAt(overworld) : -1L);
        SiteProtocols.tick(overworld,
                isBreachActive(overworld) ? overworld.getGameTime() - startedAt(overworld) : -1L);
        NightShift.tick(overworld);
        Data data = data(overworld);
        // Whole in-game days elapsed; used so the breach chance is rolled at most once per day.
        long day = Compat.dayTime(overworld) / 24_000L;
        boolean night = isNight(overworld);

        // Clearing forced at nightfall lets the daytime end check below close this breach at the
        // next dawn.
        if (night && data.forced) {
            // a breach started outside the night becomes a normal one once night falls.
            data.forced = false;
            data.setDirty();
        }

        // Rolls once per night: lastRolledDay stops repeat rolls on the same day, and peaceful
        // difficulty never starts a breach.
        if (night && !data.active && data.lastRolledDay != day) {
            data.lastRolledDay = day;
            data.setDirty();
            if (overworld.getDifficulty() != Difficulty.PEACEFUL
                    && overworld.getRandom().nextDouble() < ScpConfig.BREACH_CHANCE.get()) {
                start(overworld);
            }
        } else if (!night && data.active && !data.forced) {
            end(overworld);
        }

        // facility alarm while a breach runs — a klaxon every ~30 seconds, not every second.
        if (data.active) {
            long sinceStart = overworld.getGameTime() - data.startedAt;
            // Since sinceStart is a multiple of 20, this fires at 600, 1200 up to 3600, six
            // repeats after the klaxon start plays itself.
            if (sinceStart > 0 && sinceStart <= ALARM_TICKS && sinceStart % 600 == 0) {
                for (ServerPlayer player : overworld.players()) {
                    Compat.notifySound(player, ModSounds.BREACH_ALARM.get(),
                            SoundSource.AMBIENT, 0.7F, 1.0F);
                }
            }
            // decontamination countdown for every operative still inside SCP territory
            if (sinceStart == DECON_AT) {
                for (ServerPlayer player : overworld.players()) {
                    if (ScpEntity.isPrey(player)) Decontamination.start(overworld, player.blockPosition());
                }
            }
        }

        // reinforcements during an active breach.
        if (data.active && Compat.mobSpawning(overworld)) {
            long elapsed = overworld.getGameTime() - data.startedAt;
            int mtfDelay = ScpConfig.MTF_DELAY.get() * 20;
            // With an MTF delay of 0 no squad is ever sent, and so the rescue squad, which needs
            // mtfSent, never comes either.
            if (!data.mtfSent && mtfDelay > 0 && elapsed >= mtfDelay) {
                data.mtfSent = true;
                data.setDirty();
                deployMtf(overworld);
            }
            // a second squad once the breach looks out of hand
            if (data.mtfSent && !data.rescueSent && elapsed >= mtfDelay + 2_400) {
                long loose = overworld.getEntities(EntityTypeTest.forClass(ScpEntity.class),
                        e -> e.isAlive() && e.isBreachSpawn()).size();
                if (loose >= 5) {
                    data.rescueSent = true;
                    data.setDirty();
                    deployMtf(overworld);
                }
            }
            // hostile Chaos Insurgency raid
            if (data.chaosRaid && elapsed >= mtfDelay / 2 + 600) {
                data.chaosRaid = false;
                data.setDirty();
                deployChaos(overworld);
            }

            for (ServerPlayer player : overworld.players()) {
                PlayerHorrorState state = ModAttachments.HORROR_STATE.get(player);
                // The cooldown counts seconds; reaching zero resets it to the configured interval
                // and tries a release, which may still place nothing.
                if (--state.breachCooldown <= 0) {
                    state.breachCooldown = ScpConfig.BREACH_SPAWN_INTERVAL.get();
                    releaseNear(overworld, player);
                }
            }
        }
    }

    /**
     * Can be called at any time; a call outside night marks the breach forced, and all
     * reinforcement flags and the breach clock restart.
     */
    public static void start(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        Data data = data(overworld);
        data.active = true;
        data.forced = !isNight(overworld);
        // Marks today as rolled, so a breach started by day is not followed by a second roll that
        // night.
        data.lastRolledDay = Compat.dayTime(overworld) / 24_000L;
        // On the 20-tick cadence of tick(), so the breach clock's offsets fall on it however it started.
        data.startedAt = overworld.getGameTime() - overworld.getGameTime() % 20L;
        data.mtfSent = false;
        data.rescueSent = false;
        // The Chaos raid is decided once per breach here, not rolled again each second.
        data.chaosRaid = overworld.getRandom().nextDouble() < ScpConfig.CHAOS_RAID_CHANCE.get();
        data.setDirty();

        for (ServerPlayer player : overworld.players()) {
            // First release for each player comes 8 to 17 seconds after the start, staggered by
            // player.
            ModAttachments.HORROR_STATE.get(player).breachCooldown = 8 + player.getRandom().nextInt(10);
            title(player,
                    Component.translatable("title.telnevio.breach")
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                    Component.translatable("title.telnevio.breach.subtitle").withStyle(ChatFormatting.RED));
            Compat.notifySound(player, ModSounds.BREACH_ALARM.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
            Compat.notifySound(player, ModSounds.BREACH_ANNOUNCE.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
            SanitySystem.shock(player, 6F);
            // Every overworld player gets a lockdown around them, not only those in SCP territory.
            breachProtocol(overworld, player);
        }
        TelneVio.LOGGER.info("Containment breach started");
    }

    /** Breach Protocol: seals the area around an operative and refreshes the site's lights. */
    public static int breachProtocol(ServerLevel level, ServerPlayer player) {
        net.minecraft.core.BlockPos at = player.blockPosition();
        int sealed = Facility.lockdown(level, at, PROTOCOL_RADIUS, LOCKDOWN_TICKS);
        Facility.refreshLights(level, at, PROTOCOL_RADIUS);
        Compat.message(player,
                Component.translatable("message.telnevio.breach.lockdown").withStyle(ChatFormatting.RED),
                false);
        return sealed;
    }

    /**
     * Clears the record and recalls breach spawns; mtfSent and the other flags are left, since
     * start resets them.
     */
    public static void end(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        Data data = data(overworld);
        data.active = false;
        data.forced = false;
        data.setDirty();
        for (ServerPlayer player : overworld.players()) {
            title(player, Component.translatable("title.telnevio.contained").withStyle(ChatFormatting.GREEN),
                    Component.translatable("title.telnevio.contained.subtitle").withStyle(ChatFormatting.GRAY));
            Compat.notifySound(player, ModSounds.BREACH_END.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
        }
        recallEscapees(overworld);
        TelneVio.LOGGER.info("Containment breach ended");
    }

    /** MTF Epsilon-11 deploys a squad to operatives in SCP territory. Returns operative count. */
    public static int deployMtf(ServerLevel level) {
        int sent = 0;
        for (ServerPlayer player : level.players()) {
            if (!ScpEntity.isPrey(player)) continue;
            Compat.notifySound(player, ModSounds.BREACH_MTF.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
            title(player, Component.translatable("title.telnevio.mtf")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                    Component.translatable("title.telnevio.mtf.subtitle").withStyle(ChatFormatting.GRAY));
            sent += squadNear(level, player, ModEntities.MTF.get(), ScpConfig.MTF_SQUAD_SIZE.get());
        }
        TelneVio.LOGGER.info("MTF Epsilon-11 deployed: {} operatives", sent);
        return sent;
    }

    /** Hostile splinter group — a two-to-three man Chaos Insurgency squad moves in on one operative. */
    public static int deployChaos(ServerLevel level) {
        // One target is picked at random among prey players; no prey means no raid and no sound.
        List<ServerPlayer> prey = level.getPlayers(ScpEntity::isPrey);
        if (prey.isEmpty()) return 0;
        ServerPlayer player = prey.get(level.getRandom().nextInt(prey.size()));
        // The raid sound reaches every player in the level, but only the target sees the title.
        for (ServerPlayer p : level.players()) {
            Compat.notifySound(p, ModSounds.BREACH_CHAOS.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
        }
        title(player, Component.translatable("title.telnevio.chaos")
                .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD),
                Component.translatable("title.telnevio.chaos.subtitle").withStyle(ChatFormatting.GRAY));
        // Squad size is 2 or 3 from nextInt(2).
        return squadNear(level, player, ModEntities.CHAOS.get(), 2 + level.getRandom().nextInt(2));
    }

    /**
     * Finds one hidden spot 20 to 34 blocks from the player, then clusters the squad around it;
     * returns members actually placed, which can be fewer than size.
     */
    private static int squadNear(ServerLevel level, ServerPlayer player,
                                 EntityType<? extends StaffEntity> type, int size) {
        BlockPos spot = findHiddenSpot(level, player, 20, 34,
                type.getWidth(), type.getHeight());
        if (spot == null) return 0;
        int placed = 0;
        for (int i = 0; i < size; i++) {
            // The first member stands on the hidden spot; others take a random column within 2
            // blocks of it, searched from the spot's height, and are not checked for visibility.
            BlockPos pos = i == 0 ? spot
                    : findFloorNear(level, spot.getX() + level.getRandom().nextInt(5) - 2,
                            spot.getY(), spot.getZ() + level.getRandom().nextInt(5) - 2, type.getHeight());
            // A missing floor or failed creation skips just this member, unlike releaseNear, which
            // stops the whole group.
            StaffEntity man = pos == null ? null : Compat.create(type, level);
            if (man == null) continue;
            Compat.moveTo(man, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    level.getRandom().nextFloat() * 360F, 0);
            // Flagging the spawn lets recallEscapees find and remove this member when the breach
            // ends.
            man.setBreachSpawn(true);
            man.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.EVENT, null);
            level.addFreshEntity(man);
            placed++;
        }
        return placed;
    }

    /** Recalls breach-spawned operatives and escaped SCPs when the breach ends. Returns recalled SCP count. */
    public static int recallEscapees(ServerLevel level) {
        // Removes every breach-spawned staff entity currently loaded in the level, with a cloud
        // puff.
        for (StaffEntity man : level.getEntities(EntityTypeTest.forClass(StaffEntity.class),
                StaffEntity::isBreachSpawn)) {
            level.sendParticles(ParticleTypes.CLOUD, man.getX(), man.getY(0.5), man.getZ(),
                    8, 0.3, 0.6, 0.3, 0.01);
            man.discard();
        }
        int count = 0;
        for (ScpEntity scp : level.getEntities(EntityTypeTest.forClass(ScpEntity.class),
                ScpEntity::isBreachSpawn)) {
            // Every breach SCP counts toward the result, including SCP-106, which is sent sinking
            // rather than removed.
            count++;
            if (scp instanceof Scp106Entity old) {
                old.setPhase(Scp106Entity.Phase.SINKING); // sinks home instead of vanishing
            } else {
                level.sendParticles(ParticleTypes.LARGE_SMOKE, scp.getX(), scp.getY(0.5), scp.getZ(),
                        20, 0.4, 0.8, 0.4, 0.02);
                scp.discard();
            }
        }
        return count;
    }

    private static void title(ServerPlayer player, Component title, Component subtitle) {
        // Timing is 10 ticks fade in, 80 held and 30 fade out; it and the subtitle go before the
        // title text.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 80, 30));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    /**
     * Releases a random Breach SCP (for some kinds a small group) near the operative, weighted by rarity.
     * Respects the per-player cap and only uses spots hidden from every player.
     *
     * @return entities spawned (0 if skipped)
     */
    public static int releaseNear(ServerLevel level, ServerPlayer player) {
        // Players outside SCP territory never get releases, and a release is skipped entirely once
        // the cap of live SCPs within 64 blocks is reached.
        if (!ScpEntity.isPrey(player)) return 0;
        int max = ScpConfig.BREACH_MAX_SCPS_PER_PLAYER.get();
        List<ScpEntity> around = level.getEntitiesOfClass(ScpEntity.class,
                player.getBoundingBox().inflate(64), LivingEntity::isAlive);
        if (around.size() >= max) return 0;

        RandomSource random = level.getRandom();
        // A weighted table over 0 to 155: each branch owns the span up to its bound, e.g. roll 50
        // lands in 48 to 63 and picks SCP-939. Group kinds take the lesser of their size and the
        // room left under the cap, which is at least 1 here.
        int roll = random.nextInt(156);
        int count = 1;
        // Minimum spawn distance in blocks, widened or narrowed per kind; the maximum is always
        // 40.
        double minDist = 18;
        EntityType<? extends ScpEntity> type;
        if (roll < 22) type = ModEntities.SCP173.get();
        else if (roll < 33) { type = ModEntities.SCP096.get(); minDist = 30; }
        else if (roll < 48) { type = ModEntities.SCP106.get(); minDist = 12; }
        else if (roll < 64) { type = ModEntities.SCP939.get(); count = Math.min(2, max - around.size()); }
        else if (roll < 76) { type = ModEntities.SCP049.get(); minDist = 22; }
        else if (roll < 84) { type = ModEntities.SCP966.get(); count = Math.min(2, max - around.size()); minDist = 14; }
        else if (roll < 90) { type = ModEntities.SCP457.get(); minDist = 24; }
        // rare tail of the rotation
        else if (roll < 94) { type = ModEntities.SCP1048_A.get(); count = Math.min(2, max - around.size()); }
        else if (roll < 100) { type = ModEntities.SCP049_2.get(); count = Math.min(3, max - around.size()); }
        else if (roll < 105) { type = ModEntities.SCP811.get(); minDist = 20; }
        else if (roll < 109) { type = ModEntities.SCP058.get(); }
        else if (roll < 112) { type = ModEntities.SCP076.get(); minDist = 28; }
        else if (roll < 116) { type = ModEntities.SCP610.get(); count = Math.min(2, max - around.size()); }
        else if (roll < 120) { type = ModEntities.SCP650.get(); minDist = 20; }
        else if (roll < 124) { type = ModEntities.SCP1507.get(); count = Math.min(3, max - around.size()); }
        else if (roll < 128) { type = ModEntities.SCP280.get(); minDist = 16; }
        else if (roll < 132) { type = ModEntities.SCP860_2.get(); minDist = 26; }
        else if (roll < 136) { type = ModEntities.SCP427_1.get(); minDist = 22; }
        else if (roll < 140) { type = ModEntities.SCP912.get(); minDist = 20; }
        else if (roll < 144) { type = ModEntities.SCP1000.get(); minDist = 28; }
        else if (roll < 148) { type = ModEntities.SCP1440.get(); minDist = 24; }
        else if (roll < 152) { type = ModEntities.SCP2845.get(); minDist = 26; }
        else { type = ModEntities.SCP053.get(); minDist = 16; }

        int released = 0;
        for (int i = 0; i < count; i++) {
            BlockPos pos = findHiddenSpot(level, player, minDist, 40, type.getWidth(), type.getHeight());
            // Stops at the first failed spot or creation, so a group may come out smaller than
            // count.
            if (pos == null) break;
            ScpEntity scp = Compat.create(type, level);
            if (scp == null) break;
            Compat.moveTo(scp, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    random.nextFloat() * 360F, 0);
            scp.setBreachSpawn(true);
            scp.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.EVENT, null);
            level.addFreshEntity(scp);
            // Each released SCP raises a radio alert through TacticalVest.
            com.telnevio.system.TacticalVest.radioAlert(level, scp); // security detects the breach
            released++;
        }
        return released;
    }

    /**
     * A floor spot between {@code minDist} and {@code maxDist} from the operative, outside every nearby
     * player's view cone or line of sight. Returns {@code null} if no candidate qualifies.
     */
    @org.jetbrains.annotations.Nullable
    static BlockPos findHiddenSpot(ServerLevel level, Player player, double minDist, double maxDist,
                                   float width, float height) {
        RandomSource random = level.getRandom();
        // Underground, search for a floor near the player's height; on the surface, use the top block.
        boolean underground = !level.canSeeSky(player.blockPosition().above());
        // 24 random tries at a random angle and a uniform distance between the bounds; null if all
        // fail.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double dist = Mth.lerp(random.nextDouble(), minDist, maxDist);
            int x = Mth.floor(player.getX() + Math.cos(angle) * dist);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * dist);
            // Columns in unloaded chunks are skipped rather than loaded.
            if (!level.hasChunkAt(new BlockPos(x, 0, z))) continue;
            BlockPos pos = underground
                    ? findFloorNear(level, x, player.getBlockY(), z, height)
                    : new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (pos == null || !level.getWorldBorder().isWithinBounds(pos)) continue;
            // Box the entity would fill, centered on the block and height tall, used for
            // collision, liquid and sight checks.
            var box = new net.minecraft.world.phys.AABB(pos.getX() + 0.5 - width / 2, pos.getY(),
                    pos.getZ() + 0.5 - width / 2, pos.getX() + 0.5 + width / 2,
                    pos.getY() + height, pos.getZ() + 0.5 + width / 2);
            // Rejects spots that collide, hold liquid, or lack a solid block underneath.
            if (!level.noCollision(box) || level.containsAnyLiquid(box)
                    || !level.getBlockState(pos.below()).isSolid()) continue;
            if (isHiddenFromEveryone(level, box)) return pos;
        }
        return null;
    }

    /**
     * The spot above the solid floor at this column nearest the given altitude (up to 8 blocks up or
     * down) that carries a clear body-height of space above it.
     */
    @org.jetbrains.annotations.Nullable
    private static BlockPos findFloorNear(ServerLevel level, int x, int y, int z, float height) {
        // prefer the closest level; on a tie, the higher floor wins.
        for (int d = 0; d <= 8; d++) {
            // Within one distance, upward is tried before downward, which gives the higher floor
            // on a tie; at d 0 both signs test the same block.
            for (int sign : new int[]{1, -1}) {
                // cand is the floor block; the spot returned is the block above it, e.g. y 64 and
                // d 0 test 63 as floor and return 64.
                BlockPos cand = new BlockPos(x, y + d * sign - 1, z);
                if (!level.getBlockState(cand).isSolid()) continue;
                boolean clear = true;
                // Checks the whole blocks above the floor, e.g. height 1.9 rounds up to 2 and
                // checks the two blocks above the floor.
                for (int h = 1; h <= net.minecraft.util.Mth.ceil(height); h++) {
                    if (!level.getBlockState(cand.above(h))
                            .getCollisionShape(level, cand.above(h)).isEmpty()) {
                        clear = false;
                        break;
                    }
                }
                if (clear) return cand.above();
            }
        }
        return null;
    }

    /** No player within 96 blocks has this box in view with clear line of sight. */
    private static boolean isHiddenFromEveryone(ServerLevel level, net.minecraft.world.phys.AABB box) {
        Vec3 center = box.getCenter();
        for (Player other : level.players()) {
            // Players farther than 96 blocks (squared distance 9216) never count as seeing the
            // spot.
            if (other.distanceToSqr(center) > 96.0 * 96.0) continue;
            Vec3 eye = other.getEyePosition();
            Vec3 look = other.getViewVector(1);
            // A spot is seen only if it is both inside this player's view cone and in clear line
            // of sight; either alone does not disqualify it.
            if (ScpVision.inFrustum(look, eye, center) && ScpVision.hasLineOfSight(level, eye, center, other)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Persistent breach record saved with the overworld; start, end and tick mutate it and must
     * call setDirty for changes to be saved.
     */
    public static final class Data extends ScpSavedData {
        boolean active;
        /** True for a breach started outside the night; daylight does not end it until night has fallen. */
        boolean forced;
        /**
         * -1 means no day has been rolled yet, so the first night always gets a roll.
         */
        long lastRolledDay = -1;
        /**
         * Aligned to 20 ticks by start; the breach clock everywhere is measured from it.
         */
        long startedAt;
        /**
         * mtfSent and rescueSent stop each MTF squad from deploying twice per breach; chaosRaid is
         * cleared once the raid comes.
         */
        boolean mtfSent;
        boolean rescueSent;
        boolean chaosRaid;

        static Data load(CompoundTag tag) {
            Data data = new Data();
            data.active = Nbt.getBoolean(tag, "Active");
            data.forced = Nbt.getBoolean(tag, "Forced");
            // Keeps -1 when the key is absent, so older saves without it still roll the next
            // night.
            data.lastRolledDay = tag.contains("LastRolledDay") ? Nbt.getLong(tag, "LastRolledDay") : -1;
            data.startedAt = Nbt.getLong(tag, "StartedAt");
            data.mtfSent = Nbt.getBoolean(tag, "MtfSent");
            data.rescueSent = Nbt.getBoolean(tag, "RescueSent");
            data.chaosRaid = Nbt.getBoolean(tag, "ChaosRaid");
            return data;
        }

        @Override
        public net.minecraft.nbt.CompoundTag write(net.minecraft.nbt.CompoundTag tag) {
            tag.putBoolean("Active", active);
            tag.putBoolean("Forced", forced);
            tag.putLong("LastRolledDay", lastRolledDay);
            tag.putLong("StartedAt", startedAt);
            tag.putBoolean("MtfSent", mtfSent);
            tag.putBoolean("RescueSent", rescueSent);
            tag.putBoolean("ChaosRaid", chaosRaid);
            return tag;
        }
    }

    public static boolean blocksSleep(Level level) {
        // Sleep is blocked only when the config allows it and a breach is running.
        return level instanceof ServerLevel server
                && ScpConfig.BREACH_BLOCKS_SLEEP.get() && isBreachActive(server);
    }
}
