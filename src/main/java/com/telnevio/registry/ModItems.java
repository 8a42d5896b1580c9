/*
 * Registers the mod's items through the Reg and Platform helpers and keeps each returned RegEntry
 * in a public static field that other code reads with get(). Java runs these static initializers
 * top to bottom when the class first loads, so registration order follows the text: the keycard
 * loop first, then armor, gear, SCP objects, spawn eggs, block items and the later groups. Three
 * private factories, armor, accessory and object, fold shared property setup into one call per
 * item. Block items and spawn eggs read static entries from ModBlocks and ModEntities, so loading
 * this class also initializes those classes.
 */
package com.telnevio.registry;

import com.telnevio.item.AmnesticItem;
import com.telnevio.item.ArchiveItem;
import com.telnevio.item.ArmorPiece;
import com.telnevio.item.BatteryItem;
import com.telnevio.item.ClearanceProgrammerItem;
import com.telnevio.item.ContainmentCapsuleItem;
import com.telnevio.item.CryoRifleItem;
import com.telnevio.item.DroneItem;
import com.telnevio.item.E11Item;
import com.telnevio.item.FieldManualItem;
import com.telnevio.item.FlareGunItem;
import com.telnevio.item.FlashGrenadeItem;
import com.telnevio.item.FlashlightItem;
import com.telnevio.item.GaussRifleItem;
import com.telnevio.item.IncineratorItem;
import com.telnevio.item.KeycardItem;
import com.telnevio.item.MarksmanRifleItem;
import com.telnevio.item.NightVisionGogglesItem;
import com.telnevio.item.PulseCarbineItem;
import com.telnevio.item.ResearchDataItem;
import com.telnevio.item.RiotShotgunItem;
import com.telnevio.item.SanityPillsItem;
import com.telnevio.item.Scp005Item;
import com.telnevio.item.Scp500Item;
import com.telnevio.item.ScpArmorItem;
import com.telnevio.item.ScpObjectItem;
import com.telnevio.item.TaserItem;
import com.telnevio.item.ToolkitItem;
import com.telnevio.item.TranqPistolItem;
import com.telnevio.item.VestAccessoryItem;
import com.telnevio.platform.Platform;
import com.telnevio.system.TacticalVest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * All items, registered in declaration order via {@link Reg}.
 */
public final class ModItems {
    /**
     * The class only holds static registry entries, so the private constructor keeps it from being
     * instantiated.
     */
    private ModItems() {}

    // ---- Keycards (COMMON L1/L2, UNCOMMON L3, RARE L4, EPIC L5) ----
    public static final List<RegEntry<KeycardItem>> KEYCARDS = new ArrayList<>();
    static {
        // Rarity per level, indexed by level - 1: levels 1 and 2 map to COMMON, 3 to UNCOMMON, 4
        // to RARE and 5 to EPIC; the array needs exactly five entries to match the loop bound.
        Rarity[] r = {Rarity.COMMON, Rarity.COMMON, Rarity.UNCOMMON, Rarity.RARE, Rarity.EPIC};
        // Ids are built from the counter, giving keycard_level_1 through keycard_level_5.
        for (int i = 1; i <= 5; i++) {
            // A lambda can only capture effectively final locals, so the changing counter is
            // copied once per pass; each factory keeps its own level even if Reg.item runs it
            // later.
            final int level = i;
            // Cards are appended in level order, so index level - 1 holds that level, which the
            // keycard lookup relies on after clamping: keycard(0) yields level 1, while keycard(9)
            // and keycard(6) both yield level 5. stacksTo(1) makes each card unstackable.
            KEYCARDS.add(Reg.item("keycard_level_" + i,
                    p -> new KeycardItem(level, p.stacksTo(1).rarity(r[level - 1]))));
        }
    }
    /** Keycard of a clearance level 1..5 (clamped). */
    public static KeycardItem keycard(int level) { return KEYCARDS.get(Math.max(1, Math.min(5, level)) - 1).get(); }

    // ---- Hazmat (full biohazard containment suit) ----
    public static final RegEntry<ScpArmorItem> HAZMAT_HELMET = armor("hazmat_helmet", ModArmorMaterials.HAZMAT, ArmorPiece.HELMET);
    /**
     * The four hazmat pieces share one material and differ only in slot; the armor helper derives
     * each piece's durability from that material, so tuning ModArmorMaterials.HAZMAT changes all
     * four.
     */
    public static final RegEntry<ScpArmorItem> HAZMAT_SUIT   = armor("hazmat_suit",   ModArmorMaterials.HAZMAT, ArmorPiece.CHESTPLATE);
    public static final RegEntry<ScpArmorItem> HAZMAT_PANTS  = armor("hazmat_pants",  ModArmorMaterials.HAZMAT, ArmorPiece.LEGGINGS);
    public static final RegEntry<ScpArmorItem> HAZMAT_BOOTS  = armor("hazmat_boots",  ModArmorMaterials.HAZMAT, ArmorPiece.BOOTS);

    // ---- MTF vest + accessories ----
    public static final RegEntry<ScpArmorItem> MTF_HELMET = armor("mtf_helmet", ModArmorMaterials.MTF, ArmorPiece.HELMET);
    /**
     * Same pattern as hazmat with the MTF material; the chest slot here is the vest.
     */
    public static final RegEntry<ScpArmorItem> MTF_VEST   = armor("mtf_vest",   ModArmorMaterials.MTF, ArmorPiece.CHESTPLATE);
    public static final RegEntry<ScpArmorItem> MTF_PANTS  = armor("mtf_pants",  ModArmorMaterials.MTF, ArmorPiece.LEGGINGS);
    public static final RegEntry<ScpArmorItem> MTF_BOOTS  = armor("mtf_boots",  ModArmorMaterials.MTF, ArmorPiece.BOOTS);

    /**
     * Durability comes from the goggles' own BATTERY_SECONDS constant rather than a literal, so
     * the damage bar's capacity follows that constant; vanilla Item.Properties makes a damageable
     * item stack to one.
     */
    public static final RegEntry<NightVisionGogglesItem> NIGHT_VISION_GOGGLES =
            Reg.item("night_vision_goggles", p -> new NightVisionGogglesItem(p.durability(NightVisionGogglesItem.BATTERY_SECONDS).rarity(Rarity.UNCOMMON)));

    /**
     * A constructor reference passes the properties from Reg.item unchanged, so the battery keeps
     * their default stack size and rarity.
     */
    public static final RegEntry<BatteryItem> BATTERY = Reg.item("battery", BatteryItem::new);

    /**
     * Only rarity is set; stack size stays at what Reg.item's properties start with.
     */
    public static final RegEntry<ClearanceProgrammerItem> CLEARANCE_PROGRAMMER =
            Reg.item("clearance_programmer", p -> new ClearanceProgrammerItem(p.rarity(Rarity.UNCOMMON)));

    /**
     * Consumables set their own stack caps: pills stack to 16 here, SCP500 to 8 below.
     */
    public static final RegEntry<SanityPillsItem> SANITY_PILLS =
            Reg.item("sanity_pills", p -> new SanityPillsItem(p.stacksTo(16).rarity(Rarity.UNCOMMON)));

    /**
     * EPIC rarity with a cap of 8 per stack.
     */
    public static final RegEntry<Scp500Item> SCP500 =
            Reg.item("scp500", p -> new Scp500Item(p.stacksTo(8).rarity(Rarity.EPIC)));

    /**
     * The object helper sets stack cap and rarity per entry: SCP207 stacks to 16 while the others
     * in this run stack to 1. Each entry differs only in the Kind, stack cap and rarity passed.
     */
    public static final RegEntry<ScpObjectItem> SCP207 = object("scp207", ScpObjectItem.Kind.SCP207, 16, Rarity.RARE);
    public static final RegEntry<ScpObjectItem> SCP268 = object("scp268", ScpObjectItem.Kind.SCP268, 1, Rarity.EPIC);
    public static final RegEntry<ScpObjectItem> SCP1025 = object("scp1025", ScpObjectItem.Kind.SCP1025, 1, Rarity.RARE);
    public static final RegEntry<ScpObjectItem> SCP018 = object("scp018", ScpObjectItem.Kind.SCP018, 1, Rarity.RARE);
    public static final RegEntry<ScpObjectItem> SCP714 = object("scp714", ScpObjectItem.Kind.SCP714, 1, Rarity.EPIC);
    public static final RegEntry<ScpObjectItem> SCP427 = object("scp427", ScpObjectItem.Kind.SCP427, 1, Rarity.EPIC);

    /**
     * SCP1853 is the 16-stack object in this group; the rest stay single.
     */
    public static final RegEntry<ScpObjectItem> SCP1853 = object("scp1853", ScpObjectItem.Kind.SCP1853, 16, Rarity.RARE);
    public static final RegEntry<ScpObjectItem> SCP063 = object("scp063", ScpObjectItem.Kind.SCP063, 1, Rarity.EPIC);
    public static final RegEntry<ScpObjectItem> SCP2295 = object("scp2295", ScpObjectItem.Kind.SCP2295, 1, Rarity.RARE);
    public static final RegEntry<ScpObjectItem> SCP035 = object("scp035", ScpObjectItem.Kind.SCP035, 1, Rarity.EPIC);
    public static final RegEntry<ScpObjectItem> SCP109 = object("scp109", ScpObjectItem.Kind.SCP109, 1, Rarity.UNCOMMON);
    public static final RegEntry<ScpObjectItem> SCP963 = object("scp963", ScpObjectItem.Kind.SCP963, 1, Rarity.EPIC);
    public static final RegEntry<ScpObjectItem> SCP1123 = object("scp1123", ScpObjectItem.Kind.SCP1123, 1, Rarity.RARE);
    public static final RegEntry<ScpObjectItem> SCP513 = object("scp513", ScpObjectItem.Kind.SCP513, 1, Rarity.RARE);
    public static final RegEntry<ScpObjectItem> SCP860 = object("scp860", ScpObjectItem.Kind.SCP860, 1, Rarity.EPIC);

    /**
     * Third object group; only SCP504 here stacks to 16.
     */
    public static final RegEntry<ScpObjectItem> SCP244 = object("scp244", ScpObjectItem.Kind.SCP244, 1, Rarity.RARE);
    public static final RegEntry<ScpObjectItem> SCP458 = object("scp458", ScpObjectItem.Kind.SCP458, 1, Rarity.RARE);
    public static final RegEntry<ScpObjectItem> SCP662 = object("scp662", ScpObjectItem.Kind.SCP662, 1, Rarity.EPIC);
    public static final RegEntry<ScpObjectItem> SCP504 = object("scp504", ScpObjectItem.Kind.SCP504, 16, Rarity.RARE);
    public static final RegEntry<ScpObjectItem> SCP178 = object("scp178", ScpObjectItem.Kind.SCP178, 1, Rarity.EPIC);

    /**
     * Vest accessories go through the accessory helper, which chooses between durability and
     * stacking by Kind.
     */
    public static final RegEntry<VestAccessoryItem> VEST_FLASHLIGHT   = accessory("vest_flashlight", VestAccessoryItem.Kind.FLASHLIGHT);
    public static final RegEntry<VestAccessoryItem> VEST_RADIO        = accessory("vest_radio", VestAccessoryItem.Kind.RADIO);
    public static final RegEntry<VestAccessoryItem> VEST_CARD_HOLDER  = accessory("vest_card_holder", VestAccessoryItem.Kind.CARD_HOLDER);
    public static final RegEntry<VestAccessoryItem> VEST_POUCHES      = accessory("vest_pouches", VestAccessoryItem.Kind.POUCHES);
    public static final RegEntry<VestAccessoryItem> VEST_DETECTOR     = accessory("vest_detector", VestAccessoryItem.Kind.DETECTOR);
    /**
     * MEDKIT is the one Kind the helper gives durability, TacticalVest.MEDKIT_USES, instead of a
     * 16 stack, so the medkit is damageable while the other seven stack to 16.
     */
    public static final RegEntry<VestAccessoryItem> VEST_MEDKIT       = accessory("vest_medkit", VestAccessoryItem.Kind.MEDKIT);
    public static final RegEntry<VestAccessoryItem> VEST_ARMOR_PLATE  = accessory("vest_armor_plate", VestAccessoryItem.Kind.ARMOR_PLATE);
    public static final RegEntry<VestAccessoryItem> VEST_GLOWSTICK    = accessory("vest_glowstick", VestAccessoryItem.Kind.GLOWSTICK);

    /**
     * List.of rejects null elements, so this list must stay below the eight fields it names;
     * placed above them it would read fields not yet initialized and class loading would fail. The
     * list is immutable and keeps the order written here.
     */
    public static final List<RegEntry<VestAccessoryItem>> VEST_ACCESSORIES = List.of(
            VEST_FLASHLIGHT, VEST_RADIO, VEST_CARD_HOLDER, VEST_POUCHES,
            VEST_DETECTOR, VEST_MEDKIT, VEST_ARMOR_PLATE, VEST_GLOWSTICK);

    /**
     * Durability is set from E11Item.MAGAZINE, tying the damage bar to that constant.
     */
    public static final RegEntry<E11Item> E11 =
            Reg.item("e11", p -> new E11Item(p.durability(E11Item.MAGAZINE).rarity(Rarity.EPIC)));

    /**
     * SCP005 takes a fixed durability of 64 instead of a named constant.
     */
    public static final RegEntry<Scp005Item> SCP005 =
            Reg.item("scp005", p -> new Scp005Item(p.durability(64).rarity(Rarity.EPIC)));

    // ---- Life-form spawn eggs ----
    public static final RegEntry<Item> SCP173_SPAWN_EGG   = Reg.spawnEgg("scp173_spawn_egg", ModEntities.SCP173, 0x8A8378, 0x8C2A1C);
    /**
     * Each spawn egg binds an entity entry from ModEntities and passes two hex values through to
     * Reg.spawnEgg as written.
     */
    public static final RegEntry<Item> SCP096_SPAWN_EGG   = Reg.spawnEgg("scp096_spawn_egg", ModEntities.SCP096, 0xDDD6CC, 0x2A2020);
    public static final RegEntry<Item> SCP106_SPAWN_EGG   = Reg.spawnEgg("scp106_spawn_egg", ModEntities.SCP106, 0x2A1F18, 0x0A0806);
    public static final RegEntry<Item> SCP939_SPAWN_EGG   = Reg.spawnEgg("scp939_spawn_egg", ModEntities.SCP939, 0x8B1A1A, 0xE8E0C8);
    public static final RegEntry<Item> SCP049_SPAWN_EGG   = Reg.spawnEgg("scp049_spawn_egg", ModEntities.SCP049, 0x1E1B1D, 0xE6DCC0);
    public static final RegEntry<Item> SCP049_2_SPAWN_EGG = Reg.spawnEgg("scp049_2_spawn_egg",ModEntities.SCP049_2, 0x7E8A78, 0xD2651C);
    public static final RegEntry<Item> SCP966_SPAWN_EGG   = Reg.spawnEgg("scp966_spawn_egg", ModEntities.SCP966, 0x8A8E93, 0x1E1C1A);
    public static final RegEntry<Item> SCP999_SPAWN_EGG   = Reg.spawnEgg("scp999_spawn_egg", ModEntities.SCP999, 0xF07A12, 0xFFD27A);
    public static final RegEntry<Item> SCP131_SPAWN_EGG   = Reg.spawnEgg("scp131_spawn_egg", ModEntities.SCP131, 0xD9892E, 0x3E7CC4);
    public static final RegEntry<Item> SCP682_SPAWN_EGG   = Reg.spawnEgg("scp682_spawn_egg", ModEntities.SCP682, 0x2E3324, 0x7A1A14);
    public static final RegEntry<Item> SCP457_SPAWN_EGG   = Reg.spawnEgg("scp457_spawn_egg", ModEntities.SCP457, 0x1A120E, 0xFF8A1E);

    // ---- Expanded SCPs and staff ----
    public static final RegEntry<Item> SCP1048_SPAWN_EGG  = Reg.spawnEgg("scp1048_spawn_egg",  ModEntities.SCP1048,  0xA8743F, 0xB3261E);
    /**
     * Same pattern; the field order in this run fixes the order in which these eggs register.
     */
    public static final RegEntry<Item> SCP1499_SPAWN_EGG  = Reg.spawnEgg("scp1499_spawn_egg",  ModEntities.SCP1499,  0x121116, 0x5A6474);
    public static final RegEntry<Item> SCP2521_SPAWN_EGG  = Reg.spawnEgg("scp2521_spawn_egg",  ModEntities.SCP2521,  0x050507, 0x3A3644);
    public static final RegEntry<Item> SCP811_SPAWN_EGG   = Reg.spawnEgg("scp811_spawn_egg",   ModEntities.SCP811,   0x3B4A22, 0x8FB830);
    public static final RegEntry<Item> SCP058_SPAWN_EGG   = Reg.spawnEgg("scp058_spawn_egg",   ModEntities.SCP058,   0x7A1424, 0x1E1420);
    public static final RegEntry<Item> SCP076_SPAWN_EGG   = Reg.spawnEgg("scp076_spawn_egg",   ModEntities.SCP076,   0x7A5A44, 0x141012);
    /**
     * The id field_medic_spawn_egg differs from the field name MEDIC_SPAWN_EGG, so anything that
     * refers to it by id must use the string, not the field name.
     */
    public static final RegEntry<Item> MEDIC_SPAWN_EGG    = Reg.spawnEgg("field_medic_spawn_egg", ModEntities.MEDIC, 0x3E7A74, 0xC81E1E);
    public static final RegEntry<Item> ENGINEER_SPAWN_EGG = Reg.spawnEgg("facility_engineer_spawn_egg", ModEntities.ENGINEER, 0xE0761E, 0xF2C21E);
    public static final RegEntry<Item> SCP610_SPAWN_EGG   = Reg.spawnEgg("scp610_spawn_egg", ModEntities.SCP610, 0x6A1A1E, 0xD8C060);
    public static final RegEntry<Item> SCP650_SPAWN_EGG   = Reg.spawnEgg("scp650_spawn_egg", ModEntities.SCP650, 0x0C0C0E, 0x48484C);
    public static final RegEntry<Item> SCP1507_SPAWN_EGG  = Reg.spawnEgg("scp1507_spawn_egg",    ModEntities.SCP1507,  0xE85A8A, 0x141414);
    public static final RegEntry<Item> DECON_TECH_SPAWN_EGG = Reg.spawnEgg("decon_technician_spawn_egg", ModEntities.DECON_TECH, 0xE8C81E, 0x1A1A1A);
    public static final RegEntry<Item> QUARTERMASTER_SPAWN_EGG = Reg.spawnEgg("quartermaster_spawn_egg", ModEntities.QUARTERMASTER, 0x3E4A2E, 0xE8E4D0);
    public static final RegEntry<Item> SCP280_SPAWN_EGG   = Reg.spawnEgg("scp280_spawn_egg",     ModEntities.SCP280,   0x040406, 0xF4F4FF);
    public static final RegEntry<Item> SCP860_2_SPAWN_EGG = Reg.spawnEgg("scp860_2_spawn_egg",   ModEntities.SCP860_2, 0x07080C, 0x9AD8FF);
    public static final RegEntry<Item> SCP427_1_SPAWN_EGG = Reg.spawnEgg("scp427_1_spawn_egg",   ModEntities.SCP427_1, 0x9A4A4A, 0x5A1E22);
    public static final RegEntry<Item> SCP912_SPAWN_EGG   = Reg.spawnEgg("scp912_spawn_egg", ModEntities.SCP912, 0x101214, 0xE89A30);
    public static final RegEntry<Item> SCP1000_SPAWN_EGG = Reg.spawnEgg("scp1000_spawn_egg", ModEntities.SCP1000, 0x3A2414, 0xE0A030);
    public static final RegEntry<Item> SCP1440_SPAWN_EGG = Reg.spawnEgg("scp1440_spawn_egg", ModEntities.SCP1440, 0x4A4844, 0xE6E4DE);
    public static final RegEntry<Item> SCP2845_SPAWN_EGG = Reg.spawnEgg("scp2845_spawn_egg", ModEntities.SCP2845, 0xD8D4CC, 0xFF2A1A);
    public static final RegEntry<Item> SCP053_SPAWN_EGG  = Reg.spawnEgg("scp053_spawn_egg", ModEntities.SCP053, 0x8AA4C0, 0x1E140E);
    public static final RegEntry<Item> SCP1867_SPAWN_EGG = Reg.spawnEgg("scp1867_spawn_egg", ModEntities.SCP1867, 0x4A5A2A, 0x1A1A1A);
    public static final RegEntry<Item> PSYCH_SPAWN_EGG    = Reg.spawnEgg("psychologist_spawn_egg", ModEntities.PSYCH,    0x7A5A3A, 0x5A6A7A);
    public static final RegEntry<Item> JANITOR_SPAWN_EGG  = Reg.spawnEgg("janitor_spawn_egg",    ModEntities.JANITOR,  0x5A6066, 0x2E4A6A);
    public static final RegEntry<Item> SCP019_2_SPAWN_EGG = Reg.spawnEgg("scp019_2_spawn_egg",   ModEntities.SCP019_2, 0x4A3B2A, 0xB33A2A);
    public static final RegEntry<Item> SCP1471_SPAWN_EGG  = Reg.spawnEgg("scp1471_spawn_egg",    ModEntities.SCP1471,  0x0B0A0C, 0xD8D1C1);
    public static final RegEntry<Item> SCP372_SPAWN_EGG   = Reg.spawnEgg("scp372_spawn_egg",     ModEntities.SCP372,   0x3B3F3A, 0xA9B59A);
    public static final RegEntry<Item> SCP0871_SPAWN_EGG  = Reg.spawnEgg("scp0871_spawn_egg",    ModEntities.SCP0871,  0x0A0A0A, 0xE6DCCB);
    public static final RegEntry<Item> INFECTED_STAFF_SPAWN_EGG = Reg.spawnEgg("infected_staff_spawn_egg", ModEntities.INFECTED_STAFF, 0xC9CFC2, 0x6E1A14);
    public static final RegEntry<Item> SCP3199_SPAWN_EGG = Reg.spawnEgg("scp3199_spawn_egg", ModEntities.SCP3199, 0xE9B3A8, 0x9E2B35);
    public static final RegEntry<Item> SCP073_SPAWN_EGG  = Reg.spawnEgg("scp073_spawn_egg",  ModEntities.SCP073,  0x5B4A3A, 0xB8BEC4);
    public static final RegEntry<Item> SCP507_SPAWN_EGG  = Reg.spawnEgg("scp507_spawn_egg",  ModEntities.SCP507,  0x3A4A6A, 0x9A5AD0);
    public static final RegEntry<Item> SCP343_SPAWN_EGG  = Reg.spawnEgg("scp343_spawn_egg",  ModEntities.SCP343,  0xF2F2EC, 0xE8C860);
    public static final RegEntry<Item> SCP2006_SPAWN_EGG = Reg.spawnEgg("scp2006_spawn_egg", ModEntities.SCP2006, 0xD8D2C4, 0x3A0E18);
    public static final RegEntry<Item> SCP529_SPAWN_EGG  = Reg.spawnEgg("scp529_spawn_egg",  ModEntities.SCP529,  0x8E8A86, 0x5E8C1E);
    public static final RegEntry<Item> SCP3008_SPAWN_EGG = Reg.spawnEgg("scp3008_spawn_egg", ModEntities.SCP3008, 0xF0C21E, 0x1F3266);
    public static final RegEntry<Item> SCP1048_A_SPAWN_EGG = Reg.spawnEgg("scp1048_a_spawn_egg", ModEntities.SCP1048_A, 0xD89A8A, 0x3A1612);

    // ---- Facility roster: class-D, MTF, scientists, guards ----
    public static final RegEntry<Item> CLASS_D_SPAWN_EGG   = Reg.spawnEgg("class_d_spawn_egg",     ModEntities.CLASS_D,    0xD4631C, 0x2A2A2A);
    /**
     * Staff and faction eggs; ids such as security_guard_spawn_egg and mtf_operative_spawn_egg are
     * longer than their GUARD and MTF entity fields.
     */
    public static final RegEntry<Item> RESEARCHER_SPAWN_EGG= Reg.spawnEgg("researcher_spawn_egg",  ModEntities.RESEARCHER, 0xE9E7E0, 0x7A1C1C);
    public static final RegEntry<Item> GUARD_SPAWN_EGG     = Reg.spawnEgg("security_guard_spawn_egg",ModEntities.GUARD,     0x2E3645, 0xC8A24A);
    public static final RegEntry<Item> MTF_SPAWN_EGG       = Reg.spawnEgg("mtf_operative_spawn_egg", ModEntities.MTF,       0x323A48, 0x7A1510);
    public static final RegEntry<Item> CHAOS_SPAWN_EGG     = Reg.spawnEgg("chaos_insurgent_spawn_egg",ModEntities.CHAOS,    0x626642, 0x2E7A3A);

    // ---- Blocks ----
    public static final RegEntry<BlockItem> TELEKILL_CONCRETE = Reg.blockItem(ModBlocks.TELEKILL_CONCRETE);
    /**
     * Block items built from ModBlocks entries; with no properties function they take
     * Reg.blockItem's defaults.
     */
    public static final RegEntry<BlockItem> TELEKILL_GLASS = Reg.blockItem(ModBlocks.TELEKILL_GLASS);

    // ---- Containment doors + keycard reader ----
    public static final RegEntry<BlockItem> HEAVY_DOOR = Reg.blockItem(ModBlocks.HEAVY_DOOR, p -> p.rarity(Rarity.UNCOMMON));
    /**
     * One UNCOMMON item per colored door, made by mapping ModBlocks.HEAVY_DOOR_COLORS in its
     * order; toList returns an unmodifiable list, and an empty source registers nothing.
     */
    public static final List<RegEntry<BlockItem>> HEAVY_DOOR_COLORS = ModBlocks.HEAVY_DOOR_COLORS.stream()
            .map(b -> Reg.blockItem(b, p -> p.rarity(Rarity.UNCOMMON))).toList();
    /**
     * Registered through Platform.register directly because it needs a DoubleHighBlockItem, with
     * the id as a literal and properties from Props.blockItem(). The supplier defers
     * ModBlocks.SMALL_DOOR.get() until the item is built, so the block entry must resolve by then.
     */
    public static final RegEntry<DoubleHighBlockItem> SMALL_DOOR = Platform.register(
            Registries.ITEM, "small_containment_door",
            () -> new DoubleHighBlockItem(ModBlocks.SMALL_DOOR.get(), Props.blockItem()));
    /**
     * The reader uses default block item properties.
     */
    public static final RegEntry<BlockItem> KEYCARD_READER = Reg.blockItem(ModBlocks.KEYCARD_READER);

    // ---- Building blocks ----
    public static final RegEntry<BlockItem> LAB_FLOOR = Reg.blockItem(ModBlocks.LAB_FLOOR);
    /**
     * Building blocks: a plain run of default-property block items.
     */
    public static final RegEntry<BlockItem> LAB_FLOOR_CRACKED = Reg.blockItem(ModBlocks.LAB_FLOOR_CRACKED);
    public static final RegEntry<BlockItem> LAB_WALL = Reg.blockItem(ModBlocks.LAB_WALL);
    public static final RegEntry<BlockItem> LAB_WALL_LOWER = Reg.blockItem(ModBlocks.LAB_WALL_LOWER);
    public static final RegEntry<BlockItem> LAB_WALL_DAMAGED = Reg.blockItem(ModBlocks.LAB_WALL_DAMAGED);
    public static final RegEntry<BlockItem> LAB_CEILING = Reg.blockItem(ModBlocks.LAB_CEILING);
    public static final RegEntry<BlockItem> HAZARD_STRIPES = Reg.blockItem(ModBlocks.HAZARD_STRIPES);
    public static final RegEntry<BlockItem> VENT = Reg.blockItem(ModBlocks.VENT);
    public static final RegEntry<BlockItem> LAB_LIGHT = Reg.blockItem(ModBlocks.LAB_LIGHT);
    public static final RegEntry<BlockItem> SERVER_RACK = Reg.blockItem(ModBlocks.SERVER_RACK);
    public static final RegEntry<BlockItem> TERMINAL = Reg.blockItem(ModBlocks.TERMINAL);

    /**
     * SCP block items set only rarity through the properties function.
     */
    public static final RegEntry<BlockItem> SCP330 = Reg.blockItem(ModBlocks.SCP330, p -> p.rarity(Rarity.RARE));
    public static final RegEntry<BlockItem> SCP1162 = Reg.blockItem(ModBlocks.SCP1162, p -> p.rarity(Rarity.RARE));
    public static final RegEntry<BlockItem> SCP019 = Reg.blockItem(ModBlocks.SCP019, p -> p.rarity(Rarity.EPIC));
    public static final RegEntry<BlockItem> SCP294 = Reg.blockItem(ModBlocks.SCP294, p -> p.rarity(Rarity.RARE));

    public static final RegEntry<BlockItem> SECURITY_CAMERA = Reg.blockItem(ModBlocks.SECURITY_CAMERA);
    public static final RegEntry<BlockItem> SURVEILLANCE_TERMINAL = Reg.blockItem(ModBlocks.SURVEILLANCE_TERMINAL);
    /**
     * The warhead is EPIC, unlike the default-rarity camera and terminal beside it.
     */
    public static final RegEntry<BlockItem> ALPHA_WARHEAD = Reg.blockItem(ModBlocks.ALPHA_WARHEAD, p -> p.rarity(Rarity.EPIC));

    public static final RegEntry<BlockItem> FUSE_BOX = Reg.blockItem(ModBlocks.FUSE_BOX);
    public static final RegEntry<BlockItem> DISPLAY_CASE = Reg.blockItem(ModBlocks.DISPLAY_CASE);
    public static final RegEntry<BlockItem> EMERGENCY_LIGHT = Reg.blockItem(ModBlocks.EMERGENCY_LIGHT);
    public static final RegEntry<BlockItem> EXTRACTOR_PANEL = Reg.blockItem(ModBlocks.EXTRACTOR_PANEL);
    /**
     * The console, SCP079 and SCP008 set rarity; the rest of this run keeps defaults.
     */
    public static final RegEntry<BlockItem> CONTROL_CONSOLE = Reg.blockItem(ModBlocks.CONTROL_CONSOLE, p -> p.rarity(Rarity.UNCOMMON));
    public static final RegEntry<BlockItem> SCP079 = Reg.blockItem(ModBlocks.SCP079, p -> p.rarity(Rarity.EPIC));
    public static final RegEntry<BlockItem> SCP008 = Reg.blockItem(ModBlocks.SCP008, p -> p.rarity(Rarity.EPIC));
    public static final RegEntry<BlockItem> CLAW_MARKS = Reg.blockItem(ModBlocks.CLAW_MARKS);
    public static final RegEntry<BlockItem> STAFF_REMAINS = Reg.blockItem(ModBlocks.STAFF_REMAINS);

    // ---- Tools / gear ----
    public static final RegEntry<ToolkitItem> TOOLKIT = Reg.item("toolkit", p -> new ToolkitItem(p.durability(48)));
    /**
     * Drone durability comes from DroneItem.BATTERY_SECONDS, the same pattern as the goggles and
     * flashlight.
     */
    public static final RegEntry<DroneItem> RECON_DRONE = Reg.item("recon_drone", p -> new DroneItem(p.durability(DroneItem.BATTERY_SECONDS).rarity(Rarity.UNCOMMON)));

    /**
     * Unlike the goggles and drone, no rarity is set here.
     */
    public static final RegEntry<FlashlightItem> FLASHLIGHT = Reg.item("flashlight", p -> new FlashlightItem(p.durability(FlashlightItem.BATTERY_SECONDS)));

    /**
     * The three amnestics share a cap of 8 and differ by the letter passed to the constructor and
     * by rarity, rising from default through UNCOMMON to RARE.
     */
    public static final RegEntry<AmnesticItem> AMNESTIC_A = Reg.item("amnestic_a", p -> new AmnesticItem('A', p.stacksTo(8)));
    public static final RegEntry<AmnesticItem> AMNESTIC_B = Reg.item("amnestic_b", p -> new AmnesticItem('B', p.stacksTo(8).rarity(Rarity.UNCOMMON)));
    public static final RegEntry<AmnesticItem> AMNESTIC_C = Reg.item("amnestic_c", p -> new AmnesticItem('C', p.stacksTo(8).rarity(Rarity.RARE)));

    /**
     * Constructor references for the manual, research data and flash grenade pass Reg.item's
     * properties untouched.
     */
    public static final RegEntry<FieldManualItem> FIELD_MANUAL = Reg.item("field_manual", FieldManualItem::new);
    /**
     * The O5 card reuses KeycardItem with level 6 but sits outside KEYCARDS, so the clamped
     * keycard lookup never returns it; it is reached only through this field.
     */
    public static final RegEntry<KeycardItem> KEYCARD_O5 = Reg.item("keycard_o5",
            p -> new KeycardItem(6, p.stacksTo(1).rarity(Rarity.EPIC)));
    /**
     * The capsule sets only RARE rarity.
     */
    public static final RegEntry<ContainmentCapsuleItem> CONTAINMENT_CAPSULE = Reg.item("containment_capsule",
            p -> new ContainmentCapsuleItem(p.rarity(Rarity.RARE)));
    public static final RegEntry<ResearchDataItem> RESEARCH_DATA = Reg.item("research_data", ResearchDataItem::new);
    /**
     * Each weapon in this run sets UNCOMMON rarity only, leaving stack size to Reg.item's
     * properties.
     */
    public static final RegEntry<RiotShotgunItem> RIOT_SHOTGUN = Reg.item("riot_shotgun", p -> new RiotShotgunItem(p.rarity(Rarity.UNCOMMON)));
    public static final RegEntry<IncineratorItem> INCINERATOR = Reg.item("incinerator", p -> new IncineratorItem(p.rarity(Rarity.UNCOMMON)));
    public static final RegEntry<MarksmanRifleItem> MARKSMAN_RIFLE = Reg.item("marksman_rifle", p -> new MarksmanRifleItem(p.rarity(Rarity.UNCOMMON)));
    public static final RegEntry<TranqPistolItem> TRANQ_PISTOL = Reg.item("tranq_pistol", p -> new TranqPistolItem(p.rarity(Rarity.UNCOMMON)));
    public static final RegEntry<FlareGunItem> FLARE_GUN = Reg.item("flare_gun", p -> new FlareGunItem(p.rarity(Rarity.UNCOMMON)));
    public static final RegEntry<CryoRifleItem> CRYO_RIFLE = Reg.item("cryo_rifle", p -> new CryoRifleItem(p.rarity(Rarity.UNCOMMON)));
    public static final RegEntry<PulseCarbineItem> PULSE_CARBINE = Reg.item("pulse_carbine", p -> new PulseCarbineItem(p.rarity(Rarity.UNCOMMON)));
    public static final RegEntry<GaussRifleItem> GAUSS_RIFLE = Reg.item("gauss_rifle", p -> new GaussRifleItem(p.rarity(Rarity.UNCOMMON)));
    public static final RegEntry<TaserItem> TASER = Reg.item("taser", p -> new TaserItem(p.rarity(Rarity.UNCOMMON)));
    public static final RegEntry<FlashGrenadeItem> FLASH_GRENADE = Reg.item("flash_grenade", FlashGrenadeItem::new);
    /**
     * One ArchiveItem class serves both ids; the boolean flag differs, false here and true for the
     * archive, along with rarity.
     */
    public static final RegEntry<ArchiveItem> SCP_DOCUMENT = Reg.item("scp_document", p -> new ArchiveItem(false, p.rarity(Rarity.UNCOMMON)));
    public static final RegEntry<ArchiveItem> FOUNDATION_ARCHIVE = Reg.item("foundation_archive", p -> new ArchiveItem(true, p.rarity(Rarity.RARE)));

    // ---- Armor: class-D containment jumpsuit ----
    public static final RegEntry<ScpArmorItem> CLASS_D_JUMPSUIT = armor("class_d_jumpsuit", ModArmorMaterials.CLASS_D, ArmorPiece.CHESTPLATE);
    /**
     * Class-D armor registers only chest and leg pieces, through the same armor helper as the
     * other sets.
     */
    public static final RegEntry<ScpArmorItem> CLASS_D_PANTS    = armor("class_d_pants", ModArmorMaterials.CLASS_D, ArmorPiece.LEGGINGS);

    // ---- extended SCP workstations ----
    public static final RegEntry<BlockItem> SCP914 = Reg.blockItem(ModBlocks.SCP914, p -> p.rarity(Rarity.EPIC));
    /**
     * Workstation blocks: SCP914 is EPIC, these three are RARE, and the plaque keeps defaults.
     */
    public static final RegEntry<BlockItem> SCP012 = Reg.blockItem(ModBlocks.SCP012, p -> p.rarity(Rarity.RARE));
    public static final RegEntry<BlockItem> SCP261 = Reg.blockItem(ModBlocks.SCP261, p -> p.rarity(Rarity.RARE));
    public static final RegEntry<BlockItem> SCP1609 = Reg.blockItem(ModBlocks.SCP1609, p -> p.rarity(Rarity.RARE));
    public static final RegEntry<BlockItem> CONTAINMENT_PLAQUE = Reg.blockItem(ModBlocks.CONTAINMENT_PLAQUE);
    // ---- environment hazard blocks ----
    public static final RegEntry<BlockItem> BLOOD_SPLATTER = Reg.blockItem(ModBlocks.BLOOD_SPLATTER);
    /**
     * Hazard blocks use default properties; a line added here registers after every entry above
     * it.
     */
    public static final RegEntry<BlockItem> CORRODED_STONE = Reg.blockItem(ModBlocks.CORRODED_STONE);
    public static final RegEntry<BlockItem> ACID           = Reg.blockItem(ModBlocks.ACID);

    /**
     * Builds an armor item from its material and slot, setting durability to
     * piece.getDurability(material.durability), so each slot scales the material's single base
     * value; callers pass only the id, material and piece.
     */
    private static RegEntry<ScpArmorItem> armor(String path, ModArmorMaterials.Material material, ArmorPiece piece) {
        return Reg.item(path, p -> new ScpArmorItem(material, piece, p.durability(piece.getDurability(material.durability))));
    }

    /**
     * Chooses properties by Kind: MEDKIT gets durability TacticalVest.MEDKIT_USES, any other kind
     * stacksTo(16). The branch sets one or the other because vanilla properties make a damageable
     * item stack to one; Kind.RADIO yields a 16-stack item, Kind.MEDKIT a damageable one.
     */
    private static RegEntry<VestAccessoryItem> accessory(String path, VestAccessoryItem.Kind kind) {
        return Reg.item(path, p -> new VestAccessoryItem(kind,
                kind == VestAccessoryItem.Kind.MEDKIT ? p.durability(TacticalVest.MEDKIT_USES) : p.stacksTo(16)));
    }

    /**
     * Shared factory for SCP object items: sets the given stack cap and rarity on the properties
     * and passes them with the Kind to ScpObjectItem; a stack of 1 gives an unstackable item.
     */
    private static RegEntry<ScpObjectItem> object(String path, ScpObjectItem.Kind kind, int stack, Rarity rarity) {
        return Reg.item(path, p -> new ScpObjectItem(kind, p.stacksTo(stack).rarity(rarity)));
    }
}
