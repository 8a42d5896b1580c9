package com.telnevio.registry;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * A registry reference: {@link #get()} gives the value, {@link #id()} its id and
 * {@link #holder()} its holder.
 */
public interface RegEntry<T> extends Supplier<T> {
    /**
     * Reg.blockItem reads this before any value is built.
     */
    Identifier id();

    Holder<T> holder();
}
