/*
 * Builds and registers one creative-mode tab, registered as "main", whose icon and item list come
 * from ModItems entries. The MAIN field calls the private tab helper, which hands
 * Platform.register a supplier that assembles the tab from a title, an icon supplier and a
 * display-items callback. That callback forwards the tab's output to the lambda in MAIN, and the
 * order of its accept calls is the order in which items appear in the tab. ModItems entries are
 * read through get() inside these lambdas, so they are not touched when this class loads, only
 * when the tab's callbacks run.
 */
package com.telnevio.registry;

import com.telnevio.platform.Platform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Holds only static registrations, and the private constructor keeps it from being instantiated.
 */
public final class ModCreativeTabs {

    /**
     * The icon is the keycard at index 4, the fifth in the KEYCARDS list, so that list needs at
     * least five entries by the time the icon is first drawn. The name "main" only forms the
     * registry id, because the displayed title comes from the helper.
     */
    public static final Supplier<CreativeModeTab> MAIN = tab("main", () -> new ItemStack(ModItems.KEYCARDS.get(4).get()), out -> {
        // All keycards come first, in the list's own order, so a card added to KEYCARDS shows up
        // here without changes to this file.
        ModItems.KEYCARDS.forEach(card -> out.accept(card.get()));
        // Each accept call adds one entry, and the tab shows entries in call order; an item left
        // out of this sequence does not appear in this tab.
        out.accept(ModItems.HEAVY_DOOR.get());
        // The colored heavy doors follow the plain one, again in their list's order.
        ModItems.HEAVY_DOOR_COLORS.forEach(door -> out.accept(door.get()));
        out.accept(ModItems.SMALL_DOOR.get());
        out.accept(ModItems.KEYCARD_READER.get());
        out.accept(ModItems.TELEKILL_CONCRETE.get());
        out.accept(ModItems.TELEKILL_GLASS.get());
        out.accept(ModItems.NIGHT_VISION_GOGGLES.get());
        out.accept(ModItems.BATTERY.get());
        out.accept(ModItems.CLEARANCE_PROGRAMMER.get());
        out.accept(ModItems.SANITY_PILLS.get());
        out.accept(ModItems.SCP500.get());
        out.accept(ModItems.SCP207.get());
        out.accept(ModItems.SCP268.get());
        out.accept(ModItems.SCP1025.get());
        out.accept(ModItems.SCP018.get());
        out.accept(ModItems.SCP714.get());
        out.accept(ModItems.SCP427.get());
        out.accept(ModItems.SCP1853.get());
        out.accept(ModItems.SCP063.get());
        out.accept(ModItems.SCP458.get());
        out.accept(ModItems.SCP963.get());
        out.accept(ModItems.SCP1123.get());
        out.accept(ModItems.SCP513.get());
        out.accept(ModItems.SCP860.get());
        out.accept(ModItems.SCP244.get());
        out.accept(ModItems.SCP109.get());
        out.accept(ModItems.SCP035.get());
        out.accept(ModItems.SCP2295.get());
        out.accept(ModItems.SCP662.get());
        out.accept(ModItems.SCP504.get());
        out.accept(ModItems.SCP178.get());
        out.accept(ModItems.E11.get());
        // Vest accessories are added as a group from their list, placed between the E11 and the
        // remaining single items.
        ModItems.VEST_ACCESSORIES.forEach(accessory -> out.accept(accessory.get()));
        out.accept(ModItems.SCP005.get());
        out.accept(ModItems.SCP330.get());
        out.accept(ModItems.SCP1162.get());
        out.accept(ModItems.SCP019.get());
        out.accept(ModItems.SCP294.get());
        out.accept(ModItems.ALPHA_WARHEAD.get());
        out.accept(ModItems.CONTROL_CONSOLE.get());
        out.accept(ModItems.EXTRACTOR_PANEL.get());
        out.accept(ModItems.FUSE_BOX.get());
        out.accept(ModItems.DISPLAY_CASE.get());
        out.accept(ModItems.EMERGENCY_LIGHT.get());
        out.accept(ModItems.SCP079.get());
        out.accept(ModItems.SCP008.get());
        out.accept(ModItems.CLAW_MARKS.get());
        out.accept(ModItems.STAFF_REMAINS.get());
        out.accept(ModItems.FIELD_MANUAL.get());
        out.accept(ModItems.FOUNDATION_ARCHIVE.get());
        out.accept(ModItems.SCP_DOCUMENT.get());
        // KEYCARD_O5 is accepted on its own here, apart from the KEYCARDS group at the top, so it
        // appears after the documents rather than next to the other cards.
        out.accept(ModItems.KEYCARD_O5.get());
        out.accept(ModItems.TASER.get());
        out.accept(ModItems.FLARE_GUN.get());
        out.accept(ModItems.CRYO_RIFLE.get());
        out.accept(ModItems.PULSE_CARBINE.get());
        out.accept(ModItems.GAUSS_RIFLE.get());
        out.accept(ModItems.TRANQ_PISTOL.get());
        out.accept(ModItems.MARKSMAN_RIFLE.get());
        out.accept(ModItems.INCINERATOR.get());
        out.accept(ModItems.RIOT_SHOTGUN.get());
        out.accept(ModItems.CONTAINMENT_CAPSULE.get());
        out.accept(ModItems.RESEARCH_DATA.get());
        out.accept(ModItems.FLASH_GRENADE.get());
        out.accept(ModItems.TOOLKIT.get());
        out.accept(ModItems.FLASHLIGHT.get());
        out.accept(ModItems.RECON_DRONE.get());
        out.accept(ModItems.AMNESTIC_A.get());
        out.accept(ModItems.AMNESTIC_B.get());
        out.accept(ModItems.AMNESTIC_C.get());
        out.accept(ModItems.CLASS_D_JUMPSUIT.get());
        out.accept(ModItems.CLASS_D_PANTS.get());
        out.accept(ModItems.SECURITY_CAMERA.get());
        out.accept(ModItems.SURVEILLANCE_TERMINAL.get());
        out.accept(ModItems.SCP914.get());
        out.accept(ModItems.SCP012.get());
        out.accept(ModItems.SCP261.get());
        out.accept(ModItems.SCP1609.get());
        // armor pieces
        out.accept(ModItems.HAZMAT_HELMET.get());
        out.accept(ModItems.HAZMAT_SUIT.get());
        out.accept(ModItems.HAZMAT_PANTS.get());
        out.accept(ModItems.HAZMAT_BOOTS.get());
        out.accept(ModItems.MTF_HELMET.get());
        out.accept(ModItems.MTF_VEST.get());
        out.accept(ModItems.MTF_PANTS.get());
        out.accept(ModItems.MTF_BOOTS.get());
        // spawn eggs
        out.accept(ModItems.SCP173_SPAWN_EGG.get());
        out.accept(ModItems.SCP096_SPAWN_EGG.get());
        out.accept(ModItems.SCP106_SPAWN_EGG.get());
        out.accept(ModItems.SCP939_SPAWN_EGG.get());
        out.accept(ModItems.SCP049_SPAWN_EGG.get());
        out.accept(ModItems.SCP049_2_SPAWN_EGG.get());
        out.accept(ModItems.SCP966_SPAWN_EGG.get());
        out.accept(ModItems.SCP682_SPAWN_EGG.get());
        out.accept(ModItems.SCP999_SPAWN_EGG.get());
        out.accept(ModItems.SCP131_SPAWN_EGG.get());
        out.accept(ModItems.SCP457_SPAWN_EGG.get());
        out.accept(ModItems.SCP1048_SPAWN_EGG.get());
        out.accept(ModItems.SCP1048_A_SPAWN_EGG.get());
        out.accept(ModItems.SCP1499_SPAWN_EGG.get());
        out.accept(ModItems.SCP1471_SPAWN_EGG.get());
        out.accept(ModItems.SCP019_2_SPAWN_EGG.get());
        out.accept(ModItems.SCP2521_SPAWN_EGG.get());
        out.accept(ModItems.SCP811_SPAWN_EGG.get());
        out.accept(ModItems.SCP610_SPAWN_EGG.get());
        out.accept(ModItems.SCP650_SPAWN_EGG.get());
        out.accept(ModItems.SCP1507_SPAWN_EGG.get());
        out.accept(ModItems.SCP280_SPAWN_EGG.get());
        out.accept(ModItems.SCP860_2_SPAWN_EGG.get());
        out.accept(ModItems.SCP427_1_SPAWN_EGG.get());
        out.accept(ModItems.SCP912_SPAWN_EGG.get());
        out.accept(ModItems.SCP1000_SPAWN_EGG.get());
        out.accept(ModItems.SCP1440_SPAWN_EGG.get());
        out.accept(ModItems.SCP2845_SPAWN_EGG.get());
        out.accept(ModItems.SCP053_SPAWN_EGG.get());
        out.accept(ModItems.SCP1867_SPAWN_EGG.get());
        out.accept(ModItems.SCP058_SPAWN_EGG.get());
        out.accept(ModItems.SCP076_SPAWN_EGG.get());
        out.accept(ModItems.SCP372_SPAWN_EGG.get());
        out.accept(ModItems.SCP0871_SPAWN_EGG.get());
        out.accept(ModItems.INFECTED_STAFF_SPAWN_EGG.get());
        out.accept(ModItems.SCP3199_SPAWN_EGG.get());
        out.accept(ModItems.SCP3008_SPAWN_EGG.get());
        out.accept(ModItems.SCP073_SPAWN_EGG.get());
        out.accept(ModItems.SCP507_SPAWN_EGG.get());
        out.accept(ModItems.SCP343_SPAWN_EGG.get());
        out.accept(ModItems.SCP529_SPAWN_EGG.get());
        out.accept(ModItems.SCP2006_SPAWN_EGG.get());
        // The human staff and faction eggs follow the creature eggs, starting from CLASS_D.
        out.accept(ModItems.CLASS_D_SPAWN_EGG.get());
        out.accept(ModItems.RESEARCHER_SPAWN_EGG.get());
        out.accept(ModItems.MEDIC_SPAWN_EGG.get());
        out.accept(ModItems.ENGINEER_SPAWN_EGG.get());
        out.accept(ModItems.DECON_TECH_SPAWN_EGG.get());
        out.accept(ModItems.QUARTERMASTER_SPAWN_EGG.get());
        out.accept(ModItems.PSYCH_SPAWN_EGG.get());
        out.accept(ModItems.JANITOR_SPAWN_EGG.get());
        out.accept(ModItems.GUARD_SPAWN_EGG.get());
        out.accept(ModItems.MTF_SPAWN_EGG.get());
        out.accept(ModItems.CHAOS_SPAWN_EGG.get());
        // decorative blocks
        out.accept(ModItems.LAB_FLOOR.get());
        out.accept(ModItems.LAB_FLOOR_CRACKED.get());
        out.accept(ModItems.LAB_WALL.get());
        out.accept(ModItems.LAB_WALL_LOWER.get());
        out.accept(ModItems.LAB_WALL_DAMAGED.get());
        out.accept(ModItems.LAB_CEILING.get());
        out.accept(ModItems.LAB_LIGHT.get());
        out.accept(ModItems.HAZARD_STRIPES.get());
        out.accept(ModItems.VENT.get());
        out.accept(ModItems.SERVER_RACK.get());
        out.accept(ModItems.TERMINAL.get());
        out.accept(ModItems.CONTAINMENT_PLAQUE.get());
        out.accept(ModItems.BLOOD_SPLATTER.get());
        out.accept(ModItems.CORRODED_STONE.get());
        // ACID is the final entry, so it is shown at the end of the tab.
        out.accept(ModItems.ACID.get());
    });

    /**
     * Takes the registry name, an icon supplier and a callback that pushes items into a consumer,
     * and returns whatever Platform.register gives back for the creative-tab registry. The tab is
     * built inside the supplier passed to Platform.register, so construction happens when the
     * platform calls that supplier, not while this method runs.
     */
    private static Supplier<CreativeModeTab> tab(String name, Supplier<ItemStack> icon,
                                                 Consumer<Consumer<ItemLike>> items) {
        // The title uses one fixed translation key whatever the name is, so every tab made through
        // this helper would share the same title text.
        Component title = Component.translatable("itemGroup.telnevio");
        // The tab's output is passed on as a plain ItemLike consumer.
        return Platform.register(Registries.CREATIVE_MODE_TAB, name, () -> Platform.creativeTabBuilder(null)
                .title(title)
                .icon(icon)
                .displayItems((parameters, output) -> items.accept(output::accept))
                .build());
    }

    private ModCreativeTabs() {
    }
}
