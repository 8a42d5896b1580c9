package com.telnevio.gametest;
import com.telnevio.Compat;
import com.telnevio.block.FuseBoxBlock;
import com.telnevio.entity.ClassDEntity;
import com.telnevio.entity.DeconTechnicianEntity;
import com.telnevio.entity.EngineerEntity;
import com.telnevio.entity.MedicEntity;
import com.telnevio.entity.QuartermasterEntity;
import com.telnevio.entity.Scp058Entity;
import com.telnevio.entity.Scp076Entity;
import com.telnevio.entity.Scp1507Entity;
import com.telnevio.entity.Scp2521Entity;
import com.telnevio.entity.Scp610Entity;
import com.telnevio.entity.Scp650Entity;
import com.telnevio.entity.Scp811Entity;
import com.telnevio.item.ScpObjectItem;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.system.BreachManager;
import com.telnevio.system.Decontamination;
import com.telnevio.system.Facility;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ScpGameTests {

    // staff follow orders
    @GameTest(template = "arena", batch = "v1210_orders", timeoutTicks = 300)
    public static void staffFollowOrders(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 3.5, 3.5, 0f, 0f);
        ClassDEntity dclass = helper.spawn(ModEntities.CLASS_D.get(), new Vec3(12.5, 2, 12.5));
        dclass.order(player, 1);
        helper.assertTrue(dclass.getOrderedBy() == player, "the Class-D should take the order");

        // succeedWhen runs this block every tick until no assertion throws, or until 300 ticks
        // pass. The reset and cleanup below run only on the tick the distance check finally
        // passes.
        helper.succeedWhen(() -> {
            helper.assertTrue(dclass.distanceTo(player) < 4f,
                    "the Class-D should walk up to the player ("
                            + dclass.distanceTo(player) + " order=" + dclass.getOrder()
                            + " at " + helper.relativeVec(dclass.position()) + ")");
            // Order 0 is given before cleanup so the Class-D is no longer tied to this player.
            dclass.order(player, 0);
            cleanup(helper, player);
        });
    }

    // SCP-2521 takes only the texts about itself
    @GameTest(template = "arena", batch = "v1230_2521", timeoutTicks = 60)
    public static void scp2521StealsOnlyTextsAboutIt(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        ItemStack note = Compat.named(new ItemStack(Items.PAPER),
                Component.literal("Notes on SCP-2521"));
        ItemStack plain = new ItemStack(Items.PAPER, 3);
        player.getInventory().add(note);
        player.getInventory().add(plain);

        helper.assertTrue(Scp2521Entity.textsCarried(player) == 1, "only the note mentions 2521");

        Scp2521Entity it = Scp2521Entity.notice(player, true);
        helper.assertTrue(it != null, "carrying a text about it should draw SCP-2521 out");
        // A second call while one SCP-2521 is out must return null, even though the note is still
        // carried.
        helper.assertTrue(Scp2521Entity.notice(player, true) == null, "only one SCP-2521 comes at a time");

        helper.assertTrue(Scp2521Entity.steal(player) == 1, "it takes the note");
        helper.assertTrue(Scp2521Entity.textsCarried(player) == 0, "nothing about it is left");
        helper.assertTrue(player.getInventory().countItem(Items.PAPER) == 3,
                "it leaves unrelated paper alone");

        // It has to leave before the check below; otherwise that check would pass on the
        // one-at-a-time rule rather than on the player carrying nothing about it.
        it.vanish();
        helper.assertTrue(Scp2521Entity.notice(player, true) == null,
                "with nothing about it carried, it does not come");
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-963 pulls a dying carrier back, once
    @GameTest(template = "arena", batch = "v1230_963", timeoutTicks = 60)
    public static void scp963RevivesItsCarrierOnce(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        player.setHealth(2f);
        helper.assertTrue(!ScpObjectItem.revive963(player), "without the amulet nothing happens");

        player.getInventory().add(new ItemStack(ModItems.SCP963.get()));
        // A health of 12 must stay above the revive threshold, and 2 must fall below it.
        player.setHealth(12f);
        helper.assertTrue(!ScpObjectItem.revive963(player), "a healthy carrier is left alone");

        player.setHealth(2f);
        helper.assertTrue(ScpObjectItem.revive963(player), "a dying carrier is pulled back");
        helper.assertTrue(player.getHealth() == player.getMaxHealth(), "the carrier is back at full health");

        player.setHealth(2f);
        // This is the same tick as the revive above, so only a cooldown can explain the refusal.
        helper.assertTrue(!ScpObjectItem.revive963(player), "SCP-963 rests on a cooldown after acting");
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-1123 relives an atrocity
    @GameTest(template = "arena", batch = "v1230_1123", timeoutTicks = 60)
    public static void scp1123RelivesAnAtrocity(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        float before = com.telnevio.system.SanitySystem.getSanity(player);

        int cooldown = ScpObjectItem.relive1123(helper.getLevel(), player);

        helper.assertTrue(cooldown > 0, "SCP-1123 should rest after a vision");
        helper.assertTrue(com.telnevio.system.SanitySystem.getSanity(player) < before,
                "the vision costs sanity");
        helper.assertTrue(player.hasEffect(MobEffects.BLINDNESS),
                "the vision blinds");
        helper.assertTrue(player.hasEffect(MobEffects.RESISTANCE),
                "and leaves the survivor steeled");
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-513 calls its follower
    @GameTest(template = "arena", batch = "v1240_513", timeoutTicks = 60)
    public static void scp513CallsItsFollower(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        float before = com.telnevio.system.SanitySystem.getSanity(player);

        int cooldown = ScpObjectItem.ring513(helper.getLevel(), player);

        helper.assertTrue(cooldown > 0, "SCP-513 rests after ringing");
        helper.assertTrue(com.telnevio.system.SanitySystem.getSanity(player) < before,
                "the follower costs sanity");
        helper.assertTrue(player.hasEffect(MobEffects.WEAKNESS),
                "the ringer's hands shake");
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-860 finds an exit where there is none
    @GameTest(template = "arena", batch = "v1240_860", timeoutTicks = 60)
    public static void scp860OpensOntoTheFarSide(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        double z = player.getZ();

        // The exact return value 200 is compared, so changing what unlock860 returns on success
        // breaks this test.
        helper.assertTrue(ScpObjectItem.unlock860(helper.getLevel(), player) == 200,
                "SCP-860 should find an exit");
        // The holder must end at least 1.5 blocks further along +Z than where they stood.
        helper.assertTrue(player.getZ() - z >= 1.5,
                "the holder stepped through");
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-244 freezes what is near
    @GameTest(template = "arena", batch = "v1240_244", timeoutTicks = 60)
    public static void scp244FreezesWhatIsNear(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0f, 0f);
        // The pig is placed about 1.5 blocks from the player so it falls inside the fog.
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(6, 2, 4));

        helper.assertTrue(ScpObjectItem.open244(helper.getLevel(), player) >= 1,
                "the fog catches the pig");
        helper.assertTrue(pig.getTicksFrozen() > 0, "the pig freezes");
        pig.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-811 spits corrosive sludge
    @GameTest(template = "arena", batch = "v1250_811", timeoutTicks = 60)
    public static void scp811SpitsCorrosiveSludge(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 14.5, 180f, 0f);
        Scp811Entity swamp = helper.spawn(ModEntities.SCP811.get(), new Vec3(5.5, 2, 5.5));
        // AI is off so the entity neither moves nor acts by itself, and every effect comes from
        // the direct calls.
        swamp.setNoAi(true);
        float before = player.getHealth();

        helper.assertTrue(swamp.spitAt(player), "the sludge should hit the player");
        helper.assertTrue(player.getHealth() < before, "the sludge burns");
        helper.assertTrue(player.hasEffect(MobEffects.POISON),
                "the sludge poisons");
        // This second spit comes in the same tick, so it has to be refused by the cooldown.
        helper.assertFalse(swamp.spitAt(player),
                "she needs time before the next spit");
        swamp.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-058 whispers, and hates staff too
    @GameTest(template = "arena", batch = "v1250_058", timeoutTicks = 60)
    public static void scp058WhispersAndStings(GameTestHelper helper) {
        // The player stands 4 blocks from the heart along Z, inside the 8-block range the message
        // names.
        ServerPlayer player = survivor(helper, 5.5, 9.5, 180f, 0f);
        Scp058Entity heart = helper.spawn(ModEntities.SCP058.get(), new Vec3(5.5, 2, 5.5));
        heart.setNoAi(true);
        float sanity = com.telnevio.system.SanitySystem.getSanity(player);

        // Exactly 1 means the whisper reached the player and nothing else in range.
        helper.assertTrue(heart.whisper() == 1, "the player within 8 blocks should hear it");
        helper.assertTrue(com.telnevio.system.SanitySystem.getSanity(player) < sanity,
                "the whisper wears the mind down");
        Scp058Entity.sting(heart, player);
        helper.assertTrue(player.hasEffect(MobEffects.POISON)
                        && player.hasEffect(MobEffects.WITHER),
                "the sting poisons and withers");

        com.telnevio.entity.ResearcherEntity researcher = helper.spawn(
                ModEntities.RESEARCHER.get(), new Vec3(12.5, 2, 12.5));
        researcher.setNoAi(true);
        helper.assertTrue(Scp058Entity.hates(researcher), "it hates staff too");
        helper.assertFalse(Scp058Entity.hates(heart), "but not other anomalies");
        researcher.discard();
        heart.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-076 gets stronger every time Able is toppled
    @GameTest(template = "arena", batch = "v1250_076", timeoutTicks = 60)
    public static void scp076RisesAgainAngrier(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Scp076Entity able = helper.spawn(ModEntities.SCP076.get(), new Vec3(8.5, 2, 8.5));
        able.setNoAi(true);
        able.setRage(2);

        // This is an exact double comparison, so any change to base damage or to the rage bonus
        // breaks it.
        helper.assertTrue(able.getAttributeValue(Attributes.ATTACK_DAMAGE) == 16.0,
                "rage sharpens the blade");
        // The position is read before discard so that the reform and the search box below both use
        // the spot where Able stood.
        BlockPos at = able.blockPosition();
        able.discard();

        // The reform is scheduled with rage 3 while the live one had rage 2. The check below
        // expects exactly 3, so the scheduled value is what the reformed Able carries.
        Scp076Entity.scheduleReform(level, at, 3);
        // With false, nothing may come back yet. Passing true lets the pending reform finish
        // inside this short test.
        helper.assertTrue(Scp076Entity.tickReforms(level.getServer(), false) == 0,
                "he does not come back at once");
        helper.assertTrue(Scp076Entity.tickReforms(level.getServer(), true) >= 1,
                "his minute up, he rises again");

        List<Scp076Entity> back = level.getEntitiesOfClass(Scp076Entity.class,
                new AABB(at).inflate(2), e -> e.isAlive());
        helper.assertTrue(back.size() == 1 && back.get(0).getRage() == 3,
                "Able walks out of the dust with his rage");
        back.forEach(e -> e.discard());
        helper.succeed();
    }

    // field medic treats the wounded
    @GameTest(template = "arena", batch = "v1250_medic", timeoutTicks = 60)
    public static void fieldMedicTreatsTheWounded(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);
        MedicEntity medic = helper.spawn(ModEntities.MEDIC.get(), new Vec3(5.5, 2, 5.5));
        medic.setNoAi(true);

        helper.assertFalse(medic.treat(player), "a healthy survivor needs nothing");
        player.setHealth(8f);
        helper.assertTrue(medic.treat(player), "a wounded survivor is treated");
        // Health goes from 8 to at least 14, so at least 6 is restored; 13.99 allows for float
        // rounding.
        helper.assertTrue(player.getHealth() >= 13.99f, "the treatment restores health");

        player.setHealth(8f);
        // Same tick as the first treatment, so only the medic's cooldown can refuse it.
        helper.assertFalse(medic.treat(player), "the medic needs time between patients");
        medic.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // engineers rewire fuse boxes and clear lockdowns
    @GameTest(template = "arena", batch = "v1250_engineer", timeoutTicks = 80)
    public static void engineerRewiresAndReleasesDoors(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Facility state is reset at the start and the end so no blown fuse or lockdown leaks into
        // other tests.
        Facility.reset(level);
        helper.setBlock(10, 2, 6, ModBlocks.FUSE_BOX.get().defaultBlockState());
        // Facility calls take world coordinates, while setBlock took template-relative ones.
        BlockPos fuse = helper.absolutePos(new BlockPos(10, 2, 6));
        BlockPos master = placeDoor(helper, 12, 2, 12, Direction.NORTH, 0);
        EngineerEntity engineer = helper.spawn(ModEntities.ENGINEER.get(), new Vec3(10.5, 2, 8.5));
        engineer.setNoAi(true);

        helper.assertTrue(Facility.sabotageFuse(level, fuse), "the fuse box should blow");
        // The engineer stands about 2 blocks from the box, well inside the 16-block search.
        helper.assertTrue(Facility.nearestBrokenFuse(level, engineer.blockPosition(), 16) != null,
                "the engineer finds the dead box");
        helper.assertTrue(engineer.repair(fuse), "the engineer rewires it");
        helper.assertFalse(level.getBlockState(fuse).getValue(FuseBoxBlock.BROKEN),
                "the box is whole again");

        // Both door tests wait 20 ticks after placeDoor before acting on the door.
        helper.runAfterDelay(20, () -> {
            Facility.lockdown(level, master, 8, 1200);
            helper.assertTrue(Facility.isHacked(level, master), "the lockdown seals the door");
            helper.assertTrue(engineer.overrideDoors() >= 1, "the manual release lifts the seal");
            helper.assertFalse(Facility.isHacked(level, master), "the door answers to cards again");
            Facility.reset(level);
            engineer.discard();
            helper.succeed();
        });
    }

    // the breach protocol seals the heavy doors
    @GameTest(template = "arena", batch = "v1250_protocol", timeoutTicks = 80)
    public static void breachProtocolSealsTheDoors(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Facility.reset(level);
        BlockPos master = placeDoor(helper, 12, 2, 12, Direction.NORTH, 0);
        ServerPlayer player = survivor(helper, 6.5, 8.5, 180f, 0f);

        helper.runAfterDelay(20, () -> {
            BreachManager.breachProtocol(level, player);
            helper.assertTrue(Facility.isHacked(level, master), "the breach protocol seals the heavy doors");
            Facility.reset(level);
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // SCP-610 rots and spreads
    @GameTest(template = "arena", batch = "v1260_610", timeoutTicks = 60)
    public static void scp610RotsAndSpreads(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer player = survivor(helper, 5.5, 9.5, 180f, 0f);
        Scp610Entity flesh = helper.spawn(ModEntities.SCP610.get(), new Vec3(5.5, 2, 5.5));
        flesh.setNoAi(true);

        Scp610Entity.infect(player, flesh);
        helper.assertTrue(player.hasEffect(MobEffects.WITHER), "the bite rots");

        BlockPos at = helper.absolutePos(new BlockPos(12, 2, 12));
        // spread returns null once the cap is reached. Exactly 5 non-null results must come before
        // that.
        int made = 0;
        while (Scp610Entity.spread(level, at) != null) made++;
        helper.assertTrue(made == 5, "the flesh spreads up to its cap, got " + made);

        // The 30-block box also covers the first flesh spawned above, so every SCP-610 is removed.
        level.getEntitiesOfClass(Scp610Entity.class, new AABB(at).inflate(30))
                .forEach(e -> e.discard());
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-650 stands behind you and startles once per move
    @GameTest(template = "arena", batch = "v1260_650", timeoutTicks = 60)
    public static void scp650StandsBehindYou(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 8.5, 8.5, 180f, 0f);
        Scp650Entity statue = helper.spawn(ModEntities.SCP650.get(), new Vec3(3.5, 2, 3.5));
        statue.setNoAi(true);

        helper.assertTrue(statue.relocateBehind(player), "it finds room behind the survivor");
        Vec3 offset = statue.position().subtract(player.position());
        // Behind means within 3.5 blocks horizontally and on the side opposite the look direction,
        // which gives a negative dot product.
        helper.assertTrue(offset.horizontalDistance() < 3.5
                        && offset.dot(player.getLookAngle()) < 0,
                "it stands right behind them");

        float sanity = com.telnevio.system.SanitySystem.getSanity(player);
        helper.assertTrue(statue.startle(player), "turning round finds it");
        helper.assertTrue(com.telnevio.system.SanitySystem.getSanity(player) < sanity,
                "and it is a shock");
        // A second startle without a new relocation must fail.
        helper.assertFalse(statue.startle(player), "only once per move");
        statue.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // SCP-1507 answers every death
    @GameTest(template = "arena", batch = "v1260_1507", timeoutTicks = 60)
    public static void scp1507FlockAnswersEveryDeath(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(8, 2, 8));

        // The first answer must spawn exactly 2.
        helper.assertTrue(Scp1507Entity.answer(level, at) == 2, "two flamingos answer a death");
        // If the first call in the loop already returns 0, this value of 2 is what gets checked.
        int total = 2;
        // The count is taken only after an answer that spawned birds, so it reflects the flock at
        // the moment the cap stopped it. With the cap at 10, that is the first 2 plus four more
        // answers of 2.
        while (Scp1507Entity.answer(level, at) > 0) {
            total = level.getEntitiesOfClass(Scp1507Entity.class, new AABB(at).inflate(30)).size();
        }
        helper.assertTrue(total == 10, "the flock stops at its cap, got " + total);

        level.getEntitiesOfClass(Scp1507Entity.class, new AABB(at).inflate(30))
                .forEach(e -> e.discard());
        helper.succeed();
    }

    // decon techs scrub survivors and burn contamination
    @GameTest(template = "arena", batch = "v1260_hazmat", timeoutTicks = 60)
    public static void deconTechnicianCleansAndSprays(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);
        DeconTechnicianEntity tech = helper.spawn(ModEntities.DECON_TECH.get(), new Vec3(5.5, 2, 5.5));
        tech.setNoAi(true);

        helper.assertFalse(tech.treat(player), "a clean survivor needs nothing");
        // Poison lasts 200 ticks at amplifier 0, long enough to still be active when the
        // technician treats.
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        helper.assertTrue(tech.treat(player), "a poisoned survivor is hosed down");
        helper.assertFalse(player.hasEffect(MobEffects.POISON), "the poison washes off");

        Scp610Entity flesh = helper.spawn(ModEntities.SCP610.get(), new Vec3(8.5, 2, 5.5));
        flesh.setNoAi(true);
        float hp = flesh.getHealth();
        helper.assertTrue(tech.sprayFlesh(flesh) && flesh.getHealth() < hp,
                "the sprayer burns SCP-610");

        flesh.discard();
        tech.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // the Quartermaster signs out kit
    @GameTest(template = "arena", batch = "v1260_quartermaster", timeoutTicks = 60)
    public static void quartermasterSignsOutKit(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 7.5, 180f, 0f);
        QuartermasterEntity qm = helper.spawn(ModEntities.QUARTERMASTER.get(), new Vec3(5.5, 2, 5.5));
        qm.setNoAi(true);

        ItemStack kit = qm.issue(player);
        helper.assertFalse(kit.isEmpty(), "the first request is signed out");
        // The returned stack is checked against the inventory, so issue must hand back the stack
        // it gave.
        helper.assertTrue(player.getInventory().contains(kit), "the kit lands in the inventory");
        // This second request comes straight after the first and must come back empty.
        helper.assertTrue(qm.issue(player).isEmpty(), "one item per head every two minutes");
        qm.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    // decontamination gasses the unprotected
    @GameTest(template = "arena", batch = "v1260_decon", timeoutTicks = 80)
    public static void decontaminationGassesTheUnprotected(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Decontamination is reset without a level argument, and again at the end, so its state
        // does not carry into other tests.
        Decontamination.reset();
        ServerPlayer player = survivor(helper, 6.5, 8.5, 180f, 0f);
        ServerPlayer suited = survivor(helper, 9.5, 8.5, 180f, 0f);
        // Only the head slot is filled. The test expects the hood alone to keep the poison out.
        suited.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        Scp610Entity flesh = helper.spawn(ModEntities.SCP610.get(), new Vec3(12.5, 2, 12.5));
        flesh.setNoAi(true);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(Decontamination.start(level, player.blockPosition()),
                    "decontamination is announced");
            helper.assertTrue(Decontamination.tick(level.getServer()) == 0,
                    "nothing vents during the countdown");

            // Health is read after the fast-forward but before the venting tick, so the drop below
            // comes from the gas alone.
            Decontamination.fastForward(level, 1200);
            float hp = flesh.getHealth();
            // At least 2 must be gassed, though only the bare player and the flesh should be hit.
            helper.assertTrue(Decontamination.tick(level.getServer()) >= 2, "the gas flows");
            helper.assertTrue(player.hasEffect(MobEffects.POISON), "it poisons the unprotected");
            helper.assertFalse(suited.hasEffect(MobEffects.POISON), "a hazmat hood keeps it out");
            helper.assertTrue(flesh.getHealth() < hp, "it eats SCP-610");
            Decontamination.reset();
            flesh.discard();
            cleanup(helper, player, suited);
            helper.succeed();
        });
    }

}
