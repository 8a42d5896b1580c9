/*
 * Launches the player's drone on right-click, or reconnects to the one already flying, and shows
 * its battery in the tooltip. The battery left is the stack's max damage minus damage. launch
 * turns that battery into a flight time for a new DroneEntity; if the pilot already has a drone
 * flying, it reuses that one without touching the stack. In both cases the server sends the pilot
 * a FacilityPayload with the drone's entity id and battery.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.entity.DroneEntity;
import com.telnevio.network.FacilityPayload;
import com.telnevio.network.ModNetwork;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** Recon drone: launch it to inspect remotely. */
public class DroneItem extends Item {
    /** Battery reads as durability. */
    public static final int BATTERY_SECONDS = 180;

    public DroneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server launches; the client returns SUCCESS without knowing whether a drone
        // took off.
        if (player instanceof ServerPlayer server) launch(server, stack);
        return InteractionResult.SUCCESS;
    }

    /** Uses the EXISTING flying drone when there is one; only a fresh drone
     *  consumes the item. */
    public static DroneEntity launch(ServerPlayer pilot, ItemStack stack) {
        DroneEntity flying = DroneEntity.of(pilot);
        // A second use while a drone is flying only sends the payload again, so the stack is
        // neither checked nor used up.
        if (flying != null) {
            ModNetwork.sendTo(pilot,
                new FacilityPayload("drone", BlockPos.ZERO, flying.getId(), flying.battery()));
            return flying;
        }
        int charge = stack.getMaxDamage() - stack.getDamageValue();
        // A flat battery stops the launch with a red message and keeps the item.
        if (charge <= 0) {
            Compat.message(pilot,
                Component.translatable("message.telnevio.drone_flat").withStyle(ChatFormatting.RED), true);
            return null;
        }
        // Charge is counted in seconds and turned into ticks at 20 per second: a charge of 180
        // gives 3600 ticks.
        DroneEntity drone = DroneEntity.launch(pilot, charge * 20);
        // If DroneEntity.launch returns null, the item is kept and null goes back to the caller.
        if (drone != null) {
            stack.shrink(1);
            // Tell the client the feed exists.
            ModNetwork.sendTo(pilot,
                new FacilityPayload("drone", BlockPos.ZERO, drone.getId(), drone.battery()));
        }
        return drone;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        List<Component> tooltip = new TooltipList(out);
        // The tooltip shows the same max-damage-minus-damage charge that launch reads.
        tooltip.add(Component.translatable("tooltip.telnevio.recon_drone",
            stack.getMaxDamage() - stack.getDamageValue()).withStyle(ChatFormatting.GRAY));
    }
}
