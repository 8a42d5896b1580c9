/*
 * Shows one item inside a glass case without a block entity. The item on show is a floating,
 * tagged ItemEntity placed in the block's space, and display() finds it again by searching that
 * cube for the tag. put and take are the only places that create or remove it: using the case with
 * an item puts one unit on show, and an empty-handed use takes it back. Random ticks call study,
 * which rolls once per tick between a research-data drop and a flare or capsule breach. Removing
 * the block drops the shown item as a normal item entity.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.item.ContainmentCapsuleItem;
import com.telnevio.item.ScpObjectItem;
import com.telnevio.registry.ModItems;
import com.telnevio.system.SanitySystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A glass case that shows one item as a floating, tagged item entity inside it. On each random
 * tick an SCP object or filled containment capsule on show is studied: usually it yields
 * research data, but it may flare or, for capsules, breach and release its occupant.
 */
public class DisplayCaseBlock extends Block {

    public static final MapCodec<DisplayCaseBlock> CODEC = MapCodec.unit(() -> null);
    /**
     * This tag is the only link between a case and its item; untagged items lying inside the cube
     * are ignored by display().
     */
    public static final String TAG = "telnevio.display";

    /** Outline of the whole case. */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 16, 15);

    /** Hollow glass box: base, lid and four walls, leaving the interior empty for the shown item. */
    private static final VoxelShape COLLISION = Shapes.or(
            Block.box(1, 0, 1, 15, 4, 15),
            Block.box(1, 15, 1, 15, 16, 15),
            Block.box(1, 4, 1, 2, 15, 15),
            Block.box(14, 4, 1, 15, 15, 15),
            Block.box(2, 4, 1, 14, 15, 2),
            Block.box(2, 4, 14, 14, 15, 15));

    public DisplayCaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<DisplayCaseBlock> codec() {
        return CODEC;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return COLLISION;
    }

    /** The display entity inside the case, if anything is on show. */
    @Nullable
    public static ItemEntity display(Level level, BlockPos pos) {
        // The search box is the unit cube at pos, where put spawns the item at y + 0.3. If several
        // tagged items are found, only the first is used.
        List<ItemEntity> found = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos),
                e -> e.entityTags().contains(TAG));
        return found.isEmpty() ? null : found.get(0);
    }

    public static ItemStack shown(Level level, BlockPos pos) {
        ItemEntity e = display(level, pos);
        return e == null ? ItemStack.EMPTY : e.getItem();
    }

    /** Put one unit of {@code stack} on show. Returns whether it was placed. */
    public static boolean put(ServerLevel level, BlockPos pos, ItemStack stack) {
        // A case holds one item, so an empty stack or an occupied case is refused.
        if (stack.isEmpty() || display(level, pos) != null) return false;
        // The caller's stack is copied rather than changed here; scp_useItemOn shrinks it
        // separately.
        ItemStack one = stack.copy();
        one.setCount(1);
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
                one, 0, 0, 0);
        // No gravity, no pickup, unlimited lifetime and invulnerability keep the item in place
        // until take() discards it.
        item.setNoGravity(true);
        item.setNeverPickUp();
        item.setUnlimitedLifetime();
        item.setPermanentlyInvulnerable(true);
        item.setDeltaMovement(Vec3.ZERO);
        item.addTag(TAG);
        // put reports false if the level refuses to add the entity, and the caller then consumes
        // nothing.
        return level.addFreshEntity(item);
    }

    /** Remove whatever is on show and return it. */
    public static ItemStack take(Level level, BlockPos pos) {
        ItemEntity e = display(level, pos);
        if (e == null) return ItemStack.EMPTY;
        // The stack is copied before the entity is discarded, so the caller gets a stack
        // independent of the removed entity.
        ItemStack out = e.getItem().copy();
        e.discard();
        return out;
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // An occupied case takes nothing and returns the result that defers to default block
        // interaction.
        if (display(level, pos) != null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (level instanceof ServerLevel sl && put(sl, pos, stack)) {
            // Players with instabuild keep their stack; everyone else loses the one unit put on
            // show.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1f, 0.9f);
            // The study hint is sent only for items that study() will actually work on.
            if (studied(shown(level, pos))) {
                Compat.message(player, Component.translatable("message.telnevio.display.study")
                        .withStyle(ChatFormatting.AQUA), true);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            ItemStack out = take(level, pos);
            // An empty case returns PASS on the server instead of success.
            if (out.isEmpty()) return InteractionResult.PASS;
            // When the inventory cannot hold the item, it is dropped at the player instead.
            if (!player.getInventory().add(out)) player.drop(out, false, Prediction.SERVER_ONLY);
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 1f, 0.9f);
        }
        return Compat.success(level.isClientSide());
    }

    /** Whether this item is studied at all: SCP objects and filled capsules only. */
    public static boolean studied(ItemStack stack) {
        return stack.getItem() instanceof ScpObjectItem || ContainmentCapsuleItem.isFull(stack);
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        // Every case ticks randomly; study() returns 0 straight away for an empty case or an item
        // that is not studied.
        return true;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        study(level, pos, random);
    }

    /**
     * One study tick. Returns 0 if nothing was studied, 1 if research data was produced,
     * 2 on a flare and 3 on a capsule breach.
     */
    public static int study(ServerLevel level, BlockPos pos, RandomSource random) {
        ItemEntity e = display(level, pos);
        if (e == null) return 0;
        // Motion is zeroed each tick so the gravity-free item stays in place.
        e.setDeltaMovement(Vec3.ZERO);
        ItemStack stack = e.getItem();
        if (!studied(stack)) return 0;

        boolean capsule = ContainmentCapsuleItem.isFull(stack);
        int threat = capsule ? ContainmentCapsuleItem.threat(stack) : 0;
        // For example, a capsule with threat 2 has risk 0.04 + 2 × 0.03 = 0.10, a 10% chance per
        // tick; a non-capsule item always uses 6%.
        float risk = capsule ? 0.04f + threat * 0.03f : 0.06f;
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.05;
        double z = pos.getZ() + 0.5;

        // One roll decides the outcome: below risk means a breach or flare, otherwise research
        // data.
        if (random.nextFloat() < risk) {
            if (capsule) {
                // release is given a copy, and that copy, as release leaves it, becomes the item
                // the case keeps showing.
                ItemStack shell = stack.copy();
                Entity out = ContainmentCapsuleItem.release(shell, level, pos.above(), true);
                e.setItem(shell);
                level.playSound(null, pos, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.2f, 0.7f);
                // When release returns no entity, the breach message names it as "?".
                warn(level, pos, Component.translatable("message.telnevio.display.breach",
                        out == null ? Component.literal("?") : out.getDisplayName())
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), 10f);
                return 3;
            }
            // A flare only warns players: it spawns nothing and uses a smaller sanity shock than a
            // breach (6 against 10).
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, pos.getY() + 0.5, z, 30, 0.35, 0.35, 0.35, 0.2);
            level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1f, 0.5f);
            warn(level, pos, Component.translatable("message.telnevio.display.flare", stack.getHoverName())
                    .withStyle(ChatFormatting.LIGHT_PURPLE), 6f);
            return 2;
        }

        // For example, a capsule with threat 2 yields 1 + 2 = 3 research data, while an SCP object
        // always yields 1.
        int count = capsule ? 1 + threat : 1;
        // The data spawns at y + 1.05, above the case's lid at height 16, with a small upward
        // push, so it lands outside the glass rather than inside it.
        ItemEntity data = new ItemEntity(level, x, y, z,
                new ItemStack(ModItems.RESEARCH_DATA.get(), count), 0, 0.15, 0);
        level.addFreshEntity(data);
        level.sendParticles(ParticleTypes.ENCHANT, x, pos.getY() + 0.6, z, 12, 0.3, 0.3, 0.3, 0.5);
        level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.4f, 1.6f);
        return 1;
    }

    private static void warn(ServerLevel level, BlockPos pos, Component text, float sanity) {
        // Every server player inside the block's box grown by 10 in each direction gets the
        // message and a sanity shock of the given amount.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, new AABB(pos).inflate(10))) {
            Compat.message(player, text, false);
            SanitySystem.shock(player, sanity);
        }
    }

    /**
     * take() discards the floating display entity, and an ordinary item entity with the same stack
     * replaces it so players can pick it up.
     */
    private static void dropShown(Level level, BlockPos pos) {
        if (level.isClientSide()) return;
        ItemStack out = take(level, pos);
        if (!out.isEmpty()) level.addFreshEntity(
                new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5, out));
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Removing the block drops the shown item, so no floating display entity is left behind in
        // empty space.
        dropShown(level, pos);
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // The compat result from scp_useItemOn is unwrapped into the platform's InteractionResult.
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }
}
