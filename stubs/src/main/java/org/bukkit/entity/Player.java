// Stand-in for the Bukkit/Paper API's Player: a joined player, with what the client would show it.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements CommandSender {
    private final String name;
    private final UUID uuid;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Location location = new Location(0.5, 64, 0.5);
    private World world;
    private Scoreboard scoreboard;
    private Component listName, header = Component.empty(), footer = Component.empty();

    public Player(String name, World world) {
        this.name = name;
        this.uuid = Server.offlineUuid(name);
        this.world = world;
        this.scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    }

    @Override public String getName() { return name; }
    public String getDisplayName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public World getWorld() { return world; }
    public void setWorld(World world) { this.world = world; }
    /**
     * Always the same fixed position; a real player's location follows where the player is.
     */
    public Location getLocation() { return location; }

    /** An op has every permission; anyone else those whose plugin.yml default is true. */
    @Override
    public boolean hasPermission(String permission) {
        // Unlike Bukkit, an op passes even permissions whose default is false or not op, and no
        // permission attachments are consulted.
        return Bukkit.getServer().isOp(name) || "true".equals(Bukkit.getServer().getPermissionDefault(permission));
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Server.print(name, message);
    }

    public List<String> getMessages() { return messages; }

    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.header = header;
        this.footer = footer;
    }

    public Component playerListHeader() { return header; }
    public Component playerListFooter() { return footer; }
    public Component playerListName() { return listName == null ? Component.text(name) : listName; }
    public void playerListName(Component name) { this.listName = name; }

    public void setPlayerListName(String name) {
        this.listName = LegacyComponentSerializer.legacySection().deserialize(name);
    }
}
