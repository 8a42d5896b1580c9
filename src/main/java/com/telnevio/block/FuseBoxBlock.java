/*
 * Defines a wall-facing fuse box whose state holds a facing and a BROKEN flag. Right-clicking it
 * runs only on the server: a toolkit on a broken box sends a network payload to that player, while
 * any other use reports the box's status as a chat message. On the client, animateTick reads the
 * same flag to draw particles in front of the box. useItemOn forwards to scp_useItemOn and returns
 * the vanilla result unwrapped from the compat result.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.item.ToolkitItem;
import com.telnevio.network.FacilityPayload;
import com.telnevio.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Fuse box. Using a toolkit on a broken box sends the player a wire payload;
 * on a working box it reports that the fuse is fine. Broken boxes spark and
 * smoke.
 */
public class FuseBoxBlock extends HorizontalDirectionalBlock {
    /**
     * simpleCodec builds the codec from the constructor that takes only Properties.
     */
    @SuppressWarnings("deprecation")
    public static final MapCodec<FuseBoxBlock> CODEC = simpleCodec(FuseBoxBlock::new);
    /**
     * Selects the toolkit branch in scp_useItemOn, the message and colour in useWithoutItem, and
     * whether particles appear.
     */
    public static final BooleanProperty BROKEN = BooleanProperty.create("broken");

    public FuseBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The super constructor has already built stateDefinition through
        // createBlockStateDefinition, so both properties can be set here; a new box starts facing
        // north and not broken.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(BROKEN, false));
    }

    @Override
    protected MapCodec<FuseBoxBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property used with setValue must be added here, or setValue throws
        // IllegalArgumentException.
        builder.add(FACING, BROKEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front turns toward the placer: a player looking east places a box facing west.
        // BROKEN keeps its default of false.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any item that is not a toolkit goes on to default handling without touching the box.
        if (!(stack.getItem() instanceof ToolkitItem)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client only returns the sided result; the payload and the message come from the
        // server.
        if (!level.isClientSide()) {
            if (state.getValue(BROKEN)) {
                // Packets can be sent only to a ServerPlayer, so any other Player gets no payload.
                if (player instanceof ServerPlayer sp) {
                    // The third argument is the packed position XORed with the game time and cut
                    // to its low 32 bits by the cast; for example 5 ^ 3 gives 6.
                    ModNetwork.sendTo(sp, new FacilityPayload("wire", pos,
                            (int) (pos.asLong() ^ level.getGameTime()), 0));
                }
            } else {
                Compat.message(player, Component.translatable("message.telnevio.fuse_ok").withStyle(ChatFormatting.GREEN), true);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // BROKEN is read twice so that the message key and the colour always agree: red for
        // broken, green for fine.
        if (!level.isClientSide()) {
            Compat.message(player,
                    Component.translatable(state.getValue(BROKEN) ? "message.telnevio.fuse_broken"
                            : "message.telnevio.fuse_ok")
                            .withStyle(state.getValue(BROKEN) ? ChatFormatting.RED : ChatFormatting.GREEN),
                    true);
        }
        return Compat.success(level.isClientSide());
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only broken boxes emit, and only on about one call in three.
        if (!state.getValue(BROKEN) || random.nextInt(3) != 0) return;
        Direction dir = state.getValue(FACING);
        // Starting from the block centre, the 0.55 step along the facing puts the particle just
        // past the front face, and the jitter adds -0.3 to +0.3. Facing north (stepZ -1, stepX 0)
        // gives z = pos.z - 0.05 with jitter and x = centre with jitter.
        double x = pos.getX() + 0.5 + dir.getStepX() * 0.55 + (random.nextDouble() - 0.5) * 0.6;
        double z = pos.getZ() + 0.5 + dir.getStepZ() * 0.55 + (random.nextDouble() - 0.5) * 0.6;
        // Sparks appear between 0.3 and 0.8 above the block base and drift slowly upward.
        level.addParticle(ParticleTypes.ELECTRIC_SPARK, x,
                pos.getY() + 0.3 + random.nextDouble() * 0.5, z, 0.0, 0.05, 0.0);
        // One spark frame in four also smokes at the top height, so about one call in twelve
        // overall.
        if (random.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.SMOKE, x, pos.getY() + 0.8, z, 0.0, 0.02, 0.0);
        }
    }

    /**
     * Hands the item use to the item handler above; an empty hand goes on to useWithoutItem.
     */
    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                       Player player, InteractionHand hand, BlockHitResult hit) {
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }
}
