/*
 * Reads prefix, suffix and primary group from LuckPerms when it is installed. Otherwise luckPerms
 * stays null and every lookup falls back to an empty string or "default". The API is resolved once
 * in the constructor, so if LuckPerms was not ready then, this hook stays disabled for its whole
 * lifetime.
 */
package it.valmerix.leccatotab.hook;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LuckPermsHook {
    private LuckPerms luckPerms;

    public LuckPermsHook(JavaPlugin plugin) {
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") == null) {
            plugin.getLogger().warning("LuckPerms non trovato: i prefix/suffix saranno vuoti.");
            return;
        }

        try {
            luckPerms = LuckPermsProvider.get();
            plugin.getLogger().info("LuckPerms trovato: prefix, suffix e gruppi abilitati.");
        } catch (IllegalStateException ex) {
            plugin.getLogger().warning("LuckPerms non ancora disponibile: " + ex.getMessage());
        }
    }

    public boolean isEnabled() {
        return luckPerms != null;
    }

    public String prefix(Player player) {
        CachedMetaData meta = meta(player);
        return trimMeta(meta == null ? "" : meta.getPrefix());
    }

    public String suffix(Player player) {
        CachedMetaData meta = meta(player);
        return trimMeta(meta == null ? "" : meta.getSuffix());
    }

    /**
     * The separating space is added only when the prefix is non-empty: "[VIP]" becomes "[VIP] ",
     * and "" stays "".
     */
    public String prefixSpace(Player player) {
        String p = prefix(player);
        return p.isEmpty() ? "" : p + " ";
    }

    public String suffixSpace(Player player) {
        String s = suffix(player);
        return s.isEmpty() ? "" : " " + s;
    }

    public String rawPrefix(Player player) {
        return prefix(player);
    }

    public String rawSuffix(Player player) {
        return suffix(player);
    }

    public String group(Player player) {
        User user = user(player);
        return user == null ? "default" : safe(user.getPrimaryGroup(), "default");
    }

    private CachedMetaData meta(Player player) {
        User user = user(player);
        return user == null ? null : user.getCachedData().getMetaData();
    }

    private User user(Player player) {
        if (luckPerms == null || player == null) return null;
        // getUser returns only users LuckPerms has loaded, and null otherwise, so such players get
        // the empty or "default" fallbacks.
        return luckPerms.getUserManager().getUser(player.getUniqueId());
    }

    private String trimMeta(String s) {
        if (s == null) return "";
        // Only leading and trailing whitespace is removed; inner spaces stay, so "  &a[VIP] "
        // becomes "&a[VIP]".
        return s.replaceAll("^\\s+|\\s+$", "");
    }

    private String safe(String s, String fallback) {
        // A blank primary group is treated like a missing one.
        return s == null || s.trim().isEmpty() ? fallback : s;
    }
}
