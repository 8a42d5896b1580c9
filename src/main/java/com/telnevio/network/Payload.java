package com.telnevio.network;

import net.minecraft.resources.Identifier;

/**
 * Helper interface that gives every network payload a {@code type()} the
 * same way: {@code Payload.Type<...>}.
 */
public interface Payload {
    Type<? extends Payload> type();

    /**
     * As a record, two Types are equal whenever their ids are equal.
     */
    record Type<T extends Payload>(Identifier id) {}
}
