// Stand-in for Minecraft's AvatarRenderer: the renderer of player-shaped entities, with a humanoid model; extracts the
// pose of each arm from the item in its hand.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.ItemStack;

public abstract class AvatarRenderer<A extends Avatar>
        extends LivingEntityRenderer<A, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> {
    protected AvatarRenderer(EntityRendererProvider.Context context, HumanoidModel<HumanoidRenderState> model,
            float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public void extractRenderState(A avatar, HumanoidRenderState state, float partialTick) {
        super.extractRenderState(avatar, state, partialTick);
        // The main hand is always the right arm here; Minecraft swaps the two poses for a
        // left-handed avatar.
        state.rightArmPose = getArmPose(avatar, avatar.getMainHandItem(), InteractionHand.MAIN_HAND);
        state.leftArmPose = getArmPose(avatar, avatar.getOffhandItem(), InteractionHand.OFF_HAND);
    }

    private static HumanoidModel.ArmPose getArmPose(Avatar avatar, ItemStack stack, InteractionHand hand) {
        // Always null in this stub; Minecraft returns a pose such as EMPTY.
        return null;
    }
}
