/*
 * Runs the NovaBoard plug-in end to end. Each test builds a fresh Server in a JUnit temp folder
 * and may install LuckPermsStandIn or register a lambda Plugin that returns "PlaceholderAPI". It
 * then loads NovaBoard from the plugin.yml on the test classpath and enables it. Players join,
 * chat, change world and dispatch commands, and ticks are stepped by hand. The assertions read
 * what Server.show renders, the messages each sender kept and the files under plugins/NovaBoard.
 * Several tests change config through plugin.getConfig().set and expect the next join, tick or
 * command to honour it without a reload.
 */
package it.valmerix.leccatotab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.LuckPermsStandIn;

/**
 * Each job through NovaBoard as its plugin.yml loads it into the stand-in server.
 */
class NovaBoardTest {
    /**
     * Section-sign form of the message prefix as senders receive it; lines read through show()
     * carry & instead, because show replaces every section sign.
     */
    private static final String PREFIX = "§8[§bNovaBoard§8] ";

    /**
     * JUnit gives each test a new empty folder, so no config.yml or data.yml leaks between tests;
     * a second start() in one test reuses it, which the restart tests need.
     */
    @TempDir
    File dir;
    private Server server;
    private NovaBoard plugin;

    /**
     * Order matters: the Server constructor makes itself Bukkit's server, and both optional
     * plug-ins must be registered before setEnabled(true). load only reads plugin.yml and builds
     * the main class, so nothing of NovaBoard runs until enabling.
     */
    private void start(boolean luckPerms, boolean placeholderApi) throws Exception {
        server = new Server(dir);
        if (luckPerms) LuckPermsStandIn.install(server);
        if (placeholderApi) server.getPluginManager().addPlugin(() -> "PlaceholderAPI");
        plugin = (NovaBoard) server.load(getClass().getClassLoader());
        plugin.setEnabled(true);
    }

    private File dataFile(String name) {
        return new File(dir, "plugins/NovaBoard/" + name);
    }

    /**
     * Throws IndexOutOfBoundsException if the player has received nothing, so call it only after a
     * message is expected.
     */
    private static String last(Player player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    /**
     * Substring match over everything the console kept, so surrounding prefixes and colour codes
     * don't matter.
     */
    private boolean consoleHas(String text) {
        return server.getConsoleSender().getMessages().stream().anyMatch(m -> m.contains(text));
    }

    /**
     * A player toggled off or standing in a disabled world shows up as no objective in this slot.
     */
    private static boolean hasSidebar(Player player) {
        return player.getScoreboard().getObjective(DisplaySlot.SIDEBAR) != null;
    }

    @Test
    void startWritesDataFolderAndWorksWithoutLuckPerms() throws Exception {
        start(false, false);
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("data.yml").isFile());
        assertTrue(consoleHas("LuckPerms non trovato"));
        Player steve = server.join("Steve");
        // With no LuckPerms there is no team with a prefix or suffix, so the nametag line is the
        // bare name.
        assertTrue(server.show(steve).contains("nametag: Steve"));
    }

    @Test
    void sidebarShowsConfigLinesAndTimerRefreshesThem() throws Exception {
        start(false, false);
        Player steve = server.join("Steve");
        // containsAll checks presence, not order; Online reads 1 because only Steve has joined so
        // far.
        assertTrue(server.show(steve).containsAll(List.of("sidebar: &bNovaBoard", "  &7Name &fSteve&0&r", "  &7Online &f1&2&r")));
        server.join("Zoe");
        // The timer first runs 20 ticks after the start, then every update-interval-ticks (40).
        server.tick(19);
        // Zoe has joined, yet 19 ticks in Steve still sees 1, so a join alone does not redraw
        // other players' sidebars.
        assertTrue(server.show(steve).contains("  &7Online &f1&2&r"));
        server.tick(1);
        // Tick 20 is the first timer run, which recounts to 2.
        assertTrue(server.show(steve).contains("  &7Online &f2&2&r"));
        server.join("Amy");
        // The next run is 40 ticks later, at tick 60: at tick 59 Amy is not counted yet, and at
        // tick 60 she is.
        server.tick(39);
        assertTrue(server.show(steve).contains("  &7Online &f2&2&r"));
        server.tick(1);
        assertTrue(server.show(steve).contains("  &7Online &f3&2&r"));
    }

    @Test
    void sidebarIsNotShownInDisabledWorlds() throws Exception {
        start(false, false);
        // Set in memory after enable; the assertion relies on the plug-in reading disabled-worlds
        // when a player joins.
        plugin.getConfig().set("worlds.disabled-worlds", List.of("world"));
        assertFalse(hasSidebar(server.join("Steve")));
        plugin.getConfig().set("worlds.disabled-worlds", List.of("nether"));
        Player zoe = server.join("Zoe");
        assertTrue(hasSidebar(zoe));
        // moveToWorld fires PlayerChangedWorldEvent, the only thing that can take Zoe's sidebar
        // away here.
        server.moveToWorld(zoe, "nether");
        assertFalse(hasSidebar(zoe));
    }

    @Test
    void tabListShowsHeaderFooterAndListName() throws Exception {
        start(false, false);
        plugin.getConfig().set("tablist.name-format", "&e%player_name%");
        Player steve = server.join("Steve");
        // The 20 is the Server's fixed getMaxPlayers. Header and footer lines come from splitting
        // the component's legacy text on newlines.
        assertTrue(server.show(steve).containsAll(List.of("header: &b&lNovaBoard", "header: &7Online &f1&7/&f20",
                "footer: &7World &fworld", "tab: &eSteve")));
    }

    @Test
    void nametagsAndTabOrderFollowGroupPriority() throws Exception {
        // Zoe's suffix " &7* " appears trimmed as &7* in the nametag assertion below.
        LuckPermsStandIn.set("Zoe", "admin", "&c[Admin]", " &7* ");
        LuckPermsStandIn.set("Bob", "guest", "&7[Guest]", null);
        LuckPermsStandIn.set("Amy", "vip", null, null);
        LuckPermsStandIn.set("Zoey", "admin", "&e[Mod]", null);
        start(true, false);
        plugin.getConfig().set("groups.default.priority", 50);
        plugin.getConfig().set("groups.guest.priority", 10);
        Player bob = server.join("Bob");
        server.join("Amy");
        server.join("Zoe");
        server.join("Zoey");
        // show orders the tab list by team name, then player name, so the tab order checked below
        // depends on the team names the plug-in gives each group.
        List<String> shown = server.show(bob);
        // vip has no priority of its own, so it takes default's 50 and comes before guest's 10.
        assertEquals(List.of("tab: Zoe", "tab: Zoey", "tab: Amy", "tab: Bob"), shown.stream().filter(s -> s.startsWith("tab: ")).toList());
        // Zoe and Zoey share a group and the start of their names, yet each keeps their own prefix.
        assertTrue(shown.containsAll(List.of("nametag: &c[Admin]Zoe&7*", "nametag: &e[Mod]Zoey", "nametag: &7[Guest]Bob", "nametag: Amy")));
    }

    @Test
    void chatUsesFormatWithPrefixUnlessDisabled() throws Exception {
        LuckPermsStandIn.set("Zoe", "admin", "&c[Admin]", null);
        start(true, false);
        Player zoe = server.join("Zoe");
        Player steve = server.join("Steve");
        server.chat(zoe, "hello");
        // Server.chat fills event.getFormat() with the display name and message, so the prefix,
        // its space and the arrow all come from the plug-in's format.
        assertEquals("§c[Admin] Zoe §8» §fhello", last(steve));
        server.chat(steve, "100%  sure");
        // The % and the double space survive because the message is a format argument, not part of
        // the format; with no prefix, no space comes before Steve.
        assertEquals("Steve §8» §f100%  sure", last(zoe));
        plugin.getConfig().set("chat.enabled", false);
        server.chat(zoe, "plain");
        // With chat off, the event's own format gives the plain "<Zoe> plain".
        assertEquals("<Zoe> plain", last(steve));
    }

    @Test
    void helpUnknownSubcommandAndCompletion() throws Exception {
        start(false, false);
        Player steve = server.join("Steve");
        server.dispatch(steve, "/novaboard");
        server.dispatch(steve, "/novaboard HELP");
        // Twelve messages from the two calls show that both the bare command and upper-case HELP
        // answer with the help text.
        assertEquals(12, steve.getMessages().size());
        assertEquals(PREFIX + "§f/novaboard help §7- this list", steve.getMessages().get(6));
        server.dispatch(steve, "/novaboard nope");
        assertEquals(PREFIX + "§cUse /novaboard help", last(steve));
        // Completion filters by prefix regardless of case, so RE matches only reload.
        assertEquals(List.of("reload"), server.complete(steve, "/novaboard RE"));
        assertEquals(6, server.complete(steve, "/novaboard ").size());
        // Server.complete splits with limit -1, so the trailing space hands an empty last word to
        // the completer.
        assertEquals(List.of(), server.complete(steve, "/novaboard toggle "));
    }

    @Test
    void reloadNeedsPermissionAndAppliesChangedConfig() throws Exception {
        start(false, false);
        Player steve = server.join("Steve");
        server.dispatch(steve, "/novaboard reload");
        // Player.hasPermission lets through only ops or permissions whose plugin.yml default is
        // true, so plain Steve is refused.
        assertEquals(PREFIX + "§cNo permission.", last(steve));
        Path config = dataFile("config.yml").toPath();
        // If config.yml lacks that exact title line, replace changes nothing and only the final
        // assertion fails.
        Files.writeString(config, Files.readString(config).replace("title: \"&bNovaBoard\"", "title: \"&aFresh\""));
        // This takes effect at once because Player.hasPermission asks the Server on every call.
        server.op("Steve");
        server.dispatch(steve, "/novaboard reload");
        assertEquals(PREFIX + "§aReload complete.", last(steve));
        // getDisplayName is the raw string, so the colour shows as §a here, unlike in show().
        assertEquals("§aFresh", steve.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName());
    }

    @Test
    void toggleIsForPlayersAndKeptAcrossRestart() throws Exception {
        start(false, false);
        // The console line has no slash; dispatch strips a leading slash when there is one.
        server.dispatch(server.getConsoleSender(), "novaboard toggle");
        assertTrue(consoleHas("Only players can use this command."));
        Player steve = server.join("Steve");
        server.dispatch(steve, "/novaboard toggle");
        assertEquals(PREFIX + "§cScoreboard disabled.", last(steve));
        // Twenty ticks let the first timer run, which must not redraw the sidebar for a
        // toggled-off player.
        server.tick(20);
        assertFalse(hasSidebar(steve));
        server.stop();

        // A new Server in the same folder; Steve's UUID comes from his name, so it matches what
        // the first run saved.
        start(false, false);
        steve = server.join("Steve");
        server.tick(20);
        assertFalse(hasSidebar(steve));
        server.dispatch(steve, "/novaboard toggle");
        assertTrue(hasSidebar(steve));
    }

    @Test
    void disableSavesData() throws Exception {
        start(false, false);
        Player steve = server.join("Steve");
        server.dispatch(steve, "/novaboard toggle");
        // Deleting the file first proves that disabling writes data.yml, not an earlier save.
        assertTrue(dataFile("data.yml").delete());
        server.stop();
        assertTrue(Files.readString(dataFile("data.yml").toPath()).contains(steve.getUniqueId().toString()));
    }

    @Test
    void updateCheckReportsOtherVersionToAdmins() throws Exception {
        // Port 0 lets the OS pick a free port. Path /none gets a page without a version; any other
        // path gets "Version 2.0.0".
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] page = (exchange.getRequestURI().getPath().equals("/none") ? "<p>soon</p>" : "<p>Version 2.0.0</p>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        http.start();
        try {
            start(false, false);
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            Player steve = server.join("Steve");
            server.dispatch(steve, "/novaboard updatecheck");
            server.dispatch(steve, "/novaboard info");
            // These refusals are Steve's first two messages, since nothing else has been sent to
            // him.
            assertEquals(List.of(PREFIX + "§cNo permission.", PREFIX + "§cNo permission."), steve.getMessages().subList(0, 2));

            plugin.getConfig().set("update-checker.hangar-url", url + "none");
            // The console holds every permission. The reply arrives later, as awaitConsole's
            // polling assumes.
            server.dispatch(server.getConsoleSender(), "novaboard updatecheck");
            awaitConsole("latest version could not be detected");
            plugin.getConfig().set("update-checker.hangar-url", url);
            server.dispatch(server.getConsoleSender(), "novaboard updatecheck");
            awaitConsole("Current: 1.0.0 Latest: 2.0.0");
            server.dispatch(server.getConsoleSender(), "novaboard info");
            assertTrue(consoleHas("§7Latest detected: §f2.0.0"));
            server.op("Zoe");
            // Zoe is made op before she joins, and her join alone must leave the update notice as
            // her last message.
            assertEquals("§8[§bNovaBoard§8] §fNew update available: §b2.0.0 §7(current §f1.0.0§7).", last(server.join("Zoe")));
        } finally {
            http.stop(0);
        }
    }

    /**
     * Polls every 50 ms up to 200 times, about 10 seconds, then asserts once more so a timeout
     * fails with the awaited text.
     */
    private void awaitConsole(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !consoleHas(text); i++) Thread.sleep(50);
        assertTrue(consoleHas(text), text);
    }

    @Test
    void credits() throws Exception {
        start(false, false);
        Player steve = server.join("Steve");
        server.dispatch(steve, "/novaboard credits");
        assertEquals("§8[§bNovaBoard§8] §7Developed by §fpluginmaker§7.", last(steve));
    }

    @Test
    void placeholderApiFillsItsTokensOnlyWhenPresent() throws Exception {
        // The value is kept statically, so it holds for both rounds. When PlaceholderAPI is
        // registered, %server_name% becomes Nova and the unknown token stays; otherwise both stay
        // literal.
        PlaceholderAPI.set("server_name", "Nova");
        for (boolean present : new boolean[] {true, false}) {
            start(false, present);
            plugin.getConfig().set("tablist.footer", List.of("%server_name% %unknown%"));
            Player steve = server.join("Steve");
            assertTrue(server.show(steve).contains(present ? "footer: Nova %unknown%" : "footer: %server_name% %unknown%"));
            server.stop();
        }
    }
}
