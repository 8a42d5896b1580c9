// Stand-in for Minecraft's Mob: keeps its goal and target selectors (run on its server AI step), target, persistence (a mob not kept despawns far from players), AI and aggression flags; its navigation and controls do nothing (no pathfinding); no spawning rules or sounds.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Sets up ground navigation, look and move controls and sensing, and registers goals only on a
 * server level. Each server AI step, unless AI is off, runs full selector ticks on alternate
 * ticks, offset by entity id, and on the other ticks only advances goals already running.
 */
public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean aggressive;

    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    protected PathNavigation navigation;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    private Sensing sensing;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new GroundPathNavigation(this, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.sensing = new Sensing(this);
        if (level instanceof ServerLevel) {
            this.registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {
    }

    @Override
    protected void serverAiStep() {
        if (!this.noAi && this.level() instanceof ServerLevel server) {
            this.noActionTime++;
            if ((this.tickCount + this.getId()) % 2 != 0 && this.tickCount > 1) {
                this.targetSelector.tickRunningGoals(false);
                this.goalSelector.tickRunningGoals(false);
            } else {
                this.targetSelector.tick();
                this.goalSelector.tick();
            }
            this.customServerAiStep(server);
        }
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public LookControl getLookControl() {
        return this.lookControl;
    }

    public MoveControl getMoveControl() {
        return this.moveControl;
    }

    public Sensing getSensing() {
        return this.sensing;
    }

    public LivingEntity getTarget() {
        return this.target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isNoAi() {
        return this.noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isAggressive() {
        return this.aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    // As the game: a mob that isn't kept goes at once beyond 128 blocks of the nearest player, and by chance beyond 32
    // once it has idled 600 ticks.
    public void checkDespawn() {
        Player player = this.level().getNearestPlayer(this, -1.0);
        // Difficulty is never checked here, so shouldDespawnInPeaceful has no effect, while
        // Minecraft discards such mobs at once on peaceful.
        if (this.persistenceRequired || this.requiresCustomPersistence()) {
            this.noActionTime = 0;
        } else if (player != null) {
            double distance = player.distanceToSqr(this);
            if (distance > 128 * 128 && this.removeWhenFarAway(distance) || this.noActionTime > 600
                    && this.getRandom().nextInt(800) == 0 && distance > 32 * 32 && this.removeWhenFarAway(distance)) {
                this.discard();
            } else if (distance < 32 * 32) {
                this.noActionTime = 0;
            }
        }
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public boolean requiresCustomPersistence() {
        return false;
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    public boolean canBeLeashed() {
        return true;
    }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Only the raw attack-damage attribute is dealt, whereas Minecraft's version also adds
        // weapon enchantment damage and knockback.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurtServer(level, this.damageSources().mobAttack(this), damage);
        if (hurt) {
            this.setLastHurtMob(target);
        }
        return hurt;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = Math.sqrt(2.04) - 0.6;
        return this.getBoundingBox().inflate(reach, 0.0, reach).intersects(target.getBoundingBox());
    }

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        return this.isAlive() ? this.mobInteract(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason spawnReason, SpawnGroupData spawnGroupData) {
        return spawnGroupData;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - this.getX();
        double dz = entity.getZ() - this.getZ();
        double dy = entity.getEyeY() - this.getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        this.setXRot(turn(this.getXRot(), pitch, maxXRotIncrease));
        this.setYRot(turn(this.getYRot(), yaw, maxYRotIncrease));
    }

    private static float turn(float from, float to, float maxStep) {
        float delta = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.max(-maxStep, Math.min(maxStep, delta));
    }
}
