// Stand-in host, not part of the plug-in: the stand-in server's console. It starts the server in run/
// with FenriZo, ticks it 20 times a second and runs the verbs of README.md read from standard input.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.angeschossen.lands.api.LandsIntegration;
import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.player.LandPlayer;
import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityKnockbackByEntityEvent;
import org.bukkit.event.player.PlayerVelocityEvent;

public final class Console {
    private static final String USAGE = "Verbs: join|quit|op <player> | perm <player> <node> [true|false]"
            + " | [<player>] /chunks ... | tab <player> /chunks ... | land <name> <owner> <max> [bank]"
            + " | trust <land> <player> | limit <player> <n> | claim|unclaim <player> <land> <x> <z> | delete <land>"
            + " | upkeep | money <player> <amount> | playtime <player> <minutes> | tp <player> <world> <x> <z>"
            + " | move <player> <x> <z> | hit <attacker> <victim> [cancelled] | papi <player> <text>"
            + " | wait <seconds> | stop";

    private final Server server;
    private final LandsIntegration lands;

    private Console(Server server) {
        this.server = server;
        this.lands = LandsIntegration.of(null);
    }

    public static void main(String[] args) throws Exception {
        // One thread is the server's: it runs the ticks and each line in turn.
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        Console console = thread.submit(() -> {
            // Bukkit's Server is an interface and cannot be constructed; this stub's class is
            // built from a folder and a flag for whether an economy is registered.
            Server server = new Server(new File("run"), true);
            server.enable();
            return new Console(server);
        }).get();
        thread.scheduleAtFixedRate(() -> {
            try {
                // Bukkit's BukkitScheduler has no tick method; here the stub's tick is called
                // every 50 ms.
                console.server.getScheduler().tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        System.out.println("FenriZo is running. " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean echo = System.console() == null;
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            if (echo) System.out.println("> " + line.trim());
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("wait") && w.length == 2 && w[1].matches("\\d+(\\.\\d+)?")) {
                Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
                continue;
            }
            String text = line;
            thread.submit(() -> console.run(text)).get();
        }
        thread.submit(console.server::stop).get();
        thread.shutdownNow();
    }

    private void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "join" -> say(server.join(w[1]).getName() + " joined");
                case "quit" -> {
                    server.quit(w[1]);
                    say(w[1] + " left");
                }
                case "op" -> {
                    // Bukkit's Player is an interface set to op through setOp; this stub exposes a
                    // writable op field instead.
                    server.player(w[1]).op = true;
                    say(w[1] + " is op");
                }
                case "perm" -> {
                    boolean value = w.length < 4 || Boolean.parseBoolean(w[3]);
                    // Bukkit's addAttachment throws on a null plugin; this stub accepts null.
                    server.player(w[1]).addAttachment(null).setPermission(w[2], value);
                    say(w[1] + ": " + w[2] + " = " + value);
                }
                case "tab" -> say(server.tabComplete(server.player(w[1]), rest(line, 2)).toString());
                case "land" -> {
                    lands.createLand(w[1], server.player(w[2]).getUniqueId(), Integer.parseInt(w[3]),
                            w.length > 4 ? Double.parseDouble(w[4]) : 0);
                    say("land " + w[1] + " of " + w[2] + ", max " + w[3] + " chunks");
                }
                case "trust" -> {
                    land(w[1]).trust(server.player(w[2]).getUniqueId());
                    say(w[2] + " trusted in " + w[1]);
                }
                case "limit" -> {
                    landPlayer(server.player(w[1])).setLimit(Integer.parseInt(w[2]));
                    say(w[1] + " may claim " + w[2] + " chunks");
                }
                case "claim", "unclaim" -> {
                    Player p = server.player(w[1]);
                    int x = Integer.parseInt(w[3]);
                    int z = Integer.parseInt(w[4]);
                    boolean done = w[0].equals("claim")
                            ? land(w[2]).claimChunk(landPlayer(p), p.getWorld(), x, z).join()
                            : land(w[2]).unclaimChunk(landPlayer(p), p.getWorld(), x, z);
                    say(w[0] + (done ? "ed " : " refused: ") + w[2] + " " + p.getWorld().getName() + " " + x + ", " + z);
                }
                case "delete" -> {
                    lands.deleteLand(land(w[1]));
                    say("land " + w[1] + " deleted");
                }
                case "upkeep" -> {
                    lands.upkeep();
                    lands.getLands().forEach(l -> say("upkeep " + l.getName() + ": bank " + l.getBalance()));
                }
                case "money" -> {
                    // Vault's Economy interface has no setBalance; this stub's economy offers one.
                    server.getServicesManager().load(Economy.class).setBalance(server.player(w[1]), Double.parseDouble(w[2]));
                    say(w[1] + " has " + w[2]);
                }
                case "playtime" -> {
                    server.player(w[1]).playTicks = Integer.parseInt(w[2]) * 1200;
                    say(w[1] + " played " + w[2] + " minutes");
                }
                case "tp", "move" -> {
                    Player p = server.player(w[1]);
                    boolean tp = w[0].equals("tp");
                    Location to = new Location(tp ? server.world(w[2]) : p.getWorld(),
                            Double.parseDouble(w[tp ? 3 : 2]), Double.parseDouble(w[tp ? 4 : 3]));
                    say(server.move(p, to, tp) ? w[1] + " is at " + to.getWorld().getName() + " "
                            + to.getBlockX() + ", " + to.getBlockZ() : w[0] + " cancelled");
                }
                case "hit" -> {
                    Player attacker = server.player(w[1]);
                    Player victim = server.player(w[2]);
                    // Bukkit's EntityDamageByEntityEvent and PlayerVelocityEvent constructors also
                    // take a damage cause and amount, or a velocity; these stub constructors take
                    // only the entities.
                    for (Event e : List.<Event>of(new EntityDamageByEntityEvent(attacker, victim),
                            new EntityKnockbackByEntityEvent(victim), new PlayerVelocityEvent(victim))) {
                        // Cancelled first, as another plug-in's handler would.
                        e.setCancelled(w.length > 3 && w[3].equals("cancelled"));
                        say(e.getClass().getSimpleName() + ": "
                                + (server.getPluginManager().callEvent(e).isCancelled() ? "cancelled" : "went through"));
                    }
                }
                case "papi" -> say(PlaceholderAPI.setPlaceholders(server.player(w[1]), rest(line, 2)));
                default -> {
                    if (w[0].startsWith("/")) server.dispatch(server.console, line);
                    else if (w.length > 1 && w[1].startsWith("/")) server.dispatch(server.player(w[0]), rest(line, 1));
                    else say(USAGE);
                }
            }
        } catch (RuntimeException e) {
            say("Error: " + e + "\n" + USAGE);
        }
    }

    /** The line after its first n words. */
    private static String rest(String line, int n) {
        return line.stripLeading().split("\\s+", n + 1)[n];
    }

    private Land land(String name) {
        return lands.getLands().stream().filter(l -> l.getName().equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no land " + name));
    }

    private LandPlayer landPlayer(Player p) {
        return lands.getLandPlayer(p.getUniqueId());
    }

    private static void say(String text) {
        System.out.println("* " + text);
    }
}
