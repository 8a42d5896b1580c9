package com.telnevio.entity;

import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-049-2: a zombie with five skin variants (D-Class, Scientist, Guard,
 * MTF and Chaos). It can rise out of the ground, staying frozen and
 * invulnerable until the rise animation has finished.
 */
public class Scp0492Entity extends ScpEntity {

    /**
     * Synced keys whose defaults are set in m_8097_, which must run before either is read or
     * written.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(Scp0492Entity.class, EntityDataSerializers.f_135028_);
    /** Ticks left of the rise-from-the-ground animation. 0 = fully risen. */
    private static final EntityDataAccessor<Integer> RISING =
            SynchedEntityData.m_135353_(Scp0492Entity.class, EntityDataSerializers.f_135028_);

    /**
     * One tick is removed per m_8119_ call on the counting side, so a rise started here lasts 40
     * calls.
     */
    public static final int RISE_TICKS = 40;

    /**
     * VARIANT and the "Variant" tag store a position in this array, so reordering or removing
     * entries changes the skin of existing creatures.
     */
    public static final String[] VARIANTS = {"dclass", "scientist", "guard", "mtf", "chaos"};

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp049_2.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp049_2.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp049_2.attack");
    private static final RawAnimation RISE = RawAnimation.begin().thenPlayAndHold("animation.scp049_2.rise");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp049_2.death");

    public Scp0492Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 34.0)
                .m_22268_(Attributes.f_22284_, 3.0)
                .m_22268_(Attributes.f_22279_, 0.21)
                .m_22268_(Attributes.f_22277_, 28.0)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22278_, 0.30);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both start at 0: the first skin, and fully risen.
        this.f_19804_.m_135372_(VARIANT, 0);
        this.f_19804_.m_135372_(RISING, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Never retaliates against an ScpEntity attacker, so hits from other SCPs do not turn it
        // on them.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, ScpEntity.class));
        // Players at 2 outrank villagers and staff at 3. 10 is the random interval between
        // searches, true requires line of sight, and false skips the reach check.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                t -> t instanceof Player player && isPrey(player) && isInTerritory(player)));
        // Also turns on villagers and staff within its territory.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, 10, true,
                false, this::isInTerritory));
        // Shares priority 3 with the villager search, so once one of those targets is chosen the
        // other cannot displace it.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, StaffEntity.class, 10, true,
                false, this::isInTerritory));
    }

    @Override
    public float sanityPressure() {
        return 0.7F;
    }

    @Override
    protected int flickerRadius() {
        return 5;
    }

    @Override
    protected float flickerChance() {
        return 0.08F;
    }

    @Override
    protected int deathDuration() {
        return 26;
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData spawnData,
                                  @Nullable CompoundTag tag) {
        // Natural spawns only pick among the first three variants.
        if (reason != MobSpawnType.MOB_SUMMONED && reason != MobSpawnType.STRUCTURE) {
            // MOB_SUMMONED and STRUCTURE spawns keep whatever variant was already set, or 0. mtf
            // and chaos therefore come only from setVariant or a saved tag. The variant is set
            // before the super call runs.
            setVariant(this.m_217043_().m_188503_(3));
        }
        return super.m_6518_(level, difficulty, reason, spawnData, tag);
    }

    public int getVariant() {
        // Bounded on both read and write, so no stored value can index past VARIANTS; a 7 gives 4
        // and a -1 gives 0.
        return Mth.m_14045_(this.f_19804_.m_135370_(VARIANT), 0, VARIANTS.length - 1);
    }

    public void setVariant(int variant) {
        this.f_19804_.m_135381_(VARIANT, Mth.m_14045_(variant, 0, VARIANTS.length - 1));
    }

    public boolean isRising() {
        return this.f_19804_.m_135370_(RISING) > 0;
    }

    /** Starts the rise-from-the-ground animation. */
    public void startRising() {
        this.f_19804_.m_135381_(RISING, RISE_TICKS);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The isRising check stops the count at 0, so RISING never goes negative.
        if (!this.m_9236_().m_5776_() && isRising()) {
            this.f_19804_.m_135381_(RISING, this.f_19804_.m_135370_(RISING) - 1);
        }
    }

    @Override
    public boolean m_6107_() {
        // Stays frozen while it comes up out of the ground.
        return super.m_6107_() || isRising();
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit) {
            this.playTriggered("action", "attack");
            this.m_5496_(ModSounds.SCP049_2_ATTACK.get(), 1.0F, 0.9F + this.m_217043_().m_188501_() * 0.2F);
        }
        return hit;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A creature still coming up out of the ground can't be hurt yet.
        if (isRising()) {
            // Damage taken during a rise is dropped, not held back for later.
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected SoundEvent m_7515_() {
        return ModSounds.SCP049_2_GROAN.get();
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.SCP049_2_HURT.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return ModSounds.SCP049_2_DEATH.get();
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(ModSounds.SCP049_STEP.get(), 0.3F, 0.7F + this.m_217043_().m_188501_() * 0.2F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the variant is written. RISING is not saved, so a creature reloaded mid-rise comes
        // back with its default of 0, fully risen.
        super.m_7380_(tag);
        tag.m_128405_("Variant", getVariant());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Goes through setVariant, so an out-of-range saved value still gives a valid skin.
        setVariant(Nbt.getInt(tag, "Variant"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Order sets precedence: death over rise, and rise over walking or idling.
        controllers.add(new AnimationController<>(this, "body", 5, state -> {
            if (this.m_21224_()) {
                return state.setAndContinue(DEATH);
            }
            if (isRising()) {
                return state.setAndContinue(RISE);
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}
