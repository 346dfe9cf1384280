/*
 * Shared base for the plug-in tests. Before each test it starts a server in a fresh temporary
 * folder with an economy available, enables FenriZo and gets the Lands integration; after each
 * test it stops the server. The helpers create and claim lands, run commands and collect the
 * replies, advance the scheduler, and rewrite FenriZo's or Lands' YAML files.
 */
package de.fenrizo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import me.angeschossen.lands.api.LandsIntegration;
import me.angeschossen.lands.api.land.Land;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with FenriZo from plugin.yml in a fresh folder, as the console does. */
abstract class PluginTest {
    /**
     * JUnit creates a new folder for every test. restart reuses the same folder, so saved data
     * carries over.
     */
    @TempDir
    File dir;
    Server server;
    FenriZo plugin;
    LandsIntegration lands;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        start(true);
    }

    /**
     * Passing false starts the server without an economy, as the no-Vault test needs.
     */
    void start(boolean vault) throws ReflectiveOperationException {
        server = new Server(dir, vault);
        plugin = (FenriZo) server.enable();
        lands = LandsIntegration.of(plugin);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() throws ReflectiveOperationException {
        server.stop();
        start(true);
    }

    Land land(String name, Player owner, int max) {
        return lands.createLand(name, owner.getUniqueId(), max, 0);
    }

    boolean claim(Player p, Land land, int x, int z) {
        // join waits for the claim's result, which is false when the claim is refused, for example
        // by a slot lock.
        return land.claimChunk(lands.getLandPlayer(p.getUniqueId()), p.getWorld(), x, z).join();
    }

    void unclaim(Player p, Land land, int x, int z) {
        land.unclaimChunk(lands.getLandPlayer(p.getUniqueId()), p.getWorld(), x, z);
    }

    /** What the sender got from the command, one line a message. */
    String run(CommandSender sender, String command) {
        // Clearing first means the result holds only what this command sent.
        sender.messages().clear();
        server.dispatch(sender, command);
        return String.join("\n", sender.messages());
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) server.getScheduler().tick();
    }

    Economy economy() {
        return server.getServicesManager().load(Economy.class);
    }

    List<Long> locks(Land land) {
        return plugin.store.active(FenriZo.landId(land));
    }

    /** Changes FenriZo's config.yml and reloads it. */
    void config(String key, Object value) throws IOException {
        writeConfig(key, value);
        plugin.reload();
    }

    void writeConfig(String key, Object value) throws IOException {
        // The data folder is plugins/FenriZo under dir. Keys that are not set here keep their
        // current values in the saved file.
        File file = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        yml.set(key, value);
        yml.save(file);
    }

    /** Writes one of Lands' files in plugins/Lands/. */
    void landsFile(String name, String yaml) throws IOException {
        File file = new File(dir, "plugins/Lands/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), yaml);
    }
}
