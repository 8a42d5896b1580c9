/*
 * Declares each custom entity type, hands it to the platform registration layer, and supplies
 * attribute sets for the same types. Each public static field calls Platform.register with the
 * entity-type registry key, a registry path and a supplier that builds the EntityType. Static
 * fields initialize in the order they are written, so register is called once per field, top to
 * bottom, when the class is first loaded. Other code reads the returned RegEntry handles.
 * registerAttributes resolves the same handles with get() and pairs each type with its entity
 * class's createAttributes() builder, so a new entity needs a field here and a line there.
 */
package com.telnevio.registry;

import com.telnevio.entity.ChaosEntity;
import com.telnevio.entity.ClassDEntity;
import com.telnevio.entity.DeconTechnicianEntity;
import com.telnevio.entity.DroneEntity;
import com.telnevio.entity.EngineerEntity;
import com.telnevio.entity.GuardEntity;
import com.telnevio.entity.InfectedStaffEntity;
import com.telnevio.entity.JanitorEntity;
import com.telnevio.entity.MedicEntity;
import com.telnevio.entity.MtfEntity;
import com.telnevio.entity.PsychologistEntity;
import com.telnevio.entity.QuartermasterEntity;
import com.telnevio.entity.ResearcherEntity;
import com.telnevio.entity.Scp0192Entity;
import com.telnevio.entity.Scp0492Entity;
import com.telnevio.entity.Scp049Entity;
import com.telnevio.entity.Scp053Entity;
import com.telnevio.entity.Scp058Entity;
import com.telnevio.entity.Scp073Entity;
import com.telnevio.entity.Scp076Entity;
import com.telnevio.entity.Scp0871Entity;
import com.telnevio.entity.Scp096Entity;
import com.telnevio.entity.Scp1000Entity;
import com.telnevio.entity.Scp1048AEntity;
import com.telnevio.entity.Scp1048Entity;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.entity.Scp131Entity;
import com.telnevio.entity.Scp1440Entity;
import com.telnevio.entity.Scp1471Entity;
import com.telnevio.entity.Scp1499Entity;
import com.telnevio.entity.Scp1507Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.Scp1867Entity;
import com.telnevio.entity.Scp2006Entity;
import com.telnevio.entity.Scp2521Entity;
import com.telnevio.entity.Scp280Entity;
import com.telnevio.entity.Scp2845Entity;
import com.telnevio.entity.Scp3008Entity;
import com.telnevio.entity.Scp3199EggEntity;
import com.telnevio.entity.Scp3199Entity;
import com.telnevio.entity.Scp343Entity;
import com.telnevio.entity.Scp372Entity;
import com.telnevio.entity.Scp4271Entity;
import com.telnevio.entity.Scp457Entity;
import com.telnevio.entity.Scp507Entity;
import com.telnevio.entity.Scp529Entity;
import com.telnevio.entity.Scp610Entity;
import com.telnevio.entity.Scp650Entity;
import com.telnevio.entity.Scp662Entity;
import com.telnevio.entity.Scp682Entity;
import com.telnevio.entity.Scp811Entity;
import com.telnevio.entity.Scp8602Entity;
import com.telnevio.entity.Scp912Entity;
import com.telnevio.entity.Scp939Entity;
import com.telnevio.entity.Scp966Entity;
import com.telnevio.entity.Scp999Entity;
import com.telnevio.platform.Platform;

import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

/**
 * Holds only static handles and one static helper. One rule holds across every field: each
 * MONSTER-category type also calls notInPeaceful, and no CREATURE or MISC type does. Only the
 * hostile category is disallowed on Peaceful difficulty, so keep the two settings together when
 * adding a type or moving one between categories.
 */
public final class ModEntities {
    /**
     * The builder chain sits inside a lambda, so it runs only when the registration layer invokes
     * the supplier, not when this field initializes. sized(0.8, 2.35) gives a box 0.8 blocks on
     * both horizontal axes and 2.35 tall, and the eye sits 0.3 below the top. This type is one of
     * four fire-immune types and the only one with updateInterval(1), which sends position updates
     * every tick rather than at the builder default. Tracking range is counted in chunks: 12 × 16
     * = 192 blocks, within the server's view distance.
     */
    public static final RegEntry<EntityType<Scp173Entity>> SCP173 =
            Platform.register(Registries.ENTITY_TYPE, "scp173", () -> EntityType.Builder
                    .of(Scp173Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.8F, 2.35F)
                    .eyeHeight(2.05F)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(Props.entityKey()));
    /**
     * Same 12-chunk tracking range as SCP173 but not fire-immune. Its height of 2.6 with the eye
     * at 2.35 puts the eye 0.25 below the top. A box taller than two blocks needs three blocks of
     * headroom to pass under a ceiling.
     */
    public static final RegEntry<EntityType<Scp096Entity>> SCP096 =
            Platform.register(Registries.ENTITY_TYPE, "scp096", () -> EntityType.Builder
                    .of(Scp096Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.8F, 2.6F)
                    .eyeHeight(2.35F)
                    .clientTrackingRange(12)
                    .build(Props.entityKey()));
    /**
     * Fire-immune like SCP173, SCP682 and SCP457. Its tracking range of 10 chunks (160 blocks) is
     * the value most types here use. The 1.95 height fits under a two-block ceiling with 0.05 to
     * spare.
     */
    public static final RegEntry<EntityType<Scp106Entity>> SCP106 =
            Platform.register(Registries.ENTITY_TYPE, "scp106", () -> EntityType.Builder
                    .of(Scp106Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.7F, 1.95F)
                    .eyeHeight(1.7F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * The box is wider than most here: 1.3 on both horizontal axes against 1.35 tall. Any width
     * above 1.0 cannot fit through a one-block-wide gap, which limits where this type can path.
     * The eye at 1.1 is 0.25 below the top.
     */
    public static final RegEntry<EntityType<Scp939Entity>> SCP939 =
            Platform.register(Registries.ENTITY_TYPE, "scp939", () -> EntityType.Builder
                    .of(Scp939Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(1.3F, 1.35F)
                    .eyeHeight(1.1F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * A narrow humanoid-range box, 0.7 wide and 2.15 tall. Like every type here, the eye (1.9) is
     * set below the box height.
     */
    public static final RegEntry<EntityType<Scp049Entity>> SCP049 =
            Platform.register(Registries.ENTITY_TYPE, "scp049", () -> EntityType.Builder
                    .of(Scp049Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.7F, 2.15F)
                    .eyeHeight(1.9F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Registered under "scp049_2" while the field is SCP049_2 and the class is Scp0492Entity. The
     * string path, not the Java name, is what the registry id uses, so renaming the field is
     * harmless but editing the string changes the id.
     */
    public static final RegEntry<EntityType<Scp0492Entity>> SCP049_2 =
            Platform.register(Registries.ENTITY_TYPE, "scp049_2", () -> EntityType.Builder
                    .of(Scp0492Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.7F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 0.6 wide with an eye at 1.9, 0.2 below its 2.1 height. This is a MONSTER, so it carries
     * notInPeaceful like every other MONSTER type.
     */
    public static final RegEntry<EntityType<Scp966Entity>> SCP966 =
            Platform.register(Registries.ENTITY_TYPE, "scp966", () -> EntityType.Builder
                    .of(Scp966Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 2.1F)
                    .eyeHeight(1.9F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * The first CREATURE type. Per the rule on the class, it omits notInPeaceful and stays allowed
     * on Peaceful difficulty. Its box is wider (0.95) than tall (0.85).
     */
    public static final RegEntry<EntityType<Scp999Entity>> SCP999 =
            Platform.register(Registries.ENTITY_TYPE, "scp999", () -> EntityType.Builder
                    .of(Scp999Entity::new, MobCategory.CREATURE)
                    .sized(0.95F, 0.85F)
                    .eyeHeight(0.6F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * CREATURE, with the eye exactly halfway up: 0.45 of a 0.9 height.
     */
    public static final RegEntry<EntityType<Scp131Entity>> SCP131 =
            Platform.register(Registries.ENTITY_TYPE, "scp131", () -> EntityType.Builder
                    .of(Scp131Entity::new, MobCategory.CREATURE)
                    .sized(0.45F, 0.9F)
                    .eyeHeight(0.45F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * The widest box here at 2.6 blocks, so it needs a three-block-wide opening (2.6 rounded up)
     * to pass. Its 14-chunk tracking range is the largest here, 14 × 16 = 224 blocks. It is
     * fire-immune, and the eye at 1.4 is 0.9 below the top.
     */
    public static final RegEntry<EntityType<Scp682Entity>> SCP682 =
            Platform.register(Registries.ENTITY_TYPE, "scp682", () -> EntityType.Builder
                    .of(Scp682Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(2.6F, 2.3F)
                    .eyeHeight(1.4F)
                    .fireImmune()
                    .clientTrackingRange(14)
                    .build(Props.entityKey()));
    /**
     * Fire-immune, and it shares the 12-chunk range (192 blocks) used by SCP173, SCP096 and
     * SCP1471.
     */
    public static final RegEntry<EntityType<Scp457Entity>> SCP457 =
            Platform.register(Registries.ENTITY_TYPE, "scp457", () -> EntityType.Builder
                    .of(Scp457Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.7F, 2.3F)
                    .eyeHeight(2.0F)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build(Props.entityKey()));
    /**
     * CREATURE with a 0.45 × 0.8 box. SCP1048_A below uses the identical box and eye height.
     */
    public static final RegEntry<EntityType<Scp1048Entity>> SCP1048 =
            Platform.register(Registries.ENTITY_TYPE, "scp1048", () -> EntityType.Builder
                    .of(Scp1048Entity::new, MobCategory.CREATURE)
                    .sized(0.45F, 0.8F)
                    .eyeHeight(0.6F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Same size, eye height and tracking range as SCP1048. Among the builder settings, the two
     * differ only in MONSTER category and the notInPeaceful flag that goes with it.
     */
    public static final RegEntry<EntityType<Scp1048AEntity>> SCP1048_A =
            Platform.register(Registries.ENTITY_TYPE, "scp1048_a", () -> EntityType.Builder
                    .of(Scp1048AEntity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.45F, 0.8F)
                    .eyeHeight(0.6F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 2.4 tall with the eye 0.25 below the top, so it needs three blocks of headroom.
     */
    public static final RegEntry<EntityType<Scp1499Entity>> SCP1499 =
            Platform.register(Registries.ENTITY_TYPE, "scp1499", () -> EntityType.Builder
                    .of(Scp1499Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.7F, 2.4F)
                    .eyeHeight(2.15F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * A tall, thin box: 0.6 wide and 2.7 tall, needing three blocks of headroom (2.7 rounded up).
     */
    public static final RegEntry<EntityType<Scp2521Entity>> SCP2521 =
            Platform.register(Registries.ENTITY_TYPE, "scp2521", () -> EntityType.Builder
                    .of(Scp2521Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 2.7F)
                    .eyeHeight(2.45F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 0.6 × 1.9 with the eye at 1.65. It fits under a two-block ceiling.
     */
    public static final RegEntry<EntityType<Scp811Entity>> SCP811 =
            Platform.register(Registries.ENTITY_TYPE, "scp811", () -> EntityType.Builder
                    .of(Scp811Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 1.9F)
                    .eyeHeight(1.65F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * A squat box, 0.9 wide and 1.4 tall, with the eye at 1.0.
     */
    public static final RegEntry<EntityType<Scp058Entity>> SCP058 =
            Platform.register(Registries.ENTITY_TYPE, "scp058", () -> EntityType.Builder
                    .of(Scp058Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.9F, 1.4F)
                    .eyeHeight(1.0F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 0.7 × 2.25 with the eye at 2.0, 0.25 below the top.
     */
    public static final RegEntry<EntityType<Scp076Entity>> SCP076 =
            Platform.register(Registries.ENTITY_TYPE, "scp076", () -> EntityType.Builder
                    .of(Scp076Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.7F, 2.25F)
                    .eyeHeight(2.0F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * The first of sixteen types sharing the 0.6 × 1.95 box with a 1.62 eye. The path
     * "field_medic" differs from the field name MEDIC, and only the string forms the registry id.
     * MISC category, so no notInPeaceful.
     */
    public static final RegEntry<EntityType<MedicEntity>> MEDIC =
            Platform.register(Registries.ENTITY_TYPE, "field_medic", () -> EntityType.Builder
                    .of(MedicEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized MISC type registered as "facility_engineer"; keep the path stable if saved
     * entities should keep resolving to this type.
     */
    public static final RegEntry<EntityType<EngineerEntity>> ENGINEER =
            Platform.register(Registries.ENTITY_TYPE, "facility_engineer", () -> EntityType.Builder
                    .of(EngineerEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Low and wide: 1.1 across and 0.9 tall. It slips under a one-block ceiling but cannot pass a
     * one-block-wide gap.
     */
    public static final RegEntry<EntityType<Scp610Entity>> SCP610 =
            Platform.register(Registries.ENTITY_TYPE, "scp610", () -> EntityType.Builder
                    .of(Scp610Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(1.1F, 0.9F)
                    .eyeHeight(0.6F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 0.6 × 2.2 with the eye at 2.0. It needs three blocks of headroom.
     */
    public static final RegEntry<EntityType<Scp650Entity>> SCP650 =
            Platform.register(Registries.ENTITY_TYPE, "scp650", () -> EntityType.Builder
                    .of(Scp650Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 2.2F)
                    .eyeHeight(2.0F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * The eye sits only 0.1 below the top of its 1.7 height.
     */
    public static final RegEntry<EntityType<Scp1507Entity>> SCP1507 =
            Platform.register(Registries.ENTITY_TYPE, "scp1507", () -> EntityType.Builder
                    .of(Scp1507Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.5F, 1.7F)
                    .eyeHeight(1.6F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized MISC type registered as "decon_technician", which differs from the field name
     * DECON_TECH.
     */
    public static final RegEntry<EntityType<DeconTechnicianEntity>> DECON_TECH =
            Platform.register(Registries.ENTITY_TYPE, "decon_technician", () -> EntityType.Builder
                    .of(DeconTechnicianEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized MISC type. Its path matches its field name in lower case.
     */
    public static final RegEntry<EntityType<QuartermasterEntity>> QUARTERMASTER =
            Platform.register(Registries.ENTITY_TYPE, "quartermaster", () -> EntityType.Builder
                    .of(QuartermasterEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 2.9 tall with the eye at 2.7. Three blocks of headroom just fit it.
     */
    public static final RegEntry<EntityType<Scp280Entity>> SCP280 =
            Platform.register(Registries.ENTITY_TYPE, "scp280", () -> EntityType.Builder
                    .of(Scp280Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 2.9F)
                    .eyeHeight(2.7F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Registered as "scp860_2" for class Scp8602Entity. The box is 1.3 wide and exactly 2.0 tall.
     */
    public static final RegEntry<EntityType<Scp8602Entity>> SCP860_2 =
            Platform.register(Registries.ENTITY_TYPE, "scp860_2", () -> EntityType.Builder
                    .of(Scp8602Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(1.3F, 2.0F)
                    .eyeHeight(1.7F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Registered as "scp427_1" for class Scp4271Entity. Its 1.4 width needs a two-block-wide
     * opening.
     */
    public static final RegEntry<EntityType<Scp4271Entity>> SCP427_1 =
            Platform.register(Registries.ENTITY_TYPE, "scp427_1", () -> EntityType.Builder
                    .of(Scp4271Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(1.4F, 2.3F)
                    .eyeHeight(2.1F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 0.6 × 1.95 like the staff types, but with the eye at 1.7 instead of 1.62, and in the MONSTER
     * category.
     */
    public static final RegEntry<EntityType<Scp912Entity>> SCP912 =
            Platform.register(Registries.ENTITY_TYPE, "scp912", () -> EntityType.Builder
                    .of(Scp912Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.7F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 0.9 × 2.5 with the eye 0.3 below the top.
     */
    public static final RegEntry<EntityType<Scp1000Entity>> SCP1000 =
            Platform.register(Registries.ENTITY_TYPE, "scp1000", () -> EntityType.Builder
                    .of(Scp1000Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.9F, 2.5F)
                    .eyeHeight(2.2F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 0.6 × 1.9 with the eye at 1.6.
     */
    public static final RegEntry<EntityType<Scp1440Entity>> SCP1440 =
            Platform.register(Registries.ENTITY_TYPE, "scp1440", () -> EntityType.Builder
                    .of(Scp1440Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 1.9F)
                    .eyeHeight(1.6F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * The tallest box here at 3.6, needing four blocks of headroom (3.6 rounded up). The eye is at
     * 3.2, and its 1.4 width needs a two-block-wide opening.
     */
    public static final RegEntry<EntityType<Scp2845Entity>> SCP2845 =
            Platform.register(Registries.ENTITY_TYPE, "scp2845", () -> EntityType.Builder
                    .of(Scp2845Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(1.4F, 3.6F)
                    .eyeHeight(3.2F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * A small MONSTER box, 0.45 × 1.05, with the eye at 0.9.
     */
    public static final RegEntry<EntityType<Scp053Entity>> SCP053 =
            Platform.register(Registries.ENTITY_TYPE, "scp053", () -> EntityType.Builder
                    .of(Scp053Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.45F, 1.05F)
                    .eyeHeight(0.9F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * CREATURE with a 0.9 × 0.9 box and the eye at 0.6.
     */
    public static final RegEntry<EntityType<Scp1867Entity>> SCP1867 =
            Platform.register(Registries.ENTITY_TYPE, "scp1867", () -> EntityType.Builder
                    .of(Scp1867Entity::new, MobCategory.CREATURE)
                    .sized(0.9F, 0.9F)
                    .eyeHeight(0.6F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized MISC type registered as "psychologist" under the shorter field name PSYCH.
     */
    public static final RegEntry<EntityType<PsychologistEntity>> PSYCH =
            Platform.register(Registries.ENTITY_TYPE, "psychologist", () -> EntityType.Builder
                    .of(PsychologistEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized MISC type. Path and field name match.
     */
    public static final RegEntry<EntityType<JanitorEntity>> JANITOR =
            Platform.register(Registries.ENTITY_TYPE, "janitor", () -> EntityType.Builder
                    .of(JanitorEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Registered as "scp019_2" for class Scp0192Entity. Along with SCP3199_EGG, it has the
     * shortest tracking range here: 8 chunks, or 128 blocks.
     */
    public static final RegEntry<EntityType<Scp0192Entity>> SCP019_2 =
            Platform.register(Registries.ENTITY_TYPE, "scp019_2", () -> EntityType.Builder
                    .of(Scp0192Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.7F, 0.6F)
                    .eyeHeight(0.4F)
                    .clientTrackingRange(8)
                    .build(Props.entityKey()));
    /**
     * 12-chunk range like SCP096, and the same 0.8 width. It is 2.6 tall with the eye 0.3 below
     * the top.
     */
    public static final RegEntry<EntityType<Scp1471Entity>> SCP1471 =
            Platform.register(Registries.ENTITY_TYPE, "scp1471", () -> EntityType.Builder
                    .of(Scp1471Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.8F, 2.6F)
                    .eyeHeight(2.3F)
                    .clientTrackingRange(12)
                    .build(Props.entityKey()));
    /**
     * 0.9 × 1.9 with the eye at 1.5.
     */
    public static final RegEntry<EntityType<Scp2006Entity>> SCP2006 =
            Platform.register(Registries.ENTITY_TYPE, "scp2006", () -> EntityType.Builder
                    .of(Scp2006Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.9F, 1.9F)
                    .eyeHeight(1.5F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 0.8 × 2.3 with the eye at 2.1.
     */
    public static final RegEntry<EntityType<Scp3199Entity>> SCP3199 =
            Platform.register(Registries.ENTITY_TYPE, "scp3199", () -> EntityType.Builder
                    .of(Scp3199Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.8F, 2.3F)
                    .eyeHeight(2.1F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * A separate MONSTER type from SCP3199, with its own small 0.5 × 0.6 box and the shorter
     * 8-chunk tracking range.
     */
    public static final RegEntry<EntityType<Scp3199EggEntity>> SCP3199_EGG =
            Platform.register(Registries.ENTITY_TYPE, "scp3199_egg", () -> EntityType.Builder
                    .of(Scp3199EggEntity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.5F, 0.6F)
                    .eyeHeight(0.4F)
                    .clientTrackingRange(8)
                    .build(Props.entityKey()));
    /**
     * 0.6 × 1.7 with the eye at 1.5.
     */
    public static final RegEntry<EntityType<Scp372Entity>> SCP372 =
            Platform.register(Registries.ENTITY_TYPE, "scp372", () -> EntityType.Builder
                    .of(Scp372Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 1.7F)
                    .eyeHeight(1.5F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Registered as "scp0871" for class Scp0871Entity. Its box is 0.9 × 1.1.
     */
    public static final RegEntry<EntityType<Scp0871Entity>> SCP0871 =
            Platform.register(Registries.ENTITY_TYPE, "scp0871", () -> EntityType.Builder
                    .of(Scp0871Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.9F, 1.1F)
                    .eyeHeight(0.6F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * The only type with the staff box (0.6 × 1.95, eye 1.62) that is a MONSTER. It is therefore
     * the only staff-sized type carrying notInPeaceful.
     */
    public static final RegEntry<EntityType<InfectedStaffEntity>> INFECTED_STAFF =
            Platform.register(Registries.ENTITY_TYPE, "infected_staff", () -> EntityType.Builder
                    .of(InfectedStaffEntity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * The flattest box here, 0.3 tall with the eye at exactly half height, 0.15. Registered as
     * "recon_drone" in the MISC category.
     */
    public static final RegEntry<EntityType<DroneEntity>> DRONE =
            Platform.register(Registries.ENTITY_TYPE, "recon_drone", () -> EntityType.Builder
                    .of(DroneEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.3F)
                    .eyeHeight(0.15F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * 0.6 × 2.15 with the eye at 1.95.
     */
    public static final RegEntry<EntityType<Scp3008Entity>> SCP3008 =
            Platform.register(Registries.ENTITY_TYPE, "scp3008", () -> EntityType.Builder
                    .of(Scp3008Entity::new, MobCategory.MONSTER)
                    .notInPeaceful()
                    .sized(0.6F, 2.15F)
                    .eyeHeight(1.95F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized box, but in the CREATURE category rather than MISC.
     */
    public static final RegEntry<EntityType<Scp073Entity>> SCP073 =
            Platform.register(Registries.ENTITY_TYPE, "scp073", () -> EntityType.Builder
                    .of(Scp073Entity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized MISC type.
     */
    public static final RegEntry<EntityType<Scp662Entity>> SCP662 =
            Platform.register(Registries.ENTITY_TYPE, "scp662", () -> EntityType.Builder
                    .of(Scp662Entity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized CREATURE type.
     */
    public static final RegEntry<EntityType<Scp507Entity>> SCP507 =
            Platform.register(Registries.ENTITY_TYPE, "scp507", () -> EntityType.Builder
                    .of(Scp507Entity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized CREATURE type.
     */
    public static final RegEntry<EntityType<Scp343Entity>> SCP343 =
            Platform.register(Registries.ENTITY_TYPE, "scp343", () -> EntityType.Builder
                    .of(Scp343Entity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * A small CREATURE box, 0.5 × 0.75, with the eye at 0.6.
     */
    public static final RegEntry<EntityType<Scp529Entity>> SCP529 =
            Platform.register(Registries.ENTITY_TYPE, "scp529", () -> EntityType.Builder
                    .of(Scp529Entity::new, MobCategory.CREATURE)
                    .sized(0.5F, 0.75F)
                    .eyeHeight(0.6F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized MISC type registered as "class_d".
     */
    public static final RegEntry<EntityType<ClassDEntity>> CLASS_D =
            Platform.register(Registries.ENTITY_TYPE, "class_d", () -> EntityType.Builder
                    .of(ClassDEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized MISC type. Its path matches its field name.
     */
    public static final RegEntry<EntityType<ResearcherEntity>> RESEARCHER =
            Platform.register(Registries.ENTITY_TYPE, "researcher", () -> EntityType.Builder
                    .of(ResearcherEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized MISC type registered as "security_guard" under the field GUARD.
     */
    public static final RegEntry<EntityType<GuardEntity>> GUARD =
            Platform.register(Registries.ENTITY_TYPE, "security_guard", () -> EntityType.Builder
                    .of(GuardEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * Staff-sized MISC type registered as "mtf_operative" under the field MTF.
     */
    public static final RegEntry<EntityType<MtfEntity>> MTF =
            Platform.register(Registries.ENTITY_TYPE, "mtf_operative", () -> EntityType.Builder
                    .of(MtfEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));
    /**
     * The last field, so the last Platform.register call made during static initialization.
     * Registered as "chaos_insurgent" under the field CHAOS.
     */
    public static final RegEntry<EntityType<ChaosEntity>> CHAOS =
            Platform.register(Registries.ENTITY_TYPE, "chaos_insurgent", () -> EntityType.Builder
                    .of(ChaosEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build(Props.entityKey()));

    /**
     * Keeps the class from being instantiated; all access goes through its static members.
     */
    private ModEntities() {
    }

    /**
     * Pushes one (type, attribute builder) pair into the caller's BiConsumer for each field above:
     * 56 calls for 56 fields, none skipped or repeated. The parameter type EntityType<? extends
     * LivingEntity> means every entity class registered here must extend LivingEntity for this to
     * compile. Taking a plain BiConsumer leaves it to the caller where the pairs go.
     */
    public static void registerAttributes(BiConsumer<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> event) {
        // Each line calls get() on a handle, so this method depends on every handle resolving to
        // its built type at the moment it runs. Call it only after Platform has produced the
        // entries.
        event.accept(SCP173.get(), Scp173Entity.createAttributes());
        event.accept(SCP096.get(), Scp096Entity.createAttributes());
        event.accept(SCP106.get(), Scp106Entity.createAttributes());
        event.accept(SCP939.get(), Scp939Entity.createAttributes());
        event.accept(SCP049.get(), Scp049Entity.createAttributes());
        event.accept(SCP049_2.get(), Scp0492Entity.createAttributes());
        event.accept(SCP966.get(), Scp966Entity.createAttributes());
        event.accept(SCP999.get(), Scp999Entity.createAttributes());
        event.accept(SCP131.get(), Scp131Entity.createAttributes());
        event.accept(SCP682.get(), Scp682Entity.createAttributes());
        event.accept(SCP457.get(), Scp457Entity.createAttributes());
        event.accept(SCP1048.get(), Scp1048Entity.createAttributes());
        event.accept(SCP1048_A.get(), Scp1048AEntity.createAttributes());
        event.accept(SCP1499.get(), Scp1499Entity.createAttributes());
        // The calls are independent of one another, so their order need not follow the field
        // order. SCP1471 and SCP019_2 sit here, earlier than their declarations, and SCP3008 comes
        // before SCP372.
        event.accept(SCP1471.get(), Scp1471Entity.createAttributes());
        event.accept(SCP019_2.get(), Scp0192Entity.createAttributes());
        event.accept(SCP2521.get(), Scp2521Entity.createAttributes());
        event.accept(SCP811.get(), Scp811Entity.createAttributes());
        event.accept(SCP058.get(), Scp058Entity.createAttributes());
        event.accept(SCP076.get(), Scp076Entity.createAttributes());
        event.accept(MEDIC.get(), MedicEntity.createAttributes());
        event.accept(ENGINEER.get(), EngineerEntity.createAttributes());
        event.accept(SCP610.get(), Scp610Entity.createAttributes());
        event.accept(SCP650.get(), Scp650Entity.createAttributes());
        event.accept(SCP1507.get(), Scp1507Entity.createAttributes());
        event.accept(DECON_TECH.get(), DeconTechnicianEntity.createAttributes());
        event.accept(QUARTERMASTER.get(), QuartermasterEntity.createAttributes());
        event.accept(SCP280.get(), Scp280Entity.createAttributes());
        event.accept(SCP860_2.get(), Scp8602Entity.createAttributes());
        event.accept(SCP427_1.get(), Scp4271Entity.createAttributes());
        event.accept(SCP912.get(), Scp912Entity.createAttributes());
        event.accept(SCP1000.get(), Scp1000Entity.createAttributes());
        event.accept(SCP1440.get(), Scp1440Entity.createAttributes());
        event.accept(SCP2845.get(), Scp2845Entity.createAttributes());
        event.accept(SCP053.get(), Scp053Entity.createAttributes());
        event.accept(SCP1867.get(), Scp1867Entity.createAttributes());
        event.accept(PSYCH.get(), PsychologistEntity.createAttributes());
        event.accept(JANITOR.get(), JanitorEntity.createAttributes());
        event.accept(SCP2006.get(), Scp2006Entity.createAttributes());
        event.accept(SCP3199.get(), Scp3199Entity.createAttributes());
        event.accept(SCP3199_EGG.get(), Scp3199EggEntity.createAttributes());
        event.accept(SCP3008.get(), Scp3008Entity.createAttributes());
        event.accept(SCP372.get(), Scp372Entity.createAttributes());
        event.accept(SCP0871.get(), Scp0871Entity.createAttributes());
        event.accept(INFECTED_STAFF.get(), InfectedStaffEntity.createAttributes());
        // DRONE is a MISC type, but it still gets attributes here like every other type in this
        // class.
        event.accept(DRONE.get(), DroneEntity.createAttributes());
        event.accept(SCP073.get(), Scp073Entity.createAttributes());
        event.accept(SCP662.get(), Scp662Entity.createAttributes());
        event.accept(SCP507.get(), Scp507Entity.createAttributes());
        event.accept(SCP343.get(), Scp343Entity.createAttributes());
        event.accept(SCP529.get(), Scp529Entity.createAttributes());
        event.accept(CLASS_D.get(), ClassDEntity.createAttributes());
        event.accept(RESEARCHER.get(), ResearcherEntity.createAttributes());
        event.accept(GUARD.get(), GuardEntity.createAttributes());
        event.accept(MTF.get(), MtfEntity.createAttributes());
        // The final pair. Any type added above needs its own accept line, or this method will
        // supply no attributes for it.
        event.accept(CHAOS.get(), ChaosEntity.createAttributes());
    }
}
