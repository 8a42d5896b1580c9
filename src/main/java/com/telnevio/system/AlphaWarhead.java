/*
 * Runs a saved, per-level countdown that a player with enough keycard clearance arms. Once per
 * second it counts down, and at zero it clears every living entity within a configured radius of
 * the activation point. Its state holds the seconds left, the position and the arming player's
 * UUID, and it is fetched fresh through data on each call; one static boss bar is shared and
 * reused. use chooses between arming and cancelling, tick drives the sirens and the bar and calls
 * detonate at zero, and detonate resets the state before it kills and rewards. Audiences come from
 * near, which scales the configured radius by a factor.
 */
package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.TelneVio;
import com.telnevio.ScpConfig;
import com.telnevio.compat.ScpSavedData;
import com.telnevio.entity.ScpEntity;
import com.telnevio.item.KeycardItem;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * <b>Alpha Warhead</b> — a countdown that detonates a kill-all blast at the
 * activation point.
 *
 * <p>Players holding a keycard with enough clearance arm or cancel it; nearby
 * players get a boss bar, PA announcements and sirens. SCPs inside the radius
 * are removed, other living entities are killed. The player who armed it is
 * rewarded with <b>SCP-500</b>, XP and, if any SCP was neutralised, a level-5
 * keycard, provided they are outside the blast radius.</p>
 */
public final class AlphaWarhead
{
    private static final String DATA_NAME = "telnevio_warhead";
    /** Seconds left at or below which the countdown can no longer be cancelled. */
    public static final int NO_RETURN = 10;
    /**
     * Created lazily on the first counting tick and kept afterwards; clearBar only removes its
     * players, while clearAll also drops the instance.
     */
    private static ServerBossEvent bar;

    private AlphaWarhead() {}

    /**
     * Passes Data::new and Data::load as the factories for a fresh state and a stored one.
     */
    private static Data data(ServerLevel level)
    {
        return ScpSavedData.get(level, DATA_NAME, Data::new, Data::load);
    }

    /**
     * Zero is the idle state: cancel and detonate both set the count to 0 rather than to a
     * separate flag.
     */
    public static boolean isArmed(ServerLevel level)
    {
        return data(level).secondsLeft > 0;
    }

    public static int secondsLeft(ServerLevel level)
    {
        return data(level).secondsLeft;
    }

    /** Handles a player using the warhead control with the held item. */
    public static void use(ServerLevel level, BlockPos pos, Player player, ItemStack held)
    {
        var data = data(level);
        // Only a KeycardItem whose clearance meets the configured minimum authorises; any other
        // item, an empty hand included, falls to the message branch.
        boolean authorised = held.getItem() instanceof KeycardItem card
            && card.clearance() >= ScpConfig.WARHEAD_CLEARANCE.get();

        if (!authorised)
        {
            // Without authorisation the player sees the seconds left while armed, otherwise the
            // clearance required.
            Compat.message(player, data.secondsLeft > 0
                ? Component.translatable("message.telnevio.warhead.status", data.secondsLeft).withStyle(ChatFormatting.RED)
                : Component.translatable("message.telnevio.warhead.clearance", ScpConfig.WARHEAD_CLEARANCE.get()).withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // An idle warhead arms. It cancels only with more than NO_RETURN seconds left, so with 11
        // left a use cancels and with 10 it is refused.
        if (!isArmed(level))
        {
            arm(level, pos, player);
        }
        else if (data.secondsLeft > NO_RETURN)
        {
            cancel(level);
        }
        else
        {
            Compat.message(player, Component.translatable("message.telnevio.warhead.no_return").withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    public static void arm(ServerLevel level, BlockPos pos, Player by)
    {
        var data = data(level);
        // Restarts from the configured total and overwrites the position and arming player even if
        // already armed; use only reaches this while idle.
        data.secondsLeft = ScpConfig.WARHEAD_COUNTDOWN.get();
        data.pos = pos.immutable();
        // A null player gives a countdown with nobody to reward at detonation.
        data.armedBy = by == null ? null : by.getUUID();
        data.setDirty();

        // Alerts everyone within three times the blast radius, so a radius of 20 reaches players
        // up to 60 blocks away.
        for (ServerPlayer sp : near(level, data.pos, 3))
        {
            title(sp,
                Component.translatable("title.telnevio.warhead").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                Component.translatable("title.telnevio.warhead.subtitle", data.secondsLeft).withStyle(ChatFormatting.RED));
            Compat.notifySound(sp, ModSounds.BREACH_ANNOUNCE.get(), SoundSource.AMBIENT, 1f, 0.8f);
            SanitySystem.shock(sp, 4);
        }
        TelneVio.LOGGER.info("Alpha Warhead armed at {}", pos);
    }

    public static void cancel(ServerLevel level)
    {
        var data = data(level);
        // Announces around the stored position before zeroing the count; the position itself is
        // left unchanged.
        for (ServerPlayer sp : near(level, data.pos, 3))
        {
            title(sp,
                Component.translatable("title.telnevio.warhead.cancelled").withStyle(ChatFormatting.GREEN),
                Component.translatable("title.telnevio.warhead.cancelled.subtitle").withStyle(ChatFormatting.GRAY));
            Compat.notifySound(sp, ModSounds.BREACH_END.get(), SoundSource.AMBIENT, 1f, 1f);
        }
        data.secondsLeft = 0;
        data.setDirty();
        // Hides the bar now, because tick returns early once the count is 0 and would never touch
        // the bar again.
        clearBar();
    }

    public static void tick(ServerLevel level)
    {
        // Runs only on every 20th game tick, so each decrement is one second at the normal tick
        // rate.
        if (level.getGameTime() % 20L != 0) return;
        var data = data(level);
        if (data.secondsLeft <= 0) return;

        data.secondsLeft--;
        data.setDirty();

        // Hitting zero on this tick detonates without a last bar update; with 1 second left the
        // decrement gives 0 and detonate runs.
        if (data.secondsLeft <= 0)
        {
            detonate(level);
            return;
        }

        int total = ScpConfig.WARHEAD_COUNTDOWN.get();
        if (bar == null)
        {
            bar = new ServerBossEvent(UUID.randomUUID(), Component.empty(),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
        }
        bar.setName(Component.translatable("bossbar.telnevio.warhead", data.secondsLeft)
            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        // Remaining over total, clamped to 0..1; if the configured total is lowered mid-countdown,
        // say 90 left of a new total of 60, the raw 1.5 is clamped to a full bar.
        bar.setProgress(Math.max(0f, Math.min(1f, data.secondsLeft / (float) total)));
        var heard = near(level, data.pos, 3);
        // Iterates over a copy because removePlayer changes the bar's own player set; this drops
        // anyone who has left the announcement range.
        for (ServerPlayer sp : List.copyOf(bar.getPlayers()))
        {
            if (!heard.contains(sp)) bar.removePlayer(sp);
        }

        // Siren on every fourth second, PA line every 30 seconds and then on each of the last 10:
        // at 28 only the siren plays, at 30 only the PA, at 8 both.
        boolean siren = data.secondsLeft % 4 == 0;
        boolean spoken = data.secondsLeft % 30 == 0 || data.secondsLeft <= 10;
        for (ServerPlayer sp : heard)
        {
            bar.addPlayer(sp);
            if (siren) Compat.notifySound(sp, ModSounds.BREACH_ALARM.get(), SoundSource.AMBIENT, 0.8f, 1.15f);
            if (spoken) Compat.message(sp, Component.translatable("message.telnevio.warhead.pa", data.secondsLeft).withStyle(ChatFormatting.GOLD), true);
        }
    }

    /** Detonates immediately. Returns the number of SCPs neutralised. */
    public static int detonate(ServerLevel level)
    {
        var data = data(level);
        var pos = data.pos;
        int r = ScpConfig.WARHEAD_RADIUS.get();
        // The state is zeroed and the bar cleared before any effect, so isArmed is already false
        // while entities die, even when detonate is called directly.
        data.secondsLeft = 0;
        data.setDirty();
        clearBar();

        // Twelve emitter bursts at random angles and up to 70% of the radius sideways, 1 to 6
        // blocks above the point since nextInt(6) gives 0..5.
        for (int i = 0; i < 12; i++)
        {
            double a = level.getRandom().nextDouble() * Math.PI * 2;
            double d = level.getRandom().nextDouble() * r * 0.7;
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                pos.getX() + 0.5 + Math.cos(a) * d,
                pos.getY() + 1 + level.getRandom().nextInt(6),
                pos.getZ() + 0.5 + Math.sin(a) * d, 1, 0, 0, 0, 0);
        }

        int scps = 0;
        // The cube of half-size r only narrows the search; the filter keeps entities whose squared
        // distance to the block centre is at most r², a sphere.
        AABB box = new AABB(pos).inflate(r);
        for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, box, e ->
            e.isAlive() && e.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= (double) r * r))
        {
            // SCPs are discarded and counted rather than damaged, creative and spectator players
            // are skipped, and all others take 10000 damage of the warhead damage type.
            if (le instanceof ScpEntity scp)
            {
                scps++;
                level.sendParticles(ParticleTypes.LARGE_SMOKE, scp.getX(), scp.getY(0.5), scp.getZ(),
                    16, 0.4, 0.8, 0.4, 0.02);
                scp.discard();
            }
            else if (le instanceof Player p && (p.isCreative() || p.isSpectator()))
            {
                continue;
            }
            else
            {
                Compat.hurt(le, Compat.damage(level, ModTags.ALPHA_WARHEAD, null), 10_000f);
            }
        }

        // Thunder carries to four times the radius, wider than the countdown audience.
        for (ServerPlayer sp : near(level, pos, 4))
        {
            Compat.notifySound(sp, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT, 1f, 0.5f);
        }

        // Reward the arming player only if they are alive and outside the blast radius.
        var hero = data.armedBy == null ? null : level.getServer().getPlayerList().getPlayer(data.armedBy);
        // The arming player must be online, alive, in this level and strictly beyond r: with r =
        // 20, standing exactly 20 blocks away earns nothing.
        if (hero != null && hero.isAlive() && hero.level() == level
            && hero.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > (double) r * r)
        {
            reward(hero, scps);
        }

        // A detonation also ends any breach active in this level.
        if (BreachManager.isBreachActive(level)) BreachManager.end(level);
        TelneVio.LOGGER.info("Alpha Warhead detonated at {}: {} SCPs neutralised", pos, scps);
        return scps;
    }

    /** Gives the hero SCP-500, a level-5 keycard if any SCP was neutralised, and XP. */
    public static void reward(ServerPlayer hero, int scpsNeutralised)
    {
        give(hero, new ItemStack(ModItems.SCP500.get()));
        if (scpsNeutralised > 0)
        {
            give(hero, new ItemStack(ModItems.keycard(5)));
        }
        // With 3 SCPs neutralised this grants 100 + 150 = 250 XP; with none, a flat 100.
        hero.giveExperiencePoints(100 + 50 * scpsNeutralised);
        hero.sendSystemMessage(Component.translatable("message.telnevio.warhead.reward", scpsNeutralised)
            .withStyle(ChatFormatting.GOLD));
    }

    private static void give(ServerPlayer player, ItemStack stack)
    {
        // A stack that does not fit in the inventory is dropped at the player instead of being
        // lost.
        if (!player.getInventory().add(stack))
        {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Compares squared distances to the block centre against the configured radius times factor,
     * over every player in the level.
     */
    private static List<ServerPlayer> near(ServerLevel level, BlockPos pos, double factor)
    {
        double r = ScpConfig.WARHEAD_RADIUS.get() * factor;
        return level.getPlayers(p ->
            p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= r * r);
    }

    private static void clearBar()
    {
        if (bar != null) bar.removeAllPlayers();
    }

    /**
     * Besides emptying the bar, drops it so the next counting tick builds a new one with a new
     * UUID.
     */
    public static void clearAll()
    {
        clearBar();
        bar = null;
    }

    private static void title(ServerPlayer player, Component title, Component subtitle)
    {
        // Skips players without a network connection, since the packets are sent directly.
        if (player.connection == null) return;
        // Fade-in, stay and fade-out are 5, 60 and 20 ticks; the subtitle goes before the title
        // because the client shows it only when the title arrives.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 60, 20));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    // ---------------- persistence ------------------------------------------

    public static final class Data extends ScpSavedData
    {
        /**
         * 0 means idle; pos defaults to BlockPos.ZERO and armedBy stays null when armed without a
         * player.
         */
        int secondsLeft;
        BlockPos pos = BlockPos.ZERO;
        UUID armedBy;

        static Data load(CompoundTag tag)
        {
            Data d = new Data();
            d.secondsLeft = Nbt.getInt(tag, "SecondsLeft");
            d.pos = BlockPos.of(Nbt.getLong(tag, "Pos"));
            // ArmedBy is only written when set, so a missing key loads back as null.
            d.armedBy = tag.contains("ArmedBy") ? Nbt.getUUID(tag, "ArmedBy") : null;
            return d;
        }

        @Override
        public CompoundTag write(CompoundTag tag)
        {
            tag.putInt("SecondsLeft", secondsLeft);
            // The position is packed into one long here and unpacked by BlockPos.of in load.
            tag.putLong("Pos", pos.asLong());
            if (armedBy != null) Nbt.putUUID(tag, "ArmedBy", armedBy);
            return tag;
        }
    }
}
