package de.fenrizo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityKnockbackByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

/** PvP-Regionen: innerhalb einer PvP-Region koennen sich Spieler gegenseitig angreifen.
 *
 *  Mechanik: pro Spieler wird ein Permission-Attachment gehalten, das
 *  {@code lands.bypass.attack_player} gewaehrt, solange er in einer Region steht.
 *  Treffer zwischen zwei Spielern, die beide in einer Region stehen, werden zusaetzlich
 *  wieder zugelassen, falls ein anderes Plugin sie abgebrochen hat. Kurz nach einem solchen
 *  Treffer werden auch abgebrochene Rueckstoss- und Velocity-Events des Opfers wieder erlaubt. */
final class PvpRegions implements Listener {
    private static final String BYPASS = "lands.bypass.attack_player";

    record Region(String name, String world, int minX, int minZ, int maxX, int maxZ) {
        boolean contains(Location l) {
            // Both bounds are inclusive block coordinates at any height.
            return l.getWorld() != null && l.getWorld().getName().equals(world)
                    && l.getBlockX() >= minX && l.getBlockX() <= maxX
                    && l.getBlockZ() >= minZ && l.getBlockZ() <= maxZ;
        }
    }

    private final JavaPlugin plugin;
    private final File file;
    private final Logger log;
    private final Map<String, Region> regions = new LinkedHashMap<>();
    private final Map<UUID, Location> pos1 = new ConcurrentHashMap<>();
    private final Map<UUID, Location> pos2 = new ConcurrentHashMap<>();
    /** Wer gerade Bypass-Berechtigung hat (= in einer PvP-Region steht). */
    private final Map<UUID, PermissionAttachment> bypass = new ConcurrentHashMap<>();
    /** Zeitpunkt des letzten zugelassenen Treffers je Opfer in einer PvP-Region; kurz danach
     *  werden Rueckstoss und Velocity des Opfers wieder zugelassen. */
    private final Map<UUID, Long> recentHit = new ConcurrentHashMap<>();

    PvpRegions(JavaPlugin plugin, File dataFolder, Logger log) {
        this.plugin = plugin;
        this.file = new File(dataFolder, "pvp-regions.yml");
        this.log = log;
        load();
    }

    // ----- Persistenz -----

    private void load() {
        regions.clear();
        if (!file.exists()) return;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection sec = y.getConfigurationSection("regions");
        if (sec == null) return;
        for (String name : sec.getKeys(false)) {
            ConfigurationSection r = sec.getConfigurationSection(name);
            if (r == null) continue;
            // The name (in older files the key) is lower-cased so lookups ignore case, while the
            // Region keeps the spelling used for saving. Names that differ only in case overwrite
            // each other.
            String saved = r.getString("name", name);
            regions.put(saved.toLowerCase(), new Region(saved,
                    r.getString("world", ""),
                    r.getInt("min-x"), r.getInt("min-z"), r.getInt("max-x"), r.getInt("max-z")));
        }
    }

    private synchronized void save() {
        YamlConfiguration y = new YamlConfiguration();
        int i = 0;
        for (Region r : regions.values()) {
            // Keyed by number, as a dot in the name would split the YAML path.
            String base = "regions." + i++ + ".";
            y.set(base + "name", r.name());
            y.set(base + "world", r.world());
            y.set(base + "min-x", r.minX());
            y.set(base + "min-z", r.minZ());
            y.set(base + "max-x", r.maxX());
            y.set(base + "max-z", r.maxZ());
        }
        // The whole file is rewritten from memory. If saving fails, it is only logged and the
        // in-memory regions stay in force.
        try {
            y.save(file);
        } catch (IOException e) {
            log.warning("pvp-regions.yml konnte nicht gespeichert werden: " + e.getMessage());
        }
    }

    // ----- API -----

    void setPos1(Player p) { pos1.put(p.getUniqueId(), p.getLocation()); }

    void setPos2(Player p) { pos2.put(p.getUniqueId(), p.getLocation()); }

    /** @return null bei Erfolg, sonst Fehlermeldung. */
    String create(Player p, String name) {
        Location a = pos1.get(p.getUniqueId());
        Location b = pos2.get(p.getUniqueId());
        if (a == null || b == null) return "Setze zuerst &e/chunks pvp pos1 &7und &e/chunks pvp pos2&7.";
        if (a.getWorld() == null || !a.getWorld().equals(b.getWorld())) return "Beide Punkte muessen in derselben Welt liegen.";
        // Taking min and max lets the two points be set in any order. For example, x=10 and x=-5
        // give minX=-5 and maxX=10. An existing region with the same name, ignoring case, is
        // replaced.
        regions.put(name.toLowerCase(), new Region(name, a.getWorld().getName(),
                Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockZ(), b.getBlockZ()),
                Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockZ(), b.getBlockZ())));
        save();
        refreshAll();
        return null;
    }

    boolean delete(String name) {
        boolean removed = regions.remove(name.toLowerCase()) != null;
        if (removed) {
            save();
            refreshAll();
        }
        return removed;
    }

    /**
     * This is a read-only view, so it reflects later create and delete calls.
     */
    Map<String, Region> all() { return Collections.unmodifiableMap(regions); }

    /** Originalnamen aller Regionen. */
    Set<String> names() {
        return regions.values().stream().map(Region::name).collect(Collectors.toSet());
    }

    boolean inRegion(Location l) {
        for (Region r : regions.values()) if (r.contains(l)) return true;
        return false;
    }

    /** Aktualisiert den Bypass-Status eines Spielers anhand seiner Position. */
    void refresh(Player p) {
        // Offline players always lose the bypass.
        refreshAt(p, p.isOnline() && inRegion(p.getLocation()));
    }

    /** Setzt den Bypass fuer alle Online-Spieler neu. */
    void refreshAll() {
        for (Player p : Bukkit.getOnlinePlayers()) refresh(p);
    }

    /** Entfernt die Bypass-Attachments aller Online-Spieler. */
    void shutdown() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            PermissionAttachment att = bypass.remove(p.getUniqueId());
            if (att != null) try { p.removeAttachment(att); } catch (IllegalArgumentException ignored) {}
        }
    }

    // ----- Events -----

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        // While any player still holds a bypass, moves are checked even without regions, so that
        // player can lose it.
        if (regions.isEmpty() && bypass.isEmpty()) return;  // keine Regionen und kein Bypass => nichts zu tun
        if (e.getTo() == null) return;
        // Regions ignore Y, so only a change of block X or Z can change membership. Looking around
        // or moving vertically returns here.
        if (e.getFrom().getBlockX() == e.getTo().getBlockX() && e.getFrom().getBlockZ() == e.getTo().getBlockZ()) return;
        boolean in = inRegion(e.getTo());
        boolean had = bypass.containsKey(e.getPlayer().getUniqueId());
        // The attachment is only added or removed when membership actually changes, not on every
        // block step.
        if (in != had) refreshAt(e.getPlayer(), in);
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        refreshAt(e.getPlayer(), inRegion(e.getTo()));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        refresh(e.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        bypass.remove(e.getPlayer().getUniqueId());
        recentHit.remove(e.getPlayer().getUniqueId());
    }

    private void refreshAt(Player p, boolean inside) {
        PermissionAttachment att = bypass.get(p.getUniqueId());
        if (inside && att == null) {
            PermissionAttachment a = p.addAttachment(plugin);
            a.setPermission(BYPASS, true);
            bypass.put(p.getUniqueId(), a);
        } else if (!inside && att != null) {
            bypass.remove(p.getUniqueId());
            try { p.removeAttachment(att); } catch (IllegalArgumentException ignored) {}
        }
    }

    /** Laesst Treffer zwischen zwei Spielern wieder zu, wenn Angreifer (bzw. Schuetze eines
     *  Projektils) und Opfer beide in einer PvP-Region stehen, und merkt sich den Zeitpunkt. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (regions.isEmpty()) return;                                  // keine PvP-Region => nichts zu tun
        if (!(e.getEntity() instanceof Player victim)) return;
        Entity damager = e.getDamager();
        // A projectile is credited to its shooter. If the shooter is not an entity, the damager
        // stays the projectile and the next check returns.
        if (damager instanceof Projectile proj && proj.getShooter() instanceof Entity shooter) damager = shooter;
        if (!(damager instanceof Player attacker) || attacker.equals(victim)) return;
        if (inRegion(attacker.getLocation()) && inRegion(victim.getLocation())) {
            // The time is recorded before un-cancelling, so the knockback and velocity events that
            // follow this hit find it. It is recorded even when no other plugin cancelled the hit.
            recentHit.put(victim.getUniqueId(), System.currentTimeMillis());
            // At MONITOR this runs after the other handlers, so a cancellation set by another
            // plugin is undone here.
            if (e.isCancelled()) e.setCancelled(false);
        }
    }

    /** Laesst abgebrochenen Rueckstoss kurz nach einem zugelassenen Treffer wieder zu. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onKnockback(EntityKnockbackByEntityEvent e) {
        // Only cancelled events are touched; knockback that is already allowed passes unchanged.
        if (!e.isCancelled() || !(e.getEntity() instanceof Player victim)) return;
        if (!isRecent(victim)) return;
        e.setCancelled(false);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onVelocity(PlayerVelocityEvent e) {
        // Abgebrochene Velocity kurz nach einem zugelassenen Treffer wieder zulassen.
        if (!e.isCancelled()) return;
        if (!isRecent(e.getPlayer())) return;
        e.setCancelled(false);
    }

    private boolean isRecent(Player victim) {
        Long t = recentHit.get(victim.getUniqueId());
        // A knockback or velocity event only counts as recent if it comes less than 500 ms after
        // the victim's last allowed hit and the victim is still inside a region. For example, a
        // hit at 1000 ms followed by knockback at 1499 ms is allowed again, but knockback at 1500
        // ms is not.
        return t != null && System.currentTimeMillis() - t < 500L && inRegion(victim.getLocation());
    }
}
