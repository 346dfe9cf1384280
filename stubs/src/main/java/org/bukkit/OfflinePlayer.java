// Stand-in for the host (Paper/Bukkit API), not the real API: only what FenriZo and the console use.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    int getStatistic(Statistic statistic);

    boolean isOnline();

    long getLastSeen();
}
