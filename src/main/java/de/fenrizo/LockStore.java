/*
 * Keeps plugin state in data.yml in the data folder: per-land lists of lock expiry times, QUEUE
 * and WATCH entries tied to a player, land and chunk, and the last noticed upkeep time. The file
 * is read once in the constructor. Each method that changes state saves the whole file at once,
 * and save drops expired locks first. All methods are synchronized on the instance, and getters
 * return copies or unmodifiable lists, so callers can iterate while the store changes.
 */
package de.fenrizo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

final class LockStore {

    private final File file;
    private final Logger log;

    enum Kind { QUEUE, WATCH }

    /**
     * Written as six semicolon-separated fields; parse reads them back in the same order and
     * throws on malformed text, which load catches.
     */
    record Entry(UUID player, String landId, String world, int x, int z, long until) {
        String serialize() {
            return player + ";" + landId + ";" + world + ";" + x + ";" + z + ";" + until;
        }

        static Entry parse(String s) {
            String[] p = s.split(";");
            return new Entry(UUID.fromString(p[0]), p[1], p[2],
                    Integer.parseInt(p[3]), Integer.parseInt(p[4]), Long.parseLong(p[5]));
        }

        /**
         * Matches an entry to a chunk position by world name and chunk coordinates.
         */
        boolean at(String world, int x, int z) {
            return this.world.equals(world) && this.x == x && this.z == z;
        }
    }

    /**
     * Land id to expiry epoch milliseconds, in insertion order. Expired values stay here until
     * purge runs in save.
     */
    private final Map<String, List<Long>> locks = new HashMap<>();
    private final Map<Kind, List<Entry>> entries = new EnumMap<>(Kind.class);
    private long lastUpkeep;

    LockStore(File dataFolder, Logger log) {
        this.file = new File(dataFolder, "data.yml");
        this.log = log;
        // Every kind gets a list before load, so entries.get never returns null.
        for (Kind k : Kind.values()) entries.put(k, new ArrayList<>());
        load();
    }

    private void load() {
        if (!file.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        lastUpkeep = yml.getLong("last-upkeep", 0L);
        ConfigurationSection section = yml.getConfigurationSection("locks");
        if (section != null) {
            for (String land : section.getKeys(false)) {
                // Wrapped in a new ArrayList so the store owns a list it can add to and remove
                // from.
                locks.put(land, new ArrayList<>(section.getLongList(land)));
            }
        }
        for (Kind k : Kind.values()) {
            // Kinds are stored under their lower-case names, "queue" and "watch".
            for (String s : yml.getStringList(k.name().toLowerCase())) {
                try {
                    entries.get(k).add(Entry.parse(s));
                } catch (RuntimeException e) {
                    log.warning("Ungueltiger Eintrag in data.yml uebersprungen: " + s);
                }
            }
        }
    }

    synchronized void save() {
        YamlConfiguration yml = new YamlConfiguration();
        yml.set("last-upkeep", lastUpkeep);
        // Purging changes the in-memory map too, so expired locks disappear from all() after any
        // save.
        purge(); // abgelaufene Sperren fallen hier weg
        locks.forEach((land, list) -> yml.set("locks." + land, list));
        for (Kind k : Kind.values()) {
            yml.set(k.name().toLowerCase(), entries.get(k).stream().map(Entry::serialize).toList());
        }
        try {
            yml.save(file);
        } catch (IOException e) {
            log.warning("data.yml konnte nicht gespeichert werden: " + e.getMessage());
        }
    }

    private void purge() {
        long now = System.currentTimeMillis();
        locks.values().forEach(l -> l.removeIf(t -> t <= now));
        // Empty lists are removed so lockedLands names only lands that still have locks.
        locks.values().removeIf(List::isEmpty);
    }

    // ---- Unclaim-Cooldown ----

    synchronized void add(String landId, long until) {
        locks.computeIfAbsent(landId, k -> new ArrayList<>()).add(until);
        save();
    }

    /** Aktive (noch nicht abgelaufene) Sperren, aufsteigend sortiert. */
    synchronized List<Long> active(String landId) {
        long now = System.currentTimeMillis();
        List<Long> list = locks.get(landId);
        if (list == null) return List.of();
        // Ascending order is required: FenriZo indexes this list to find which expiry frees a
        // slot.
        return list.stream().filter(t -> t > now).sorted().toList();
    }

    synchronized List<String> lockedLands() {
        return new ArrayList<>(locks.keySet());
    }

    synchronized List<Long> all(String landId) {
        return new ArrayList<>(locks.getOrDefault(landId, List.of()));
    }

    synchronized boolean removeEarliest(String landId) {
        List<Long> list = locks.get(landId);
        if (list == null) return false;
        long now = System.currentTimeMillis();
        // Chooses the soonest unexpired lock; false when none is left.
        Long min = list.stream().filter(t -> t > now).min(Long::compare).orElse(null);
        if (min == null) return false;
        // min is a Long object, so this removes by value, not by index.
        list.remove(min);
        save();
        return true;
    }

    synchronized void clearLocks(String landId) {
        if (locks.remove(landId) != null) save();
    }

    // ---- Warteschlange / Beobachter ----

    synchronized List<Entry> entries(Kind kind) {
        return new ArrayList<>(entries.get(kind));
    }

    synchronized void add(Kind kind, Entry entry) {
        entries.get(kind).add(entry);
        save();
    }

    synchronized boolean remove(Kind kind, Entry entry) {
        // Record equality compares every field, so only an identical entry is removed.
        boolean removed = entries.get(kind).remove(entry);
        if (removed) save();
        return removed;
    }

    synchronized int removeAll(Kind kind, UUID player) {
        int before = entries.get(kind).size();
        entries.get(kind).removeIf(e -> e.player().equals(player));
        int removed = before - entries.get(kind).size();
        if (removed > 0) save();
        return removed;
    }

    // ---- Letzter bemerkter Upkeep ----

    synchronized long lastUpkeep() {
        return lastUpkeep;
    }

    synchronized void lastUpkeep(long time) {
        this.lastUpkeep = time;
        save();
    }
}
