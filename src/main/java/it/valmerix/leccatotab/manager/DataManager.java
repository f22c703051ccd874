/*
 * Records which players have turned their sidebar off, as a set of UUIDs kept in memory and
 * mirrored to the disabled-scoreboard list in data.yml in the plugin folder. The constructor loads
 * the file, toggle flips one entry and writes at once, and save rewrites the whole list from the
 * set.
 */
package it.valmerix.leccatotab.manager;

import it.valmerix.leccatotab.NovaBoard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {
    private final NovaBoard plugin;
    private final File file;
    private FileConfiguration data;
    private final Set<UUID> disabled = new HashSet<>();

    public DataManager(NovaBoard plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
        reload();
    }

    public void reload() {
        this.data = YamlConfiguration.loadConfiguration(file);
        // The set is cleared before refilling so a reload drops entries removed from the file.
        // Strings that are not valid UUIDs are skipped silently.
        disabled.clear();
        for (String s : data.getStringList("disabled-scoreboard")) {
            try { disabled.add(UUID.fromString(s)); } catch (Exception ignored) {}
        }
    }

    public boolean isDisabled(UUID uuid) { return disabled.contains(uuid); }

    /**
     * Returns the new state: true means the sidebar is now on.
     */
    public boolean toggle(UUID uuid) {
        boolean enabled;
        if (disabled.contains(uuid)) { disabled.remove(uuid); enabled = true; }
        else { disabled.add(uuid); enabled = false; }
        save();
        return enabled;
    }

    public void save() {
        // The list order follows the HashSet, not the order of toggling.
        List<String> list = new ArrayList<>();
        for (UUID u : disabled) list.add(u.toString());
        data.set("disabled-scoreboard", list);
        // A failed write is only logged; the set in memory keeps the change.
        try { data.save(file); } catch (IOException e) { plugin.getLogger().warning("Errore salvataggio data.yml: " + e.getMessage()); }
    }
}
