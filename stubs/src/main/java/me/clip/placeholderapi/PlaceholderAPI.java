// Stand-in for the PlaceholderAPI plug-in's API class: replaces each %token% that set() was given
// (the server's "papi <token> <value>" line) and leaves all other text as it is.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    private PlaceholderAPI() {}

    public static void set(String token, String value) { VALUES.put(token, value); }

    public static String setPlaceholders(Player player, String text) {
        for (Map.Entry<String, String> e : VALUES.entrySet()) text = text.replace("%" + e.getKey() + "%", e.getValue());
        return text;
    }
}
