/*
 * Exposes three per-player values as Attachment records, each pairing a getter and a setter that
 * cast the Player to ScpPlayerData and call its accessors. A Player that does not implement it
 * fails with ClassCastException.
 */
package com.telnevio.registry;

import com.telnevio.system.PlayerHorrorState;
import com.telnevio.system.PocketReturn;
import com.telnevio.system.ScpPlayerData;

import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;

/**
 * Typed facades over the per-player persistent data ({@link ScpPlayerData}).
 */
public final class ModAttachments {

    // 精神值。
    public static final Attachment<Float> SANITY =
            new Attachment<>(player -> ((ScpPlayerData) player).telnevio$sanity(), (player, value) -> ((ScpPlayerData) player).telnevio$setSanity(value));
    // 口袋维度的返回点。
    public static final Attachment<PocketReturn> POCKET_RETURN =
            new Attachment<>(player -> ((ScpPlayerData) player).telnevio$pocketReturn(), (player, value) -> ((ScpPlayerData) player).telnevio$setPocketReturn(value));
    // 恐怖系统运行态；只读，不支持整体替换，需直接修改 telnevio$horrorState() 返回的对象。
    public static final Attachment<PlayerHorrorState> HORROR_STATE =
            new Attachment<>(player -> ((ScpPlayerData) player).telnevio$horrorState(), (player, value) -> { throw new UnsupportedOperationException(); });

    private ModAttachments() {}

    /**
     * Holds no state. Every call goes straight to the two functions.
     */
    public record Attachment<T>(java.util.function.Function<Player, T> getter, BiConsumer<Player, T> setter) {
        public T get(Player player) {
            return getter.apply(player);
        }

        /**
         * On HORROR_STATE this always throws, so that state is changed only by mutating the object
         * get returns.
         */
        public void set(Player player, T value) {
            setter.accept(player, value);
        }
    }
}
