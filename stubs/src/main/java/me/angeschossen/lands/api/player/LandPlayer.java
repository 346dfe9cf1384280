// Stand-in for Lands (its API and its work), not the real plug-in: only what FenriZo and the console use.
package me.angeschossen.lands.api.player;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import me.angeschossen.lands.api.framework.limit.Limit;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class LandPlayer {
    private final UUID uuid;
    private final Set<String> claimed = new LinkedHashSet<>();
    private int limit = -1;

    public LandPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    /** The online player, else null. */
    public Player getPlayer() {
        return Bukkit.getPlayer(uuid);
    }

    /** One value for every limit here, set by the host; -1 is unlimited. */
    public int getLimit(Limit limit) {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** The chunks this player claimed that are still claimed, as "world:x:z"; Lands keeps it up to date. */
    public Set<String> getChunksClaimed() {
        return claimed;
    }
}
