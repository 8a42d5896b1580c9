package com.telnevio;

import com.telnevio.system.TacticalVest;

import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ExplosionParticleInfo;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SpellParticleOption;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Compatibility shims. All version-specific calls live here, so an update touches one class.
 */
public final class Compat {

    private Compat() {}

    /** Whether entities may change blocks (mobGriefing gamerule, server only). */
    public static boolean canGrief(Level level, Entity entity) {
        // Only a server level reads the gamerule, so on the client this is always false and
        // nothing there changes blocks.
        return level instanceof ServerLevel server
                && server.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    /** Whether a block can catch fire; level and position are unused. */
    public static boolean isFlammable(BlockState state, Level level, BlockPos pos) {
        return state.ignitedByLava();
    }

    /** {@link EntityType#create} with the EVENT spawn reason; may return null. */
    @Nullable
    public static <T extends Entity> T create(EntityType<T> type, Level level) {
        return type.create(level, EntitySpawnReason.EVENT);
    }

    /** {@link Entity#spawnAtLocation} on the server; null on the client. */
    @Nullable
    public static ItemEntity spawnAtLocation(Entity entity, ItemStack stack) {
        return entity.level() instanceof ServerLevel server ? entity.spawnAtLocation(server, stack) : null;
    }

    /** The success result that matches the caller's side. */
    public static InteractionResult success(boolean onClientSide) {
        return onClientSide ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    /** Hurts an entity on the server, after the tactical vest adjusts gunshot damage. */
    public static boolean hurt(Entity entity, DamageSource source, float amount) {
        // The vest adjustment runs before the side check. On a client level the adjusted amount is
        // dropped and the call returns false.
        amount = TacticalVest.gunshotDamage(entity, source, amount);
        return entity.level() instanceof ServerLevel server && entity.hurtServer(server, source, amount);
    }

    /**
     * Has the same (pos, state) shape as a block entity constructor, so callers can pass a
     * constructor reference without depending on the game's factory type.
     */
    @FunctionalInterface
    public interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    /**
     * Builds a block entity type from its factory and the blocks it belongs to.
     */
    public static <T extends BlockEntity> BlockEntityType<T> blockEntityType(
            BlockEntityFactory<T> factory, Block... blocks) {
        // The method reference adapts this interface to the type's own factory type.
        return new BlockEntityType<>(factory::create, Set.of(blocks));
    }

    /**
     * A damage source of the given type with an optional attacker.
     */
    public static DamageSource damage(Level level, ResourceKey<DamageType> type, @Nullable Entity attacker) {
        return new DamageSource(damageType(level, type), attacker);
    }

    /**
     * Throws if the key is not in the level's damage type registry.
     */
    public static Holder<DamageType> damageType(Level level, ResourceKey<DamageType> type) {
        return level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(type);
    }

    /** Whether the player has gamemaster command permissions. */
    @SuppressWarnings("deprecation")
    public static boolean isGamemaster(Player player) {
        // Suppressed because the permission check used here is deprecated.
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Same check for command sources such as the console or a command block.
     */
    @SuppressWarnings("deprecation")
    public static boolean isGamemaster(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /** Sends a message to the action bar or the chat. */
    public static void message(Player player, Component text, boolean actionBar) {
        if (actionBar) {
            player.sendOverlayMessage(text);
        } else {
            player.sendSystemMessage(text);
        }
    }

    /** The chunk containing a block position. */
    public static ChunkPos chunkPos(BlockPos pos) {
        return ChunkPos.containing(pos);
    }

    /** An item particle. */
    public static ItemParticleOption itemParticle(Item item) {
        return new ItemParticleOption(ParticleTypes.ITEM, item);
    }

    /** Resyncs the vehicle's position to the player. */
    public static void sendVehicleMove(ServerPlayer player, Entity vehicle) {
        player.connection.send(ClientboundMoveVehiclePacket.fromEntity(vehicle));
    }

    /** The items an ingredient accepts. */
    public static Stream<Holder<Item>> ingredientItems(Ingredient ingredient) {
        return ingredient.items();
    }

    /** Places an entity at a position, optionally with a rotation. */
    public static void moveTo(Entity entity, double x, double y, double z, float yRot, float xRot) {
        entity.snapTo(x, y, z, yRot, xRot);
    }

    public static void moveTo(Entity entity, double x, double y, double z) {
        // Position-only overloads with no rotation argument; this one wraps the coordinates in a
        // Vec3 and delegates.
        moveTo(entity, new Vec3(x, y, z));
    }

    public static void moveTo(Entity entity, Vec3 position) {
        entity.snapTo(position);
    }

    /** Whether this side is authoritative for the entity. */
    public static boolean isLocallyControlled(Entity entity) {
        return entity.isLocalInstanceAuthoritative();
    }

    /** Main inventory slots, excluding armor and offhand. */
    public static NonNullList<ItemStack> mainItems(Inventory inventory) {
        return inventory.getNonEquipmentItems();
    }

    /** MobEffects constants. */
    public static Holder<MobEffect> nausea() {
        return MobEffects.NAUSEA;
    }

    public static Holder<MobEffect> miningFatigue() {
        return MobEffects.MINING_FATIGUE;
    }

    public static Holder<MobEffect> slowness() {
        return MobEffects.SLOWNESS;
    }

    /** A direction's unit vector. */
    public static Vec3 normal(Direction direction) {
        // For example, UP gives (0, 1, 0) and becomes Vec3(0.0, 1.0, 0.0).
        return Vec3.atLowerCornerOf(direction.getUnitVec3i());
    }

    /** Lowest block Y of a level. */
    public static int minY(LevelHeightAccessor level) {
        return level.getMinY();
    }

    /** One above the highest block Y. */
    public static int maxBuildHeight(LevelHeightAccessor level) {
        // getMaxY is the highest block Y and is inclusive, so adding one gives an exclusive bound.
        // A level whose getMaxY is 319 gives 320.
        return level.getMaxY() + 1;
    }

    /** Dust particle from float RGB channels. */
    public static DustParticleOptions dust(float red, float green, float blue, float scale) {
        // Channels are expected in 0..1 and are truncated, not rounded, and not clamped. (1, 0.5,
        // 0) packs to 0xFF7F00, since 0.5 * 255 = 127.5 becomes 127.
        int color = (int) (red * 255.0F) << 16 | (int) (green * 255.0F) << 8 | (int) (blue * 255.0F);
        return new DustParticleOptions(color, scale);
    }

    /**
     * Puts the passenger into the vehicle, forcing the ride.
     */
    public static boolean forceRide(Entity passenger, Entity vehicle) {
        return passenger.startRiding(vehicle, true, true);
    }

    /** A white flash particle. */
    public static ParticleOptions flash() {
        // ARGB with full alpha and all colour bits set, which is opaque white.
        return ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF);
    }

    /** The chain block. */
    public static Block chain() {
        return Blocks.IRON_CHAIN;
    }

    /** Block particles for explosions: poof and smoke. */
    public static WeightedList<ExplosionParticleInfo> explosionBlockParticles() {
        return WeightedList.<ExplosionParticleInfo>builder()
                .add(new ExplosionParticleInfo(ParticleTypes.POOF, 0.5F, 1.0F))
                .add(new ExplosionParticleInfo(ParticleTypes.SMOKE, 1.0F, 1.0F))
                .build();
    }

    public static void consume(ItemStack stack, int amount, @Nullable LivingEntity entity) {
        stack.consume(amount, entity);
    }

    public static void ignite(Entity entity, float seconds) {
        entity.igniteForSeconds(seconds);
    }

    @SuppressWarnings("deprecation")
    public static void damageTool(ItemStack stack, int amount, LivingEntity entity, EquipmentSlot slot) {
        stack.hurtAndBreak(amount, entity, slot);
    }

    /**
     * Smoothed milliseconds spent per tick, not a true TPS (tps = min(20, 1000/mspt)).
     */
    public static float msPerTick(MinecraftServer server) {
        // Convert with tps = min(20, 1000 / mspt): 25 ms gives 40, capped to 20 TPS, and 100 ms
        // gives 10 TPS.
        return server.getCurrentSmoothedTickTime();
    }

    /** Encodes a text component as NBT using the level's registries. */
    public static net.minecraft.nbt.Tag componentTag(net.minecraft.network.chat.Component component, Level level) {
        // Registry-aware ops let components that refer to registry entries encode. getOrThrow
        // throws if encoding fails.
        return net.minecraft.network.chat.ComponentSerialization.CODEC
                .encodeStart(level.registryAccess().createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE),
                        component)
                .getOrThrow();
    }

    /** Loads entity data from a tag; problems are discarded. */
    public static void loadEntity(Entity entity, net.minecraft.nbt.CompoundTag tag, Level level) {
        // Problems in the tag are not reported anywhere, so a bad field fails without any notice.
        entity.load(net.minecraft.world.level.storage.TagValueInput.create(
                net.minecraft.util.ProblemReporter.DISCARDING, level.registryAccess(), tag));
    }

    /** A clip context with an empty collision context. */
    public static ClipContext clip(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid) {
        // No entity is tied to the ray, so collision shapes that depend on an entity are taken as
        // for no entity.
        return new ClipContext(from, to, block, fluid, CollisionContext.empty());
    }

    /** The short grass block. */
    public static Block shortGrass() {
        return Blocks.SHORT_GRASS;
    }

    /** Whether the block renders as a solid cube; level and position are unused. */
    public static boolean solidRender(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isSolidRender();
    }

    /** Marks a chunk as needing to be saved. */
    public static void markUnsaved(ChunkAccess chunk) {
        chunk.markUnsaved();
    }

    /** Lowest section index of a level. */
    public static int minSection(LevelHeightAccessor level) {
        return level.getMinSectionY();
    }

    /** Puts an item on cooldown for the player, in ticks. */
    public static void cooldown(Player player, net.minecraft.world.item.Item item, int ticks) {
        // A new default stack of the item is passed, so the cooldown does not depend on the
        // player's actual stack.
        player.getCooldowns().addCooldown(new ItemStack(item), ticks);
    }

    /** Whether an item is still cooling down for the player. */
    public static boolean onCooldown(Player player, net.minecraft.world.item.Item item) {
        // Builds its stack the same way as cooldown, so both look up the same cooldown.
        return player.getCooldowns().isOnCooldown(new ItemStack(item));
    }

    /** A sound event's id. */
    public static net.minecraft.resources.Identifier soundId(net.minecraft.sounds.SoundEvent sound) {
        return sound.location();
    }

    /** A registry by key. */
    public static <T> net.minecraft.core.Registry<T> registry(
            net.minecraft.world.level.Level level,
            net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
        return level.registryAccess().lookupOrThrow(key);
    }

    /** A registry entry by registry and entry key. */
    public static <T> T registryValue(
            net.minecraft.world.level.Level level,
            net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registryKey,
            net.minecraft.resources.ResourceKey<T> key) {
        // Throws if either the registry or the entry is missing.
        return level.registryAccess().lookupOrThrow(registryKey).getOrThrow(key).value();
    }

    /** Adds a transient, additive attribute modifier. */
    public static void addTransientModifier(
            net.minecraft.world.entity.ai.attributes.AttributeInstance attribute,
            net.minecraft.resources.Identifier id, double value) {
        // Transient, so it is not saved with the entity. ADD_VALUE adds value to the attribute's
        // base. Adding an id that is already present throws, so remove it first when reapplying.
        attribute.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                id, value, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
    }

    public static void removeModifier(
            net.minecraft.world.entity.ai.attributes.AttributeInstance attribute,
            net.minecraft.resources.Identifier id) {
        // Takes the same id given to addTransientModifier.
        attribute.removeModifier(id);
    }

    /** The block registry as a lookup. */
    public static net.minecraft.core.HolderGetter<net.minecraft.world.level.block.Block> blockLookup() {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK;
    }

    /** Teleports the player to a position in the given level. */
    public static void teleport(
            net.minecraft.server.level.ServerPlayer player, net.minecraft.server.level.ServerLevel level,
            double x, double y, double z, float yRot, float xRot) {
        // An empty relative set makes the coordinates and rotation absolute.
        player.teleportTo(level, x, y, z, java.util.Set.of(), yRot, xRot, true);
    }

    /** Whether the entity is in water or rain. */
    public static boolean isInWaterOrRain(net.minecraft.world.entity.Entity entity) {
        return entity.isInWaterOrRain();
    }

    /** Whether it is dark outside. */
    public static boolean isNight(net.minecraft.world.level.Level level) {
        return level.isDarkOutside();
    }

    /** A white effect particle. */
    public static ParticleOptions effectParticle() {
        // -1 sets every bit, which is opaque white.
        return SpellParticleOption.create(ParticleTypes.EFFECT, -1, 1.0F);
    }

    /** The level's shared respawn position. */
    public static BlockPos sharedSpawn(net.minecraft.server.level.ServerLevel level) {
        return level.getRespawnData().pos();
    }

    /** Plays a sound to this player only, at their position. */
    public static void notifySound(
            net.minecraft.world.entity.player.Player player, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        // Only a server player has a connection. On the client nothing is played, and no other
        // player hears the sound.
        if (player instanceof ServerPlayer serverPlayer) {
            // The seed comes from the player's random, so repeated plays can vary.
            serverPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                    net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                    source, player.getX(), player.getY(), player.getZ(), volume, pitch,
                    player.getRandom().nextLong()));
        }
    }

    /** Whether mob spawning is enabled. */
    public static boolean mobSpawning(net.minecraft.server.level.ServerLevel level) {
        return level.getGameRules().get(GameRules.SPAWN_MOBS);
    }

    /** Time of the overworld clock. */
    public static long dayTime(net.minecraft.world.level.Level level) {
        return level.getOverworldClockTime();
    }

    /** Swings the main hand. */
    public static void swing(net.minecraft.world.entity.LivingEntity entity) {
        entity.swing(net.minecraft.world.InteractionHand.MAIN_HAND,
                net.minecraft.world.item.component.SwingAnimation.DEFAULT, false);
    }

    /** The text of every page of a book, written or still being written, one line each; empty for any other stack. */
    public static String bookText(ItemStack stack) {
        StringBuilder text = new StringBuilder();
        net.minecraft.world.item.component.WritableBookContent writable =
                stack.get(net.minecraft.core.component.DataComponents.WRITABLE_BOOK_CONTENT);
        if (writable != null) {
            writable.getPages(false).forEach(page -> text.append(page).append('\n'));
        }
        net.minecraft.world.item.component.WrittenBookContent written =
                stack.get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
        if (written != null) {
            written.getPages(false).forEach(page -> text.append(page.getString()).append('\n'));
        }
        return text.toString();
    }

    /** Gives a stack a custom name, shown as its hover name, and returns the stack. */
    public static ItemStack named(ItemStack stack, Component name) {
        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, name);
        return stack;
    }

    /** Random teleport that avoids blocks endermen cannot teleport to. */
    public static boolean randomTeleport(
            net.minecraft.world.entity.LivingEntity entity, double x, double y, double z, boolean particles) {
        return entity.randomTeleport(
                x, y, z, particles,
                net.minecraft.tags.BlockTags.ENDERMAN_DOES_NOT_TELEPORT_TO);
    }

    /**
     * Writes translated lines onto the front of a sign. A NullPointerException is swallowed only
     * while the sign has no level; otherwise it propagates.
     */
    public static void signText(
            net.minecraft.world.level.block.entity.SignBlockEntity sign, String[] translationKeys,
            net.minecraft.world.item.DyeColor color, boolean lit) {
        try {
            writeSignText(sign, translationKeys, color, lit);
        } catch (NullPointerException e) {
            // A null pointer raised while the sign has no level is dropped. With a level it is
            // rethrown, so real faults still surface.
            if (sign.getLevel() != null) {
                throw e;
            }
        }
    }

    private static void writeSignText(
            net.minecraft.world.level.block.entity.SignBlockEntity sign, String[] translationKeys,
            net.minecraft.world.item.DyeColor color, boolean lit) {
        // A sign always gets exactly four lines. Keys past the fourth are ignored, and missing
        // ones become empty lines.
        net.minecraft.network.chat.Component[] lines = new net.minecraft.network.chat.Component[4];
        for (int l = 0; l < 4; l++) {
            lines[l] = l < translationKeys.length
                    ? net.minecraft.network.chat.Component.translatable(translationKeys[l])
                    : net.minecraft.network.chat.Component.empty();
        }
        // The same lines are passed as both the unfiltered and the filtered text.
        sign.setText(new net.minecraft.world.level.block.entity.SignText(
                java.util.List.of(lines), java.util.List.of(lines), color, lit),
                net.minecraft.world.level.block.entity.SignTextSlot.FRONT);
    }
}
