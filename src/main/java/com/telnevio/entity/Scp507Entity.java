/*
 * A passive mob that teleports itself, and any players close to it, by one shared random
 * horizontal offset. It does this on its own timer or right away when a player uses it with an
 * empty main hand. aiStep counts nextHop down on the server, calls hop at zero and rerolls the
 * timer. mobInteract does the same at once and plays the wave animation. hop is static and works
 * on any Entity with any RandomSource. It moves the players first, then the hopper, and returns
 * how many players it moved.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * SCP-507: a harmless SCP that hops to a random nearby spot from time to time
 * or when a player interacts with an empty main hand, taking nearby players along.
 */
public class Scp507Entity extends FriendlyScpEntity {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.staff.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.staff.walk");
    private static final RawAnimation WAVE = RawAnimation.begin().thenPlay("animation.staff.wave");

    /**
     * Added to each side of the bounding box, so players are caught in a box, not a sphere.
     */
    public static final double TAG_ALONG = 3.0;

    /** Ticks until the next hop. */
    private int nextHop = 30 * 20;

    public Scp507Entity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) return;
        // The first hop comes after 600 ticks. Later hops come every 600 to 1799 ticks.
        if (--nextHop <= 0) {
            hop(this, getRandom());
            nextHop = 30 * 20 + getRandom().nextInt(60 * 20);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only an empty main hand triggers a hop. Any other hand or held item returns PASS and
        // leaves the interaction to other handlers.
        if (hand == InteractionHand.MAIN_HAND && player.getItemInHand(hand).isEmpty()) {
            if (!level().isClientSide()) {
                playTriggered("action", "wave");
                hop(this, getRandom());
                nextHop = 30 * 20 + getRandom().nextInt(60 * 20);
            }
            // Reports success on both sides, but only the server hops, so the client does not move
            // anything itself.
            return Compat.success(level().isClientSide());
        }
        return InteractionResult.PASS;
    }

    /**
     * Moves the hopper by a random horizontal offset of 12 to 24 blocks and moves
     * every living, non-spectating player within {@link #TAG_ALONG} blocks by the same offset.
     * @return how many players were moved.
     */
    public static int hop(Entity hopper, RandomSource random) {
        Level level = hopper.level();
        // For example, angle 0 and distance 12 give dx 12 and dz 0. An angle of π/4 with distance
        // 24 gives 16.97, which rounds to 17 on each axis.
        double angle = random.nextDouble() * Math.PI * 2.0;
        // Each axis is rounded on its own, so the real horizontal distance can be slightly off the
        // 12 to 24 range.
        double distance = 12.0 + random.nextDouble() * 12.0;
        int dx = (int) Math.round(Math.cos(angle) * distance);
        int dz = (int) Math.round(Math.sin(angle) * distance);

        // The top motion-blocking, non-leaf surface of the destination column, looked up before
        // anyone moves.
        BlockPos target = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, hopper.blockPosition().offset(dx, 0, dz));

        int taken = 0;
        // Players are gathered while the hopper is still in its old place. Dead players and
        // spectators stay behind.
        for (Player player : level.getEntitiesOfClass(Player.class,
                hopper.getBoundingBox().inflate(TAG_ALONG), p -> p.isAlive() && !p.isSpectator())) {
            poof(level, player);
            // Each player lands on the surface of their own shifted column, so they keep their
            // horizontal spacing but take that column's height.
            BlockPos landing = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BlockPos.containing(player.getX() + dx, player.getY(), player.getZ() + dz));
            player.teleportTo(player.getX() + dx, landing.getY(), player.getZ() + dz);
            // Nausea at amplifier 0 for 100 ticks.
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0));
            Compat.message(player, Component.translatable("message.telnevio.scp507")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            taken++;
        }

        // Portal particles appear at both the old and the new spot.
        poof(level, hopper);
        hopper.teleportTo(hopper.getX() + dx, target.getY(), hopper.getZ() + dz);
        poof(level, hopper);
        // A null player means the sound reaches every nearby listener, with no one left out.
        level.playSound(null, hopper.getX(), hopper.getY(), hopper.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 1.0F, 0.7F);
        return taken;
    }

    private static void poof(Level level, Entity entity) {
        // Particles are sent only from a server level. On the client this does nothing.
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.PORTAL,
                    entity.getX(), entity.getY(0.5), entity.getZ(), 30, 0.4, 0.8, 0.4, 0.3);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 5 ticks between walking and idling.
        controllers.add(new AnimationController<Scp507Entity>(this, "body", 5,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // Returns STOP, so it plays only when playTriggered names "wave".
        controllers.add(new AnimationController<Scp507Entity>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("wave", WAVE));
    }
}
