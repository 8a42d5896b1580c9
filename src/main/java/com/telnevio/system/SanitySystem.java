/*
 * Tracks a player's sanity as a 0–100 value in a per-player attachment. tickSecond, run once per
 * second, sums a drain from nearby living ScpEntity instances, low light, the pocket dimension and
 * an overworld breach, then applies SCP-999 comfort and calm-place regeneration. It finishes by
 * rolling breakdown effects, throttled by the breakdownCooldown field in PlayerHorrorState. shock
 * is the instant, unsoftened-by-999 counterpart for scare spikes. The per-second figures in the
 * comments assume that one-call-per-second cadence.
 */
package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.ScpConfig;
import com.telnevio.entity.Scp999Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.entity.ScpVision;
import com.telnevio.item.ScpArmorItem;
import com.telnevio.item.ScpObjectItem;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/**
 * Players have a 0-100 sanity meter. It drains near living anomalies (more
 * when they are visible or actively threatening), in darkness, in the pocket
 * dimension and during an overworld breach. Low sanity causes breakdowns;
 * SCP-999 and quiet, lit places restore it.
 */
public final class SanitySystem {
    /**
     * Upper bound of the meter; setSanity clamps every write into 0..MAX, so callers may add or
     * subtract freely.
     */
    public static final float MAX = 100f;
    /**
     * Radius in blocks within which an anomaly contributes pressure; contribution falls to zero at
     * this distance.
     */
    public static final double SCP_RANGE = 24.0;

    private SanitySystem() {}

    public static float getSanity(ServerPlayer player) {
        return ModAttachments.SANITY.get(player).floatValue();
    }

    /**
     * Every write funnels through here, so the attachment never holds a value outside 0..100.
     */
    public static void setSanity(ServerPlayer player, float value) {
        ModAttachments.SANITY.set(player, Mth.clamp(value, 0f, MAX));
    }

    public static void addSanity(ServerPlayer player, float amount) {
        setSanity(player, getSanity(player) + amount);
    }

    /** Instant strain hit, scaled by the drain setting and armor protection. */
    public static void shock(ServerPlayer player, float amount) {
        // Players that isPrey rejects take no shock damage at all.
        if (!ScpEntity.isPrey(player)) return;
        // Loss is amount times the drain setting times the unprotected fraction, e.g. 10 × 1.0 ×
        // (1 − 0.25) = 7.5 sanity.
        float loss = amount * ScpConfig.SANITY_DRAIN.get().floatValue()
                * (1f - ScpArmorItem.sanityProtection(player));
        setSanity(player, getSanity(player) - loss);
    }

    /** Called once per second per site player. */
    public static void tickSecond(ServerPlayer player, PlayerHorrorState state) {
        if (!ScpEntity.isPrey(player)) {
            // Non-prey players only recover sanity, and not during grace.
            if (getSanity(player) < MAX && !ScpEntity.inGrace(player)) {
                addSanity(player, 5f);
            }
            return;
        }
        ScpObjectItem.carry035(player);

        Level level = player.level();
        float loss = 0f;
        boolean scpNearby = false;

        // The query box is a cube, so the distance check below trims its corners back to a sphere.
        for (ScpEntity scp : level.getEntitiesOfClass(ScpEntity.class,
                player.getBoundingBox().inflate(SCP_RANGE), LivingEntity::isAlive)) {
            double dist = scp.distanceTo(player);
            if (dist > SCP_RANGE) continue;
            scpNearby = true;
            // Falloff is (1 − dist/range)^1.5: at 12 blocks it is 0.5^1.5 ≈ 0.354, at 0 blocks 1,
            // at 24 blocks 0.
            float falloff = (float) Math.pow(1.0 - dist / SCP_RANGE, 1.5);
            float pressure = scp.sanityPressure() * falloff;
            if (ScpVision.hasLineOfSight(level, player.getEyePosition(),
                    scp.getBoundingBox().getCenter(), player)) {
                pressure *= 2f; // a visible anomaly weighs more
            }
            if (scp.isActiveThreat()) {
                pressure *= 1.5f; // active threats weigh more
            }
            // Visible and active multipliers stack, so a visible active threat weighs three times
            // its base pressure.
            loss += pressure;
        }

        BlockPos eyes = BlockPos.containing(player.getEyePosition());
        int blockLight = level.getBrightness(LightLayer.BLOCK, eyes);
        // Light is the brighter of block light and sky light minus the level's current sky
        // darkening, so nightfall lowers the sky term.
        int skyLight = level.getBrightness(LightLayer.SKY, eyes) - level.getSkyDarken();
        int light = Math.max(blockLight, skyLight);
        boolean seesInDark = player.hasEffect(MobEffects.NIGHT_VISION);

        // The pocket dimension drain replaces the darkness check rather than adding to it.
        if (level.dimension() == ModTags.POCKET_DIMENSION) {
            loss += 0.8f;
        } else if (light <= 3 && !seesInDark) {
            loss += 0.25f; // darkness
        }

        if (level.dimension() == Level.OVERWORLD && BreachManager.isBreachActive(player.level())) {
            loss += 0.05f; // ambient dread
        }

        // SCP-999 nearby halves this tick's drain and adds regen below.
        // Direct scare spikes (shock()) are unaffected.
        boolean comforted = !level.getEntitiesOfClass(Scp999Entity.class,
                player.getBoundingBox().inflate(6.0), LivingEntity::isAlive).isEmpty();
        if (comforted) {
            loss *= 0.5f;
        }

        float sanity = getSanity(player);
        if (comforted) {
            // 0 -> full in ~83s
            sanity += 1.2f * ScpConfig.SANITY_REGEN.get().floatValue();
        }
        // The drain setting and armor scale only the summed loss; any loss at all skips the calm
        // regeneration branches, but 999 regen above still applies. E.g. comforted in darkness:
        // 0.25 halved to 0.125, minus that, plus 1.2.
        if (loss > 0f) {
            loss *= ScpConfig.SANITY_DRAIN.get().floatValue()
                    * (1f - ScpArmorItem.sanityProtection(player));
            sanity -= loss;
        } else if (!scpNearby && (light >= 10 || (seesInDark && light >= 4))) {
            // 0 -> full in ~4.7 minutes of quiet, safe, lit calm
            sanity += 0.35f * ScpConfig.SANITY_REGEN.get().floatValue();
        } else if (!scpNearby && light >= 6) {
            sanity += 0.1f * ScpConfig.SANITY_REGEN.get().floatValue();
        }
        // Clamped here so breakdown sees the same value that is stored.
        sanity = Mth.clamp(sanity, 0f, MAX);
        setSanity(player, sanity);

        breakdown(player, state, sanity);
    }

    /**
     * Runs once per second: while breakdownCooldown is positive it only counts down. Otherwise
     * sanity at 0 always triggers a breakdown with a 5-second cooldown; below 15 a 1-in-4 roll
     * gives darkness with a 20–39 second cooldown; below 35 a 1-in-6 roll gives nausea with a
     * 40–79 second cooldown. Effect durations are in ticks, so 120 is six seconds.
     */
    private static void breakdown(ServerPlayer player, PlayerHorrorState state, float sanity) {
        if (state.breakdownCooldown > 0) {
            state.breakdownCooldown--;
            return;
        }
        if (sanity <= 0f) {
            state.breakdownCooldown = 5;
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 120, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 160, 0, false, false, true));
            Compat.hurt(player, Compat.damage(player.level(), ModTags.FEAR, null), 2f);
            Compat.notifySound(player, ModSounds.SANITY_HEARTBEAT.get(), SoundSource.PLAYERS, 1f, 1.3f);
        } else if (sanity < 15f && player.getRandom().nextInt(4) == 0) {
            state.breakdownCooldown = 20 + player.getRandom().nextInt(20);
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0, false, false, true));
            Compat.notifySound(player, ModSounds.SANITY_STING.get(), SoundSource.PLAYERS, 0.9f, 0.8f);
        } else if (sanity < 35f && player.getRandom().nextInt(6) == 0) {
            state.breakdownCooldown = 40 + player.getRandom().nextInt(40);
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 140, 0, false, false, true));
        }
    }
}
