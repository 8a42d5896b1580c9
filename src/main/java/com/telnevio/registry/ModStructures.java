/*
 * Registers the mod's structure types and structure piece types with the game's registries through
 * Platform.register, as the static fields run in declaration order when the class is first
 * initialized. Each structure type is a small lambda whose only job is to return the codec that
 * reads and writes that structure's settings. Each piece type is a piece constructor that rebuilds
 * a piece from its saved tag. The RegEntry results are kept in public constants so other code can
 * reference the registered objects.
 */
package com.telnevio.registry;

import com.telnevio.platform.Platform;
import com.telnevio.world.ArchivePiece;
import com.telnevio.world.BioSitePiece;
import com.telnevio.world.CheckpointPiece;
import com.telnevio.world.CheckpointStructure;
import com.telnevio.world.ConvoyPiece;
import com.telnevio.world.ConvoyStructure;
import com.telnevio.world.FacilityStructure;
import com.telnevio.world.FacilityWingPiece;
import com.telnevio.world.FieldOutpostPiece;
import com.telnevio.world.FieldOutpostStructure;
import com.telnevio.world.HeavySectorPiece;
import com.telnevio.world.InsurgencyBunkerPiece;
import com.telnevio.world.LabCellPiece;
import com.telnevio.world.LabShaftPiece;
import com.telnevio.world.LabStructure;
import com.telnevio.world.LightContainmentPiece;
import com.telnevio.world.MedicalWingPiece;
import com.telnevio.world.Scp096IsolationPiece;
import com.telnevio.world.Scp106ChamberPiece;
import com.telnevio.world.Vault682Piece;
import com.telnevio.world.Vault682Structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Registers the facility structure types and their pieces through Platform.
 */
public final class ModStructures {
    /**
     * Platform.register receives a supplier rather than a finished object, so Platform decides
     * when the StructureType is actually built. The inner lambda implements StructureType's single
     * codec method. The cast fixes which functional interface and which type argument that lambda
     * implements, since without it the nested lambda has no target type to infer from.
     */
    public static final RegEntry<StructureType<LabStructure>> ABANDONED_LAB =
            Platform.register(Registries.STRUCTURE_TYPE, "abandoned_lab",
                    () -> (StructureType<LabStructure>) () -> LabStructure.CODEC);
    public static final RegEntry<StructureType<CheckpointStructure>> CHECKPOINT =
            Platform.register(Registries.STRUCTURE_TYPE, "checkpoint",
                    () -> (StructureType<CheckpointStructure>) () -> CheckpointStructure.CODEC);
    public static final RegEntry<StructureType<ConvoyStructure>> CONVOY =
            Platform.register(Registries.STRUCTURE_TYPE, "convoy",
                    () -> (StructureType<ConvoyStructure>) () -> ConvoyStructure.CODEC);
    public static final RegEntry<StructureType<Vault682Structure>> VAULT_682 =
            Platform.register(Registries.STRUCTURE_TYPE, "scp682_vault",
                    () -> (StructureType<Vault682Structure>) () -> Vault682Structure.CODEC);
    /**
     * BIO_SITE and the six entries after it all register the same FacilityStructure class, each
     * with a different codec constant. The registered id therefore decides which codec decodes a
     * given structure's settings. A new variant following this pattern needs its own codec
     * constant on FacilityStructure plus an entry here.
     */
    public static final RegEntry<StructureType<FacilityStructure>> BIO_SITE =
            Platform.register(Registries.STRUCTURE_TYPE, "bio_site",
                    () -> (StructureType<FacilityStructure>) () -> FacilityStructure.BIO_CODEC);
    public static final RegEntry<StructureType<FacilityStructure>> HEAVY_SECTOR =
            Platform.register(Registries.STRUCTURE_TYPE, "heavy_sector",
                    () -> (StructureType<FacilityStructure>) () -> FacilityStructure.HEAVY_CODEC);
    public static final RegEntry<StructureType<FacilityStructure>> ARCHIVE =
            Platform.register(Registries.STRUCTURE_TYPE, "anomalous_archive",
                    () -> (StructureType<FacilityStructure>) () -> FacilityStructure.ARCHIVE_CODEC);
    public static final RegEntry<StructureType<FacilityStructure>> LIGHT_CONTAINMENT =
            Platform.register(Registries.STRUCTURE_TYPE, "light_containment",
                    () -> (StructureType<FacilityStructure>) () -> FacilityStructure.LIGHT_CODEC);
    public static final RegEntry<StructureType<FacilityStructure>> INSURGENCY_BUNKER =
            Platform.register(Registries.STRUCTURE_TYPE, "insurgency_bunker",
                    () -> (StructureType<FacilityStructure>) () -> FacilityStructure.CHAOS_CODEC);
    public static final RegEntry<StructureType<FacilityStructure>> SCP106_CHAMBER =
            Platform.register(Registries.STRUCTURE_TYPE, "scp106_chamber",
                    () -> (StructureType<FacilityStructure>) () -> FacilityStructure.SCP106_CODEC);
    public static final RegEntry<StructureType<FacilityStructure>> SCP096_ISOLATION =
            Platform.register(Registries.STRUCTURE_TYPE, "scp096_isolation",
                    () -> (StructureType<FacilityStructure>) () -> FacilityStructure.ISOLATION_CODEC);
    public static final RegEntry<StructureType<FacilityStructure>> MEDICAL_WING =
            Platform.register(Registries.STRUCTURE_TYPE, "medical_wing",
                    () -> (StructureType<FacilityStructure>) () -> FacilityStructure.MEDICAL_CODEC);
    /**
     * FIELD_OUTPOST goes back to one class with its own single CODEC, like the first four entries.
     */
    public static final RegEntry<StructureType<FieldOutpostStructure>> FIELD_OUTPOST =
            Platform.register(Registries.STRUCTURE_TYPE, "field_outpost",
                    () -> (StructureType<FieldOutpostStructure>) () -> FieldOutpostStructure.CODEC);

    /**
     * Piece ids live in the STRUCTURE_PIECE registry, apart from STRUCTURE_TYPE, so reusing a name
     * such as "checkpoint" in both does not collide. The cast to ContextlessType makes the
     * constructor reference implement the one-argument load from a saved CompoundTag. Each piece
     * class used here therefore needs a constructor taking just that tag.
     */
    public static final RegEntry<StructurePieceType> LAB_CELL =
            Platform.register(Registries.STRUCTURE_PIECE, "lab_cell",
                    () -> (StructurePieceType.ContextlessType) LabCellPiece::new);
    public static final RegEntry<StructurePieceType> LAB_SHAFT =
            Platform.register(Registries.STRUCTURE_PIECE, "lab_shaft",
                    () -> (StructurePieceType.ContextlessType) LabShaftPiece::new);
    public static final RegEntry<StructurePieceType> CHECKPOINT_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "checkpoint",
                    () -> (StructurePieceType.ContextlessType) CheckpointPiece::new);
    public static final RegEntry<StructurePieceType> CONVOY_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "convoy",
                    () -> (StructurePieceType.ContextlessType) ConvoyPiece::new);
    public static final RegEntry<StructurePieceType> VAULT_682_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "scp682_vault",
                    () -> (StructurePieceType.ContextlessType) Vault682Piece::new);
    public static final RegEntry<StructurePieceType> BIO_SITE_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "bio_site",
                    () -> (StructurePieceType.ContextlessType) BioSitePiece::new);
    public static final RegEntry<StructurePieceType> HEAVY_SECTOR_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "heavy_sector",
                    () -> (StructurePieceType.ContextlessType) HeavySectorPiece::new);
    /**
     * Unlike the entries around it, FACILITY_WING has no structure type registered under the same
     * name in this class.
     */
    public static final RegEntry<StructurePieceType> FACILITY_WING =
            Platform.register(Registries.STRUCTURE_PIECE, "facility_wing",
                    () -> (StructurePieceType.ContextlessType) FacilityWingPiece::new);
    public static final RegEntry<StructurePieceType> ARCHIVE_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "anomalous_archive",
                    () -> (StructurePieceType.ContextlessType) ArchivePiece::new);
    public static final RegEntry<StructurePieceType> LIGHT_CONTAINMENT_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "light_containment",
                    () -> (StructurePieceType.ContextlessType) LightContainmentPiece::new);
    public static final RegEntry<StructurePieceType> INSURGENCY_BUNKER_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "insurgency_bunker",
                    () -> (StructurePieceType.ContextlessType) InsurgencyBunkerPiece::new);
    public static final RegEntry<StructurePieceType> SCP106_CHAMBER_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "scp106_chamber",
                    () -> (StructurePieceType.ContextlessType) Scp106ChamberPiece::new);
    public static final RegEntry<StructurePieceType> SCP096_ISOLATION_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "scp096_isolation",
                    () -> (StructurePieceType.ContextlessType) Scp096IsolationPiece::new);
    public static final RegEntry<StructurePieceType> MEDICAL_WING_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "medical_wing",
                    () -> (StructurePieceType.ContextlessType) MedicalWingPiece::new);
    /**
     * Saved pieces record their piece type id and are looked up by it again when a world loads.
     * Renaming any id string here would leave pieces saved under the old name without a type.
     */
    public static final RegEntry<StructurePieceType> FIELD_OUTPOST_PIECE =
            Platform.register(Registries.STRUCTURE_PIECE, "field_outpost",
                    () -> (StructurePieceType.ContextlessType) FieldOutpostPiece::new);

    /**
     * The class only holds static registrations, so it is never instantiated.
     */
    private ModStructures() {
    }
}
