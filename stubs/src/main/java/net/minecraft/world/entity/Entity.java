// Stand-in for Minecraft's Entity: keeps its level, position, rotation, motion, tags, name, flags, riding, removal and synched data; its sounds (unless silent) and game events go to its level; no physics or collision.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;

    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public int invulnerableTime;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public boolean syncVelocity;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public void tick() {
        this.xo = this.xOld = this.x;
        this.yo = this.yOld = this.y;
        this.zo = this.zOld = this.z;
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        // Only counts down here; Minecraft's Entity also hurts a burning entity once a second
        // unless it is fire immune.
        if (this.remainingFireTicks > 0) {
            this.remainingFireTicks--;
        }
    }

    /**
     * Writes only the subclass data, whereas Minecraft's saveWithoutId first writes position,
     * motion, rotation, UUID, custom name and tags, and its load reads them back.
     */
    public void saveWithoutId(ValueOutput output) {
        this.addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        this.readAdditionalSaveData(input);
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public Level level() {
        return this.level;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getY(double heightFraction) {
        return this.y + this.getBbHeight() * heightFraction;
    }

    public double getZ() {
        return this.z;
    }

    public int getBlockY() {
        return (int) Math.floor(this.y);
    }

    public double getRandomX(double spread) {
        return this.x + this.getBbWidth() * (2.0 * this.random.nextDouble() - 1.0) * spread;
    }

    public double getRandomY() {
        return this.getY(this.random.nextDouble());
    }

    public double getRandomZ(double spread) {
        return this.z + this.getBbWidth() * (2.0 * this.random.nextDouble() - 1.0) * spread;
    }

    public Vec3 position() {
        return new Vec3(this.x, this.y, this.z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(this.x), (int) Math.floor(this.y), (int) Math.floor(this.z));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    public void snapTo(Vec3 pos) {
        this.snapTo(pos.x, pos.y, pos.z, this.yRot, this.xRot);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public void teleportTo(double x, double y, double z) {
        this.snapTo(x, y, z, this.yRot, this.xRot);
    }

    /**
     * Relatives and setCamera are ignored here, and this same entity joins the new level;
     * Minecraft applies the relative flags and, across levels, moves a copy and removes this one.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
            float xRot, boolean setCamera) {
        if (level != this.level) {
            this.level = level;
            level.addFreshEntity(this);
        }
        this.snapTo(x, y, z, yRot, xRot);
        return true;
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public void lerpHeadTo(float yRot, int steps) {
        this.setYHeadRot(yRot);
    }

    protected InterpolationHandler createInterpolationHandler() {
        return null;
    }

    public void setInvulnerableTime(int ticks) {
        this.invulnerableTime = ticks;
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        this.setDeltaMovement(this.deltaMovement.x + x, this.deltaMovement.y + y, this.deltaMovement.z + z);
        this.hasImpulse = true;
    }

    public float getBbWidth() {
        return this.type.getWidth();
    }

    public float getBbHeight() {
        return this.type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = this.getBbWidth() / 2.0;
        return new AABB(this.x - half, this.y, this.z - half, this.x + half, this.y + this.getBbHeight(), this.z + half);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return this.type.getDimensions();
    }

    public final float getEyeHeight() {
        return this.getDimensions(Pose.STANDING).eyeHeight();
    }

    public double getEyeY() {
        return this.y + this.getEyeHeight();
    }

    public final Vec3 getEyePosition() {
        return new Vec3(this.x, this.getEyeY(), this.z);
    }

    public Vec3 getEyePosition(float partialTick) {
        double ex = this.xo + (this.x - this.xo) * partialTick;
        double ey = this.yo + (this.y - this.yo) * partialTick + this.getEyeHeight();
        double ez = this.zo + (this.z - this.zo) * partialTick;
        return new Vec3(ex, ey, ez);
    }

    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        this.setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        // Neither angle is wrapped here, whereas Minecraft passes both through Mth.wrapDegrees: a
        // target at dx=-1, dz=-1 gives atan2 -135, so a yaw of -225 here but 135 in Minecraft.
        this.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        this.setYHeadRot(this.getYRot());
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
    }

    public Vec3 getLookAngle() {
        return this.getViewVector(1.0F);
    }

    /**
     * partialTick is ignored here; Minecraft blends the previous and current rotation by it.
     */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(this.getXRot());
        double yaw = Math.toRadians(-this.getYRot());
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(this.distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(Vec3 pos) {
        return this.distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Always false here; Minecraft's Entity keeps an on-ground flag that movement updates.
     */
    public boolean onGround() {
        return false;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvisible() {
        return false;
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public boolean fireImmune() {
        return this.type.fireImmune();
    }

    public void igniteForSeconds(float seconds) {
        this.remainingFireTicks = Math.max(this.remainingFireTicks, (int) (seconds * 20.0F));
    }

    public int getRemainingFireTicks() {
        return this.remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void clearFire() {
        this.remainingFireTicks = 0;
    }

    public int getTicksFrozen() {
        return this.ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return this.airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    /**
     * Both always false here; Minecraft tests the water, rain and blocks around the entity.
     */
    public boolean isInWaterOrRain() {
        return false;
    }

    public boolean isInWall() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    /**
     * Null here; Minecraft's Entity gives PushReaction.NORMAL.
     */
    public PushReaction getPistonPushReaction() {
        return null;
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Empty here; Minecraft's Entity resets fall distance and slows movement by the multiplier.
     */
    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
    }

    /**
     * Any custom name shows here, whereas Minecraft shows it only when the custom-name-visible
     * flag is set.
     */
    public boolean shouldShowName() {
        return this.hasCustomName();
    }

    public boolean isLocalInstanceAuthoritative() {
        return !this.level.isClientSide();
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    /**
     * No cap here; Minecraft's addTag returns false once an entity holds 1024 tags.
     */
    public boolean addTag(String tag) {
        return this.tags.add(tag);
    }

    public Set<String> entityTags() {
        return this.tags;
    }

    public boolean hasCustomName() {
        return this.customName != null;
    }

    public Component getName() {
        return this.customName != null ? this.customName : this.type.getDescription();
    }

    /**
     * Plain name here; Minecraft adds team formatting and a hover event.
     */
    public Component getDisplayName() {
        return this.getName();
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!this.silent) {
            this.level.playSound(null, this.x, this.y, this.z, sound, this.getSoundSource(), volume, pitch);
        }
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    public void gameEvent(Holder<GameEvent> event) {
        this.level.gameEvent(this, event, this.position());
    }

    public void updateDynamicGameEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> listenerConsumer) {
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        // No pickup delay is set here, whereas Minecraft's spawnAtLocation gives the item its
        // default pickup delay.
        ItemEntity item = new ItemEntity(level, this.x, this.y, this.z, stack);
        level.addFreshEntity(item);
        return item;
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        // Fails here if already riding, whereas Minecraft's startRiding dismounts first and also
        // checks that the vehicle accepts the passenger.
        if (vehicle == this || this.vehicle != null) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (this.vehicle != null) {
            this.vehicle.passengers.remove(this);
            this.vehicle = null;
        }
    }

    public void remove(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        this.stopRiding();
        for (Entity passenger : List.copyOf(this.passengers)) {
            passenger.stopRiding();
        }
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public boolean isRemoved() {
        return this.removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return this.removalReason;
    }

    /**
     * Two reasons only; Minecraft also has reasons for unloading and for changing dimension.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
