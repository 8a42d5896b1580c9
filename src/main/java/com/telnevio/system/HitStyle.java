package com.telnevio.system;

/**
 * Which overlay a player's hurt feedback draws, keyed by what landed the blow.
 * <p>
 * An <b>SCP's style is read from its attack as well as its identity</b>: -106's corrosion stains rather than bleeds.
 */
public enum HitStyle {
    /** SCP and mob attacks: blood red. */
    BLOOD(0x9A0000),
    /** SCP-106's corrosion: dark oxidised fluid, not blood. */
    CORROSION(0x140A04),
    /** SCP-173's neck-snap: grey static. */
    STATIC(0x9A9A9A),
    /** SCP-457's flame, fire and lava: orange. */
    FIRE(0xFF6A10),
    /** Fear: violet. */
    MIND(0x5A1E8C),
    /** Magic, poison, wither, acid: green. */
    TOXIC(0x3C8C1E),
    /** Teleports and SCP-507. */
    GLITCH(0x30E0FF),
    /** The fallback for anything unattributed. */
    IMPACT(0xFFFFFF);

    public final int rgb;

    HitStyle(int rgb) {
        this.rgb = rgb;
    }

    /** From the attacker's entity type path and the damage's message id. */
    public static HitStyle of(String type, String cause) {
        // Checks run in order and the first match wins: any cause containing "pocket" gives
        // CORROSION whoever the attacker is.
        if (type.startsWith("scp106") || cause.contains("corrosion") || cause.contains("pocket")) return CORROSION;
        if (type.startsWith("scp173") || cause.contains("neck_snap")) return STATIC;
        if (type.startsWith("scp457") || cause.toLowerCase(java.util.Locale.ROOT).contains("fire") || cause.contains("lava")) return FIRE;
        if (type.startsWith("scp966") || type.startsWith("scp1471") || type.startsWith("scp035") || cause.contains("fear")) return MIND;
        if (cause.equals("teleport") || type.startsWith("scp507")) return GLITCH;
        if (cause.contains("magic") || cause.contains("wither") || cause.contains("poison")
                || cause.contains("acid") || cause.contains("cure")) return TOXIC;
        // A plain mob hit needs a non-empty type; a hit with no mob attacker arrives with an empty
        // type.
        if (type.startsWith("scp") || (!type.isEmpty() && cause.contains("mob"))) return BLOOD;
        return IMPACT;
    }

    /** What the overlay calls its cause. */
    public static String label(String type, net.minecraft.world.entity.Entity killer) {
        if (type.startsWith("scp")) {
            // "scp106" becomes "SCP-106".
            return "SCP-" + type.substring(3).toUpperCase(java.util.Locale.ROOT).replace('_', '-');
        }
        if (killer != null) {
            return killer.getName().getString().toUpperCase(java.util.Locale.ROOT);
        }
        // An empty type with no killer gives an empty label.
        return type.replace('_', ' ').toUpperCase(java.util.Locale.ROOT);
    }
}
