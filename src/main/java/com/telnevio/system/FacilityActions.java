package com.telnevio.system;

import com.telnevio.block.ControlConsoleBlock;
import com.telnevio.entity.DroneEntity;
import com.telnevio.item.ToolkitItem;
import com.telnevio.network.FacilityActionPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server side of the facility interface: routes {@link FacilityActionPayload}s from the
 * client (console buttons, tool results, drone input) to the systems that act on them.
 */
public final class FacilityActions {
    private FacilityActions() {
    }

    /**
     * Unknown action strings fall to the empty default and are ignored.
     */
    public static void handle(ServerPlayer player, FacilityActionPayload payload) {
        ServerLevel level = player.level();
        switch (payload.action()) {
            // The player finished a wiring repair.
            case "wire_done" -> ToolkitItem.finishRepair(player, payload.pos());

            // A live wire shocked them during the repair.
            case "wire_shock" -> ToolkitItem.shock(player, payload.pos());

            // A control-console button.
            case "console" -> {
                ControlConsoleBlock.Action[] actions = ControlConsoleBlock.Action.values();
                // The index comes from the client, so it is bounds-checked against Action.values()
                // before use. Out-of-range values do nothing.
                if (payload.a() >= 0 && payload.a() < actions.length) {
                    ControlConsoleBlock.run(level, payload.pos(), player, actions[payload.a()]);
                }
            }

            // Movement input bits for the player's drone.
            case "drone" -> {
                DroneEntity drone = DroneEntity.of(player);
                if (drone != null) {
                    int keys = payload.a();
                    // Each axis takes a pair of bits: one for +1, one for -1. Both or neither give
                    // 0. For example, keys = 5 gives fwd 1, right 1, up 0.
                    int fwd = ((keys & 1) != 0 ? 1 : 0) - ((keys & 2) != 0 ? 1 : 0);
                    int right = ((keys & 4) != 0 ? 1 : 0) - ((keys & 8) != 0 ? 1 : 0);
                    int up = ((keys & 16) != 0 ? 1 : 0) - ((keys & 32) != 0 ? 1 : 0);
                    // b is sent in tenths, so b = 15 becomes 1.5.
                    drone.control(fwd, right, up, payload.b() / 10.0F);
                }
            }

            // Recall the player's drone.
            case "drone_recall" -> {
                DroneEntity drone = DroneEntity.of(player);
                if (drone != null) {
                    drone.recall();
                }
            }

            default -> {
            }
        }
    }
}
