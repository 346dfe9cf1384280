// Stand-in for Lands (its API and its work), not the real plug-in: only what FenriZo and the console use.
package me.angeschossen.lands.api.land;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.angeschossen.lands.api.LandsIntegration;
import me.angeschossen.lands.api.applicationframework.util.ULID;
import me.angeschossen.lands.api.events.ChunkDeleteEvent;
import me.angeschossen.lands.api.events.ChunkPreClaimEvent;
import me.angeschossen.lands.api.memberholder.MemberHolder;
import me.angeschossen.lands.api.player.LandPlayer;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** A land: owner, trusted players, a chunk limit (0 or less: none), a bank and its claimed chunks. */
public final class Land implements MemberHolder {
    private final ULID id;
    private final String name;
    private final UUID owner;
    private final int maxChunks;
    private final Set<UUID> trusted = new HashSet<>();
    /** "world:x:z" to the player who claimed it. */
    private final Map<String, LandPlayer> chunks = new LinkedHashMap<>();
    private double balance;

    public Land(String name, UUID owner, int maxChunks, double balance) {
        // The id is derived from the name, so two lands with one name share an id, unlike a real
        // ULID, which is built from a timestamp and random bits.
        this.id = ULID.of(name);
        this.name = name;
        this.owner = owner;
        this.maxChunks = maxChunks;
        this.balance = balance;
    }

    public ULID getULID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UUID getOwnerUID() {
        return owner;
    }

    public boolean isTrusted(UUID uuid) {
        return trusted.contains(uuid);
    }

    public void trust(UUID uuid) {
        trusted.add(uuid);
    }

    public int getMaxChunks() {
        return maxChunks;
    }

    @Override
    public int getChunksAmount() {
        return chunks.size();
    }

    /** The owner and trusted players who are online. */
    public Collection<Player> getOnlinePlayers() {
        List<Player> out = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getUniqueId().equals(owner) || isTrusted(p.getUniqueId())) out.add(p);
        }
        return out;
    }

    /** Chunks times upkeep.per-chunk of Lands' config.yml. */
    public double getUpkeepCosts() {
        File folder = Bukkit.getServer().getPluginManager().getPlugin("Lands").getDataFolder();
        return chunks.size() * YamlConfiguration.loadConfiguration(new File(folder, "config.yml")).getDouble("upkeep.per-chunk", 0);
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public boolean hasChunk(World world, int x, int z) {
        return chunks.containsKey(key(world, x, z));
    }

    /** Refused when any land holds the chunk, at the limit, or when a plug-in cancels the claim. */
    public CompletableFuture<Boolean> claimChunk(LandPlayer by, World world, int x, int z) {
        String key = key(world, x, z);
        boolean ok = LandsIntegration.of(null).getLandByUnloadedChunk(world, x, z) == null
                && (maxChunks <= 0 || chunks.size() < maxChunks)
                && !fire(new ChunkPreClaimEvent(this, by)).isCancelled();
        if (ok) {
            chunks.put(key, by);
            by.getChunksClaimed().add(key);
        }
        return CompletableFuture.completedFuture(ok);
    }

    public boolean unclaimChunk(LandPlayer by, World world, int x, int z) {
        return unclaim(key(world, x, z), by, ChunkDeleteEvent.UnclaimType.SINGLE);
    }

    /** Host: the first step of deleting the land. */
    public void unclaimAll() {
        for (String key : List.copyOf(chunks.keySet())) unclaim(key, null, ChunkDeleteEvent.UnclaimType.LAND_DELETION);
    }

    private boolean unclaim(String key, LandPlayer by, ChunkDeleteEvent.UnclaimType type) {
        if (!chunks.containsKey(key) || fire(new ChunkDeleteEvent(this, by, type)).isCancelled()) return false;
        chunks.remove(key).getChunksClaimed().remove(key);
        return true;
    }

    private static String key(World world, int x, int z) {
        return world.getName() + ":" + x + ":" + z;
    }

    private static <T extends Event> T fire(T event) {
        // This relies on the stub's callEvent handing the event back; Bukkit's
        // PluginManager.callEvent returns void.
        return Bukkit.getServer().getPluginManager().callEvent(event);
    }
}
