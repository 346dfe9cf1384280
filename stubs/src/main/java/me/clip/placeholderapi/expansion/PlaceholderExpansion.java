// Stand-in for PlaceholderAPI, not the real plug-in: only what FenriZo and the console use.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** Answers %identifier_...% from now on, in place of an earlier expansion of that identifier. */
    public boolean register() {
        return PlaceholderAPI.register(this);
    }
}
