/*
 * Handles the novaboard command. The first argument picks a subcommand, case-insensitively, and
 * each subcommand checks its own permission. Replies come from config messages with
 * messages.prefix in front, colored through ColorUtil.legacy. Every branch returns true, so Bukkit
 * never shows its usage text. Tab completion suggests subcommand names for the first argument
 * only.
 */
package it.valmerix.leccatotab.command;

import it.valmerix.leccatotab.NovaBoard;
import it.valmerix.leccatotab.util.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TabCommand implements CommandExecutor, TabCompleter {
    private final NovaBoard plugin;

    public TabCommand(NovaBoard plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, or with help, every line of messages.help is sent with no permission
        // check; an empty list sends nothing.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            for (String line : plugin.getConfig().getStringList("messages.help")) {
                sender.sendMessage(ColorUtil.legacy(msgPrefix() + line));
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            // noPerm already returns true, so its result can end the command directly.
            if (!sender.hasPermission("novaboard.reload")) return noPerm(sender);
            plugin.reloadPlugin();
            sender.sendMessage(ColorUtil.legacy(msgPrefix() + plugin.getConfig().getString("messages.reload", "&aReload complete.")));
            return true;
        }

        if (args[0].equalsIgnoreCase("toggle")) {
            // Toggling needs a player because the stored state is keyed by the sender's UUID.
            if (!(sender instanceof Player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            Player p = (Player) sender;
            if (!p.hasPermission("novaboard.use")) return noPerm(sender);
            // toggle returns the new state, and the scoreboard is drawn or cleared at once rather
            // than waiting for the periodic refresh.
            boolean enabled = plugin.getDataManager().toggle(p.getUniqueId());
            if (enabled) {
                plugin.getScoreboardManager().update(p);
                p.sendMessage(ColorUtil.legacy(msgPrefix() + plugin.getConfig().getString("messages.toggle-on", "&aScoreboard enabled.")));
            } else {
                plugin.getScoreboardManager().clear(p);
                p.sendMessage(ColorUtil.legacy(msgPrefix() + plugin.getConfig().getString("messages.toggle-off", "&cScoreboard disabled.")));
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("updatecheck")) {
            if (!sender.hasPermission("novaboard.admin")) return noPerm(sender);
            // checkUpdates returns right away because its work is asynchronous, so this reply goes
            // out before any result; results appear only in the server log, not to the sender.
            plugin.checkUpdates(true);
            sender.sendMessage(ColorUtil.legacy(msgPrefix() + "&7Checking Hangar for updates..."));
            return true;
        }

        if (args[0].equalsIgnoreCase("info")) {
            if (!sender.hasPermission("novaboard.admin")) return noPerm(sender);
            sendInfo(sender);
            return true;
        }

        // credits needs no permission, unlike info and updatecheck.
        if (args[0].equalsIgnoreCase("credits")) {
            sender.sendMessage(ColorUtil.legacy("&8[&bNovaBoard&8] &7Developed by &fpluginmaker&7."));
            return true;
        }

        // Any unrecognized first argument ends up here.
        sender.sendMessage(ColorUtil.legacy(msgPrefix() + "&cUse /novaboard help"));
        return true;
    }

    private void sendInfo(CommandSender sender) {
        // Each integration is detected only by looking up a plugin of that name.
        boolean papi = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
        boolean luckPerms = Bukkit.getPluginManager().getPlugin("LuckPerms") != null;
        String latest = plugin.getLatestVersion();
        // latestVersion stays null until an update check actually finds a version, whether the
        // check was automatic or manual.
        if (latest == null || latest.trim().isEmpty()) latest = "Not checked yet";
        sender.sendMessage(ColorUtil.legacy("&8&m--------------------------------"));
        sender.sendMessage(ColorUtil.legacy("&b&lNovaBoard &8- &7Plugin Info"));
        sender.sendMessage(ColorUtil.legacy("&7Version: &f" + plugin.getDescription().getVersion()));
        sender.sendMessage(ColorUtil.legacy("&7Latest detected: &f" + latest));
        sender.sendMessage(ColorUtil.legacy("&7Server: &f" + Bukkit.getVersion()));
        sender.sendMessage(ColorUtil.legacy("&7PlaceholderAPI: " + (papi ? "&aEnabled" : "&cNot installed")));
        sender.sendMessage(ColorUtil.legacy("&7LuckPerms: " + (luckPerms ? "&aEnabled" : "&cNot installed")));
        sender.sendMessage(ColorUtil.legacy("&7Author: &fpluginmaker"));
        sender.sendMessage(ColorUtil.legacy("&7Download: &b" + plugin.getConfig().getString("update-checker.hangar-url", "https://updates.example/NovaBoard")));
        sender.sendMessage(ColorUtil.legacy("&8&m--------------------------------"));
    }

    /**
     * Always returns true so that callers can return its result and Bukkit prints no usage line.
     */
    private boolean noPerm(CommandSender sender) {
        sender.sendMessage(ColorUtil.legacy(msgPrefix() + plugin.getConfig().getString("messages.no-permission", "&cNo permission.")));
        return true;
    }

    private String msgPrefix() {
        return plugin.getConfig().getString("messages.prefix", "&8[&bNovaBoard&8] ");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions are prefix matches against the lowercased input: "Re" gives "reload", and an
        // empty first argument lists all six. Later arguments get an empty list, so no suggestions
        // appear.
        if (args.length == 1) {
            List<String> out = new ArrayList<>();
            for (String s : Arrays.asList("help", "reload", "toggle", "updatecheck", "info", "credits")) {
                if (s.startsWith(args[0].toLowerCase())) out.add(s);
            }
            return out;
        }
        return new ArrayList<>();
    }
}
