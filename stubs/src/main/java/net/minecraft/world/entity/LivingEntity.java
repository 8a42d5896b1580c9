// Stand-in for Minecraft's LivingEntity: keeps health, attributes from its type's supplier, effects (a map by effect, counted down each tick), equipment by slot, hurt and death state, posting Forge's death event; worn armour takes item damage when hurt; no armour maths, physics or sounds.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Each tick ages rotation, hurt and item-use timers, expires effects on the server, removes the
 * entity 20 ticks into death and then runs the AI step, which subclasses fill through
 * serverAiStep. Health is capped by the max-health attribute, which the constructor demands from
 * the type's supplier. hurtServer calls die once health reaches zero.
 */
public abstract class LivingEntity extends Entity {
    private float health;
    private float lastHurt;
    private boolean dead;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final AttributeSupplier attributeSupplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Entity lastHurtMob;
    private DamageSource lastDamageSource;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    protected int noActionTime;

    public int deathTime;
    public int hurtTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributeSupplier = DefaultAttributes.getSupplier(type);
        if (this.attributeSupplier == null) {
            throw new IllegalStateException("No attribute supplier for " + EntityType.getKey(type));
        }
        this.health = this.getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Nothing is written here or read back below, so health, effects and equipment are not saved,
     * whereas Minecraft stores them with the entity.
     */
    @Override
    public void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose);
    }

    public float maxUpStep() {
        return (float) this.getAttributeValue(Attributes.STEP_HEIGHT);
    }

    @Override
    public void tick() {
        super.tick();
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        if (this.lastHurtByMob != null
                && (!this.lastHurtByMob.isAlive() || this.tickCount - this.lastHurtByMobTimestamp > 100)) {
            this.lastHurtByMob = null;
        }
        if (!this.level().isClientSide()) {
            this.activeEffects.values().removeIf(effect -> !effect.tickDownDuration());
        }
        if (this.isDeadOrDying() && this.level() instanceof ServerLevel) {
            this.tickDeath();
        }
        this.updateUsingItem();
        this.aiStep();
        this.tickHeadTurn(this.yBodyRot);
    }

    private void updateUsingItem() {
        if (!this.isUsingItem()) {
            return;
        }
        if (this.getItemInHand(this.usedHand) != this.useItem) {
            this.stopUsingItem();
        } else if (--this.useItemRemaining == 0 && !this.level().isClientSide()) {
            ItemStack result = this.useItem.finishUsingItem(this.level(), this);
            if (result != this.useItem) {
                this.setItemInHand(this.usedHand, result);
            }
            this.stopUsingItem();
        }
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = this.getItemInHand(hand);
        if (!stack.isEmpty() && !this.isUsingItem()) {
            this.useItem = stack;
            this.usedHand = hand;
            this.useItemRemaining = stack.getUseDuration(this);
        }
    }

    public boolean isUsingItem() {
        return !this.useItem.isEmpty();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }

    public void aiStep() {
        if (!this.isImmobile() && !this.level().isClientSide()) {
            this.serverAiStep();
        }
    }

    protected void serverAiStep() {
    }

    protected boolean isImmobile() {
        return this.isDeadOrDying();
    }

    protected void tickHeadTurn(float yBodyRot) {
    }

    protected void tickDeath() {
        this.deathTime++;
        if (this.deathTime >= 20 && !this.level().isClientSide() && !this.isRemoved()) {
            this.remove(RemovalReason.KILLED);
        }
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (this.health > 0.0F) {
            this.setHealth(this.health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return this.health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.health > 0.0F;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return this.isRemoved() || this.isInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(DamageTypeTags.IS_FIRE) && this.fireImmune();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.isInvulnerableTo(level, source) || this.isDeadOrDying()) {
            return false;
        }
        this.noActionTime = 0;
        if (this.invulnerableTime > 10) {
            if (amount <= this.lastHurt) {
                return false;
            }
            float extra = amount - this.lastHurt;
            this.lastHurt = amount;
            amount = extra;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            this.hurtTime = 10;
        }
        this.lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity attacker) {
            this.lastHurtByMob = attacker;
            this.lastHurtByMobTimestamp = this.tickCount;
        }
        // Every armour slot loses max(1, amount / 4) durability per hit, so 10 damage costs each
        // piece 2, with no check for damage that bypasses armour, which Minecraft skips.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            this.getItemBySlot(slot).hurtAndBreak(Math.max(1, (int) (amount / 4.0F)), this, slot);
        }
        this.setHealth(this.health - amount);
        if (this.isDeadOrDying()) {
            this.die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (!this.isRemoved() && !this.dead) {
            // The result of post is not checked, so a cancelled event still marks the entity dead
            // here, while Forge's own handling stops the death when it is cancelled. No drops or
            // loot follow.
            LivingDeathEvent.BUS.post(new LivingDeathEvent(this, source));
            this.dead = true;
        }
    }

    public DamageSource getLastDamageSource() {
        return this.lastDamageSource;
    }

    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    public Entity getLastHurtMob() {
        return this.lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity;
    }

    public boolean addEffect(MobEffectInstance effect) {
        return this.addEffect(effect, null);
    }

    /**
     * The source entity is ignored and no effect is ever refused, whereas Minecraft first asks
     * whether the entity can be affected.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance current = this.activeEffects.get(effect.getEffect());
        if (current == null) {
            this.activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return current.update(effect);
    }

    @Override
    public boolean isInvisible() {
        return this.hasEffect(MobEffects.INVISIBILITY);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return this.activeEffects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !this.activeEffects.isEmpty();
        this.activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return this.activeEffects.values();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        if (!this.attributeSupplier.hasAttribute(attribute)) {
            return null;
        }
        return this.attributes.computeIfAbsent(attribute, this.attributeSupplier::createInstance);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return instance.getValue();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != this.level()) {
            return false;
        }
        Vec3 from = new Vec3(this.getX(), this.getEyeY(), this.getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) {
            return false;
        }
        ClipContext clip = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
        return this.level().clip(clip).getType() == HitResult.Type.MISS;
    }

    /**
     * Always moves to the exact point and returns true, ignoring the last two arguments.
     * Minecraft's version looks down for solid ground and returns false, putting the entity back,
     * when the spot is blocked.
     */
    public boolean randomTeleport(double x, double y, double z, boolean broadcast, TagKey<Block> avoid) {
        this.teleportTo(x, y, z);
        return true;
    }

    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public boolean isPushable() {
        return this.isAlive() && !this.isSpectator() && !this.onClimbable();
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    public boolean onClimbable() {
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    public void stopSleeping() {
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return 1.0F;
    }
}
