package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Night shift protocols:
 * <ul>
 *   <li><b>Med bay</b> — standing near a white bed or a brewing stand grants
 *       Regeneration while hurt.</li>
 *   <li><b>Breach scanner</b> — crouching at a terminal reports how many SCPs are within
 *       {@link #SCAN_RANGE} blocks and the distance and direction of the nearest one.</li>
 *   <li><b>Shift report</b> — once per Minecraft day a status line reaches every prey,
 *       rewarding XP and a little sanity.</li>
 * </ul>
 */
public final class NightShift {

    private NightShift() {}

    /** Breach scanner report radius. */
    public static final int SCAN_RANGE = 48;
    /** Per-player scanner cooldown (ticks). */
    public static final long SCAN_COOLDOWN = 200;
    /** Shift report reward. */
    public static final int SHIFT_XP = 20;

    private static long lastReportDay = -1;
    private static final Map<UUID, Long> LAST_SCAN = new HashMap<>();

    /** Fires the shift report once per day, early in the morning, from day 1 on. */
    public static void tick(ServerLevel overworld) {
        long day = Compat.dayTime(overworld);
        long dayOfCycle = day / 24000L;
        // Day 0 never reports. Later days report only in the first 1000 ticks of the day.
        if (dayOfCycle < 1 || dayOfCycle == lastReportDay || day % 24000L >= 1000L) return;
        // Recorded before the report, so a day with no living prey still counts as done.
        lastReportDay = dayOfCycle;
        report(overworld, dayOfCycle);
    }

    private static final int REFRESH_INTERVAL = 100;  // med scan every 5 s...
    private static final int REFRESH_WINDOW = 20;     // ...for one second

    /** Hooks: the med bay heals in a refreshed window, the terminal scans while crouching. */
    public static void tickPlayer(ServerPlayer player) {
        ServerLevel level = player.level();
        // tickPlayer only runs when (tickCount + id) % 20 == 0, so this value is 0, 20, 40, 60 or
        // 80. Only 0 passes, which is once every 5 s.
        if ((player.tickCount + player.getId()) % REFRESH_INTERVAL < REFRESH_WINDOW) medBay(player);
        if (player.isShiftKeyDown() && nearTerminal(level, player.blockPosition())) {
            Long last = LAST_SCAN.get(player.getUUID());
            // Re-arm if the game time ever runs below the stored stamp (a clock-warped world) —
            // a stale arm must never lock the scanner out permanently.
            if (last == null || level.getGameTime() - last >= SCAN_COOLDOWN || level.getGameTime() < last) {
                LAST_SCAN.put(player.getUUID(), level.getGameTime());
                scan(level, player);
            }
        }
    }

    /**
     * Med bay: within 3 blocks of a white bed or a brewing stand, a hurt player gets
     * Regeneration I for 5.5 s.
     *
     * @return true if healing was applied
     */
    public static boolean medBay(ServerPlayer player) {
        // Players at full health are skipped before any block scan.
        ServerLevel level = player.level();
        if (player.getHealth() >= player.getMaxHealth()) return false;
        BlockPos at = player.blockPosition();
        // A 7x3x7 box. Either half of a white bed matches.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-3, -1, -3), at.offset(3, 1, 3))) {
            BlockState state = level.getBlockState(p);
            if (state.is(Blocks.BED.pick(DyeColor.WHITE)) || state.is(Blocks.BREWING_STAND)) {
                // 110 ticks outlasts the 100-tick refresh, so Regeneration does not lapse between
                // refreshes.
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 110, 0));
                level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.8,
                        player.getZ(), 1, 0.2, 0.1, 0.2, 0.0);
                return true;
            }
        }
        return false;
    }

    /** Is a terminal block in arm's reach? */
    public static boolean nearTerminal(ServerLevel level, BlockPos at) {
        // A 5x4x5 box, from one block below the feet to two above.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-2, -1, -2), at.offset(2, 2, 2))) {
            if (level.getBlockState(p).is(ModBlocks.TERMINAL.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The scanner report: SCP count in range and the bearing to the nearest one, taken from
     * whichever axis of its offset dominates.
     *
     * @return the number of SCPs caught on the scan
     */
    public static int scan(ServerLevel level, ServerPlayer player) {
        ScpEntity nearest = null;
        int found = 0;
        for (ScpEntity scp : level.getEntitiesOfClass(ScpEntity.class,
                new AABB(player.blockPosition()).inflate(SCAN_RANGE), e -> e.isAlive())) {
            found++;
            if (nearest == null || scp.distanceToSqr(player) < nearest.distanceToSqr(player)) nearest = scp;
        }
        Compat.notifySound(player, ModSounds.PA_CUT.get(), SoundSource.BLOCKS, 0.5f, 1.6f);
        Component report;
        if (nearest == null) {
            report = Component.translatable("message.telnevio.scan.clear").withStyle(ChatFormatting.GREEN);
        } else {
            double dx = nearest.getX() - player.getX();
            double dz = nearest.getZ() - player.getZ();
            // The larger axis decides the direction. Ties go to north/south, with +x as east and
            // +z as south.
            String dir = Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? "east" : "west") : (dz > 0 ? "south" : "north");
            report = Component.translatable("message.telnevio.scan.found",
                    found, nearest.getDisplayName(), (int) Math.sqrt(nearest.distanceToSqr(player)),
                    Component.translatable("message.telnevio.dir." + dir)).withStyle(ChatFormatting.RED);
        }
        Compat.message(player, report, true);
        return found;
    }

    /**
     * The once-a-day status line to every living prey: PA sound, message, XP and sanity.
     *
     * @return how many players were reported to
     */
    public static int report(ServerLevel level, long day) {
        int reported = 0;
        for (ServerPlayer player : level.players()) {
            if (!ScpEntity.isPrey(player) || !player.isAlive()) continue;
            // Only living prey get the sound, XP and sanity.
            Compat.notifySound(player, ModSounds.PA_POWER.get(), SoundSource.AMBIENT, 0.6f, 1.1f);
            Compat.message(player, Component.translatable("message.telnevio.shift.report", day)
                    .withStyle(ChatFormatting.AQUA), false);
            player.giveExperiencePoints(SHIFT_XP);
            SanitySystem.addSanity(player, 5.0f);
            reported++;
        }
        return reported;
    }
}
