// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.angeschossen.lands.api.LandsIntegration;
import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The stand-in server in a folder: loads the plug-in that plugin.yml on the class path names, with
 * the stand-ins "Lands", "PlaceholderAPI" and, when asked, "Vault" beside it.
 */
public final class Server {
    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager services = new ServicesManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private JavaPlugin plugin;
    public final CommandSender console = new CommandSender("Console") {
        @Override
        public boolean hasPermission(String node) {
            return permissionDefault(node, true);
        }
    };

    public Server(File root, boolean vault) {
        this.root = root;
        Bukkit.server = this;
        LandsIntegration.reset();
        for (String name : vault ? List.of("Lands", "PlaceholderAPI", "Vault") : List.of("Lands", "PlaceholderAPI")) {
            File folder = new File(root, "plugins/" + name);
            pluginManager.register(name, () -> folder);
        }
        if (vault) services.register(Economy.class, new Economy());
        world("world");
    }

    /** Reads plugin.yml from the class path, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin enable() throws ReflectiveOperationException {
        YamlConfiguration desc = YamlConfiguration.loadConfiguration(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        String name = desc.getString("name", null);
        // Permission nodes hold dots, so they are read from the raw map, not by path.
        if (desc.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((node, p) -> permissionDefaults.put(String.valueOf(node),
                    String.valueOf(((Map<String, Object>) p).getOrDefault("default", "op"))));
        }
        if (desc.get("commands") instanceof Map<?, ?> cmds) {
            cmds.keySet().forEach(c -> commands.put(String.valueOf(c), new PluginCommand(String.valueOf(c))));
        }
        plugin = (JavaPlugin) Class.forName(desc.getString("main", null)).getDeclaredConstructor().newInstance();
        plugin.init(this, name, desc.getString("version", ""), new File(root, "plugins/" + name));
        pluginManager.register(name, plugin);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    /** true, op or false as plugin.yml gives it; nodes it does not name are for ops only. */
    public boolean permissionDefault(String node, boolean op) {
        String value = permissionDefaults.getOrDefault(node, "op");
        return value.equals("true") || value.equals("op") && op;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return services;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** Runs "/name args..." as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) sender.sendMessage(Component.text("Unknown command: " + words[0]));
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completions for a partly typed line; a trailing space starts an empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null || words.length < 2 ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** The world of that name, made when new. */
    public World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** The player of that name, known from now on, at 0, 0 in "world" when new. */
    public Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                k -> new Player(name, new Location(world("world"), 0, 0)));
    }

    public Player join(String name) {
        Player p = player(name);
        p.online = true;
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(String name) {
        Player p = player(name);
        pluginManager.callEvent(new PlayerQuitEvent(p));
        p.leave();
    }

    /** Fires the move (or teleport) event and moves the player unless it is cancelled. */
    public boolean move(Player p, Location to, boolean teleport) {
        PlayerMoveEvent e = teleport ? new PlayerTeleportEvent(p, p.location, to) : new PlayerMoveEvent(p, p.location, to);
        if (pluginManager.callEvent(e).isCancelled()) return false;
        p.location = to;
        return true;
    }

    public Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** Any player the server has seen, online or not; null for one it never saw. */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }
}
