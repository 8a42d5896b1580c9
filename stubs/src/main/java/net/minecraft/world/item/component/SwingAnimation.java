// Stand-in for Minecraft's SwingAnimation: how an arm swing is shown; no animation.
package net.minecraft.world.item.component;

public final class SwingAnimation {
    public static final SwingAnimation DEFAULT = new SwingAnimation();

    private SwingAnimation() {
    }
}
