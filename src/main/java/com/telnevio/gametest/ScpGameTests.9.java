package com.telnevio.gametest;

import com.telnevio.Compat;
import com.telnevio.entity.ClassDEntity;
import com.telnevio.entity.GuardEntity;
import com.telnevio.entity.JanitorEntity;
import com.telnevio.entity.PsychologistEntity;
import com.telnevio.entity.ResearcherEntity;
import com.telnevio.entity.Scp053Entity;
import com.telnevio.entity.Scp1000Entity;
import com.telnevio.entity.Scp1440Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.Scp1867Entity;
import com.telnevio.entity.Scp280Entity;
import com.telnevio.entity.Scp2845Entity;
import com.telnevio.entity.Scp4271Entity;
import com.telnevio.entity.Scp8602Entity;
import com.telnevio.entity.Scp912Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.entity.StaffEntity;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.system.ChainBreach;
import com.telnevio.system.Evacuation;
import com.telnevio.system.Facility;
import com.telnevio.system.LightsOut;
import com.telnevio.system.Recontainment;
import com.telnevio.system.SanitySystem;
import com.telnevio.system.Stun;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Game tests that exercise individual anomalies, staff routines and facility
 * systems, each checking one behaviour in a small arena.
 */
public final class ScpGameTests {

    /**
     * SCP-280 thrives in a blackout: in the dark its claws
     * are deadly.
     */
    @GameTest(template = "arena", batch = "v1270_280", timeoutTicks = 80)
    public static void scp280IsDeadlyInTheDark(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Facility state is reset before and after the test, so a blackout left by another test
        // cannot skew the darkness checks.
        Facility.reset(level);
        Scp280Entity shade = helper.spawn(ModEntities.SCP280.get(), new Vec3(8.5, 2, 8.5));
        // Without AI the entity neither moves nor acts on its own, so only the calls made here
        // change its state.
        shade.setNoAi(true);
        helper.runAfterDelay(5, () -> {
            Facility.blackout(level, shade.blockPosition(), 16, 400);
            helper.assertTrue(shade.inDarkness(), "a blackout is darkness");
            helper.assertTrue(shade.adaptToLight(), "it thrives in the dark");
            // The attack damage is compared exactly, so any change to its value in the dark breaks
            // this test.
            helper.assertTrue(shade.getAttributeValue(Attributes.ATTACK_DAMAGE) == 9.0,
                    "its claws are deadly in the dark");
            Facility.reset(level);
            shade.discard();
            helper.succeed();
        });
    }

    /** SCP-860-2 leaps at its prey, and smells a survivor that holds
     *  the blue key. */
    @GameTest(template = "arena", batch = "v1270_860_2", timeoutTicks = 60)
    public static void scp8602LeapsAndSmellsTheKey(GameTestHelper helper) {
        // The survivor stands 9 blocks from the beast along +z. A leap towards them must therefore
        // push z upward as well as lift y.
        ServerPlayer player = survivor(helper, 5.5, 14.5, 180f, 0f);

        Scp8602Entity beast = helper.spawn(ModEntities.SCP860_2.get(),
                new Vec3(5.5, 2, 5.5));
        beast.setNoAi(true);

        // The key is checked as absent first, so the later positive check shows the key alone
        // makes the difference.
        helper.assertFalse(Scp8602Entity.carriesKey(player), "no key yet");
        player.getInventory().add(new ItemStack(ModItems.SCP860.get()));
        helper.assertTrue(Scp8602Entity.carriesKey(player),
                "it smells the blue key");

        helper.assertTrue(beast.pounce(player), "it leaps at its prey");
        helper.assertTrue(beast.getDeltaMovement().z > 0.1
                && beast.getDeltaMovement().y > 0.2,
                "the leap goes towards the prey");
        // No tick passes between the two pounces, so the second one must meet the cooldown.
        helper.assertFalse(beast.pounce(player),
                "it needs time before the next leap");

        beast.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-427-1 drains life: it feeds on a survivor next to it and
     *  heals as they weaken. */
    @GameTest(template = "arena", batch = "v1270_427_1", timeoutTicks = 60)
    public static void scp4271DrainsLife(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);

        Scp4271Entity mass = helper.spawn(ModEntities.SCP427_1.get(),
                new Vec3(5.5, 2, 5.5));
        mass.setNoAi(true);
        // Health is pinned at a known 40 so the heal can be measured. If 40 were its maximum
        // health, the heal would be capped and the check would fail.
        mass.setHealth(40f);

        float hp = player.getHealth();
        helper.assertTrue(mass.drainLife() == 1, "it drains the survivor next to it");
        helper.assertTrue(player.getHealth() < hp && mass.getHealth() > 40f,
                "life flows from the survivor to the mass");

        mass.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** The psychologist talks a rattled survivor back down -
     *  once per session. */
    @GameTest(template = "arena", batch = "v1270_psych", timeoutTicks = 60)
    public static void psychologistTalksSurvivorsDown(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);

        PsychologistEntity psych = helper.spawn(ModEntities.PSYCH.get(),
                new Vec3(5.5, 2, 5.5));
        psych.setNoAi(true);

        SanitySystem.setSanity(player, 100);
        helper.assertFalse(psych.treat(player), "a steady survivor needs no session");

        SanitySystem.setSanity(player, 30);
        helper.assertTrue(psych.treat(player), "a shaken survivor is talked down");
        // From 30, sanity must come back by at least 25. The 0.01 margin absorbs float rounding.
        helper.assertTrue(SanitySystem.getSanity(player) >= 54.99f,
                "sanity comes back");

        // Sanity is dropped back to 30 so the refusal can only come from the session limit, not
        // from the survivor being steady.
        SanitySystem.setSanity(player, 30);
        helper.assertFalse(psych.treat(player), "one session at a time");

        psych.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** The janitor finds the nearest mess and scrubs it clean. */
    @GameTest(template = "arena", batch = "v1270_janitor", timeoutTicks = 60)
    public static void janitorMopsUpTheMess(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The janitor stands at (5, 2, 5). The blood is 2 blocks away, the claw marks about 2.24
        // (the square root of 5) and the remains 3. The blood must stay nearest, and only
        // narrowly, for the first check to test ordering.
        helper.setBlock(7, 2, 5, ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
        helper.setBlock(3, 2, 6, ModBlocks.CLAW_MARKS.get().defaultBlockState());
        helper.setBlock(5, 2, 8, ModBlocks.STAFF_REMAINS.get().defaultBlockState());

        JanitorEntity janitor = helper.spawn(ModEntities.JANITOR.get(),
                new Vec3(5.5, 2, 5.5));
        janitor.setNoAi(true);

        // nearestMess works in world coordinates, so the template position is converted before it
        // is compared.
        BlockPos blood = helper.absolutePos(new BlockPos(7, 2, 5));
        helper.assertTrue(blood.equals(
                JanitorEntity.nearestMess(level, janitor.blockPosition(), 16)),
                "the janitor spots the nearest mess");
        helper.assertTrue(janitor.repair(blood), "and mops it up");
        helper.assertTrue(level.getBlockState(blood).isAir(), "the blood is gone");

        // Only the claw marks and the remains are left after the blood is mopped, hence exactly 2.
        helper.assertTrue(janitor.sweep() == 2, "a sweep cleans the rest");
        helper.assertTrue(JanitorEntity.nearestMess(level, janitor.blockPosition(), 16)
                == null, "the floor is clean");
        janitor.discard();
        helper.succeed();
    }

    /** Lights-out cuts the power over the survivor's sector. */
    @GameTest(template = "arena", batch = "v1270_lightsout", timeoutTicks = 80)
    public static void lightsOutCutsThePower(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Facility.reset(level);
        ServerPlayer player = survivor(helper, 6.5, 8.5, 180f, 0f);
        helper.runAfterDelay(5, () -> {
            LightsOut.start(level);
            helper.assertTrue(Facility.isPowerCut(level, player.blockPosition()),
                    "the sector goes dark");
            // Any SCP-280 within 48 blocks of the survivor is removed before the test ends.
            level.getEntitiesOfClass(Scp280Entity.class,
                    new net.minecraft.world.phys.AABB(player.blockPosition()).inflate(48))
                    .forEach(net.minecraft.world.entity.Entity::discard);
            Facility.reset(level);
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /** SCP-912 only hunts the armed - an empty-handed survivor is no
     *  suspect, an armed one is tased still. */
    @GameTest(template = "arena", batch = "v1280_912", timeoutTicks = 60)
    public static void scp912OnlyHuntsTheArmed(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 8.5, 180f, 0f);
        Scp912Entity armor = helper.spawn(ModEntities.SCP912.get(), new Vec3(5.5, 2, 5.5));
        armor.setNoAi(true);

        helper.assertFalse(Scp912Entity.isArmed(player), "an empty-handed survivor is no suspect");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        helper.assertTrue(Scp912Entity.isArmed(player), "a sword makes a suspect");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        helper.assertTrue(Scp912Entity.isArmed(player), "so does a bow");
        helper.assertFalse(Scp912Entity.isWeapon(new ItemStack(Items.BREAD)), "bread is not a weapon");

        helper.assertTrue(armor.restrain(player), "it tases the suspect");
        helper.assertTrue(Stun.isStunned(player), "the suspect is held still");
        // The second restrain comes with no tick between, so it meets the recharge.
        helper.assertFalse(armor.restrain(player), "the taser must recharge");

        armor.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-1000 is a bigfoot that avoids groups and roars at the
     *  lone. */
    @GameTest(template = "arena", batch = "v1280_1000", timeoutTicks = 60)
    public static void scp1000AvoidsGroupsAndRoars(GameTestHelper helper) {
        // The survivor stands 4 blocks away and the researchers 3 blocks to either side. That
        // gives three humans near it, where before there was one.
        ServerPlayer player = survivor(helper, 5.5, 9.5, 180f, 0f);
        Scp1000Entity bigfoot = helper.spawn(ModEntities.SCP1000.get(), new Vec3(5.5, 2, 5.5));
        bigfoot.setNoAi(true);

        helper.assertFalse(bigfoot.outnumbered(), "one survivor alone is prey");

        ResearcherEntity a = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(8.5, 2, 5.5));
        ResearcherEntity b = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(2.5, 2, 5.5));
        a.setNoAi(true);
        b.setNoAi(true);
        helper.assertTrue(bigfoot.humansNear() >= 3 && bigfoot.outnumbered(),
                "three humans together are a group it avoids");
        // The researchers leave before the roar so the survivor is alone again.
        a.discard();
        b.discard();

        helper.assertTrue(bigfoot.roar(player), "it roars at lone prey");
        helper.assertTrue(player.hasEffect(Compat.slowness()), "the roar freezes them");
        helper.assertFalse(bigfoot.roar(player), "one roar at a time");

        bigfoot.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-1440 brews misfortune: it withers whoever strays within
     *  reach, and leaves the rest untouched. */
    @GameTest(template = "arena", batch = "v1280_1440", timeoutTicks = 60)
    public static void scp1440BlightsWhatIsNear(GameTestHelper helper) {
        // The near survivor is 3 blocks from SCP-1440 and the far one 9. Its reach must fall
        // between these two distances.
        ServerPlayer player = survivor(helper, 5.5, 8.5, 180f, 0f);
        ServerPlayer far = survivor(helper, 5.5, 14.5, 180f, 0f);

        Scp1440Entity old = helper.spawn(ModEntities.SCP1440.get(), new Vec3(5.5, 2, 5.5));
        old.setNoAi(true);

        helper.assertTrue(old.blight() == 1, "only the survivor in reach is touched");
        helper.assertTrue(player.hasEffect(MobEffects.WITHER), "misfortune withers them");
        helper.assertFalse(far.hasEffect(MobEffects.WITHER), "distance is the only defence");

        old.discard();
        cleanup(helper, player, far);
        helper.succeed();
    }

    /** An evacuation point lifts out the civilian staff that reach it,
     *  while guards stay behind. */
    @GameTest(template = "arena", batch = "v1280_evac", timeoutTicks = 80)
    public static void evacuationLiftsStaffOut(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Evacuation state is reset here and again at the end, so points left by other tests do
        // not change the count.
        Evacuation.reset();
        ServerPlayer player = survivor(helper, 5.5, 5.5, 180f, 0f);
        // The point is under the survivor. The near researcher is about 1 block from it and the
        // far one about 9.9 (7 blocks on each axis). The guard is also 1 block away, so only his
        // role keeps him here.
        BlockPos point = helper.absolutePos(new BlockPos(5, 2, 5));

        ResearcherEntity near = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(6.5, 2, 5.5));
        ResearcherEntity away = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(12.5, 2, 12.5));
        GuardEntity guard = helper.spawn(ModEntities.GUARD.get(), new Vec3(6.5, 2, 4.5));
        guard.setNoAi(true);
        near.setNoAi(true);
        away.setNoAi(true);

        helper.runAfterDelay(5, () -> {
            // Sanity starts at 40 so the rise from reaching the flare can be measured.
            SanitySystem.setSanity(player, 40);
            Evacuation.Point p = Evacuation.open(level, point, player);

            helper.assertFalse(Evacuation.isCivilian(guard), "guards hold the line");
            helper.assertTrue(Evacuation.isCivilian(near), "researchers are evacuated");
            // Only the near researcher is both civilian and at the point, hence a count of 1.
            helper.assertTrue(Evacuation.run(level) == 1, "staff at the flare are lifted out");
            helper.assertTrue(near.isRemoved() && !away.isRemoved() && guard.isAlive(),
                    "only the one who reached it leaves");
            helper.assertTrue(p.evacuated == 1, "the point counts the evacuated");
            helper.assertTrue(SanitySystem.getSanity(player) > 40f,
                    "reaching the flare steadies the survivor");

            level.getEntitiesOfClass(StaffEntity.class, new AABB(point).inflate(24))
                    .forEach(Entity::discard);
            Evacuation.reset();
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /** SCP-2845 blinks away when struck and leaves the striker
     *  blinded. */
    @GameTest(template = "arena", batch = "v1290_2845", timeoutTicks = 60)
    public static void scp2845BlinksAwayWhenStruck(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 8.5, 180f, 0f);
        Scp2845Entity deer = helper.spawn(ModEntities.SCP2845.get(), new Vec3(5.5, 2, 5.5));
        deer.setNoAi(true);

        Vec3 from = deer.position();
        helper.assertTrue(deer.blink(player), "struck, it is somewhere else");
        // Distance is measured from where it stood before the blink.
        helper.assertTrue(deer.position().distanceTo(from) >= 6.0, "it reappears out of reach");
        helper.assertTrue(player.hasEffect(MobEffects.BLINDNESS), "the striker is left blinded");
        // No tick passes between the two blinks.
        helper.assertFalse(deer.blink(player), "it needs a moment before the next blink");

        deer.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** SCP-053 turns an armed guard on the person next to him, and
     *  her own wounds close at once. */
    @GameTest(template = "arena", batch = "v1290_053", timeoutTicks = 60)
    public static void scp053TurnsTheArmedOnTheirOwn(GameTestHelper helper) {
        Scp053Entity girl = helper.spawn(ModEntities.SCP053.get(), new Vec3(5.5, 2, 5.5));
        girl.setNoAi(true);
        GuardEntity guard = helper.spawn(ModEntities.GUARD.get(), new Vec3(8.5, 2, 5.5));
        // The Class-D stands 2 blocks past the guard, on the far side from SCP-053. This makes the
        // Class-D the person next to him.
        ClassDEntity dclass = helper.spawn(ModEntities.CLASS_D.get(), new Vec3(10.5, 2, 5.5));
        dclass.setNoAi(true);

        helper.assertTrue(girl.incite() == 1, "the armed guard near her turns");
        helper.assertTrue(guard.getTarget() == dclass, "on the person next to him");
        guard.discard();
        dclass.discard();

        // Her health must climb from 2 back to full within the 12-tick wait.
        girl.setHealth(2f);
        helper.runAfterDelay(12, () -> {
            helper.assertTrue(girl.getHealth() >= girl.getMaxHealth(), "her wounds close at once");
            girl.discard();
            helper.succeed();
        });
    }

    /** SCP-1867 serves tea that steadies the nerves and mends a
     *  little - one pot at a time. */
    @GameTest(template = "arena", batch = "v1290_1867", timeoutTicks = 60)
    public static void scp1867ServesTea(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);
        Scp1867Entity turtle = helper.spawn(ModEntities.SCP1867.get(), new Vec3(5.5, 2, 5.5));
        turtle.setNoAi(true);

        // From 40, tea must add at least 20 sanity. The 0.01 margin absorbs float rounding.
        SanitySystem.setSanity(player, 40);
        helper.assertTrue(turtle.serveTea(player), "a cup of tea, properly served");
        helper.assertTrue(SanitySystem.getSanity(player) >= 59.99f, "tea steadies the nerves");
        helper.assertTrue(player.hasEffect(MobEffects.REGENERATION), "and mends a little");
        // No tick passes between the two servings, so the second one meets the brewing delay.
        helper.assertFalse(turtle.serveTea(player), "the next pot needs brewing");

        turtle.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    /** A chain breach rallies the guards onto the survivor; nothing
     *  cascades off-schedule. */
    @GameTest(template = "arena", batch = "v1290_cascade", timeoutTicks = 80)
    public static void chainBreachRalliesGuards(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer player = survivor(helper, 5.5, 5.5, 180f, 0f);
        GuardEntity guard = helper.spawn(ModEntities.GUARD.get(), new Vec3(12.5, 2, 12.5));

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(ChainBreach.tick(level, 100L) == 0, "nothing cascades off-schedule");
            helper.assertTrue(ChainBreach.rallyGuards(level, player) >= 1,
                    "guards converge on the survivor");
            // The cascade result is not checked. The anomalies it may place within 64 blocks are
            // cleared just below.
            ChainBreach.cascadeAt(level, player);

            level.getEntitiesOfClass(ScpEntity.class, new AABB(player.blockPosition()).inflate(64))
                    .forEach(Entity::discard);
            guard.discard();
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /** A site command issues a recovery order: the nearest loose
     *  anomaly is marked, and bringing it down pays out and closes
     *  the order. */
    @GameTest(template = "arena", batch = "v1340_recontain", timeoutTicks = 80)
    public static void recontainmentOrderPaysOut(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer player = survivor(helper, 5.5, 5.5, 180f, 0f);

        // This is the only anomaly in the arena, 7 blocks from the survivor on each axis, so it
        // must be the one marked.
        Scp173Entity statue = helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, 2, 12.5));

        helper.runAfterDelay(5, () -> {
            // Recontainment state is cleared before issuing, so an order left by another test is
            // not checked instead.
            Recontainment.reset();
            SanitySystem.setSanity(player, 40);

            helper.assertTrue(Recontainment.issue(level, player) == statue,
                    "site command marks the nearest anomaly");
            helper.assertTrue(statue.hasEffect(MobEffects.GLOWING),
                    "the target shows on the sensors");

            helper.assertTrue(Recontainment.check(level, player) == 0,
                    "still loose");
            // Setting health to zero kills it without removing it, so check can find the target
            // and count it as neutralised.
            statue.setHealth(0f);
            helper.assertTrue(Recontainment.check(level, player) == 1,
                    "neutralised target pays out");
            // From 40, the payout must add at least 25 sanity.
            helper.assertTrue(SanitySystem.getSanity(player) >= 64.99f, "relief");
            helper.assertTrue(Recontainment.order(player) == null, "order closed");

            statue.discard();
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /**
     * The procedural facility wing builds with its docking opening,
     * generator, mezzanine, cafeteria and atrium in place.
     */
    @GameTest(template = "arena", batch = "v1360_wing", timeoutTicks = 60)
    public static void facilityWingBuilds(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The wing is built 3000 blocks out on x and z so its blocks land clear of the arena
        // template. It reaches at least 64 blocks east of o.
        net.minecraft.core.BlockPos o = helper.absolutePos(net.minecraft.core.BlockPos.ZERO)
                .offset(3000, 0, 3000);
        com.telnevio.world.FacilityWingPiece wing =
                new com.telnevio.world.FacilityWingPiece(o.getX(), o.getY(), o.getZ(), 0f, 42L);
        // Passing the piece's own bounding box as the limit places the whole wing in one call. The
        // chunk position is o shifted right by 4, the block-to-chunk conversion: x = 3005 gives
        // chunk 187.
        wing.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                level.getRandom(), wing.getBoundingBox(),
                new net.minecraft.world.level.ChunkPos(o.getX() >> 4, o.getZ() >> 4), o);

        // The shared wall sits 40 blocks east of o (41 - 1). For o.x = 3000 that is x = 3040.
        // Every check below is offset from this column.
        int wx = o.getX() + 41 - 1;
        // The wing must dock: an opening in the shared wall, centred on z=15.
        helper.assertTrue(level.getBlockState(
                new net.minecraft.core.BlockPos(wx, o.getY(), o.getZ() + 15)).isAir(),
                "opening from the site corridor");

        // Generator at the back.
        helper.assertTrue(level.getBlockState(
                new net.minecraft.core.BlockPos(wx + 19, o.getY() + 1, o.getZ() + 25))
                .is(net.minecraft.world.level.block.Blocks.BLAST_FURNACE),
                "generator");
        // Observation mezzanine.
        helper.assertTrue(level.getBlockState(
                new net.minecraft.core.BlockPos(wx + 24, o.getY() + 4, o.getZ() + 15))
                .is(net.minecraft.world.level.block.Blocks.POLISHED_ANDESITE),
                "mezzanine");
        // Cafeteria furnished.
        helper.assertTrue(level.getBlockState(
                new net.minecraft.core.BlockPos(wx + 3, o.getY(), o.getZ() + 3))
                .is(net.minecraft.world.level.block.Blocks.SMOOTH_QUARTZ_SLAB),
                "cafeteria table");
        // Double-height atrium clear.
        helper.assertTrue(level.getBlockState(
                new net.minecraft.core.BlockPos(wx + 10, o.getY() + 9, o.getZ() + 15)).isAir(),
                "double-height atrium");

        // This box runs from 10 blocks before o to 90 past it on x, and to 40 on z. It covers
        // every position checked above, so no mob placed with the wing outlives the test.
        level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                new net.minecraft.world.phys.AABB(o.getX() - 10, o.getY() - 5, o.getZ() - 10,
                        o.getX() + 90, o.getY() + 15, o.getZ() + 40))
                .forEach(net.minecraft.world.entity.Entity::discard);
        helper.succeed();
    }

}
