package it.valmerix.leccatotab.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;

public final class ColorUtil {
    private ColorUtil() {}

    /**
     * Turns "&" colour codes into the server's section-sign codes.
     */
    public static String legacy(String text) {
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }

    /**
     * Collapses runs of spaces and trims, so an empty placeholder leaves no gap.
     */
    public static String cleanSpaces(String text) {
        return text.replaceAll(" {2,}", " ").trim();
    }

    public static Component comp(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(legacy(text));
    }
}
