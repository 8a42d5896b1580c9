package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.AnimationState;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Khung hanh vi cua nhan su co sung (MTF / chaos): dinh nghia sung, AI (tim dich, tien lai,
 * ban theo loat) va ban sung hitscan su dung chung.
 * Subclass chi quyet gun(), isEnemy() va alertLine().
 */
public abstract class ArmedStaffEntity extends StaffEntity {
    protected static final RawAnimation LOW_READY = RawAnimation.begin().thenLoop("animation.staff.low_ready");
    protected static final RawAnimation AIM_RIFLE = RawAnimation.begin().thenLoop("animation.staff.aim_rifle");
    protected static final RawAnimation AIM_PISTOL = RawAnimation.begin().thenLoop("animation.staff.aim_pistol");
    protected static final RawAnimation SHOOT_RIFLE = RawAnimation.begin().thenPlay("animation.staff.shoot_rifle");
    protected static final RawAnimation SHOOT_PISTOL = RawAnimation.begin().thenPlay("animation.staff.shoot_pistol");

    /** Dinh nghia sung: sat thuong, loat ban, bang dan, tam ban (range), do tan (spread + tang theo khoang cach). */
    public record Gun(boolean rifle, float damage, int burst, int burstGap, int cooldown,
                      int magazine, double range, double spread, double spreadPerBlock,
                      Supplier<SoundEvent> sound) {}

    /** Pham vi nhan biet Scp173Entity. */
    public static final double WATCH_RANGE = 20.0;

    /**
     * -1 means the magazine has not been filled yet; tick() fills it on the first server tick, and
     * getAmmo() reports a full magazine until then.
     */
    private int ammo = -1;
    private int reloadTicks;
    private int shotCooldown;
    private int burstLeft;
    /**
     * Ticks left before the next shot of the current burst. It only counts down while tryFire is
     * being called, so a burst interrupted by losing sight resumes where it stopped.
     */
    private int burstGap;
    /** ID tuong 173 dang bi nhan vien nhin (-1 = khong). */
    private int watching = -1;
    /** Dem tick chop mat; khi chop mat thi khong tinh la dang nhin 173. */
    private int blinkTicks;
    /**
     * First blink comes after 100 ticks; later gaps are drawn in tick().
     */
    private int nextBlink = 100;

    protected ArmedStaffEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Sung dang dung — quyet dinh animation rifle hay pistol. */
    public abstract Gun gun();

    /** Day la ke thu can ban? */
    public abstract boolean isEnemy(LivingEntity entity);

    /** Day la dong minh (khong ban / khong nham)? */
    public boolean isAlly(Entity entity) {
        if (entity instanceof StaffEntity other) {
            return other.role().isChaos() == role().isChaos();
        }
        if (role().isChaos()) {
            return false;
        }
        // Phe khong phai Chaos xem SCP than thien va dan lang la dong minh.
        return entity instanceof FriendlyScpEntity
                || entity instanceof AbstractVillager;
    }

    @Nullable
    protected abstract SoundEvent alertLine();

    @Override
    protected void registerGoals() {
        // Lower numbers win. Watch173Goal and ShootTargetGoal both claim MOVE and LOOK, so while a
        // 173 is being watched the staff member does not shoot.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Chi phe khong phai Chaos moi canh chung 173.
        if (!role().isChaos()) {
            goalSelector.addGoal(1, new Watch173Goal(this));
        }
        goalSelector.addGoal(2, new ShootTargetGoal(this));
        addRoleGoals();
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Quet ke thu gan nhat, bo qua dong minh.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 5, true, false,
                (entity, level) -> isEnemy(entity) && !isAlly(entity)));
    }

    /** Goal rieng theo vai tro cho subclass. */
    protected void addRoleGoals() {
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        LivingEntity old = getTarget();
        super.setTarget(target);
        // Chi noi cau canh bao khi doi sang muc tieu moi.
        if (target != null && target != old && !level().isClientSide()) {
            speak(alertLine(), false);
        }
    }

    // ---- Trang thai ---------------------------------------------------------------------------------

    /** ID tuong 173 dang nhin (-1 = khong). */
    public int getWatchingId() {
        return watching;
    }

    /** Dang nap dan. */
    public boolean isReloading() {
        return reloadTicks > 0;
    }

    /** Vien dan con lai. */
    public int getAmmo() {
        return ammo < 0 ? gun().magazine() : ammo;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        if (ammo < 0) {
            ammo = gun().magazine();
        }
        // The magazine refills on the tick the 45-tick reload reaches zero, not before, so
        // isReloading() stays true for the full 45 ticks.
        if (reloadTicks > 0 && --reloadTicks == 0) {
            ammo = gun().magazine();
        }
        if (shotCooldown > 0) {
            shotCooldown--;
        }
        // Chop mat ngau nhien, moi 90-169 tick.
        if (blinkTicks > 0) {
            blinkTicks--;
        } else if (--nextBlink <= 0) {
            blinkTicks = 3;
            nextBlink = 90 + random.nextInt(80);
        }
    }

    /**
     * True neu co nhan vien dang nhin 173: khong chop mat, 173 trong vung nhin va co duong nhin thang.
     */
    public static boolean isWatchedByStaff(Scp173Entity statue) {
        // 24 blocks covers WATCH_RANGE + 4, the distance up to which Watch173Goal keeps watching.
        List<ArmedStaffEntity> around = statue.level().getEntitiesOfClass(ArmedStaffEntity.class,
                statue.getBoundingBox().inflate(24.0),
                s -> s.isAlive() && s.watching == statue.getId());
        for (ArmedStaffEntity staff : around) {
            if (staff.blinkTicks == 0                       // dang chop mat -> khong thay
                    && ScpVision.inFrustum(staff.getViewVector(1.0F), staff.getEyePosition(),
                    statue.getBoundingBox().getCenter())     // nam trong vung nhin
                    && staff.hasLineOfSight(statue)) {
                return true;
            }
        }
        return false;
    }

    // ---- Canh chung 173 -----------------------------------------------------------------------------

    /**
     * Canh chung 173: nhin vao tuong gan nhat trong tam nhin va giu khoang cach 5.5-11 block.
     */
    static final class Watch173Goal extends Goal {
        private final ArmedStaffEntity mob;
        @Nullable private Scp173Entity statue;
        private int scans;

        Watch173Goal(ArmedStaffEntity mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Scans only on every second call, halving the entity search cost.
            if (++scans % 2 != 0) {
                return false;
            }
            // Chon 173 gan nhat co duong nhin thang.
            statue = null;
            // Squared distance, matching WATCH_RANGE, so no sqrt is needed per candidate.
            double best = WATCH_RANGE * WATCH_RANGE;
            for (Scp173Entity s : mob.level().getEntitiesOfClass(Scp173Entity.class,
                    mob.getBoundingBox().inflate(WATCH_RANGE), Entity::isAlive)) {
                double d = s.distanceToSqr(mob);
                if (d < best && mob.hasLineOfSight(s)) {
                    best = d;
                    statue = s;
                }
            }
            return statue != null;
        }

        @Override
        public boolean canContinueToUse() {
            return statue != null && statue.isAlive()
                    && statue.distanceTo(mob) < WATCH_RANGE + 4
                    && mob.hasLineOfSight(statue);
        }

        @Override
        public void start() {
            mob.speak(ModSounds.STAFF_WATCH173.get(), false);
        }

        @Override
        public void stop() {
            statue = null;
            // Clearing the id here is what lets isWatchedByStaff stop counting this staff member.
            mob.watching = -1;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (statue == null) {
                return;
            }
            mob.watching = statue.getId();
            mob.getLookControl().setLookAt(statue, 60.0F, 60.0F);
            mob.setYBodyRot(mob.getYHeadRot()); // than quay theo dau
            double d = mob.distanceTo(statue);
            // Qua gan thi lui, qua xa thi tien lai, trong khoang 5.5-11 block thi dung yen.
            if (d < 5.5) {
                // Target point 3 blocks further from the statue along the statue-to-staff line.
                Vec3 away = mob.position().subtract(statue.position()).normalize().scale(3.0).add(mob.position());
                mob.getNavigation().moveTo(away.x, away.y, away.z, 0.8);
            } else if (d > 11.0) {
                // Repaths every 10 ticks instead of every tick to limit path recalculation.
                if (mob.tickCount % 10 == 0) {
                    mob.getNavigation().moveTo(statue, 0.7);
                }
            } else {
                mob.getNavigation().stop();
            }
        }
    }

    // ---- AI tim dich / ban --------------------------------------------------------------------------

    /**
     * Ban muc tieu: tien lai den tam ban, vua ban vua di ngang, ngung ngam khi mat dich hoac dang nap.
     */
    static final class ShootTargetGoal extends Goal {
        private final ArmedStaffEntity mob;
        private int seeTime;
        private int strafeTicks;
        private boolean strafeLeft;
        private int repath;

        ShootTargetGoal(ArmedStaffEntity mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = mob.getTarget();
            return t != null && t.isAlive();
        }

        @Override
        public void stop() {
            seeTime = 0;
            mob.setAiming(false);
            mob.getNavigation().stop();
            mob.getMoveControl().strafe(0, 0);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = mob.getTarget();
            if (target == null) {
                return;
            }
            Gun gun = mob.gun();
            double dist = mob.distanceTo(target);
            boolean see = mob.getSensing().hasLineOfSight(target);
            // Resets on any tick without sight, so firing needs an unbroken run of visible ticks.
            seeTime = see ? seeTime + 1 : 0;
            mob.getLookControl().setLookAt(target, 40.0F, 40.0F);

            boolean inRange = dist <= gun.range();
            if (see && inRange) {
                // Vua ban vua di ngang; qua gan thi lui, xa thi tien nhe.
                mob.getNavigation().stop();
                // After 30 ticks in one direction, each tick has a 1-in-4 chance to switch sides.
                if (++strafeTicks > 30 && mob.getRandom().nextInt(4) == 0) {
                    strafeLeft = !strafeLeft;
                    strafeTicks = 0;
                }
                // Backs off under 5 blocks, closes in beyond three quarters of range. For the
                // Chaos rifle (range 26) that is beyond 19.5 blocks.
                float back = dist < 5.0 ? -0.6F : dist > gun.range() * 0.75 ? 0.4F : 0.0F;
                mob.getMoveControl().strafe(back, strafeLeft ? 0.35F : -0.35F);
                mob.lookAt(target, 40.0F, 40.0F);
                mob.setYBodyRot(mob.getYHeadRot()); // than quay theo dau
            } else {
                // Chua thay hoac ngoai tam: tim duong lai gan muc tieu.
                if (--repath <= 0) {
                    repath = 10;
                    mob.getNavigation().moveTo(target, 1.1);
                }
                mob.getMoveControl().strafe(0, 0);
            }

            // Ngam sung khi thay, trong tam va khong dang nap.
            boolean aiming = see && inRange && !mob.isReloading();
            mob.setAiming(aiming);
            // Requires 8 consecutive ticks of sight before the first shot.
            if (aiming && seeTime >= 8) {
                mob.tryFire(target);
            }
        }
    }

    // ---- Ban sung hitscan -------------------------------------------------------------------------

    /** Thu ban theo loat; het dan thi nap lai. */
    void tryFire(LivingEntity target) {
        Gun gun = gun();
        if (isReloading()) {
            return;
        }
        // Example with burst 3, burstGap 3, cooldown 30: shots on ticks 0, 3 and 6, then 30-37
        // ticks of cooldown before the next burst.
        if (burstLeft > 0) {
            // Dang trong loat: cho khoang cach giua hai phat.
            if (--burstGap > 0) {
                return;
            }
        } else {
            // Bat dau loat moi sau khi het cooldown.
            if (shotCooldown > 0) {
                return;
            }
            burstLeft = gun.burst();
        }
        burstLeft--;
        burstGap = gun.burstGap();
        if (burstLeft == 0) {
            // Het loat: dat cooldown (+ ngau nhien).
            shotCooldown = gun.cooldown() + random.nextInt(8);
        }
        fire(target);
        // Running dry ends the burst at once. With a 30-round magazine and 3-round bursts that is
        // exactly 10 bursts per reload.
        if (--ammo <= 0) {
            burstLeft = 0;
            reloadTicks = 45;
            playSound(ModSounds.GUN_RELOAD.get(), 1.0F, 1.0F);
            speak(ModSounds.STAFF_RELOAD.get(), true);
        }
    }

    /**
     * Ban 1 vien (hitscan): tim khoi va entity tren duong dan, gay sat thuong va ve tracer bang hat dust.
     */
    public void fire(LivingEntity target) {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        Gun gun = gun();
        Vec3 eye = getEyePosition();
        // Nham vao than, hoi cao hon tam hop va cham.
        Vec3 aim = target.getBoundingBox().getCenter().add(0, target.getBbHeight() * 0.15, 0);
        Vec3 dir = aim.subtract(eye).normalize();
        double dist = eye.distanceTo(aim);
        // tan goc: co so + tang dan theo khoang cach + nhieu ngau nhien
        double spread = gun.spread() + gun.spreadPerBlock() * dist;
        Vec3 shot = dir.add(random.nextGaussian() * spread, random.nextGaussian() * spread,
                random.nextGaussian() * spread).normalize();
        // Traces 6 blocks past range, so a target just at the range limit can still be reached by
        // a shot that deviates.
        Vec3 end = eye.add(shot.scale(gun.range() + 6));

        BlockHitResult blockHit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 stop = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();

        // Entity dau tien tren duong dan; bo qua dong minh, phe khong phai Chaos chi trung nguoi choi la muc tieu.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, this, eye, stop,
                new AABB(eye, stop).inflate(1.0),
                e -> e instanceof LivingEntity living && living.isAlive() && e.isPickable()
                        && !isAlly(e) && (e == target || !(e instanceof Player) || role().isChaos()),
                0.3F);
        {
            // Lua va khoi o nong sung: truoc mat, lech sang phai va thap xuong.
            float yaw = this.yHeadRot * Mth.DEG_TO_RAD;
            // Points to the shooter's right for the head yaw: yaw 0 faces +Z, so right is -X.
            Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
            Vec3 muzzle = eye.add(dir.scale(1.0)).add(right.scale(0.3)).add(0, -0.3, 0);
            level.sendParticles(ParticleTypes.SMALL_FLAME, muzzle.x, muzzle.y, muzzle.z, 2, 0.03, 0.03, 0.03, 0.01);
            level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 3, 0.05, 0.05, 0.05, 0.01);
            if (entityHit != null) {
                stop = entityHit.getLocation();
                if (entityHit.getEntity() instanceof LivingEntity victim) {
                    // Cleared so that every shot of a burst deals damage despite the hurt cooldown
                    // from the previous one.
                    victim.setInvulnerableTime(0);
                    Compat.hurt(victim, Compat.damage(level(), ModTags.GUNSHOT, this), gun.damage());
                    // Manh da cho 173, mau do cho sinh vat khac.
                    BlockState chips = victim instanceof Scp173Entity
                            ? Blocks.STONE.defaultBlockState() : Blocks.REDSTONE_BLOCK.defaultBlockState();
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, chips),
                            stop.x, stop.y, stop.z, 6, 0.1, 0.1, 0.1, 0.1);
                }
            } else if (blockHit.getType() != HitResult.Type.MISS) {
                // Trung khoi: manh khoi + khoi
                BlockState hit = level.getBlockState(blockHit.getBlockPos());
                if (!hit.isAir()) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, hit),
                            stop.x, stop.y, stop.z, 5, 0.05, 0.05, 0.05, 0.1);
                }
                level.sendParticles(ParticleTypes.SMOKE, stop.x, stop.y, stop.z, 2, 0.02, 0.02, 0.02, 0.01);
            }
            // Tracer vang am: buoc ~1.3 block, toi da 24 hat moi vien.
            DustParticleOptions tracer = Compat.dust(1.0F, 0.86F, 0.45F, 0.55F);
            Vec3 path = stop.subtract(muzzle);
            // Example: a 13-block path gives 10 particles; 40 blocks is capped at 24.
            int steps = Math.min(24, (int) (path.length() / 1.3));
            for (int i = 1; i <= steps; i++) {
                // Divides by steps + 1, so particles lie strictly between the muzzle and the
                // impact.
                Vec3 p = muzzle.add(path.scale(i / (double) (steps + 1)));
                level.sendParticles(tracer, p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
        }

        level.playSound(null, getX(), getEyeY(), getZ(), gun.sound().get(), SoundSource.HOSTILE,
                3.0F, 0.92F + random.nextFloat() * 0.16F);
        gameEvent(GameEvent.PROJECTILE_SHOOT);
        // Names must match the controller and trigger registered in addActions.
        playTriggered("action", "shoot");
    }

    @Override
    protected void addActions(AnimationController<StaffEntity> action) {
        // Chosen from gun() when the controller is built.
        action.triggerableAnim("shoot", gun().rifle() ? SHOOT_RIFLE : SHOOT_PISTOL);
    }

    @Override
    protected PlayState armsAnimation(AnimationState<StaffEntity> state) {
        if (isAiming()) {
            return state.setAndContinue(gun().rifle() ? AIM_RIFLE : AIM_PISTOL);
        }
        return state.setAndContinue(LOW_READY);
    }
}
