/*
 * Sends an entity's one-shot animation trigger from the server to nearby players. It builds one
 * payload holding the entity id, the controller name and the animation name. The payload goes to
 * each player in the same server level who is within range.
 */
package com.telnevio.anim;

import com.telnevio.network.AnimTriggerPayload;
import com.telnevio.platform.Platform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Broadcasts one-shot animation triggers to nearby players. */
public final class AnimSync {

	private AnimSync() {}

	public static void sendTrigger(Entity entity, String controller, String animation) {
		// Only a server level has players to send to, so any other level returns without sending
		// anything.
		if (!(entity.level() instanceof ServerLevel level)) return;
		final var payload = new AnimTriggerPayload(entity.getId(), controller, animation);
		for (final ServerPlayer player : level.players()) {
			// Squared distances are compared to avoid a square root: a player more than 160 blocks
			// away (25600 squared) is skipped.
			if (player.distanceToSqr(entity) > 160.0 * 160.0) continue;
			// A failed send to one player is swallowed, so the loop still reaches the remaining
			// players.
			try {
				Platform.sendToPlayer(player, payload);
			} catch (final RuntimeException ignored) {
			}
		}
	}
}
