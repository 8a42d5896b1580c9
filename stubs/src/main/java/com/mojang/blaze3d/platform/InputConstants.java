// Stand-in for Minecraft's InputConstants: input types and keys by type and code; no window or keyboard.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_1 = 49;
    public static final int KEY_A = 65;
    public static final int KEY_B = 66;
    public static final int KEY_D = 68;
    public static final int KEY_E = 69;
    public static final int KEY_H = 72;
    public static final int KEY_N = 78;
    public static final int KEY_O = 79;
    public static final int KEY_Q = 81;
    public static final int KEY_S = 83;
    public static final int KEY_V = 86;
    public static final int KEY_W = 87;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_LSHIFT = 340;

    private InputConstants() {
    }

    public enum Type {
        /**
         * Only one type in this stub, unlike Minecraft, whose input types are KEYSYM, SCANCODE and
         * MOUSE.
         */
        KEYBOARD;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }
    }
}
