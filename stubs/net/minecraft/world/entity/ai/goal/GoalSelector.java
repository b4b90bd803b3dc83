/*
 * Stand-in for Minecraft's GoalSelector (stubs/, not the game): each tick stops goals that cannot
 * continue, starts the usable ones, then ticks the running ones in priority order. A goal starts
 * only when each of its flags is free or held by a running goal that is interruptible and has a
 * larger priority number, which it then stops.
 */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    /** addGoal. */
    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** removeAllGoals: running ones are stopped first. */
    public void m_262460_(Predicate<Goal> filter) {
        availableGoals.removeIf(w -> {
            if (!filter.test(w.m_26015_())) return false;
            w.m_8041_();
            return true;
        });
    }

    /** getAvailableGoals. */
    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }

    /** getRunningGoals. */
    public Stream<WrappedGoal> m_25386_() {
        return new ArrayList<>(availableGoals).stream().filter(WrappedGoal::isRunning);
    }

    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        for (WrappedGoal w : goals) {
            if (w.isRunning() && !w.m_8045_()) w.m_8041_();
        }
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : goals) {
            if (w.isRunning() || !availableGoals.contains(w)) continue;
            List<WrappedGoal> holders = goals.stream()
                    .filter(o -> o.isRunning() && !Collections.disjoint(o.getFlags(), w.getFlags())).toList();
            if (holders.stream().allMatch(o -> o.isInterruptable() && o.getPriority() > w.getPriority()) && w.m_8036_()) {
                holders.forEach(WrappedGoal::m_8041_);
                w.m_8056_();
            }
        }
        for (WrappedGoal w : goals) {
            if (w.isRunning()) w.m_8037_();
        }
    }
}
