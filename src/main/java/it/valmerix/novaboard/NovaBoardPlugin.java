/*
 * Keeps a per-player sidebar, tab-list names, tab header and footer, nametag teams and chat lines
 * filled from config templates. The templates are filled from player state, server figures,
 * LuckPerms (reached by reflection) and PlaceholderAPI when that plugin is enabled. Each viewer
 * owns a Scoreboard kept in a map by UUID. A repeating task and join events call updatePlayer,
 * which rebuilds that board's teams, list name, header and footer, and sidebar according to the
 * config toggles. Chat is taken from the async event, formatted there and resent on the main
 * thread. Commands reload the config, print info or credits, or start an asynchronous update
 * check.
 */
package it.valmerix.novaboard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class NovaBoardPlugin extends JavaPlugin implements Listener {

    /**
     * One board per player, created lazily by getBoard and removed on quit; the same board is
     * reused by every refresh, which rebuilds its teams and objective in place.
     */
    private final Map<UUID, Scoreboard> boards = new HashMap<UUID, Scoreboard>();
    /**
     * Held so startUpdater can cancel the previous timer before scheduling a new one, which keeps
     * a reload from stacking two refresh loops.
     */
    private BukkitTask task;

    public void onEnable() {
        // The default config is written before anything reads settings, so the refresh interval
        // and toggles below have values on a first start.
        saveDefaultConfig();
        Bukkit.getPluginManager().registerEvents(this, this);
        startUpdater();
        // Passing false means the check only logs when it finds a differing version and stays
        // silent on no change or failure.
        checkUpdates(false);
        getLogger().info("NovaBoard enabled. Developed by Example Dev.");
    }

    public void onDisable() {
        if (task != null) task.cancel();
        // Every online player is switched back to the server's main scoreboard; a failure for one
        // player is swallowed so the loop still reaches the rest.
        for (Player p : Bukkit.getOnlinePlayers()) {
            try { p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard()); } catch (Throwable ignored) {}
        }
        boards.clear();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        final Player p = event.getPlayer();
        // Ten ticks later every viewer is refreshed, so boards of players already online gain a
        // team entry for the newcomer, not just the newcomer's own board.
        Bukkit.getScheduler().runTaskLater(this, new Runnable() {
            public void run() { updateAll(); }
        }, 10L);
        // Builds the joining player's own board at once, before the delayed full refresh.
        updatePlayer(p);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only the quitting player's board is dropped; other viewers' boards keep that player's
        // team until their next refresh unregisters all nb teams.
        boards.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // With the chat prefix disabled the event is left alone and the server formats chat
        // itself.
        if (!getConfig().getBoolean("settings.chat-prefix-enabled", true)) return;

        // The event is cancelled so the server does not send its own copy. Because ignoreCancelled
        // is true, a message that an earlier listener cancelled is not rebroadcast.
        event.setCancelled(true);

        final Player player = event.getPlayer();
        final String message = event.getMessage();
        // Copied on the chat thread so the main-thread task sends to the recipients as they were
        // when the event fired.
        final List<Player> recipients = new ArrayList<Player>(event.getRecipients());
        // Formatting, including PlaceholderAPI and LuckPerms lookups, runs on the asynchronous
        // chat thread; only the sending is moved to the main thread.
        final String formatted = buildChatMessage(player, message);

        Bukkit.getScheduler().runTask(this, new Runnable() {
            public void run() {
                for (Player recipient : recipients) {
                    recipient.sendMessage(formatted);
                }
                // The console gets its own copy because the cancelled event is not shown there.
                Bukkit.getConsoleSender().sendMessage(formatted);
            }
        });
    }

    /**
     * Prefix and name are first merged into one token so an empty prefix leaves no stray space:
     * with the default format and prefix "" the result starts "Steve &8»", and with prefix
     * "&c[Admin] " it is trimmed and becomes "&c[Admin] Steve".
     */
    private String buildChatMessage(Player player, String message) {
        String fmt = getConfig().getString("formats.chat", "%prefix% %player_name% &8» &f%message%");
        String prefix = cleanPrefix(getPrefix(player));
        String playerName = player.getName();
        String prefixName = joinPrefixName(prefix, playerName);

        // Collapses each spelling of prefix-then-name, with or without a space between, into the
        // single %prefix_player% token before any value is substituted.
        fmt = fmt.replace("%luckperms_prefix% %player_name%", "%prefix_player%")
                .replace("%luckperms_prefix%%player_name%", "%prefix_player%")
                .replace("%prefix% %player_name%", "%prefix_player%")
                .replace("%prefix%%player_name%", "%prefix_player%")
                .replace("%prefix% %player%", "%prefix_player%")
                .replace("%prefix%%player%", "%prefix_player%");

        // Tokens that were not part of a prefix-name pair are then filled one by one with the
        // trimmed prefix and the name.
        fmt = fmt.replace("%prefix_player%", prefixName)
                .replace("%luckperms_prefix%", prefix)
                .replace("%prefix%", prefix)
                .replace("%player_name%", playerName)
                .replace("%player%", playerName);

        // apply fills the remaining placeholders and hands the whole format to PlaceholderAPI.
        fmt = apply(player, fmt);
        // The message is inserted after placeholder expansion so player text is never resolved as placeholders
        fmt = fmt.replace("%message%", message);
        // Colour codes are translated after the message is inserted, so & codes typed by the
        // player are translated too.
        return color(fmt);
    }

    private void startUpdater() {
        if (task != null) task.cancel();
        // The interval is floored at 20 ticks: a configured 5 becomes 20, and the default is 40.
        long ticks = Math.max(20L, getConfig().getLong("settings.refresh-ticks", 40L));
        // The first refresh runs 20 ticks after scheduling, then every ticks interval.
        task = Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
            public void run() { updateAll(); }
        }, 20L, ticks);
    }

    private void updateAll() {
        // Each viewer's updateTeams walks every online player, so one pass touches about n×n team
        // entries for n players.
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            updatePlayer(viewer);
        }
    }

    private void updatePlayer(Player viewer) {
        Scoreboard board = getBoard(viewer);
        // Teams are built when either nametags or tab is on, because the tab order comes from team
        // names even when tags carry no prefix.
        if (getConfig().getBoolean("settings.nametag-enabled", true) || getConfig().getBoolean("settings.tab-enabled", true)) {
            updateTeams(viewer, board);
        }
        if (getConfig().getBoolean("settings.tab-enabled", true)) {
            updateListName(viewer);
            updateHeaderFooter(viewer);
        }
        if (getConfig().getBoolean("settings.scoreboard-enabled", true)) {
            updateSidebar(viewer, board);
        } else {
            // With the sidebar off the board is still assigned, so the viewer sees the teams built
            // above.
            viewer.setScoreboard(board);
        }
    }

    private Scoreboard getBoard(Player player) {
        Scoreboard board = boards.get(player.getUniqueId());
        if (board == null) {
            board = Bukkit.getScoreboardManager().getNewScoreboard();
            boards.put(player.getUniqueId(), board);
        }
        return board;
    }

    private void updateTeams(Player viewer, Scoreboard board) {
        // The team list is copied before unregistering so the collection being looped over is not
        // changed; teams whose names do not start with nb are left in place.
        for (Team oldTeam : new ArrayList<Team>(board.getTeams())) {
            if (oldTeam.getName().startsWith("nb")) {
                try { oldTeam.unregister(); } catch (Throwable ignored) {}
            }
        }

        List<Player> sorted = new ArrayList<Player>(Bukkit.getOnlinePlayers());
        // Sorts by the group's index in groups-order, then by name ignoring case; with
        // groups-order [admin, mod], admin is 0, mod is 1, and an unlisted group is 2 + 100 = 102,
        // so it sorts after both.
        Collections.sort(sorted, new Comparator<Player>() {
            public int compare(Player a, Player b) {
                int pa = getGroupPriority(getGroup(a));
                int pb = getGroupPriority(getGroup(b));
                if (pa != pb) return pa - pb;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        // With nametags disabled the teams only keep the tab order, so they carry no prefix or suffix.
        boolean tags = getConfig().getBoolean("settings.nametag-enabled", true);
        // Team names carry the sort position so the tab list follows group order
        int order = 0;
        for (Player target : sorted) {
            String group = safeTeamKey(getGroup(target));
            // The first player in group "vip+" gets "nb000vip"; the counter fills the fourth and
            // fifth characters, so it survives the cut to 16 and stays unique per player.
            String teamName = limit("nb" + String.format("%03d", order++) + group, 16);
            Team team = board.getTeam(teamName);
            // All nb teams were unregistered above, so this normally registers a fresh team.
            if (team == null) team = board.registerNewTeam(teamName);
            // Runs of spaces from an empty prefix or suffix are collapsed and trimmed before
            // colouring.
            String prefix = tags ? oneSpace(apply(target, getConfig().getString("formats.nametag-prefix", "%prefix%"))) : "";
            String suffix = tags ? oneSpace(apply(target, getConfig().getString("formats.nametag-suffix", "%suffix%"))) : "";

            // The 16-character cap is applied after colour translation, so § codes count toward
            // it; setter errors are swallowed.
            try { team.setPrefix(limit(color(prefix), 16)); } catch (Throwable ignored) {}
            try { team.setSuffix(limit(color(suffix), 16)); } catch (Throwable ignored) {}

            // The player is added by name; if addEntry throws, addPlayer is tried instead.
            try {
                if (!team.hasEntry(target.getName())) team.addEntry(target.getName());
            } catch (Throwable legacy) {
                try { team.addPlayer(target); } catch (Throwable ignored) {}
            }
        }
        viewer.setScoreboard(board);
    }

    private void updateListName(Player player) {
        // A template "%prefix% %player_name%" with an empty prefix gives " Steve", which oneSpace
        // trims to "Steve".
        String name = oneSpace(apply(player, getConfig().getString("formats.tab-name", "%prefix% %player_name%")));
        name = color(name);
        // The list name is cut to 64 characters after colouring.
        try { player.setPlayerListName(limit(name, 64)); } catch (Throwable ignored) {}
    }

    private void updateHeaderFooter(Player player) {
        // Looked up by reflection since older servers lack this method
        try {
            // Each config line is filled separately and joined with newlines; colour is translated
            // on the joined text.
            String header = joinLines(getConfig().getStringList("tab.header"), player);
            String footer = joinLines(getConfig().getStringList("tab.footer"), player);
            Method m = player.getClass().getMethod("setPlayerListHeaderFooter", String.class, String.class);
            m.invoke(player, color(header), color(footer));
        } catch (Throwable ignored) {}
    }

    private void updateSidebar(Player player, Scoreboard board) {
        // The objective is dropped and recreated each refresh because entries are keyed by the
        // line text, so lines whose text changed would otherwise stay behind.
        Objective old = board.getObjective("novaboard");
        if (old != null) old.unregister();

        // The dummy criterion means scores change only when this code sets them.
        Objective obj = board.registerNewObjective("novaboard", "dummy");
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        obj.setDisplayName(limit(color(apply(player, getConfig().getString("scoreboard.title", "&b&lNova"))), 32));
        tryHideNumbers(obj);

        List<String> lines = getConfig().getStringList("scoreboard.lines");
        // Scores count down from the line count so the first config line shows at the top: three
        // lines get 3, 2 and 1.
        int score = lines.size();
        int blank = 0;
        for (String raw : lines) {
            String line = color(oneSpace(apply(player, raw)));
            // A line that is empty once colours are stripped is swapped for a distinct colour-only
            // string, since equal entry texts would share one score.
            if (ChatColor.stripColor(line).trim().isEmpty()) {
                line = invisibleBlank(blank++);
            }
            // Entries are cut to 40 characters.
            obj.getScore(limit(line, 40)).setScore(score--);
        }
        player.setScoreboard(board);
    }

    // Hides the score numbers on servers whose API offers NumberFormat
    private void tryHideNumbers(Objective obj) {
        try {
            // When the NumberFormat class is absent the lookup throws, the error is swallowed and
            // the numbers stay visible.
            Class<?> nf = Class.forName("org.bukkit.scoreboard.number.NumberFormat");
            Object blank = nf.getMethod("blank").invoke(null);
            obj.getClass().getMethod("setNumberFormat", nf).invoke(obj, blank);
        } catch (Throwable ignored) {}
    }

    /**
     * Joins filled lines with a newline between them and none after the last; an empty list gives
     * "".
     */
    private String joinLines(List<String> lines, Player player) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(apply(player, lines.get(i)));
        }
        return sb.toString();
    }

    /**
     * LuckPerms values are inserted first and PlaceholderAPI runs last over the whole text, so
     * placeholders inside a prefix are expanded as well.
     */
    private String apply(Player player, String text) {
        if (text == null) return "";
        String prefix = getPrefix(player);
        String suffix = getSuffix(player);
        String group = getGroup(player);

        text = text.replace("%player_name%", player.getName())
                .replace("%player%", player.getName())
                .replace("%prefix%", prefix)
                .replace("%suffix%", suffix)
                .replace("%group%", group)
                .replace("%luckperms_prefix%", prefix)
                .replace("%luckperms_suffix%", suffix)
                .replace("%luckperms_primary_group_name%", group)
                .replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("%max_players%", String.valueOf(Bukkit.getMaxPlayers()))
                .replace("%world%", player.getWorld().getName())
                .replace("%x%", String.valueOf(player.getLocation().getBlockX()))
                .replace("%y%", String.valueOf(player.getLocation().getBlockY()))
                .replace("%z%", String.valueOf(player.getLocation().getBlockZ()))
                .replace("%ping%", String.valueOf(getPing(player)))
                .replace("%tps%", getTps())
                .replace("%ram_used%", String.valueOf((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L / 1024L))
                .replace("%ram_max%", String.valueOf(Runtime.getRuntime().maxMemory() / 1024L / 1024L));

        return papi(player, text);
    }

    /**
     * Tries PlaceholderAPI first; a result equal to the raw token means no expansion happened, so
     * LuckPerms' cached metadata is read by reflection, and "" is returned when both give nothing.
     */
    private String getPrefix(Player p) {
        String papi = papi(p, "%luckperms_prefix%");
        if (papi != null && !papi.equals("%luckperms_prefix%")) return papi;
        Object meta = luckMeta(p);
        if (meta != null) {
            try {
                Object v = meta.getClass().getMethod("getPrefix").invoke(meta);
                return v == null ? "" : String.valueOf(v);
            } catch (Throwable ignored) {}
        }
        return "";
    }

    private String getSuffix(Player p) {
        String papi = papi(p, "%luckperms_suffix%");
        if (papi != null && !papi.equals("%luckperms_suffix%")) return papi;
        Object meta = luckMeta(p);
        if (meta != null) {
            try {
                Object v = meta.getClass().getMethod("getSuffix").invoke(meta);
                return v == null ? "" : String.valueOf(v);
            } catch (Throwable ignored) {}
        }
        return "";
    }

    /**
     * Falls back to "default" when PlaceholderAPI leaves the token unchanged and LuckPerms is
     * missing, fails or has no loaded user.
     */
    private String getGroup(Player p) {
        String papi = papi(p, "%luckperms_primary_group_name%");
        if (papi != null && !papi.equals("%luckperms_primary_group_name%")) return papi;
        try {
            Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object api = provider.getMethod("get").invoke(null);
            Object userManager = api.getClass().getMethod("getUserManager").invoke(api);
            Object user = userManager.getClass().getMethod("getUser", UUID.class).invoke(userManager, p.getUniqueId());
            if (user == null) return "default";
            return String.valueOf(user.getClass().getMethod("getPrimaryGroup").invoke(user));
        } catch (Throwable ignored) {}
        return "default";
    }

    /**
     * Walks provider, user manager, user, cached data and metadata by reflection; returns null
     * when the user is not loaded or any step throws.
     */
    private Object luckMeta(Player p) {
        try {
            Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object api = provider.getMethod("get").invoke(null);
            Object userManager = api.getClass().getMethod("getUserManager").invoke(api);
            Object user = userManager.getClass().getMethod("getUser", UUID.class).invoke(userManager, p.getUniqueId());
            if (user == null) return null;
            Object cachedData = user.getClass().getMethod("getCachedData").invoke(user);
            return cachedData.getClass().getMethod("getMetaData").invoke(cachedData);
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Returns the text unchanged when PlaceholderAPI is not enabled or the reflective call fails,
     * and "" for null.
     */
    private String papi(Player player, String text) {
        if (text == null) return "";
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) return text;
        try {
            Class<?> cls = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            Method method = cls.getMethod("setPlaceholders", Player.class, String.class);
            return (String) method.invoke(null, player, text);
        } catch (Throwable ignored) {}
        return text;
    }

    private String cleanPrefix(String prefix) {
        if (prefix == null) return "";
        return prefix.trim();
    }

    private String joinPrefixName(String prefix, String playerName) {
        prefix = prefix == null ? "" : prefix.trim();
        playerName = playerName == null ? "" : playerName.trim();
        if (prefix.length() == 0) return playerName;
        return prefix + " " + playerName;
    }

    /**
     * Returns the group's position in groups-order, matched ignoring case, or the list size plus
     * 100 for any unlisted group; null counts as default.
     */
    private int getGroupPriority(String group) {
        if (group == null) group = "default";
        List<String> order = getConfig().getStringList("groups-order");
        for (int i = 0; i < order.size(); i++) {
            if (group.equalsIgnoreCase(order.get(i))) return i;
        }
        return order.size() + 100;
    }

    /**
     * Reads the ping field from the server implementation's handle object; any missing method or
     * field gives 0.
     */
    private int getPing(Player player) {
        try {
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            Object ping = handle.getClass().getField("ping").get(handle);
            return ((Integer) ping).intValue();
        } catch (Throwable ignored) {}
        return 0;
    }

    /**
     * Formats the first value returned by getTPS to one decimal, so 19.987 becomes "20.0"; "20.0"
     * is also the fallback when the method is absent.
     */
    private String getTps() {
        try {
            double[] tps = (double[]) Bukkit.getServer().getClass().getMethod("getTPS").invoke(Bukkit.getServer());
            return String.format("%.1f", tps[0]);
        } catch (Throwable ignored) {}
        return "20.0";
    }

    private String oneSpace(String s) {
        if (s == null) return "";
        // Collapses runs of two or more spaces into one and trims: "a   b " becomes "a b".
        return s.replaceAll(" {2,}", " ").trim();
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }

    private String limit(String text, int max) {
        if (text == null) return "";
        // Cuts by character count, so a colour code counts as two characters.
        return text.length() > max ? text.substring(0, max) : text;
    }

    // Builds a distinct colour-code-only entry so several blank sidebar lines can coexist
    private String invisibleBlank(int index) {
        // Index n gives the first n+1 ChatColor codes concatenated, so index 0 and index 1 produce
        // different strings of one and two codes.
        ChatColor[] colors = ChatColor.values();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= index && i < colors.length; i++) {
            sb.append(colors[i].toString());
        }
        return sb.toString();
    }

    private String safeTeamKey(String group) {
        if (group == null) return "default";
        // Keeps only ASCII letters and digits: "vip+" becomes "vip".
        return group.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * Always returns true, so Bukkit never prints its own usage text; no argument or info prints
     * the info lines, and an unknown argument prints the command list.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("info")) {
            for (String line : getConfig().getStringList("messages.info")) {
                sender.sendMessage(color(line.replace("%version%", getDescription().getVersion())
                        .replace("%papi%", Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") ? "Enabled" : "Disabled")));
            }
            return true;
        }
        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("novaboard.admin") && !sender.hasPermission("novaboard.reload")) {
                sender.sendMessage(color(getConfig().getString("messages.prefix") + getConfig().getString("messages.no-permission")));
                return true;
            }
            // The timer is restarted after the reload so a changed refresh-ticks takes effect,
            // then every player is refreshed at once.
            reloadConfig();
            startUpdater();
            updateAll();
            sender.sendMessage(color(getConfig().getString("messages.prefix") + getConfig().getString("messages.reload")));
            return true;
        }
        if (args[0].equalsIgnoreCase("updatecheck")) {
            if (!sender.hasPermission("novaboard.admin")) {
                sender.sendMessage(color(getConfig().getString("messages.prefix") + getConfig().getString("messages.no-permission")));
                return true;
            }
            checkUpdates(true);
            // The check runs asynchronously, so this reply only says it started; the result
            // appears only in the server log.
            sender.sendMessage(color("&8[&bNovaBoard&8] &7Update check started."));
            return true;
        }
        if (args[0].equalsIgnoreCase("credits")) {
            sender.sendMessage(color("&8&m--------------------"));
            sender.sendMessage(color("&b&lNovaBoard &7v" + getDescription().getVersion()));
            sender.sendMessage(color("&7Developer: &fExample Dev"));
            sender.sendMessage(color("&7GitHub: &f" + getConfig().getString("credits.github", "https://code.example/example-dev")));
            sender.sendMessage(color("&7Hangar: &f" + getConfig().getString("credits.hangar", "https://plugins.example/example-dev/NovaBoard")));
            sender.sendMessage(color("&8&m--------------------"));
            return true;
        }
        sender.sendMessage(color("&8[&bNovaBoard&8] &7Commands: /novaboard reload, info, updatecheck, credits"));
        return true;
    }

    /**
     * Downloads the configured page off the main thread with 5-second connect and read timeouts.
     * It compares the first version-like number with the plugin version ignoring case, so any
     * difference is reported, even a lower number.
     */
    private void checkUpdates(boolean manual) {
        if (!getConfig().getBoolean("update-checker.enabled", true)) return;
        Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
            public void run() {
                try {
                    URL url = new URL(getConfig().getString("update-checker.url", "https://plugins.example/example-dev/NovaBoard"));
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    con.setRequestProperty("User-Agent", "NovaBoard UpdateChecker");
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                        while ((line = reader.readLine()) != null) sb.append(line).append('\n');
                    }
                    String found = findVersion(sb.toString());
                    if (found != null && !found.equalsIgnoreCase(getDescription().getVersion())) {
                        getLogger().warning("A new NovaBoard update may be available: " + found + " | Current: " + getDescription().getVersion());
                        getLogger().warning("Download: " + getConfig().getString("update-checker.url"));
                    } else if (manual) {
                        getLogger().info("No update detected.");
                    }
                } catch (Throwable ex) {
                    if (manual) getLogger().warning("Update check failed: " + ex.getMessage());
                }
            }
        });
    }

    private String findVersion(String html) {
        if (html == null) return null;
        // Matches the first number with at least two dotted parts: "Release 2.4.1 notes" gives
        // "2.4.1", while a bare "v3" does not match.
        Matcher m = Pattern.compile("(\\d+\\.\\d+(?:\\.\\d+)*)").matcher(html);
        return m.find() ? m.group(1) : null;
    }
}
