/*
 * Runs a wall-mounted plaque whose block state stores both its horizontal facing and one Subject,
 * so each placed plaque keeps its own subject without a block entity. Placement takes the facing
 * from the clicked wall face, and canSurvive then requires a sturdy face on the block behind it.
 * updateShape turns the plaque into air when that supporting block stops qualifying. A plain use
 * prints two translated chat lines built from the subject's serialized name. Shift-use by a player
 * with build rights steps the subject forward in enum order instead.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wall-mounted plaque. Right-click to read the title and procedures of the subject it
 * documents; shift+right-click (with build rights) to cycle to the next subject.
 *
 * <p>Mounts on walls and drops off when the supporting wall is removed.</p>
 */
public class ContainmentPlaqueBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<ContainmentPlaqueBlock> CODEC = MapCodec.unit(() -> null);
    /**
     * The subject is part of the block state, so the Subject enum's declaration order is also the
     * order that shift-use cycles through.
     */
    public static final EnumProperty<Subject> SUBJECT = EnumProperty.create("subject", Subject.class);

    /**
     * Each serialized name is also the middle of the translation keys read when the plaque is
     * used: plaque.telnevio.<name>.title and .procedures.
     */
    public enum Subject implements StringRepresentable {
        /**
         * Order matters here: cycling advances by ordinal and wraps from the last constant back to
         * the first, so inserting or reordering constants changes the cycle. The serialized names
         * are what the stored block states are written with.
         */
        SCP173("scp173"), SCP096("scp096"), SCP106("scp106"), SCP939("scp939"),
        SCP049("scp049"), SCP966("scp966"), SCP999("scp999"), SCP131("scp131"),
        SCP682("scp682"), SCP457("scp457"), SCP1048("scp1048"), SCP1499("scp1499"),
        SCP1471("scp1471"), SCP3199("scp3199"), SCP3008("scp3008"),
        SCP073("scp073"), SCP914("scp914"), SCP012("scp012"), SCP063("scp063"),
        SCP458("scp458"), SCP662("scp662"), SCP507("scp507"), SCP343("scp343"),
        SCP504("scp504"), SCP178("scp178"), SCP261("scp261"),
        SCP1609("scp1609"), SCP529("scp529"), SCP2006("scp2006"), SCP035("scp035");

        private final String name;
        Subject(String name) { this.name = name; }
        @Override public String getSerializedName() { return name; }
    }

    /** A 1px-thick plate against the wall behind it, per facing. */
    private static final Map<Direction, VoxelShape> SHAPES = Map.of(
            Direction.NORTH, Block.box(2, 4, 15, 14, 12, 16),
            Direction.SOUTH, Block.box(2, 4, 0, 14, 12, 1),
            Direction.WEST, Block.box(15, 4, 2, 16, 12, 14),
            Direction.EAST, Block.box(0, 4, 2, 1, 12, 14));

    /**
     * Placement overrides only FACING, so every newly placed plaque starts on the first subject.
     */
    public ContainmentPlaqueBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SUBJECT, Subject.SCP173));
    }

    @Override
    protected MapCodec<ContainmentPlaqueBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SUBJECT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Clicking the side of a wall gives that face as FACING, so the plaque faces away from the
        // wall it touches. A floor or ceiling click has no horizontal face, so the plaque faces
        // back toward the player instead.
        Direction face = ctx.getClickedFace();
        if (face.getAxis().isVertical()) face = ctx.getHorizontalDirection().getOpposite();
        BlockState state = defaultBlockState().setValue(FACING, face);
        // Returning null cancels the placement when nothing sturdy is behind the chosen facing.
        return state.canSurvive(ctx.getLevel(), ctx.getClickedPos()) ? state : null;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // FACING only takes horizontal values, so it always matches one of the four SHAPES keys.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // The supporting block sits one step behind the plaque, and its face pointing toward the
        // plaque must be sturdy. For example, FACING north checks the north face of the block at
        // pos.south().
        BlockPos wall = pos.relative(facing.getOpposite());
        return level.getBlockState(wall).isFaceSturdy(level, wall, facing);
    }

    @Override
    public BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only an update from the wall side can break the plaque; updates from every other side
        // fall through to the default handling.
        return direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player.isShiftKeyDown() && player.getAbilities().mayBuild) {
            // The modulo wraps the index around the 30 subjects: ordinal 29 gives (29 + 1) % 30 =
            // 0, the first subject.
            Subject next = Subject.values()[(state.getValue(SUBJECT).ordinal() + 1) % Subject.values().length];
            // Flag 3 both notifies neighbours and sends the changed state to clients.
            level.setBlock(pos, state.setValue(SUBJECT, next), 3);
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 0.6f, 1.0f);
            return Compat.success(level.isClientSide());
        }
        // The chat lines are sent only on the server, so the player sees them once, while both
        // sides still report success.
        if (!level.isClientSide()) {
            String base = "plaque.telnevio." + state.getValue(SUBJECT).getSerializedName();
            Compat.message(player, Component.translatable(base + ".title").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            Compat.message(player, Component.translatable(base + ".procedures").withStyle(ChatFormatting.GRAY), false);
        }
        return Compat.success(level.isClientSide());
    }
}
