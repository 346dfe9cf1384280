// Stand-in for Lands (its API and its work), not the real plug-in: only what FenriZo and the console use.
package me.angeschossen.lands.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.angeschossen.lands.api.applicationframework.util.ULID;
import me.angeschossen.lands.api.events.memberholder.MemberHolderUpkeepEvent;
import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.player.LandPlayer;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/** All lands of the server and their players. */
public final class LandsIntegration {
    private static LandsIntegration instance = new LandsIntegration();
    private final List<Land> lands = new ArrayList<>();
    private final Map<UUID, LandPlayer> players = new HashMap<>();

    public static LandsIntegration of(Plugin plugin) {
        return instance;
    }

    /** Host: a new server starts with no lands. */
    public static void reset() {
        instance = new LandsIntegration();
    }

    public Collection<Land> getLands() {
        return List.copyOf(lands);
    }

    public Land getLandByULID(ULID id) {
        return lands.stream().filter(l -> l.getULID().equals(id)).findFirst().orElse(null);
    }

    public Land getLandByUnloadedChunk(World world, int x, int z) {
        return lands.stream().filter(l -> l.hasChunk(world, x, z)).findFirst().orElse(null);
    }

    /** null for a player the server never saw. */
    public LandPlayer getLandPlayer(UUID uuid) {
        return Bukkit.getOfflinePlayer(uuid) == null ? null : players.computeIfAbsent(uuid, LandPlayer::new);
    }

    public Land createLand(String name, UUID owner, int maxChunks, double balance) {
        Land land = new Land(name, owner, maxChunks, balance);
        lands.add(land);
        return land;
    }

    /** Unclaims every chunk as a land deletion, then the land is gone. */
    public void deleteLand(Land land) {
        land.unclaimAll();
        lands.remove(land);
    }

    /** Collects each land's upkeep from its bank. */
    public void upkeep() {
        for (Land land : getLands()) {
            Bukkit.getServer().getPluginManager().callEvent(new MemberHolderUpkeepEvent());
            land.setBalance(land.getBalance() - land.getUpkeepCosts());
        }
    }
}
