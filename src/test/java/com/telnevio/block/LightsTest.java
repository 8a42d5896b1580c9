/*
 * Tests the lights that react to SCPs, power and breaches, and the vest's lights, each on a fresh
 * overworld. Flicker is driven by ticking the level near a spawned SCP-173 and read back through
 * the flicker holder's block entity and LightFlicker's active count, while canFlicker is checked
 * directly against a set of block states. Emergency lights are driven by Facility's blackout and
 * BreachManager's alert, and vest lights by a player whose flashlight is switched on through the
 * same payload handler the client's request reaches.
 */
package com.telnevio.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.block.entity.FlickerLightBlockEntity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.network.PlayerActionPayload;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.system.BreachManager;
import com.telnevio.system.Facility;
import com.telnevio.system.LightFlicker;
import com.telnevio.system.TacticalVest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

/** Job 14, lights: flicker near SCPs, emergency lights, the vest's light following its wearer (lab lights: FacilityTest). */
class LightsTest {
    private final ServerLevel level = TestWorld.overworld();
    private final BlockState labLight = ModBlocks.LAB_LIGHT.get().defaultBlockState();

    private boolean lit(BlockPos pos) {
        return level.getBlockState(pos).getValue(LabLightBlock.LIT);
    }

    @Test
    void anScpPutsOutALightNearItForAWhileThenItComesBackOn() {
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(level.getServer()));
        // Three blocks east of the SCP and two above it.
        BlockPos lamp = new BlockPos(3, 66, 0);
        level.setBlock(lamp, labLight, 3);
        Scp173Entity scp = ModEntities.SCP173.get().create(level, EntitySpawnReason.STRUCTURE);
        scp.setPos(0, 64, 0);
        level.addFreshEntity(scp);
        // A roll a second, each putting a light out at 35 in 100.
        for (int i = 0; i < 1200 && !level.getBlockState(lamp).is(ModBlocks.FLICKER_HOLDER.get()); i++) {
            // The loop gives up after 1200 ticks, 60 rolls at 20 ticks a second; with a 65 in 100
            // miss on each, all 60 missing has a chance of about 6 in a trillion, and it stops as
            // soon as the lamp has become a flicker holder.
            TestWorld.tick(level, 1);
        }
        // The holder's block entity keeps the lamp's original state, which is put back later.
        assertEquals(labLight, ((FlickerLightBlockEntity) level.getBlockEntity(lamp)).getOriginal());
        assertEquals(1, LightFlicker.activeCount(level));

        scp.discard();
        // With the SCP gone, within 40 ticks the lamp is the same lab light again and nothing
        // flickers.
        TestWorld.tick(level, 40);
        assertEquals(labLight, level.getBlockState(lamp));
        assertEquals(0, LightFlicker.activeCount(level));
    }

    @Test
    void onlyLitLightsBrightEnoughWithNothingToLoseAndNotTaggedNoFlickerFlicker() {
        BlockState light = Blocks.LIGHT.defaultBlockState();
        // Light blocks pass from MIN_EMISSION up, as the next assertion shows one level below
        // fails.
        assertTrue(LightFlicker.canFlicker(labLight)
                && LightFlicker.canFlicker(light.setValue(LightBlock.LEVEL, LightFlicker.MIN_EMISSION)));
        // Also rejected: an unlit lab light, fire, a flicker holder even at light 15, air, a vest
        // light and a lit emergency light.
        assertFalse(LightFlicker.canFlicker(labLight.setValue(LabLightBlock.LIT, false))
                || LightFlicker.canFlicker(light.setValue(LightBlock.LEVEL, LightFlicker.MIN_EMISSION - 1))
                || LightFlicker.canFlicker(Blocks.FIRE.defaultBlockState())
                || LightFlicker.canFlicker(ModBlocks.FLICKER_HOLDER.get().defaultBlockState().setValue(FlickerLightBlock.LIGHT, 15))
                || LightFlicker.canFlicker(Blocks.AIR.defaultBlockState())
                || LightFlicker.canFlicker(ModBlocks.VEST_LIGHT.get().defaultBlockState())
                || LightFlicker.canFlicker(
                        ModBlocks.EMERGENCY_LIGHT.get().defaultBlockState().setValue(EmergencyLightBlock.LIT, true)));
        // start returns false at BlockPos.ZERO, where the test placed no light.
        assertFalse(LightFlicker.start(level, BlockPos.ZERO, 30));
    }

    @Test
    void emergencyLightsBlinkWhileThePowerIsCutOrABreachIsOn() {
        BlockPos emergency = new BlockPos(-2, 64, 0);
        level.setBlock(emergency, ModBlocks.EMERGENCY_LIGHT.get().defaultBlockState(), 3);
        Facility.blackout(level, BlockPos.ZERO.above(64), 8, 60);
        TestWorld.tick(level, 1);
        // The first tick of the blackout lights it; it then flips every BLINK_TICKS.
        assertTrue(lit(emergency));
        TestWorld.tick(level, EmergencyLightBlock.BLINK_TICKS);
        assertFalse(lit(emergency));
        TestWorld.tick(level, EmergencyLightBlock.BLINK_TICKS);
        assertTrue(lit(emergency));
        // The level's second at tick 60 ends the blackout; the emergency light's next tick puts it out.
        TestWorld.tick(level, 37);
        // Once the blackout is over the light stays out, through two full blink periods below.
        assertFalse(lit(emergency));
        TestWorld.tick(level, 2 * EmergencyLightBlock.BLINK_TICKS);
        assertFalse(lit(emergency));

        // A player is logged in and put at the origin, near the light, before the breach starts.
        TestWorld.player(level).setPos(0, 64, 0);
        BreachManager.start(level);
        TestWorld.tick(level, 1);
        // Red alert comes on with the breach and lights the light within one tick.
        assertTrue(BreachManager.isRedAlert(level) && lit(emergency));
        BreachManager.end(level);
        TestWorld.tick(level, EmergencyLightBlock.BLINK_TICKS);
        // One blink period after the breach ends, the light is out.
        assertFalse(lit(emergency));
    }

    @Test
    void theVestsLightsFollowWhereTheWearerLooksAndGoWithTheVest() {
        ServerPlayer player = TestWorld.player(level);
        // Yaw -90 faces +X, so the wall at x 5 is ahead and the one at x -5 behind; the light
        // ahead lands at x 4, the block before the wall.
        player.snapTo(0.5, 64, 0.5, -90f, 0f);
        level.setBlock(new BlockPos(5, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(-5, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        ItemStack vest = new ItemStack(ModItems.MTF_VEST.get());
        NonNullList<ItemStack> items = TacticalVest.contents(vest);
        items.set(0, new ItemStack(ModItems.VEST_FLASHLIGHT.get()));
        // Flashlight and glowstick go into the vest's first two slots and are written back with
        // store before the vest is worn.
        items.set(1, new ItemStack(ModItems.VEST_GLOWSTICK.get()));
        TacticalVest.store(vest, items);
        player.setItemSlot(EquipmentSlot.CHEST, vest);
        // Switches the flashlight on through the server's payload handler, as the client's request
        // would.
        TestWorld.handle(player, new PlayerActionPayload(PlayerActionPayload.Action.TOGGLE_FLASHLIGHT));
        BlockPos ahead = new BlockPos(4, 65, 0);
        BlockPos behind = new BlockPos(-4, 65, 0);
        BlockPos head = new BlockPos(0, 65, 0);

        TestWorld.tick(level, 2);
        // After two ticks there is light 15 at the block before the wall ahead and light 7 at the
        // wearer's head height.
        assertEquals(15, level.getBlockState(ahead).getValue(VestLightBlock.LIGHT));
        assertEquals(7, level.getBlockState(head).getValue(VestLightBlock.LIGHT));
        // Yaw 90 faces -X; within 12 ticks the light ahead is gone and a vest light stands before
        // the other wall.
        player.snapTo(0.5, 64, 0.5, 90f, 0f);
        TestWorld.tick(level, 12);
        assertTrue(level.getBlockState(ahead).isAir());
        assertTrue(level.getBlockState(behind).is(ModBlocks.VEST_LIGHT.get()));

        // Taking the vest off clears both remaining lights within 12 ticks.
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        TestWorld.tick(level, 12);
        assertTrue(level.getBlockState(behind).isAir() && level.getBlockState(head).isAir());
    }
}
