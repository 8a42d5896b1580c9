// Stand-in for Minecraft's GoalSelector: keeps a mob's goals by priority; each full tick stops the running goals
// that can't go on and starts those that can be used and whose flags are free or held by a lower-priority goal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<Entry> goals = new LinkedHashSet<>();
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        this.goals.add(new Entry(priority, goal));
    }

    /**
     * There are no disabled flags, so no goal is ever stopped or blocked by one, unlike Minecraft,
     * where a mob can disable its move, jump and look flags.
     */
    public void tick() {
        for (Entry entry : this.goals) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.stop();
            }
        }
        this.lockedFlags.values().removeIf(entry -> !entry.running);
        for (Entry entry : this.goals) {
            if (!entry.running && this.flagsFreeFor(entry) && entry.goal.canUse()) {
                for (Goal.Flag flag : entry.goal.getFlags()) {
                    Entry holder = this.lockedFlags.put(flag, entry);
                    if (holder != null && holder.running) {
                        holder.stop();
                    }
                }
                entry.running = true;
                entry.goal.start();
            }
        }
        this.tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean fullTick) {
        for (Entry entry : this.goals) {
            if (entry.running && (fullTick || entry.goal.requiresUpdateEveryTick())) {
                entry.goal.tick();
            }
        }
    }

    private boolean flagsFreeFor(Entry entry) {
        for (Goal.Flag flag : entry.goal.getFlags()) {
            Entry holder = this.lockedFlags.get(flag);
            if (holder != null && holder.running
                    && (!holder.goal.isInterruptable() || holder.priority <= entry.priority)) {
                return false;
            }
        }
        return true;
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private void stop() {
            this.running = false;
            this.goal.stop();
        }
    }
}
