// Stand-in for Minecraft's HumanoidRenderState: a humanoid's extracted state, keeping its worn armour stacks and the
// poses of its arms.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends EntityRenderState {
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack legsEquipment = ItemStack.EMPTY;
    public ItemStack feetEquipment = ItemStack.EMPTY;
    public HumanoidModel.ArmPose rightArmPose;
    public HumanoidModel.ArmPose leftArmPose;
}
