// Stand-in for Minecraft's CollisionContext: the context a shape is asked in; carries nothing.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
