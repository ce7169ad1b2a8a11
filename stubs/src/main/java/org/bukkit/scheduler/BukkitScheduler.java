// Stand-in for the Paper/Bukkit server API, which no registry here serves.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    /** A delay of 0 runs the task on the next tick, as on a server. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, now + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** Runs the tasks due on the next game tick; a task without a period runs once. */
    public void tick() {
        now++;
        for (BukkitTask t : List.copyOf(tasks)) {
            if (t.cancelled || t.next > now) continue;
            if (t.period > 0) t.next += t.period;
            else t.cancelled = true;
            t.task.run();
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
