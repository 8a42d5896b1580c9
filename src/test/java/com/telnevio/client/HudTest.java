package com.telnevio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.Compat;
import com.telnevio.TestWorld;
import com.telnevio.entity.Scp096Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.network.CctvOpenPayload;
import com.telnevio.network.ModNetwork;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModTags;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 24, HUD: the mod's HUD drawn through GuiRenderMixin (sanity and blink meters, vignettes, goggles view, hit flash,
 * death overlay).
 */
class HudTest {
    private static final String VIGNETTE = "telnevio:textures/gui/vignette.png";
    private static final String SANITY = "telnevio:textures/gui/sanity_icon.png";

    private final ServerPlayer player = TestWorld.client();
    private final Minecraft minecraft = Minecraft.getInstance();

    @AfterEach
    void leave() {
        minecraft.disconnect();
    }

    private static List<String> hud(List<String> shown) {
        return shown.stream().filter(line -> line.startsWith("[hud] ")).map(line -> line.substring(6)).toList();
    }

    private static String last(List<String> hud) {
        return hud.get(hud.size() - 1);
    }

    @Test
    void theHudDrawsTheSanityMeterWithItsVignetteAndNearScp173TheBlinkMeterEmptyingAsTheEyelidsShut() {
        Scp173Entity statue = ModEntities.SCP173.get().create(player.level(), EntitySpawnReason.STRUCTURE);
        statue.setPos(0, 0, 4);
        statue.setNoAi(true);
        player.level().addFreshEntity(statue);

        String meters = VIGNETTE + ", " + SANITY + ", telnevio:textures/gui/blink_icon.png; ";
        // Above 40, where the shadow figure may come at random as the dark and the statue drain it.
        assertTrue(last(hud(TestWorld.play("/scp sanity set survivor 50", 30))).startsWith(meters));
        // Shut, the meter's 20 segments are all dark: the sanity bar's 2 fills, 20 segments and the lid's 2.
        assertTrue(hud(TestWorld.play("key.telnevio.blink", 6)).contains(meters + "24 fills"));
    }

    @Test
    void switchedOnGogglesShowTheNightViewAndAHiddenHudKeepsTheVignetteWithoutTheMeters() {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.NIGHT_VISION_GOGGLES.get()));
        assertTrue(last(hud(TestWorld.play("key.telnevio.goggles", 3))).startsWith(
                "telnevio:textures/gui/nvg_noise.png, telnevio:textures/gui/nvg_mask.png"));

        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        TestWorld.play("/scp sanity set survivor 40", 2);
        // The CCTV feed hides the HUD.
        ModNetwork.sendTo(player, new CctvOpenPayload(List.of(new BlockPos(2, 3, 4))));
        assertEquals(VIGNETTE + "; 0 fills", last(hud(TestWorld.play(null, 2))));
    }

    @Test
    void aHitFlashesForAMomentAndADeathByScp096PlaysTheSceneUntilItsLineIsTypedOut() {
        player.hurtServer(player.level(), Compat.damage(player.level(), ModTags.ACID, null), 2f);
        List<String> flash = hud(TestWorld.play(null, 12));
        assertTrue(flash.stream().anyMatch(line -> line.contains(VIGNETTE)), flash.toString());
        assertFalse(last(flash).contains(VIGNETTE), flash.toString());

        Scp096Entity shy = ModEntities.SCP096.get().create(player.level(), EntitySpawnReason.STRUCTURE);
        player.hurtServer(player.level(), Compat.damage(player.level(), ModTags.SCP096_MAUL, shy), 1000f);
        // The client's player is dead too, so the scene is not taken for a respawn before its line is typed out.
        List<String> death = hud(TestWorld.play(null, 30));
        assertTrue(death.stream().anyMatch(line -> line.startsWith(VIGNETTE)
                && line.contains("\"hud.telnevio.terminated\", \"hud.telnevio.terminated.sub\"")), death.toString());
    }
}
