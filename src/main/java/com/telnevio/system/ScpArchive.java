/*
 * Files recovered documents into a per-player archive kept as entity tags, one tag per dossier id
 * in DOCS. file picks a random missing id, adds its tag, announces the new count and grants the
 * completion reward when the count reaches DOCS.length; open sends the archive to the client as a
 * bitmask built from the same tags.
 */
package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.network.FacilityPayload;
import com.telnevio.network.ModNetwork;
import com.telnevio.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The recovered-documents archive. Filing a document adds a random missing
 * dossier to the player's archive; filing all of them rewards a keycard and
 * SCP-500. Progress is stored in player entity tags.
 */
public final class ScpArchive {
    /**
     * Array order defines the bit index used by mask and open, so reordering or inserting entries
     * changes which bit means which dossier. The 47 entries fit within the 64 bits of a long.
     */
    public static final String[] DOCS = {
            "173", "096", "049", "106", "682", "939", "999", "914", "500",
            "012", "294", "079", "008", "457", "966", "131", "1048", "2006",
            "035", "529", "811", "058", "076", "610", "650", "1507", "280",
            "860-2", "427-1", "912", "1000", "1440", "019", "053", "073",
            "087", "1471", "1499", "1867", "2521", "2845", "3008", "3199",
            "343", "372", "507", "662"};
    /**
     * Prefix combined with a dossier id to form the entity tag marking it as filed.
     */
    private static final String TAG = "telnevio.doc.";

    private ScpArchive() {}

    public static boolean has(Player p, String doc) {
        return p.entityTags().contains(TAG + doc);
    }

    /**
     * Bit i is set when DOCS[i] has been filed; e.g. only "173" and "049" filed gives 0b101.
     */
    public static long mask(Player p) {
        long bits = 0;
        for (int i = 0; i < DOCS.length; i++) {
            if (has(p, DOCS[i])) bits |= 1L << i;
        }
        return bits;
    }

    public static int count(Player p) {
        return Long.bitCount(mask(p));
    }

    /** Files a random missing document and returns it. Null if the archive
     *  already holds them all, which is worth a small amount of XP instead. */
    public static String file(ServerPlayer p) {
        // Collected fresh on each call, so the pick is uniform over whatever is still missing.
        List<String> missing = new ArrayList<>();
        for (String d : DOCS) {
            if (!has(p, d)) missing.add(d);
        }
        if (missing.isEmpty()) {
            p.giveExperiencePoints(10);
            Compat.message(p, Component.translatable("message.telnevio.archive.duplicate")
                    .withStyle(ChatFormatting.GRAY), true);
            return null;
        }
        String doc = missing.get(p.getRandom().nextInt(missing.size()));
        p.addTag(TAG + doc);
        int n = count(p);
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS, 1f, 1f);
        Compat.message(p, Component.translatable("message.telnevio.archive.filed",
                        Component.translatable("doc.telnevio." + doc + ".title"), n, DOCS.length)
                .withStyle(ChatFormatting.GOLD), true);
        // The reward fires only on the filing that reaches the full count, since later calls take
        // the duplicate branch above.
        if (n == DOCS.length) {
            p.getInventory().add(new ItemStack(ModItems.KEYCARDS.get(4).get()));
            p.getInventory().add(new ItemStack(ModItems.SCP500.get()));
            p.giveExperiencePoints(100);
            Compat.message(p, Component.translatable("message.telnevio.archive.complete")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        return doc;
    }

    public static void open(ServerPlayer p) {
        // The 64-bit mask is split into its low 32 bits and the bits above them so it fits two int
        // fields.
        ModNetwork.sendTo(p, new FacilityPayload(
                "archive", BlockPos.ZERO,
                (int) mask(p), (int) (mask(p) >>> 32)));
    }
}
