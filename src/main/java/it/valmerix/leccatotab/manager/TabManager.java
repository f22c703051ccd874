/*
 * Renders one player's tab list from config. Header and footer lines are each run through
 * placeholder parsing, joined with newlines and sent as components. The player's list entry is set
 * from the name-format template, which defaults to the player-name placeholder.
 */
package it.valmerix.leccatotab.manager;

import it.valmerix.leccatotab.NovaBoard;
import it.valmerix.leccatotab.placeholder.PlaceholderService;
import it.valmerix.leccatotab.util.ColorUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class TabManager {
    private final NovaBoard plugin;
    private final PlaceholderService placeholders;
    public TabManager(NovaBoard plugin) {
        this.plugin = plugin;
        this.placeholders = new PlaceholderService(plugin);
    }

    public void update(Player p) {
        // When the setting is false nothing is sent, so the player keeps whatever header, footer
        // and name were last applied.
        if (!plugin.getConfig().getBoolean("tablist.enabled", true)) return;
        String header = join(plugin.getConfig().getStringList("tablist.header"), p);
        String footer = join(plugin.getConfig().getStringList("tablist.footer"), p);
        p.sendPlayerListHeaderAndFooter(ColorUtil.comp(header), ColorUtil.comp(footer));
        String name = placeholders.parse(p, plugin.getConfig().getString("tablist.name-format", "%player_name%"));
        p.playerListName(ColorUtil.comp(name));
    }

    /**
     * An empty list yields an empty string, which clears that header or footer.
     */
    private String join(List<String> lines, Player p) {
        return lines.stream()
                .map(s -> placeholders.parse(p, s))
                .collect(Collectors.joining("\n"));
    }
}
