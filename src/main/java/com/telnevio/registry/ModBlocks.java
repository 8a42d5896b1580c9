/*
 * Declares this Minecraft mod's blocks as static registry entries. Each field passes an id and a
 * block-building lambda to Reg.block, and the lambda starts its block properties from
 * Props.block(). Because the fields are static finals, each Reg.block call runs once, during class
 * initialization, in the textual order of the fields. The lambdas build their block objects only
 * when invoked. Most entries chain the same property methods and vary only hardness, blast
 * resistance, sound, light and collision. The lab building blocks share one private helper for
 * their stone properties.
 */
package com.telnevio.registry;

import com.telnevio.block.AcidBlock;
import com.telnevio.block.AlphaWarheadBlock;
import com.telnevio.block.ContainmentPlaqueBlock;
import com.telnevio.block.ControlConsoleBlock;
import com.telnevio.block.CorrosionBlock;
import com.telnevio.block.DecalBlock;
import com.telnevio.block.DisplayCaseBlock;
import com.telnevio.block.EmergencyLightBlock;
import com.telnevio.block.ExtractorPanelBlock;
import com.telnevio.block.FlickerLightBlock;
import com.telnevio.block.FuseBoxBlock;
import com.telnevio.block.HeavyDoorBlock;
import com.telnevio.block.HeavyDoorPartBlock;
import com.telnevio.block.KeycardReaderBlock;
import com.telnevio.block.LabLightBlock;
import com.telnevio.block.PocketExitBlock;
import com.telnevio.block.Scp008Block;
import com.telnevio.block.Scp012Block;
import com.telnevio.block.Scp019Block;
import com.telnevio.block.Scp079Block;
import com.telnevio.block.Scp1162Block;
import com.telnevio.block.Scp1609Block;
import com.telnevio.block.Scp261Block;
import com.telnevio.block.Scp294Block;
import com.telnevio.block.Scp330Block;
import com.telnevio.block.Scp914Block;
import com.telnevio.block.SecurityCameraBlock;
import com.telnevio.block.ServerRackBlock;
import com.telnevio.block.SmallContainmentDoorBlock;
import com.telnevio.block.SurveillanceTerminalBlock;
import com.telnevio.block.TelekillGlassBlock;
import com.telnevio.block.TerminalBlock;
import com.telnevio.block.VestLightBlock;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Loading this class is what runs every Reg.block call below, since all registrations are static
 * field initializers. Nothing else in the class triggers them.
 */
public final class ModBlocks {
    /** Very hard, practically blast-proof concrete that cannot be pushed by pistons. */
    public static final RegEntry<Block> TELEKILL_CONCRETE = Reg.block("telekill_concrete",
            () -> new Block(Props.block()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(80.0f, 3_600_000f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.NETHERITE_BLOCK)
                    .pushReaction(PushReaction.IMMOVEABLE)));

    /** Transparent counterpart of the telekill concrete. */
    public static final RegEntry<TelekillGlassBlock> TELEKILL_GLASS = Reg.block("telekill_glass",
            () -> new TelekillGlassBlock(Props.block()
                    .mapColor(MapColor.NONE)
                    .strength(60.0f, 3_600_000f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /**
     * The strength pair is hardness, then blast resistance. A hardness of 40 is slow to mine, and
     * 1,200 resists explosions, though it is far below the 3,600,000 used for the concrete.
     * noOcclusion stops the door from hiding neighbouring faces. The four predicate overrides keep
     * mobs from spawning on it, stop it conducting redstone, and stop it suffocating entities or
     * blocking the view.
     */
    public static final RegEntry<HeavyDoorBlock> HEAVY_DOOR = Reg.block("heavy_containment_door",
            () -> new HeavyDoorBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(40.0f, 1_200f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /**
     * Uses exactly the same property chain as HEAVY_DOOR, written out again rather than shared,
     * and the coloured variants that follow repeat it a third time. A change to hardness, sound or
     * flags must be made in all three places to keep them alike. The variant list splits the
     * colour string and registers heavy_containment_door_black, _white, _red and _blue in that
     * order during class initialization, because toList is a terminal step that runs the map at
     * once. Each variant also passes heavy_door_ plus the colour as an extra argument.
     */
    public static final RegEntry<HeavyDoorPartBlock> HEAVY_DOOR_PART = Reg.block("heavy_containment_door_part",
            () -> new HeavyDoorPartBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(40.0f, 1_200f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /** Coloured heavy containment door variants. */
    public static final List<RegEntry<HeavyDoorBlock>> HEAVY_DOOR_COLORS = Arrays.stream("black white red blue".split(" "))
            .map(color -> Reg.block("heavy_containment_door_" + color,
                    () -> new HeavyDoorBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(40.0f, 1_200f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((state, level, pos) -> false),
                    "heavy_door_" + color)))
            .toList();

    /**
     * Much weaker than the heavy doors, with hardness 8, resistance 600 and ordinary metal sound.
     * It uses POPPED rather than IMMOVEABLE for pistons. None of the spawn, redstone, suffocation
     * or view overrides are set here.
     */
    public static final RegEntry<SmallContainmentDoorBlock> SMALL_DOOR = Reg.block("small_containment_door",
            () -> new SmallContainmentDoorBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(8.0f, 600f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)));

    /**
     * noCollision lets entities walk through the reader. The constant light function makes every
     * state emit level 4, whatever the block state holds.
     */
    public static final RegEntry<KeycardReaderBlock> KEYCARD_READER = Reg.block("keycard_reader",
            () -> new KeycardReaderBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(4.0f, 1_200f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .noCollision()
                    .pushReaction(PushReaction.POPPED)
                    .lightLevel(state -> 4)));

    // ── Lab building blocks ─────────────────────────────────────────────────────────
    public static final RegEntry<Block> LAB_FLOOR = Reg.block("lab_floor",
            () -> new Block(labStone(MapColor.QUARTZ)));

    /**
     * Same labStone properties and map colour as LAB_FLOOR, so in these properties it differs from
     * the floor only by its registry id.
     */
    public static final RegEntry<Block> LAB_FLOOR_CRACKED = Reg.block("lab_floor_cracked",
            () -> new Block(labStone(MapColor.QUARTZ)));

    /**
     * The lab wall, lower wall, damaged wall, ceiling and hazard stripes all go through labStone.
     * They share hardness 3, resistance 9, the tool requirement and stone sound; only the map
     * colour passed in differs.
     */
    public static final RegEntry<Block> LAB_WALL = Reg.block("lab_wall",
            () -> new Block(labStone(MapColor.SNOW)));

    /**
     * COLOR_GRAY sets this lower wall apart from the SNOW-coloured LAB_WALL on maps.
     */
    public static final RegEntry<Block> LAB_WALL_LOWER = Reg.block("lab_wall_lower",
            () -> new Block(labStone(MapColor.COLOR_GRAY)));

    /**
     * Reuses SNOW like LAB_WALL, so on a map a damaged wall looks the same as an intact one.
     */
    public static final RegEntry<Block> LAB_WALL_DAMAGED = Reg.block("lab_wall_damaged",
            () -> new Block(labStone(MapColor.SNOW)));

    public static final RegEntry<Block> LAB_CEILING = Reg.block("lab_ceiling",
            () -> new Block(labStone(MapColor.COLOR_LIGHT_GRAY)));

    public static final RegEntry<Block> HAZARD_STRIPES = Reg.block("hazard_stripes",
            () -> new Block(labStone(MapColor.COLOR_YELLOW)));

    /**
     * Built inline rather than with labStone. Its hardness of 3 matches the lab stone, but its
     * resistance is 6 instead of 9, and it uses metal sound.
     */
    public static final RegEntry<Block> VENT = Reg.block("vent",
            () -> new Block(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(3.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)));

    /**
     * Light follows the LIT state property: true gives full brightness 15 and false gives 0, so
     * changing LIT on a placed block is what switches its light. Because it is not a redstone
     * conductor, power does not pass through it to its neighbours.
     */
    public static final RegEntry<LabLightBlock> LAB_LIGHT = Reg.block("lab_light",
            () -> new LabLightBlock(Props.block()
                    .mapColor(MapColor.SNOW)
                    .strength(1.5f, 6.0f)
                    .sound(SoundType.GLASS)
                    .lightLevel(state -> state.getValue(LabLightBlock.LIT) ? 15 : 0)
                    .isRedstoneConductor((s, l, p) -> false)));

    /**
     * Emits a constant light level of 3 in every state and shows black on maps.
     */
    public static final RegEntry<ServerRackBlock> SERVER_RACK = Reg.block("server_rack",
            () -> new ServerRackBlock(Props.block()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(3.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .lightLevel(state -> 3)));

    /**
     * Without requiresCorrectToolForDrops, its drops are not limited to the correct tool.
     * noOcclusion leaves neighbouring faces drawn, and it always emits light level 5.
     */
    public static final RegEntry<TerminalBlock> TERMINAL = Reg.block("terminal",
            () -> new TerminalBlock(Props.block()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(state -> 5)));

    /**
     * Hardness 1 with glass sound and no occlusion: it breaks quickly and does not hide the faces
     * behind it.
     */
    public static final RegEntry<Scp330Block> SCP330 = Reg.block("scp330",
            () -> new Scp330Block(Props.block()
                    .mapColor(MapColor.COLOR_LIGHT_GRAY)
                    .strength(1.0f, 6.0f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()));

    /**
     * Hardness -1 makes the block unbreakable by mining. Resistance 3,600,000 puts it on par with
     * bedrock, so explosions do not remove it either. The same pair recurs on several later
     * blocks.
     */
    public static final RegEntry<Scp1162Block> SCP1162 = Reg.block("scp1162",
            () -> new Scp1162Block(Props.block()
                    .mapColor(MapColor.QUARTZ)
                    .strength(-1.0f, 3_600_000f) // indestructible
                    .sound(SoundType.STONE)));

    /**
     * Same unbreakable strength pair as SCP1162, plus noOcclusion so faces behind it stay visible.
     */
    public static final RegEntry<Scp019Block> SCP019 = Reg.block("scp019",
            () -> new Scp019Block(Props.block()
                    .mapColor(MapColor.TERRACOTTA_ORANGE)
                    .strength(-1.0f, 3_600_000f) // indestructible
                    .sound(SoundType.STONE)
                    .noOcclusion()));

    /**
     * Unbreakable, like the other devices given the -1 hardness, with metal sound and no light.
     */
    public static final RegEntry<Scp294Block> SCP294 = Reg.block("scp294",
            () -> new Scp294Block(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(-1.0f, 3_600_000f) // indestructible device
                    .sound(SoundType.METAL)));

    /**
     * An ordinary breakable metal block: hardness 3, resistance 6, and drops only with the correct
     * tool.
     */
    public static final RegEntry<FuseBoxBlock> FUSE_BOX = Reg.block("fuse_box",
            () -> new FuseBoxBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(3.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)));

    /**
     * Glass sound and no occlusion; the four overrides keep mobs from spawning on it and stop it
     * conducting redstone, suffocating entities or blocking view. Hardness 2 still leaves it easy
     * to break.
     */
    public static final RegEntry<DisplayCaseBlock> DISPLAY_CASE = Reg.block("display_case",
            () -> new DisplayCaseBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /**
     * Light comes from the LIT property, as with LAB_LIGHT, but peaks at 11 rather than 15, so a
     * lit emergency light is dimmer than a lit lab light.
     */
    public static final RegEntry<EmergencyLightBlock> EMERGENCY_LIGHT = Reg.block("emergency_light",
            () -> new EmergencyLightBlock(Props.block()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(1.5f, 6.0f)
                    .sound(SoundType.GLASS)
                    .lightLevel(state -> state.getValue(EmergencyLightBlock.LIT) ? 11 : 0)));

    /**
     * Same hardness, resistance, tool rule and sound as FUSE_BOX, with no light.
     */
    public static final RegEntry<ExtractorPanelBlock> EXTRACTOR_PANEL = Reg.block("extractor_panel",
            () -> new ExtractorPanelBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(3.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)));
    /**
     * Matches the extractor panel's strength, tool rule and sound, and adds a constant light level
     * of 4.
     */
    public static final RegEntry<ControlConsoleBlock> CONTROL_CONSOLE = Reg
            .block("control_console", () -> new ControlConsoleBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(3.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .lightLevel(state -> 4)));

    /**
     * Unbreakable by the -1 hardness and bedrock-level resistance, and always emits light level 6.
     */
    public static final RegEntry<Scp079Block> SCP079 = Reg.block("scp079",
            () -> new Scp079Block(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(-1.0f, 3_600_000f) // indestructible
                    .sound(SoundType.METAL)
                    .lightLevel(state -> 6)));

    /**
     * Unbreakable, with a green map colour and no light emission.
     */
    public static final RegEntry<Scp008Block> SCP008 = Reg.block("scp008",
            () -> new Scp008Block(Props.block()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(-1.0f, 3_600_000f) // indestructible
                    .sound(SoundType.METAL)));

    // Decorative, replaceable decal layers.
    public static final RegEntry<DecalBlock> CLAW_MARKS = Reg.block("claw_marks",
            () -> new DecalBlock(Props.block()
                    .mapColor(MapColor.COLOR_RED)
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.SLIME_BLOCK)
                    .replaceable()
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)));

    /**
     * Shares the decal properties used by CLAW_MARKS and BLOOD_SPLATTER. noCollision lets entities
     * pass through it. instabreak removes it in one hit. replaceable lets placing another block
     * overwrite its space. POPPED sets its piston reaction.
     */
    public static final RegEntry<DecalBlock> STAFF_REMAINS = Reg.block("staff_remains",
            () -> new DecalBlock(Props.block()
                    .mapColor(MapColor.COLOR_RED)
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.SLIME_BLOCK)
                    .replaceable()
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)));

    /**
     * Hardness 6 and resistance 1,200 make it breakable but tough against explosions, unlike the
     * unbreakable devices.
     */
    public static final RegEntry<AlphaWarheadBlock> ALPHA_WARHEAD = Reg.block("alpha_warhead",
            () -> new AlphaWarheadBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(6.0f, 1_200f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)));

    /**
     * Without requiresCorrectToolForDrops, its drops are not limited to the correct tool.
     * noOcclusion keeps neighbouring faces visible.
     */
    public static final RegEntry<SecurityCameraBlock> SECURITY_CAMERA = Reg.block("security_camera",
            () -> new SecurityCameraBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    /**
     * Emits a constant light level of 4. Unlike FUSE_BOX, it is not limited to the correct tool
     * for drops.
     */
    public static final RegEntry<SurveillanceTerminalBlock> SURVEILLANCE_TERMINAL = Reg.block("surveillance_terminal",
            () -> new SurveillanceTerminalBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .lightLevel(state -> 4)));

    /** SCP-914. Indestructible. */
    public static final RegEntry<Scp914Block> SCP914 = Reg.block("scp914",
            () -> new Scp914Block(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(-1.0f, 3_600_000f)
                    .sound(SoundType.METAL)));

    /** SCP-012. */
    public static final RegEntry<Scp012Block> SCP012 = Reg.block("scp012",
            () -> new Scp012Block(Props.block()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5f, 6.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /** SCP-261. */
    public static final RegEntry<Scp261Block> SCP261 = Reg.block("scp261",
            () -> new Scp261Block(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(-1.0f, 3_600_000f) // indestructible
                    .sound(SoundType.METAL)));

    /**
     * Unbreakable like SCP261, but with wood sound and map colour and no occlusion.
     */
    public static final RegEntry<Scp1609Block> SCP1609 = Reg.block("scp1609",
            () -> new Scp1609Block(Props.block()
                    .mapColor(MapColor.WOOD)
                    .strength(-1.0f, 3_600_000f) // indestructible
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * With noCollision and noOcclusion, entities pass through the plaque and it hides no
     * neighbouring faces. Hardness 2 keeps it breakable.
     */
    public static final RegEntry<ContainmentPlaqueBlock> CONTAINMENT_PLAQUE = Reg.block("containment_plaque",
            () -> new ContainmentPlaqueBlock(Props.block()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .noCollision()));

    /**
     * The third DecalBlock entry, with the same property chain as CLAW_MARKS and STAFF_REMAINS;
     * only the id differs.
     */
    public static final RegEntry<DecalBlock> BLOOD_SPLATTER = Reg.block("blood_splatter",
            () -> new DecalBlock(Props.block()
                    .mapColor(MapColor.COLOR_RED)
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.SLIME_BLOCK)
                    .replaceable()
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)));

    /**
     * The one-argument strength sets both hardness and resistance to 0.2, so it breaks almost at
     * once but, unlike the instabreak decals, not instantly. It has honey sound, no collision, and
     * can be replaced.
     */
    public static final RegEntry<CorrosionBlock> CORROSION = Reg.block("corrosion",
            () -> new CorrosionBlock(Props.block()
                    .mapColor(MapColor.COLOR_BLACK)
                    .noCollision()
                    .strength(0.2f)
                    .sound(SoundType.HONEY_BLOCK)
                    .replaceable()
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)));

    /**
     * A solid breakable block with hardness 2, resistance 6, mud-brick sound, and drops only with
     * the correct tool.
     */
    public static final RegEntry<Block> CORRODED_STONE = Reg.block("corroded_stone",
            () -> new Block(Props.block()
                    .mapColor(MapColor.TERRACOTTA_BLACK)
                    .strength(2.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.MUD_BRICKS)));

    /**
     * Unbreakable, and noLootTable means it drops nothing even if it is removed some other way.
     * Mobs cannot spawn on it.
     */
    public static final RegEntry<Block> POCKET_WALL = Reg.block("pocket_wall",
            () -> new Block(Props.block()
                    .mapColor(MapColor.TERRACOTTA_BLACK)
                    .strength(-1.0f, 3_600_000f)
                    .noLootTable()
                    .sound(SoundType.MUD_BRICKS)
                    .isValidSpawn((state, level, pos, type) -> false)));

    /**
     * emissiveRendering returns true for every state, so the block is drawn at full brightness
     * whatever the light around it. Its lightLevel of 5 is what it actually casts onto nearby
     * blocks.
     */
    public static final RegEntry<Block> GLOWING_CORROSION = Reg.block("glowing_corrosion",
            () -> new Block(Props.block()
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .strength(-1.0f, 3_600_000f)
                    .noLootTable()
                    .sound(SoundType.MUD_BRICKS)
                    .lightLevel(state -> 5)
                    .emissiveRendering((state, level, pos) -> true)));

    /**
     * The light level is read straight from the LIGHT property, so the value stored in each state
     * is the level emitted. With no collision, instabreak and no loot table, it can be walked
     * through and broken at once without drops. It sets no map colour or sound, so both keep
     * whatever Props.block() provides.
     */
    public static final RegEntry<VestLightBlock> VEST_LIGHT = Reg.block("vest_light",
            () -> new VestLightBlock(Props.block()
                    .noCollision()
                    .noOcclusion()
                    .instabreak()
                    .noLootTable()
                    .lightLevel(state -> state.getValue(VestLightBlock.LIGHT))
                    .pushReaction(PushReaction.POPPED)));

    /**
     * Unbreakable and immovable, yet noCollision lets entities step into it. It casts a constant
     * light of 3 and uses sculk sound.
     */
    public static final RegEntry<PocketExitBlock> POCKET_EXIT = Reg.block("pocket_exit",
            () -> new PocketExitBlock(Props.block()
                    .mapColor(MapColor.COLOR_BLACK)
                    .noCollision()
                    .strength(-1.0f, 3_600_000f)
                    .noLootTable()
                    .lightLevel(state -> 3)
                    .sound(SoundType.SCULK)
                    .pushReaction(PushReaction.IMMOVEABLE)));

    /**
     * Unbreakable, immovable and passable: entities move through it, it drops nothing, and it
     * casts light 5. The four overrides stop spawning on it, redstone conduction, suffocation and
     * view blocking.
     */
    public static final RegEntry<AcidBlock> ACID = Reg.block("acid",
            () -> new AcidBlock(Props.block()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(-1.0f, 3_600_000f)
                    .noLootTable()
                    .noCollision()
                    .noOcclusion()
                    .lightLevel(state -> 5)
                    .sound(SoundType.HONEY_BLOCK)
                    .pushReaction(PushReaction.IMMOVEABLE)
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /**
     * dynamicShape marks its shape as depending on state rather than being fixed for the block.
     * Its light comes from the LIGHT property, as with VEST_LIGHT. The single strength of 0.5 sets
     * both hardness and resistance.
     */
    public static final RegEntry<FlickerLightBlock> FLICKER_HOLDER = Reg.block("flicker_holder",
            () -> new FlickerLightBlock(Props.block()
                    .mapColor(MapColor.NONE)
                    .strength(0.5f)
                    .noOcclusion()
                    .dynamicShape()
                    .lightLevel(state -> state.getValue(FlickerLightBlock.LIGHT))
                    .pushReaction(PushReaction.IMMOVEABLE)
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /** Shared stone properties for the lab building blocks, with the given map colour. */
    private static BlockBehaviour.Properties labStone(MapColor mapColor) {
        // Called by the seven lab building-block lambdas each time one runs, and each call builds
        // a new Properties chain. For example, LAB_WALL_LOWER passes COLOR_GRAY and gets hardness
        // 3, resistance 9, tool-gated drops and stone sound with a grey map colour.
        return Props.block()
                .mapColor(mapColor)
                .strength(3.0f, 9.0f)
                .requiresCorrectToolForDrops()
                .sound(SoundType.STONE);
    }

    /**
     * Private so the class is never instantiated; it is used only through its static fields.
     */
    private ModBlocks() {}
}
