// Stand-in for Minecraft's ServerPlayer: declared only, so that the level and server stand-ins compile; players come in a later package.
package net.minecraft.server.level;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class ServerPlayer extends Player {
    protected ServerPlayer(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
