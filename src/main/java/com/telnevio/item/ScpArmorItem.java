package com.telnevio.item;

import com.telnevio.compat.TooltipList;
import com.telnevio.registry.ModArmorMaterials;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * SCP-tier armor: humanoid armor of a mod material with a per-piece model set
 * and a sanity protection value; the worn pieces' values are summed by
 * {@link #sanityProtection(LivingEntity)}.
 */
public class ScpArmorItem extends Item {

    private final ModArmorMaterials.Material material;
    private final ArmorPiece piece;

    public ScpArmorItem(ModArmorMaterials.Material material, ArmorPiece piece, Item.Properties properties) {
        super(properties.humanoidArmor(material.vanilla(), piece.vanilla()));
        this.material = material;
        this.piece = piece;
    }

    public ArmorPiece piece() {
        return piece;
    }

    public boolean isHazmat() {
        return material == ModArmorMaterials.HAZMAT;
    }

    /** Model set name, taken from the material. */
    public String modelSet() {
        return material.name;
    }

    /**
     * Sanity protection contributed by this single piece. Hazmat pieces give
     * more than the other materials; Class-D gear contributes nothing.
     */
    public float pieceProtection() {
        // Class-D returns before the hazmat check, so all its pieces give zero.
        if (material == ModArmorMaterials.CLASS_D) return 0f;
        boolean hazmat = isHazmat();
        return switch (piece) {
            case HELMET -> hazmat ? 0.20f : 0.15f;
            case CHESTPLATE -> hazmat ? 0.20f : 0.15f;
            case LEGGINGS -> hazmat ? 0.12f : 0.09f;
            // The default branch covers boots. A full hazmat set sums to 0.20+0.20+0.12+0.08 =
            // 0.60, and a full set of any other material to 0.45.
            default -> hazmat ? 0.08f : 0.06f;
        };
    }

    /** Summed protection of the worn SCP armor pieces, capped at 60%. */
    public static float sanityProtection(LivingEntity entity) {
        float total = 0f;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (entity.getItemBySlot(slot).getItem() instanceof ScpArmorItem armor) total += armor.pieceProtection();
        }
        // Even a full hazmat set only reaches the 0.6 cap, so no mix of pieces can exceed 60%.
        return Math.min(0.6f, total);
    }

    /** Whether all four armor slots hold hazmat pieces. */
    public static boolean hasFullHazmat(LivingEntity entity) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // An empty slot or a non-SCP item fails the check just like a non-hazmat piece.
            if (!(entity.getItemBySlot(slot).getItem() instanceof ScpArmorItem armor) || !armor.isHazmat()) return false;
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay scp_display, Consumer<Component> scp_out, TooltipFlag flag) {
        List<Component> tooltip = new TooltipList(scp_out);
        tooltip.add(Component.translatable("tooltip.telnevio.sanity_protection",
                Math.round(pieceProtection() * 100)).withStyle(ChatFormatting.DARK_AQUA));
        if (isHazmat())
            tooltip.add(Component.translatable("tooltip.telnevio.hazmat_set").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
