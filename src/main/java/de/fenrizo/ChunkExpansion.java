/*
 * Serves PlaceholderAPI placeholders under the "chunkinfo" identifier and resolves every request
 * in onRequest. Ranking keys starting with top_ are answered from the plugin's top list before any
 * player check, so they work without a player. All other keys need a player. next_playtime comes
 * from the playtime reward, and the remaining keys read the player's primary land and, while the
 * cooldown is active, the lock timestamps held in plugin.store for that land.
 */
package de.fenrizo;

import java.util.List;
import java.util.Locale;

import me.angeschossen.lands.api.land.Land;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

final class ChunkExpansion extends PlaceholderExpansion {
    private final FenriZo plugin;

    ChunkExpansion(FenriZo plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "chunkinfo";
    }

    @Override
    public String getAuthor() {
        return "FenriZo";
    }

    @Override
    public String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        String key = params.toLowerCase(Locale.ROOT);
        // Server-weite Placeholder funktionieren auch ohne Spieler.
        if (key.startsWith("top_")) {
            // Expected form is top_<rank>_<name|chunks>. Rank is 1-based, so top_1_name is the
            // first land. A non-numeric rank, a rank below 1 or any other field returns null.
            String[] p = key.split("_");
            // Splitting on "_" means "top_1" or "top_1_name_x" has the wrong part count and yields
            // null.
            if (p.length != 3) return null;
            try {
                int rank = Integer.parseInt(p[1]);
                if (rank < 1) return null;
                // The rank doubles as the list size asked for, so the list reaches the requested
                // rank whenever enough lands exist; for example top_5_name with only three lands
                // gives "-".
                List<Land> top = plugin.top(rank);
                if (top.size() < rank) return "-";
                Land l = top.get(rank - 1);
                return p[2].equals("name") ? l.getName()
                        : p[2].equals("chunks") ? String.valueOf(l.getChunksAmount()) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Every key below depends on a player, so without one they all render as an empty string.
        if (player == null) return "";

        // Spielzeit-Belohnung haengt nicht am Land:
        // zeigt die naechste Chunk-Belohnung oder "-", wenn es keine gibt.
        if (key.equals("next_playtime")) {
            FenriZo.Reward r = plugin.playtimeReward(player.getUniqueId(), "player_chunks");
            return r == null ? "-" : TimeUtil.format(r.remainingMs());
        }

        Land land = plugin.primaryLand(player.getUniqueId());
        // Without a primary land, "land" shows "-" and every other key, including unknown ones,
        // shows "0".
        if (land == null) return key.equals("land") ? "-" : "0";

        // While the cooldown is off, the list is empty, so "locked" reads 0 and "next_free" reads
        // "-".
        List<Long> locked = plugin.cooldownActive() ? plugin.store.active(FenriZo.landId(land)) : List.of();
        long now = System.currentTimeMillis();
        return switch (key) {
            case "land" -> land.getName();
            case "used" -> String.valueOf(land.getChunksAmount());
            case "max" -> land.getMaxChunks() <= 0 ? "unbegrenzt" : String.valueOf(land.getMaxChunks());
            case "free" -> plugin.freeSlots(land) < 0 ? "unbegrenzt" : String.valueOf(plugin.freeSlots(land));
            case "locked" -> String.valueOf(locked.size());
            // The first stored timestamp is taken as the next slot to free; the shown value is
            // that time minus now.
            case "next_free" -> locked.isEmpty() ? "-" : TimeUtil.format(locked.get(0) - now);
            // Locale.GERMANY uses a decimal comma, so 12.5 renders as "12,50".
            case "upkeep" -> String.format(Locale.GERMANY, "%.2f", land.getUpkeepCosts());
            case "upkeep_in" -> TimeUtil.format(plugin.nextUpkeep() - now);
            // Returning null tells PlaceholderAPI that the key is not recognised.
            default -> null;
        };
    }
}
