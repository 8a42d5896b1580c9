/*
 * Drives the mod's SCP blocks through the entry points the server uses: empty-handed use, attack,
 * random ticks, entity-inside callbacks and whole level ticks. Each test then checks the level and
 * player that TestWorld supplies: health, food, effects, block state properties, facility data and
 * the translation keys sent to the player. JUnit builds a new instance for each test method, so
 * these fields are created again for every test. Helpers place a state at one fixed position,
 * route a bound useWithoutItem through the Use interface, and filter the player's messages by key
 * prefix.
 */
package com.telnevio.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModTags;
import com.telnevio.system.BreachManager;
import com.telnevio.system.Facility;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Job 15, SCP blocks: 008, 012, 019, 079, 330, 1609, acid and corrosion, used and ticked as the host
 * does (914, 294, 1162 and 261 are in ScpMachinesTest).
 */
class ScpBlocksTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    private final BlockPos pos = new BlockPos(2, 64, 0);
    /**
     * Aims at the block's centre on its south face. Every use call reuses this one hit, so
     * whatever block was placed last at this position is the one used.
     */
    private final BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false);
    /**
     * An anonymous class with no overrides compiles only because every method of the interface has
     * a default body. It is handed to entityInside, and nothing here inspects what gets queued on
     * it.
     */
    private final InsideBlockEffectApplier inside = new InsideBlockEffectApplier() {};

    private BlockState place(BlockState state) {
        // Flag 3 is the usual placement flag: it updates neighbours and sends the change to
        // clients. The state is returned so callers can pass the very state they placed to
        // entityInside.
        level.setBlock(pos, state, 3);
        return state;
    }

    private BlockState place(Block block) {
        return place(block.defaultBlockState());
    }

    /** A block's empty-handed use, as the host calls it. */
    private interface Use {
        InteractionResult on(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit);
    }

    /**
     * Reads the state at the position on each call, so a property changed by the previous use,
     * such as an opened lid or a sealed leak, is what the next use sees. The returned
     * InteractionResult is ignored.
     */
    private void use(Use block) {
        block.on(level.getBlockState(pos), level, pos, player, hit);
    }

    /**
     * Keeps the player's messages in order and drops any that do not start with the prefix. A
     * narrow prefix such as "scp330_g" isolates one key, while "scp330_" counts every message of
     * that block.
     */
    private List<String> messages(String prefix) {
        return TestWorld.messages(player).stream().filter(m -> m.startsWith(prefix)).toList();
    }

    /**
     * Fills all four armour slots. The acid and corrosion tests compare a bare player against this
     * full suit, while SCP-008 is sealed with only the helmet.
     */
    private void wearHazmat(ServerPlayer wearer) {
        wearer.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        wearer.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.HAZMAT_SUIT.get()));
        wearer.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.HAZMAT_PANTS.get()));
        wearer.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.HAZMAT_BOOTS.get()));
    }

    @Test
    void scp330HandsOutTwoCandiesAndPunishesTheThirdHand() {
        // Food starts at 10 so two candies stay under the vanilla cap of 20 and the gain shows: 10
        // + 2 + 2 = 14.
        player.getFoodData().setFoodLevel(10);
        place(ModBlocks.SCP330.get());
        use(ModBlocks.SCP330.get()::useWithoutItem);
        use(ModBlocks.SCP330.get()::useWithoutItem);
        assertEquals(14, player.getFoodData().getFoodLevel());
        // The first two hands cost no health at all.
        assertEquals(player.getMaxHealth(), player.getHealth());
        // The third use in a row is the greedy one: it takes 12 health, applies Wither and uses a
        // damage source tagged SCP330.
        use(ModBlocks.SCP330.get()::useWithoutItem);
        assertEquals(player.getMaxHealth() - 12f, player.getHealth());
        assertTrue(player.getLastDamageSource().is(ModTags.SCP330) && player.hasEffect(MobEffects.WITHER));
        assertEquals(List.of("message.telnevio.scp330_greed"), messages("message.telnevio.scp330_g"));
        // Three uses produce three messages with this prefix, and only the last one is the greed
        // key.
        assertEquals(3, messages("message.telnevio.scp330_").size());
    }

    @Test
    void scp1609RestsASitterOnceAtATimeAndSplintersWhoeverHitsIt() {
        Scp1609Block chair = ModBlocks.SCP1609.get();
        place(chair);
        // The first use sends the sit message and the second sends the rested message instead of a
        // second sit, leaving Regeneration at amplifier 1.
        use(chair::useWithoutItem);
        use(chair::useWithoutItem);
        assertEquals(1, player.getEffect(MobEffects.REGENERATION).getAmplifier());
        // Attacking the chair splinters the attacker: 6 health, plus Slowness and Weakness.
        chair.attack(level.getBlockState(pos), level, pos, player);
        assertEquals(player.getMaxHealth() - 6f, player.getHealth());
        assertTrue(player.hasEffect(MobEffects.SLOWNESS) && player.hasEffect(MobEffects.WEAKNESS));
        assertEquals(List.of("message.telnevio.scp1609_sit", "message.telnevio.scp1609_rested", "message.telnevio.scp1609_hit"),
                TestWorld.messages(player));
    }

    @Test
    void scp008RupturesOnlyInABreachLeaksGasAndOnlyAHazmatHelmetSealsIt() {
        Scp008Block box = ModBlocks.SCP008.get();
        place(box);
        // Used before any breach, the box only reports that it is intact, and a random tick
        // outside a breach leaks no gas.
        use(box::useWithoutItem);
        box.randomTick(level.getBlockState(pos), level, pos, level.getRandom());
        assertTrue(Facility.data(level).gas().isEmpty());
        BreachManager.start(level);
        // Rupture is left to the random source, so the loop ticks until BREACHED turns true.
        // Because the condition is tested before each tick, it stops on the tick that ruptured it.
        // The bound of 200 keeps a box that never ruptures from hanging the run; the assertion
        // below then fails instead.
        for (int i = 0; i < 200 && !level.getBlockState(pos).getValue(Scp008Block.BREACHED); i++) {
            box.randomTick(level.getBlockState(pos), level, pos, level.getRandom());
        }
        // Exactly one gas entry is recorded, at the box's own position with the value 12.
        assertEquals(List.of(new Facility.Gas(pos, 12)), Facility.data(level).gas());
        // A use without a helmet only yields the leaking message. The next use, with the helmet
        // on, clears BREACHED.
        use(box::useWithoutItem);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        use(box::useWithoutItem);
        assertFalse(level.getBlockState(pos).getValue(Scp008Block.BREACHED));
        assertEquals(List.of("message.telnevio.scp008.intact", "message.telnevio.scp008.leaking", "message.telnevio.scp008.sealed"),
                messages("message.telnevio.scp008"));
    }

    @Test
    void scp012PullsPlayersInRangeOnItsTicksAndHurtsThoseWhoReachIt() {
        Scp012Block box = ModBlocks.SCP012.get();
        place(box);
        // A second player shows the block picks players by distance rather than affecting everyone
        // in its search area.
        ServerPlayer far = TestWorld.player(level);
        // Inside the square it searches but beyond its reach across the corner.
        far.setPos(pos.getX() + 8.5, pos.getY(), pos.getZ() + 8.5);
        // Horizontally this player is 6 blocks east of the block's centre, and the far player is 8
        // east and 8 south, about 11.3 away.
        player.setPos(pos.getX() + 6.5, pos.getY(), pos.getZ() + 0.5);
        TestWorld.tick(level, 10);
        // A negative x velocity means the pull points west, toward the block, which lies at lower
        // x.
        assertTrue(player.hasEffect(MobEffects.NAUSEA) && player.getDeltaMovement().x < 0);
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertFalse(far.hasEffect(MobEffects.NAUSEA));

        // One block east of the centre the player has reached the block. Over 10 more ticks this
        // costs exactly 1 health and adds Wither.
        player.setPos(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);
        TestWorld.tick(level, 10);
        assertEquals(player.getMaxHealth() - 1f, player.getHealth());
        assertTrue(player.hasEffect(MobEffects.WITHER));
        // Only one message reaches the player across both 10-tick spells.
        assertEquals(List.of("message.telnevio.scp012"), TestWorld.messages(player));
    }

    @Test
    void scp019ReleasesCreaturesOnlyWhileItsLidIsOpenAndUpToItsCap() {
        Scp019Block box = ModBlocks.SCP019.get();
        place(box);
        // The lid starts closed, so release gives null until a use opens it.
        assertNull(Scp019Block.release(level, pos));
        use(box::useWithoutItem);
        // Each release up to CAP returns a creature, and the one after the cap returns null again.
        for (int i = 0; i < Scp019Block.CAP; i++) {
            assertNotNull(Scp019Block.release(level, pos));
        }
        assertNull(Scp019Block.release(level, pos));
        // brood, looked up by level and position, counts the CAP creatures released from this box.
        assertEquals(Scp019Block.CAP, Scp019Block.brood(level, pos));
        use(box::useWithoutItem);
        assertFalse(level.getBlockState(pos).getValue(Scp019Block.OPEN));
        assertEquals(List.of("message.telnevio.scp019_open", "message.telnevio.scp019_sealed"), TestWorld.messages(player));
    }

    @Test
    void scp079MeddlesWithThePreyOnlyOnceWokenOrInABreach() {
        Scp079Block computer = ModBlocks.SCP079.get();
        place(computer);
        // The player stands 4 blocks east of the computer while it ticks.
        player.setPos(pos.getX() + 4, pos.getY(), pos.getZ());
        // While the computer is asleep, a random tick turns on neither the blackout nor the camera
        // loop.
        computer.randomTick(level.getBlockState(pos), level, pos, level.getRandom());
        assertFalse(Facility.blackoutActive(level) || Facility.camerasLooping(level));
        use(computer::useWithoutItem);
        assertTrue(level.getBlockState(pos).getValue(Scp079Block.AWAKE));
        computer.randomTick(level.getBlockState(pos), level, pos, level.getRandom());
        // It either traps the player in a blackout or loops the cameras.
        assertTrue(Facility.blackoutActive(level) || Facility.camerasLooping(level));
        // Across the waking use and the tick, exactly one talk_ message is sent.
        assertEquals(1, messages("message.telnevio.scp079.talk_").size());
    }

    @Test
    void acidBurnsLessThroughAFullHazmatSuitSparesCreativePlayersAndDissolvesItems() {
        AcidBlock acid = ModBlocks.ACID.get();
        BlockState state = place(acid);
        ServerPlayer suited = TestWorld.player(level);
        wearHazmat(suited);
        ServerPlayer creative = TestWorld.player(level);
        creative.setGameMode(GameType.CREATIVE);
        // The item sits at the block's centre in x and z, at its base height.
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, new ItemStack(Items.STONE));
        level.addFreshEntity(item);
        // Each entity gets exactly one call, so each health change is one application's worth: 3
        // for the bare player and 0.5 through the full suit. The creative player and the item take
        // nothing, though the item is removed.
        for (var entity : List.of(player, suited, creative, item)) {
            acid.entityInside(state, level, pos, entity, inside, false);
        }
        assertEquals(player.getMaxHealth() - 3f, player.getHealth());
        assertTrue(player.getLastDamageSource().is(ModTags.ACID));
        assertEquals(suited.getMaxHealth() - 0.5f, suited.getHealth());
        assertEquals(creative.getMaxHealth(), creative.getHealth());
        assertTrue(item.isRemoved());
    }

    @Test
    void corrosionWithersTheUnprotectedAndATemporaryPatchWearsAway() {
        CorrosionBlock corrosion = ModBlocks.CORROSION.get();
        // The placed state carries TEMPORARY true, and both entityInside calls below receive that
        // state.
        BlockState state = place(corrosion.defaultBlockState().setValue(CorrosionBlock.TEMPORARY, true));
        ServerPlayer suited = TestWorld.player(level);
        wearHazmat(suited);
        corrosion.entityInside(state, level, pos, player, inside, false);
        corrosion.entityInside(state, level, pos, suited, inside, false);
        assertTrue(player.hasEffect(MobEffects.WITHER) && player.hasEffect(MobEffects.SLOWNESS));
        // With the full suit on, no effect is applied at all, not merely a weaker one.
        assertTrue(suited.getActiveEffects().isEmpty());
        // 800 ticks is the limit allowed for the temporary patch to wear away. Only the end
        // result, air, is checked, not the tick when it happens.
        TestWorld.tick(level, 800);
        assertTrue(level.getBlockState(pos).isAir());
    }
}
