// Stand-in for the Bukkit API's BukkitScheduler: tasks run on the main thread as the server's ticks
// pass, asynchronous ones on a thread of their own.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, -1L);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1L);
    }

    /** The first run comes after delay ticks (at least the next tick), then one every period ticks. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, currentTick + Math.max(1L, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t = new BukkitTask(plugin, task, 0L, -1L);
        Thread thread = new Thread(() -> { if (!t.cancelled) task.run(); }, plugin.getName() + " async task");
        thread.setDaemon(true);
        thread.start();
        return t;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        for (BukkitTask t : tasks) if (t.owner == plugin) t.cancel();
    }

    /** One server tick: runs every task that is due, in the order they were scheduled. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(t -> t.cancelled);
            for (BukkitTask t : tasks) if (t.nextTick <= currentTick) due.add(t);
        }
        for (BukkitTask t : due) {
            if (t.cancelled) continue;
            t.task.run();
            synchronized (this) {
                if (t.period > 0) t.nextTick = currentTick + t.period;
                else tasks.remove(t);
            }
        }
    }

    public synchronized long getCurrentTick() { return currentTick; }
}
