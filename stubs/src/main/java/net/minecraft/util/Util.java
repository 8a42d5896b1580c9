// Stand-in for Minecraft's Util: keeps make, which hands a value to an initialiser and returns it.
package net.minecraft.util;

import java.util.function.Consumer;

public final class Util {
    private Util() {
    }

    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }
}
