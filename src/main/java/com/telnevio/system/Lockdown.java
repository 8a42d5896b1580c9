package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.entity.ScpEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

/**
 * Lockdown protocols, active for prey while a breach is live:
 * <ul>
 *   <li><b>Buddy system</b> — another living prey within reach slowly restores sanity.</li>
 *   <li><b>Hide</b> — crouching next to a barrel makes hunting SCPs farther than
 *       {@link #HIDE_SAFE} blocks away drop the player as target.</li>
 *   <li><b>Site threat report</b> — periodically reports how many SCPs are nearby.</li>
 *   <li><b>Adrenaline break</b> — at low health and low sanity, a burst of speed and
 *       resistance, once per cooldown.</li>
 * </ul>
 */
public final class Lockdown {

    private Lockdown() {}

    /** Buddy range: another prey this close pairs you up. */
    public static final double BUDDY_RANGE = 6.0;
    /** Hunters within this distance keep their target even while the player hides. */
    public static final double HIDE_SAFE = 5.0;
    /** Threat report range. */
    public static final int THREAT_RANGE = 64;
    /** Adrenaline break re-arms only after this long (ticks). */
    public static final long ADRENALINE_COOLDOWN = 1200;

    /** Last adrenaline-break time per player, so the trigger condition cannot spam it. */
    private static final Map<UUID, Long> LAST_RUSH = new HashMap<>();

    /** Protocols only ever fire while the breach is live. */
    public static void tickPlayer(ServerPlayer player) {
        ServerLevel level = player.level();
        if (!ScpEntity.isPrey(player) || !player.isAlive()) return;
        // The breach is always read from the overworld, so a prey in any dimension follows it.
        if (!BreachManager.isBreachActive(level.getServer().overworld())) return;
        buddy(player);
        if (player.isShiftKeyDown()) hide(level, player); // the crouch is the deliberate gesture
        // tickPlayer runs about once a second, so this fires roughly every 30 s. The entity id
        // staggers players.
        if ((level.getGameTime() / 20L + player.getId()) % 30L == 0L) threat(level, player);
        adrenaline(player);
    }

    /**
     * Buddy system: another living prey within {@link #BUDDY_RANGE} gives a small sanity boost.
     *
     * @return true if a buddy was in range
     */
    public static boolean buddy(ServerPlayer player) {
        Player mate = null;
        // Any one match is enough. At 0.5 per call and one call per second, a buddy gives about
        // 0.5 sanity per second.
        for (Player other : player.level().getEntitiesOfClass(Player.class,
                player.getBoundingBox().inflate(BUDDY_RANGE),
                p -> p != player && p.isAlive() && ScpEntity.isPrey(p))) {
            mate = other;
            break;
        }
        if (mate == null) return false;
        SanitySystem.addSanity(player, 0.5f);
        return true;
    }

    /** A barrel within one block of the player — close enough to duck behind. */
    public static boolean nearHidingSpot(ServerLevel level, BlockPos at) {
        // A 3x2x3 box around the player's feet and head level.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-1, 0, -1), at.offset(1, 1, 1))) {
            if (level.getBlockState(p).is(Blocks.BARREL)) return true;
        }
        return false;
    }

    /**
     * Hide: SCPs targeting a player who crouches at a barrel drop the target unless they
     * are within {@link #HIDE_SAFE} blocks.
     *
     * @return how many hunters were shaken off
     */
    public static int hide(ServerLevel level, ServerPlayer player) {
        if (!nearHidingSpot(level, player.blockPosition())) return 0;
        int shaken = 0;
        for (ScpEntity scp : level.getEntitiesOfClass(ScpEntity.class,
                player.getBoundingBox().inflate(32.0), e -> e.getTarget() == player)) {
            // Hunters at HIDE_SAFE or closer keep the target.
            if (scp.distanceTo(player) > HIDE_SAFE) {
                scp.setTarget(null);
                shaken++;
            }
        }
        // The hidden message is sent even when no hunter was shaken off.
        Compat.message(player, Component.translatable("message.telnevio.hidden")
                .withStyle(ChatFormatting.DARK_GRAY), true);
        return shaken;
    }

    /**
     * Site threat report — the number of living SCPs within {@link #THREAT_RANGE} blocks.
     *
     * @return the count reported
     */
    public static int threat(ServerLevel level, ServerPlayer player) {
        int count = level.getEntitiesOfClass(ScpEntity.class,
                player.getBoundingBox().inflate(THREAT_RANGE), e -> e.isAlive()).size();
        // 0 reads as low, 1 to 2 as elevated, and 3 or more as critical.
        String threatLevel = count == 0 ? "low" : count < 3 ? "elevated" : "critical";
        ChatFormatting color = count == 0 ? ChatFormatting.GREEN
                : count < 3 ? ChatFormatting.GOLD : ChatFormatting.DARK_RED;
        Compat.message(player, Component.translatable("message.telnevio.threat",
                Component.translatable("message.telnevio.threat." + threatLevel), count)
                .withStyle(color), true);
        return count;
    }

    /**
     * Adrenaline break: at low health and low sanity, a short burst of speed and resistance,
     * gated by a per-player cooldown.
     *
     * @return true if the break fired
     */
    public static boolean adrenaline(ServerPlayer player) {
        // For example, with 20 max health this needs health of 6 or less and sanity of 25 or less.
        boolean critical = player.getHealth() <= player.getMaxHealth() * 0.3f
                && SanitySystem.getSanity(player) <= 25.0f;
        if (!critical) return false;
        long now = player.level().getGameTime();
        Long last = LAST_RUSH.get(player.getUUID());
        // If the game time is ever below the stored stamp (a world whose gametime was reset),
        // the stamp is stale and must not lock out future breaks.
        if (last != null && now - last < ADRENALINE_COOLDOWN && now >= last) return false;
        // Entries are keyed by UUID and are only overwritten here, never removed.
        LAST_RUSH.put(player.getUUID(), now);
        // 100 ticks at amplifier 1 is Speed II for 5 s.
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 100, 1));       // Speed II, 5 s
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 100, 0));  // Resistance I, 5 s
        player.level().sendParticles(ParticleTypes.CRIT, player.getX(), player.getY() + 1.0,
                player.getZ(), 12, 0.4, 0.5, 0.4, 0.1);
        Compat.message(player, Component.translatable("message.telnevio.adrenaline")
                .withStyle(ChatFormatting.RED), true);
        return true;
    }
}
