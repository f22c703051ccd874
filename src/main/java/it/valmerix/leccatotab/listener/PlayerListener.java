/*
 * Keeps each player's tab and sidebar current when they join or change world, and rebuilds every
 * viewer's name tags on join, world change and quit. On join it also tells players with
 * novaboard.admin when the latest known version differs from the running one.
 */
package it.valmerix.leccatotab.listener;

import it.valmerix.leccatotab.NovaBoard;
import it.valmerix.leccatotab.util.ColorUtil;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    private final NovaBoard plugin;
    public PlayerListener(NovaBoard plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        plugin.getTabManager().update(e.getPlayer());
        // The sidebar update gives the player a new scoreboard, so name tags are rebuilt after it
        // to put their teams on that board.
        plugin.getScoreboardManager().update(e.getPlayer());
        // Every viewer is rebuilt, since the joining player must appear in everyone's teams and
        // see everyone else's.
        plugin.getNameTagManager().updateAllViewers();
        String latest = plugin.getLatestVersion();
        // latest is null until a version is known. Any other string that differs, ignoring case,
        // triggers the notice.
        if (latest != null && e.getPlayer().hasPermission("novaboard.admin") && !latest.equalsIgnoreCase(plugin.getDescription().getVersion())) {
            e.getPlayer().sendMessage(ColorUtil.legacy("&8[&bNovaBoard&8] &fNew update available: &b" + latest + " &7(current &f" + plugin.getDescription().getVersion() + "&7)."));
        }
    }

    @EventHandler
    public void onWorld(PlayerChangedWorldEvent e) {
        plugin.getTabManager().update(e.getPlayer());
        plugin.getScoreboardManager().update(e.getPlayer());
        plugin.getNameTagManager().updateAllViewers();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Rewrites data.yml on every quit; toggle also saves on each change.
        plugin.getDataManager().save();
        plugin.getNameTagManager().updateAllViewers();
    }
}
