// The stand-in server program: java -jar server.jar <server folder> [LuckPerms] [PlaceholderAPI].
// It loads every jar in <server folder>/plugins/, enables them, lets 20 ticks pass a second and runs
// each console line from standard input on the main thread between ticks (see the README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ServerMain {
    private ServerMain() {}

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "server");
        Server server = new Server(folder);
        List<String> present = Arrays.asList(args);
        if (present.contains("LuckPerms")) LuckPermsStandIn.install(server);
        if (present.contains("PlaceholderAPI")) server.getPluginManager().addPlugin(() -> "PlaceholderAPI");

        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<JavaPlugin> loaded = new ArrayList<>();
        if (jars != null) {
            // Plug-ins load and enable in file-name order here; Bukkit orders them by the depend
            // and softdepend entries of their plugin.yml.
            Arrays.sort(jars);
            for (File jar : jars) {
                loaded.add(server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, ServerMain.class.getClassLoader())));
            }
        }
        // All plug-ins are enabled in one pass here; Bukkit enables them in two phases, as the
        // load entry of each plugin.yml asks, before or after the worlds load.
        for (JavaPlugin plugin : loaded) plugin.setEnabled(true);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long waitUntil = 0;
        while (true) {
            long start = System.nanoTime();
            server.tick(1);
            String line;
            while (server.getScheduler().getCurrentTick() >= waitUntil && (line = lines.poll()) != null) {
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                String[] w = line.trim().split(" ", 3);
                try {
                    switch (w[0]) {
                        case "stop": server.stop(); return;
                        case "wait": waitUntil = server.getScheduler().getCurrentTick() + Long.parseLong(w[1]); break;
                        case "join": server.join(w[1]); break;
                        case "quit": server.quit(w[1]); break;
                        case "op": server.op(w[1]); break;
                        case "world": server.moveToWorld(server.getPlayer(w[1]), w[2]); break;
                        case "as": as(server, server.getPlayer(w[1]), w[2]); break;
                        case "complete": System.out.println(server.complete(server.getPlayer(w[1]), w[2])); break;
                        case "show": server.show(server.getPlayer(w[1])).forEach(System.out::println); break;
                        case "papi": PlaceholderAPI.set(w[1], w[2]); break;
                        case "lp": {
                            String[] a = line.trim().split(" ");
                            LuckPermsStandIn.set(a[1], a[2], a.length > 3 ? a[3] : null, a.length > 4 ? a[4] : null);
                            break;
                        }
                        default: server.dispatch(server.getConsoleSender(), line.trim());
                    }
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
            }
            Thread.sleep(Math.max(0L, 50L - (System.nanoTime() - start) / 1_000_000L));
        }
    }

    private static void as(Server server, Player player, String text) {
        if (text.startsWith("/")) server.dispatch(player, text);
        else server.chat(player, text);
    }
}
