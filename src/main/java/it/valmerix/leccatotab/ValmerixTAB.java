/*
 * Sets up the plugin and drives its periodic display refresh. On enable it writes default files,
 * builds the LuckPerms hook, data store and three display managers, wires the tab command and two
 * listeners, then starts a repeating task. Each run of that task updates the tab list, scoreboard
 * and name tags for every online player. The managers receive the plugin and read config through
 * it. Reload rereads config and data, restarts the timer with any new interval and refreshes
 * everyone at once.
 */
package it.valmerix.leccatotab;

import it.valmerix.leccatotab.command.TabCommand;
import it.valmerix.leccatotab.hook.LuckPermsHook;
import it.valmerix.leccatotab.listener.ChatListener;
import it.valmerix.leccatotab.listener.PlayerListener;
import it.valmerix.leccatotab.manager.DataManager;
import it.valmerix.leccatotab.manager.NameTagManager;
import it.valmerix.leccatotab.manager.ScoreboardManager;
import it.valmerix.leccatotab.manager.TabManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class ValmerixTAB extends JavaPlugin {
    private LuckPermsHook luckPermsHook;
    private DataManager dataManager;
    private TabManager tabManager;
    private ScoreboardManager scoreboardManager;
    private NameTagManager nameTagManager;
    private BukkitTask updateTask;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Passing false keeps an existing data.yml rather than overwriting stored data on each
        // start.
        saveResource("data.yml", false);
        luckPermsHook = new LuckPermsHook(this);
        dataManager = new DataManager(this);
        tabManager = new TabManager(this);
        scoreboardManager = new ScoreboardManager(this);
        nameTagManager = new NameTagManager(this);
        TabCommand tabCommand = new TabCommand(this);
        PluginCommand command = getCommand("tab");
        // getCommand returns null when the command is not declared in plugin.yml, and the plugin
        // then runs without it.
        if (command != null) { command.setExecutor(tabCommand); command.setTabCompleter(tabCommand); }
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ChatListener(this), this);
        startUpdater();
        getLogger().info("ValmerixTAB abilitato. Autore: example-dev");
    }

    @Override
    public void onDisable() {
        if (updateTask != null) updateTask.cancel();
        if (dataManager != null) dataManager.save();
        getLogger().info("ValmerixTAB disabilitato.");
    }

    public void reloadPlugin() {
        reloadConfig();
        dataManager.reload();
        startUpdater();
        for (Player p : Bukkit.getOnlinePlayers()) {
            tabManager.update(p); scoreboardManager.update(p); nameTagManager.updateViewer(p);
        }
    }

    private void startUpdater() {
        // Cancelling first stops repeated reloads from stacking several timers.
        if (updateTask != null) updateTask.cancel();
        // A configured 5 is raised to 10, and an absent key gives 40 ticks.
        long interval = Math.max(10L, getConfig().getLong("update-interval-ticks", 40));
        updateTask = Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Checked on every run, so a disabled setting only skips refreshes while the timer
            // keeps running.
            if (!getConfig().getBoolean("enabled", true)) return;
            for (Player p : Bukkit.getOnlinePlayers()) {
                tabManager.update(p); scoreboardManager.update(p); nameTagManager.updateViewer(p);
            }
        }, 20L, interval);
    }

    public LuckPermsHook getLuckPermsHook() { return luckPermsHook; }
    public DataManager getDataManager() { return dataManager; }
    public TabManager getTabManager() { return tabManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public NameTagManager getNameTagManager() { return nameTagManager; }

    public int groupPriority(String group) {
        if (group == null || group.isBlank()) group = "default";
        // Unknown or blank groups use default's priority, and with no default entry the result is
        // 0.
        if (!getConfig().contains("groups." + group + ".priority")) group = "default";
        return getConfig().getInt("groups." + group + ".priority", 0);
    }
}
