/*
 * A burning hostile mob that sets fire to what it hits, to attackers at close range, to creatures
 * touching it and to nearby blocks, and keeps a light block above its body. On the client, aiStep
 * only spawns flame, smoke and lava particles. On the server it counts down the roar timer, takes
 * damage in water or rain, runs the fire aura, may set blocks alight where griefing is allowed,
 * and moves the light. The lightPos field links updateLight, clearLight and remove: a new light is
 * placed only after the old one is cleared, and death or removal clears it. setTarget plays a roar
 * when the target changes, limited by roarCooldown.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** SCP-457: burning hostile that sets fire to what it touches and carries its own light. */
public class Scp457Entity extends ScpEntity {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp457.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp457.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp457.attack");
    private static final RawAnimation ROAR = RawAnimation.begin().thenPlay("animation.scp457.roar");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp457.death");

    /**
     * Light level given to the placed light block, on the block's 0 to 15 scale.
     */
    public static final int GLOW = 13;

    /**
     * Where this mob's light block was placed, or null when it has none.
     */
    @Nullable
    private BlockPos lightPos;
    /**
     * Counted down once per server aiStep. setTarget roars only at zero.
     */
    private int roarCooldown;

    public Scp457Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 40;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 70.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // With false, the melee goal stops chasing a target it can no longer see.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, false));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this, ScpEntity.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class, 10, true, false,
                (p, lvl) -> p instanceof Player player && isPrey(player) && isInTerritory(player)));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<StaffEntity>(this, StaffEntity.class, 10, true, false,
                (s, lvl) -> isInTerritory(s)));
        // Villagers share priority 3 with staff, and are only chosen inside its territory.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<AbstractVillager>(
                this, AbstractVillager.class, 10, true, false,
                (v, lvl) -> isInTerritory(v)));
    }

    @Override
    public float sanityPressure() {
        return 1.1F;
    }

    @Override
    protected int flickerRadius() {
        return 10;
    }

    @Override
    protected int deathDuration() {
        return 32;
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // The old target is read before the parent call, so re-setting the same target does not
        // roar.
        LivingEntity previous = getTarget();
        super.setTarget(target);
        // Roars only on the server, only for a new non-null target, and only when the cooldown has
        // run out, then blocks roars for 200 ticks. Clearing the target never roars.
        if (target != null && target != previous && !level().isClientSide() && roarCooldown <= 0) {
            roarCooldown = 200;
            playTriggered("action", "roar");
            playSound(ModSounds.SCP457_ROAR.get(), 2.5F, 0.9F + getRandom().nextFloat() * 0.2F);
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // Sets fire only to targets it actually hit.
            Compat.ignite(target, 6.0F);
            playTriggered("action", "attack");
            playSound(ModSounds.SCP457_WHOOSH.get(), 1.2F, 0.9F + getRandom().nextFloat() * 0.2F);
        }
        return hit;
    }

    // ---- fire aura, griefing and the carried light ----

    @Override
    public void aiStep() {
        super.aiStep();
        // The client side is visual only: 2 flames every tick, smoke in about 1 tick of 4, lava in
        // about 1 of 12.
        if (level().isClientSide()) {
            if (isAlive()) {
                for (int i = 0; i < 2; i++) {
                    level().addParticle(ParticleTypes.FLAME,
                            getRandomX(0.6), getRandomY(), getRandomZ(0.6), 0.0, 0.03, 0.0);
                }
                if (random.nextInt(4) == 0) {
                    level().addParticle(ParticleTypes.SMOKE,
                            getRandomX(0.4), getY() + getBbHeight() + 0.1, getRandomZ(0.4), 0.0, 0.05, 0.0);
                }
                if (random.nextInt(12) == 0) {
                    level().addParticle(ParticleTypes.LAVA,
                            getRandomX(0.5), getRandomY(), getRandomZ(0.5), 0.0, 0.0, 0.0);
                }
            }
            return;
        }
        ServerLevel level = (ServerLevel) level();
        // The cooldown counts down before the death check, so it keeps counting while the mob is
        // dying.
        if (roarCooldown > 0) roarCooldown--;
        if (!isAlive()) {
            // A dying mob drops its light at once, so no light block is left during the death
            // animation.
            clearLight();
            return;
        }

        // Water and rain hurt it.
        if (tickCount % 10 == 0 && Compat.isInWaterOrRain(this)) {
            // 2 damage every 10 ticks while wet, with a cloud puff and, 1 time in 3, a hiss.
            Compat.hurt(this, damageSources().generic(), 2.0F);
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY(0.6), getZ(), 6, 0.3, 0.5, 0.3, 0.02);
            if (random.nextInt(3) == 0) {
                playSound(ModSounds.SCP457_HISS.get(), 1.0F, 1.0F);
            }
        }
        // Fire aura: nearby creatures catch fire.
        if (tickCount % 5 == 0) {
            // Every 5 ticks it checks a box 1.2 blocks around its body, skipping itself,
            // fire-immune or dead creatures and players that fail isPrey.
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(1.2), e -> e != this && !e.fireImmune()
                            && e.isAlive() && (!(e instanceof Player p) || isPrey(p)))) {
                // Sets fire again only when fewer than 40 fire ticks remain, so burning creatures
                // are topped up rather than reset every check.
                if (near.getRemainingFireTicks() < 40) {
                    Compat.ignite(near, 3.0F);
                }
            }
        }
        // Sets blocks alight only where griefing is allowed.
        if (tickCount % 12 == 0 && random.nextInt(3) == 0 && Compat.canGrief(level, this)) {
            // Runs every 12 ticks with a 1 in 3 chance, so about once every 36 ticks while
            // griefing is allowed.
            igniteSurroundings(level);
        }

        // Keeps a light block just above its body.
        if (tickCount % 4 == 0) {
            updateLight(level);
        }
    }

    private void igniteSurroundings(ServerLevel level) {
        BlockPos base = blockPosition();
        // Tries up to 6 random blocks within 2 horizontally and 1 vertically of its position. The
        // first fire placed ends the call, so at most one fire is placed per call.
        for (int attempt = 0; attempt < 6; attempt++) {
            BlockPos p = base.offset(random.nextInt(5) - 2, random.nextInt(3) - 1, random.nextInt(5) - 2);
            BlockState state = level.getBlockState(p);
            if (!Compat.isFlammable(state, level, p)) continue;
            for (Direction d : Direction.values()) {
                BlockPos air = p.relative(d);
                // Fire goes only into an air neighbour where BaseFireBlock allows it. Flag 11
                // combines neighbour updates, sending to clients and a forced re-render.
                if (level.getBlockState(air).isAir() && BaseFireBlock.canBePlacedAt(level, air, d.getOpposite())) {
                    level.setBlock(air, BaseFireBlock.getState(level, air), 11);
                    return;
                }
            }
        }
    }

    private void updateLight(ServerLevel level) {
        // The cell 1.2 blocks above its feet, which is roughly chest height.
        BlockPos target = BlockPos.containing(getX(), getY() + 1.2, getZ());
        // Still in the same cell, so the existing light stays and no block changes.
        if (target.equals(lightPos)) return;
        // The old light is cleared first, so this mob keeps at most one light block.
        clearLight();
        // Only air is replaced. If the cell is taken, lightPos stays null and the next try comes 4
        // ticks later.
        if (level.getBlockState(target).isAir()) {
            level.setBlock(target, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, GLOW), 3);
            lightPos = target;
        }
    }

    private void clearLight() {
        if (lightPos != null && !level().isClientSide()) {
            // Only a block that is still a light block is removed, but the position is forgotten
            // either way.
            if (level().getBlockState(lightPos).is(Blocks.LIGHT)) {
                level().setBlock(lightPos, Blocks.AIR.defaultBlockState(), 3);
            }
            lightPos = null;
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Clears the light whatever the removal reason, so unloading or discarding the mob leaves
        // no light behind.
        clearLight();
        super.remove(reason);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Burns the attacker only if damage was taken and the source is a living entity closer
        // than 2.5 blocks that is not fire-immune.
        if (hurt && source.getEntity() instanceof LivingEntity attacker
                && attacker.distanceTo(this) < 2.5 && !attacker.fireImmune()) {
            Compat.ignite(attacker, 4.0F);
        }
        return hurt;
    }

    // ---- sounds ----

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP457_CRACKLE.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 30;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP457_HISS.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP457_DEATH.get();
    }

    // ---- animation ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 5 ticks. The death animation plays once and holds its last pose.
        controllers.add(new AnimationController<Scp457Entity>(this, "body", 5, state -> {
            if (isDeadOrDying()) {
                return state.setAndContinue(DEATH);
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // Returns STOP, so it plays only when playTriggered names "attack" or "roar".
        controllers.add(new AnimationController<Scp457Entity>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("roar", ROAR));
    }
}
