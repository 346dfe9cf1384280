// Stand-in for Lands (its API and its work), not the real plug-in: only what FenriZo and the console use.
package me.angeschossen.lands.api.events.memberholder;

import org.bukkit.event.Event;

/** Fired for each land as Lands collects its upkeep. */
public class MemberHolderUpkeepEvent extends Event {
}
