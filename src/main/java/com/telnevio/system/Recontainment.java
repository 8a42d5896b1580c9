package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Recontainment orders during a breach. Every {@value #INTERVAL} ticks each prey without
 * an open order is assigned the nearest SCP, which is marked glowing; killing it before
 * the deadline rewards sanity, regeneration and XP, letting it survive costs sanity.
 */
public final class Recontainment {

    private Recontainment() {}

    /** Ticks between order rounds. */
    public static final long INTERVAL = 1200;
    /** How long an order stays open (ticks). */
    public static final int WINDOW = 1200;
    /** Only SCPs within this range of a player draw an order. */
    public static final double RANGE = 48.0;
    /** Sanity restored for a confirmed kill. */
    public static final float REWARD_SANITY = 25.0f;
    public static final int REWARD_XP = 30;
    /** Sanity shock for a failed order. */
    public static final float FAIL_SANITY = 4.0f;

    /** A live order on one player: which SCP to put down, and when the window shuts. */
    public static final class Order {
        /**
         * The target is fixed for the life of the order.
         */
        public final ScpEntity target;
        public long deadline;

        Order(ScpEntity target, long deadline) {
            this.target = target;
            this.deadline = deadline;
        }
    }

    private static final Map<UUID, Order> ORDERS = new HashMap<>();

    public static void reset() { ORDERS.clear(); }

    public static Order order(ServerPlayer player) { return ORDERS.get(player.getUUID()); }

    /**
     * Resolve open orders, then — every {@link #INTERVAL} ticks — issue new ones to prey
     * without an order.
     *
     * @param elapsed ticks since the breach began; negative clears all orders
     * @return how many orders were confirmed this pass
     */
    public static int tick(ServerLevel level, long elapsed) {
        int confirmed = 0;
        for (ServerPlayer player : level.players()) {
            // The check runs before issuing, so an order closed in this pass frees the player for
            // a new one in the same pass.
            confirmed += check(level, player);
            // New orders go out only on positive multiples of INTERVAL, for example elapsed 1200
            // or 2400, and never at 0.
            if (elapsed > 0 && elapsed % INTERVAL == 0 && ScpEntity.isPrey(player)
                    && !ORDERS.containsKey(player.getUUID())) {
                issue(level, player);
            }
        }
        // Clearing happens after the loop, so open orders are still resolved in this pass first.
        if (elapsed < 0) ORDERS.clear();
        return confirmed;
    }

    /** Pick the SCP nearest the player, mark it, and open the clock. Null if none in range. */
    public static ScpEntity issue(ServerLevel level, ServerPlayer player) {
        ScpEntity target = null;
        double best = Double.MAX_VALUE;
        for (ScpEntity scp : level.getEntitiesOfClass(ScpEntity.class,
                new AABB(player.blockPosition()).inflate(RANGE), e -> e.isAlive())) {
            double d = scp.distanceToSqr(player);
            if (d < best) { best = d; target = scp; }
        }
        if (target == null) return null;

        // The glow lasts exactly as long as the order. Several players can be ordered onto the
        // same SCP.
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, WINDOW, 0));
        ORDERS.put(player.getUUID(), new Order(target, level.getGameTime() + WINDOW));
        Compat.notifySound(player, ModSounds.PA_LOCKDOWN.get(), SoundSource.AMBIENT, 1.0f, 1.1f);
        // WINDOW / 20 shows 60 seconds.
        Compat.message(player, Component.translatable("message.telnevio.recontain.order",
                target.getDisplayName(), WINDOW / 20).withStyle(ChatFormatting.GOLD), true);
        return target;
    }

    /**
     * Resolve one player's open order: confirm the kill when the target died, or close the
     * order when the target was removed or the deadline passed.
     *
     * @return 1 if the kill was confirmed this pass, else 0
     */
    public static int check(ServerLevel level, ServerPlayer player) {
        Order order = ORDERS.get(player.getUUID());
        if (order == null) return 0;
        ScpEntity t = order.target;

        // Only a death counts — not a despawn or other removal.
        if (!t.isAlive() && (t.isDeadOrDying() || t.getRemovalReason() == Entity.RemovalReason.KILLED)) {
            ORDERS.remove(player.getUUID());
            SanitySystem.addSanity(player, REWARD_SANITY);
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
            player.giveExperiencePoints(REWARD_XP);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0,
                    player.getZ(), 12, 0.5, 0.6, 0.5, 0.0);
            Compat.message(player, Component.translatable("message.telnevio.recontain.done",
                    t.getDisplayName()).withStyle(ChatFormatting.GREEN), true);
            return 1;
        }
        // Removed without dying, or the window ran out with the target standing.
        if (t.isRemoved() || level.getGameTime() >= order.deadline) {
            ORDERS.remove(player.getUUID());
            if (!t.isRemoved()) {
                SanitySystem.shock(player, FAIL_SANITY);
                Compat.message(player, Component.translatable("message.telnevio.recontain.failed",
                        t.getDisplayName()).withStyle(ChatFormatting.RED), true);
            }
        }
        return 0;
    }
}
