/*
 * Checks behaviour the mod adds to the game's own classes by calling the game's methods directly:
 * the player's sanity and pocket return ticket surviving a save and a load, worn goggles taking no
 * wear while other armour does, world dimensions baking to a stable lifecycle, and the arm pose of
 * a player holding an E-11. Each test builds what it needs from TestWorld, so it passes only when
 * those changes are present on the classes.
 */
package com.telnevio.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.serialization.Lifecycle;
import com.telnevio.TestWorld;
import com.telnevio.registry.ModItems;
import com.telnevio.system.PocketReturn;
import com.telnevio.system.ScpPlayerData;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

/** Jobs 29 and 22, mixins: applied by the launcher's agent to the game's classes; the player's data saved and loaded. */
class MixinsTest {

    @Test
    void everyPlayerCarriesSanityAndItsReturnTicketThroughSaveAndLoad() {
        ServerLevel level = TestWorld.overworld();
        ServerPlayer player = TestWorld.player(level);
        // Every field has a value other than its default, so equality after loading shows that
        // each one went through the save and the load.
        PocketReturn ticket = new PocketReturn(true, Identifier.parse("minecraft:overworld"), 1.5, 64, -2.5, 99L);
        ((ScpPlayerData) player).telnevio$setSanity(40f);
        ((ScpPlayerData) player).telnevio$setPocketReturn(ticket);

        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        player.saveWithoutId(output);
        // A second fresh player loads the data, so the values it reports can only come from what
        // was saved.
        ScpPlayerData loaded = (ScpPlayerData) TestWorld.player(level);
        ((ServerPlayer) loaded).load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));

        assertEquals(40f, loaded.telnevio$sanity());
        assertEquals(ticket, loaded.telnevio$pocketReturn());
    }

    @Test
    void wornGogglesTakeNoDamageWhenHurtWhileOtherArmourDoes() {
        ServerLevel level = TestWorld.overworld();
        ServerPlayer player = TestWorld.player(level);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.NIGHT_VISION_GOGGLES.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.MTF_VEST.get()));

        // Eight points of damage wear armour by 8 / 4 = 2, which shows on the vest, while the
        // goggles stay at 0.
        player.hurtServer(level, level.damageSources().generic(), 8f);

        assertEquals(0, player.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
        assertEquals(2, player.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
    }

    @Test
    void thePocketDimensionLeavesTheBakedWorldStable() {
        Registry<LevelStem> stems = TestWorld.overworld().registryAccess().lookupOrThrow(Registries.LEVEL_STEM);
        // Baking no explicit stems against the level stem registry must still give the stable
        // lifecycle.
        assertSame(Lifecycle.stable(), new WorldDimensions(Map.of()).bake(stems).lifecycle());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aPlayerHoldsAnE11LikeACrossbowInItsRenderedPose() {
        ServerPlayer player = TestWorld.player(TestWorld.overworld());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.E11.get()));
        // The renderer is cast through a wildcard type because the return type of getRenderer
        // cannot be cast straight to this parameterised one.
        EntityRenderer<Player, HumanoidRenderState> renderer = (EntityRenderer<Player, HumanoidRenderState>)
                (EntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
        HumanoidRenderState state = renderer.createRenderState();
        renderer.extractRenderState(player, state, 0.0F);
        // The E-11 in the right hand gives the crossbow pose, and the empty left hand gets no pose
        // at all.
        assertEquals(HumanoidModel.ArmPose.CROSSBOW_HOLD, state.rightArmPose);
        assertNull(state.leftArmPose);
    }
}
