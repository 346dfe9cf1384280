// Stand-in for Lands (its API and its work), not the real plug-in: only what FenriZo and the console use.
package me.angeschossen.lands.api.events;

import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.player.LandPlayer;
import org.bukkit.event.Event;

public class ChunkPreClaimEvent extends Event {
    private final Land land;
    private final LandPlayer landPlayer;

    public ChunkPreClaimEvent(Land land, LandPlayer landPlayer) {
        this.land = land;
        this.landPlayer = landPlayer;
    }

    public Land getLand() {
        return land;
    }

    public LandPlayer getLandPlayer() {
        return landPlayer;
    }
}
