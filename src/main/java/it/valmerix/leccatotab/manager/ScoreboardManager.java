/*
 * Builds a new sidebar scoreboard for one player on every update call and installs it, or hands
 * back the server's main scoreboard through clear. Lines come from scoreboard.lines, at most 15,
 * each filled through the placeholder service and colored. Each line is shown as the prefix of a
 * team whose only entry is a unique color-code string. update returns with no change when the
 * sidebar is off in config or for that player.
 */
package it.valmerix.leccatotab.manager;

import it.valmerix.leccatotab.NovaBoard;
import it.valmerix.leccatotab.placeholder.PlaceholderService;
import it.valmerix.leccatotab.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class ScoreboardManager {
    private final NovaBoard plugin;
    private final PlaceholderService placeholders;

    public ScoreboardManager(NovaBoard plugin) {
        this.plugin = plugin;
        this.placeholders = new PlaceholderService(plugin);
    }

    public void update(Player p) {
        if (!plugin.getConfig().getBoolean("scoreboard.enabled", true)) return;
        if (plugin.getDataManager().isDisabled(p.getUniqueId())) return;
        // A player who moves into a disabled world gets the main scoreboard back, as toggling off does.
        if (plugin.getConfig().getStringList("worlds.disabled-worlds").contains(p.getWorld().getName())) {
            clear(p);
            return;
        }

        // A new board on every call means no old objective or team names can clash with the ones
        // registered below.
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective obj = board.registerNewObjective("novaboard", "dummy");
        String title = ColorUtil.legacy(placeholders.parse(p, plugin.getConfig().getString("scoreboard.title", "&bNovaBoard")));
        obj.setDisplayName(limit(title, 32));
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        List<String> raw = plugin.getConfig().getStringList("scoreboard.lines");
        List<String> entries = uniqueEntries();
        // Scores count down from the line count, so the first configured line ranks highest and
        // shows at the top; 4 lines get 4, 3, 2, 1.
        int score = Math.min(raw.size(), 15);
        for (int i = 0; i < raw.size() && i < 15; i++) {
            String line = ColorUtil.legacy(placeholders.parse(p, raw.get(i)));
            // entries holds 15 strings, matching the 15-line cap, so index i always exists.
            String entry = entries.get(i);
            Team team = board.registerNewTeam("nb_line_" + i);
            team.addEntry(entry);
            // The visible text is the team prefix, cut to 16 characters; the entry string itself
            // shows nothing.
            team.setPrefix(limit(line, 16));
            obj.getScore(entry).setScore(score--);
        }
        p.setScoreboard(board);
    }

    /**
     * Each entry is a color code followed by a reset, taken in ChatColor.values() order. This
     * makes every entry distinct while showing no text.
     */
    private List<String> uniqueEntries() {
        List<String> list = new ArrayList<>();
        for (ChatColor c : ChatColor.values()) {
            list.add(c.toString() + ChatColor.RESET);
            if (list.size() >= 15) break;
        }
        return list;
    }

    public void clear(Player p) {
        p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    private String limit(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }
}
