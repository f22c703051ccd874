// Stand-in for a Bukkit/Paper server, driven by code outside the plug-ins (standin.ServerMain or a
// test): it loads plug-ins from their plugin.yml, lets players join, chat, run commands and change
// world, lets ticks pass, and tells what a player sees.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class Server {
    private final File directory;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();

    /** Runs in directory, whose plugins/ holds each plug-in's data folder. */
    public Server(File directory) {
        this.directory = directory;
        Bukkit.setServer(this);
    }

    /** Prints what someone received, colour codes as &amp; codes so a reader sees them. */
    public static void print(String who, String text) {
        System.out.println(who + " <- " + text.replace(ChatColor.COLOR_CHAR, '&'));
    }

    /** The same name gets the same UUID on every start, as on an offline-mode server. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Loads the plug-in whose plugin.yml the loader holds (a jar's loader, or the classpath's); not yet enabled. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("No plugin.yml");
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(directory, "plugins/" + description.getName()));
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    /** Disables every plug-in, the last loaded first. */
    public void stop() {
        List<Plugin> loaded = pluginManager.getPlugins();
        for (int i = loaded.size() - 1; i >= 0; i--) {
            if (loaded.get(i) instanceof JavaPlugin plugin) plugin.setEnabled(false);
        }
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) scheduler.tick();
    }

    public Player join(String name) {
        Player player = new Player(name, new World("world"));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        Player player = getPlayer(name);
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(name);
    }

    /** Ops are kept by name, so a player can be made op before joining. */
    public void op(String name) { ops.add(name); }
    public boolean isOp(String name) { return ops.contains(name); }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    public void moveToWorld(Player player, String world) {
        player.setWorld(new World(world));
        pluginManager.callEvent(new PlayerChangedWorldEvent(player));
    }

    public void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message, new HashSet<>(players.values()));
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
        for (Player recipient : event.getRecipients()) recipient.sendMessage(line);
        console.sendMessage(line);
    }

    /** Runs a command line, with or without its leading slash, as the sender. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = findCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + parts[0]);
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The completions that the command's completer gives for the last word of the line. */
    public List<String> complete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = findCommand(parts[0]);
        if (command == null || parts.length < 2) return new ArrayList<>();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private PluginCommand findCommand(String label) {
        for (Plugin p : pluginManager.getPlugins()) {
            PluginCommand command = p instanceof JavaPlugin plugin && plugin.isEnabled() ? plugin.getCommand(label.toLowerCase()) : null;
            if (command != null) return command;
        }
        return null;
    }

    /**
     * What the viewer sees: the sidebar from top to bottom, the tab header and footer, the tab list
     * in the client's order (team name, then player name) and each online player's nametag.
     */
    public List<String> show(Player viewer) {
        List<String> out = new ArrayList<>();
        Scoreboard board = viewer.getScoreboard();
        Objective sidebar = board.getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            out.add("sidebar: " + sidebar.getDisplayName());
            sidebar.getScores().entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(e -> out.add("  " + decorate(board, e.getKey())));
        }
        for (String line : legacy(viewer.playerListHeader()).split("\n")) out.add("header: " + line);
        for (String line : legacy(viewer.playerListFooter()).split("\n")) out.add("footer: " + line);
        List<Player> list = new ArrayList<>(players.values());
        list.sort(Comparator.comparing((Player p) -> {
            Team team = board.getEntryTeam(p.getName());
            return team == null ? "" : team.getName();
        }).thenComparing(Player::getName));
        for (Player p : list) out.add("tab: " + legacy(p.playerListName()));
        for (Player p : players.values()) out.add("nametag: " + decorate(board, p.getName()));
        out.replaceAll(s -> s.replace(ChatColor.COLOR_CHAR, '&'));
        return out;
    }

    private static String decorate(Scoreboard board, String entry) {
        Team team = board.getEntryTeam(entry);
        return team == null ? entry : team.getPrefix() + entry + team.getSuffix();
    }

    private static String legacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public List<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public int getMaxPlayers() { return 20; }
    public String getVersion() { return "NovaBoard stand-in server"; }

    /** The default of a permission that a loaded plugin.yml declares: true, false or op (also when undeclared). */
    public String getPermissionDefault(String permission) {
        for (Plugin p : pluginManager.getPlugins()) {
            if (p instanceof JavaPlugin plugin) {
                Map<String, Object> declared = plugin.getDescription().getPermissions().get(permission);
                if (declared != null && declared.get("default") != null) return String.valueOf(declared.get("default"));
            }
        }
        return "op";
    }
}
