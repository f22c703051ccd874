// Stand-in for the Bukkit API's AsyncPlayerChatEvent: a chat line, sent as
// String.format(format, displayName, message) to the recipients unless cancelled.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private final String message;
    private final Set<Player> recipients;
    private String format = "<%1$s> %2$s";
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
        super(player);
        this.message = message;
        this.recipients = recipients;
    }

    public String getMessage() { return message; }
    public Set<Player> getRecipients() { return recipients; }
    public String getFormat() { return format; }
    /**
     * Any string is stored here, with no check; Bukkit's setFormat tries the format and throws
     * when it is not valid.
     */
    public void setFormat(String format) { this.format = format; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
