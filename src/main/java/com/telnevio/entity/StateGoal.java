/*
 * Gates a mob AI goal behind a predicate that is checked before starting and while running, and
 * forwards lifecycle calls to the wrapped goal.
 */
package com.telnevio.entity;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.ai.goal.Goal;

/** Wraps a goal with a runtime enable predicate: the inner goal only runs while it holds. */
public final class StateGoal extends Goal {
    private final Goal inner;
    private final BooleanSupplier active;

    public StateGoal(Goal inner, BooleanSupplier active, EnumSet<Goal.Flag> flags) {
        this.inner = inner;
        this.active = active;
        // The inner goal's own flags are never read, so these must match it.
        setFlags(flags);
    }

    @Override
    public boolean canUse() {
        // The predicate is checked first, so while it is false the inner canUse is skipped.
        return active.getAsBoolean() && inner.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        // A false predicate ends a running goal.
        return active.getAsBoolean() && inner.canContinueToUse();
    }

    @Override
    public void start() {
        inner.start();
    }

    @Override
    public void stop() {
        inner.stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return inner.requiresUpdateEveryTick();
    }

    @Override
    public void tick() {
        inner.tick();
    }
}
