// Stand-in for Minecraft's ServerLevel: a server-side Level whose tick runs scheduled and random block ticks, its entities (a mob first checks whether it despawns; after each tick the blocks the entity stands in act on it) and block entities, then posts Forge's level tick event; keeps saved data and game rules; an entity added is handed to its chunk map; sends a sound to the players in its range; no particles or chunk loading.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    /**
     * Fixed at 3 whatever the game rules say; the game reads the randomTickSpeed rule, whose
     * default is 3.
     */
    private static final int RANDOM_TICK_SPEED = 3;
    private static final InsideBlockEffectApplier INSIDE_EFFECTS = new InsideBlockEffectApplier() {
    };
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager();
    private final DimensionDataStorage dataStorage;
    /**
     * Each level holds its own rules here; in the game all levels share the world's one set.
     */
    private final GameRules gameRules = new GameRules();
    /**
     * Fixed at the origin; the game keeps the world's spawn point in its level data.
     */
    private final LevelData.RespawnData respawnData = new LevelData.RespawnData(new BlockPos(0, 0, 0));
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelStem stem) {
        super(dimension, stem.type().value(), server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, stem.generator());
        this.dataStorage = new DimensionDataStorage(server.worldData().computeIfAbsent(dimension, key -> new HashMap<>()));
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (ScheduledTick tick : List.copyOf(scheduledTicks)) {
            if (tick.due() <= gameTime) {
                scheduledTicks.remove(tick);
                BlockState state = getBlockState(tick.pos());
                if (state.is(tick.block())) {
                    state.tick(this, tick.pos(), getRandom());
                }
            }
        }
        tickRandomBlocks();
        for (Entity entity : List.copyOf(entities)) {
            if (entity instanceof Mob mob && !mob.isRemoved()) {
                mob.checkDespawn();
            }
            if (!entity.isRemoved()) {
                entity.tickCount++;
                entity.tick();
                applyEffectsFromBlocks(entity);
            }
        }
        entities.removeIf(Entity::isRemoved);
        tickBlockEntities();
        TickEvent.LevelTickEvent.Post.BUS.post(new TickEvent.LevelTickEvent.Post(this));
    }

    // As the game's random ticks, where each section gets RANDOM_TICK_SPEED tries at its 4096 positions: each stored
    // randomly ticking block is ticked with that chance.
    private void tickRandomBlocks() {
        List<BlockPos> ticked = new ArrayList<>();
        blocks.forEach((pos, state) -> {
            if (state.isRandomlyTicking() && getRandom().nextInt(4096) < RANDOM_TICK_SPEED) {
                ticked.add(pos);
            }
        });
        for (BlockPos pos : ticked) {
            BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking()) {
                state.randomTick(this, pos, getRandom());
            }
        }
    }

    private void applyEffectsFromBlocks(Entity entity) {
        AABB box = entity.getBoundingBox();
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX - 1.0E-7), Mth.floor(box.maxY - 1.0E-7), Mth.floor(box.maxZ - 1.0E-7))) {
            if (!entity.isRemoved() && entity.level() == this) {
                getBlockState(pos).entityInside(this, pos, entity, INSIDE_EFFECTS, true);
            }
        }
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    /**
     * Always NORMAL; the game reads the world's difficulty setting.
     */
    public Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    /**
     * A default instance with no inputs; the game derives one from the difficulty, the time of
     * day, the chunk's inhabited time and the moon phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    @Override
    public List<ServerPlayer> players() {
        return getPlayers(player -> true);
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved() && filter.test(player)) {
                found.add(player);
            }
        }
        return found;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        chunkSource.chunkMap.addEntity(entity);
        // Always true; the game returns false for a removed entity or a UUID already present.
        return true;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid) && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            T cast = entity.isRemoved() ? null : test.tryCast(entity);
            if (cast != null && filter.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    @Override
    public void gameEvent(Entity source, Holder<GameEvent> event, Vec3 pos) {
        GameEvent.Context context = new GameEvent.Context(source);
        for (Entity entity : List.copyOf(entities)) {
            entity.updateDynamicGameEventListener((dynamic, level) -> {
                GameEventListener listener = dynamic.getListener();
                int radius = listener.getListenerRadius();
                listener.getListenerSource().getPosition(this)
                        .filter(at -> at.distanceToSqr(pos) <= (double) radius * radius)
                        .ifPresent(at -> listener.handleGameEvent(this, event, context, pos));
            });
        }
    }

    // As the game: the sound goes to each player in this level within its range, except the one who made it.
    @Override
    public void playSound(Entity source, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource category, float volume, float pitch) {
        double range = sound.value().getRange(volume);
        ClientboundSoundPacket packet = new ClientboundSoundPacket(sound, category, x, y, z, volume, pitch,
                getRandom().nextLong());
        for (ServerPlayer player : getPlayers(p -> p != source && p.distanceToSqr(x, y, z) < range * range)) {
            player.connection.send(packet);
        }
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Sends nothing and reports 0; the game sends the particles to each player within range
        // and returns how many got them.
        return 0;
    }

    public void removePlayerImmediately(ServerPlayer player) {
        // Only drops the player from the list, leaving it unremoved; the game removes the player
        // entity itself.
        entities.remove(player);
    }

    // The blocks ever set and those changed since the clients were last told, which the chunk map sends them.
    private final Set<BlockPos> setBlocks = new LinkedHashSet<>();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        boolean changed = super.setBlock(pos, state, flags, recursionLeft);
        if (changed) {
            setBlocks.add(pos.immutable());
            changedBlocks.add(pos.immutable());
        }
        return changed;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos.immutable());
    }

    public Set<BlockPos> setBlocks() {
        return setBlocks;
    }

    public Set<BlockPos> takeChangedBlocks() {
        Set<BlockPos> changed = new LinkedHashSet<>(changedBlocks);
        changedBlocks.clear();
        return changed;
    }
}
