// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit;

public enum Statistic {
    /** Counts ticks played, despite its name. */
    PLAY_ONE_MINUTE
}
