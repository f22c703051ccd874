// Stand-in for the LuckPerms plug-in: registers with LuckPermsProvider an implementation of the real
// net.luckperms.api interfaces that answers only the members NovaBoard calls. A player without data
// (the server's "lp <name> <group> [prefix] [suffix]" line) is in group default, with no prefix or suffix.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

import org.bukkit.Server;

public final class LuckPermsStandIn {
    private static final Map<UUID, String[]> DATA = new ConcurrentHashMap<>();

    private LuckPermsStandIn() {}

    /** Makes LuckPerms present on the server, as its plug-in does when it is enabled. */
    public static void install(Server server) throws Exception {
        // LuckPermsProvider keeps registration to the plug-in itself, so it is reached by reflection.
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, proxy(LuckPerms.class, null));
        server.getPluginManager().addPlugin(() -> "LuckPerms");
    }

    public static void set(String player, String group, String prefix, String suffix) {
        DATA.put(Server.offlineUuid(player), new String[] {group, prefix, suffix});
    }

    private static Object proxy(Class<?> type, UUID user) {
        return Proxy.newProxyInstance(LuckPermsStandIn.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            String[] data = user == null ? null : DATA.getOrDefault(user, new String[] {"default", null, null});
            switch (method.getName()) {
                case "getUserManager": return proxy(UserManager.class, null);
                case "getUser": return proxy(User.class, (UUID) args[0]);
                case "getCachedData": return proxy(CachedDataManager.class, user);
                case "getMetaData": return proxy(CachedMetaData.class, user);
                case "getPrimaryGroup": return data[0];
                case "getPrefix": return data[1];
                case "getSuffix": return data[2];
                default: throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
            }
        });
    }
}
