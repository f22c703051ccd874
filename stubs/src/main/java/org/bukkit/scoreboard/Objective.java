// Stand-in for the Bukkit API's Objective: a display name, a display slot and a score for each entry.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final Scoreboard board;
    private final String name;
    final Map<String, Integer> scores = new LinkedHashMap<>();
    private String displayName;
    private DisplaySlot slot;

    Objective(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
        this.displayName = name;
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }

    /** A slot shows one objective of a board, so taking it frees it elsewhere. */
    public void setDisplaySlot(DisplaySlot slot) {
        for (Objective o : board.objectives.values()) if (o.slot == slot) o.slot = null;
        this.slot = slot;
    }

    public Score getScore(String entry) { return new Score(this, entry); }
    public Map<String, Integer> getScores() { return scores; }
    public void unregister() { board.objectives.remove(name); }
}
