package com.telnevio.gametest;
import com.telnevio.Compat;
import com.telnevio.block.KeycardReaderBlock;
import com.telnevio.entity.ArmedStaffEntity;
import com.telnevio.entity.ClassDEntity;
import com.telnevio.entity.GuardEntity;
import com.telnevio.entity.MtfEntity;
import com.telnevio.entity.ResearcherEntity;
import com.telnevio.entity.Scp0492Entity;
import com.telnevio.entity.Scp049Entity;
import com.telnevio.entity.Scp1048AEntity;
import com.telnevio.entity.Scp1048Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.Scp457Entity;
import com.telnevio.item.FlashGrenadeItem;
import com.telnevio.item.TaserItem;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.system.BreachManager;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Game tests run on the arena template. Each batch groups tests that may share a run.
 */
public final class ScpGameTests {

    /**
     * Every SCP site should hold what the generator places in it.
     */
    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void scp106ChamberHoldsTheOldMan(GameTestHelper helper) throws Exception {
        // The survey counts map is keyed both by entity class name and by block kind such as door,
        // plaque and barrel.
        Map<String, Integer> counts = surveySite(helper, "scp106_chamber", 5);
        assertCount(helper, counts, "Scp106Entity", 1);
        assertCount(helper, counts, "MtfEntity", 2);
        assertCount(helper, counts, "ClassDEntity", 1);
        assertCount(helper, counts, "door", 7);
        assertCount(helper, counts, "plaque", 1);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void scp096IsolationHoldsTheShyGuy(GameTestHelper helper) throws Exception {
        Map<String, Integer> counts = surveySite(helper, "scp096_isolation", 6);
        assertCount(helper, counts, "Scp096Entity", 1);
        assertCount(helper, counts, "MtfEntity", 1);
        assertCount(helper, counts, "ClassDEntity", 1);
        assertCount(helper, counts, "door", 7);
        assertCount(helper, counts, "plaque", 1);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void medicalWingHoldsTheDoctor(GameTestHelper helper) throws Exception {
        Map<String, Integer> counts = surveySite(helper, "medical_wing", 7);
        assertCount(helper, counts, "Scp049Entity", 1);
        assertCount(helper, counts, "Scp0492Entity", 3);
        assertCount(helper, counts, "MedicEntity", 1);
        assertCount(helper, counts, "plaque", 1);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void fieldOutpostHasItsCamp(GameTestHelper helper) throws Exception {
        Map<String, Integer> counts = surveySite(helper, "field_outpost", 8);
        assertCount(helper, counts, "door", 1);
        // Either the guards or the SCP-939 that got them count.
        int people = counts.getOrDefault("GuardEntity", 0) + counts.getOrDefault("Scp939Entity", 0);
        helper.assertTrue(people >= 1, "the outpost should hold its team or what got them, found " + counts);
        // At least six barrels. More are allowed.
        helper.assertTrue(counts.getOrDefault("barrel", 0) >= 6, "the outpost should have its crates, found " + counts);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "staff_guard", timeoutTicks = 240)
    public static void guardShootsAHostileScp(GameTestHelper helper) {
        GuardEntity guard = helper.spawn(ModEntities.GUARD.get(), new Vec3(12.5, 2, 4.5));
        Scp0492Entity zombie = helper.spawn(ModEntities.SCP049_2.get(), new Vec3(12.5, 2, 16.5));
        // With its AI off the zombie stands still and never fights back, so the guard's fire is
        // the only thing that can lower its health.
        zombie.setNoAi(true);
        float start = zombie.getHealth();
        // Wait until the guard has fired.
        helper.succeedWhen(() -> {
            // A dead zombie also passes, in case one shot kills it before a retry sees reduced
            // health.
            helper.assertTrue(!zombie.isAlive() || zombie.getHealth() < start, "the guard should shoot the SCP-049-2");
            // A full magazine after firing is accepted only while reloading, since an emptied gun
            // may already be refilling when this is checked.
            helper.assertTrue(guard.getAmmo() < guard.gun().magazine() || guard.isReloading(),
                    "shooting should use up rounds");
        });
    }

    /**
     * SCP-173 does not move while it is watched. An MTF operative faces the
     * statue, and the test checks by its position that it stays put.
     */
    @GameTest(template = "arena", batch = "staff_173", timeoutTicks = 120)
    public static void mtfKeepsScp173Frozen(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 20.5, 180, 5);
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.NIGHT_VISION, 400));
        Scp173Entity statue = helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, 2, 6.5));
        // Turned to face the statue.
        MtfEntity operative = helper.spawn(ModEntities.MTF.get(), new Vec3(19.5, 2, 13.5));
        // Yaw 135 points the operative straight at the statue. Minecraft looks along (-sin yaw,
        // cos yaw), which gives (-0.71, -0.71) here, and the statue sits 7 blocks west and 7 north
        // of it (19.5,13.5 to 12.5,6.5).
        operative.setYRot(135f);
        operative.setYHeadRot(135f);
        // A one-element array, because the lambdas may only capture effectively final locals and
        // start is filled in later inside the tick-30 callback.
        Vec3[] start = new Vec3[1];
        // Until tick 30 the player, who starts at yaw 180 looking north at the statue, also holds
        // it still. The start position is taken only then, and the player turns away (yaw 0,
        // facing south) so that from here on only the operative is watching.
        helper.runAtTickTime(30, () -> {
            start[0] = statue.position();
            // Turn the player away so only the operative is watching.
            player.setYRot(0f);
            player.setYHeadRot(0f);
        });

        // Sixty ticks after the handover the statue may have drifted less than 0.01 blocks. The
        // failure message dumps the operative's gaze, sight line and target so a failure shows
        // which watching condition broke.
        helper.runAtTickTime(90, () -> {
            helper.assertTrue(statue.position().distanceTo(start[0]) < 0.01,
                    "SCP-173 moved under the gaze of the MTF operative: moved "
                            + statue.position().distanceTo(start[0])
                            + " watched=" + ArmedStaffEntity.isWatchedByStaff(statue)
                            + " id=" + operative.getWatchingId() + "/" + statue.getId()
                            + " head=" + operative.getYHeadRot() + " body=" + operative.yBodyRot
                            + " pitch=" + operative.getXRot() + " los=" + operative.hasLineOfSight(statue)
                            + " op=" + helper.relativeVec(operative.position())
                            + " st=" + helper.relativeVec(statue.position())
                            + " target=" + operative.getTarget());
            helper.assertTrue(ArmedStaffEntity.isWatchedByStaff(statue),
                    "the operative should be watching SCP-173");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /**
     * A Class-D should flee from a nearby SCP, or cower if it cannot.
     */
    @GameTest(template = "arena", batch = "staff_flee", timeoutTicks = 120)
    public static void classDRunsFromAnScp(GameTestHelper helper) {
        ClassDEntity prisoner = helper.spawn(ModEntities.CLASS_D.get(), new Vec3(12.5, 2, 10.5));
        Scp0492Entity zombie = helper.spawn(ModEntities.SCP049_2.get(), new Vec3(12.5, 2, 7.5));
        zombie.setNoAi(true);
        double start = prisoner.distanceTo(zombie);

        // The Class-D starts 3 blocks from the zombie. It must end up more than 6 away, or be
        // cowering if it cannot get clear.
        helper.succeedWhen(() -> helper.assertTrue(prisoner.distanceTo(zombie) > start + 3
                || prisoner.isCowering(),
                "a Class-D should run from an SCP (or cower if cornered)"));
    }

    /**
     * Talks to staff the way a player's right-click does.
     */
    @GameTest(template = "arena", batch = "staff_talk")
    public static void researcherHandsOverAKeycardOnce(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0);

        ResearcherEntity researcher = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(12.5, 2, 14));
        // With AI off the researcher stays within reach of the interaction below.
        researcher.setNoAi(true);

        researcher.setKeycardLevel(3);
        // interactOn runs the right-click path at once, so the keycard can be counted on the next
        // line.
        player.interactOn(researcher, InteractionHand.MAIN_HAND);
        // Exactly one level 3 card must reach the inventory.
        helper.assertTrue(player.getInventory().countItem(ModItems.keycard(3)) == 1,
                "the researcher should hand over a level 3 keycard");

        ClassDEntity prisoner = helper.spawn(ModEntities.CLASS_D.get(), new Vec3(10.5, 2, 12.5));
        player.interactOn(prisoner, InteractionHand.MAIN_HAND);
        helper.assertTrue(prisoner.isFollowing() && prisoner.getLeader() == player,
                "talking to a Class-D should make it follow");

        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * Chaos Insurgents shoot survivors.
     */
    @GameTest(template = "arena", batch = "staff_chaos", timeoutTicks = 240)
    public static void chaosInsurgentsShootSurvivors(GameTestHelper helper) {
        // The survivor stands 14 blocks south of the insurgent at yaw 180, facing it. Amplifier 2
        // is Resistance III, which cuts incoming damage by 60%.
        ServerPlayer player = survivor(helper, 12.5, 19.5, 180, 0);
        // Resistance so the shots hurt without killing the player.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.RESISTANCE, 400, 2));
        helper.spawn(ModEntities.CHAOS.get(), new Vec3(12.5, 2, 5.5));
        float start = player.getHealth();

        helper.succeedWhen(() -> {
            helper.assertTrue(player.getHealth() < start, "the insurgent should open fire on the survivor");
            // Cleanup sits after the assertion, so it runs only on the retry where the player has
            // taken damage. Earlier retries throw before reaching it.
            cleanup(helper, player);
        });
    }

    /**
     * SCP-049 cures a researcher: the researcher dies and an SCP-049-2 rises in
     * its place, keeping the lab coat (variant 1).
     */
    @GameTest(template = "arena", batch = "scp049_staff", timeoutTicks = 300)
    public static void scp049CuresAResearcherIntoAScientistInstance(GameTestHelper helper) {
        Scp049Entity doctor = helper.spawn(ModEntities.SCP049.get(), new Vec3(12.5, 2, 12));
        // The researcher is 1.6 blocks in front of the doctor, and its AI is off so it cannot walk
        // out of reach.
        ResearcherEntity researcher = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(12.5, 2, 13.6));
        researcher.setNoAi(true);
        faceNorth(doctor, 0f);

        helper.succeedWhen(() -> {
            helper.assertFalse(researcher.isAlive(), "the doctor should cure the researcher");
            // This searches a box grown 30 blocks around the test structure's origin. Only the
            // first instance found is checked for the lab coat.
            List<Scp0492Entity> instances = helper.getLevel().getEntitiesOfClass(Scp0492Entity.class,
                    new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(30));
            helper.assertTrue(!instances.isEmpty(), "the surgery should raise an SCP-049-2");
            helper.assertTrue(instances.get(0).getVariant() == 1,
                    "a cured researcher should keep the lab coat");
        });
    }

    @GameTest(template = "arena", batch = "breach")
    public static void dawnSendsTheSquadsHome(GameTestHelper helper) {
        MtfEntity sent = helper.spawn(ModEntities.MTF.get(), new Vec3(8.5, 2, 8.5));
        sent.setBreachSpawn(true);
        GuardEntity local = helper.spawn(ModEntities.GUARD.get(), new Vec3(16.5, 2, 16.5));

        // The recall is run directly instead of waiting for dawn. Only entities flagged as breach
        // spawns are removed.
        BreachManager.recallEscapees(helper.getLevel());
        helper.assertTrue(sent.isRemoved(), "an MTF squad sent in by the breach should leave at dawn");
        helper.assertFalse(local.isRemoved(), "the site's own guards stay");
        // The site guard survives the recall, so the test removes it itself.
        local.discard();
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "scp457", timeoutTicks = 200)
    public static void scp457SetsItsPreyAlight(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 14.5, 180, 0);
        Scp457Entity fire = helper.spawn(ModEntities.SCP457.get(), new Vec3(12.5, 2, 9.5));
        float start = player.getHealth();
        helper.succeedWhen(() -> {
            // Either sign counts, because the fire may already have gone out by the tick this is
            // checked while the health loss remains.
            helper.assertTrue(player.getRemainingFireTicks() > 0 || player.getHealth() < start,
                    "SCP-457 should set its prey on fire");
            helper.assertTrue(fire.isAlive(), "SCP-457 should still be burning");
            cleanup(helper, player);
        });
    }

    @GameTest(template = "arena", batch = "scp457_water", timeoutTicks = 120)
    public static void scp457IsHurtByWater(GameTestHelper helper) {
        // The water goes in the very block the entity spawns into (12,2,12 and 12.5,2,12.5). With
        // AI off, it stays standing in the water.
        BlockPos at = new BlockPos(12, 2, 12);
        helper.setBlock(at, Blocks.WATER);
        Scp457Entity fire = helper.spawn(ModEntities.SCP457.get(), new Vec3(12.5, 2, 12.5));
        fire.setNoAi(true);
        float start = fire.getHealth();
        helper.succeedWhen(() -> helper.assertTrue(fire.getHealth() < start, "water should hurt SCP-457"));
    }

    // SCP-1048 builds the replica in front of its victim, then teleports away
    // when struck.
    @GameTest(template = "arena", batch = "scp1048", timeoutTicks = 60)
    public static void scp1048BuildsAScreamingReplica(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 16.5, 180, 0);
        Scp1048Entity bear = helper.spawn(ModEntities.SCP1048.get(), new Vec3(12.5, 2, 10.5));
        bear.setNoAi(true);

        // The replica is finished directly rather than waiting for the bear to build it. Its
        // scream must already have hit the survivor 6 blocks away by the next line.
        Scp1048AEntity replica = bear.finishReplica(helper.getLevel());
        helper.assertTrue(replica != null && replica.isAlive(), "the bear should present an SCP-1048-A");
        helper.assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.NAUSEA),
                "the replica's scream should turn the survivor's stomach");

        // Striking the bear should not damage it but should make it teleport away.
        Vec3 before = bear.position();
        // A player-attack damage source, so the bear reacts as it would to a survivor's blow.
        Compat.hurt(bear, helper.getLevel().damageSources().playerAttack(player), 4f);
        // Health must still be exactly at its maximum, not merely above zero.
        helper.assertTrue(bear.isAlive() && bear.getHealth() == bear.getMaxHealth(),
                "SCP-1048 cannot be hurt");
        helper.assertTrue(bear.position().distanceTo(before) > 1.0,
                "struck, SCP-1048 should vanish and turn up elsewhere");

        replica.discard();
        bear.discard();
        cleanup(helper, player);
        helper.succeed();
    }

    private static net.minecraft.world.level.levelgen.WorldDimensions dimensions(
            Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.dimension.LevelStem>,
            net.minecraft.world.level.dimension.LevelStem> stems) {
        return new net.minecraft.world.level.levelgen.WorldDimensions(stems);
    }

    /**
     * Copies a stem with the same dimension type and generator.
     */
    private static net.minecraft.world.level.dimension.LevelStem copyOf(
            net.minecraft.world.level.dimension.LevelStem stem) {
        // The copy has the overworld's own type and generator, so an added stem differs from
        // vanilla only by its key. Any change in lifecycle is therefore down to the key alone.
        return new net.minecraft.world.level.dimension.LevelStem(stem.type(), stem.generator());
    }

    /**
     * Adding the Pocket Dimension should not mark a world experimental, while
     * another mod's dimension still does. The lifecycle is baked from the
     * vanilla stems with and without the Pocket Dimension.
     */
    @GameTest(template = "arena", batch = "logic")
    public static void pocketDimensionDoesNotMakeWorldsExperimental(GameTestHelper helper) {
        var stems = helper.getLevel().getServer().registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.LEVEL_STEM);

        Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.dimension.LevelStem>,
                net.minecraft.world.level.dimension.LevelStem> vanilla = new java.util.LinkedHashMap<>();
        for (var key : List.of(net.minecraft.world.level.dimension.LevelStem.OVERWORLD,
                net.minecraft.world.level.dimension.LevelStem.NETHER,
                net.minecraft.world.level.dimension.LevelStem.END)) {
            // A vanilla stem missing from the registry is skipped rather than failing the lookup,
            // and the stable check below then reports the keys that were found.
            stems.getOptional(key).ifPresent(stem -> vanilla.put(key, stem));
        }

        // An empty registry, so only the given dimensions are judged.
        var empty = new net.minecraft.core.MappedRegistry<>(
                net.minecraft.core.registries.Registries.LEVEL_STEM,
                com.mojang.serialization.Lifecycle.stable()).freeze();

        com.mojang.serialization.Lifecycle base = dimensions(vanilla).bake(empty).lifecycle();

        Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.dimension.LevelStem>,
                net.minecraft.world.level.dimension.LevelStem> withPocket = new java.util.LinkedHashMap<>(vanilla);

        withPocket.put(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.LEVEL_STEM,
                com.telnevio.TelneVio.id("pocket_dimension")), copyOf(vanilla.get(
                        net.minecraft.world.level.dimension.LevelStem.OVERWORLD)));

        com.mojang.serialization.Lifecycle pocket = dimensions(withPocket).bake(empty).lifecycle();

        // These checks compare lifecycles with == and !=, so they hold only if Lifecycle.stable()
        // returns the same instance each time it is called.
        helper.assertTrue(base == com.mojang.serialization.Lifecycle.stable(),
                "three vanilla dimensions should be stable, got " + base + " with " + vanilla.keySet());
        helper.assertTrue(pocket == base,
                "the Pocket Dimension must not change the world lifecycle (" + base + " -> " + pocket + ")");

        // The same world with another mod's dimension added.
        Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.dimension.LevelStem>,
                net.minecraft.world.level.dimension.LevelStem> foreign = new java.util.LinkedHashMap<>(withPocket);

        foreign.put(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.LEVEL_STEM,
                net.minecraft.resources.Identifier.fromNamespaceAndPath("othermod", "realm")),
                copyOf(vanilla.get(net.minecraft.world.level.dimension.LevelStem.OVERWORLD)));

        // foreign already holds the Pocket Dimension, so the othermod key is the only difference
        // from withPocket. The change in lifecycle is blamed on that key.
        helper.assertTrue(dimensions(foreign).bake(empty).lifecycle()
                != com.mojang.serialization.Lifecycle.stable(),
                "another mod's dimension should still count as experimental");
        helper.succeed();
    }

    /**
     * The taser stuns its target without hurting it and spends one charge.
     */
    @GameTest(template = "arena", batch = "v1210_taser")
    public static void taserStunsWithoutHurting(GameTestHelper helper) {
        // The player faces south (yaw 0), and the researcher stands 4 blocks straight ahead at z
        // 9.5.
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 10);
        // In front of the player.
        ResearcherEntity target = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(5.5, 2, 9.5));
        target.setNoAi(true);
        float health = target.getHealth();

        ItemStack taser = new ItemStack(ModItems.TASER.get());
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, taser);

        LivingEntity hit = TaserItem.fire(helper.getLevel(), player, taser);
        helper.assertTrue(hit == target, "the barbs should hit the researcher in front of the player");
        helper.assertTrue(com.telnevio.system.Stun.isStunned(target), "a tased target should be stunned");
        helper.assertTrue(target.isCowering(), "tased staff should drop and cower");
        // >= rather than == lets natural regeneration pass, while any damage fails.
        helper.assertTrue(target.getHealth() >= health, "the taser must not hurt");
        // A fresh taser stack must start at 12 charges, since one shot has to leave exactly 11.
        helper.assertTrue(TaserItem.charges(taser) == 11, "a shot should spend one charge");

        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * A flash grenade blinds a player facing it and stuns mobs in the open.
     */
    @GameTest(template = "arena", batch = "v1210_flash")
    public static void flashGrenadeBlindsWhoeverSeesIt(GameTestHelper helper) {
        // Facing the grenade when it lands.
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        // A researcher standing in the open.
        ResearcherEntity bystander = helper.spawn(ModEntities.RESEARCHER.get(), new Vec3(9.5, 2, 9.5));
        bystander.setNoAi(true);

        // The burst lands 3.5 blocks in front of the player and about 1.6 above the spawn height,
        // with the researcher 4 blocks to its east. absoluteVec turns the structure-relative point
        // into world coordinates.
        Vec3 burst = helper.absoluteVec(new Vec3(5.5, 3.6, 9.0));
        int caught = FlashGrenadeItem.detonate(helper.getLevel(), burst);
        // At least two targets, because anything else in range may also be caught.
        helper.assertTrue(caught >= 2, "the burst should catch the player and the researcher (caught " + caught + ")");
        helper.assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS),
                "a player facing the flash should be blinded");
        helper.assertTrue(com.telnevio.system.Stun.isStunned(bystander),
                "a mob in the open should be stunned");

        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * Filing a document must file a different SCP every time until the archive
     * is complete.
     */
    @GameTest(template = "arena", batch = "v1210_archive")
    public static void archiveFilesEveryDocumentOnce(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        java.util.Set<String> seen = new java.util.HashSet<>();
        // One filing per document. seen.add returns false on a repeat, so a duplicate fails as
        // surely as a null does.
        for (int i = 0; i < com.telnevio.system.ScpArchive.DOCS.length; i++) {
            String doc = com.telnevio.system.ScpArchive.file(player);
            helper.assertTrue(doc != null && seen.add(doc),
                    "each document should file a new SCP (got " + doc + ")");
        }
        helper.assertTrue(com.telnevio.system.ScpArchive.count(player)
                == com.telnevio.system.ScpArchive.DOCS.length, "the archive should be complete");
        // Once every document is filed, filing again must yield null rather than reuse one.
        helper.assertTrue(com.telnevio.system.ScpArchive.file(player) == null,
                "a full archive files nothing new");
        helper.assertTrue(player.getInventory().contains(new ItemStack(ModItems.SCP500.get())),
                "completing the archive should pay out SCP-500");
        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * The O5 keycard outranks Level 5, but a reader and the clearance
     * programmer clamp it to Level 5.
     */
    @GameTest(template = "arena", batch = "v1210_o5")
    public static void o5KeycardOutranksEveryReader(GameTestHelper helper) {
        helper.assertTrue(ModItems.KEYCARD_O5.get().clearance() > 5,
                "the O5 card should outrank Level 5");

        // Programming a reader with the O5 clearance clamps to Level 5.
        BlockPos pos = helper.absolutePos(new BlockPos(3, 2, 3));
        helper.getLevel().setBlockAndUpdate(pos, ModBlocks.KEYCARD_READER.get().defaultBlockState());
        // The raw O5 clearance, above 5, goes into the reader. The block's LEVEL property must end
        // up clamped to 5.
        KeycardReaderBlock.setLevel(helper.getLevel(), pos, ModItems.KEYCARD_O5.get().clearance());
        helper.assertTrue(helper.getLevel().getBlockState(pos).getValue(KeycardReaderBlock.LEVEL) == 5,
                "programming a reader with the O5 card should clamp to Level 5, not crash");

        // The programmer reads a carried O5 card as Level 5.
        ServerPlayer player = survivor(helper, 5.5, 5.5, 0, 0);
        player.getInventory().add(new ItemStack(ModItems.KEYCARD_O5.get()));
        // The carried O5 card is read through the programmer, which has to cap it at 5 as well.
        helper.assertTrue(com.telnevio.item.ClearanceProgrammerItem.clearanceOf(player) == 5,
                "the programmer tops out at Level 5");
        cleanup(helper, player);
        helper.succeed();
    }
}
