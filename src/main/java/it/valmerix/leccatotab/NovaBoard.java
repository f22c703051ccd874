/*
 * Boots the plugin. It writes the default config and data.yml, builds the LuckPerms hook and the
 * four managers, wires the command and two listeners, and starts a repeating main-thread task that
 * refreshes the tab list, scoreboard and name tags for every online player. Components receive
 * this plugin and reach each other through the getters below, so every field is set before a
 * listener or the timer can call in. reloadPlugin re-reads config and data and restarts that
 * timer. A separate asynchronous check fetches a page and stores the first version-like number it
 * finds in latestVersion, which the info command reads later.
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class NovaBoard extends JavaPlugin {

    private LuckPermsHook luckPermsHook;
    private DataManager dataManager;
    private TabManager tabManager;
    private ScoreboardManager scoreboardManager;
    private NameTagManager nameTagManager;
    private BukkitTask updateTask;
    private String latestVersion = null;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Passing false leaves an existing data.yml untouched, so stored player data survives
        // restarts; the file is only copied on first run.
        saveResource("data.yml", false);

        luckPermsHook = new LuckPermsHook(this);
        dataManager = new DataManager(this);
        tabManager = new TabManager(this);
        scoreboardManager = new ScoreboardManager(this);
        nameTagManager = new NameTagManager(this);

        TabCommand tabCommand = new TabCommand(this);
        PluginCommand command = getCommand("novaboard");
        // getCommand yields null when the command is not declared for this plugin; the plugin then
        // still enables, just without a working command.
        if (command != null) {
            command.setExecutor(tabCommand);
            command.setTabCompleter(tabCommand);
        }

        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ChatListener(this), this);

        startUpdater();
        // Passing false keeps automatic checks quiet on failure or when no version is found; only
        // the newer-version warning is logged.
        checkUpdates(false);
        getLogger().info("NovaBoard abilitato. Autore: pluginmaker");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that happens before onEnable got far enough to create
        // these objects.
        if (updateTask != null) updateTask.cancel();
        if (dataManager != null) dataManager.save();
        getLogger().info("NovaBoard disabilitato.");
    }

    public void reloadPlugin() {
        reloadConfig();
        dataManager.reload();
        // startUpdater cancels the previous task first, so repeated reloads leave exactly one
        // timer running, now using any changed interval.
        startUpdater();
        // Refreshes everyone right away instead of waiting for the next timer run to show the
        // reloaded settings.
        for (Player p : Bukkit.getOnlinePlayers()) {
            tabManager.update(p);
            scoreboardManager.update(p);
            nameTagManager.updateViewer(p);
        }
    }

    private void startUpdater() {
        if (updateTask != null) updateTask.cancel();
        // The interval is clamped to at least 10 ticks: a configured 5 becomes 10, and a missing
        // key gives 40, which is two seconds at 20 ticks per second.
        long interval = Math.max(10L, getConfig().getLong("update-interval-ticks", 40L));
        // The first run comes after a 20-tick delay; later runs follow every interval ticks on the
        // main thread.
        updateTask = Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
            @Override
            public void run() {
                // The flag is read on every run, so disabling it pauses refreshing without
                // cancelling the task.
                if (!getConfig().getBoolean("enabled", true)) return;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    tabManager.update(p);
                    scoreboardManager.update(p);
                    nameTagManager.updateViewer(p);
                }
            }
        }, 20L, interval);
    }

    public void checkUpdates(final boolean manual) {
        // This flag is also checked on manual calls, so when it is off a requested check does
        // nothing beyond the caller's own reply.
        if (!getConfig().getBoolean("update-checker.enabled", true)) return;
        // The request runs off the main thread so that waiting on the network, up to 5 seconds to
        // connect and 5 per read, cannot stall the server.
        Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(getConfig().getString("update-checker.hangar-url", "https://updates.example/NovaBoard"));
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    con.setRequestProperty("User-Agent", "NovaBoard UpdateChecker");
                    String line;
                    String html = "";
                    // Lines are joined without separators, so the pattern in findVersion sees the
                    // whole page as one string.
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                        while ((line = br.readLine()) != null) html += line;
                    }
                    String current = getDescription().getVersion();
                    String found = findVersion(html);
                    if (found != null) {
                        latestVersion = found;
                        // This is case-insensitive string equality, not a numeric comparison, so
                        // any difference, including an older version on the page, logs the
                        // warning.
                        if (!found.equalsIgnoreCase(current)) {
                            getLogger().warning("A new NovaBoard update is available! Current: " + current + " Latest: " + found + " Download: " + url);
                        }
                    }
                    if (manual && found == null) {
                        getLogger().info("Update check completed, but latest version could not be detected from Hangar page.");
                    }
                } catch (Exception e) {
                    // Errors from automatic checks are discarded; only a manual check reports them
                    // to the log.
                    if (manual) getLogger().warning("Update check failed: " + e.getMessage());
                }
            }
        });
    }

    // Takes the first "version ... x.y[.z]" occurrence found in the page text
    private String findVersion(String html) {
        if (html == null) return null;
        // The pattern matches "version" in any case, then up to 20 non-digit characters, then two
        // or three dot-separated numbers. For example "Version: 2.4.1-beta" yields "2.4.1", while
        // "version 3" does not match because a dot is required.
        Matcher m = Pattern.compile("(?i)version[^0-9]{0,20}([0-9]+\\.[0-9]+(?:\\.[0-9]+)?)").matcher(html);
        return m.find() ? m.group(1) : null;
    }

    public String getLatestVersion() { return latestVersion; }
    public LuckPermsHook getLuckPermsHook() { return luckPermsHook; }
    public DataManager getDataManager() { return dataManager; }
    public TabManager getTabManager() { return tabManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public NameTagManager getNameTagManager() { return nameTagManager; }

    /**
     * Falls back to the "default" group when the name is null or blank, or when it has no priority
     * entry; 0 is returned when default has none either. For example, with groups.vip.priority set
     * to 50, "vip" gives 50, and an unlisted "staff" gets default's priority.
     */
    public int groupPriority(String group) {
        if (group == null || group.trim().isEmpty()) group = "default";
        if (!getConfig().contains("groups." + group + ".priority")) group = "default";
        return getConfig().getInt("groups." + group + ".priority", 0);
    }
}
