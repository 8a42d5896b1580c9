package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.ScpConfig;
import com.telnevio.block.SecurityCameraBlock;
import com.telnevio.compat.ScpSavedData;
import com.telnevio.entity.ScpVision;
import com.telnevio.item.ClearanceProgrammerItem;
import com.telnevio.item.KeycardItem;
import com.telnevio.network.CctvOpenPayload;
import com.telnevio.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * CCTV network. Cameras are marked with a keycard or clearance programmer, up to 16 of them,
 * and bound to a terminal; using the terminal opens the screen listing those cameras.
 * <p>
 * The player's view is granted server-side, to one camera of that list, for as long as
 * they stay on it.
 */
public final class Cctv {

    /**
     * Key for the per-level saved data; changing it leaves existing terminal links behind under
     * the old name.
     */
    private static final String DATA_NAME = "telnevio_cctv";

    public static final int MAX_LINKS = 16;
    /** Horizontal sweep, in degrees either side of the facing. */
    public static final float SWEEP_DEGREES = 40;
    /**
     * sweepYaw writes the matching period as 180 ticks (9 s at 20 ticks a second), so the two must
     * change together.
     */
    public static final float SWEEP_SECONDS = 9;
    /** The angle the camera is pitched down at. */
    public static final float PITCH = 22.5f;

    /** Cameras a player has marked with a keycard but not yet bound to a terminal. */
    private static final Map<UUID, List<BlockPos>> MARKED = new HashMap<>();
    /**
     * Player UUID to the camera they are on. Held in memory only and emptied by clearAll.
     */
    private static final Map<UUID, Viewing> VIEWERS = new HashMap<>();

    /**
     * allowed is the terminal's camera list as it stood when the screen opened; later relinking
     * does not change it.
     */
    private record Viewing(Level level, BlockPos camera, List<BlockPos> allowed) {}

    private Cctv() {}

    // SAVED DATA

    private static Data data(ServerLevel level) {
        // One Data per level, created empty on first use.
        return ScpSavedData.get(level, DATA_NAME, Data::new, Data::load);
    }

    public static final class Data extends ScpSavedData {
        /**
         * Insertion-ordered, so terminals are written back in the order they were first linked.
         * Keys are immutable positions.
         */
        final Map<BlockPos, List<BlockPos>> links = new LinkedHashMap<>();

        @Override
        public CompoundTag write(CompoundTag tag) {
            ListTag list = new ListTag();
            links.forEach((terminal, cameras) -> {
                CompoundTag entry = new CompoundTag();
                Nbt.putBlockPos(entry, "Terminal", terminal);
                // Each camera is stored as a flat x, y, z triple: two cameras give six ints.
                int[] xyz = new int[cameras.size() * 3];
                for (int i = 0; i < cameras.size(); i++) {
                    xyz[i * 3] = cameras.get(i).getX();
                    xyz[i * 3 + 1] = cameras.get(i).getY();
                    xyz[i * 3 + 2] = cameras.get(i).getZ();
                }
                entry.putIntArray("Cameras", xyz);
                list.add(entry);
            });
            tag.put("Links", list);
            return tag;
        }

        static Data load(CompoundTag tag) {
            Data data = new Data();
            ListTag list = Nbt.getList(tag, "Links", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = Nbt.getCompound(list, i);
                int[] xyz = Nbt.getIntArray(entry, "Cameras");
                List<BlockPos> cams = new ArrayList<>();
                // Only whole triples are read; a 7-int array yields two cameras and ignores the
                // last int.
                for (int j = 0; j + 2 < xyz.length; j += 3) {
                    cams.add(new BlockPos(xyz[j], xyz[j + 1], xyz[j + 2]));
                }
                data.links.put(Nbt.getBlockPos(entry, "Terminal"), cams);
            }
            return data;
        }
    }

    // LOOK
    public static boolean isLinkTool(ItemStack stack) {
        return stack.getItem() instanceof KeycardItem || stack.getItem() instanceof ClearanceProgrammerItem;
    }

    /** The camera's sweep is phased off its position, so a row of them never pans in formation. */
    public static float sweepYaw(BlockPos pos, Direction facing, double time) {
        // The position's low 10 bits shift the phase by up to 1023 × 7 ticks. One full sweep takes
        // 180 ticks: with no offset, time 45 gives t = 0.25 and sin = 1, so the camera faces 40°
        // off its facing.
        double t = (time + (pos.asLong() & 1023) * 7.0) / 180.0;
        return facing.toYRot() + (float) Math.sin(t * Math.PI * 2) * SWEEP_DEGREES;
    }

    public static Vec3 look(BlockPos pos, BlockState state, double time) {
        // A positive pitch looks down in Minecraft's rotation convention.
        return Vec3.directionFromRotation(PITCH, sweepYaw(pos, state.getValue(SecurityCameraBlock.FACING), time));
    }

    /** The camera's glass, which the view — and the seeing — comes from. */
    public static Vec3 lens(BlockPos pos, Vec3 look) {
        // 0.75 along the look puts the lens past the block's side (about 0.69 horizontally at this
        // pitch), so the ray starts outside the camera's own block.
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.45, pos.getZ() + 0.5).add(look.scale(0.75));
    }

    // LINKING

    public static void mark(Player player, BlockPos camera) {
        // Marks belong to the player, not the level, and only live in memory.
        List<BlockPos> marked = MARKED.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
        // Duplicates and marks past MAX_LINKS are dropped without notice. The message still
        // reports the count.
        if (!marked.contains(camera) && marked.size() < MAX_LINKS) {
            marked.add(camera.immutable());
        }
        Compat.message(player, Component.translatable(
                "message.telnevio.cctv.marked", marked.size()).withStyle(ChatFormatting.AQUA), true);
    }

    public static int link(ServerLevel level, BlockPos terminal, Player player) {
        // The marks are used up even if none of them fit.
        List<BlockPos> marked = MARKED.remove(player.getUUID());
        // Creates an empty entry for the terminal even when nothing gets linked, in which case 0
        // is returned.
        List<BlockPos> cams = data(level).links.computeIfAbsent(terminal.immutable(), k -> new ArrayList<>());
        int range = ScpConfig.CCTV_MAX_DISTANCE.get();
        if (marked != null) {
            for (BlockPos cam : marked) {
                // The cast to double keeps range × range from overflowing int. Cameras that are
                // out of range or past the cap are discarded, not kept for a later link.
                if (!cams.contains(cam) && cams.size() < MAX_LINKS && cam.distSqr(terminal) <= (double) range * range) {
                    cams.add(cam);
                }
            }
        }
        data(level).setDirty();
        return cams.size();
    }

    public static void unlinkAll(ServerLevel level, BlockPos terminal) {
        data(level).links.remove(terminal);
        data(level).setDirty();
    }

    public static List<BlockPos> cameras(ServerLevel level, BlockPos terminal) {
        List<BlockPos> cams = data(level).links.get(terminal);
        if (cams == null) {
            return List.of();
        }
        // Cameras that are no longer there are dropped from the list.
        if (cams.removeIf(c -> level.isLoaded(c) && !(level.getBlockState(c).getBlock() instanceof SecurityCameraBlock))) {
            data(level).setDirty();
        }
        // A copy, so the client payload and the allowed list cannot alter the saved links.
        return List.copyOf(cams);
    }

    public static void useTerminal(ServerLevel level, BlockPos terminal, Player player, ItemStack stack) {
        // A link tool always links or clears, even while CCTV is disabled.
        if (isLinkTool(stack)) {
            if (player.isShiftKeyDown()) {
                unlinkAll(level, terminal);
                Compat.message(player, Component.translatable("message.telnevio.cctv.cleared")
                        .withStyle(ChatFormatting.GRAY), true);
            } else {
                Compat.message(player, Component.translatable(
                        "message.telnevio.cctv.linked", link(level, terminal, player))
                        .withStyle(ChatFormatting.GREEN), true);
            }
            return;
        }

        if (!ScpConfig.CCTV_ENABLED.get()) {
            Compat.message(player, Component.translatable("message.telnevio.cctv.disabled")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        List<BlockPos> cams = cameras(level, terminal);
        if (cams.isEmpty()) {
            Compat.message(player, Component.translatable("message.telnevio.cctv.none")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (player instanceof ServerPlayer sp) {
            // Viewing starts on the first camera, and this list becomes the set the player may
            // switch between.
            VIEWERS.put(sp.getUUID(), new Viewing(level, cams.get(0), cams));
            ModNetwork.sendTo(sp, new CctvOpenPayload(cams));
        }
    }

    /** Swapping cameras while looking is only legitimate between cameras of an open screen. */
    public static void view(ServerPlayer player, @Nullable BlockPos camera) {
        Viewing current = VIEWERS.get(player.getUUID());
        // An unknown or null camera ends viewing altogether rather than keeping the previous
        // camera.
        if (camera == null || current == null || !current.allowed().contains(camera)) {
            VIEWERS.remove(player.getUUID());
            return;
        }
        // Keeps the allowed set from the open screen and records the player's current level.
        VIEWERS.put(player.getUUID(), new Viewing(player.level(), camera, current.allowed()));
    }

    /**
     * Puts the player's view onto one specific camera, which is then the only camera
     * they may switch to.
     */
    public static void forceView(ServerPlayer player, BlockPos camera) {
        // Replaces any open screen's allowed list with just this camera.
        VIEWERS.put(player.getUUID(), new Viewing(player.level(), camera.immutable(), List.of(camera.immutable())));
    }

    public static void stopViewing(Player player) {
        VIEWERS.remove(player.getUUID());
    }

    /**
     * These maps are static and would otherwise outlive the server.
     */
    public static void clearAll() {
        VIEWERS.clear();
        MARKED.clear();
    }

    // WATCHING

    /**
     * Is any player looking at this entity through a camera?
     * Only looks at players actually on a camera.
     */
    public static boolean isSeenByCamera(LivingEntity target) {
        return watcherOf(target, false) != null;
    }

    /**
     * The player whose camera is on {@code target}, if any. With {@code face}, the target must
     * also be near the middle of the view and looking back at the camera.
     * <p><b>Line of sight is not optional here.</b>
     */
    @Nullable
    public static Player watcherOf(LivingEntity target, boolean face) {
        if (VIEWERS.isEmpty() || !ScpConfig.CCTV_ENABLED.get()) {
            return null;
        }
        Level level = target.level();
        double range = ScpConfig.CCTV_MAX_DISTANCE.get();
        for (var entry : VIEWERS.entrySet()) {
            Viewing v = entry.getValue();
            // A camera in another level or an unloaded chunk is skipped this time, not forgotten.
            if (v.level() != level || !level.isLoaded(v.camera())) {
                continue;
            }
            BlockState state = level.getBlockState(v.camera());
            if (!(state.getBlock() instanceof SecurityCameraBlock)) {
                continue;
            }
            // Only finds players in this same level, so a viewer who has changed dimension does
            // not count.
            Player viewer = level.getPlayerByUUID(entry.getKey());
            if (viewer == null || !viewer.isAlive()) {
                continue;
            }

            Vec3 look = look(v.camera(), state, level.getGameTime());
            Vec3 lens = lens(v.camera(), look);
            Vec3 point = face ? target.getEyePosition() : target.getBoundingBox().getCenter();

            Vec3 d = point.subtract(lens);
            double dist = d.length();
            // The lower bound keeps the normalising divisions below away from zero.
            if (dist > range || dist < 0.001) {
                continue;
            }
            if (face) {
                // The dot product is clamped because rounding can push it past ±1, and acos would
                // then give NaN.
                double angle = Math.acos(Math.max(-1, Math.min(1, look.dot(d.scale(1 / dist)))));
                // The target must be within 14° of the view's centre and facing the lens to within
                // a cosine of 0.2 (about 78°).
                if (angle > Math.toRadians(14.0) || target.getViewVector(1).dot(d.scale(-1 / dist)) < 0.2) {
                    continue;
                }
            } else if (!ScpVision.inFrustum(look, lens, point)) {
                continue;
            }
            if (!ScpVision.hasLineOfSight(level, lens, point, viewer)) {
                continue;
            }
            // The first match wins, and HashMap iteration order is arbitrary.
            return viewer;
        }
        return null;
    }
}
