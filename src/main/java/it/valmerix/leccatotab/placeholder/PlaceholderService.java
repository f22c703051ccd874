/*
 * Fills a text with per-player and server values by plain string replacement, then passes the
 * result to PlaceholderAPI when that plugin is loaded. Built-in tokens cover name, ping, player
 * counts, world, block coordinates, TPS, memory, and LuckPerms prefix, suffix and group. The
 * vault_ forms are answered by the same LuckPerms hook. Ping and TPS are read by reflection and
 * fall back to 0 and 20.0.
 */
package it.valmerix.leccatotab.placeholder;

import it.valmerix.leccatotab.NovaBoard;

import java.lang.reflect.Field;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlaceholderService {
    private final NovaBoard plugin;

    public PlaceholderService(NovaBoard plugin) {
        this.plugin = plugin;
    }

    public String parse(Player p, String text) {
        // Null text gives "" before any player data is read.
        if (text == null) return "";
        Runtime rt = Runtime.getRuntime();
        // Used heap is totalMemory minus freeMemory, in whole mebibytes rounded down by integer
        // division.
        long used = (rt.totalMemory() - rt.freeMemory()) / 1024 / 1024;
        long max = rt.maxMemory() / 1024 / 1024;
        // Every value, hook calls included, is computed on each call whether or not its token
        // appears in the text.
        String out = text
                .replace("%player_name%", p.getName())
                .replace("%player_displayname%", p.getDisplayName())
                .replace("%player_ping%", String.valueOf(getPing(p)))
                .replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("%max_players%", String.valueOf(Bukkit.getMaxPlayers()))
                .replace("%world%", p.getWorld().getName())
                .replace("%x%", String.valueOf(p.getLocation().getBlockX()))
                .replace("%y%", String.valueOf(p.getLocation().getBlockY()))
                .replace("%z%", String.valueOf(p.getLocation().getBlockZ()))
                .replace("%server_tps%", getTps())
                .replace("%server_ram_used%", String.valueOf(used))
                .replace("%server_ram_max%", String.valueOf(max))
                .replace("%luckperms_prefix_space%", plugin.getLuckPermsHook().prefixSpace(p))
                .replace("%luckperms_suffix_space%", plugin.getLuckPermsHook().suffixSpace(p))
                .replace("%luckperms_prefix%", plugin.getLuckPermsHook().prefix(p))
                .replace("%luckperms_suffix%", plugin.getLuckPermsHook().suffix(p))
                .replace("%luckperms_group%", plugin.getLuckPermsHook().group(p))
                .replace("%luckperms_prefix_raw%", plugin.getLuckPermsHook().rawPrefix(p))
                .replace("%luckperms_suffix_raw%", plugin.getLuckPermsHook().rawSuffix(p))
                .replace("%vault_prefix%", plugin.getLuckPermsHook().prefix(p))
                .replace("%vault_suffix%", plugin.getLuckPermsHook().suffix(p))
                .replace("%vault_group%", plugin.getLuckPermsHook().group(p));

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Any PlaceholderAPI failure is ignored, keeping the built-in result.
            try { out = PlaceholderAPI.setPlaceholders(p, out); } catch (Throwable ignored) {}
        }
        return out;
    }

    private int getPing(Player p) {
        // Tries a public getPing() on the player object first.
        try { return ((Number) p.getClass().getMethod("getPing").invoke(p)).intValue(); } catch (Throwable ignored) {}
        try {
            // Otherwise reads a public ping field on the object returned by getHandle().
            Object handle = p.getClass().getMethod("getHandle").invoke(p);
            Field f = handle.getClass().getField("ping");
            return f.getInt(handle);
        } catch (Throwable ignored) {}
        return 0;
    }

    private String getTps() {
        try {
            // getTPS is called statically through reflection; the first of the returned averages
            // is shown with one decimal. Any failure gives the fixed "20.0".
            double[] tps = (double[]) Bukkit.class.getMethod("getTPS").invoke(null);
            return String.format("%.1f", tps[0]);
        } catch (Throwable ignored) {
            return "20.0";
        }
    }
}
