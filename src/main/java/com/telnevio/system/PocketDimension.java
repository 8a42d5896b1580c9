package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.TelneVio;
import com.telnevio.block.CorrosionBlock;
import com.telnevio.block.PocketExitBlock;
import com.telnevio.compat.ScpSavedData;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.item.ScpArmorItem;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Pocket Dimension.
 *
 * <p>A small hub chamber at the centre opens onto six corridors, one in each hex
 * direction, each ending in an exit. What each exit does is dealt out per visit
 * in an order shuffled from a seed stored on the player: a clean escape, an
 * escape far from where the player was taken, a loop back to the hub (two of the
 * six), decay, or a drop into the void.
 *
 * <p>The geometry is generated from a constant seed and stamped into the level
 * the first time anyone enters; a layout version number in saved data keeps it
 * from being rebuilt.
 */
public final class PocketDimension {
    private PocketDimension() {}

    // Geometry (heights are offsets from the hub's y).
    //
    // The hub opens onto six corridors, evenly spaced at 60 degrees.
    public static final int EXITS = 6;
    /**
     * The hub's first air layer is at this y. The floor is one block below it, and the shell is
     * built from two below (yMin) to nine above (yMax).
     */
    public static final BlockPos HUB = new BlockPos(0, 100, 0);
    public static final int HUB_RADIUS = 9;
    /**
     * Corridors start at 8, one block inside the hub radius, so they overlap the dome and no wall
     * is left between hub and corridor.
     */
    public static final int CORRIDOR_START = HUB_RADIUS - 1;
    public static final int CORRIDOR_END = 25;

    /**
     * Saved worlds store this number. Raising it makes ensureBuilt stamp the layout again in
     * existing worlds.
     */
    private static final int LAYOUT_VERSION = 1;
    private static final String DATA_NAME = "telnevio_pocket";

    /** What an exit can lead to. Shuffled per visit, seed-driven. */
    public enum Outcome { ESCAPE, SURFACE, LOOP, DECAY, VOID }

    /**
     * There is one entry per exit, so the length must stay equal to EXITS; useExit indexes the
     * shuffled copy by a clamped exit number. LOOP appears twice.
     */
    private static final Outcome[] OUTCOMES = {
            Outcome.ESCAPE, Outcome.SURFACE, Outcome.LOOP, Outcome.LOOP, Outcome.DECAY,
            Outcome.VOID
    };

    public static ServerLevel level(MinecraftServer server) {
        return server.getLevel(ModTags.POCKET_DIMENSION);
    }

    /** The shuffled outcome table for one visit, indexable by exit 0..EXITS-1. */
    public static Outcome[] shuffle(long seed) {
        List<Outcome> list = new ArrayList<>(List.of(OUTCOMES));
        // Random with a fixed seed always shuffles the same way. useExit recomputes the table on
        // every use, and one visit keeps one exit mapping.
        Collections.shuffle(list, new Random(seed));
        return list.toArray(new Outcome[0]);
    }

    /** Pulls a player into the Pocket Dimension. Returns {@code false} if the level is missing. */
    public static boolean send(ServerPlayer player) {
        ServerLevel pocket = level(player.level().getServer());
        if (pocket == null) {
            TelneVio.LOGGER.error("Pocket Dimension level is missing");
            return false;
        }
        // Sent again from inside the pocket: the existing ticket is kept, so the visit's return
        // point and exit mapping stay as they were.
        if (player.level() == pocket) {
            returnToHub(player); // already inside; just back to the hub.
            return true;
        }
        // Build before the teleport so the player lands in a finished hub.
        ensureBuilt(pocket);

        // Remember where to put them down if they escape.
        PocketReturn ticket = new PocketReturn(true, player.level().dimension().identifier(),
                player.getX(), player.getY(), player.getZ(), player.getRandom().nextLong());
        ModAttachments.POCKET_RETURN.set(player, ticket);

        PlayerHorrorState state = ModAttachments.HORROR_STATE.get(player);
        // Stops an exit from resolving on arrival.
        state.pocketExitCooldown = 60;
        state.pocketTicks = 0;

        Vec3 spot = hubSpot(player.getRandom());
        Compat.teleport(player, pocket, spot.x, spot.y, spot.z,
                player.getRandom().nextFloat() * 360.0F, 0.0F);
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false, false));
        Compat.notifySound(player, ModSounds.POCKET_ENTER.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        SanitySystem.shock(player, 20.0F);

        ensureGuardian(pocket);
        return true;
    }

    /** Sends the player back to the hub. */
    public static void returnToHub(ServerPlayer player) {
        ServerLevel pocket = level(player.level().getServer());
        if (pocket == null) return;
        Vec3 spot = hubSpot(player.getRandom());
        Compat.teleport(player, pocket, spot.x, spot.y, spot.z,
                player.getRandom().nextFloat() * 360.0F, 0.0F);
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 30, 0, false, false, false));
        Compat.notifySound(player, ModSounds.POCKET_ENTER.get(), SoundSource.HOSTILE, 0.7F, 1.2F);
        ModAttachments.HORROR_STATE.get(player).pocketExitCooldown = 40;
    }

    /**
     * The radius is 2 to 6 from the centre column, inside the radius-9 dome. The y is the first
     * air layer above the floor.
     */
    private static Vec3 hubSpot(RandomSource random) {
        // A random point a few blocks from the centre, inside the hub.
        double a = random.nextDouble() * Math.PI * 2.0;
        double r = 2.0 + random.nextDouble() * 4.0;
        return new Vec3(HUB.getX() + 0.5 + Math.cos(a) * r, HUB.getY(),
                HUB.getZ() + 0.5 + Math.sin(a) * r);
    }

    /** Resolves the player stepping through one of the exits. */
    public static void useExit(ServerPlayer player, int exit) {
        PlayerHorrorState state = ModAttachments.HORROR_STATE.get(player);
        // The cooldown is set before resolving, so standing in an exit resolves it once per 40
        // counts.
        if (state.pocketExitCooldown > 0) return;
        state.pocketExitCooldown = 40;

        // The exit index is 0..EXITS-1; clamp for safety.
        PocketReturn ticket = ModAttachments.POCKET_RETURN.get(player);
        Outcome outcome = ticket.active()
                ? shuffle(ticket.exitSeed())[Mth.clamp(exit, 0, EXITS - 1)]
                : Outcome.ESCAPE; // no return ticket: always let them out

        Compat.notifySound(player, ModSounds.POCKET_EXIT.get(), SoundSource.HOSTILE, 1.0F, 1.0F);

        switch (outcome) {
            case ESCAPE -> escape(player, ticket, false);
            case SURFACE -> escape(player, ticket, true);
            case LOOP -> {
                // The far end folds back: the corridor returns you to the hub.
                returnToHub(player);
                Compat.message(player, Component.translatable("message.telnevio.pocket_loop")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
            }
            case DECAY -> {
                returnToHub(player);
                player.addEffect(new MobEffectInstance(MobEffects.WITHER, 120, 1));
                Compat.notifySound(player, ModSounds.SCP106_LAUGH.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
                SanitySystem.shock(player, 15.0F);
                Compat.message(player, Component.translatable("message.telnevio.pocket_decay")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), true);
            }
            case VOID -> {
                // Dropped far outside the built hub and corridors.
                ServerLevel pocket = player.level();
                Compat.teleport(player, pocket, HUB.getX() + 400.5, 60.0,
                        HUB.getZ() + 0.5, player.getYRot(), 70.0F);
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0, false, false, false));
                Compat.notifySound(player, ModSounds.SCP106_LAUGH.get(), SoundSource.HOSTILE, 1.0F, 0.6F);
            }
        }
    }

    /** Puts a player back into the material world. */
    public static void escape(ServerPlayer player, PocketReturn ticket, boolean faraway) {
        MinecraftServer server = player.level().getServer();
        ServerLevel target = null;
        // A saved dimension that no longer exists, or the pocket itself, falls back to the
        // overworld.
        if (ticket.active()) target = server.getLevel(ResourceKey.create(Registries.DIMENSION, ticket.dimension()));
        if (target == null || target.dimension() == ModTags.POCKET_DIMENSION) target = server.overworld();

        // Without a ticket the destination is the world spawn of the chosen level.
        BlockPos base = ticket.active() ? BlockPos.containing(ticket.x(), ticket.y(), ticket.z())
                : Compat.sharedSpawn(target);

        BlockPos dest;
        if (faraway) {
            // "Surface": land on the surface 120-260 blocks away from where they were taken.
            if (target.dimensionType().hasCeiling()) target = server.overworld();
            double a = player.getRandom().nextDouble() * Math.PI * 2.0;
            // The distance is 120 to 260 blocks, in a random direction.
            double d = 120.0 + player.getRandom().nextDouble() * 140.0;
            int x = Mth.floor(base.getX() + Math.cos(a) * d);
            int z = Mth.floor(base.getZ() + Math.sin(a) * d);
            // Load the chunk first so the heightmap read below reflects its terrain.
            target.getChunk(x >> 4, z >> 4);
            // The heightmap gives the first y above the top motion-blocking block, ignoring
            // leaves, so the player stands on the surface.
            dest = new BlockPos(x, target.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        } else {
            dest = safeSpot(target, base);
        }

        // Clear the ticket before the teleport. Any later exit use without a ticket resolves to
        // ESCAPE.
        ModAttachments.POCKET_RETURN.set(player, PocketReturn.NONE);
        Compat.teleport(player, target, dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
        Compat.notifySound(player, ModSounds.POCKET_EXIT.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
        Compat.message(player, Component.translatable("message.telnevio.pocket_escaped")
                .withStyle(ChatFormatting.GREEN), true);
        ModAttachments.HORROR_STATE.get(player).pocketTicks = 0;
    }

    /**
     * Searches upward from pos for the first level where both the feet and head blocks lack
     * collision. It checks at most 24 levels and stops 2 below the build limit. For example, pos
     * at y 64 in stone with free space from 67 gives 67. If no gap is found, pos is returned
     * unchanged.
     */
    private static BlockPos safeSpot(ServerLevel level, BlockPos pos) {
        // Only this chunk is loaded; the search stays in one column.
        level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockPos.MutableBlockPos cursor = pos.mutable();
        for (int dy = 0; dy < 24 && cursor.getY() < Compat.maxBuildHeight(level) - 2; dy++) {
            if (level.getBlockState(cursor).getCollisionShape(level, cursor).isEmpty()
                    && level.getBlockState(cursor.above()).getCollisionShape(level, cursor.above()).isEmpty()) {
                return cursor.immutable();
            }
            cursor.move(0, 1, 0);
        }
        return pos;
    }

    /** Updates the pocket state of a player and applies the pressure inside. */
    public static void tickPlayer(ServerPlayer player, PlayerHorrorState state) {
        // Counts down before the dimension check, so a cooldown set inside also runs out after
        // leaving.
        if (state.pocketExitCooldown > 0) state.pocketExitCooldown--;

        if (player.level().dimension() != ModTags.POCKET_DIMENSION) {
            // Leaving resets exposure, so decay timing starts over on the next visit.
            state.pocketTicks = 0;
            return;
        }

        // The guardian check below fires at ticks 20, 220, 420 and so on, for each player inside.
        state.pocketTicks++;
        if (!player.isCreative() && !player.isSpectator()) {
            // Decay damage; a full hazmat suit halves how often it lands.
            int period = com.telnevio.item.ScpArmorItem.hasFullHazmat(player) ? 160 : 80;
            // With period 80, damage lands at 80, 160, 240; a full hazmat suit makes it every 160.
            if (state.pocketTicks % period == 0) {
                Compat.hurt(player, Compat.damage(player.level(), ModTags.POCKET_DECAY, null), 1.0F);
            }
        }

        // Respawn the guardian periodically if none is alive.
        if (state.pocketTicks % 200 == 20) ensureGuardian(player.level());

        // A 1-in-700 chance per call. The look vector has unit length, so the laugh plays 6 blocks
        // behind the player's facing, 1 up.
        if (player.getRandom().nextInt(700) == 0) {
            Vec3 behind = player.position().subtract(player.getLookAngle().scale(6.0));
            player.level().playSound(null, behind.x, behind.y + 1.0, behind.z,
                    ModSounds.SCP106_LAUGH.get(), SoundSource.HOSTILE, 1.2F, 0.7F);
        }
    }

    // --- Guardian ---

    /** Six corridors at fixed, evenly spaced bearings, one per exit. */
    public static double corridorAngle(int exit) { return Math.toRadians(30.0 + exit * 60.0); }

    /** Sideways drift of a corridor's centre line; zero where it leaves the hub. */
    private static double wiggle(int exit, double along) {
        // The amplitude is 1.3 blocks. The ramp is 0 at along 8 and full from 12 (0.5 at along
        // 10), so corridors leave the hub straight.
        return 1.3 * Math.sin(along * 0.42 + exit * 1.7)
                * Mth.clamp((along - CORRIDOR_START) / 4.0, 0.0, 1.0);
    }

    /** Ensures a single SCP-106 prowls the pocket dimension. */
    public static void ensureGuardian(ServerLevel pocket) {
        // CORRIDOR_END + 8 gives 33 blocks around the hub, covering the whole built radius of 28.
        AABB area = new AABB(HUB).inflate(CORRIDOR_END + 8);
        // Any living SCP-106 in the area counts, so at most one is added per call.
        if (!pocket.getEntitiesOfClass(Scp106Entity.class, area, LivingEntity::isAlive).isEmpty()) return;
        Scp106Entity old = Compat.create(ModEntities.SCP106.get(), pocket);
        if (old == null) return;
        RandomSource random = pocket.getRandom();
        int corridor = random.nextInt(EXITS);
        double angle = corridorAngle(corridor);
        // This is along 18 on the straight bearing. The corridor centre drifts at most 1.3 from
        // it, within the 1.5 half-width, so the spawn stays inside the corridor.
        double along = 18.0;
        Compat.moveTo(old, HUB.getX() + 0.5 + Math.cos(angle) * along, HUB.getY(),
                HUB.getZ() + 0.5 + Math.sin(angle) * along, random.nextFloat() * 360.0F, 0.0F);
        old.setPocketGuardian(true);
        old.finalizeSpawn(pocket, pocket.getCurrentDifficultyAt(old.blockPosition()),
                EntitySpawnReason.EVENT, null);
        pocket.addFreshEntity(old);
    }

    // --- Generation ---

    /** Builds the hub and six corridors once per world, stamping them into the level. */
    public static void ensureBuilt(ServerLevel pocket) {
        var data = ScpSavedData.get(pocket, DATA_NAME, Data::new, Data::load);
        // A new Data has version 0, so the first call builds.
        if (data.version >= LAYOUT_VERSION) return;
        // The version is stored only after build returns, so a build that throws runs again next
        // time.
        build(pocket);
        data.version = LAYOUT_VERSION;
        data.setDirty();
    }

    public static void build(ServerLevel level) {
        // r = 28 covers corridor ends at 25.5 plus a shell margin. The grid is 57 x 57 x 12 =
        // 38,988 cells, indexed x, then z, then y.
        int r = CORRIDOR_END + 3;
        int yMin = HUB.getY() - 2, yMax = HUB.getY() + 9;
        int size = r * 2 + 1, height = yMax - yMin + 1;
        byte[] cells = new byte[size * size * height]; // 0 solid, 1 air, 2+dir exit
        final byte AIR = 1, VEIL = 2;

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                int ceiling = -1;
                int veil = -1;

                // The hub: a low dome that tapers off where the corridors begin.
                if (dist <= HUB_RADIUS + 0.5) {
                    // The dome ceiling is 106 at the centre, 105 about 6.4 blocks out and 104 at
                    // the rim.
                    ceiling = HUB.getY() + 4
                            + (int) Math.round(2.0 * (1.0 - (dist / HUB_RADIUS) * (dist / HUB_RADIUS)));
                }

                // Corridors: three-wide voids running out along the six bearings, each drifting.
                for (int c = 0; c < EXITS; c++) {
                    double a = corridorAngle(c);
                    double along = dx * Math.cos(a) + dz * Math.sin(a);
                    // along is distance along the bearing; perp is the sideways offset from the
                    // drifting centre line.
                    double perp = -dx * Math.sin(a) + dz * Math.cos(a) - wiggle(c, along);
                    double width = 1.5;
                    // |perp| up to 1.5 makes each corridor about three blocks wide, running from
                    // along 8 to 25.5. Where exit columns of two corridors overlap, the higher
                    // index wins.
                    if (Math.abs(perp) <= width && along >= CORRIDOR_START && along <= CORRIDOR_END + 0.5) {
                        // The far end of the corridor holds the exit blocks.
                        if (along > CORRIDOR_END - 0.5) veil = c;
                        else ceiling = Math.max(ceiling, HUB.getY() + 3);
                    }
                }

                // Only floor level and up are marked, so everything below HUB.getY() stays solid
                // (0) and forms the floor.
                for (int y = HUB.getY(); y <= yMax; y++) {
                    int idx = ((dx + r) * size + (dz + r)) * height + (y - yMin);
                    // Exit columns hold exit blocks for three levels. Above them the ceiling is -1
                    // unless the dome or another corridor set it, so those cells stay solid.
                    if (veil >= 0 && y <= HUB.getY() + 2) cells[idx] = (byte) (VEIL + veil);
                    else if (y <= ceiling) cells[idx] = AIR;
                }
            }
        }

        // With a constant seed and cells visited in a fixed order, every build places the same
        // puddles and glow blocks.
        RandomSource random = RandomSource.create(0x5CB106L);
        BlockState wall = ModBlocks.POCKET_WALL.get().defaultBlockState();
        BlockState floor = ModBlocks.CORRODED_STONE.get().defaultBlockState();
        BlockState glow = ModBlocks.GLOWING_CORROSION.get().defaultBlockState();
        BlockState puddle = ModBlocks.CORROSION.get().defaultBlockState()
                .setValue(CorrosionBlock.TEMPORARY, false);
        BlockState exitState = ModBlocks.POCKET_EXIT.get().defaultBlockState();

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        final int flags = 18; // update clients, known shape

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int y = yMin; y <= yMax; y++) {
                    int idx = ((dx + r) * size + (dz + r)) * height + (y - yMin);
                    byte cell = cells[idx];
                    mutable.set(HUB.getX() + dx, y, HUB.getZ() + dz);
                    if (cell == AIR) {
                        // Scatter permanent corrosion puddles over the floor.
                        boolean onFloor = y == HUB.getY() && random.nextInt(9) == 0;
                        level.setBlock(mutable, onFloor ? puddle : Blocks.AIR.defaultBlockState(), flags);
                    } else if (cell >= VEIL) {
                        // The EXIT property takes the corridor number, 0 to 5.
                        level.setBlock(mutable, exitState.setValue(PocketExitBlock.EXIT, cell - VEIL), flags);
                    } else if (touchesInterior(cells, dx, dz, y - yMin, r, size, height)) {
                        boolean isFloor = y == HUB.getY() - 1;
                        // Floor blocks glow 1 in 8; walls and ceiling glow 1 in 16.
                        BlockState s = isFloor ? (random.nextInt(8) == 0 ? glow : floor)
                                : (random.nextInt(16) == 0 ? glow : wall);
                        level.setBlock(mutable, s, flags);
                    }
                }
            }
        }
    }

    /**
     * Checks the 3 x 3 x 3 neighbourhood; cells outside the grid count as solid.
     */
    private static boolean touchesInterior(byte[] cells, int dx, int dz, int yi,
                                           int r, int size, int height) {
        for (int ox = -1; ox <= 1; ox++)
            for (int oz = -1; oz <= 1; oz++)
                for (int oy = -1; oy <= 1; oy++) {
                    int x = dx + ox + r, z = dz + oz + r, y = yi + oy;
                    if (x >= 0 && z >= 0 && y >= 0 && x < size && z < size && y < height
                            && cells[(x * size + z) * height + y] != 0) return true;
                }
        return false;
    }

    public static final class Data extends ScpSavedData {
        int version;
        static Data load(CompoundTag tag) {
            Data data = new Data();
            data.version = Nbt.getInt(tag, "Version");
            return data;
        }
        @Override public CompoundTag write(CompoundTag tag) { tag.putInt("Version", version); return tag; }
    }

    public static boolean isIn(Level level) { return level.dimension() == ModTags.POCKET_DIMENSION; }
}
