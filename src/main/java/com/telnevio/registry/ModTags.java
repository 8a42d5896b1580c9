/*
 * Creates lookup keys in the mod's namespace for three block tags, a set of damage types and one
 * dimension. Making a key registers nothing. Each key only names an entry that is found, under the
 * same id, in data or a registry when code looks it up.
 */
package com.telnevio.registry;

import com.telnevio.TelneVio;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Block tags, custom damage type keys and the pocket dimension key.
 */
public final class ModTags {
    /**
     * Which blocks belong to a tag comes from tag data files, not from this key. A block check
     * against the tag matches nothing until that data is loaded.
     */
    public static final TagKey<Block> BLOCKS_SCP106 =
            TagKey.create(Registries.BLOCK, TelneVio.id("blocks_scp106"));

    public static final TagKey<Block> SCP_PROOF =
            TagKey.create(Registries.BLOCK, TelneVio.id("scp_proof"));

    public static final TagKey<Block> NO_FLICKER =
            TagKey.create(Registries.BLOCK, TelneVio.id("no_flicker"));

    /**
     * Each key points into the damage type registry. The DamageType it names, with its death
     * message and scaling, is defined as data under the same id and must exist there when a damage
     * source is built from the key.
     */
    public static final ResourceKey<DamageType> NECK_SNAP = damage("neck_snap");
    public static final ResourceKey<DamageType> SCP096_MAUL = damage("scp096_maul");
    public static final ResourceKey<DamageType> SCP106_CORROSION = damage("scp106_corrosion");
    public static final ResourceKey<DamageType> SCP939_BITE = damage("scp939_bite");
    public static final ResourceKey<DamageType> POCKET_DECAY = damage("pocket_decay");
    public static final ResourceKey<DamageType> FEAR = damage("fear");
    public static final ResourceKey<DamageType> SCP049_CURE = damage("scp049_cure");
    public static final ResourceKey<DamageType> SCP682_BITE = damage("scp682_bite");
    public static final ResourceKey<DamageType> SCP966_CLAW = damage("scp966_claw");
    public static final ResourceKey<DamageType> ACID = damage("acid");
    public static final ResourceKey<DamageType> SCP330 = damage("scp330");
    public static final ResourceKey<DamageType> GUNSHOT = damage("gunshot");
    public static final ResourceKey<DamageType> ALPHA_WARHEAD = damage("alpha_warhead");
    public static final ResourceKey<DamageType> TOXIC_AIR = damage("toxic_air");
    /**
     * A key like this is what the server's level lookup takes to return the pocket dimension's
     * Level. The dimension itself must be defined under this id for that lookup to find it.
     */
    public static final ResourceKey<Level> POCKET_DIMENSION =
            ResourceKey.create(Registries.DIMENSION, TelneVio.id("pocket_dimension"));

    /**
     * The id is built with TelneVio.id, the same way as the tag keys above.
     */
    private static ResourceKey<DamageType> damage(String name) {
        // The key pairs the registry with the id, so the same name used in another registry yields
        // a different key.
        return ResourceKey.create(Registries.DAMAGE_TYPE, TelneVio.id(name));
    }

    /**
     * Holds constants only, so instances are never created.
     */
    private ModTags() {
    }
}
