package com.telnevio.client;

import com.telnevio.Compat;
import com.telnevio.entity.Scp049Entity;
import com.telnevio.entity.Scp096Entity;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side hallucinations at low sanity.
 *
 * <p>Phantom sounds placed around the player, a heartbeat when sanity is very
 * low, and a rare client-only apparition that vanishes once it is looked at,
 * the eyes close, it ages out, the player moves away or the level changes.</p>
 */
public final class Hallucinations {
    /**
     * Static holder only; all state is per client and shared across calls.
     */
    private Hallucinations() {
    }

    private static final RandomSource RANDOM = RandomSource.create();

    private static int soundCooldown = 400;
    private static int heartbeatCooldown;
    private static int apparitionCooldown = 400;

    /** A sound scheduled to play at game time {@code at}. */
    private record Delayed(int at, SoundEvent sound, float volume, float pitch, Vec3 pos) {
    }

    private static final List<Delayed> QUEUE = new ArrayList<>();

    @Nullable
    private static Apparition apparition;

    private static final class Apparition {
        final ScpEntity body;
        final Vec3 pos;
        int age;

        Apparition(ScpEntity body, Vec3 pos) {
            this.body = body;
            this.pos = pos;
        }
    }

    /**
     * Wipe all state: queued sounds, any visible apparition and the cooldowns.
     */
    public static void reset() {
        QUEUE.clear();
        if (apparition != null) {
            vanish(apparition);
        }
        apparition = null;
        soundCooldown = 400;
        apparitionCooldown = 400;
    }

    /**
     * Tick the hallucinations. Creative, spectating or dead players get none,
     * and any apparition is removed.
     */
    public static void tick(Minecraft mc, LocalPlayer player, float sanity) {
        // Returning here also leaves the queue and cooldowns untouched, so queued sounds that fell
        // due meanwhile all play on the first eligible tick.
        if (player.isCreative() || player.isSpectator() || !player.isAlive()) {
            if (apparition != null) {
                vanish(apparition);
            }
            apparition = null;
            return;
        }
        // Due times in the queue are compared against this truncated game time, so both sides use
        // the same int clock.
        int now = (int) mc.level.getGameTime();

        // Play queued sounds that are due.
        QUEUE.removeIf(d -> {
            if (d.at() > now) {
                return false;
            }
            ClientHorror.play(mc, d.sound(), SoundSource.AMBIENT, d.volume(), d.pitch(), d.pos());
            return true;
        });

        // Phantom sounds below 80 sanity, more often as it drops.
        if (sanity < 80.0F && --soundCooldown <= 0) {
            // Example: at sanity 50 the wait is 460 plus 0..359 ticks; at sanity 0 it is 60 plus
            // 0..59. nextInt needs a positive bound, which holds while sanity is above -10.
            soundCooldown = (int) (60 + sanity * 8 + RANDOM.nextInt((int) (60 + sanity * 6)));
            phantomSound(mc, player, sanity, now);
        }

        // Heartbeat below 30 sanity, faster and louder as it gets worse.
        if (sanity < 30.0F && --heartbeatCooldown <= 0) {
            // Example: sanity 0 gives a beat every 11 ticks at volume about 0.92 and pitch about
            // 1.33; sanity 29 gives every 28 ticks at about 0.27 and 1.01.
            heartbeatCooldown = (int) (11 + sanity * 0.6f);
            float loud = 0.25f + (30.0F - sanity) / 45f;
            ClientHorror.play(mc, ModSounds.SANITY_HEARTBEAT.get(), SoundSource.PLAYERS, loud,
                    1.0f + (30.0F - sanity) / 90f, player.getEyePosition().add(0, -0.4, 0));
        }

        tickApparition(mc, player, sanity);
    }

    // ---- Sound ----------------------------------------------------------------

    /** The player's horizontal view direction, normalized. */
    private static Vec3 flatLook(LocalPlayer player) {
        Vec3 look = player.getViewVector(1f);
        // Looking straight up or down leaves almost no horizontal part, so fall back to +Z instead
        // of normalizing a near-zero vector.
        Vec3 flat = new Vec3(look.x, 0, look.z);
        return flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
    }

    /** One phantom sound, placed relative to the player's view. */
    private static void phantomSound(Minecraft mc, LocalPlayer player, float sanity, int now) {
        Vec3 eye = player.getEyePosition();
        Vec3 flat = flatLook(player);
        // The horizontal view direction turned 90 degrees, used for sounds to either side.
        Vec3 side = new Vec3(-flat.z, 0, flat.x);

        // Lower sanity unlocks more kinds of sound.
        int options = sanity < 35 ? 7 : sanity < 55 ? 4 : 2;
        switch (RANDOM.nextInt(options)) {
            case 0 -> {
                // A voice at your shoulder.
                Vec3 at = eye.add(side.scale(RANDOM.nextBoolean() ? 2.2 : -2.2));
                ClientHorror.play(mc, ModSounds.SANITY_WHISPER.get(), SoundSource.AMBIENT,
                        0.6f, 0.9f + RANDOM.nextFloat() * 0.2f, at);
            }
            case 1 -> {
                // Three footsteps behind the player, starting 5 m back and
                // coming closer, each a little louder.
                for (int i = 0; i < 3; i++) {
                    // Positions are fixed when scheduled: 5.0, 3.6 and 2.2 m behind, due 0, 9 and
                    // 18 ticks from now, at volumes 0.5, 0.65 and 0.8.
                    Vec3 at = player.position().subtract(flat.scale(5.0 - i * 1.4)).add(0, 0.2, 0);
                    QUEUE.add(new Delayed(now + i * 9, ModSounds.SANITY_FOOTSTEPS.get(),
                            0.5f + i * 0.15f, 0.95f + RANDOM.nextFloat() * 0.1f, at));
                }
            }
            case 2 -> {
                // A knock on a nearby wall.
                Vec3 at = nearbyWall(mc.level, eye);
                // After six misses there is no knock this time, but the cooldown has already been
                // reset.
                if (at != null) {
                    ClientHorror.play(mc, ModSounds.SANITY_KNOCK.get(), SoundSource.AMBIENT,
                            0.9f, 0.9f + RANDOM.nextFloat() * 0.2f, at);
                }
            }
            case 3 -> {
                // Breath just behind and to the side.
                Vec3 behind = eye.subtract(flat.scale(0.7)).add(side.scale(0.4));
                ClientHorror.play(mc, ModSounds.SANITY_BREATH.get(), SoundSource.AMBIENT, 0.55f, 0.9f, behind);
            }
            case 4 -> ClientHorror.play(mc, ModSounds.SCP173_SCRAPE.get(), SoundSource.AMBIENT,
                    0.8f, 0.9f, eye.subtract(flat.scale(5.0)));
            case 5 -> ClientHorror.play(mc, ModSounds.SCP106_LAUGH.get(), SoundSource.AMBIENT,
                    0.8f, 0.8f + RANDOM.nextFloat() * 0.2f, eye.add(randomHorizontal().scale(10.0)));
            default -> ClientHorror.play(mc, ModSounds.SCP939_VOICE.get(), SoundSource.AMBIENT,
                    0.7f, 1.0f, eye.add(randomHorizontal().scale(9.0)));
        }
    }

    private static Vec3 randomHorizontal() {
        double ang = RANDOM.nextDouble() * Math.PI * 2;
        return new Vec3(Math.cos(ang), 0, Math.sin(ang));
    }

    /** A point on a block face a few metres out, at a random height. */
    @Nullable
    private static Vec3 nearbyWall(Level level, Vec3 eye) {
        // Six random horizontal rays, each 4 m long and ending between 0.8 below and 0.7 above eye
        // height.
        for (int i = 0; i < 6; i++) {
            Vec3 dir = randomHorizontal();
            Vec3 to = eye.add(dir.scale(4.0)).add(0, RANDOM.nextDouble() * 1.5 - 0.8, 0);
            BlockHitResult hit = level.clip(Compat.clip(eye, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE));
            if (hit.getType() == HitResult.Type.BLOCK) {
                return hit.getLocation();
            }
        }
        return null;
    }

    // ---- The apparition ---------------------------------------------------------

    private static void tickApparition(Minecraft mc, LocalPlayer player, float sanity) {
        // While one apparition exists, no new one is tried and its cooldown does not count down.
        if (apparition != null) {
            Apparition a = apparition;
            a.age++;

            Vec3 toIt = a.pos.add(0, 1.2, 0).subtract(player.getEyePosition());
            // The dot product is clamped because rounding can push it just outside acos's domain
            // and yield NaN.
            double angle = Math.toDegrees(Math.acos(Math.max(-1,
                    Math.min(1, toIt.normalize().dot(player.getViewVector(1f))))));
            // Within 16 degrees of the view centre counts as looked at.
            boolean seen = angle < 16 || ClientHorror.eyesClosed();

            if (seen) {
                // Looking straight at it gives a sting; closing the eyes ends it silently.
                if (angle < 16) {
                    ClientHorror.play(mc, ModSounds.SANITY_STING.get(), SoundSource.AMBIENT,
                            0.8f, 1.0f, player.getEyePosition());
                }
                apparition = null;
            } else if (a.age > 110 || toIt.lengthSqr() > 40 * 40 || a.body.level() != mc.level) {
                // Too old, too far away, or left behind in another level.
                apparition = null;
            }
            // The apparition field is cleared before the entity is removed; both disappearance
            // branches end here.
            if (apparition == null) {
                vanish(a);
            }
            return;
        }

        // This return comes before the decrement, so the cooldown only runs below 35 sanity.
        if (sanity >= 35.0F) {
            return;
        }
        if (--apparitionCooldown > 0) {
            return;
        }
        // The cooldown resets before placement, so a failed attempt below still waits a full
        // cycle. Example: sanity 0 waits 200 to 499 ticks, and sanity 34 waits 812 to 1111.
        apparitionCooldown = (int) (200 + sanity * 18 + RANDOM.nextInt(300));

        Vec3 flat = flatLook(player);

        // Off to one side of the view, 8 to 16 blocks out.
        double side = Math.toRadians((RANDOM.nextBoolean() ? 1 : -1) * (55 + RANDOM.nextInt(20)));
        // Rotates the view direction by 55 to 74 degrees, well outside the 16-degree cone that
        // dispels it, so it does not vanish on spawn.
        Vec3 dir = new Vec3(flat.x * Math.cos(side) - flat.z * Math.sin(side), 0,
                flat.x * Math.sin(side) + flat.z * Math.cos(side));
        double dist = 8 + RANDOM.nextDouble() * 8;
        Vec3 guess = player.position().add(dir.scale(dist));
        BlockPos ground = findGround(mc.level, BlockPos.containing(guess));
        if (ground == null) {
            return;
        }
        Vec3 pos = Vec3.atBottomCenterOf(ground);
        // Tests the same point 1.2 above the feet that the looking check aims at.
        if (mc.level.clip(new ClipContext(player.getEyePosition(), pos.add(0, 1.2, 0),
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player)).getType() != HitResult.Type.MISS) {
            return; // something solid in between -- it would not be visible
        }

        // SCP-096 is only possible below 15 sanity.
        ScpEntity body = switch (RANDOM.nextInt(sanity < 15 ? 4 : 3)) {
            case 0 -> Compat.create(ModEntities.SCP173.get(), mc.level);
            case 1 -> Compat.create(ModEntities.SCP106.get(), mc.level);
            case 2 -> Compat.create(ModEntities.SCP049.get(), mc.level);
            default -> Compat.create(ModEntities.SCP096.get(), mc.level);
        };
        if (body == null) {
            return;
        }
        Compat.moveTo(body, pos.x, pos.y, pos.z, 0, 0);
        // Face the player.
        float yaw = (float) Math.toDegrees(Math.atan2(player.getZ() - pos.z, player.getX() - pos.x)) - 90f;
        body.setYRot(yaw);
        body.setYHeadRot(yaw);
        // The previous-tick rotations are set too, so the first frame does not interpolate from
        // zero.
        body.yBodyRot = body.yBodyRotO = body.yHeadRotO = yaw;
        if (body instanceof Scp106Entity old) {
            old.startHuntingSilently();
        }
        apparition = new Apparition(body, pos);

        // Into the level's entity table so it renders -- client ids go negative so
        // they can never collide with server ones.
        body.setId(nextId--);
        // It is kept still and silent because it exists only on this client.
        body.setNoAi(true);
        body.setSilent(true);
        ClientCompat.addClientEntity(mc.level, body);
    }

    @Nullable
    private static BlockPos findGround(Level level, BlockPos around) {
        // Scans from 3 above to 4 below and returns the highest spot with a solid-render block
        // underneath and three collision-free blocks at p, p+1 and p+2.
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos p = around.above(dy);
            if (level.getBlockState(p.below()).isSolidRender()
                    && level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
                    && level.getBlockState(p.above(2)).getCollisionShape(level, p.above(2)).isEmpty()) {
                return p;
            }
        }
        return null;
    }

    // Negative ids for client-only entities.
    private static int nextId = -2_000_000;

    private static void vanish(Apparition a) {
        // Only removed when the body still belongs to a client level.
        if (a.body.level() instanceof ClientLevel cl) {
            ClientCompat.removeClientEntity(cl, a.body);
        }
    }

    /** True if {@code entity} is the current apparition. */
    public static boolean isApparition(ScpEntity entity) {
        // Reference comparison, since the apparition is this exact instance.
        return apparition != null && apparition.body == entity;
    }
}
