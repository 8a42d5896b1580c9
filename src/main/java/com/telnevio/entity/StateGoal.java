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
        // The selector sees these flags; the inner goal's own flags are not copied.
        m_7021_(flags);
    }

    @Override
    public boolean m_8036_() {
        // The predicate is tested first, so the inner check and its side effects, such as a scan
        // counter, do not run while disabled.
        return active.getAsBoolean() && inner.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        // A predicate turning false ends a running inner goal and triggers its stop hook.
        return active.getAsBoolean() && inner.m_8045_();
    }

    @Override
    public void m_8056_() {
        inner.m_8056_();
    }

    @Override
    public void m_8041_() {
        inner.m_8041_();
    }

    @Override
    public boolean m_183429_() {
        return inner.m_183429_();
    }

    @Override
    public void m_8037_() {
        inner.m_8037_();
    }
}
