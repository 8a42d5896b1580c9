package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.item.KeycardItem;
import com.telnevio.network.FacilityPayload;
import com.telnevio.network.ModNetwork;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.AlphaWarhead;
import com.telnevio.system.Cctv;
import com.telnevio.system.Facility;
import com.telnevio.system.TacticalVest;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.phys.BlockHitResult;

/**
 * A control console: opens and closes doors, locks down the area, restores power, runs the
 * extractors, opens the nearby cameras, cancels the warhead and reboots SCP-079.
 *
 * <p>Using it sends the console screen its status to the player.</p>
 */
public class ControlConsoleBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<ControlConsoleBlock> CODEC = MapCodec.unit(() -> null);

    /** Blocks from the terminal that procedures reach. */
    public static final int RANGE = 32;
    /** Ticks a lockdown holds a zone shut. */
    public static final int LOCKDOWN_TICKS = 1200;
    /** Clearance required for lockdown and warhead cancellation. */
    public static final int CLEARANCE = 4;

    public enum Action {
        OPEN_DOORS, CLOSE_DOORS, LOCKDOWN, RESTORE_POWER, EXTRACTORS, CAMERAS, CANCEL_WARHEAD, REBOOT_079
    }

    public ControlConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<ControlConsoleBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server sends the console screen its data; the client side simply reports
        // success.
        if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
            ModNetwork.sendTo(sp, new FacilityPayload("console", pos, status(sl),
                    AlphaWarhead.secondsLeft(sl)));
        }
        return Compat.success(level.isClientSide());
    }

    /** Status bit flags: 1 gas present, 2 blackout active, 4 cameras looping. */
    public static int status(ServerLevel level) {
        return (Facility.data(level).gas().isEmpty() ? 0 : 1)
                | (Facility.blackoutActive(level) ? 2 : 0)
                | (Facility.camerasLooping(level) ? 4 : 0);
    }

    /**
     * The player's clearance: the vest's card level, or the best keycard held in either hand,
     * whichever is higher.
     */
    public static int clearance(Player player) {
        // The vest level is the floor, so a weaker keycard in hand never lowers clearance.
        int best = TacticalVest.cardLevel(player);
        for (ItemStack stack : new ItemStack[]{player.getMainHandItem(), player.getOffhandItem()}) {
            if (stack.getItem() instanceof KeycardItem card) best = Math.max(best, card.clearance());
        }
        return best;
    }

    /**
     * Run one console procedure. Lockdown and warhead cancellation demand {@link #CLEARANCE}
     * unless the player is in creative. Returns false if the block is not a console, the player
     * is more than 8 blocks away, or clearance is refused.
     */
    public static boolean run(ServerLevel level, BlockPos pos, Player player, Action action) {
        if (!(level.getBlockState(pos).getBlock() instanceof ControlConsoleBlock)) return false;
        // 64 is 8 squared, measured to the block centre, so this allows at most 8 blocks.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) return false;

        boolean locked = action == Action.LOCKDOWN || action == Action.CANCEL_WARHEAD;
        // Creative players skip the clearance check. Every other action needs no clearance at all.
        if (locked && clearance(player) < CLEARANCE && !player.isCreative()) {
            Compat.message(player, Component.translatable("message.telnevio.access_denied", CLEARANCE)
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        Component result = switch (action) {
            case OPEN_DOORS -> Component.translatable("message.telnevio.console.doors_open",
                    Facility.setDoors(level, pos, RANGE, true, 0));
            case CLOSE_DOORS -> Component.translatable("message.telnevio.console.doors_closed",
                    Facility.setDoors(level, pos, RANGE, false, 0));
            case LOCKDOWN -> Component.translatable("message.telnevio.console.lockdown",
                    Facility.lockdown(level, pos, RANGE, LOCKDOWN_TICKS));
            case RESTORE_POWER -> Component.translatable("message.telnevio.console.power",
                    Facility.restorePower(level));
            // Extractors reach 48 blocks, wider than RANGE.
            case EXTRACTORS -> Component.translatable("message.telnevio.extractors_on",
                    Facility.vent(level, pos, 48));
            // A null result means a terminal was opened, so no chat line follows.
            case CAMERAS -> openCameras(level, pos, player);
            case CANCEL_WARHEAD -> {
                // A warhead with 10 seconds or fewer left cannot be cancelled and gets the same
                // reply as no warhead.
                if (AlphaWarhead.isArmed(level) && AlphaWarhead.secondsLeft(level) > AlphaWarhead.NO_RETURN) {
                    AlphaWarhead.cancel(level);
                    yield Component.translatable("message.telnevio.console.warhead_cancelled");
                }
                yield Component.translatable("message.telnevio.console.warhead_none");
            }
            case REBOOT_079 -> {
                Facility.reboot079(level);
                yield Component.translatable("message.telnevio.console.reboot");
            }
        };
        // A null result, from CAMERAS, skips the message.
        if (result != null) Compat.message(player, result.copy().withStyle(ChatFormatting.AQUA), true);
        // The beep plays for every procedure that passed the checks, including ones that found
        // nothing to do.
        level.playSound(null, pos, ModSounds.CONSOLE_BEEP.get(), SoundSource.BLOCKS, 0.8f, 1f);
        return true;
    }

    /**
     * Opens the first surveillance terminal found within 16 blocks (4 vertically). Returns null
     * when one was opened, otherwise a "no cameras" message.
     */
    private static Component openCameras(ServerLevel level, BlockPos pos, Player player) {
        // Scans a 33 by 9 by 33 box and opens the first terminal in iteration order. betweenClosed
        // reuses one mutable position, hence immutable() before the position is passed on.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-16, -4, -16), pos.offset(16, 4, 16))) {
            if (level.getBlockState(p).getBlock() instanceof SurveillanceTerminalBlock) {
                Cctv.useTerminal(level, p.immutable(), player, ItemStack.EMPTY);
                return null;
            }
        }
        return Component.translatable("message.telnevio.console.no_cameras");
    }
}
