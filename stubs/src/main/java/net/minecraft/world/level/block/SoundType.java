// Stand-in for Minecraft's SoundType: a block's sound set, named only; no sounds play.
package net.minecraft.world.level.block;

/**
 * Carries no volume, pitch or sound events, unlike Minecraft's SoundType.
 */
public final class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType STONE = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType SLIME_BLOCK = new SoundType();
    public static final SoundType HONEY_BLOCK = new SoundType();
    public static final SoundType NETHERITE_BLOCK = new SoundType();
    public static final SoundType MUD_BRICKS = new SoundType();
    public static final SoundType SCULK = new SoundType();

    private SoundType() {}
}
