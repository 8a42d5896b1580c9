// Stand-in for Minecraft's TamableAnimal: keeps whether it is tame and who owns it.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private LivingEntity owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public void tame(Player player) {
        this.owner = player;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity != null && entity == this.owner;
    }
}
