// Stand-in for the Bukkit API's ConsoleCommandSender: holds every permission and keeps what it receives,
// log lines included, printing each as it comes.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @Override public String getName() { return "console"; }
    @Override public boolean hasPermission(String permission) { return true; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Server.print(getName(), message);
    }

    public List<String> getMessages() { return messages; }
}
