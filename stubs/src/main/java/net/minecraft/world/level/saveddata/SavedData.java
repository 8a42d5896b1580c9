// Stand-in for Minecraft's SavedData: keeps whether the data changed since it was saved.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        dirty = true;
    }
}
