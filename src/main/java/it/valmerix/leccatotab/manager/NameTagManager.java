/*
 * Gives each online player a name-tag prefix and suffix on every viewer's scoreboard, using one
 * team per player whose name sorts by group priority. updateViewer sorts players by name, gets
 * each player's group from the LuckPerms hook and that group's priority from the plugin, and
 * builds a team name from them. It then fills the team's prefix and suffix through the placeholder
 * service. updateAllViewers repeats this for each viewer. Both do nothing when nametag.enabled is
 * false, and clearAll unregisters the nb_ teams.
 */
package it.valmerix.leccatotab.manager;

import it.valmerix.leccatotab.NovaBoard;
import it.valmerix.leccatotab.placeholder.PlaceholderService;
import it.valmerix.leccatotab.util.ColorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class NameTagManager {
    private final NovaBoard plugin;
    private final PlaceholderService placeholders;

    public NameTagManager(NovaBoard plugin) {
        this.plugin = plugin;
        this.placeholders = new PlaceholderService(plugin);
    }

    public void updateAllViewers() {
        if (!plugin.getConfig().getBoolean("nametag.enabled", true)) return;
        for (Player viewer : Bukkit.getOnlinePlayers()) updateViewer(viewer);
    }

    public void updateViewer(Player viewer) {
        if (!plugin.getConfig().getBoolean("nametag.enabled", true)) return;

        Scoreboard board = viewer.getScoreboard();
        // Falls back to the server's main scoreboard if the viewer has none.
        if (board == null) board = Bukkit.getScoreboardManager().getMainScoreboard();

        // Ordine stabile per nome, senza distinzione tra maiuscole e minuscole.
        List<Player> players = new ArrayList<Player>(Bukkit.getOnlinePlayers());
        Collections.sort(players, new Comparator<Player>() {
            @Override public int compare(Player a, Player b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        // Position counts up across the name-sorted list and becomes the team name's last part.
        int position = 0;
        for (Player target : players) {
            String group = plugin.getLuckPermsHook().group(target);
            int priority = plugin.groupPriority(group);
            String teamName = makeTeamName(priority, group, position++);
            Team team = board.getTeam(teamName);
            // A team already holding this name is reused and its prefix and suffix overwritten, so
            // after a player leaves, the name goes to whoever now has that position.
            if (team == null) team = board.registerNewTeam(teamName);

            // Prefix/suffix sono limitati a max 16 caratteri nell'API Bukkit.
            team.setPrefix(limit(ColorUtil.legacy(resolve(target, "nametag.prefix", "%luckperms_prefix%")), 16));
            team.setSuffix(limit(ColorUtil.legacy(resolve(target, "nametag.suffix", "%luckperms_suffix%")), 16));

            // Any Throwable from hasEntry or addEntry, such as a missing-method error, falls back
            // to addPlayer.
            try {
                if (!team.hasEntry(target.getName())) team.addEntry(target.getName());
            } catch (Throwable ignored) {
                team.addPlayer(target);
            }
        }
    }

    public void clearAll() {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            Scoreboard board = viewer.getScoreboard();
            if (board == null) continue;
            // The team list is copied first because unregistering changes it. The nb_ test also
            // matches ScoreboardManager's nb_line_ teams.
            for (Team team : new ArrayList<Team>(board.getTeams())) {
                if (team.getName().startsWith("nb_")) team.unregister();
            }
        }
    }

    private String resolve(Player p, String path, String def) {
        return placeholders.parse(p, plugin.getConfig().getString(path, def));
    }

    private String makeTeamName(int priority, String group, int position) {
        // Priority is clamped to 0..999 and inverted, so higher priority gives a smaller,
        // earlier-sorting number: 100 gives 899, -5 gives 999, 1500 gives 000.
        int sort = 999 - Math.max(0, Math.min(priority, 999));
        // Group keeps only [A-Za-z0-9_] and at most 5 characters. The player's position in name
        // order ends the name, so every player has a team, and a prefix, of their own.
        String cleanGroup = group == null ? "default" : group.replaceAll("[^A-Za-z0-9_]", "");
        // A null group becomes "default" and is cut to "defau". With priority 0 and position 12
        // this gives "nb_999_defau_012".
        if (cleanGroup.length() > 5) cleanGroup = cleanGroup.substring(0, 5);
        // At most 16 characters, e.g. "nb_899_admin_007".
        return limit("nb_" + String.format("%03d", sort) + "_" + cleanGroup + "_" + String.format("%03d", position), 16);
    }

    private String limit(String s, int max) {
        // Null becomes "", so callers never pass null on.
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }
}
