// Stand-in for Minecraft's HolderLookup: a holder getter, and the Provider type that registry access passes as.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
    }
}
