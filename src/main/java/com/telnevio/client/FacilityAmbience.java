package com.telnevio.client;

import com.telnevio.ScpConfig;
import com.telnevio.block.LabLightBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side ambience inside the lab facility: dust motes, dripping ceilings, sparking lights,
 * breathing vents and distant facility sounds, all driven by how many lab blocks surround the player.
 */
public final class FacilityAmbience {

    private FacilityAmbience() {}

    private static final RandomSource RANDOM = RandomSource.create();
    /** Surveyed spots for drips, sparks and vent puffs. */
    private static final List<BlockPos> CEILINGS = new ArrayList<>();
    private static final List<BlockPos> LIGHTS = new ArrayList<>();
    private static final List<BlockPos> VENTS = new ArrayList<>();
    /** Facility density around the player, 0..1. */
    private static float presence;
    /** Eased presence, so the layer fades in and out instead of switching. */
    private static float shown, shownPrev;
    /**
     * surveyIn starts at 0, so the first tick surveys at once. The first ambient sound waits 160
     * ticks.
     */
    private static int surveyIn, soundIn = 160;

    /** Eased presence, interpolated for rendering. */
    public static float presence(float partial) {
        // Linear blend from last tick's eased value to this tick's, for partial between 0 and 1.
        return shownPrev + (shown - shownPrev) * partial;
    }

    /** Forget the survey. */
    public static void reset() {
        CEILINGS.clear();
        LIGHTS.clear();
        VENTS.clear();
        shownPrev = shown = presence = 0;
        // Zero forces a fresh survey on the next enabled tick.
        surveyIn = 0;
    }

    /**
     * If the config is not loaded yet, reading it throws, and the ambience defaults to on.
     */
    static boolean enabled() {
        try {
            return ScpConfig.FACILITY_AMBIENCE.get();
        } catch (RuntimeException notLoaded) {
            return true;
        }
    }

    public static void tick(Minecraft mc, LocalPlayer player) {
        // Saved before easing so that presence(partial) spans exactly this tick's change.
        shownPrev = shown;
        // Disabled or outside the overworld: no facility presence.
        if (!enabled() || mc.level.dimension() != Level.OVERWORLD) {
            // The surveyed lists are kept, but the effects below stop and shown eases down to 0.
            presence = 0;
        } else if (--surveyIn <= 0) {
            surveyIn = 40; // re-survey every 40 ticks
            survey(mc.level, player.blockPosition());
        }
        // Ease the shown value toward presence so the layer fades in and out.
        shown += (presence - shown) * 0.04f;
        // Below 0.05 nothing spawns, although shown may still be fading.
        if (presence <= 0.05f || mc.isPaused()) return;
        Level level = mc.level;
        Vec3 eye = player.getEyePosition();

        // Dust and ash motes around the eye; the count scales with presence.
        int motes = 1 + (int) (presence * 3);
        for (int i = 0; i < motes; i++) {
            double x = eye.x + (RANDOM.nextDouble() - 0.5) * 12;
            // The offset of -0.6 biases motes downward, from 3 blocks below the eye to 2 above.
            double y = eye.y + (RANDOM.nextDouble() - 0.6) * 5;
            double z = eye.z + (RANDOM.nextDouble() - 0.5) * 12;
            BlockPos at = new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
            // Only spawn in air, never inside a wall or floor.
            if (!level.getBlockState(at).isAir()) continue;
            level.addParticle(RANDOM.nextInt(4) == 0 ? ParticleTypes.ASH : ParticleTypes.WHITE_ASH,
                    x, y, z, 0, -0.003, 0);
        }

        // Water dripping from a surveyed ceiling, now and then with a sound.
        if (!CEILINGS.isEmpty() && RANDOM.nextFloat() < 0.18f * presence) {
            BlockPos c = CEILINGS.get(RANDOM.nextInt(CEILINGS.size()));
            // Inset 0.2 to 0.8 keeps the drop under the block's face.
            double x = c.getX() + 0.2 + RANDOM.nextDouble() * 0.6;
            double z = c.getZ() + 0.2 + RANDOM.nextDouble() * 0.6;
            level.addParticle(ParticleTypes.DRIPPING_WATER, x, c.getY() - 0.05, z, 0, 0, 0);
            // One drip in six is heard, placed 2 blocks below the ceiling.
            if (RANDOM.nextInt(6) == 0)
                ClientHorror.play(mc, ModSounds.FACILITY_DRIP.get(), SoundSource.AMBIENT, 0.35f,
                        0.9f + RANDOM.nextFloat() * 0.3f, new Vec3(x, c.getY() - 2, z));
        }
        // Sparks and a buzz from a surveyed lab light.
        if (!LIGHTS.isEmpty() && RANDOM.nextFloat() < 0.012f * presence) {
            BlockPos l = LIGHTS.get(RANDOM.nextInt(LIGHTS.size()));
            // Only if the light is still there.
            BlockState lit = level.getBlockState(l);
            // The list can be up to 40 ticks old, so the light may have been broken since.
            if (lit.getBlock() instanceof LabLightBlock) {
                double x = l.getX() + 0.5;
                double y = l.getY() - 0.05;
                double z = l.getZ() + 0.5;
                for (int i = 0; i < 4 + RANDOM.nextInt(6); i++)
                    level.addParticle(ParticleTypes.ELECTRIC_SPARK, x + (RANDOM.nextDouble() - 0.5) * 0.6, y,
                            z + (RANDOM.nextDouble() - 0.5) * 0.6, (RANDOM.nextDouble() - 0.5) * 0.2,
                            -0.05 - RANDOM.nextDouble() * 0.1, (RANDOM.nextDouble() - 0.5) * 0.2);
                ClientHorror.play(mc, ModSounds.FACILITY_BUZZ.get(), SoundSource.AMBIENT, 0.4f,
                        0.9f + RANDOM.nextFloat() * 0.25f, new Vec3(x, y, z));
            }
        }
        // A puff of cloud from a surveyed vent.
        if (!VENTS.isEmpty() && RANDOM.nextFloat() < 0.1f * presence) {
            // Direction.values() starts with DOWN and UP, so puffs favour the underside, then the
            // top.
            BlockPos v = VENTS.get(RANDOM.nextInt(VENTS.size()));
            // Out of the first side that opens into air.
            for (Direction d : Direction.values())
                if (level.getBlockState(v.relative(d)).isAir()) {
                    // An offset of 0.55 puts the puff just outside the open face.
                    double x = v.getX() + 0.5 + d.getStepX() * 0.55;
                    double y = v.getY() + 0.5 + d.getStepY() * 0.55;
                    double z = v.getZ() + 0.5 + d.getStepZ() * 0.55;
                    level.addParticle(ParticleTypes.CLOUD, x, y, z, d.getStepX() * 0.03,
                            d.getStepY() * 0.03 + 0.005, d.getStepZ() * 0.03);
                    break;
                }
        }

        // Occasional facility sound; more frequent with higher presence, screams only in dread states.
        if (--soundIn <= 0) {
            // The wait is 180 to 499 ticks at presence 1. Presence is floored at 0.4, so sparse
            // areas wait 450 to 1247 ticks.
            soundIn = (int) ((180 + RANDOM.nextInt(320)) / Math.max(0.4f, presence));
            boolean dread = ClientHorror.breach || ClientHorror.sanity < 45;
            // In dread states, rolls 6 and 7 give a scream, a 1 in 4 chance. Otherwise the scream
            // is never rolled.
            SoundEvent sound = switch (RANDOM.nextInt(dread ? 8 : 6)) {
                case 0, 1 -> ModSounds.FACILITY_CLANG.get(); // double weight
                case 2 -> ModSounds.FACILITY_PIPE.get();
                case 3 -> ModSounds.FACILITY_VENT.get();
                case 4 -> ModSounds.FACILITY_STEPS.get();
                case 5 -> ModSounds.FACILITY_DOOR.get();
                default -> ModSounds.FACILITY_SCREAM.get(); // dread states only
            };
            // Placed at a random point 10 to 20 blocks around the player.
            double a = RANDOM.nextDouble() * Math.PI * 2;
            double r = 10 + RANDOM.nextDouble() * 10;
            // The height ranges from 1.6 below the eye to 2.4 above it.
            Vec3 at = eye.add(Math.cos(a) * r, (RANDOM.nextDouble() - 0.4) * 4, Math.sin(a) * r);
            ClientHorror.play(mc, sound, SoundSource.AMBIENT, 0.6f + 0.3f * presence,
                    0.85f + RANDOM.nextFloat() * 0.3f, at);
        }
    }

    /**
     * Count lab blocks around the player to derive presence, and collect ceilings, lights and vents
     * to decorate.
     */
    private static void survey(Level level, BlockPos centre) {
        CEILINGS.clear();
        LIGHTS.clear();
        VENTS.clear();
        int site = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The scan covers a 17 by 17 by 9 box around the player, 2601 blocks.
        for (int dx = -8; dx <= 8; dx++)
            for (int dz = -8; dz <= 8; dz++)
                for (int dy = -3; dy <= 5; dy++) {
                    // p is reused across the loop, so stored entries must be immutable copies.
                    p.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    Block b = level.getBlockState(p).getBlock();
                    if (b == ModBlocks.LAB_CEILING.get()) {
                        site++;
                        // Only ceilings with air below can drip.
                        if (CEILINGS.size() < 48 && level.getBlockState(p.below()).isAir())
                            CEILINGS.add(p.immutable());
                    } else if (b == ModBlocks.LAB_WALL.get() || b == ModBlocks.LAB_WALL_LOWER.get()
                            || b == ModBlocks.LAB_WALL_DAMAGED.get() || b == ModBlocks.LAB_FLOOR.get()
                            || b == ModBlocks.LAB_FLOOR_CRACKED.get() || b == ModBlocks.TELEKILL_CONCRETE.get()
                            || b == ModBlocks.HAZARD_STRIPES.get())
                        site++;
                    else if (b == ModBlocks.LAB_LIGHT.get()) {
                        site++;
                        // Caps of 48 ceilings, 16 lights and 16 vents bound the random picks. The
                        // first found, in scan order, are kept.
                        if (LIGHTS.size() < 16) LIGHTS.add(p.immutable());
                    } else if (b == ModBlocks.VENT.get()) {
                        site++;
                        if (VENTS.size() < 16) VENTS.add(p.immutable());
                    }
                }
        // Saturates at 1.
        presence = Math.min(1, site / 220f);
    }
}
