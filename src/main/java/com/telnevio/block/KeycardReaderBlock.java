package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.item.ClearanceProgrammerItem;
import com.telnevio.item.KeycardItem;
import com.telnevio.item.Scp005Item;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.TacticalVest;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Wall-mounted keycard reader. It holds a clearance level (1-5); a swipe with
 * a card of at least that level is granted, briefly emits a redstone signal
 * and toggles the heavy doors around the reader. A lower card is denied.
 */
public class KeycardReaderBlock extends HorizontalDirectionalBlock {
    @SuppressWarnings("deprecation")
    public static final MapCodec<KeycardReaderBlock> CODEC = m_306223_(KeycardReaderBlock::new);

    /**
     * The range 1-5 is fixed by the property; setLevel clamps into it before writing.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 1, 5);

    public static final EnumProperty<Status> STATUS = EnumProperty.m_61587_("status", Status.class);

    /**
     * Set while access is granted; the reader then emits a redstone signal.
     * Cleared on the scheduled tick that returns the reader to IDLE.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    /** Doors within this radius of the reader are toggled by a swipe. */
    public static final int DOOR_RADIUS = 4;

    /**
     * These names are what block states store and models match on, so renaming one breaks states
     * already saved.
     */
    public enum Status implements StringRepresentable {
        IDLE("idle"), GRANTED("granted"), DENIED("denied");
        private final String name;

        Status(String name) { this.name = name; }

        @Override
        public String m_7912_() {
            return name;
        }
    }

    /**
     * Each shape is a 6x10 pixel plate, 2 deep, pressed against the wall side: a reader facing
     * NORTH hangs on the block to its south, hence z 14-16. Only horizontal facings occur, so the
     * lookup always finds a shape.
     */
    private static final Map<Direction, VoxelShape> SHAPES = Map.of(
            Direction.NORTH, Block.m_49796_(5, 3, 14, 11, 13, 16),
            Direction.SOUTH, Block.m_49796_(5, 3, 0, 11, 13, 2),
            Direction.WEST, Block.m_49796_(14, 3, 5, 16, 13, 11),
            Direction.EAST, Block.m_49796_(0, 3, 5, 2, 13, 11));

    public KeycardReaderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(LEVEL, 1)
                .m_61124_(STATUS, Status.IDLE)
                .m_61124_(POWERED, false));
    }

    @Override
    protected MapCodec<KeycardReaderBlock> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, LEVEL, STATUS, POWERED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Readers hang only on walls: a horizontal clicked face is used as is,
        // otherwise the reader turns to face the placer.
        Direction face = context.m_43719_();
        if (face.m_122434_().m_122478_()) face = context.m_8125_().m_122424_();
        BlockState state = m_49966_().m_61124_(f_54117_, face);
        // A reader with no sturdy wall behind it is refused by returning null.
        return state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.m_61143_(f_54117_));
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.m_61143_(f_54117_);
        BlockPos wall = pos.m_121945_(facing.m_122424_());
        // The wall is the block opposite the facing; its face toward the reader must be sturdy.
        return level.m_8055_(wall).m_60783_(level, wall, facing);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change on the wall side can drop the reader, turning it into the default state of
        // Blocks.f_50016_; other sides go to the default handling.
        return direction == state.m_61143_(f_54117_).m_122424_() && !state.m_60710_(level, pos)
                ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.m_41720_() instanceof ClearanceProgrammerItem) {
            // The programmer works whatever the reader's status, even while a result is showing.
            if (!level.m_5776_()) ClearanceProgrammerItem.program(level, pos, player);
            return ItemInteractionResult.sidedSuccess(level.m_5776_());
        }

        if (stack.m_41720_() instanceof KeycardItem card) {
            if (level.m_5776_()) return ItemInteractionResult.SUCCESS;

            // Creative + sneak sets the reader's level to the card's clearance.
            if (player.m_7500_() && player.m_6144_()) {
                // The card's clearance may lie outside 1-5; setLevel clamps it (7 becomes 5),
                // while the message shows the raw value.
                setLevel(level, pos, card.clearance());
                player.m_5661_(Component.m_237110_("message.telnevio.reader_level_set",
                        card.clearance()).m_130940_(ChatFormatting.YELLOW), true);
                return ItemInteractionResult.SUCCESS;
            }

            // While a result is showing, further swipes are swallowed until the scheduled tick
            // puts the reader back to IDLE, and the card is not worn.
            if (state.m_61143_(STATUS) != Status.IDLE) return ItemInteractionResult.CONSUME;

            swipe(state, (ServerLevel) level, pos, player, card.clearance());
            // Wear applies only after a real swipe, granted or denied, never on the creative
            // shortcut or a busy reader.
            Scp005Item.wear(stack, player, hand);
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Empty-handed use swipes the card level a tactical vest provides, if any;
     * otherwise the player is told which level the reader requires.
     */
    @SuppressWarnings("deprecation")
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // A vest level of 0 or below counts as no card.
        int vestCard = TacticalVest.cardLevel(player);
        if (vestCard > 0) {
            // A busy reader ignores the vest swipe, yet the use still reports success.
            if (!level.m_5776_() && state.m_61143_(STATUS) == Status.IDLE) {
                swipe(state, (ServerLevel) level, pos, player, vestCard);
            }
            return Compat.success(level.m_5776_());
        }
        if (!level.m_5776_()) {
            player.m_5661_(Component.m_237110_("message.telnevio.insert_card", state.m_61143_(LEVEL))
                    .m_130940_(ChatFormatting.GRAY), true);
        }
        return Compat.success(level.m_5776_());
    }

    /** Runs the card through this reader: deny shows red, grant toggles nearby doors. */
    @SuppressWarnings("deprecation")
    public void swipe(BlockState state, ServerLevel level, BlockPos pos, Player player, int cardLevel) {
        int required = state.m_61143_(LEVEL);
        // Equal levels pass: a level-3 card opens a level-3 reader.
        if (cardLevel < required) {
            level.m_7731_(pos, state.m_61124_(STATUS, Status.DENIED), 3);
            level.m_5594_(null, pos, ModSounds.KEYCARD_DENY.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            player.m_5661_(Component.m_237110_("message.telnevio.access_denied", required)
                    .m_130940_(ChatFormatting.RED), true);
            // A denial also resets after 20 ticks; the reader is never powered in this case.
            level.m_186460_(pos, this, 20);
            return;
        }
        // Power the reader and notify the neighbours so redstone reacts.
        level.m_7731_(pos, state.m_61124_(STATUS, Status.GRANTED)
                .m_61124_(POWERED, true), 3);
        level.m_5594_(null, pos, ModSounds.KEYCARD_ACCEPT.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        // state is the pre-swipe state, but only its facing is read, and the swipe does not change
        // it.
        updateNeighbours(state, level, pos);
        // Toggle the doors in range; the scheduled tick resets the reader to IDLE.
        toggleNearbyDoors(level, pos);
        level.m_186460_(pos, this, 20);
    }

    // ------------------------------------------------------------------
    // Zone and level helpers
    // ------------------------------------------------------------------

    /**
     * The highest level of any reader around a door's master block, or -1
     * when there is none in reach.
     */
    public static int connectedLevel(Level level, BlockPos master) {
        // -1 lets callers tell "no reader" apart from any real level, which is at least 1.
        int best = -1;
        // The box spans y -2..+3 around the master, the mirror of the -3..+2 box readers scan
        // around themselves, so any reader that reaches a door is counted here. That is 9x6x9 =
        // 486 positions per call.
        for (BlockPos p : BlockPos.m_121940_(
                master.m_7918_(-DOOR_RADIUS, -2, -DOOR_RADIUS),
                master.m_7918_(DOOR_RADIUS, 3, DOOR_RADIUS))) {
            BlockState s = level.m_8055_(p);
            if (s.m_60734_() instanceof KeycardReaderBlock) {
                best = Math.max(best, s.m_61143_(LEVEL));
            }
        }
        return best;
    }

    /** Sets this reader's level (clamped to 1-5) and re-locks the heavy doors around it. */
    public static void setLevel(Level level, BlockPos pos, int newLevel) {
        // Clamp before writing, since LEVEL accepts only 1-5: 0 becomes 1 and 9 becomes 5.
        newLevel = Math.max(1, Math.min(5, newLevel));
        BlockState state = level.m_8055_(pos);
        // Does nothing if the block at pos is no longer a reader.
        if (state.m_60734_() instanceof KeycardReaderBlock) {
            level.m_7731_(pos, state.m_61124_(LEVEL, newLevel), 3);
            // Runs after the write, so connectedLevel already sees this reader's new level.
            syncDoors(level, pos, newLevel);
        }
    }

    /**
     * Re-locks the heavy doors around a reader. A door answers to its
     * strongest panel, so when several readers cover one door it settles on
     * the highest of their levels — never below {@code newLevel}.
     */
    public static void syncDoors(Level level, BlockPos pos, int newLevel) {
        for (BlockPos p : BlockPos.m_121940_(
                pos.m_7918_(-DOOR_RADIUS, -3, -DOOR_RADIUS),
                pos.m_7918_(DOOR_RADIUS, 2, DOOR_RADIUS))) {
            BlockState s = level.m_8055_(p);
            // Only masters are acted on, so each door is handled once however many of its
            // positions lie in range.
            if (s.m_60734_() instanceof HeavyDoorBlock
                    && s.m_61143_(HeavyDoorBlock.PART) == 1) {
                BlockPos master = p.m_7949_();
                // The max with newLevel also covers a result of -1. Lowering this reader from 5 to
                // 2 while another reader at 4 covers the door leaves the door at 4.
                HeavyDoorBlock.setLock(level, master, Math.max(newLevel, connectedLevel(level, master)));
            }
        }
    }

    /** Toggles every heavy door within the swipe radius; returns how many moved. */
    public static int toggleNearbyDoors(Level level, BlockPos pos) {
        int toggled = 0;
        for (BlockPos p : BlockPos.m_121940_(
                pos.m_7918_(-DOOR_RADIUS, -3, -DOOR_RADIUS),
                pos.m_7918_(DOOR_RADIUS, 2, DOOR_RADIUS))) {
            BlockState s = level.m_8055_(p);
            if (s.m_60734_() instanceof HeavyDoorBlock
                    && s.m_61143_(HeavyDoorBlock.PART) == 1
                    && HeavyDoorBlock.toggle(level, p.m_7949_(), s)) toggled++;
        }
        return toggled;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Skips the write when the reader is already idle and unpowered, avoiding a needless
        // update.
        if (state.m_61143_(STATUS) != Status.IDLE || state.m_61143_(POWERED)) {
            level.m_7731_(pos, state.m_61124_(STATUS, Status.IDLE).m_61124_(POWERED, false),
                    3);
            // Passing the old powered state is fine because only its facing is read.
            updateNeighbours(state, level, pos);
        }
    }

    /** Notifies the neighbours of the reader and of the wall it hangs on. */
    private void updateNeighbours(BlockState state, Level level, BlockPos pos) {
        level.m_46672_(pos, this);
        level.m_46672_(pos.m_121945_(state.m_61143_(f_54117_).m_122424_()), this);
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return true;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.m_61143_(POWERED) ? 15 : 0;
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Direct signal only in the facing direction.
        return state.m_61143_(POWERED) && state.m_61143_(f_54117_) == direction ? 15 : 0;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Stays silent when pushed by a piston or when the new state is still this block, as on
        // every status change.
        if (movedByPiston || state.m_60713_(newState.m_60734_())) return;
        if (state.m_61143_(POWERED)) {
            updateNeighbours(state, level, pos);  // notify neighbours of signal loss
        }
        super.m_6810_(state, level, pos, newState, false);
    }

    /**
     * Bridges the single use callback to the item and empty-hand handlers above.
     */
    @SuppressWarnings({"deprecation", "unused"})
    @Override
    public InteractionResult m_6227_(BlockState scp_s, Level scp_l, BlockPos scp_p, Player scp_pl, InteractionHand scp_h, BlockHitResult scp_hit) { return ItemInteractionResult.legacyUse(this::scp_useItemOn, this::useWithoutItem, scp_s, scp_l, scp_p, scp_pl, scp_h, scp_hit); }
}
