/*
 * Immutable record of where a player was taken from: the dimension id, the x, y and z position, an
 * active flag and a per-visit seed for the exit order.
 */
package com.telnevio.system;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

/** Where the player stood before the fold, so the world can put them back down. */
public record PocketReturn(boolean active, Identifier dimension, double x, double y, double z, long exitSeed) {
    /**
     * The inactive ticket; active false means no return point is held, so the other fields only
     * fill the record.
     */
    public static final PocketReturn NONE = new PocketReturn(
            false, Identifier.withDefaultNamespace("overworld"), 0.0, 64.0, 0.0, 0L);

    /**
     * Maps each of the six components to a required named field, grouped in record order so apply
     * can pass them straight to the constructor.
     */
    public static final Codec<PocketReturn> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("active").forGetter(PocketReturn::active),
            Identifier.CODEC.fieldOf("dimension").forGetter(PocketReturn::dimension),
            Codec.DOUBLE.fieldOf("x").forGetter(PocketReturn::x),
            Codec.DOUBLE.fieldOf("y").forGetter(PocketReturn::y),
            Codec.DOUBLE.fieldOf("z").forGetter(PocketReturn::z),
            Codec.LONG.fieldOf("exit_seed").forGetter(PocketReturn::exitSeed)
    ).apply(i, PocketReturn::new));
}
