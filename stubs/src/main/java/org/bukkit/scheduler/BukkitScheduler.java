// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server thread, counted in ticks; the host calls tick() 20 times a second. */
public final class BukkitScheduler {
    private static final class Task {
        final Runnable run;
        final long period;
        long due;

        Task(Runnable run, long due, long period) {
            this.run = run;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long current;

    public void runTask(Plugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 0L, 0L);
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0L);
    }

    /** A period of 0 or less runs the task once. The earliest run is the next tick. */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, current + Math.max(1L, delay), period));
    }

    /** Host: one server tick. */
    public void tick() {
        current++;
        for (Task t : List.copyOf(tasks)) {
            if (t.due > current) continue;
            if (t.period > 0) t.due += t.period;
            else tasks.remove(t);
            t.run.run();
        }
    }
}
