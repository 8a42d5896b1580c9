package com.telnevio.gametest;
import com.telnevio.block.HeavyDoorBlock;
import com.telnevio.block.Scp019Block;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.entity.Scp0192Entity;
import com.telnevio.entity.Scp1471Entity;
import com.telnevio.entity.Scp2006Entity;
import com.telnevio.entity.Scp3008Entity;
import com.telnevio.entity.Scp3199EggEntity;
import com.telnevio.entity.Scp3199Entity;
import com.telnevio.entity.Scp939Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.item.E11Item;
import com.telnevio.item.NightVisionGogglesItem;
import com.telnevio.item.ScpObjectItem;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.RegEntry;
import com.telnevio.system.BreachManager;
import com.telnevio.world.LabLayout;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;

public final class ScpGameTests {

    // --- SCP-1471-A -----------------------------------------------------------------

    @GameTest(template = "arena", batch = "logic", timeoutTicks = 60)
    public static void scp1471VanishesBehindTheWatcher(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 8.5, 8.5, 0.0F, 0.0F);
        Scp1471Entity malo = helper.spawn(ModEntities.SCP1471.get(),
                new Vec3(8.5, 2.0, 12.5));

        // The checks run two ticks after spawning, not in the same tick.
        helper.runAfterDelay(2L, () -> {
            helper.assertTrue(malo.getMaxHealth() == 50.0F,
                    "SCP-1471-A should have its attributes");

            // The spot behind the player
            Vec3 behind = Scp1471Entity.behind(player, 8.0, 0.0);
            // A negative dot product with the look vector means the offset points away from where
            // the player faces.
            helper.assertTrue(behind.subtract(player.position())
                            .dot(player.getLookAngle()) < 0.0,
                    "the spot should be behind the player");

            Vec3 before = malo.position();
            // vanishBehind may report that it did not move. The position checks apply only when it
            // did, but the stare counter must read zero either way.
            if (malo.vanishBehind(player)) {
                Vec3 offset = malo.position().subtract(player.position());
                helper.assertTrue(offset.dot(player.getLookAngle()) < 0.0,
                        "SCP-1471-A should reappear behind the player");
                // Moving more than 4 blocks rules out a tiny shift that happens to land behind the
                // player.
                helper.assertTrue(malo.position().distanceTo(before) > 4.0,
                        "SCP-1471-A should have moved");
            }
            helper.assertTrue(malo.getStaredAt() == 0,
                    "vanishing resets the stare counter");
            malo.discard();
            player.discard();
            helper.succeed();
        });
    }

    // --- SCP-019 ---------------------------------------------------------------------

    @GameTest(template = "arena", batch = "scp019", timeoutTicks = 60)
    public static void scp019ReleasesOnlyWhileOpenAndUpToTheCap(GameTestHelper helper) {
        helper.setBlock(12, 2, 12, ModBlocks.SCP019.get());

        helper.runAfterDelay(2L, () -> {
            ServerLevel level = helper.getLevel();
            BlockPos pot = helper.absolutePos(new BlockPos(12, 2, 12));

            helper.assertTrue(!level.getBlockState(pot).getValue(Scp019Block.OPEN),
                    "SCP-019 should be placed sealed");
            helper.assertTrue(Scp019Block.release(level, pot) == null,
                    "a sealed pot releases nothing");

            Scp019Block.setOpen(level, pot, true);
            List<Scp0192Entity> brood = new ArrayList<>();
            // Five releases fill the pot, and the sixth call must return null. Each creature's max
            // health must land between 6 and 16.
            for (int i = 0; i < 5; i++) {
                Scp0192Entity creature = Scp019Block.release(level, pot);
                helper.assertTrue(creature != null, "an open pot should release a creature");
                helper.assertTrue(creature.getMaxHealth() >= 6.0F
                                && creature.getMaxHealth() <= 16.0F,
                        "each creature rolls its own health");
                brood.add(creature);
            }
            helper.assertTrue(Scp019Block.brood(level, pot) == 5,
                    "the brood should be counted");
            helper.assertTrue(Scp019Block.release(level, pot) == null,
                    "the pot stops at the cap");

            // Sealing it again stops new creatures
            Scp019Block.setOpen(level, pot, false);
            brood.forEach(e -> e.discard());
            helper.assertTrue(Scp019Block.release(level, pot) == null,
                    "sealing it again stops it");
            helper.succeed();
        });
    }

    @GameTest(template = "arena", batch = "scp019", timeoutTicks = 60)
    public static void scp0192CreaturesAreNotAllAlike(GameTestHelper helper) {
        Set<String> rolls = new HashSet<>();
        // The fixed seed makes the six rolls repeat on every run. The test still only needs two
        // distinct results, not six.
        RandomSource random =
                RandomSource.create(19L);
        for (int i = 0; i < 6; i++) {
            Scp0192Entity creature = helper.spawn(ModEntities.SCP019_2.get(),
                    new Vec3(4.5 + i * 2, 2.0, 4.5));
            creature.mutate(random);
            helper.assertTrue(creature.getHealth() == creature.getMaxHealth(),
                    "a fresh creature is at full health");
            // The key joins max health and attack damage, so creatures that differ in either value
            // count as different.
            rolls.add(creature.getMaxHealth() + "/"
                    + creature.getAttributeValue(
                            Attributes.ATTACK_DAMAGE));
            creature.discard();
        }
        helper.assertTrue(rolls.size() > 1,
                "SCP-019-2 creatures should differ from one another");
        helper.succeed();
    }

    // --- SCP-3199 --------------------------------------------------------------------

    @GameTest(template = "arena", batch = "logic", timeoutTicks = 80)
    public static void scp3199EggHatchesAndNestIsCapped(GameTestHelper helper) {
        Scp3199Entity mother = helper.spawn(ModEntities.SCP3199.get(),
                new Vec3(6.5, 2.0, 6.5));

        helper.runAfterDelay(2L, () -> {
            Scp3199EggEntity egg = mother.layEgg();
            helper.assertTrue(egg != null, "SCP-3199 should lay an egg");
            // The age is set so the egg must hatch within the 25-tick wait below, or the isRemoved
            // check fails.
            egg.setAge(1199);

            helper.runAfterDelay(25L, () -> {
                helper.assertTrue(egg.isRemoved(), "the egg should have hatched");

                List<Scp3199Entity> adults = helper.getLevel().getEntitiesOfClass(
                        Scp3199Entity.class, mother.getBoundingBox().inflate(8.0));
                // Two adults means the mother plus the one hatchling within 8 blocks.
                helper.assertTrue(adults.size() == 2,
                        "the egg should hatch into a second SCP-3199 ("
                                + adults.size() + ")");

                // The nest is capped
                mother.layEgg();
                // Two more eggs bring nestSize to 4, and the third request must be refused.
                mother.layEgg();
                helper.assertTrue(mother.layEgg() == null, "a full nest stops new eggs");
                helper.assertTrue(mother.nestSize() == 4, "nest size");

                // This removes every ScpEntity within 8 blocks of the mother, including the
                // hatchling.
                for (Entity e : helper.getLevel().getEntitiesOfClass(
                        ScpEntity.class, mother.getBoundingBox().inflate(8.0))) {
                    e.discard();
                }
                helper.succeed();
            });
        });
    }

    // --- SCP-3008-2 ------------------------------------------------------------------------

    @GameTest(template = "arena", batch = "logic", timeoutTicks = 80)
    public static void scp3008IgnoresShoppersWhileOpen(GameTestHelper helper) {
        // These four cases pin down the overload that takes plain values. Below, the overload that
        // takes a level is compared with what the clerk itself decided.
        helper.assertTrue(Scp3008Entity.isClosingTime(0, 0, false), "dark rooms are closed");
        helper.assertTrue(Scp3008Entity.isClosingTime(3, 15, true), "nights are closed");
        helper.assertFalse(Scp3008Entity.isClosingTime(3, 15, false), "daylight is open");
        helper.assertFalse(Scp3008Entity.isClosingTime(12, 0, true), "a lit room is open");

        ServerPlayer player = survivor(helper, 6.5, 6.5, 0.0F, 0.0F);
        Scp3008Entity clerk = helper.spawn(ModEntities.SCP3008.get(),
                new Vec3(8.5, 2.0, 8.5));

        // The wait gives the clerk time to update its store state and to pick a target if it
        // would.
        helper.runAfterDelay(45L, () -> {
            boolean closed = Scp3008Entity.isClosingTime(
                    helper.getLevel(), clerk.blockPosition());
            helper.assertTrue(clerk.isClosed() == closed,
                    "SCP-3008-2 should follow the store hours");
            // The target is checked only while the store is open. Once closed, the clerk may
            // legitimately be chasing the player.
            if (!closed) {
                helper.assertTrue(clerk.getTarget() == null,
                        "SCP-3008-2 should ignore shoppers while the store is open");
            }
            clerk.discard();
            player.discard();
            helper.succeed();
        });
    }

    // --- SCP-207 -----------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void scp207OverdoseHurtsTheHeart(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        for (int i = 0; i < 3; i++) {
            ScpObjectItem.drink207(player);
        }
        // Three bottles give amplifier 2. Wither must be present after the third.
        helper.assertTrue(player.getEffect(MobEffects.SPEED).getAmplifier() == 2,
                "each bottle should raise the speed");
        helper.assertTrue(player.hasEffect(MobEffects.WITHER),
                "the third bottle should hurt the heart");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- E-11 -----------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void e11ShootsAndReloadsWithABattery(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 3.5, 0.0F, 0.0F);
        Pig target = helper.spawn(EntityTypes.PIG, new Vec3(5.5, 2.0, 8.5));
        target.setNoAi(true);
        player.lookAt(EntityAnchorArgument.Anchor.EYES,
                target.getBoundingBox().getCenter());

        ItemStack rifle = new ItemStack(ModItems.E11.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, rifle);
        E11Item.fire(helper.getLevel(), player, rifle);
        helper.assertTrue(target.getHealth()
                        <= target.getMaxHealth() - 7.0F + 0.01F,
                "the shot should hit for 7");
        // One shot takes the magazine from 30 rounds to 29.
        helper.assertTrue(E11Item.ammo(rifle) == 29,
                "a shot should spend a round");

        // Empty the magazine; only a battery brings it back
        rifle.setDamageValue(30);
        // The reload must fail while the inventory holds no battery.
        helper.assertTrue(!E11Item.reload(helper.getLevel(), player, rifle),
                "no battery, no reload");
        player.getInventory().add(new ItemStack(ModItems.BATTERY.get()));
        helper.assertTrue(E11Item.reload(helper.getLevel(), player, rifle),
                "a battery should reload");
        helper.assertTrue(E11Item.ammo(rifle) == 30, "the magazine should be full");
        // The single battery added above must be used up by the reload.
        helper.assertTrue(player.getInventory().countItem(ModItems.BATTERY.get()) == 0,
                "the reload should spend the battery");
        target.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP-1853 ----------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void scp1853SharpensTheWounded(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        ScpObjectItem.take1853(player);
        helper.assertTrue(player.getEffect(MobEffects.STRENGTH).getAmplifier() == 0,
                "a healthy taker should get strength I");

        // Effects are cleared so the haste check reads only the second dose.
        player.removeAllEffects();
        player.setHealth(8.0F);      // four hearts
        ScpObjectItem.take1853(player);
        helper.assertTrue(player.getEffect(MobEffects.HASTE).getAmplifier() == 1,
                "below six hearts it should be haste II");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP-109 --------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void scp109PutsOutFire(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        player.setRemainingFireTicks(200);
        // Both fire and air are pushed to extremes so the put-out and the full refill can be seen.
        player.setAirSupply(0);
        ScpObjectItem.drink109(player);
        helper.assertTrue(player.getRemainingFireTicks() <= 0,
                "a swig of SCP-109 should put the fire out");
        helper.assertTrue(player.getAirSupply() == player.getMaxAirSupply(),
                "SCP-109 should refill the air supply");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP-035 -------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void scp035PossessesItsWearer(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        // The return value is a cooldown, and it must be positive.
        helper.assertTrue(ScpObjectItem.wear035(helper.getLevel(), player) > 0,
                "SCP-035 should need time before it is worn again");
        helper.assertTrue(player.hasEffect(MobEffects.STRENGTH),
                "the mask should make its host stronger");
        helper.assertTrue(player.hasEffect(MobEffects.WITHER),
                "the mask should rot its host away");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP-2295 -------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void scp2295StitchesItsHolderUp(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        // Health 4 plus poison lets both the healing, at least 10 points to reach 14, and the
        // poison removal be seen.
        player.setHealth(4.0F);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        helper.assertTrue(ScpObjectItem.sew2295(helper.getLevel(), player) > 0,
                "SCP-2295 should need time before it sews again");
        helper.assertTrue(player.getHealth() >= 14.0F,
                "the bear should close the wounds");
        helper.assertTrue(!player.hasEffect(MobEffects.POISON),
                "the bear should pull the poison out");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- SCP-2006 ---------------------------------------------------------------------------------

    @GameTest(template = "arena", batch = "scp2006")
    public static void scp2006ScaresAndDropsTheAct(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 2.5, 4.5, 0.0F, 0.0F);
        Scp2006Entity spooky = helper.spawn(ModEntities.SCP2006.get(), new BlockPos(7, 2, 4));

        int form = spooky.scare(player);
        // Form 0 is its own shape, so any scare must report a positive form and keep it. The scare
        // cooldown must be exactly 200.
        helper.assertTrue(form > 0 && spooky.getForm() == form,
                "SCP-2006 should take a borrowed shape to scare");
        helper.assertTrue(spooky.getScareCooldown() == 200,
                "SCP-2006 should rest between scares");
        helper.assertTrue(player.hasEffect(MobEffects.SLOWNESS),
                "the fright should freeze the survivor");

        spooky.dropTheAct();
        helper.assertTrue(spooky.getForm() == 0, "SCP-2006 should go back to its own shape");
        // doHurtTarget must return false even with the player in reach.
        helper.assertTrue(!spooky.doHurtTarget((ServerLevel) spooky.level(), player),
                "SCP-2006 never actually hurts anyone");

        spooky.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // --- COLOURED HEAVY DOORS ----------------------------------------------------------------------

    @GameTest(template = "arena", batch = "doors")
    public static void colouredDoorsShareTheDoorBlockEntity(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 2, 4);
        // Every coloured door is placed at the same spot, replacing the one before, and each must
        // keep a HeavyDoorBlockEntity.
        for (RegEntry<HeavyDoorBlock> door : ModBlocks.HEAVY_DOOR_COLORS) {
            helper.setBlock(pos, door.get().defaultBlockState());
            helper.assertTrue(helper.getBlockEntity(pos) instanceof HeavyDoorBlockEntity,
                    door.id() + " should keep the door block entity");
        }
        helper.succeed();
    }

    // --- NIGHT-VISION GOGGLES --------------------------------------------------------------------

    @GameTest(template = "arena", batch = "sanity")
    public static void gogglesRunOnBatteries(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0.0F, 0.0F);
        ItemStack goggles = new ItemStack((ItemLike) ModItems.NIGHT_VISION_GOGGLES.get());
        player.setItemSlot(EquipmentSlot.HEAD, goggles);
        // Later calls mutate and check the stack read back from the head slot, the one the player
        // is wearing.
        goggles = player.getItemBySlot(EquipmentSlot.HEAD);

        NightVisionGogglesItem.toggle(player);
        helper.assertTrue(NightVisionGogglesItem.isOn(goggles), "the key should switch them on");
        NightVisionGogglesItem.tickWearer(player);
        // A single tickWearer call spends exactly one point of damage.
        helper.assertTrue(goggles.getDamageValue() == 1, "one second of battery should be used");
        helper.assertTrue(player.hasEffect(MobEffects.NIGHT_VISION), "they should grant night vision");

        // With one point of charge left, the next tick drains it and must switch the goggles off
        // and remove night vision.
        goggles.setDamageValue(goggles.getMaxDamage() - 1);
        NightVisionGogglesItem.tickWearer(player);
        helper.assertFalse(NightVisionGogglesItem.isOn(goggles), "a flat battery switches them off");
        helper.assertFalse(player.hasEffect(MobEffects.NIGHT_VISION), "no battery, no night vision");

        NightVisionGogglesItem.recharge(goggles);
        helper.assertTrue(goggles.getDamageValue() == 0, "a battery recharges them");
        cleanup(helper, player);
        helper.succeed();
    }

    // --- BREACH FLOW -------------------------------------------------------------------------

    @GameTest(template = "arena", batch = "breach")
    public static void breachStartsAndRecallsOnlyEscapees(GameTestHelper helper) {
        Scp939Entity escaped = helper.spawn(ModEntities.SCP939.get(),
                new Vec3(4.5, 2.0, 4.5));
        // Only this 939 is marked as a breach spawn. Both have AI off so neither moves before
        // end() is called.
        escaped.setBreachSpawn(true);
        escaped.setNoAi(true);
        // The resident is spawned far from the escapee, but only the breach flag decides which one
        // is removed.
        Scp939Entity resident = helper.spawn(ModEntities.SCP939.get(),
                new Vec3(18.5, 2.0, 18.5));
        resident.setNoAi(true);

        ServerLevel level = helper.getLevel();
        BreachManager.start(level);
        helper.assertTrue(BreachManager.isBreachActive(level), "the breach should be active");

        BreachManager.end(level);
        helper.assertFalse(BreachManager.isBreachActive(level), "the breach should be over");
        // end() must discard the breach-spawned 939 and leave the unflagged one alive.
        helper.assertTrue(escaped.isRemoved(), "escapees are recaptured at the end of a breach");
        helper.assertTrue(resident.isAlive() && !resident.isRemoved(), "residents stay");
        resident.discard();
        helper.succeed();
    }

    // --- LABORATORY LAYOUT -------------------------------------------------------------------

    /** No generated laboratory may strand a room, checked over the first 400 seeds. */
    @GameTest(template = "arena", batch = "logic")
    public static void labPlansAreAlwaysCompletable(GameTestHelper helper) {
        // Each seed is checked by a fixpoint. Keycards found in reached rooms can open more doors,
        // and the rooms behind those doors can hold better cards. So the search repeats until a
        // full pass reaches nothing new.
        for (long seed = 0L; seed < 400L; seed++) {
            LabLayout.Plan plan = LabLayout.plan(RandomSource.create(seed));
            // The grid is indexed [x][z], with gw() cells along x and gh() along z. The search
            // starts from the (ex, ez) cell only.
            boolean[][] reached = new boolean[plan.gw()][plan.gh()];
            reached[plan.ex()][plan.ez()] = true;

            // The card level is the highest plan.keycard value in any reached room. It only ever
            // rises between passes.
            int card = 0;
            // This is reset for every seed, so the 4 to 5 range applies to each layout on its own.
            int containment = 0;
            for (boolean progress = true; progress; ) {
                progress = false;
                for (int x = 0; x < plan.gw(); x++) {
                    for (int z = 0; z < plan.gh(); z++) {
                        if (reached[x][z]) card = Math.max(card, plan.keycard(x, z));
                    }
                }
                // Every reached room is queued again on each pass, not just the new ones. A door
                // that was too high last pass may open now that the card level has risen.
                ArrayDeque<int[]> queue = new ArrayDeque<>();
                for (int x = 0; x < plan.gw(); x++) {
                    for (int z = 0; z < plan.gh(); z++) {
                        if (reached[x][z]) queue.add(new int[] {x, z});
                    }
                }
                while (!queue.isEmpty()) {
                    int[] c = queue.poll();
                    for (int side = 0; side < 4; side++) {
                        int lock = plan.link()[c[0]][c[1]][side];
                        int nx = plan.neighbourX(c[0], side);
                        int nz = plan.neighbourZ(c[1], side);
                        // A negative link never lets a room through. A non-negative one opens once
                        // the held card is at least that level, for example lock 2 with card 3.
                        if (lock >= 0 && lock <= card && plan.inside(nx, nz) && !reached[nx][nz]) {
                            reached[nx][nz] = true;
                            progress = true;
                            queue.add(new int[] {nx, nz});
                        }
                    }
                }
            }

            // Unreachable rooms are reported before containment is counted, so the message names
            // the exact room that was stranded.
            for (int x = 0; x < plan.gw(); x++) {
                for (int z = 0; z < plan.gh(); z++) {
                    helper.assertTrue(reached[x][z],
                            "seed " + seed + ": room " + x + "," + z + " ("
                                    + plan.rooms()[x][z] + ") is unreachable");
                    if (plan.rooms()[x][z].isContainment()) containment++;
                }
            }
            helper.assertTrue(containment >= 4 && containment <= 5,
                    "seed " + seed + ": expected 4-5 containment chambers, found " + containment);
        }
        helper.succeed();
    }
}
