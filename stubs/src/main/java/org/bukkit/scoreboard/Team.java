// Stand-in for the Bukkit API's Team: prefix, suffix and entries; an entry is in at most one team of a board.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class Team {
    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private String prefix = "", suffix = "";

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public String getName() { return name; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public boolean hasEntry(String entry) { return entries.contains(entry); }

    public void addEntry(String entry) {
        for (Team t : board.teams.values()) t.entries.remove(entry);
        entries.add(entry);
    }

    public void addPlayer(Player player) { addEntry(player.getName()); }

    /**
     * Methods of an unregistered team still work here; Bukkit's throw IllegalStateException once
     * the team is unregistered.
     */
    public void unregister() { board.teams.remove(name); }
}
