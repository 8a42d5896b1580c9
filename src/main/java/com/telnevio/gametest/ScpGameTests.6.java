package com.telnevio.gametest;

import com.telnevio.Compat;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.entity.FriendlyScpEntity;
import com.telnevio.entity.Scp0492Entity;
import com.telnevio.entity.Scp049Entity;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.Scp682Entity;
import com.telnevio.entity.Scp966Entity;
import com.telnevio.entity.Scp999Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.system.LightFlicker;
import com.telnevio.system.SanitySystem;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.commands.PlaceCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Game tests for the mod's SCPs, blocks and structures, all built on the "arena" template. Tests
 * that place whole structures do so far from the arena and discard the mobs and armor stands they
 * spawn.
 */
public final class ScpGameTests {

    /**
     * Places the abandoned lab structure and checks that it arrives with heavy
     * doors, keycard readers and its SCPs.
     */
    @GameTest(template = "arena", batch = "lab_placement", timeoutTicks = 200)
    public static void labStructurePlacesDoorsAndResidents(GameTestHelper helper) throws Exception {
        ServerLevel level = helper.getLevel();
        // Offsets the placement 640 blocks (40 chunks) on X and Z from the test origin, so the lab
        // does not land on the arena itself.
        BlockPos at = helper.absolutePos(new BlockPos(0, 0, 0)).offset(640, 0, 640);

        var lab = level.registryAccess()
            .lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
            .getOrThrow(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.STRUCTURE, com.telnevio.TelneVio.id("abandoned_lab")));

        // Load the chunks around the placement point before placing the structure.
        for (int cx = -6; cx <= 6; cx++) {
            for (int cz = -6; cz <= 6; cz++) {
                // Shifting right by 4 turns block coordinates into chunk coordinates. The ring of
                // 13 by 13 chunks reaches 96 blocks each way, which covers the 48-block survey box
                // below.
                level.getChunk((at.getX() >> 4) + cx, (at.getZ() >> 4) + cz);
            }
        }

        var source = level.getServer().createCommandSourceStack()
            .withLevel(level).withSuppressedOutput();
        // A failed placement throws, which is why the method declares Exception and the test
        // fails.
        PlaceCommand.placeStructure(source, lab, at);

        // Count what arrived.
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(at)
            .inflate(48, 80, 48);
        int doors = 0;
        int readers = 0;
        // The scan runs from the world floor up to 80 above the placement point. It is clamped to
        // the last buildable layer so it never asks for blocks above the height limit.
        for (BlockPos p : BlockPos.betweenClosed(
                BlockPos.containing(area.minX, Compat.minY(level), area.minZ),
                BlockPos.containing(area.maxX, Math.min(Compat.maxBuildHeight(level) - 1, at.getY() + 80), area.maxZ))) {
            BlockState state = level.getBlockState(p);
            if (state.is(ModBlocks.HEAVY_DOOR.get())) {
                doors++;
                // Every heavy door block must carry its block entity.
                helper.assertTrue(level.getBlockEntity(p) instanceof HeavyDoorBlockEntity,
                    "door master without block entity at " + p);
            } else if (state.is(ModBlocks.KEYCARD_READER.get())) {
                readers++;
            }
        }
        // The entity query is 200 blocks taller in each direction than the block scan, so
        // residents placed far below or above the origin are still counted.
        int scps = level.getEntitiesOfClass(ScpEntity.class,
                area.inflate(0, 200, 0)).size()
            + level.getEntitiesOfClass(FriendlyScpEntity.class, area.inflate(0, 200, 0)).size();

        helper.assertTrue(doors >= 3, "a site should have heavy doors, found " + doors);
        helper.assertTrue(readers >= 2, "a site should have keycard readers, found " + readers);
        helper.assertTrue(scps >= 4, "a site should hold its SCPs, found " + scps);

        // Leave the arena as we found it.
        for (var mob : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                area.inflate(0, 200, 0))) {
            // Every Mob in the box is discarded, not only SCPs, so nothing spawned by the lab
            // outlives this test.
            mob.discard();
        }
        for (var stand : level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand.class,
                area.inflate(0, 200, 0))) {
            stand.discard();
        }
        helper.succeed();
    }

    // ===== The grace window =====

    /**
     * A survivor in the grace window after respawning is not prey, and SCP-173
     * leaves them alive.
     */
    @GameTest(template = "arena", batch = "grace", timeoutTicks = 80)
    public static void scpsLeaveARespawnedSurvivorAlone(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0);
        // 200 grace ticks outlast the 40-tick check, so the grace window covers the whole test.
        ModAttachments.HORROR_STATE.get(player).graceTicks = 200;

        // The statue stands 1.7 blocks from the survivor (12.5 against 10.8), well within reach.
        helper.spawn(ModEntities.SCP173.get(), new Vec3(12.5, 2, 10.8));

        helper.assertFalse(ScpEntity.isPrey(player),
            "a survivor in the grace window is not prey");

        helper.runAtTickTime(40, () -> {
            helper.assertTrue(player.isAlive(),
                "SCP-173 must not kill a survivor who has just respawned");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // ===== Territories =====

    /**
     * An SCP whose home lies elsewhere neither moves toward nor targets a
     * survivor outside its site.
     */
    @GameTest(template = "arena", batch = "territory", timeoutTicks = 80)
    public static void siteResidentsIgnoreSurvivorsOutsideTheirSite(GameTestHelper helper) {
        // The survivor and 106 are 17 blocks apart.
        ServerPlayer player = survivor(helper, 12.5, 20.5, 180, 0);
        // 17 blocks from the survivor (20.5 against 3.5 on Z).
        Scp106Entity old = (Scp106Entity) helper.spawn(ModEntities.SCP106.get(),
            new Vec3(12.5, 2, 3.5));
        // He is hunting, but his home is set somewhere the survivor is not.
        old.startHuntingSilently();
        // Home is 30 blocks straight down, so the survivor is outside the site while 106 is
        // already hunting.
        old.setHome(old.blockPosition().below(30));
        var start = old.position();

        helper.runAtTickTime(40, () -> {
            // The 0.5-block tolerance allows small settling after spawn but not an approach.
            helper.assertTrue(old.position().distanceTo(start) < 0.5,
                "a resident SCP-106 left its site after someone outside it");
            helper.assertTrue(old.getTarget() == null,
                "a resident SCP-106 should not target someone outside its site");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // ===== Light flicker =====

    /**
     * At most six lights may flicker at once, and every flickering light is
     * restored afterwards.
     */
    @GameTest(template = "arena", batch = "flicker_budget", timeoutTicks = 200)
    public static void flickeringIsRationed(GameTestHelper helper) {
        // Twelve lights is twice the budget of six, so an unrationed start would show up in the
        // count.
        for (int i = 0; i < 12; i++) {
            helper.setBlock(1 + i, 2, 5, ModBlocks.LAB_LIGHT.get());
        }
        int started = 0;
        for (int i = 0; i < 12; i++) {
            if (LightFlicker.start(helper.getLevel(),
                    helper.absolutePos(new BlockPos(1 + i, 2, 5)), 60)) {
                started++;
            }
        }
        helper.assertTrue(started <= 6,
            "only 6 lights may stutter at once, " + started + " did");
        helper.succeedWhen(() -> {
            for (int i = 0; i < 12; i++) {
                // assertBlockPresent takes positions relative to the test, while
                // LightFlicker.start was given absolute ones.
                helper.assertBlockPresent(ModBlocks.LAB_LIGHT.get(), new BlockPos(1 + i, 2, 5));
            }
            helper.assertTrue(LightFlicker.activeCount(helper.getLevel()) == 0,
                "every stuttering light should be restored");
        });
    }

    // ===== Who they are =====

    /**
     * The doctor's touch kills the survivor in front of him and raises an
     * SCP-049-2.
     */
    @GameTest(template = "arena", batch = "scp049", timeoutTicks = 260)
    public static void scp049CuresAndRaisesAnInstance(GameTestHelper helper) {
        // 1.8 blocks in front of the doctor (13.8 against 12.0).
        ServerPlayer player = survivor(helper, 12.5, 13.8, 180, 0);

        Scp049Entity doctor = (Scp049Entity) helper.spawn(ModEntities.SCP049.get(),
            new Vec3(12.5, 2, 12.0));
        faceNorth(doctor, 0);

        helper.succeedWhen(() -> {
            helper.assertFalse(player.isAlive(), "the doctor's touch should have killed the patient");
            // Looks for the raised instance anywhere within 30 blocks of the test origin.
            helper.assertTrue(!helper.getLevel()
                    .getEntitiesOfClass(Scp0492Entity.class,
                        new net.minecraft.world.phys.AABB(helper.absolutePos(BlockPos.ZERO))
                            .inflate(30)).isEmpty(),
                "the surgery should raise an SCP-049-2");
            cleanup(helper, player);
        });
    }

    /**
     * Stepping back during the wind-up dodges the doctor's touch.
     */
    @GameTest(template = "arena", batch = "scp049_reach", timeoutTicks = 60)
    public static void scp049TouchCanBeDodged(GameTestHelper helper) {
        // 1.8 blocks from the doctor (14 against 12.2), the same gap as the killing test.
        ServerPlayer player = survivor(helper, 12.5, 14, 180, 0);
        Scp049Entity doctor = (Scp049Entity) helper.spawn(ModEntities.SCP049.get(),
            new Vec3(12.5, 2, 12.2));
        faceNorth(doctor, 0);

        // Step back while he is still winding up.
        helper.runAtTickTime(8, () -> {
            // At tick 8 this moves the survivor to Z 17.5, 5.3 blocks from the doctor. If the
            // wind-up has already finished by then, the survivor dies and the test fails.
            player.teleportTo(player.getX(), player.getY(), player.getZ() + 3.5);
        });
        helper.runAtTickTime(40, () -> {
            helper.assertTrue(player.isAlive(),
                "stepping back during the wind-up should dodge the touch");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    /**
     * SCP-966 is invisible without night vision and strikes a survivor with
     * low sanity.
     */
    @GameTest(template = "arena", batch = "scp966", timeoutTicks = 200)
    public static void scp966IsUnseenAndStrikesTheWorn(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0);
        // Unseen by default.
        helper.assertFalse(Scp966Entity.visibleTo(player),
            "SCP-966 must be invisible to the naked eye");
        // Night vision reveals it.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.NIGHT_VISION, 400));
        // Visibility depends only on the player, so it is checked before SCP-966 even exists.
        helper.assertTrue(Scp966Entity.visibleTo(player),
            "night vision should reveal SCP-966");

        // Worn down, with the thing close by, the survivor takes a blow.
        SanitySystem.setSanity(player, 20f);
        // Six blocks from the survivor (6.5 against 12.5).
        helper.spawn(ModEntities.SCP966.get(), new Vec3(12.5, 2, 6.5));
        float start = player.getHealth();
        helper.succeedWhen(() -> {
            helper.assertTrue(player.getHealth() < start,
                "SCP-966 should strike a survivor at the end of their tether");
            cleanup(helper, player);
        });
    }

    // ===== Friends =====

    /**
     * SCP-999's tickle restores sanity, removes darkness and starts a cooldown.
     */
    @GameTest(template = "arena", batch = "friendly")
    public static void scp999TickleSoothes(GameTestHelper helper) {
        ServerPlayer player = survivor(helper, 12.5, 12.5, 0, 0);
        // Sanity starts at 20 so that any reading of 50 afterwards can only come from the tickle.
        SanitySystem.setSanity(player, 20f);
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.DARKNESS, 200));
        Scp999Entity blob = (Scp999Entity) helper.spawn(ModEntities.SCP999.get(),
            new Vec3(12.5, 2, 14.5));

        // Called directly rather than through AI, so the checks below run in the same tick.
        blob.tickle(player);

        // 49.99 rather than 50 leaves room for float rounding.
        helper.assertTrue(SanitySystem.getSanity(player) >= 49.99f,
            "a tickle should restore sanity");
        helper.assertFalse(player.hasEffect(net.minecraft.world.effect.MobEffects.DARKNESS),
            "a tickle should wash away the darkness");
        helper.assertTrue(blob.getTickleCooldown() > 0, "SCP-999 needs a rest between tickles");
        cleanup(helper, player);
        helper.succeed();
    }

    /**
     * SCP-173 stays put while SCP-131 is near it.
     */
    @GameTest(template = "arena", batch = "scp131", timeoutTicks = 100)
    public static void scp131KeepsScp173Frozen(GameTestHelper helper) {
        // 131 stands near 173; the survivor is out across the room.
        ServerPlayer player = survivor(helper, 12.5, 20.5, 0, 0);
        Scp173Entity statue = (Scp173Entity) helper.spawn(ModEntities.SCP173.get(),
            new Vec3(12.5, 2, 6.5));
        helper.spawn(ModEntities.SCP131.get(), new Vec3(12.5, 2, 10.5));

        // A one-element array, because a value the lambda writes to must live outside the
        // effectively-final local.
        var start = new Vec3[1];
        // The baseline is taken at tick 5, after the statue has settled from its spawn.
        helper.runAtTickTime(5, () -> start[0] = statue.position());
        helper.runAtTickTime(60, () -> {
            // Only horizontal movement is compared, so vertical settling does not count as moving.
            helper.assertTrue(horizontal(statue.position(), start[0]) < 0.01,
                "SCP-173 moved under the gaze of SCP-131");
            cleanup(helper, player);
            helper.succeed();
        });
    }

    // ===== SCP-682 =====

    /**
     * Repeated damage of one kind makes SCP-682 adapt to it, cutting that
     * damage to a fifth; a killing blow makes it collapse and regenerate.
     */
    @GameTest(template = "arena", batch = "scp682")
    public static void scp682AdaptsAndRefusesToDie(GameTestHelper helper) {
        Scp682Entity beast = (Scp682Entity) helper.spawn(ModEntities.SCP682.get(),
            new Vec3(12.5, 2, 12.5));
        // With no AI the beast stays put and does not fight back while the test hurts it.
        beast.setNoAi(true);

        // Six wounds with one thing.
        for (int i = 0; i < 6; i++) {
            // Resetting invulnerableTime before each hit stops the hurt cooldown from swallowing
            // hits dealt in the same tick.
            beast.invulnerableTime = 0;
            Compat.hurt(beast, helper.getLevel().damageSources().magic(), 4f);
        }
        helper.assertTrue(beast.isAdaptedTo(Scp682Entity.Harm.MAGIC),
            "six magic wounds should make SCP-682 adapt to magic");

        float before = beast.getHealth();
        beast.invulnerableTime = 0;
        Compat.hurt(beast, helper.getLevel().damageSources().magic(), 40f);
        // A fifth of 40 is 8, and the extra 0.5 allows for rounding.
        helper.assertTrue(before - beast.getHealth() <= 8.5f,
            "adapted damage should be cut to a fifth, lost " + (before - beast.getHealth()));

        // A killing blow leaves it alive and regenerating.
        beast.invulnerableTime = 0;
        // Generic damage, so the magic adaptation cannot reduce it. 100000 is far above any health
        // the beast could have.
        Compat.hurt(beast, helper.getLevel().damageSources().generic(), 100000f);
        helper.assertTrue(beast.isAlive(), "SCP-682 collapses instead of dying");
        helper.assertTrue(beast.getPhase() == Scp682Entity.Phase.REGENERATING,
            "a beaten SCP-682 regenerates");

        beast.discard();
        helper.succeed();
    }

    // ===== Blocks =====

    /**
     * A pig standing in acid loses health.
     */
    @GameTest(template = "arena", batch = "blocks", timeoutTicks = 60)
    public static void acidBurns(GameTestHelper helper) {
        // The acid sits in a single cell.
        helper.setBlock(12, 2, 12, ModBlocks.ACID.get());
        // Seal it in so the contact is deterministic, not about the entity AI.
        for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            // Glass two blocks high on all four sides penns the pig into the acid cell.
            helper.setBlock(12 + d[0], 2, 12 + d[1], Blocks.GLASS);
            helper.setBlock(12 + d[0], 3, 12 + d[1], Blocks.GLASS);
        }
        var pig = (net.minecraft.world.entity.animal.Pig) helper.spawn(
            net.minecraft.world.entity.EntityTypes.PIG, new Vec3(12.5, 2, 12.5));
        float start = pig.getHealth();
        helper.succeedWhen(() -> helper.assertTrue(pig.getHealth() < start,
            "acid should burn whoever wades in it"));
    }

    // ===== Structures =====

    /**
     * The checkpoint, the convoy and SCP-682's vault place their heavy doors
     * and their SCPs.
     */
    @GameTest(template = "arena", batch = "structures", timeoutTicks = 200)
    public static void newStructuresPlaceTheirResidents(GameTestHelper helper) throws Exception {
        ServerLevel level = helper.getLevel();
        var source = level.getServer().createCommandSourceStack()
            .withLevel(level).withSuppressedOutput();
        String[] names = {"checkpoint", "convoy", "scp682_vault"};
        // This row sits at Z +900, apart from the lab and from the sites row at Z +1500.
        BlockPos base = helper.absolutePos(BlockPos.ZERO).offset(-900, 0, 900);
        int doors = 0;
        int mobs = 0;
        for (int i = 0; i < names.length; i++) {
            // Sites are 160 blocks apart on X. Their 40-block survey boxes leave 80 clear blocks
            // between neighbours, so no count leaks into the next site.
            BlockPos at = base.offset(i * 160, 0, 0);
            for (int cx = -4; cx <= 4; cx++) {
                for (int cz = -4; cz <= 4; cz++) {
                    level.getChunk((at.getX() >> 4) + cx, (at.getZ() >> 4) + cz);
                }
            }
            var structure = level.registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
                .getOrThrow(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.STRUCTURE,
                    com.telnevio.TelneVio.id(names[i])));
            PlaceCommand.placeStructure(source, structure, at);
            // Entities are queried 400 blocks up and down. Blocks, however, are scanned only from
            // the world floor up 140 layers, so a door above that band is not counted.
            var area = new net.minecraft.world.phys.AABB(at).inflate(40, 400, 40);
            for (BlockPos p : BlockPos.betweenClosed(
                    BlockPos.containing(area.minX, Compat.minY(level), area.minZ),
                    BlockPos.containing(area.maxX, Compat.minY(level) + 140, area.maxZ))) {
                if (level.getBlockState(p).is(ModBlocks.HEAVY_DOOR.get())) {
                    doors++;
                }
            }
            for (var mob : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, area)) {
                if (mob instanceof ScpEntity) {
                    mobs++;
                }
                // Every mob is discarded, but only ScpEntity instances add to the count.
                mob.discard();
            }
            for (var stand : level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand.class, area)) {
                stand.discard();
            }
        }
        // Doors and mobs are totals over all three sites, so one site with nothing can still pass.
        helper.assertTrue(doors >= 3, "the checkpoint bunker and the vault should have heavy doors, found " + doors);
        helper.assertTrue(mobs >= 3, "the new sites should hold their SCPs, found " + mobs);
        helper.succeed();
    }

    // ===== The rest of the sites =====

    /**
     * Places the named structure at the given slot, counts its doors, barrels,
     * signs, plaques and mobs by class name, then clears the mobs and armor stands.
     */
    private static Map<String, Integer> surveySite(GameTestHelper helper,
                                                   String name, int slot) throws Exception {
        ServerLevel level = helper.getLevel();
        var source = level.getServer().createCommandSourceStack()
            .withLevel(level).withSuppressedOutput();
        // Each slot is 160 blocks further along X at Z +1500. Slots 0 to 4 span X -900 to -260, so
        // tests in the sites batch do not overlap.
        BlockPos at = helper.absolutePos(BlockPos.ZERO).offset(-900 + slot * 160, 0, 1500);
        for (int cx = -4; cx <= 4; cx++) {
            for (int cz = -4; cz <= 4; cz++) {
                level.getChunk((at.getX() >> 4) + cx, (at.getZ() >> 4) + cz);
            }
        }
        var structure = level.registryAccess()
            .lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
            .getOrThrow(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.STRUCTURE,
                com.telnevio.TelneVio.id(name)));
        PlaceCommand.placeStructure(source, structure, at);

        Map<String, Integer> counts = new HashMap<>();
        var area = new net.minecraft.world.phys.AABB(at).inflate(40, 400, 40);
        for (BlockPos p : BlockPos.betweenClosed(
                BlockPos.containing(area.minX, Compat.minY(level), area.minZ),
                BlockPos.containing(area.maxX, Compat.minY(level) + 140, area.maxZ))) {
            var state = level.getBlockState(p);
            // The first matching block wins. Any other block is skipped and gets no key.
            String key = state.is(ModBlocks.HEAVY_DOOR.get()) ? "door"
                : state.is(Blocks.BARREL) ? "barrel"
                : state.is(Blocks.SPRUCE_WALL_SIGN) ? "sign"
                : state.is(ModBlocks.CONTAINMENT_PLAQUE.get()) ? "plaque" : null;
            if (key != null) {
                counts.merge(key, 1, Integer::sum);
            }
        }
        for (var mob : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, area)) {
            // Mobs are keyed by simple class name, so a subclass is counted under its own name and
            // not its parent's.
            counts.merge(mob.getClass().getSimpleName(), 1, Integer::sum);
            mob.discard();
        }
        for (var stand : level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand.class, area)) {
            stand.discard();
        }
        return counts;
    }

    private static void assertCount(GameTestHelper helper, Map<String, Integer> counts,
                                    String key, int min) {
        // A key that never appeared counts as 0. The message prints the whole map so a failure
        // shows what was found instead.
        int n = counts.getOrDefault(key, 0);
        helper.assertTrue(n >= min,
            "expected at least " + min + " " + key + ", found " + n + " in " + counts);
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void bioSiteHoldsItsSubjects(GameTestHelper helper) throws Exception {
        Map<String, Integer> counts = surveySite(helper, "bio_site", 0);
        assertCount(helper, counts, "Scp457Entity", 1);
        assertCount(helper, counts, "Scp1048Entity", 1);
        assertCount(helper, counts, "ResearcherEntity", 1);
        assertCount(helper, counts, "door", 6);
        assertCount(helper, counts, "barrel", 8);
        assertCount(helper, counts, "plaque", 2);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void heavySectorHoldsItsSubjects(GameTestHelper helper) throws Exception {
        Map<String, Integer> counts = surveySite(helper, "heavy_sector", 1);
        assertCount(helper, counts, "Scp173Entity", 1);
        assertCount(helper, counts, "Scp939Entity", 1);
        assertCount(helper, counts, "Scp049Entity", 1);
        assertCount(helper, counts, "GuardEntity", 2);
        assertCount(helper, counts, "door", 7);
        assertCount(helper, counts, "plaque", 3);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void anomalousArchiveHoldsItsSubjects(GameTestHelper helper) throws Exception {
        Map<String, Integer> counts = surveySite(helper, "anomalous_archive", 2);
        assertCount(helper, counts, "Scp529Entity", 1);
        assertCount(helper, counts, "Scp1471Entity", 1);
        assertCount(helper, counts, "Scp966Entity", 1);
        assertCount(helper, counts, "sign", 8);
        assertCount(helper, counts, "plaque", 5);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void lightContainmentHoldsItsClassD(GameTestHelper helper) throws Exception {
        Map<String, Integer> counts = surveySite(helper, "light_containment", 3);
        assertCount(helper, counts, "ClassDEntity", 5);
        assertCount(helper, counts, "Scp999Entity", 1);
        assertCount(helper, counts, "Scp131Entity", 1);
        assertCount(helper, counts, "GuardEntity", 2);
        assertCount(helper, counts, "door", 6);
        assertCount(helper, counts, "plaque", 2);
        helper.succeed();
    }

    @GameTest(template = "arena", batch = "sites", timeoutTicks = 200)
    public static void insurgencyBunkerHoldsItsRaiders(GameTestHelper helper) throws Exception {
        Map<String, Integer> counts = surveySite(helper, "insurgency_bunker", 4);
        assertCount(helper, counts, "ChaosEntity", 4);
        assertCount(helper, counts, "Scp966Entity", 1);
        assertCount(helper, counts, "ClassDEntity", 2);
        assertCount(helper, counts, "barrel", 12);
        assertCount(helper, counts, "plaque", 1);
        helper.succeed();
    }
}
