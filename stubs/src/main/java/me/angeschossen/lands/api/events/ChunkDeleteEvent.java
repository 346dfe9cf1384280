// Stand-in for Lands (its API and its work), not the real plug-in: only what FenriZo and the console use.
package me.angeschossen.lands.api.events;

import me.angeschossen.lands.api.events.land.DeleteReason;
import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.player.LandPlayer;
import org.bukkit.event.Event;

/** A chunk about to be unclaimed, by a player or as part of a land deletion. */
public class ChunkDeleteEvent extends Event {
    public enum UnclaimType { SINGLE, LAND_DELETION }

    private final Land land;
    private final LandPlayer landPlayer;
    private final UnclaimType unclaimType;

    public ChunkDeleteEvent(Land land, LandPlayer landPlayer, UnclaimType unclaimType) {
        this.land = land;
        this.landPlayer = landPlayer;
        this.unclaimType = unclaimType;
    }

    public Land getLand() {
        return land;
    }

    public LandPlayer getLandPlayer() {
        return landPlayer;
    }

    public DeleteReason getReason() {
        return DeleteReason.DEFAULT;
    }

    public UnclaimType getUnclaimType() {
        return unclaimType;
    }
}
