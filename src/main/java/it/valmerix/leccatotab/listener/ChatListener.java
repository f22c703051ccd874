/*
 * Rebuilds each chat message's format from the configured template. Player, display-name and
 * message tokens are swapped for private markers, the placeholder service fills in the rest, and
 * the markers are put back before the result is colored and set as the event's format. Running at
 * HIGHEST priority, and only for events not already cancelled, lets it act after lower-priority
 * listeners.
 */
package it.valmerix.leccatotab.listener;

import it.valmerix.leccatotab.NovaBoard;
import it.valmerix.leccatotab.placeholder.PlaceholderService;
import it.valmerix.leccatotab.util.ColorUtil;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    private final NovaBoard plugin;
    private final PlaceholderService placeholders;

    public ChatListener(NovaBoard plugin) {
        this.plugin = plugin;
        this.placeholders = new PlaceholderService(plugin);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLegacyChat(AsyncPlayerChatEvent e) {
        if (!plugin.getConfig().getBoolean("chat.enabled", true)) return;
        String format = plugin.getConfig().getString("chat.format", "%luckperms_prefix% %player_name% %luckperms_suffix% &8» &f%message%");

        // The {NB_...} markers keep these tokens out of the placeholder service, which would
        // otherwise fill %player_name% itself. The short %prefix%, %suffix% and %group% forms
        // become the LuckPerms tokens it resolves.
        format = format
                .replace("%player_name%", "{NB_PLAYER}")
                .replace("%player_displayname%", "{NB_DISPLAY}")
                .replace("%message%", "{NB_MESSAGE}")
                .replace("%prefix%", "%luckperms_prefix%")
                .replace("%suffix%", "%luckperms_suffix%")
                .replace("%group%", "%luckperms_group%");

        String parsed = placeholders.parse(e.getPlayer(), format);
        // Tokens are restored only after cleanSpaces; "%2$s" is the message argument of the chat
        // format string, where any other "%" is doubled so it prints as text.
        parsed = ColorUtil.cleanSpaces(parsed)
                .replace("{NB_PLAYER}", e.getPlayer().getName())
                .replace("{NB_DISPLAY}", e.getPlayer().getDisplayName())
                .replace("%", "%%")
                .replace("{NB_MESSAGE}", "%2$s");
        // Coloring runs last, on a string whose %% and %2$s are already in place.
        e.setFormat(ColorUtil.legacy(parsed));
    }
}
