// Stand-in for Minecraft's Player: declared only (with its constructor), so that the entity and item stand-ins compile.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {
    protected Player(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
