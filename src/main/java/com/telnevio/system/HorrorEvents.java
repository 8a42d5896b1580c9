package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.entity.DroneEntity;
import com.telnevio.entity.Scp096Entity;
import com.telnevio.entity.Scp2521Entity;
import com.telnevio.item.FlashlightItem;
import com.telnevio.item.NightVisionGogglesItem;
import com.telnevio.item.ScpObjectItem;
import com.telnevio.network.HitFxPayload;
import com.telnevio.network.HorrorSyncPayload;
import com.telnevio.network.ModNetwork;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModTags;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side glue for blink / sanity: ticking the per-player state, the overworld-only
 * breach tick and level effects, death cleanup, and the sync + cosmetic-hit packets.
 */
public final class HorrorEvents {

    private HorrorEvents() {}

    /** Grace ticks granted after login and respawn. */
    public static final int GRACE_TICKS = 200;

    /**
     * Runs every server tick for each player. The per-second work below is keyed on tickCount plus
     * entity id, so different players hit it on different ticks.
     */
    public static void onPlayerTick(ServerPlayer player) {
        PlayerHorrorState state = ModAttachments.HORROR_STATE.get(player);
        // Grace counts down to zero and stays there until login or respawn sets it again.
        if (state.graceTicks > 0) state.graceTicks--;
        BlinkSystem.tick(player, state);
        // Fires once every 20 ticks. Adding the entity id staggers the work across players.
        if ((player.tickCount + player.getId()) % 20 == 0) {
            SanitySystem.tickSecond(player, state);
            NightVisionGogglesItem.tickWearer(player);
        }
        PocketDimension.tickPlayer(player, state);
        TacticalVest.tick(player);
        Facility.tickPlayer(player);
        // Uses the same phase as the first per-second block, so both blocks run on the same tick.
        if ((player.tickCount + player.getId()) % 20 == 0) {
            FlashlightItem.tickSecond(player);
            ScpObjectItem.revive963(player);
            SiteProtocols.tickPlayer(player);
            NightShift.tickPlayer(player);                 // med-bay healing + terminal scanner
            Lockdown.tickPlayer(player);                   // breach-time lockdown protocols
            FieldKit.tickPlayer(player);
            Scp2521Entity.notice(player, false);
        }
        // Cosmetic hit flash when mob/magic/fire/etc. damage lands on this player.
        if (player.hurtTime > state.fxHurtTime && player.isAlive()) {
            // A fresh hit raises hurtTime above last tick's value, while the decay afterwards does
            // not. Each hit therefore flashes once.
            sendHitFx(player, player.getLastDamageSource(), false);
        }
        // Stored every tick, hit or not, so the next comparison is always against the previous
        // tick.
        state.fxHurtTime = player.hurtTime;
        // Sync runs last so it sees everything the systems above changed this tick.
        sync(player, state);
    }

    public static void onLevelTick(ServerLevel level) {
        // The breach itself only ticks in the overworld.
        if (level.dimension() == Level.OVERWORLD) BreachManager.tick(level);
        AlphaWarhead.tick(level);
        Facility.tick(level);
    }

    /** Sleep is refused while BreachManager blocks it. */
    public static boolean refusesSleep(Player player) {
        if (BreachManager.blocksSleep(player.level())) {
            Compat.message(player, Component.translatable("message.telnevio.no_sleep_breach")
                    .withStyle(ChatFormatting.RED), true);
        }
        return BreachManager.blocksSleep(player.level());
    }

    public static void onLogin(ServerPlayer player) {
        PlayerHorrorState state = ModAttachments.HORROR_STATE.get(player);
        state.forceSync = true;
        state.graceTicks = GRACE_TICKS;
    }

    /** Fresh body on respawn — reset the blink state and the pocket return point. */
    public static void onRespawn(ServerPlayer player) {
        ModAttachments.POCKET_RETURN.set(player, PocketReturn.NONE);
        PlayerHorrorState state = ModAttachments.HORROR_STATE.get(player);
        state.forceSync = true;
        state.eyesClosedTicks = 0;
        state.holdingBlink = false;
        state.graceTicks = GRACE_TICKS;
    }

    /** On changing dimension, force a client sync and send the "teleport" hit fx. */
    public static void onChangeDimension(ServerPlayer player) {
        ModAttachments.HORROR_STATE.get(player).forceSync = true;
        // An entity id of -1 with an empty type path is the same "no attacker" form that sendHitFx
        // uses for non-mob causes.
        ModNetwork.sendTo(player, new HitFxPayload(-1, "", "teleport", false));
    }

    /** On server stop: clear static state so a new world starts clean. */
    public static void onServerStopped() {
        LightFlicker.clearAll();
        AlphaWarhead.clearAll();
        Cctv.clearAll();
        DroneEntity.clearAll();
        Decontamination.reset();
        Evacuation.reset();
    }

    /** Death cleanup: hit fx, CCTV viewing, 096 targets, and blood for lethal SCP attacks. */
    public static void onPlayerDeath(ServerPlayer player, DamageSource source) {
        // Sent before the cleanup below, while the killing source is still at hand.
        sendHitFx(player, source, true);
        Cctv.stopViewing(player);
        Facility.onPlayerDeath(player);
        // A dead player must not stay on any 096's list.
        for (Scp096Entity shy : player.level().getEntities(
                EntityTypeTest.forClass(Scp096Entity.class),
                LivingEntity::isAlive)) {
            // Runs against every living 096 in the player's level, whether or not it was chasing
            // them.
            shy.forget(player.getUUID());
        }

        // Lethal SCP attacks leave a blood splatter where the player died.
        if (source.is(ModTags.NECK_SNAP)
                || source.is(ModTags.SCP096_MAUL)
                || source.is(ModTags.SCP939_BITE)) {
            ServerLevel level = player.level();
            BlockPos pos = player.blockPosition();
            BlockState at = level.getBlockState(pos);
            BlockState blood = ModBlocks.BLOOD_SPLATTER.get().defaultBlockState();
            // Only into a replaceable, fluid-free cell where the splatter can survive.
            if ((at.isAir() || at.canBeReplaced())
                    && at.getFluidState().isEmpty()
                    && blood.canSurvive(level, pos)) {
                // The splatter only replaces air or a replaceable block. It is never placed into
                // water or lava.
                level.setBlockAndUpdate(pos, blood);
            }
        }
    }

    /** Tell the client why it just got hurt (mob vs cosmic) so it can flash the right screen colour. */
    public static void sendHitFx(ServerPlayer player, @Nullable DamageSource source, boolean fatal) {
        // With no source there is nothing to classify, so no flash is sent.
        if (source == null) return;
        Entity attacker = source.getEntity();
        // Players never count as mobs, so PvP hits fall through to the message-id check.
        boolean mob = attacker instanceof LivingEntity && !(attacker instanceof Player);
        String id = source.getMsgId();
        // Mob strikes always; environmental only for cosmic-horror flavour (not fall/cactus/suffocation).
        boolean cosmic = !mob && id.matches(".*(magic|wither|poison|fire|lava|acid|corrosion|pocket|fear|freeze|cure|explosion).*");
        // A non-fatal hit flashes for mobs and cosmic causes; a fatal one only for mobs.
        if (fatal ? !mob : !(mob || cosmic)) return;
        // When mob is true the attacker is non-null, because instanceof is false on null.
        String entityId = mob ? EntityType.getKey(attacker.getType()).getPath() : "";
        ModNetwork.sendTo(player, new HitFxPayload(mob ? attacker.getId() : -1, entityId, id, fatal));
    }

    public static void sync(ServerPlayer player, PlayerHorrorState state) {
        float sanity = SanitySystem.getSanity(player);
        boolean closed = state.eyesClosed();
        boolean breach = player.level().dimension() == Level.OVERWORLD && BreachManager.isBreachActive(player.level());
        // For example, with 80.0 last synced, sanity of 80.4 sends nothing and 80.5 sends.
        boolean changed = state.forceSync || state.blinkReset
                || Math.abs(sanity - state.syncedSanity) >= 0.5f // coarse, so the bar barely twitches
                || closed != state.syncedClosed
                || state.blinkActive != state.syncedActive
                || breach != state.syncedBreach;
        if (!changed) return;
        // The flags are cleared and the snapshot is taken only when a packet actually goes out.
        state.forceSync = false;
        state.blinkReset = false;
        state.syncedSanity = sanity;
        state.syncedClosed = closed;
        state.syncedActive = state.blinkActive;
        state.syncedBreach = breach;
        ModNetwork.sendTo(player, new HorrorSyncPayload(sanity,
                Math.max(0, state.blinkTimer), state.blinkInterval, closed, state.blinkActive, breach));
    }
}
