package com.telnevio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.Compat;
import com.telnevio.TestWorld;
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
        assertTrue(last(hud(TestWorld.play("/scp sanity set survivor 40", 30))).startsWith(meters));
        // Shut, the meter's 20 segments are all dark: the sanity bar's 2 fills, 20 segments and the lid's 2.
        assertTrue(hud(TestWorld.play("key.telnevio.blink", 6)).contains(meters + "24 fills"));
    }

    @Test
    void switchedOnGogglesShowTheNightViewAndAHiddenHudKeepsTheVignetteWithoutTheMeters() {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.NIGHT_VISION_GOGGLES.get()));
        TestWorld.play("key.telnevio.goggles", 1);
        // As the game's inventory sync would, the client's player gets the goggles the server switched on.
        minecraft.player.setItemSlot(EquipmentSlot.HEAD, player.getItemBySlot(EquipmentSlot.HEAD).copy());
        assertTrue(last(hud(TestWorld.play(null, 2))).startsWith(
                "telnevio:textures/gui/nvg_noise.png, telnevio:textures/gui/nvg_mask.png"));

        minecraft.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        TestWorld.play("/scp sanity set survivor 40", 2);
        // The CCTV feed hides the HUD.
        ModNetwork.sendTo(player, new CctvOpenPayload(List.of(new BlockPos(2, 3, 4))));
        assertEquals(VIGNETTE + "; 0 fills", last(hud(TestWorld.play(null, 2))));
    }

    @Test
    void aHitFlashesForAMomentAndADeathByScp173TypesOutItsLineOverTheStatic() {
        player.hurtServer(player.level(), Compat.damage(player.level(), ModTags.ACID, null), 2f);
        List<String> flash = hud(TestWorld.play(null, 12));
        assertTrue(flash.stream().anyMatch(line -> line.contains(VIGNETTE)), flash.toString());
        assertFalse(last(flash).contains(VIGNETTE), flash.toString());

        Scp173Entity statue = ModEntities.SCP173.get().create(player.level(), EntitySpawnReason.STRUCTURE);
        player.hurtServer(player.level(), Compat.damage(player.level(), ModTags.NECK_SNAP, statue), 1000f);
        List<String> death = hud(TestWorld.play(null, 10));
        assertTrue(death.stream().anyMatch(line -> line.startsWith("telnevio:textures/gui/nvg_noise.png, \"hud.tel")
                && line.contains("\"hud.telnevio.terminated.sub\"")), death.toString());
    }
}
