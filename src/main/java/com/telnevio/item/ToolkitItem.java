/*
 * Provides the server-side steps of a fuse-box repair done with a toolkit in either hand.
 * finishRepair() checks the hand, the reach and the block type, then asks Facility.repairFuse to
 * restore the box. Only on success does it take one durability from the held kit. shock() hurts a
 * player working within the same reach. held() picks the hand, preferring the main hand.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.block.FuseBoxBlock;
import com.telnevio.compat.TooltipList;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.Facility;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** Portable fuse-repair kit: held in either hand, it repairs a fuse box within reach and takes wear
 *  instead of being consumed. */
public class ToolkitItem extends Item {

    public static final float SHOCK_DAMAGE = 2.0f;

    public ToolkitItem(Item.Properties props) {
        super(props);
    }

    /** Completes a repair — restores the fusebox, damages (not consumes) the toolkit. */
    public static boolean finishRepair(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        InteractionHand hand = held(player);
        // A squared distance of 36 means within 6 blocks of the block's centre; if any check
        // fails, the method returns false with nothing changed.
        if (hand == null || player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 36
                || !(level.getBlockState(pos).getBlock() instanceof FuseBoxBlock)) return false;
        boolean fixed = Facility.repairFuse(level, pos);
        if (fixed) {
            // wear the kit, like a tool
            Compat.damageTool(player.getItemInHand(hand), 1, player,
                    hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            Compat.message(player, Component.translatable("message.telnevio.fuse_repaired").withStyle(ChatFormatting.GREEN), true);
        }
        return fixed;
    }

    /** Zaps the player working on the fuse box, if within reach. */
    public static void shock(ServerPlayer player, BlockPos pos) {
        // Uses the same 6-block reach as finishRepair; farther players take no damage and no sound
        // is played.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 36) return;
        player.level().playSound(null, pos, ModSounds.FUSE_SPARK.get(), SoundSource.BLOCKS, 1f, 1.3f);
        // Deals 2.0 magic damage per call, whether or not a toolkit is held.
        Compat.hurt(player, player.damageSources().magic(), SHOCK_DAMAGE);
    }

    private static InteractionHand held(ServerPlayer player) {
        // The main hand wins when both hands hold a toolkit; null means neither does.
        if (player.getMainHandItem().getItem() instanceof ToolkitItem) return InteractionHand.MAIN_HAND;
        if (player.getOffhandItem().getItem() instanceof ToolkitItem) return InteractionHand.OFF_HAND;
        return null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay scp_display, Consumer<Component> scp_out, TooltipFlag flag) {
        List<Component> tooltip = new TooltipList(scp_out);
        tooltip.add(Component.translatable("tooltip.telnevio.toolkit").withStyle(ChatFormatting.GRAY));
    }
}
